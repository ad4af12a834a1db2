/*
 * Final step of password recovery, fed by the verification code and phone number in its extras.
 * After both password fields are checked, it sends request 100015 with an MD5 digest of the phone
 * number followed by the new password. On a 200 reply it shows a success message, sets RESULT_OK
 * and finishes, which lets the calling screen close in turn. A 300 reply only shows the server
 * message and leaves the form open for another try.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class TenantFindPassActivity2 extends BaseActivity {

    TextView btnNext;
    EditText editPass, editConfirmPass;

    private Context mContext;    
    private String verCode;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        BaseApplication.getInstance().addActivity(this);

        mContext = this;

        getIntentData();
        initView();
    }

    public void onBackEvent(View view) {
        finish();
    }

    private void getIntentData() {
        // The extras must use the keys "ver_code" and "mobile". Without extras, verCode and phone
        // stay null, and those nulls are what go into the request map and, as the text "null",
        // into the digest.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            verCode = bundle.getString("ver_code");
            phone = bundle.getString("mobile");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a screen it started with request code 1 returns RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }      

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("忘记密码");
        btnNext = (TextView) findViewById(R.id.btn_next);
        editPass = (EditText) findViewById(R.id.edit_pass);
        editConfirmPass = (EditText) findViewById(R.id.edit_confirm_pass);
    }

    // 下一步
    public void onNextEvent(View view) {
        // The password is not trimmed, so leading or trailing spaces are part of it. The checks
        // run in order (empty new password, empty confirmation, mismatch), and only the first
        // failing one shows a message.
        String pass = editPass.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            toast("请输入新密码");
        } else {
            String confirmPass = editConfirmPass.getText().toString();
            if (TextUtils.isEmpty(confirmPass)) {
                toast("请输入确认新密码");
            } else if (!pass.equals(confirmPass)) {
                toast("两次输入的密码不一致");
            } else {
                // The digest covers phone plus password; for example, phone "13800000000" and
                // password "abc" hash the string "13800000000abc". The same value fills both pwd
                // and newPwd, and the verification code travels under the key "msg".
                String pwd = MD5Util.doMD5(phone + confirmPass);
                Map<String, Object> map = new HashMap<>();
                map.put("mobile", phone);
                map.put("pwd", pwd);
                map.put("newPwd", pwd);
                map.put("msg", verCode);
                // The dialog is shown only after validation passes, so a failed check never leaves
                // it open.
                LoadDialog.show(this);
                startNetworkRequest("100015", map, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        LoadDialog.dismiss();
                        Bundle bundle = msg.getData();
                        switch (msg.what) {
                            case 200:
                                toast("修改成功");
                                // RESULT_OK tells the screen that opened this one to finish too.
                                setResult(RESULT_OK);
                                finish();

                                break;
                            case 300:
                                toast(bundle.getString("msg"));
                                break;
                        }
                        LoadDialog.dismiss();

                    }
                });
            }
        }

    }
}
