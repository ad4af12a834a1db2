package com.zendetra.landlordmanage.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;

/**
 * 联系我们: names the app and its installed version and leads to the feedback screen, through
 * which users reach the app's team. The title bar's back closes it.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        BaseApplication.getInstance().addActivity(this);
        initTitle("联系我们");
        ((TextView) findViewById(R.id.tv_app_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tv_version)).setText("当前版本：" + getVersionName());
    }

    /**
     * 意见反馈
     */
    public void handler_feed(View v) {
        ChangeActivityFunc.enter_activity_slide(this, FeedBackActivity.class);
    }

    /** The installed version name (e.g. "1.0"); "" when it cannot be read. */
    private String getVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
