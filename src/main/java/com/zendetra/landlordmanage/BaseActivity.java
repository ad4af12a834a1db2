package com.zendetra.landlordmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.RequestStatusEnums;
import com.zendetra.landlordmanage.tools.DeviceUuidFactory;
import com.zendetra.landlordmanage.tools.JSONCheckError;
import com.zendetra.landlordmanage.tools.JSON_Resp;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.RSAUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Base of the app's screens: the title bar, a reused toast, and requests that are encrypted,
 * signed and posted on a worker thread, whose answers reach the caller's Handler as what=200
 * (result, msg, extra) or what=300 (msg).
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Page number and size sent with every request; list screens move page on and set maxPage
     * when the last page has come.
     */
    protected int page = 1;
    protected int pagesize = 10;
    protected boolean maxPage = false;

    private Toast currentToast;

    /**
     * Shows the title in the bar's tv_title; the bar's ll_back closes the screen.
     */
    protected void initTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = findViewById(R.id.ll_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void initTitle(int titleRes) {
        initTitle(getString(titleRes));
    }

    /**
     * Returns false and shows nothing when content is null. One Toast is reused, so a new message
     * replaces the current one.
     */
    protected boolean toast(String content) {
        if (content == null) {
            return false;
        }
        if (currentToast == null) {
            currentToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            currentToast.setText(content);
        }
        currentToast.show();
        return true;
    }

    /**
     * Parses JSON into the given type; dates use "yyyy-MM-dd HH:mm:ss". Returns null on failure.
     */
    public static <T> Object stringToJsonObject(String jsonStr, Type type) {
        Object object = null;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            object = gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 获取设备的android id
     */
    protected String getAndroidID() {
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        return "android:" + deviceUuidFactory.getDeviceUuid().toString();
    }

    /**
     * 创建request的内容: a String payload is sent as it is, any other object as its JSON.
     */
    protected String createRequestContent(String appId, Object object) {
        RequestBase baseJson = new RequestBase();
        String data = null;
        if (object != null) {
            if (object instanceof String) {
                data = (String) object;
            } else {
                data = new Gson().toJson(object);
            }
        }
        if (StringUtils.isNotBlank(data)) {
            baseJson.setData(data);
        }
        if (StringUtils.isNotBlank(appId)) {
            baseJson.setAppid(appId);
        }
        baseJson.setOnlyid(getAndroidID());
        Userdata userdata = getUserDataForSharedPreferences(this);
        if (userdata != null) {
            baseJson.setPersonid(userdata.getUserid());
        }
        baseJson.setDeviceToken(DeviceUtils.getUniqueId(this));
        baseJson.setDeviceType("android");
        baseJson.setPage(page);
        baseJson.setPagesize(pagesize);
        return new Gson().toJson(baseJson);
    }

    /**
     * The body "cipher=…&sign=…": the request JSON encrypted with the private key, and the
     * signature of that cipher text. Null when encryption or signing throws.
     */
    protected StringBuilder createRequestParameter(String appid, Object object) {
        StringBuilder parameter = null;
        try {
            String cipher = RSAUtil.encryptByPrivateKey(createRequestContent(appid, object), Constant.getRSA_PRIVATE_KEY());
            String sign = RSAUtil.sign(cipher, Constant.getRSA_PRIVATE_KEY());
            parameter = new StringBuilder();
            parameter.append("cipher=").append(cipher);
            parameter.append("&sign=").append(sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameter;
    }

    /**
     * 开启多线程，进行网络请求: the answer reaches handler through handlerCallback.
     */
    protected void startNetworkRequest(String apiId, Object object, Handler handler) {
        new Thread(new RequestThread(apiId, object, handler)).start();
    }

    /**
     * Maps the server's answer onto handler: OK gives what=200 with result, msg and extra; ERROR
     * and an unreadable answer give what=300 with msg; RELOGIN sends nothing and asks the user to
     * log in again.
     */
    protected void handlerCallback(Handler handler, String resultStr) {
        Message message = new Message();
        Bundle bu = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            String result = jsonObject.getString("result");
            String msg = jsonObject.getString("msg");
            String status = jsonObject.getString("status");
            String extra = jsonObject.getString("extra");
            RequestStatusEnums rse = RequestStatusEnums.getByKey(status);
            if (rse == RequestStatusEnums.OK) {
                message.what = 200;
                bu.putString("result", result);
                bu.putString("msg", msg);
                bu.putString("extra", extra);
            } else if (rse == RequestStatusEnums.ERROR) {
                message.what = 300;
                bu.putString("msg", msg);
            } else if (rse == RequestStatusEnums.RELOGIN) {
                LoadDialog.dismiss();
                reLoginHandler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.what = 300;
            bu.putString("msg", getString(R.string.http_exception));
        }
        message.setData(bu);
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    private Handler reLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (BaseApplication.getInstance().isHadShowReLoginDialog() || isFinishing()) {
                return;
            }
            new AlertDialog.Builder(BaseActivity.this).setTitle("提示")
                    .setMessage("请重新登录!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored user is cleared and every screen closes.
                            SharedPreferenceUtils.saveString(BaseActivity.this, "data", "user", "");
                            BaseApplication.getInstance().finishAllActivity();
                        }
                    }).setCancelable(false).show();
        }
    };

    /**
     * 从SharedPreferences中取出存储的用户信息; missing keys come back as "".
     */
    protected Userdata getUserDataForSharedPreferences(Activity activity) {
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
        userdata.setDeviceId(User.preferences.getString("deviceId", ""));
        return userdata;
    }

    /**
     * Posts data (a JSON string) as the request with code method and returns the raw answer.
     * Blocking: call it from a worker thread.
     */
    protected String post(String data, String method) throws Exception {
        return HttpUtil.doPost(Constant.getHTTP_POST_URL(), createRequestParameter(method, data));
    }

    /**
     * Hands a post answer to handler: what is the given code when the status is "200" and -1
     * otherwise; the answer's result (or the fault text) travels as "MESSAGE_DATA".
     */
    protected void httpRespTextNew(Context context, Handler handler, int what, String resultStr) {
        JSON_Resp resp = JSONCheckError.check(context, resultStr);
        Message message = new Message();
        message.what = RequestStatusEnums.OK.getKey().equals(resp.getStatus()) ? what : -1;
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_DATA", resp.getResult());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * If building or sending the request throws, the exception is printed and the handler gets
     * no message.
     */
    class RequestThread implements Runnable {
        private String apiId;
        private Object object;
        private Handler handler;

        public RequestThread(String apiId, Object object, Handler handler) {
            this.apiId = apiId;
            this.object = object;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                StringBuilder parameter = createRequestParameter(apiId, object);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(handler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
