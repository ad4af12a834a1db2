/*
 * Shows the details of one smoke alarm test record. onCreate binds the views and then calls init,
 * which reads the "id" extra and, when it is not blank, starts a background thread. That thread
 * posts request "003005" and passes the reply to smokeAlarmInfoHandler. On the main thread the
 * handler parses the reply into the smokeAlarmInfo field and fills the views through setHeader.
 * handler_owner_mobile later reads that same field, so dialing only works once a reply has been
 * parsed.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.SmokeAlarmEnums;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

public class ActivitySmokeAlarmInfo0100 extends BaseActivity{
    ActivitySmokeAlarmInfo0100 mContext=this;
    /**
     * Starts empty. init replaces it with the "id" extra, which is null when the extra is absent;
     * only a non-blank value triggers a request.
     */
    private String id="";
    private TextViewLinearLayoutLeft my_type;
    private TextViewLinearLayoutLeft my_name;
    private TextViewLinearLayoutLeft my_mobile;
    private TextViewLinearLayoutLeft my_remark;
    private TextViewLinearLayoutLeft my_roomnum;
    private TextView tv_address;
    /**
     * Written only by the handler on the main thread, and null until a reply parses.
     * handler_owner_mobile checks for null before using it.
     */
    private SmokeAlarmInfo smokeAlarmInfo;
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_smoke_alarm_info_0100);
        BaseApplication.getInstance().addActivity(this);
        my_type=(TextViewLinearLayoutLeft)findViewById(R.id.my_type);
        my_name=(TextViewLinearLayoutLeft)findViewById(R.id.my_name);
        my_mobile=(TextViewLinearLayoutLeft)findViewById(R.id.my_mobile);
        my_remark=(TextViewLinearLayoutLeft)findViewById(R.id.my_remark);
        my_roomnum=(TextViewLinearLayoutLeft)findViewById(R.id.my_roomnum);
        tv_address=(TextView)findViewById(R.id.tv_address);
        initTitle("烟感测试信息");
        // Runs after every findViewById, so the reply handler never writes into a view that is not
        // yet bound.
        init();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            if(StringUtils.isNotBlank(id)){
                SmokeAlarmInfoThread smokeAlarmInfoThread=new SmokeAlarmInfoThread();
                // The id is copied into the runnable before the thread starts, so the thread does
                // not read the activity's field.
                smokeAlarmInfoThread.id=id;
                new Thread(smokeAlarmInfoThread).start();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this field, which is
     * the main thread during activity construction, so handleMessage may touch views.
     */
    @SuppressWarnings("unchecked")
    Handler smokeAlarmInfoHandler = new Handler() {
        @Override
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Only code 200 is acted on. Any other what value leaves the screen as laid out.
                case 200:
                    String result = bundle.getString("result");
                    smokeAlarmInfo = (SmokeAlarmInfo) stringToJsonObject(result, new TypeToken<SmokeAlarmInfo>() {}.getType());
                    // A reply that parses to null is skipped, and the views keep their layout
                    // text.
                    if(smokeAlarmInfo!=null){
                        setHeader(smokeAlarmInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    class SmokeAlarmInfoThread implements Runnable{
        public String id;
        @Override
        public void run() {
            try {
                final Userdata userdata = getUserDataForSharedPreferences(mContext);
                // With no stored user, or a blank user id, no request is sent and the handler
                // never fires.
                if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
                    return;
                }
                SmokeAlarmInfo requestBase = new SmokeAlarmInfo();
                requestBase.setId(id);
                StringBuilder parameter = createRequestParameter(
                        "003005", requestBase);
                String result = HttpUtil.doPost(
                        Constant.getHTTP_POST_URL(), parameter);
                // Any exception above is printed and nothing is posted, so the screen stays
                // unfilled.
                handlerCallback(smokeAlarmInfoHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing before the record loads or when its mobile is blank. ACTION_DIAL only opens the
     * dialer with the number filled in, so the user must still start the call.
     */
    public void handler_owner_mobile(View v) {
        if(smokeAlarmInfo!=null){
            if(StringUtils.isNotBlank(smokeAlarmInfo.getMobile())){
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:"
                                + smokeAlarmInfo.getMobile()));
                        startActivity(intent);
            }
        }
    }

    private void setHeader(SmokeAlarmInfo smokeAlarmInfo) {
        tv_address.setText(smokeAlarmInfo.getAddress());
        my_mobile.setText(smokeAlarmInfo.getMobile());
        my_name.setText(smokeAlarmInfo.getName());
        my_remark.setText(smokeAlarmInfo.getInfoRemark());
        my_roomnum.setText(smokeAlarmInfo.getRoomNum());
        // The raw type key is mapped through SmokeAlarmEnums. An unknown key yields null and
        // leaves my_type's text unchanged.
        SmokeAlarmEnums smokeAlarmEnums=SmokeAlarmEnums.getByKey(smokeAlarmInfo.getType());
        if(smokeAlarmEnums!=null){
            my_type.setText(smokeAlarmEnums.getValue());
        }
    }
}
