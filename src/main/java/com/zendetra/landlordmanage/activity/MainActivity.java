/*
 * Drives the landlord home screen: it loads the signed-in user, shows the user's houses in a
 * pull-to-refresh list, and starts background setup such as device-token registration, the MQTT
 * service, the organisation tree download and a version check. Most work goes through
 * startNetworkRequest with a service code and a Handler whose msg.what is 200 for success (payload
 * in the "result" string) or 300 for failure (text in "msg"). onCreate must run getIntentData
 * first, because updateDeviceToken, initView and requestUserData all read the user field it fills.
 * Permission requests and activity results arrive through the tab-host callbacks and re-enter
 * requestUserData, requestHouseData or authUstServerAtUserId. The org tree is rebuilt from the
 * flat list in noSortList and then used by the two setDiquTest lookups.
 */
package com.zendetra.landlordmanage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.StrangerListActivity;
import com.zendetra.landlordmanage.adapter.HouseAdapter;
import com.zendetra.landlordmanage.adapter.MenuAdapter;
import com.zendetra.landlordmanage.bean.AppVersion;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.StatisticsBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.ApkUpdateManager;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.Constants;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.OnTabActivityResultListener;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.view.MenuPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the list's refresh and load-more callbacks plus OnTabActivityResultListener, so
 * results and permission outcomes for requests started through getParent() come back through the
 * onTab methods.
 */
public class MainActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener, OnTabActivityResultListener {

    private PullToRefreshSwipeMenuListView housesListView;
    /**
     * This is the same list instance handed to mHouseAdapter, so it is changed in place with clear
     * or addAll and then notifyDataSetChanged is called; replacing the reference would disconnect
     * the adapter.
     */
    private List<HouseDetailBean> housesList;
    private HouseAdapter mHouseAdapter;
    private Activity mContext;
    private String clientId;
    /**
     * Set only when checkUpdateInfo finds a newer server version; onPermissionsGranted null-checks
     * it before showing the download dialog for request code 100.
     */
    ApkUpdateManager updateManager;
    private UserBean user;
    private MenuPopWindow menuPopWindow;
    private List<String> menuOperations = new ArrayList<String>();
    /**
     * Flat organisation list from the last successful queryOrg response; recursion reads it on a
     * worker thread to build the nested tree.
     */
    List<OrgDetail> noSortList;
    Dialog lgtOverdueDialog;

