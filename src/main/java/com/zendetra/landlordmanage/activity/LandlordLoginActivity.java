/*
 * Runs the landlord sign-in screen, which offers SMS-code login or account-and-password login. The
 * button handlers read the phone field and either the code or the password, check them locally,
 * and pass a parameter map to startNetworkRequest. A Handler receives the reply and reacts to
 * status 200 or 300. A code login is refused until a send-code request has succeeded, and that
 * success also starts a 60-second countdown that keeps the send button unclickable. After a
 * successful login, the parsed user gets this device's token and is stored in the application and
 * in preferences as JSON. The tab screen then opens and this screen finishes with RESULT_OK.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.MD5Util;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 房东登录
 */
public class LandlordLoginActivity  extends BaseActivity {

    private Activity mContext;
    private String type = "";

    /**
     * Device id read once in initView. It is sent with both login requests and then copied onto
     * the logged-in user.
     */
    private String deviceToken;
    /**
     * Set to true only when the send-code request returns 200, and nothing here sets it back to
     * false. So after one successful send, later code logins skip the "send first" prompt.
     */
    private boolean hadSendCode;
    /**
     * Container of one of the two login forms. onChangeLoginTypeEvent shows one container and
     * hides the other.
     */
    private View verifyCodeView;
    private View accountView;
    private TextView sendCodeView;

