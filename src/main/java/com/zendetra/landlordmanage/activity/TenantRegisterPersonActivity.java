/*
 * Last registration step: takes the phone number and verification code from the previous screen,
 * collects password, name, ID card and sex, and submits them. Checks run top to bottom and return
 * at the first failure. RegistThread sends the POST on a single-thread executor and hands the
 * reply to registerHandler, which is created with the activity and so bound to the main looper. On
 * success the returned user is stored in the application and in shared preferences. The tenant
 * main screen then opens and RESULT_OK goes back to the caller.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.MD5Util;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TenantRegisterPersonActivity extends BaseActivity {
    ExecutorService pool;
    Activity mContext;
    String deviceToken;
    EditText editPass, editConfirmPass, editName, editIDCard;
    TextView sexTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_person_tenant);
        mContext = this;
        // A single worker, so each executor runs at most one registration request.
        pool = Executors.newSingleThreadExecutor();
        // Computed once, sent with the request, and later copied onto the saved user.
        deviceToken = DeviceUtils.getUniqueId(this);
        getIntentData();
        initView();
    }

    public void onBackEvent(View view) {
        finish();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Keys are ver_code and mobile. Without extras both stay null: phone is then sent as
            // null and hashed as the text "null" plus the password.
            verCode = bundle.getString("ver_code");
            phone = bundle.getString("mobile");
        }
    }

    private void initView() {
        editPass = (EditText) findViewById(R.id.edit_pass);
        editConfirmPass = (EditText) findViewById(R.id.edit_confirm_pass);

        editName = (EditText) findViewById(R.id.edit_name);
        editIDCard = (EditText) findViewById(R.id.edit_idcard);
        sexTv = (TextView) findViewById(R.id.text_sex);

        createSelectSexDialog();
    }

    /**
     * The sex view last tapped. onSelectSexEvent writes to it, so the dialog must be opened
     * through onSexEvent first.
     */
    TextView currentView;

    //选择性别
    public void onSexEvent(View view) {
        // showSelectSexDialog is a base-class field that createSelectSexDialog builds during
        // initView.
        showSelectSexDialog.show();
        currentView = (TextView) view;
    }

    //显示性别 1：男 2：女
    public void onSelectSexEvent(View view) {
        // Tag "1" shows 男 with tag "1"; any other tag, null included, shows 女 with tag "2".
        String tag = (String) view.getTag();
        showSelectSexDialog.dismiss();
        if ("1".equals(tag)) {
            currentView.setText("男");
            currentView.setTag("1");
        } else {
            currentView.setText("女");
            currentView.setTag("2");
        }
    }

    private String phone, verCode;

    //下一步
    public void onNextEvent(View view) {
        String pass = editPass.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            toast("请输入密码");
            return;
        }
        String confirmPass = editConfirmPass.getText().toString();
        if (TextUtils.isEmpty(confirmPass)) {
            toast("请输入确认密码");
            return;
        }
        String name = editName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }
        String idCard = editIDCard.getText().toString();
        if (TextUtils.isEmpty(idCard)) {
            toast("请输入身份证");
            return;
        } else {
            IdCardValidator idcardValidator = new IdCardValidator();
            // The whole ID string is checked by IdCardValidator; a failed check stops the
            // submission before anything is sent.
            boolean b = idcardValidator.isValidatedAllIdcard(idCard);
            if (!b) {
                toast("身份证格式不正确");
                return;
            }
        }
        // A null tag means no choice has been made through onSelectSexEvent yet.
        if (sexTv.getTag() == null) {
            toast("请选择性别");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        // Each password is hashed with the phone as a prefix: phone 13800000000 and password abc
        // hash the string "13800000000abc". The confirmation is hashed the same way and sent
        // separately as newPwd.
        String pwd = MD5Util.doMD5(phone + pass);
        map.put("pwd", pwd);
        String newPwd = MD5Util.doMD5(phone + confirmPass);
        map.put("newPwd", newPwd);
        // The verification code from the previous screen goes under the key msg.
        map.put("msg", verCode);
        map.put("name", name);
        map.put("idCard", idCard);
        // The tag string "1" or "2" is sent, not the displayed text.
        map.put("sex", sexTv.getTag());
        map.put("deviceToken", deviceToken);

        LoadDialog.show(this);
        // a previous attempt shuts the pool down, so a retry needs a fresh one
        if (pool.isShutdown()) {
            pool = Executors.newSingleThreadExecutor();
        }
        pool.execute(new RegistThread(map));
        // shutdown lets the queued RegistThread run to completion but refuses any later task on
        // this executor.
        pool.shutdown();
    }

    /**
     * Handles the server reply: 200 parses the body into a UserBean and signs the user in, 300
     * shows msg, and any other code only dismisses the dialog.
     */
    Handler registerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    UserBean user = (UserBean) stringToJsonObject(result, new TypeToken<UserBean>() {
                    }.getType());
                    // The device token and user type 2 are set locally before saving, so the
                    // stored copy carries them whatever the reply contained.
                    user.setDeviceToken(deviceToken);
                    user.setUserType(2);
                    BaseApplication.getInstance().setUser(user);
                    // Saved as JSON under preference file "data", key "user", next to the
                    // in-memory copy set just above.
                    SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(user).toString());
                    // The main screen starts before this one finishes. RESULT_OK lets the screen
                    // that started this one react, for example by closing too.
                    startActivity(new Intent(mContext, TenantMainActivity.class));
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 300:
                    toast(bundle.getString("msg"));
                    break;
            }
        }
    };

    /**
     * Runnable that builds the request body for code 100014 from map, posts it synchronously on
     * the executor thread, and passes the raw reply to handlerCallback for registerHandler.
     */
    class RegistThread implements Runnable {
        Map<String, Object> map;

        public RegistThread(Map<String, Object> map) {
            this.map = map;
        }

        public void run() {
            // A null map sends nothing and passes no reply to the handler.
            if (map != null) {
                StringBuilder parameter = TenantRegisterPersonActivity.this.createRequestParameter("100014", map);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                TenantRegisterPersonActivity.this.handlerCallback(TenantRegisterPersonActivity.this.registerHandler, result);
            }
        }
    }

}
