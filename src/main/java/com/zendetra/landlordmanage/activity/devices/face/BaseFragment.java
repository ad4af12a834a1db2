/*
 * Base fragment that sends encrypted, signed POST requests on a background thread and turns each
 * server reply into a Handler message. A subclass calls startNetworkRequest with an api id and a
 * payload. RequestThread then runs createRequestContent (the JSON envelope),
 * createRequestParameter (RSA cipher plus signature) and HttpUtil.doPost, and handlerCallback
 * posts the parsed result to the caller's Handler. The protected page and pagesize fields are read
 * into every envelope, so they act as paging state shared with subclasses. A relogin status skips
 * the caller's handler and shows a one-button dialog that clears the stored user and reopens the
 * login screen.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.LandlordLoginActivity;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.RequestStatusEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.DeviceUuidFactory;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.RSAUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class BaseFragment extends Fragment {

    /**
     * Copied into each request envelope when it is built, so a subclass must set these before
     * calling startNetworkRequest for the new values to be sent.
     */
    protected int page = 1;
    protected int pagesize = 10;

    /**
     * One toast is kept and reused, so a new message replaces the text on screen instead of
     * queueing another toast.
     */
    Toast currentToast;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs onLazyLoad every time the fragment becomes visible, not only the first time;
        // subclasses must guard against repeated loads themselves.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onLazyLoad();
        }
    }

    public void autoRefresh() {

    }

    protected void onLazyLoad() {

    }

    public String getTitle() {
        // Needs arguments holding a "title" key; a fragment created without arguments fails here.
        return getArguments().getString("title");
    }

    protected boolean toast(String content) {
        // Returns false and shows nothing for null content. The first toast is created LONG, and
        // later reuses switch it to SHORT.
        boolean shown = false;
        if(content != null) {
            if (null == currentToast) {
                currentToast = Toast.makeText(getActivity(),
                        content, Toast.LENGTH_LONG);
            } else {
                currentToast.setText(content);
                currentToast.setDuration(Toast.LENGTH_SHORT);
            }
            currentToast.show();
            shown = true;
        }
        return shown;
    }


    protected static <T> Object  stringToJsonObject(String json_str, Type type){

        Object t = null;
        try
        {
            // Dates are parsed as "yyyy-MM-dd HH:mm:ss". Any parse failure is printed and null is
            // returned, so callers must null-check the result.
            Gson gson =new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            t =gson .fromJson(json_str, type);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return t;
    }


    /**
     * 描述：开启多线程，进行网络请求
     *
     * @param apiId
     * @param handler
     */
    protected void startNetworkRequest(String apiId, Object object, Handler handler) {
        // A new thread per call, with no queue or cancellation; the reply arrives only through the
        // given handler.
        new Thread(new RequestThread(apiId, object, handler)).start();
    }

    /**
     * 描述：网络请求后的统一服务器返回的数据解析
     *
     * @param handler
     * @param resultStr
     */
    protected void handlerCallback(Handler handler, String resultStr) {

        // Runs on the request thread, so the result reaches the caller's looper only through
        // handler.sendMessage.
        Message message = new Message();
        Bundle bu = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            String result = jsonObject.optString("result");
            // msg and status use getString, so a reply missing either throws and takes the catch
            // branch (what=300); result and extra use optString and become "" when absent.
            String msg = jsonObject.getString("msg");
            String status = jsonObject.getString("status");
            String extra = jsonObject.optString("extra");

            RequestStatusEnums rse = RequestStatusEnums.getByKey(status);

            if (rse == RequestStatusEnums.OK) {
                // The what codes used throughout are 200 for success and 300 for failure; only
                // success carries "result".
                message.what = 200;
                bu.putString("result", result);
                bu.putString("msg", msg);
                bu.putString("extra",extra);
            } else if (rse == RequestStatusEnums.ERROR) {
                message.what = 300;
                bu.putString("msg", msg);
                bu.putString("extra",extra);
            } else if (rse == RequestStatusEnums.RELOGIN) {
                // The return skips the caller's handler entirely, so a caller waiting to stop a
                // refresh spinner gets no callback for a relogin reply.
                LoadDialog.dismiss();
                reLoginHandler.sendEmptyMessageDelayed(0, 0);
                return;
            }

        } catch (Exception e) {
            // Covers malformed JSON and missing fields. The user sees the app's http_exception
            // text rather than the server message.
            e.printStackTrace();
            message.what = 300;
            bu.putString("msg", getString(R.string.http_exception));
        }
        // A status that matches none of the three enum cases still sends a message, with what=0
        // and an empty bundle.
        message.setData(bu);
        handler.sendMessage(message);
    }


    /**
     * Created by the field initializer without a looper argument, so it binds to the looper of the
     * thread that constructs the fragment; this lets the dialog be built from a reply handled off
     * the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler reLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isHadShowReLoginDialog = BaseApplication.getInstance()
                    .isHadShowReLoginDialog();
            // The application-wide flag is only read here, never set, so whether the dialog can
            // appear more than once depends on code elsewhere.
            if(!isHadShowReLoginDialog) {
                new AlertDialog.Builder(getActivity()).setTitle("提示")
                        .setMessage("该账号已在其他设备登录，请重新登录!")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getUserDataForSharedPreferences(getActivity());
                                        // The stored "user" entry is blanked, and then all
                                        // activities are finished before the login screen opens,
                                        // so the back stack holds no logged-in screens.
                                        SharedPreferenceUtils.saveString(getActivity(), "data", "user", "");
                                        BaseApplication.getInstance().finishAllActivity();
                                        ChangeActivityFunc.enter_activity_slide(getActivity(),
                                                LandlordLoginActivity.class);
                                    }
                                }).setCancelable(false).show();
            }
        }

    };


    protected Userdata getUserDataForSharedPreferences(Activity activity) {
        // Must run first so that User.preferences is initialised. Every field defaults to "" when
        // its key is missing, so no field of the result is null.
        User.init_SharedPreferences(activity);

        Userdata userdata = new Userdata();
        userdata.setId(User.preferences.getString("id", ""));
        userdata.setCode(User.preferences.getString("code", ""));
        userdata.setDuty(User.preferences.getString("duty", ""));
        userdata.setManageorgs(User.preferences.getString("manageOrgs", ""));
        userdata.setMobile(User.preferences.getString("mobile", ""));
        userdata.setName(User.preferences.getString("name", ""));
        userdata.setOrgName(User.preferences.getString("orgName", ""));
        userdata.setUserType(User.preferences.getString("userType", ""));

        userdata.setOrgId(User.preferences.getString("orgid", ""));
        userdata.setSex(User.preferences.getString("sex", ""));
        userdata.setUserid(User.preferences.getString("userid", ""));
        userdata.setUserinfoid(User.preferences.getString("userinfoid", ""));
        userdata.setOrgCode(User.preferences.getString("orgCode", ""));
        userdata.setDepartmentName(User.preferences.getString("departmentName", ""));

        userdata.setIsOnlyScan(User.preferences.getString("isOnlyScan", ""));
        userdata.setDeviceId(User.preferences.getString("deviceId",""));
        return userdata;
    }


    /**
     * If building or sending the request throws, the exception is printed and the handler gets
     * what=300 with msg.
     */
    class RequestThread implements Runnable {

        private String apiId = null;
        private Object object = null;
        private Handler handler = null;

        public RequestThread(String apiId, Object object, Handler handler) {
            this.apiId = apiId;
            this.object = object;
            this.handler = handler;
        }

        @Override
        public void run() {

            // If createRequestParameter fails it returns null, and that null is passed on to
            // doPost; an exception from there still reaches the catch below.
            try {
                StringBuilder parameter = createRequestParameter(apiId, object);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                Log.i("HTTP - " + apiId, result);
                handlerCallback(handler, result);

            } catch (Exception e) {
                e.printStackTrace();
                // The failure text here is a fixed string, unlike the http_exception resource that
                // handlerCallback uses for parse errors.
                Message message = handler.obtainMessage(300);
                Bundle bu = new Bundle();
                bu.putString("msg", "网络异常，请稍后重试");
                message.setData(bu);
                handler.sendMessage(message);
            }

        }
    }


    /**
     * 描述：获得Request对象
     */
    protected StringBuilder createRequestParameter(String appid, Object object) {
        StringBuilder parameter = null;
        try {
            // The JSON envelope is encrypted with the private key, and the resulting cipher text
            // (not the plain JSON) is signed with the same key.
            String cipher = RSAUtil.encryptByPrivateKey(createRequestContent(appid, object), Constant.getRSA_PRIVATE_KEY());
            String sign = RSAUtil.sign(cipher, Constant.getRSA_PRIVATE_KEY());
            // Form-encoded body of the form "cipher=<c>&sign=<s>"; on any exception the builder
            // stays null and null is returned.
            parameter = new StringBuilder();
            parameter.append("cipher=");
            parameter.append(cipher);
            parameter.append("&sign=");
            parameter.append(sign);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return parameter;
    }


    /**
     * 描述：获取请求正文
     */
    protected String createRequestContent(String appId, Object object) {

        RequestBase baseJson = new RequestBase();

        String data = null;

        // A String payload is sent as-is, and any other object is serialised with Gson. For
        // example, a map {xm=abc} becomes {"xm":"abc"}, and that text is placed in the envelope's
        // data field.
        if (object != null) {
            if (object instanceof String) {
                data = (String) object;
            } else {
                Gson gson = new Gson();
                data = gson.toJson(object);
            }
        }

        // An empty or null payload or app id leaves that envelope field unset instead of sending
        // an empty string.
        if (!TextUtils.isEmpty(data)) {
            baseJson.setData(data);
        }

        if (!TextUtils.isEmpty(appId)) {
            baseJson.setAppid(appId);
        }


        baseJson.setOnlyid(getAndroidID());
        UserBean userdata = BaseApplication.getInstance().getUser_2();
        // Person and user GUID are added only when the application holds a logged-in user, so
        // requests made before login omit them.
        if (userdata != null) {
            baseJson.setPersonid(userdata.getUserId());
            baseJson.setUserGuid(userdata.getUserGuid());
        }
        baseJson.setDeviceType("android");
        baseJson.setDeviceToken(DeviceUtils.getUniqueId(getActivity()));
        // Reads the fields at build time: page 3 with pagesize 20 sends page=3 and pagesize=20.
        baseJson.setPage(page);
        baseJson.setPagesize(pagesize);

        Gson gson = new Gson();
        String content = gson.toJson(baseJson);
        return content;
    }

    /**
     * 生成唯一的deviceid
     */
    protected String getAndroidID() {
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(getActivity());
        String m_szDevIDShort = deviceUuidFactory.getDeviceUuid().toString();
        // The device UUID prefixed with "android:", sent as onlyid; a separate DeviceUtils id goes
        // in deviceToken.
        return "android:" + m_szDevIDShort;
    }


    /**
     * 获取版本code
     *
     * @param context
     */
    public String getVersionCode(Context context) {
        // Stays "" if the package lookup fails, so callers get an empty string rather than an
        // exception.
        String versionCode = "";

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}
