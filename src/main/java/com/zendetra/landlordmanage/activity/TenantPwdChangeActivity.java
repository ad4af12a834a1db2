/*
 * Tenant password-change form: reads the old, new and confirmation passwords, checks them locally,
 * and only then sends all three to the server. Checks stop at the first failure and show a toast:
 * blank fields first, then length, then the match. A 200 reply closes the screen; any other reply
 * shows the server's msg text.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

public class TenantPwdChangeActivity extends BaseActivity {
    TenantPwdChangeActivity mContext = this;
    private String oldpwd, newpwd, pwd;
    private EditText my_oldpwd, my_newpwd, my_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tenant_pwd_change);
        BaseApplication.getInstance().addActivity(this);
        initTitle("密码修改");

        my_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
        my_newpwd = (EditText) findViewById(R.id.et_newpwd);
        my_pwd = (EditText) findViewById(R.id.et_pwd);
    }

    /**
     * HandlerLeak is suppressed for the anonymous Handler, which holds this activity until its
     * message is handled.
     */
    @SuppressLint("HandlerLeak")
    public void handler_submit(View v) {
        oldpwd = my_oldpwd.getText().toString();
        newpwd = my_newpwd.getText().toString();
        pwd = my_pwd.getText().toString();
        if (StringUtils.isBlank(oldpwd)) {
            toast("请输入旧密码");
        } else if (StringUtils.isBlank(newpwd)) {
            toast("请输入新密码");
        } else if (StringUtils.isBlank(pwd)) {
            toast("请输入确认密码");
        } else if (newpwd.length() < 6) {
            toast("密码长度不能小于6位");
        } else if (pwd.length() < 6) {
            toast("密码长度不能小于6位");
        } else if (!pwd.equals(newpwd)) {
            toast("两次密码不一致");
        } else {
            LoadDialog.show(mContext);
            Map<String, String> map = new HashMap<String, String>();
            map.put("oldPwd", oldpwd);
            // At this point pwd and newPwd hold the same value, since they were just checked to be
            // equal.
            map.put("pwd", pwd);
            map.put("newPwd", newpwd);
            String appid = "100012";
            startNetworkRequest(appid, map, new Handler() {
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    LoadDialog.dismiss();
                    String msgs = bundle.getString("msg");
                    switch (msg.what) {
                        case 200:
                            toast("修改成功");
                            finish();
                            break;
                        // Every code other than 200, not just 300, shows the server's text and
                        // keeps the screen open.
                        default:
                            toast(msgs);
                            break;
                    }
                }
            });
        }

    }
}
