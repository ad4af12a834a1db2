/*
 * Holds the process-wide application object, which keeps a static reference to itself, restores
 * the saved user from shared preferences at startup and initializes the FunSupport, Baidu map,
 * ClientCore and PlayerClient SDKs. It registers itself for activity lifecycle callbacks, so
 * activities added through addActivity are dropped from the list when destroyed, and exitApp and
 * finishAllActivity finish whatever is still listed. attachBaseContext installs MultiDex before
 * onCreate runs.
 */
package com.zendetra.landlordmanage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lib.funsdk.support.FunSupport;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.utils.JSONUtils;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private PlayerClient playerclient;
    private ClientCore clientCore;
    /**
     * Stays null until setClientId is called; nothing in this class assigns it.
     */
    private String clientId;

    /**
     * Assigned in onCreate, so getInstance returns null if called before the application is
     * created.
     */
    private static BaseApplication instance;
    /**
     * Filled by addActivity and pruned by onActivityDestroyed. finish() does not destroy an
     * activity inside the call, so the finishing loops below do not change the list while they
     * iterate it.
     */
    private List<Activity> activities = new LinkedList<Activity>();

    private UserBean user;

    /**
     * Starts false and is only read or written through its accessors.
     */
    private boolean hadShowReLoginDialog = false;

    /**
     * Static, so the instance getter and setter below read and write one value shared across the
     * process.
     */
    private static int userType;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        BaseApplication.userType = userType;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The saved user is a JSON string under key "user" in the "data" preferences; the empty
        // default fails isNotBlank, so no parse is tried.
        String result = SharedPreferenceUtils.getString(this, "data", "user", "");
        UserBean userBean = null;
        if (StringUtils.isNotBlank(result)) {
            // Uses the local Gson helper, which returns null on malformed JSON, so a corrupt entry
            // skips the switch.
            userBean = (UserBean) stringToJsonObject(result, new TypeToken<UserBean>() {
            }.getType());
        }
        if (userBean != null) {
            // User types 1 and 2 both reassign HTTP_POST_URL from Constant.getHTTP_POST_URL(); any
            // other type, or no saved user, leaves it unchanged.
            switch (userBean.getUserType()) {
                case 1:
                    Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL();
                    break;
                case 2:
                    Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL();
                    break;
                default:
                    break;
            }
        }

        // Needed for onActivityDestroyed to remove finished activities from the list.
        registerActivityLifecycleCallbacks(this);
        FunSupport.getInstance().init(this);

        SDKInitializer.initialize(this);

        // The same preference entry is read again and parsed with JSONUtils; the user field stays
        // null when nothing is stored.
        String userStr = SharedPreferenceUtils.getString(this, "data", "user", "");
        if (StringUtils.isNotBlank(userStr)) {
            UserBean user = (UserBean) JSONUtils.stringToJsonObject(userStr, new TypeToken<UserBean>() {
            }.getType());
            setUser(user);
        }

        clientCore = ClientCore.getInstance();
        // The static flag is set to false right after ClientCore is obtained and before
        // PlayerClient is created.
        ClientCore.isSuportLocalAlarmPush = false;

        playerclient = new PlayerClient();
    }

    /**
     * Parses with a Gson whose date format is year-month-day hour:minute:second; any exception is
     * printed and turned into a null result.
     */
    protected static <T> Object stringToJsonObject(String jsonStr, Type type) {
        Gson gson = null;
        Object object = null;
        try {
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            object = gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, which can be null. The telephony calls need
     * READ_PHONE_STATE; their SecurityException without it is caught here.
     */
    public static String getImsi(Context con) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) con
                .getSystemService(Context.TELEPHONY_SERVICE);
        String secureId = Settings.Secure.getString(con.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            mTelephonyMgr.getSubscriberId();
            mTelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        Log.w("imsi", "secureId:" + secureId);
        return secureId;
    }

    /**
     * Returns -1 when the package manager cannot find this app's own package name.
     */
    public static int GetVersionCode(Context context) {
        String pName = context.getPackageName();
        int versionCode = -1;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    pName, PackageManager.GET_CONFIGURATIONS);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null until onCreate has created the client.
     */
    public synchronized PlayerClient getPlayerclient() {
        return playerclient;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    /**
     * Holds the user restored in onCreate or later passed to setUser; null if none was saved.
     */
    public UserBean getUser_2() {
        return user;
    }

    public void setUser(UserBean user2) {
        this.user = user2;
    }

    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    /**
     * Entries are removed when their activity is destroyed.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * System.exit(0) sits in finally, so the process ends even if finishing an activity throws.
     */
    public void exitApp() {
        try {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    /**
     * Same loop as exitApp without ending the process; entries stay listed until each activity's
     * onActivityDestroyed runs.
     */
    public void finishAllActivity() {
        try {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only terminates FunSupport; it neither finishes activities nor exits.
     */
    public void exit() {
        FunSupport.getInstance().term();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public boolean isHadShowReLoginDialog() {
        return hadShowReLoginDialog;
    }

    public void setHadShowReLoginDialog(boolean hadShowReLoginDialog) {
        this.hadShowReLoginDialog = hadShowReLoginDialog;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate touches classes that may live in
        // secondary dex files.
        MultiDex.install(this);
    }

    /**
     * activity 生命周期监听
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only creation is logged. Destruction removes the activity from the list.
        Log.e("SHOW_", "onActivityCreated = " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removal is by equality; an activity that was never added leaves the list unchanged.
        activities.remove(activity);
    }


}
