/*
 * Runs the startup screen. On first launch it shows a privacy consent dialog, and once the user
 * agrees, or on later launches, it waits on a background thread. The thread then reads the saved
 * user and passes a code to delayDoneHandler. The handler runs on the main thread and switches the
 * request base URL for landlord or tenant users before opening the matching home screen, or the
 * user-type selection screen when no user is saved. The consent flag and the saved user both live
 * in the "data" preferences.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

public class StartActivity extends BaseActivity {
    private StartActivity mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        BaseApplication.getInstance().addActivity(this);
        initSharedPreferences(mContext);
        // The "yinsi" flag defaults to false and is written true only by the agree button.
        boolean isFirst = SharedPreferenceUtils.getBoolean(this, "data", "yinsi", false);
        if (!isFirst) {
            showYinSiDialog();
        } else {
            new Thread(new DelayThread()).start();
        }
    }

    /**
     * 创建用户隐私------开始
     */
    Dialog yinsiDialog;

    public void showYinSiDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_yinsiquanxian, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        String appName = getResources().getString(R.string.yinsi_str);
        SpannableStringBuilder contentSpan = new SpannableStringBuilder(appName);
        // Characters 32 to 38 of the string resource are tinted and, below, made clickable over
        // the same range, so the resource text must be at least 39 characters long.
        contentSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#C89C3C")), 32, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //此处设置你要改变的文字的范围
        // 设置超链接
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Opens YinSiWebActivity; the movement method set just above is what lets the span receive
        // taps.
        contentSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(StartActivity.this, YinSiWebActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 32, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(contentSpan);
        view.findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the app screen without saving the flag, so the dialog appears
                // again on the next launch.
                yinsiDialog.dismiss();
                finish();
            }
        });
        // A white highlight color keeps the link from being tinted while it is pressed.
        content.setHighlightColor(Color.parseColor("#ffffff"));
        view.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yinsiDialog.dismiss();
                // The flag is saved before the delay thread starts, so later launches skip the
                // dialog.
                SharedPreferenceUtils.saveBoolean(StartActivity.this, "data", "yinsi", true);
                new Thread(new DelayThread()).start();
            }
        });
        yinsiDialog = new Dialog(this, R.style.AlertDialog);
        yinsiDialog.setContentView(view);
        //重新设置dialog高度
        WindowManager.LayoutParams lp = yinsiDialog.getWindow().getAttributes();
        lp.height = getResources().getDimensionPixelSize(R.dimen.dp360);
        yinsiDialog.getWindow().setAttributes(lp);
        // Back and outside taps are blocked, leaving the two buttons as the only way out.
        yinsiDialog.setCancelable(false);
        yinsiDialog.setCanceledOnTouchOutside(false);
        yinsiDialog.show();
    }
    /**
     * 创建用户隐私------结束
     */

    @SuppressLint("HandlerLeak")
    Handler delayDoneHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The code comes from DelayThread: 0 means no saved user or an error, and any other
            // value is the saved user's type; a code outside 0 to 2 starts no screen.
            switch (msg.what) {
                case 0:
                    //登录首页
                    Intent intent = new Intent(mContext, SelectUserTypeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // Code 1 points requests at the H base URL before opening the landlord tabs.
                case 1:
                    //切换域名地址
                    Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL_H();
                    //从房东端登录
                    Intent intent2 = new Intent(mContext, LandlordTabActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
                // Code 2 points requests at the T base URL before opening the tenant tabs.
                case 2:
                    //切换域名地址
                    Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL_T();
                    //从房客端登录
                    Intent intent3 = new Intent(mContext, TenantTabActivity2.class);
                    startActivity(intent3);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs off the main thread, so the two second wait and the preference read do not block the
     * UI, and the result goes back through delayDoneHandler.
     */
    class DelayThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(2 * 1000);
                //初始值为空，如果值不为空，即为登录状态
                String result = SharedPreferenceUtils.getString(mContext, "data", "user", "");
                Message message = new Message();
                // A saved user JSON is parsed and stored on the application, and its user type
                // becomes the message code, e.g. type 2 routes to the tenant tabs.
                if (StringUtils.isNotBlank(result)) {
                    UserBean user = (UserBean) stringToJsonObject(result, new TypeToken<UserBean>() {
                    }.getType());
                    BaseApplication.getInstance().setUser(user);
                    BaseApplication.getInstance().setUserType(user.getUserType());
                    message.what = user.getUserType();
                } else {
                    message.what = 0;
                }
                delayDoneHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                delayDoneHandler.sendEmptyMessage(0);
            }
        }
    }

}
