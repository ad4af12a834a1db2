/*
 * Registers a user by phone number in two server calls: onSendCodeEvent requests a verification
 * code, then onRegisterEvent submits the phone number and code. hadSendCode is set only when the
 * first call succeeds and gates the second, while a 60-second CountDownTimer locks the send button
 * in between. A successful registration stores the returned user in the application object and in
 * shared preferences, then opens AuthenticationActivity. That screen's result is passed back to
 * this screen's caller.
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
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

  private Activity mContext;
  private TextView sendCodeView;
  private CountDownTimer countDownTimer;
  /**
   * Starts false and is never reset here, so after one successful send, registration can be
   * submitted any number of times without resending.
   */
  private boolean hadSendCode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_register);
    BaseApplication.getInstance().addActivity(this);

    mContext = this;
    getIntentData();
    initView();
  }

  private void getIntentData() {
    getIntent().getExtras();
  }

  /**
   * 方法: initView 功能: 初始化页面信息
   */
  private void initView() {
    hadSendCode = false;
    initTitle("注册");

    sendCodeView = (TextView) this.findViewById(R.id.tv_send_code);
    // Counts 60 seconds in one-second ticks; onTick shows whole seconds left by integer division,
    // so 42,700 ms remaining reads 42.
    countDownTimer = new CountDownTimer(60 * 1000, 1000) {

      @Override
      public void onTick(long millisUntilFinished) {
        sendCodeView.setClickable(false);
        sendCodeView.setText((millisUntilFinished / 1000) + "秒重新发送");
        sendCodeView.setBackgroundResource(R.drawable.bg_login_un_send_code);
      }

      @Override
      public void onFinish() {
        // Re-enables the button and restores its label and background once the minute has elapsed.
        sendCodeView.setClickable(true);
        sendCodeView.setText("发送验证码");
        sendCodeView.setBackgroundResource(R.drawable.bg_login_send_code);
      }
    };
  }

  /**
   * 方法: onSendCodeEvent 功能: 发送验证码
   */
  public void onSendCodeEvent(View view) {
    // The dialog is shown before validation, so each early return has to dismiss it itself.
    LoadDialog.show(mContext);

    String phoneNum = ((EditText) this.findViewById(R.id.et_phone)).getText().toString();
    if (StringUtils.isBlank(phoneNum)) {
      LoadDialog.dismiss();
      toast("请输入手机号");
      return;
    }
    // Only the length is checked, so any 11-character non-blank text is accepted as a phone
    // number.
    if (phoneNum.length() != 11) {
      LoadDialog.dismiss();
      toast("请输入正确的手机号");
      return;
    }

    Map<String, String> map = new HashMap<String, String>();
    map.put("mobile", phoneNum);
    // This screen sends flag 0, where the reset-password screen sends flag 1 with the same request
    // id 100006.
    map.put("flag", "0");

    startNetworkRequest("100006", map, new Handler() {

      @Override
      public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        LoadDialog.dismiss();

        switch (msg.what) {
          case 200: //请求返回200
            toast("验证码发送成功");
            hadSendCode = true;
            // The countdown starts only after the server confirms, so a failed send leaves the
            // button clickable for an immediate retry.
            countDownTimer.start();
            break;

          case 300: //请求返回300
            String msgs = bundle.getString("msg");
            toast(msgs);
            break;
        }
      }

    });
  }

  /**
   * 方法: onRegisterEvent 功能: 注册
   */
  @SuppressLint("HandlerLeak")
  public void onRegisterEvent(View view) {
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
    // The code must be exactly 6 characters; unlike sending, the dialog here is shown only after
    // all checks pass.
    if (verifyCode.length() != 6) {
      toast("请输入正确的验证码");
      return;
    }

    Map<String, String> map = new HashMap<String, String>();
    map.put("mobile", phoneNum);
    map.put("msg", verifyCode);

    LoadDialog.show(mContext);

    startNetworkRequest("100007", map, new Handler() {

      @Override
      public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        LoadDialog.dismiss();
        switch (msg.what) {
          case 200:
            String result = bundle.getString("result");
            Type jsonType = new TypeToken<UserBean>() {
            }.getType();
            UserBean user = (UserBean) stringToJsonObject(result, jsonType);
            // A null parse means the 200 reply held no usable user, and it is reported as a failed
            // registration.
            if (user != null) {
              BaseApplication.getInstance().setUser(user);
              // Besides the in-memory copy, the user is saved as JSON under key user in the
              // preferences named data.
              SharedPreferenceUtils.saveString(mContext, "data", "user",
                  new Gson().toJson(user).toString());
              Intent intent = new Intent(mContext, AuthenticationActivity.class);
              intent.putExtra("USER", user);
              intent.putExtra("FORM_REGISTER", true);
              // Request code 1 ties the authentication screen's result to onActivityResult.
              startActivityForResult(intent, 1);
            } else {
              toast("注册失败");
            }
            break;

          case 300:
            String msgs = bundle.getString("msg");
            toast(msgs);
            break;
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    //从身份认证界面返回后，将结果传回上一页并关闭
    if (RESULT_OK == resultCode && 1 == requestCode) {
      setResult(RESULT_OK);
      finish();
    } else if (RESULT_CANCELED == resultCode && 1 == requestCode) {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // Cancelling stops further ticks from updating the views of a destroyed activity.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onDestroy();
  }

}
