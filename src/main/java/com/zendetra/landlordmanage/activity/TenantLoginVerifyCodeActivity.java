/*
 * Verification-code step shared by registration, login and password recovery, chosen by the int
 * extra mode. A 60-second countdown keeps the resend button disabled. Typing the sixth character
 * fires the action for the mode. Registration (request 100014) and login (100011) both parse the
 * returned user, store it and open TenantTabActivity2. Recovery instead forwards the code and
 * phone to TenantFindPassActivity2. Any screen opened with request code 1 that returns OK makes
 * this one finish with OK in turn.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TenantLoginVerifyCodeActivity extends BaseActivity {

    /**
     * Values of the mode extra. A missing mode, or missing extras, leave mode at 0, which selects
     * registration.
     */
    public static final int MODE_REGIST = 0;
    public static final int MODE_LOGIN = 1;
    public static final int MODE_FINDPASS = 2;

    TextView btnResend;
    EditText editText;

    private Context mContext;

    int mode;
    String phone;

    private String deviceToken;

    /**
     * Kept as a string because it is sent back as given in resend requests. getInt yields 0 when
     * the extra is absent, giving the string 0 here.
     */
    String flag;


    /**
     * Ticks every second for 60 seconds. onTick shows whole seconds left by integer division, so
     * 45300 ms remaining shows as 45s. When it ends, the button is relabelled and re-enabled.
     */
    CountDownTimer timeCount = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            btnResend.setText(String.valueOf(l / 1000) + "s");
        }

        @Override
        public void onFinish() {
            btnResend.setText("重新发送");
            btnResend.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verify_code);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;

        getIntentData();
        initView();
    }

    public void onBackEvent(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the button after the screen is gone.
        timeCount.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // The countdown starts only when extras were passed. Without them, nothing ever re-enables
        // the resend button, because onFinish is its only path to enabled.
        if (bundle != null) {
            phone = bundle.getString("phone");
            flag = String.valueOf(bundle.getInt("flag"));
            mode = bundle.getInt("mode");
            timeCount.start();
        }
    }

    private void initView() {
        deviceToken = DeviceUtils.getUniqueId(mContext);
        editText = (EditText) findViewById(R.id.edit_code);
        btnResend = (TextView) findViewById(R.id.btn_resend);
        btnResend.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // a complete 6-digit code triggers the action for the current mode
                if (editText.length() == 6) {
                    // Only the recovery branch uses this bundle, handing ver_code and mobile to
                    // the next screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("ver_code", editText.getText().toString());
                    bundle.putString("mobile", phone);
                    // A mode matching none of the three constants does nothing at six characters.
                    if (mode == MODE_REGIST) {
                        codeRegiste();
                    } else if (mode == MODE_FINDPASS) {
                        // Recovery does not check the code here. It passes the code on and waits,
                        // with request code 1, for OK.
                        startActivityForResult(new Intent(mContext, TenantFindPassActivity2.class).putExtras(bundle), 1);
                    } else if (mode == MODE_LOGIN) {
                        codeLogin();
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Registers with the phone and the typed code under request 100014. The success path matches
     * codeLogin, so the new user ends up signed in on this device.
     */
    private void codeRegiste() {
        LoadDialog.show(this);
        Map<String, Object> param = new HashMap<>();
        param.put("mobile", phone);
        param.put("msg", editText.getText().toString());
        startNetworkRequest("100014", param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        String result = bundle.getString("result");
                        Type type = new TypeToken<UserBean>() {
                        }.getType();
                        UserBean userBean = (UserBean) stringToJsonObject(result, type);
                        userBean.setDeviceToken(deviceToken);
                        userBean.setUserType(2);
                        BaseApplication.getInstance().setUser(userBean);
                        SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(userBean).toString());
                        startActivity(new Intent(mContext, TenantTabActivity2.class));
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                    case 300: {
                        toast(bundle.getString("msg"));
                        // Clearing the field on failure drops the length back to 0, so typing six
                        // characters again triggers a new attempt.
                        editText.setText("");
                    }
                    break;
                }
            }
        });
    }

    /**
     * Identical to codeRegiste except for request 100011, the same code password login uses. Here
     * it carries mobile and msg instead of userName and pwd.
     */
    private void codeLogin() {
        LoadDialog.show(this);
        Map<String, Object> param = new HashMap<>();
        param.put("mobile", phone);
        param.put("msg", editText.getText().toString());
        startNetworkRequest("100011", param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        String result = bundle.getString("result");
                        Type type = new TypeToken<UserBean>() {
                        }.getType();
                        UserBean userBean = (UserBean) stringToJsonObject(result, type);
                        // Stamps the same device token and user type 2 that password sign-in
                        // stores, so both login paths persist the same kind of user record.
                        userBean.setDeviceToken(deviceToken);
                        userBean.setUserType(2);
                        BaseApplication.getInstance().setUser(userBean);
                        SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(userBean).toString());
                        startActivity(new Intent(mContext, TenantTabActivity2.class));
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                    case 300: {
                        toast(bundle.getString("msg"));
                        editText.setText("");
                    }
                    break;
                }
            }
        });
    }

    /**
     * Repeats the phone screen's request 100013, using the flag received from it. Success disables
     * the button again and restarts the 60-second countdown.
     */
    public void onResendEvent(View view) {
        LoadDialog.show(this);
        Map<String, Object> param = new HashMap<>();
        param.put("mobile", phone);
        param.put("flag", flag);
        startNetworkRequest("100013", param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        btnResend.setEnabled(false);
                        timeCount.start();
                    }
                    break;
                    case 300: {
                        toast(bundle.getString("msg"));
                    }
                    break;
                }
                LoadDialog.dismiss();
            }
        });
    }
}
