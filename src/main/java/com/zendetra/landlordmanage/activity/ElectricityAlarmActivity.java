/*
 * Shows one smart-electricity alarm and lets the user act on it. onCreate reads the alarm id, and
 * initView then requests the alarm detail. The reply handler replaces the placeholder bean with
 * the parsed record and fills the views through handlerElectricityInfoData. The click handlers all
 * read the shared electricityAlarmInfo, or the houseId copied from it: they open the camera list
 * or the map, dial the number, or send one of two status updates. electricityAlarmInfo is only
 * assigned when a non-blank id was passed in.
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

public class ElectricityAlarmActivity extends BaseActivity {
    public static final String ID = "ID";
    private TextView timeView;
    private TextView fireDescribeView;
    /**
     * Alarm id from the intent; when it is null or blank, no detail request is made.
     */
    private String id;
    /**
     * Holds only the id until the detail reply arrives, then the parsed record; it becomes null if
     * parsing returns null.
     */
    private ElectricityAlarmInfoBean electricityAlarmInfo;
    /**
     * Stays null until the detail loads, so the camera button does nothing before then.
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
        // Read before initView, which decides from id whether to request details.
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
        // Skips navigation while houseId is null or blank, for example before the detail reply has
        // arrived.
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            bundle.putString("HOUSE_ID", houseId);
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityCameras360List.class, bundle);
        }
    }

    public void onCheckAddressEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, AlarmMapActivity.class);
        // Passes the whole bean, so the map screen gets whatever fields the detail reply filled
        // in.
        intent.putExtra("ELECTRICITY_ALARM_INFO", electricityAlarmInfo);
        startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    private void initView() {
        timeView = findViewById(R.id.tv_time);
        fireDescribeView = findViewById(R.id.tv_fire_describe);
        if (StringUtils.isNotBlank(id)) {
            LoadDialog.show(mContext);
            // A bean carrying only the id serves as the request body for the detail lookup.
            electricityAlarmInfo = new ElectricityAlarmInfoBean();
            electricityAlarmInfo.setId(id);
            //请求详情数据
            startNetworkRequest("008011", electricityAlarmInfo,
                    new Handler() {
                        @SuppressLint("InflateParams")
                        @Override
                        public void handleMessage(Message msg) {
                            // Closed first so the dialog goes away for every reply code; only code
                            // 200 updates the screen, and other codes leave the views as the
                            // layout set them.
                            LoadDialog.dismiss();
                            Bundle bundle = msg.getData();
                            switch (msg.what) {
                                case 200: {
                                    String result = bundle.getString("result");
                                    // The reply's "result" string is parsed into a new bean that
                                    // replaces the id-only placeholder.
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
        // Status "02" is the confirm path. On success it opens AlarmInfoActivity with the record
        // converted by toSmokeAlarmInfo, then closes this screen.
        map.put("status", "02");
        startNetworkRequest("003009", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        Intent intent = new Intent();
                        intent.setClass(mContext, AlarmInfoActivity.class);
                        // electricityAlarmInfo is read when the reply arrives, so this is the bean
                        // loaded by the detail request.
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
        // Same service code as onConfirmEvent but with status "01"; on success it only shows a
        // toast and closes, without opening another screen.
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
        // Each label is a prefix plus the raw getter value, so a null field shows as the text
        // "null" after the prefix.
        timeView.setText("时间：" + electricityAlarmInfo.getAdddate());
        fireDescribeView.setText("地址：" + electricityAlarmInfo.getAddress());
        houseId = electricityAlarmInfo.getHouseid();
        ((TextView) findViewById(R.id.tv_name)).setText("姓名：" + electricityAlarmInfo.getName());
        String text = "电话：" + electricityAlarmInfo.getMobile();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // The span starts at index 3, just after the three-character prefix "电话：", so only the
        // number is coloured. For an 11-digit number the text has length 14, and the span covers 3
        // to 14.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00A0E9")),
                3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_mobile)).setText(stringBuilder);
    }

    public void onCallEvent(View view) {
        if (StringUtils.isNotBlank(electricityAlarmInfo.getMobile())) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // blank or null numbers are skipped by the check above.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + electricityAlarmInfo.getMobile()));
            startActivity(intent);
        }
    }
}
