/*
 * Password sign-in screen for tenants. The login button is enabled only while both the account and
 * password fields hold text. A login sends the account together with an MD5 digest of account plus
 * password under request code 100011. On success the returned user is stored in the application
 * and in shared preferences, and TenantTabActivity2 opens. The registration and code-login screens
 * are opened for result with request code 1, and an OK result from either closes this screen with
 * OK as well, so a sign-in made further down the chain unwinds back to whoever started this
 * screen.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TenantLoginPWDActivity extends BaseActivity implements TextWatcher {

    EditText editPhone;
    EditText editPass;
    TextView btnLogin;

    private Context mContext;

    /**
     * Device identifier read once in initView and written into the UserBean when a login succeeds.
     */
    private String deviceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_login);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;

        getIntentData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by the registration and code-login screens. OK from either
        // means the user is already signed in, so this screen passes OK upward and closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void handler_yszc(View view) {
        Intent i = new Intent(mContext, YinSiWebActivity.class);
        startActivity(i);
    }

    private void getIntentData() {
        getIntent().getExtras();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("登录");
        deviceToken = DeviceUtils.getUniqueId(mContext);
        String content = "欢迎来到房管通，立即注册";
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Colours only the last two characters of the welcome text. For a text of length n the
        // span covers indices n-2 up to n.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#E78800")), content.length() - 2, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_register_hint)).setText(style);
        findViewById(R.id.menu_more).setVisibility(View.GONE);

        btnLogin = (TextView) findViewById(R.id.btn_login);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editPass = (EditText) findViewById(R.id.edit_pass);

        // Both fields share this activity as their watcher, so afterTextChanged re-evaluates the
        // button whenever either one changes.
        editPhone.addTextChangedListener(this);
        editPass.addTextChangedListener(this);
    }

    public void onRegisterEvent(View view) {
        startActivityForResult(new Intent(mContext, TenantRegisterActivity.class), 1);
    }

    public void onRightMenuEvent(View view) {
        startActivity(new Intent(mContext, TenantFindPassActivity1.class));
    }

    public void onRightMenu1Event(View view) {
        ChangeActivityFunc.enter_activity_slide(this, FWQHActivity.class);
    }

    /**
     * Rejects an empty account or password with a toast before any dialog is shown or request is
     * sent.
     */
    public void onLoginEvent(View view) {
        if (TextUtils.isEmpty(editPhone.getText())) {
            toast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(editPass.getText())) {
            toast("请输入密码");
            return;
        }

        LoadDialog.show(this);
        Map<String, Object> param = new HashMap<>();
        param.put("userName", editPhone.getText().toString());
        // The digest is taken over account and password concatenated, not over the password alone.
        // For example, account 13800000000 and password abc are hashed as the single string
        // 13800000000abc.
        String md5pass = MD5Util.doMD5(editPhone.getText().toString() + editPass.getText().toString());
        param.put("pwd", md5pass);
        // The handler treats what 200 as success, with a JSON user in result. It treats 300 as
        // failure, with text in msg. Any other code only closes the loading dialog.
        startNetworkRequest("100011", param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        String result = bundle.getString("result");
                        Type type = new TypeToken<UserBean>() {
                        }.getType();
                        UserBean userBean = (UserBean) stringToJsonObject(result, type);
                        // The parsed user is stamped with this device's token and user type 2. It
                        // is then kept in the application and persisted as JSON in file data under
                        // key user.
                        userBean.setDeviceToken(deviceToken);
                        userBean.setUserType(2);
                        BaseApplication.getInstance().setUser(userBean);
                        SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(userBean).toString());
                        startActivity(new Intent(mContext, TenantTabActivity2.class));
                        // Setting OK before finishing lets a caller that started this screen for
                        // result close as well.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                    case 300: {
                        toast(bundle.getString("msg"));
                    }
                    break;
                }
                // Placed after the switch, so the dialog closes whatever response code arrived.
                LoadDialog.dismiss();
            }
        });
    }

    public void onVerifyCodeLoginEvent(View view) {
        startActivityForResult(new Intent(mContext, TenantLoginSendCodeActivity.class), 1);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Login is enabled only when neither field is empty. For example, typing a phone number
        // while the password is still blank keeps it disabled.
        if (TextUtils.isEmpty(editPhone.getText()) || TextUtils.isEmpty(editPass.getText())) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }
    }

}
