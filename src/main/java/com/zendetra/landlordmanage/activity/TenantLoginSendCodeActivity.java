/*
 * Phone-entry step of code sign-in. The next button is enabled only at exactly 11 characters, and
 * pressing it asks for a code under request 100013 with flag 1. On success it opens
 * TenantLoginVerifyCodeActivity in login mode for result. An OK result coming back closes this
 * screen with OK, so its own caller also learns of the sign-in.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

public class TenantLoginSendCodeActivity extends BaseActivity {
    EditText editPhone;
    TextView btnNext;

    private Context mContext;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from opening the verification screen. OK there means sign-in
        // finished, so it is passed upward.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_send_code);
        BaseApplication.getInstance().addActivity(this);

        mContext = this;

        getIntentData();
        initView();
    }

    private void getIntentData() {
        getIntent().getExtras();
    }

    private void initView() {
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        findViewById(R.id.menu_more).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText("验证码登录");

        editPhone = (EditText) findViewById(R.id.edit_phone);
        btnNext = (TextView) findViewById(R.id.btn_next);

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only exactly 11 characters enable the button; 10 or 12 characters disable it
                // again.
                if (editable.length() == 11) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });
    }

    public void onNextEvent(View view) {
        LoadDialog.show(this);
        Map<String, Object> param = new HashMap<>();
        // Declared final so the handler below can hand the same number to the verification screen.
        final String phone = editPhone.getText().toString().trim();
        param.put("mobile",phone);
        // Sent here as the string 1. It is also passed to the next screen as the int 1, which that
        // screen turns back into a string for its resend requests.
        param.put("flag", "1");
        startNetworkRequest("100013", param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Closed before branching, so the dialog goes away for every response code.
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        // MODE_LOGIN makes the verification screen send its login request once six
                        // characters are typed. Request code 1 ties into onActivityResult above.
                        startActivityForResult(new Intent(mContext, TenantLoginVerifyCodeActivity.class).putExtra("phone", phone).putExtra("mode", TenantLoginVerifyCodeActivity.MODE_LOGIN).putExtra("flag", 1), 1);
                    }
                    break;
                    case 300: {
                        toast(bundle.getString("msg"));
                    }
                    break;
                }
            }
        });
    }
}
