/*
 * Shows the detail of one smart-electricity alarm record opened from
 * ElectricityAlarmRecordListActivity, which passes the record id under ID. onCreate stores that
 * id, and initView requests the record. The handler parses the reply into electricityAlarmInfo and
 * hands it to handlerElectricityInfoData, which fills the labels and copies houseId. The buttons
 * then use that shared bean to show cameras or the map, call the contact, or post status "02" or
 * "01" for the record.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.ElectricityAlarmInfoBean;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 智慧用电报警消息记录-详情
 */
public class ElectricityAlarmRecordDetailActivity extends BaseActivity {

    public static final String ID = "ID";
    private TextView timeView;
    private TextView fireDescribeView;
    /**
     * Record id from the list screen; a null or blank value means the detail request is never
     * sent.
     */
    private String id;
    /**
     * Starts as an id-only request body and is then overwritten by the parsed reply, which can be
     * null if parsing yields nothing.
     */
    private ElectricityAlarmInfoBean electricityAlarmInfo;
    /**
     * Filled only by handlerElectricityInfoData, so it is null until the detail reply succeeds.
     */
    private String houseId;
    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_alarm);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        initTitle("智慧用电报警信息");
        // Runs before initView because initView's request depends on id.
        getIntentData();
        baiduInit();
        initView();
    }

    /**
     * 接收传递的数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString(ID);
        }
    }

    public void onCloseEvent(View view) {
        finish();
    }

    public void onCheckCameraEvent(View view) {
        // Does nothing while houseId is null or blank, which is always the case before the detail
        // arrives.
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            bundle.putString("HOUSE_ID", houseId);
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityCameras360List.class, bundle);
        }
    }

    public void onCheckAddressEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, AlarmMapActivity.class);
        // The map screen gets the bean as loaded, or the id-only bean if the reply has not come
        // back yet.
        intent.putExtra("ELECTRICITY_ALARM_INFO", electricityAlarmInfo);
        startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    private void initView() {
        timeView = findViewById(R.id.tv_time);
        fireDescribeView = findViewById(R.id.tv_fire_describe);
        if (StringUtils.isNotBlank(id)) {
            LoadDialog.show(mContext);
            // The request body is a bean holding just the id; the handler below replaces it with
            // the server's full record.
            electricityAlarmInfo = new ElectricityAlarmInfoBean();
            electricityAlarmInfo.setId(id);
            //请求详情数据
            startNetworkRequest("008011", electricityAlarmInfo,
                    new Handler() {
                        @SuppressLint("InflateParams")
                        @Override
                        public void handleMessage(Message msg) {
                            // Dismissed on every reply code; only code 200 fills the views, and
                            // other codes leave the screen unchanged.
                            LoadDialog.dismiss();
                            Bundle bundle = msg.getData();
                            switch (msg.what) {
                                case 200: {
                                    String result = bundle.getString("result");
                                    // Parses the "result" string into a fresh bean; the null check
                                    // after it keeps handlerElectricityInfoData from running on a
                                    // failed parse.
                                    electricityAlarmInfo = (ElectricityAlarmInfoBean) stringToJsonObject(result, new TypeToken<ElectricityAlarmInfoBean>() {
                                    }.getType());
                                    if (electricityAlarmInfo != null) {
                                        handlerElectricityInfoData();
                                    }
                                    break;
                                }
                            }
                        }
                    });
        }
    }

    @SuppressLint("HandlerLeak")
    public void onConfirmEvent(View view) {
        Map<String, String> map = new HashMap<>();
        map.put("id", electricityAlarmInfo.getId());
        // Confirm sends status "02". On code 200 it opens AlarmInfoActivity with the record
        // converted by toSmokeAlarmInfo and finishes, and on code 300 it shows the server's "msg".
        map.put("status", "02");
        startNetworkRequest("003009", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        Intent intent = new Intent();
                        intent.setClass(mContext, AlarmInfoActivity.class);
                        // Reads the field at reply time, so the converted record is the one loaded
                        // by the detail request.
                        intent.putExtra("SMOKE_ALARM_INFO", electricityAlarmInfo.toSmokeAlarmInfo());
                        startActivity(intent);
                        finish();
                        break;
                    }
                    case 300: {
                        // 请求失败
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public void onCancelEvent(View view) {
        Map<String, String> map = new HashMap<>();
        map.put("id", electricityAlarmInfo.getId());
        // Uses the same service code as onConfirmEvent but with status "01"; on success it only
        // toasts and finishes.
        map.put("status", "01");
        startNetworkRequest("003009", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        toast("解除报警成功");
                        finish();
                        break;
                    }
                    case 300: {
                        // 请求失败
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        });
    }

    private void handlerElectricityInfoData() {
        // Labels concatenate a prefix with the getter value, so a missing field shows as the word
        // "null".
        timeView.setText("时间：" + electricityAlarmInfo.getAdddate());
        fireDescribeView.setText("地址：" + electricityAlarmInfo.getAddress());
        houseId = electricityAlarmInfo.getHouseid();
        ((TextView) findViewById(R.id.tv_name)).setText("姓名：" + electricityAlarmInfo.getName());
        String text = "电话：" + electricityAlarmInfo.getMobile();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // Starting the span at 3 skips the three-character prefix "电话：" and colours only the
        // number; for an 11-digit number the text length is 14, and the span is 3 to 14.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00A0E9")),
                3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_mobile)).setText(stringBuilder);
    }

    public void onCallEvent(View view) {
        if (StringUtils.isNotBlank(electricityAlarmInfo.getMobile())) {
            // ACTION_DIAL only prefills the dialer and does not place the call; the blank check
            // above prevents an empty "tel:" URI.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + electricityAlarmInfo.getMobile()));
            startActivity(intent);
        }
    }
}