    /**
     * Built in initView and started by a successful send-code response. onDestroy cancels it so
     * ticks stop updating the button after the screen is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    public void handler_yszc(View view){
        Intent intent = new Intent(mContext, YinSiWebActivity.class);
        startActivity(intent);
    }


    private void getIntentData(){
        getIntent().getExtras();
    }

    private  void initView(){
        TextView tv = (TextView) findViewById(R.id.tv_bind);
        tv.setText("设置");
        tv.setVisibility(View.VISIBLE);

        deviceToken = DeviceUtils.getUniqueId(mContext);
        hadSendCode = false;

        verifyCodeView = findViewById(R.id.ll_verify_code);
        accountView = findViewById(R.id.ll_account);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);

        // Counts 60000 ms in 1000 ms ticks. Each tick shows the whole seconds left (for example,
        // 59999 / 1000 = 59) and keeps the button unclickable. onFinish restores the label, the
        // background and clickability.
        countDownTimer = new CountDownTimer(60000, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setClickable(false);
                sendCodeView.setText(millisUntilFinished / 1000 +"秒重新发送");
                sendCodeView.setBackgroundResource(R.drawable.bg_login_un_send_code);
            }

            @Override
            public void onFinish() {
                sendCodeView.setClickable(true);
                sendCodeView.setText("发送验证码");
                sendCodeView.setBackgroundResource(R.drawable.bg_login_send_code);
            }
        };
    }

    public void onBindEvent(View v){
        ChangeActivityFunc.enter_activity_slide(mContext, FWQHActivity.class);
    }


    @SuppressLint("HandlerLeak")
    public void onSendCodeEvent(View view){
        // The dialog is shown before validation, so each early return below must dismiss it.
        LoadDialog.show(mContext);
        String phoneNum = ((EditText) findViewById(R.id.et_phone)).getText().toString();
        if(StringUtils.isBlank(phoneNum)){
            LoadDialog.dismiss();
            toast("请输入账号");
            return ;
        }
        // Only the length is checked: it must be exactly 11 characters, and the content is not
        // checked for digits.
        if(phoneNum.length() != 11){
            LoadDialog.dismiss();
            toast("请输入正确的手机号");
            return ;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phoneNum);
        map.put("flag", "1");

        // The no-argument Handler binds to the main thread that runs this click handler, so the
        // callback may touch views. Any status other than 200 or 300 only closes the dialog.
        startNetworkRequest("100006", map, new  Handler(){
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle  = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what){
                    case 200:
                        toast("验证码发送成功");
                        // The flag is set before the countdown starts, so code login is unlocked
                        // as soon as the server accepts the send.
                        hadSendCode = true;
                        countDownTimer.start();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onRegisterEvent(View view){
        // Request code 1 pairs with onActivityResult: if registration returns RESULT_OK, this
        // login screen finishes too.
        startActivityForResult(new Intent(mContext, RegisterActivity.class), 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == 1){
                finish();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public void onVerifyCodeLoginEvent(View view){
        // This check runs before any field is read, so the prompt appears even when all fields are
        // filled.
        if(!hadSendCode){
            toast("请先发送验证码");
            return;
        }
        String phoneNum = ((EditText) findViewById(R.id.et_phone)).getText().toString();
        if(StringUtils.isBlank(phoneNum)){
            toast("请输入手机号");
            return ;
        }
        String verifyCode = ((EditText) findViewById(R.id.et_verify_code)).getText().toString();
        if(StringUtils.isBlank(verifyCode)){
            toast("请输入验证码");
            return ;
        }
        // The code must be exactly 6 characters; its content is not checked.
        if(verifyCode.length() != 6){
            toast("请输入正确的验证码");
            return ;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phoneNum);
        // The phone number is sent both as mobile and as userName.
        map.put("userName", phoneNum);
        map.put("msg", verifyCode);
        map.put("deviceToken", deviceToken);

        // Unlike onSendCodeEvent, the dialog is shown only after validation, so the early returns
        // above need no dismiss.
        LoadDialog.show(mContext);

        startNetworkRequest("100001", map, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what){
                    case 200:
                        String result = bundle.getString("result");
                        // The result JSON becomes a UserBean. The device token and user type 1 are
                        // set before storing, so both the in-memory copy and the saved copy carry
                        // them.
                        UserBean user = (UserBean) stringToJsonObject(result, new TypeToken<UserBean>(){}.getType());
                        user.setDeviceToken(deviceToken);
                        user.setUserType(1);
                        BaseApplication.getInstance().setUser(user);
                        // Written as Gson JSON under key user in the preference file data, so it
                        // outlives this process.
                        SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(user).toString());

                        startActivity(new Intent(mContext, LandlordTabActivity.class));
                        // The result is set before finish so a caller that started this screen for
                        // a result sees that login succeeded.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    default:
                        break;
                }
            }
        });
    }



    @SuppressLint("HandlerLeak")
    public void onAccountLoginEvent(View view){
        String phoneNum = ((EditText) findViewById(R.id.et_account)).getText().toString();
        if(StringUtils.isBlank(phoneNum)){
            toast("请输入手机号");
            return ;
        }
        String password = ((EditText) findViewById(R.id.et_password)).getText().toString();
        if(StringUtils.isBlank(password)){
            toast("请输入密码");
            return ;
        }

        Map<String, String> map = new HashMap<String, String>();
        // The raw password is never put in the map. The MD5 input is the phone followed by the
        // password: phone 13800000000 with password abc hashes the string 13800000000abc.
        String pwd = MD5Util.doMD5(phoneNum + password);
        map.put("mobile", phoneNum);
        map.put("userName", phoneNum);
        map.put("pwd", pwd);
        map.put("deviceToken", deviceToken);

        LoadDialog.show(mContext);

        // Uses the same request id and success path as the code login; only the credential key
        // differs (pwd instead of msg).
        startNetworkRequest("100001", map, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what){
                    case 200:
                        String result = bundle.getString("result");
                        UserBean user = (UserBean) stringToJsonObject(result, new TypeToken<UserBean>(){}.getType());
                        user.setDeviceToken(deviceToken);
                        user.setUserType(1);
                        BaseApplication.getInstance().setUser(user);
                        SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(user).toString());

                        startActivity(new Intent(mContext, LandlordTabActivity.class));
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onChangeLoginTypeEvent(View view){
        // The tag names the mode being left. Tag account shows the code form, and tag verifyCode
        // shows the account form. Any other tag changes nothing.
        String type = (String) view.getTag();
        if("account".equals(type)){
            verifyCodeView.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.GONE);
        }
        if("verifyCode".equals(type)){
            verifyCodeView.setVisibility(View.GONE);
            accountView.setVisibility(View.VISIBLE);
        }
    }

    public void onResetPWDEvent(View view){
        startActivity(new Intent(mContext, ResetPWDActivity.class));
    }

    @Override
    protected void onDestroy() {
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
