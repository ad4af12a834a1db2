/*
 * Binds a mobile number to the account. onSubmitEvent rejects a blank entry, then any entry whose
 * length is not 11, and otherwise sends the number to service "100004" while a loading dialog is
 * shown. On a 200 reply the screen sets result 1 and closes; on a 300 reply it shows the server's
 * message.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号
 */
public class BindPhoneNumActivity extends BaseActivity {

    /**
     * Extra key under which the starting intent passes the UserBean.
     */
    public static final String USER = "USER";
    private Activity mContext;
    private UserBean user;
    private EditText phoneNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_num);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData(){
        Bundle bundle  = getIntent().getExtras();
        if(bundle!=null){
            user = (UserBean) bundle.getSerializable(USER);
        }
    }

    private void initView(){
        phoneNumView= (EditText) findViewById(R.id.et_phone);
        initTitle("绑定手机号码");
    }

    public void onSubmitEvent(View v){
        String phoneNum = phoneNumView.getText().toString();
        // Blank input is checked before length, and the length check counts characters only, so
        // any 11 characters pass.
        if(StringUtils.isBlank(phoneNum)){
            toast("请输入手机号");
        }else if(phoneNum.length()!=11){
            toast("请输入正确的手机号码");
        }else {
            Map<String,String> dataMap = new HashMap<String,String>();
            dataMap.put("mobile",phoneNum);
            LoadDialog.show(mContext);
            startNetworkRequest("100004", dataMap, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    // Dismissed before the switch, so the dialog closes for every reply code, not
                    // only 200 and 300.
                    LoadDialog.dismiss();
                    switch (msg.what){
                        case 200:
                            toast("绑定成功");
                            // Result code 1 tells the caller that the binding succeeded.
                            setResult(1);
                            finish();
                            break;
                        case 300:
                            toast(bundle.getString("msg"));
                            break;
                    }
                }
            });
        }
    }
}
