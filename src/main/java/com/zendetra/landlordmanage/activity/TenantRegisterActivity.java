/*
 * First registration step: collects a mobile number, asks the server to send a verification code,
 * then passes the number to the code-entry screen. The next button is enabled only while the field
 * holds at least 11 characters. When the code screen returns RESULT_OK, this screen returns
 * RESULT_OK to its own caller and closes, so a finished registration unwinds the whole chain.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

public class TenantRegisterActivity extends BaseActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_register);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    public void onBackEvent(View view) {
        finish();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the code-entry screen started in onNextEvent. A cancelled or
        // failed result leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    TextView btnNext;
    EditText editPhone;

    private void initView() {
        String valueStr = "已有账号？ 登录";
        SpannableStringBuilder builder = new SpannableStringBuilder(valueStr);
        ForegroundColorSpan buttonSpan = new ForegroundColorSpan(Color.parseColor("#E78800"));
        // Colours only the last two characters: the text is 8 characters long, so the span covers
        // index 6 up to 8, exclusive end.
        builder.setSpan(buttonSpan, valueStr.length() - 2, valueStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_login_hint)).setText(builder);
        btnNext = ((TextView) findViewById(R.id.btn_next));
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check counts raw characters, spaces included; the number is trimmed only
                // when it is sent.
                if (editable.length() >= 11) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });
    }

    /**
     * 登录
     */
    public void onLoginEvent(View view) {
        // Closes without setting a result and returns to whatever screen started this one.
        finish();
    }

    /**
     * 下一步
     */
    public void onNextEvent(View view) {
        // The dialog is dismissed in the handler whatever the reply code is.
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<String, Object>();
        final String phone = editPhone.getText().toString().trim();
        // The trimmed number is sent, and the same value is later passed to the code screen.
        map.put("mobile", phone);
        //发送验证码
        startNetworkRequest("100013", map, new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // Started for a result with code 1, which onActivityResult checks. The
                        // phone and flag 0 are passed as extras.
                        startActivityForResult(new Intent(mContext, TenantLoginVerifyCodeActivity.class).putExtra("phone", phone).putExtra("flag", 0), 1);
                        break;
                    case 300:
                        // A 300 reply shows the server's text and keeps the user on this step to
                        // retry.
                        toast(bundle.getString("msg"));
                        break;
                }
                LoadDialog.dismiss();
            }
        });
    }
}
