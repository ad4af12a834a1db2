/*
 * Collects the old password and a new password entered twice, checks them locally, and submits
 * them through startNetworkRequest. The server's reply comes back to a Handler on the main thread.
 * The request id depends on the logged-in user's type, and a loading dialog stays up from
 * submission until a reply arrives.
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

/**
 * 密码修改
 */
public class PwdChangeActivity extends BaseActivity {

    PwdChangeActivity mContext = this;

    private EditText my_oldpwd;
    private EditText my_newpwd;
    private EditText my_pwd;
    private String oldpwd, newpwd, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pwd_change);
        BaseApplication.getInstance().addActivity(this);

        initTitle("密码修改");

        my_oldpwd = (EditText) this.findViewById(R.id.et_oldpwd);
        my_newpwd = (EditText) this.findViewById(R.id.et_newpwd);
        my_pwd = (EditText) this.findViewById(R.id.et_pwd);
    }

    /**
     * Bound to the submit button; each check returns early with a toast, so no dialog is shown and
     * no request is sent until every check passes.
     */
    @SuppressLint("HandlerLeak")
    public void handler_submit(View v) {
        //先取值
        oldpwd = my_oldpwd.getText().toString();
        newpwd = my_newpwd.getText().toString();
        pwd = my_pwd.getText().toString();

        if (StringUtils.isBlank(oldpwd)) {
            toast("请输入旧密码");
            return;
        }

        if (StringUtils.isBlank(newpwd)) {
            toast("请输入新密码");
            return;
        }

        if (StringUtils.isBlank(pwd)) {
            toast("请输入确认密码");
            return;
        }

        // Both new entries must have at least 6 characters and then match exactly, so "abc12" is
        // rejected for length before the equality check is reached.
        if (newpwd.length() < 6) {
            toast("密码长度不能小于6位");
            return;
        }

        if (pwd.length() < 6) {
            toast("密码长度不能小于6位");
            return;
        }

        if (!(pwd.equals(newpwd))) {
            toast("两次密码不一致");
            return;
        }

        //组装请求参数
        LoadDialog.show(mContext);

        // Values are sent exactly as typed, with the confirmation under pwd alongside newPwd.
        Map<String, String> map = new HashMap<String, String>();
        map.put("oldPwd", oldpwd);
        map.put("pwd", pwd);
        map.put("newPwd", newpwd);

        String appid = null;
        //根据用户类型选择不同接口
        if (BaseApplication.getInstance().getUser_2().getUserType() == 1) {
            appid = "100002";
        } else {
            appid = "100012";
        }

        startNetworkRequest(appid, map, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // The dialog is dismissed for every reply code; only 200 closes the screen, and
                // any other code shows the server's msg text.
                LoadDialog.dismiss();
                String msgs = bundle.getString("msg");

                switch (msg.what) {
                    case 200: //请求返回200
                        toast("修改成功");
                        finish();
                        break;
                    default:
                        toast(msgs);
                        break;
                }
            }

        });
    }

}
