/*
 * Settings screen that shows the app version and handles password change, the FWQH screen, a
 * base-data refresh and logout. The update and exit buttons open the same confirm dialog and
 * record in mode which one was pressed, so handler_enter knows what to run. A refresh sends its
 * request on a worker thread and receives the JSON on orgListHandler. That handler passes the work
 * to another thread, which rebuilds a parent/child tree with recursion and stores it as JSON.
 * Logout clears the saved user data, sends the server logout on a background thread without
 * waiting, and restarts at user-type selection.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.CrjUser;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：设置界面
 */

public class SettingActivity extends BaseActivity {
    private boolean flag;
    /**
     * Set to "update" or "exit" just before the confirm dialog opens; handler_enter compares it to
     * decide what the confirm button does.
     */
    private String mode;
    SettingActivity mContext = this;
    /**
     * Flat org list parsed from the server reply; recursion reads it to build the tree, so it is
     * assigned before the tree-building thread starts.
     */
    List<OrgDetail> noSortList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registers with the application so finishAllActivity during logout also closes this
        // screen.
        BaseApplication.getInstance().addActivity(this);
        initTitle("设置");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void initView() {
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("版本号：" + getVersionName());
    }

    /**
     * 更改密码
     */
    public void handler_changepwd(View v) {
        UserBean userBean = BaseApplication.getInstance().getUser_2();
        // User type 1 opens PwdChangeActivity; any other value opens the tenant password screen.
        if (userBean.getUserType() == 1) {
            startActivity(new Intent(mContext, PwdChangeActivity.class));
        } else {
            startActivity(new Intent(mContext, TenantPwdChangeActivity.class));
        }

    }

    public void handler_fwqh(View v) {
        ChangeActivityFunc.enter_activity_slide(this, FWQHActivity.class);
    }

    /**
     * 更新数据
     */
    public void handler_updatedata(View v) {
        mode = "update";
        enter_cancel_dialog(mContext, "是否更新基础数据");
    }

    /**
     * 退出
     */
    public void onExitEvent(View v) {
        mode = "exit";
        enter_cancel_dialog(mContext, "是否退出当前用户");
    }

    /**
     * 对话框取消 cancel
     */
    public void handler_cancel(View v) {
        dialog_enter_cancel.dismiss();
    }

    /**
     * 对话框确定 enter
     */
    public void handler_enter(View v) {
        dialog_enter_cancel.dismiss();
        if (mode.equals("exit")) {
            // Exit path: the stored userGuid is blanked, the device token is handed to
            // LogoutThread, and the saved user JSON is emptied. The server logout runs in the
            // background while this screen moves on without waiting for it.
            CrjUser.init_SharedPreferences(mContext);
            CrjUser.preferences.edit().putString("userGuid", "").commit();
            UserBean user = BaseApplication.getInstance().getUser_2();
            new Thread(new LogoutThread(user.getDeviceToken())).start();
            SharedPreferenceUtils.saveString(mContext, "data", "user", "");
            // The selection screen is started before finishAllActivity and finish close the
            // activities that were open.
            startActivity(new Intent(mContext, SelectUserTypeActivity.class));
            BaseApplication.getInstance().finishAllActivity();
            finish();
        } else if (mode.equals("update")) {
            // The loading dialog is closed by orgListHandler on any message, or by the error path
            // in OrgListThread.
            LoadDialog.show(this);
            new Thread(new OrgListThread()).start();
        }
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws.
     */
    private String getVersionName() {
        String version = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;

        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    /**
     * Created as a field on the UI thread, so it handles messages on the main looper. It dismisses
     * the loading dialog for every message but only acts on what 200, reading the JSON from the
     * "result" key.
     */
    Handler orgListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    // Blank results are ignored. Otherwise the JSON array is parsed into
                    // noSortList and, if that is not empty, the tree build and storage run on a
                    // separate thread so they stay off the main thread.
                    if (StringUtils.isNotBlank(result)) {
                        noSortList = (List<OrgDetail>) ObjectUtil.stringToJsonObject(result, new TypeToken<List<OrgDetail>>() {}.getType());
                        if(ObjectUtil.isNotEmpty(noSortList)){
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    List<OrgDetail> sortList = recursion("0");
                                    Gson gson = new Gson();
                                    String data = gson.toJson(sortList);
                                    // The same JSON tree is passed to CommonInfo and saved under
                                    // "orgData" in the "data" preferences.
                                    CommonInfo.updateAreaListInfo(mContext, data);
                                    SharedPreferenceUtils.saveString(mContext, "data", "orgData", data);
                                }
                            }.start();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns every node whose pid equals the given id, appending each node's children to its own
     * list by recursing on its id; starting from "0" gives the roots. Example: A(id 1, pid 0),
     * B(id 2, pid 1) and C(id 3, pid 0) give [A, C] with B inside A's list. Each level rescans the
     * whole flat list.
     */
    private List<OrgDetail> recursion(String pid) {
        List<OrgDetail> dataList = new ArrayList<OrgDetail>();
        for (OrgDetail model : noSortList) {
            String _pid = model.getPid();
            String id = model.getId();
            if (pid.equals(_pid)) {
                dataList.add(model);
                List<OrgDetail> childList = recursion(id);
                model.getList().addAll(childList);
            }
        }
        return dataList;
    }

    class OrgListThread implements Runnable {
        @Override
        public void run() {
            try {
                OrgDetail model = new OrgDetail();
                // Sends an empty OrgDetail as the request body with the identifier "000006".
                StringBuilder parameter = createRequestParameter("000006", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(orgListHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, the dialog dismiss and the toast are posted to orgListHandler
                // so they run on the main thread instead of this worker.
                orgListHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialog.dismiss();
                        toast(getString(R.string.http_exception));
                    }
                });
            }
        }
    }

    class LogoutThread implements Runnable {
        private String deviceToken;

        public LogoutThread(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        @Override
        public void run() {
            try {
                Userdata data = new Userdata();
                data.setDeviceToken(deviceToken);
                UserBean userBean = BaseApplication.getInstance().getUser_2();
                String appid = "";
                // The identifier sent depends on user type 1 or 2; any other type sends an empty
                // string. The response is only logged, and failures are only printed.
                if (userBean.getUserType() == 1) {
                    appid = "100010";
                } else if (userBean.getUserType() == 2) {
                    appid = "100016";
                }
                StringBuilder parameter = createRequestParameter(appid, data);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                Log.w("LOGOUT", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
