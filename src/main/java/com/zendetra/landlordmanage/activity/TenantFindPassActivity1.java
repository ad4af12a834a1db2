/*
 * First step of password recovery. The next button becomes usable only once the phone field holds
 * at least 11 characters. Tapping it sends the trimmed number with flag "2" through request
 * 100013. A 200 reply opens the verification-code screen in find-password mode for a result. When
 * that screen comes back with RESULT_OK under request code 1, this screen finishes as well, so the
 * recovery chain closes together. It reuses the tenant registration layout with the login hint
 * hidden.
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

public class TenantFindPassActivity1 extends BaseActivity {

    EditText editPhone;
    TextView btnNext;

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
        getIntent().getExtras();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onNextEvent uses to open the verification-code screen.
        // RESULT_OK there means recovery completed, so this step is closed instead of staying on
        // the back stack.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void initView() {
        findViewById(R.id.tv_login_hint).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title)).setText("忘记密码");
        btnNext = (TextView) findViewById(R.id.btn_next);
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
                // Eleven or more characters enable the button and ten or fewer disable it. The
                // count includes spaces, which onNextEvent trims before sending; for example,
                // "1380000000 " enables the button but sends only ten digits.
                if (editable.length() >= 11) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });
    }

    // 下一步
    public void onNextEvent(View view) {
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        // Declared final so the anonymous handler below can hand the same trimmed number to the
        // next screen.
        final String phone = editPhone.getText().toString().trim();
        map.put("mobile", phone);
        map.put("flag", "2");
        startNetworkRequest("100013", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                // Only what values 200 and 300 trigger an action; any other reply just closes the
                // loading dialog.
                switch (msg.what) {
                    case 200:
                        // The flag goes to the next screen as the int 2, while the request above
                        // sent it as the string "2". Request code 1 links the result back to
                        // onActivityResult.
                        startActivityForResult(new Intent(mContext, TenantLoginVerifyCodeActivity.class).putExtra("phone", phone).putExtra("flag", 2).putExtra("mode", TenantLoginVerifyCodeActivity.MODE_FINDPASS), 1);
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