    /**
     * Registers this device with ClientCore using the server constant, the IMSI and the app
     * version code, then asks for the best server; it is only reached once READ_PHONE_STATE has
     * been checked or just granted.
     */
    public void authUstServerAtUserId(ClientCore clientCore) {
        int serverCode = 2;
        clientCore.setupHost(MainActivity.this, Constants.server, 0,
                BaseApplication.getImsi(this), serverCode, "1000000053",
                String.valueOf(BaseApplication.GetVersionCode(this)), "", "");
        // The handler only logs failures: a missing response or header counts as one failure, and
        // a header code other than 200 as another; success needs no further action here.
        clientCore.getCurrentBestServer(MainActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseServer rsps = (ResponseServer) msg.obj;
                if (rsps == null || rsps.h == null) {
                    Log.e("JULong", "获取服务器失败! error=" + msg.what);
                } else if (rsps.h.e != 200) {//状态码
                    Log.e("JULong", "获取服务器失败! code=" + rsps.h.e);
                }
                super.handleMessage(msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        // Must run before updateDeviceToken and initView, which dereference user without a null
        // check.
        getIntentData();
        // queryOrg, refreshUserData, updateDeviceToken and queryStatistics each start an
        // asynchronous request, so their replies can arrive in any order relative to each other
        // and to initView.
        queryOrg();
        refreshUserData();

        updateDeviceToken();
        initView();
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            authUstServerAtUserId(ClientCore.getInstance());
        } else {
            // The request goes through the parent tab activity with code 11; onPermissionsGranted
            // and onPermissionsDenied match on that same code.
            EasyPermissions.requestPermissions(getParent(),
                    "授权获取手机信息以便APP的使用", 11, Manifest.permission.READ_PHONE_STATE);
        }
        queryStatistics();
    }
    

    /*
       授权成功回调
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Code 11 is the phone-state request from onCreate, and code 100 is used for storage
        // access before an APK download.
        if (requestCode == 11) {
            authUstServerAtUserId(ClientCore.getInstance());
        } else if (requestCode == 100) {
            if (updateManager != null) {
                updateManager.showDownloadDialog();
            }
        }
    }

    /*
    授权拒绝回调
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == 11) {
            toast("获取手机信息失败");
        }else if (requestCode == 100){
            toast("存储权限禁止，无法执行更新操作");
        }
        // Runs for every denied code, not only 11 and 100.
        gotoPermissionsSettingForResult(null);
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is used by the bind-phone and authentication screens opened from requestUserData,
        // so returning from either re-checks the user's status and reloads the houses.
        if (requestCode == 1) {
            requestUserData();
            requestHouseData();
        }else if (requestCode == 101){
            // Connects only if the permission is now held; otherwise the result is ignored
            // quietly.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                authUstServerAtUserId(ClientCore.getInstance());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabRequestPermissionsResult(int requestCode,
                                              @NonNull String[] permissions,
                                              @NonNull int[] grantResults) {
        // EasyPermissions uses the grant results to call back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void getIntentData() {
        this.getIntent().getExtras();
        // The user comes from the application object, not from the intent extras.
        user = BaseApplication.getInstance().getUser_2();

    }

    /**
     * @Title: queryStatistics
     * @Description: 获取统计数据
     */
    private void queryStatistics() {

        // Service 600019 returns counts; a non-null parsed StatisticsBean feeds the warning
        // dialog, and any other response code is ignored.
        this.startNetworkRequest("600019", new HashMap<String, String>(), new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 200: {
                        String result = data.getString("result");
                        StatisticsBean statistics = (StatisticsBean) BaseActivity.stringToJsonObject(result, StatisticsBean.class);

                        if (statistics != null) {
                            showLGTOverDueDialog(statistics.getFaceCount(), statistics.getRealFailCount());
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * @param recordNum
     * @param realFailCount
     * @Title: showLGTOverDueDialog
     * @Description: 顯示过期記錄
     */
    @SuppressLint("InflateParams")
    public void showLGTOverDueDialog(int recordNum, int realFailCount) {
        // With both counts zero, an existing dialog is closed and no new one is built.
        if (recordNum == 0 && realFailCount == 0) {
            if (lgtOverdueDialog != null) {
                lgtOverdueDialog.dismiss();
            }
        } else {
            View root = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_over_due, null);
            // A zero count hides its section, so the dialog shows only the warnings that apply.
            if (recordNum == 0) {
                root.findViewById(R.id.ll_will_over_due).setVisibility(View.GONE);
            } else {
                TextView hint = (TextView) root.findViewById(R.id.tv_will_over_due_hint);
                hint.setText("经系统检测您的房屋共有" + recordNum + "个疑似陌生人多次进出");
                SpannableString msp = new SpannableString("经系统检测您的房屋共有" + recordNum + "个疑似陌生人多次进出");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                // The fixed prefix is 11 characters and the suffix is 10, so the span covers only
                // the digits of the count; with recordNum 12 the text is 23 characters and the red
                // span runs from 11 to 13.
                msp.setSpan(colorSpan, 11, msp.length() - 10, android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                hint.setText(msp);
            }

            if (realFailCount == 0) {
                root.findViewById(R.id.ll_real).setVisibility(View.GONE);
            } else {
                TextView hint = (TextView) root.findViewById(R.id.tv_over_real);
                hint.setText("经系统检测您的房屋共有" + realFailCount + "个人员实名认证失败");
                SpannableString msp = new SpannableString("经系统检测您的房屋共有" + realFailCount + "个人员实名认证失败");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                // Same idea with a 9-character suffix: realFailCount 5 gives a 21-character string
                // and a red span from 11 to 12.
                msp.setSpan(colorSpan, 11, msp.length() - 9, android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                hint.setText(msp);
            }

            // A new Dialog is built on each call and the field is pointed at it, so a later call
            // with both counts zero can dismiss it.
            lgtOverdueDialog = new Dialog(this, R.style.AlertDialog);
            lgtOverdueDialog.setCanceledOnTouchOutside(true);
            lgtOverdueDialog.setContentView(root);
            // Showing a dialog on a finishing or destroyed activity would fail, so in that case
            // the dialog is built but never shown.
            if (!mContext.isFinishing() && !mContext.isDestroyed()) {
                lgtOverdueDialog.show();
            }
        }
    }

    private void refreshUserData() {
        Map<String, ObjectUtil> map = new HashMap<String, ObjectUtil>();
        // Service 100006 refreshes the full user record; a 300 reply shows the server message and
        // other codes are ignored.
        startNetworkRequest("100006", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        Userdata user = (Userdata) BaseActivity.stringToJsonObject(result, new TypeToken<Userdata>() {}.getType());
                        // The full Userdata is written to shared preferences under "userdata",
                        // apart from the cached UserBean under "user".
                        setUserDataToSharedPreferences(mContext, user);
                        SharedPreferenceUtils.saveString(mContext, "data", "userdata", new Gson().toJson(user).toString());
                        UserBean userBean = BaseApplication.getInstance().getUser_2();
                        // The cached UserBean takes the new guid and id only when one of the two
                        // already matches, so a reply for a different account leaves the cached
                        // login untouched.
                        if (TextUtils.equals(user.getUserGuid(), userBean.getUserGuid())
                                || TextUtils.equals(user.getUserId(), userBean.getUserId())) {
                            userBean.setUserGuid(user.getUserGuid());
                            userBean.setUserId(user.getUserId());
                            BaseApplication.getInstance().setUser(userBean);
                            SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(userBean).toString());
                        }
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**
     * 获取推送设备Token
     */
    @SuppressLint("HandlerLeak")
    private void updateDeviceToken() {
        // A blank token means this device has never been registered, so a unique id is generated
        // and sent with service 100009.
        if (StringUtils.isBlank(user.getDeviceToken())) {
            clientId = DeviceUtils.getUniqueId(mContext);
            BaseApplication.getInstance().setClientId(clientId);
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceToken", clientId);
            this.startNetworkRequest("100009", map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 200: {
                            // On success the token is saved on the user, userType is forced to 1,
                            // and the user is written back to preferences and the application
                            // object.
                            user.setDeviceToken(clientId);
                            user.setUserType(1);
                            SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(user).toString());
                            BaseApplication.getInstance().setUser(user);
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // An already registered device reuses the stored token as its client id.
            clientId = user.getDeviceToken();
            BaseApplication.getInstance().setClientId(clientId);
        }
        // Runs at once on both branches, without waiting for the registration reply, so the
        // service starts with the clientId just set on the application object.
        startMqtt();
    }

    /**
     * Restarts the MQTT service: a stop call first, then a start with an intent that names both
     * the action and this package. Service intents must be explicit on newer Android versions,
     * hence setPackage.
     */
    private void startMqtt() {
        // A failed stop is only logged, so the start below still runs.
        try {
            Intent mIntent = new Intent();
            mIntent.setAction("com.zendetra.landlordmanage.mqttservice");
            mIntent.setPackage(getPackageName());
            mContext.stopService(mIntent);
        } catch (Exception e) {
            Log.e("MQTT", "失败：" + e.getMessage());
        }

        Intent mIntent = new Intent();
        mIntent.setAction("com.zendetra.landlordmanage.mqttservice");
        mIntent.setPackage(getPackageName());
        mContext.startService(mIntent);
    }

    private void initView() {

        initTitle("首页");
        // iv_menu is made visible, hidden and visible again in this method; it ends up visible.
        findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_name)).setText("姓名:" + (TextUtils.isEmpty(user.getName()) ? "" : user.getName()));
        ((TextView) findViewById(R.id.tv_mobile)).setText("电话:" + (TextUtils.isEmpty(user.getMobile()) ? "" : user.getMobile()));
        RelativeLayout top_pic = (RelativeLayout) findViewById(R.id.rl_top);
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        int dw = currentDisplay.getWidth();
        LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) top_pic.getLayoutParams();
        // Keeps the header at a 520:1920 height-to-width ratio; a 1080-pixel-wide display gives
        // 1080*520/1920 = 292 after integer division.
        ll2.height = dw * 520 / 1920;
        top_pic.setLayoutParams(ll2);
        findViewById(R.id.ll_back).setVisibility(View.GONE);
        this.findViewById(R.id.iv_menu).setVisibility(View.GONE);

        housesListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.prl_house);
        housesList = new ArrayList<HouseDetailBean>();
        housesListView.setPullRefreshEnable(true);
        housesListView.setPullLoadEnable(true);
        housesListView.setXListViewListener(this);
        mHouseAdapter = new HouseAdapter(mContext, housesList);
        housesListView.setAdapter(mHouseAdapter);
        mHouseAdapter.notifyDataSetChanged();
        this.findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
        // The order of these two entries fixes the positions 0 and 1 that initMenuPopwindow maps
        // to its handlers; reordering one requires reordering the other.
        menuOperations.add("自主申报");
        menuOperations.add("停租申请");
        initMenuPopwindow();
        // The version check does a blocking HTTP call, so it runs on its own thread and reports
        // back through appVersionHandler.
        new Thread(new AppVersionThread()).start();
        // Starts the user-status check, which loads the house list once the user is verified.
        requestUserData();
    }

    private void initMenuPopwindow() {
        MenuAdapter adapter = new MenuAdapter(mContext, menuOperations);
        menuPopWindow = new MenuPopWindow(mContext, adapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Positions match the menuOperations order: 0 opens self-declaration and 1
                        // opens the off-hire request. The popup is dismissed after any click.
                        switch (position) {
                            case 0:
                                onMenuClicl1(null);
                                break;
                            case 1:
                                onMenuClicl2(null);
                                break;
                            default:
                                break;
                        }
                        menuPopWindow.dismiss();
                    }
                });
    }

    /**
     * Like the other public methods that take a single View, this has the signature an
     * android:onClick layout attribute needs.
     */
    public void onWillOverdueEvent(View view) {
        Intent intent = new Intent(this, StrangerListActivity.class);
        startActivity(intent);
    }

    public void onRealEvent(View view) {
        Intent intent = new Intent(this, IntegrationFailedListActivity.class);
        startActivity(intent);
    }

    /**
     * Requires initView to have run, since that is where menuPopWindow is created.
     */
    public void onMenuEvent(View view) {
        menuPopWindow.showAsDropDown(view);
    }

    private void onMenuClicl1(View o) {
        // 自主申报
        startActivity(new Intent(mContext, DeclareMySelfActivity.class));
    }

    private void onMenuClicl2(View o) {
        // 停租申请
        Intent intent = new Intent(this, HouseOffHireActivity.class);
        startActivity(intent);

    }

    /**
     * Compares the installed versionCode with the server's, parsed with default 0, so a missing or
     * unreadable server code never triggers an update. For example, installed 5 and server "6"
     * creates the manager; installed 5 and server "5" does nothing.
     */
    private void checkUpdateInfo(AppVersion model) {
        if (model != null) {
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                int versionCode = pi.versionCode;
                if (versionCode < ObjectUtil.strToInt(model.getVersioncode(), 0)) {
                    // The manager is created with the parent tab activity, the same host used for
                    // permission requests.
                    updateManager = new ApkUpdateManager(getParent(),
                            model.getUrl());
                    updateManager.checkUpdateInfo(model);
                }
            } catch (Exception e) {
                // Package lookup and update errors are only printed, so the screen keeps working
                // without the update prompt.
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestUserData() {
        // An isCheck of "0" means the user is already verified, so the status fetch is skipped and
        // the houses load directly.
        if (StringUtils.isNotBlank(user.getIsCheck()) && "0".equals(user.getIsCheck())) {
            requestHouseData();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            // Service 100003 fetches the user's current status; a blank isCheck in the reply is
            // treated as "0" before the switch.
            this.startNetworkRequest("100003", map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    switch (msg.what) {
                        case 200:
                            String result = data.getString("result");
                            final UserBean userDetail = (UserBean) stringToJsonObject(result, new TypeToken<UserBean>() {
                            }.getType());
                            if (StringUtils.isBlank(userDetail.getIsCheck())) {
                                userDetail.setIsCheck("0");
                            }
                            // "0" refreshes the header, caches the user and loads houses; "1"
                            // forces phone binding; "2" and "3" both force identity verification.
                            // Any other value does nothing, and houses are not loaded.
                            switch (userDetail.getIsCheck()) {
                                case "0":
                                    ((TextView) findViewById(R.id.tv_name)).setText(
                                            "姓名:" + (TextUtils.isEmpty(userDetail.getName()) ? "" : userDetail.getName()));
                                    ((TextView) findViewById(R.id.tv_mobile)).setText(
                                            "电话:" + (TextUtils.isEmpty(userDetail.getMobile()) ? "" : userDetail.getMobile()));
                                    // userId and userName are copied from the cached user onto the
                                    // fetched record before it replaces that user, so both values
                                    // carry over.
                                    userDetail.setUserId(user.getUserId());
                                    userDetail.setUserName(user.getUserName());
                                    userDetail.setUserType(1);
                                    BaseApplication.getInstance().setUser(userDetail);
                                    user = userDetail;
                                    SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(userDetail));
                                    requestHouseData();
                                    break;
                                case "1":
                                    // The dialog cannot be cancelled, so the only way on is the
                                    // bind screen, opened with request code 1 so that
                                    // onTabActivityResult re-runs this check.
                                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("需要绑定手机号码").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.putExtra("USER", userDetail);
                                            intent.setClass(mContext, BindPhoneNumActivity.class);
                                            startActivityForResult(intent, 1);
                                        }
                                    }).setCancelable(false).show();

                                    break;
                                case "2":
                                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("需要实名认证").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.putExtra("USER", userDetail);
                                            intent.setClass(mContext, AuthenticationActivity.class);
                                            startActivityForResult(intent, 1);
                                        }
                                    }).setCancelable(false).show();
                                    break;
                                case "3":
                                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("需要实名认证").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.putExtra("USER", userDetail);
                                            intent.setClass(mContext, AuthenticationActivity.class);
                                            startActivityForResult(intent, 1);
                                        }
                                    }).setCancelable(false).show();
                                    break;
                            }
                            break;
                        case 300:
                            String msgs = data.getString("msg");
                            toast(msgs);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * After a one-second delay, records the refresh time, resets paging to page 0 with an empty
     * list, enables load-more again, and lets onLoad request page 1.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                        Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(),
                        df.format(new Date()));
                page = 0;
                housesList.clear();
                maxPage = false;
                housesListView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Same one-second delay, then onLoad moves to the next page and requests it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    /**
     * Stops both list indicators first, then advances page and fetches only while maxPage is
     * false.
     */
    private void onLoad() {
        housesListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        housesListView.stopRefresh();
        housesListView.stopLoadMore();
        if (!maxPage) {
            page = page + 1;
            requestHouseData();
        }

    }

    @SuppressLint("HandlerLeak")
    private void requestHouseData() {
        // The loading dialog is skipped for a finishing activity, but the request is still sent.
        if (!mContext.isFinishing()) {
            LoadDialog.show(mContext);
        }
        Map<String, String> map = new HashMap<String, String>();
        this.startNetworkRequest("200001", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                LoadDialog.dismiss();
                List<HouseDetailBean> houseDetailList;
                switch (msg.what) {
                    case 200:
                        try {
                            // The house array sits under the "data" key of the result object; a
                            // JSONException is only printed, leaving the list as it was.
                            String result = new JSONObject(data.getString("result")).getString("data");
                            houseDetailList = (List<HouseDetailBean>) stringToJsonObject(result, new TypeToken<List<HouseDetailBean>>() {
                            }.getType());
                            // An empty or missing list turns off load-more and returns without
                            // touching the adapter, so a refresh that returns nothing leaves the
                            // cleared list empty.
                            if (houseDetailList == null || houseDetailList.size() == 0) {
                                housesListView.stopLoadMore();
                                housesListView.stopRefresh();
                                housesListView.setPullLoadEnable(false);
                                return;
                            }
                            // A page shorter than pagesize is taken as the last page, so load-more
                            // is turned off but the rows are still appended.
                            if (houseDetailList.size() < pagesize) {
                                housesListView.setPullLoadEnable(false);
                            }
                            housesListView.stopLoadMore();
                            housesListView.stopRefresh();
                            housesList.addAll(houseDetailList);
                            mHouseAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        housesListView.stopLoadMore();
                        housesListView.stopRefresh();
                        String msgs = data.getString("msg");
                        toast(msgs);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onHouseClaimEvent(View view) {
        // 房屋认领
        startActivity(new Intent(mContext, HouseClaimActivity.class));
    }

    public void onDeclareMySelfEvent(View view) {
        // 自主申报
        startActivity(new Intent(mContext, DeclareMySelfActivity.class));
    }

    public void onPersonEvent(View view) {
        // 个性化
        startActivity(new Intent(mContext, LandlordPersonalActivity.class));
    }

    public void onAnnouncementEvent(View view) {
        // 公告
        startActivity(new Intent(mContext, AnnouncementsListActivity.class));
    }

    /**
     * 查询组织
     */
    private void queryOrg() {

        // Service 120004 returns the organisation list flat; only a non-empty reply starts the
        // tree build.
        this.startNetworkRequest("120004", new HashMap<String, String>(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = data.getString("result");
                        noSortList = (List<OrgDetail>) stringToJsonObject(result, new TypeToken<List<OrgDetail>>() {
                        }.getType());
                        if (ObjectUtil.isNotEmpty(noSortList)) {
                            // The nesting runs on a worker thread, and the resulting JSON is
                            // handed to CommonInfo and also stored in preferences under "orgData".
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    List<OrgDetail> sortList = recursion("0");
                                    Gson gson = new Gson();
                                    String data = gson.toJson(sortList);
                                    CommonInfo.updateAreaListInfo(mContext, data);
                                    SharedPreferenceUtils.saveString(mContext, "data", "orgData",
                                            data);
                                }
                            }.start();
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Builds the subtree under pid by scanning the whole flat list and recursing on each match's
     * id; roots are the entries whose pid is "0". The parent links must form a tree, since each
     * child list is extended in place, and the result holds the same objects that are in
     * noSortList.
     */
    private List<OrgDetail> recursion(String pid) {
        List<OrgDetail> dataList = new ArrayList<OrgDetail>();

        for (OrgDetail model : noSortList) {
            String _pid = model.getPid();
            String id = model.getId();

            if (pid.equals(_pid)) {
                dataList.add(model);

                // The children are resolved before they are added to model's list, so each node is
                // complete by the time its parent returns.
                List<OrgDetail> childList = recursion(id);

                model.getList().addAll(childList);
            }
        }
        return dataList;
    }

    /**
     * 根据区域ID设置区县
     *
     * @param areaStr
     * @param view
     */
    public void setDiquTest(final String areaStr, TextView view) {
        // The tree is read on the calling thread; only the walk runs on the worker.
        List<OrgDetail> org = CommonInfo.getOrgList(MainActivity.this);
        StringBuilder stringBuilder = new StringBuilder();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The lookup walks four levels (top, qu, jd, area) for an area whose id equals
                // areaStr. Each break only leaves its own loop, so these flags carry a match up
                // through the enclosing loops.
                boolean aRight = false, bRight = false, cRight = false;
                if (org != null) {
                    for (OrgDetail orgDetail : org) {
                        for (OrgDetail qu : orgDetail.getList()) {
                            for (OrgDetail jd : qu.getList()) {
                                for (OrgDetail area : jd.getList()) {
                                    if (TextUtils.equals(areaStr, area.getId())) {
                                        cRight = true;
                                        break;
                                    }
                                }
                                if (cRight) {
                                    bRight = true;
                                    break;
                                }
                            }
                            if (bRight) {
                                aRight = true;
                                // The district name is appended first and the top-level name is
                                // then put in front of it, so a match gives the top-level name
                                // followed by the district name.
                                stringBuilder.append(qu.getName());
                                break;
                            }
                        }
                        if (aRight) {
                            stringBuilder.insert(0, orgDetail.getName());
                            // TextView changes must happen on the UI thread. If no area matches,
                            // the view is never updated.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.setText(stringBuilder.toString());
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 根据区县代码设置区县
     *
     * @param code
     * @param textView
     */
    public void setDiquTest2(final String code, TextView textView) {
        StringBuilder stringBuilder = new StringBuilder();
        final List<OrgDetail> org = CommonInfo.getOrgList(MainActivity.this);
        // Without a stored org tree the user is asked to refresh the base data and nothing runs.
        if (org == null) {
            toast("请更新基础数据");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String orgStr = null, qStr = null, zStr = null;
                    // The code's prefixes pick the levels: 4 characters match a top-level code, 6
                    // a qu code and 9 a third-level code. For "ABCDEFGHI", orgStr is "ABCD", qStr
                    // "ABCDEF" and zStr the full 9 characters.
                    if (code.length() >= 4)
                        orgStr = code.substring(0, 4);
                    if (code.length() >= 6)
                        qStr = code.substring(0, 6);
                    if (code.length() >= 9)
                        zStr = code.substring(0, 9);
                    if (code.length() >= 15)
                        code.substring(0, 15);

                    for (OrgDetail orgDetail : org) {
                        if (TextUtils.equals(orgStr, orgDetail.getCode())) {
                            for (OrgDetail qu : orgDetail.getList()) {
                                if (TextUtils.equals(qStr, qu.getCode())) {
                                    // Only the qu and third-level names are appended, so the
                                    // top-level name is not part of the text.
                                    stringBuilder.append(qu.getName());
                                    for (OrgDetail xuan : qu.getList()) {
                                        if (TextUtils.equals(zStr, xuan.getCode())) {
                                            stringBuilder.append(xuan.getName());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Posts the text even when nothing matched, which sets the view to an empty
                    // string.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(stringBuilder.toString());
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * Not read by setDiquTest, whose worker thread keeps its own flags for each call.
     */
    boolean aRight = false, bRight = false, cRight = false;

    /**
     * Runs off the main thread: it posts the app type and the installed version code as service
     * 000005 and passes the raw reply to appVersionHandler through handlerCallback.
     */
    class AppVersionThread implements Runnable {

        @Override
        public void run() {
            try {
                AppVersion model = new AppVersion();
                model.setApptype("android");
                model.setVersionCode(getVersionCode(mContext));
                StringBuilder parameter = createRequestParameter("000005", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);

                handlerCallback(appVersionHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created during field initialisation on the thread that builds the activity, so its messages,
     * and checkUpdateInfo, run on that thread; only code 200 is handled.
     */
    Handler appVersionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = data.getString("result");
                    AppVersion model = (AppVersion) stringToJsonObject(result,
                            new TypeToken<AppVersion>() {
                            }.getType());
                    checkUpdateInfo(model);
                    break;
            }
        }
    };

    /**
     * Used only for the one-second delays in onRefresh and onLoadMore, so those callbacks run on
     * the thread that created the activity.
     */
    private Handler mHandler = new Handler();

}
