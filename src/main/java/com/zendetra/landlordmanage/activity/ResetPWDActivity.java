/*
 * Resets a password by phone: onSendCodeEvent asks the server to send a verification code, and
 * onRegisterEvent, allowed only after a successful send, validates the code and new password and
 * submits them. Sending starts a 60-second CountDownTimer that keeps the send button disabled. A
 * loading dialog covers each request until its Handler receives the reply on the main thread. The
 * new password is sent only as a hash of the phone number and password combined.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码
 *
 * @ClassName: ResetPWDActivity
 */
public class ResetPWDActivity extends BaseActivity {

    private Activity mContext;
    private TextView sendCodeView;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the code request returns 200 and never cleared, so after one send the reset
     * can be submitted repeatedly.
     */
    private boolean hadSendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_pwd);
        BaseApplication.getInstance().addActivity(this);

        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        getIntent().getExtras();
    }

    /**
     * 方法: initView
     * 功能: 初始化页面信息
     */
    private void initView() {
        hadSendCode = false;
        initTitle("重置密码");

        sendCodeView = (TextView) this.findViewById(R.id.tv_send_code);
        // Ticks once per second for 60 seconds, showing the whole seconds left; 15,900 ms
        // remaining displays 15.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setClickable(false);
                sendCodeView.setText((millisUntilFinished / 1000) + "秒重新发送");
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

    /**
     * 方法: onSendCodeEvent
     * 功能: 发送验证码
     */
    public void onSendCodeEvent(View view) {
        // Shown before validation, so both early returns dismiss it before their toast.
        LoadDialog.show(mContext);

        String phoneNum = ((EditText) this.findViewById(R.id.et_phone)).getText().toString();
        if (StringUtils.isBlank(phoneNum)) {
            LoadDialog.dismiss();
            toast("请输入手机号");
            return;
        }
        if (phoneNum.length() != 11) {
            LoadDialog.dismiss();
            toast("请输入正确的手机号");
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", phoneNum);
        // Same request id as the registration screen's code request, but with flag 1 instead of 0.
        map.put("flag", "1");

        startNetworkRequest("100006", map, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();

                switch (msg.what) {
                    case 200:
                        toast("验证码发送成功");
                        hadSendCode = true;
                        // The button is locked only after the server confirms, so a failed send
                        // can be retried at once.
                        countDownTimer.start();
                        break;

                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }

        });
    }

    /**
     * 方法: onRegisterEvent
     * 功能: 重置密码
     */
    public void onRegisterEvent(View view) {
        // Checks run in the order phone, code, new password, confirmation, and each one returns
        // with a toast before any request is made.
        if (!hadSendCode) {
            toast("请先发送验证码");
            return;
        }
        String phoneNum = ((EditText) this.findViewById(R.id.et_phone)).getText().toString();
        if (StringUtils.isBlank(phoneNum)) {
            toast("请输入手机号");
            return;
        }
        if (phoneNum.length() != 11) {
            toast("请输入正确的手机号");
            return;
        }
        String verifyCode = ((EditText) this.findViewById(R.id.et_verify_code)).getText().toString();
        if (StringUtils.isBlank(verifyCode)) {
            toast("请输入验证码");
            return;
        }
        if (verifyCode.length() != 6) {
            toast("请输入正确的验证码");
            return;
        }
        String newPWD = ((EditText) this.findViewById(R.id.et_new_pwd)).getText().toString();
        if (StringUtils.isBlank(newPWD)) {
            toast("请输入新密码");
            return;
        }
        // Both entries need 6 or more characters and must be equal; the length of each is checked
        // before they are compared.
        if (newPWD.length() < 6) {
            toast("请输入6位及以上的新密码");
            return;
        }
        String confirmPWD = ((EditText) this.findViewById(R.id.et_confirm_pwd)).getText().toString();
        if (StringUtils.isBlank(confirmPWD)) {
            toast("请输入确认密码");
            return;
        }
        if (confirmPWD.length() < 6) {
            toast("请输入6位及以上的新密码");
            return;
        }
        if (!newPWD.equals(confirmPWD)) {
            toast("两次密码输入不正确");
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        // 手机号与新密码拼接后取MD5
        String pwd = MD5Util.doMD5(phoneNum + newPWD);
        map.put("mobile", phoneNum);
        map.put("pwd", pwd);
        map.put("newPwd", pwd);
        // The typed verification code is sent under the msg key.
        map.put("msg", verifyCode);

        LoadDialog.show(mContext);

        startNetworkRequest("100008", map, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast("重置密码成功，请登录");
                        // On success the countdown is cancelled before finishing, so it stops
                        // updating the closed screen's button.
                        countDownTimer.cancel();
                        finish();
                        break;

                    // A 300 reply shows the server's message and keeps the entered values for
                    // another attempt.
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

}
