/*
 * Shows the latest readings of one electricity-monitoring device. onCreate must call getIntentData
 * before initView, because initView ends with requestData, which reads the id of the
 * ElectricityBean taken from the extras. requestData sends that id with request code "008008" and
 * passes the first item of the returned "data" array to fillData. fillData writes each reading
 * with its unit suffix and sets the status labels only when the item's type is "0". If the
 * activity starts without an ELECTRICITY_INFO extra, electricityInfo stays null and the getId call
 * in requestData throws a NullPointerException.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.ElectricityBean;
import com.zendetra.landlordmanage.bean.ElectricityItemBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智慧用电信息
 */
public class ElectricityInfoActivity extends BaseActivity {
    /**
     * Extras key under which the caller puts the serializable ElectricityBean;
     * ElectricityListActivity uses it when it opens this screen after a successful bind.
     */
    public static final String ELECTRICITY_INFO = "ELECTRICITY_INFO";

    private Activity mContext;
    private String id;
    /**
     * Bean received from the caller; only its id is used, as the request parameter in requestData.
     */
    private ElectricityBean electricityInfo;
    private TextViewLinearLayoutLeft my_device, my_status, my_time;
    /**
     * Value and status TextViews come in pairs: each reading has one view for its number plus unit
     * and a partner view for its status label.
     */
    TextView tvLD, tvLDStatus, tvAXDY, tvAXDYStatus, tvBXDY, tvBXDYStatus, tvCXDY, tvCXDYStatus,
            tvAXDL, tvAXDLtatus, tvBXDL, tvBXDLtatus, tvCXDL, tvCXDLStatus, tvWD1, tvWDStatus, tvWD2, tvWD2Status, tvWD3, tvWD3Status, tvWD4, tvWD4Status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_info);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
        baiduInit();
    }


    private void getIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            electricityInfo = (ElectricityBean) bundle.getSerializable(ElectricityInfoActivity.ELECTRICITY_INFO);
        }
    }

    private void initView() {
        initTitle("智慧用电信息");

        my_device = (TextViewLinearLayoutLeft) findViewById(R.id.my_device);
        my_status = (TextViewLinearLayoutLeft) findViewById(R.id.status);
        my_time = (TextViewLinearLayoutLeft) findViewById(R.id.time);

        tvLD = (TextView) findViewById(R.id.ld);
        tvLDStatus = (TextView) findViewById(R.id.ld_status);
        tvAXDY = (TextView) findViewById(R.id.axdy);
        tvAXDYStatus = (TextView) findViewById(R.id.axdy_status);

        tvBXDY = (TextView) findViewById(R.id.bxdy);
        tvBXDYStatus = (TextView) findViewById(R.id.bxdy_status);
        tvCXDY = (TextView) findViewById(R.id.cxdy);
        tvCXDYStatus = (TextView) findViewById(R.id.cxdy_status);
        tvAXDL = (TextView) findViewById(R.id.axdl);
        tvAXDLtatus = (TextView) findViewById(R.id.axdl_status);
        tvBXDL = (TextView) findViewById(R.id.bxdl);
        tvBXDLtatus = (TextView) findViewById(R.id.bxdl_status);
        tvCXDL = (TextView) findViewById(R.id.cxdl);
        tvCXDLStatus = (TextView) findViewById(R.id.cxdl_status);

        tvWD1 = (TextView) findViewById(R.id.wd1);
        tvWDStatus = (TextView) findViewById(R.id.wd1_status);
        tvWD2 = (TextView) findViewById(R.id.wd2);
        tvWD2Status = (TextView) findViewById(R.id.wd2_status);
        tvWD3 = (TextView) findViewById(R.id.wd3);
        tvWD3Status = (TextView) findViewById(R.id.wd3_status);
        tvWD4 = (TextView) findViewById(R.id.wd4);
        tvWD4Status = (TextView) findViewById(R.id.wd4_status);
        requestData();
    }

    /**
     * A null item leaves every view as laid out. Each reading is string-concatenated with its
     * unit, so a getter value of "12" from getLd shows "12mA", and a null getter value shows as
     * "nullmA".
     */
    private void fillData(ElectricityItemBean electricityItemBean) {
        if (electricityItemBean != null) {
            my_device.setText(electricityItemBean.getImei());
            my_time.setText(electricityItemBean.getAddDate());
            // Type text and status text are joined by a tab into one line.
            my_status.setText(electricityItemBean.getTypeVal() + "\t" + electricityItemBean.getStatusVal());
            tvLD.setText(electricityItemBean.getLd() + "mA");
            tvAXDY.setText(electricityItemBean.getAxdy() + "V");
            tvBXDY.setText(electricityItemBean.getBxdy() + "V");
            tvCXDY.setText(electricityItemBean.getCxdy() + "V");
            tvAXDL.setText(electricityItemBean.getAxdl() + "A");
            tvBXDL.setText(electricityItemBean.getBxdl() + "A");
            tvCXDL.setText(electricityItemBean.getCxdl() + "A");
            tvWD1.setText(electricityItemBean.getWda() + "°C");
            tvWD2.setText(electricityItemBean.getWdb() + "°C");
            tvWD3.setText(electricityItemBean.getWdc() + "°C");
            tvWD4.setText(electricityItemBean.getWdd() + "°C");
            // TextUtils.equals returns false for a null type, so a missing type leaves all status
            // labels unchanged, the same as any value other than "0".
            if (TextUtils.equals("0", electricityItemBean.getType())) {
                tvLDStatus.setText("正常");
                tvAXDYStatus.setText("正常");
                tvBXDYStatus.setText("正常");
                tvCXDYStatus.setText("正常");
                tvAXDLtatus.setText("正常");
                tvBXDLtatus.setText("正常");
                tvCXDLStatus.setText("正常");
                tvWDStatus.setText("正常");
                tvWD2Status.setText("正常");
                tvWD3Status.setText("正常");
                tvWD4Status.setText("正常");
            }

        }
    }


    /**
     * The anonymous Handler is created on the main thread (requestData runs from onCreate), so
     * handleMessage runs on the main looper and can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private void requestData() {
        // The dialog shown here is dismissed at the start of handleMessage, so every message code
        // closes it.
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", electricityInfo.getId());
        startNetworkRequest("008008", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                try {
                    switch (msg.what) {
                        // Parsing needs the "result" string to hold a JSON object. A missing
                        // "data" key or an empty list leaves the screen unfilled, and only element
                        // 0 of the list is displayed.
                        case 200: {
                            String result = bundle.getString("result");
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                List<ElectricityItemBean> list = (List<ElectricityItemBean>) stringToJsonObject(data, new TypeToken<List<ElectricityItemBean>>() {
                                }.getType());
                                if (list != null && list.size() > 0) {
                                    fillData(list.get(0));
                                }
                            }
                            break;
                        }
                        // Server error path: the text under "msg" in the message bundle is shown
                        // as a toast.
                        case 300: {
                            LoadDialog.dismiss();
                            String errorMsg = bundle.getString("msg");
                            toast(errorMsg);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
