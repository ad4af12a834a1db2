/*
 * Tenant personal-centre screen: fills the name and avatar, then sends each menu tap to another
 * screen. The public methods that take a View are not wired in this code. They have the signature
 * Android requires for handlers named in a layout's onClick attribute. Permission results are
 * forwarded to EasyPermissions with this activity as the receiver, whether they come through the
 * tab host or straight to the activity.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.utils.OnTabActivityResultListener;

import pub.devrel.easypermissions.EasyPermissions;

public class TenantPersonalActivity extends BaseActivity implements OnTabActivityResultListener {
    /**
     * Hides the inherited mContext with a field of this class's own type, so helper calls below
     * receive this activity.
     */
    TenantPersonalActivity mContext = this;
    private ImageView iv_head;
    private TextView tv_name, tv_duty;

    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_personal);
        BaseApplication.getInstance().addActivity(this);
        initView();
    }

    /**
     * Empty: any result forwarded by the tab host is dropped, including request code 1 from
     * handler_smrz.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void handler_smrz(View view) {
        Intent intent = new Intent(this, TenantRegisterPersonActivity2.class);
        // Request code 1; this class never reads the result, and onTabActivityResult, where a tab
        // host would forward it, does nothing.
        startActivityForResult(intent, 1);
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onTabRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Path for results forwarded by the tab host. Passing this lets EasyPermissions call back
        // into this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Path for results delivered to the activity itself: the base class handles them first,
        // then EasyPermissions receives the same arrays.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }


    private void initView() {
        findViewById(R.id.ll_back).setVisibility(View.GONE);
        mImageLoader = new ImageLoader(mContext);
        tv_duty = (TextView) findViewById(R.id.tv_duty);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        initTitle("个人中心");

        // The in-memory user supplies only the name. A blank name leaves the layout's default
        // text, and no user leaves both labels untouched.
        UserBean user = BaseApplication.getInstance().getUser_2();
        if (user != null) {
            // duty is always empty, so tv_duty is cleared whenever a user exists.
            String duty = "";
            tv_duty.setText(duty);
            if (StringUtils.isNotBlank(user.getName()))
                tv_name.setText(user.getName());
        }
        // The avatar comes from the stored user record, not the in-memory user. Its path is
        // relative: a stored "a/b.jpg" is loaded from Constant.getHTTP_FILE_URL() followed by
        // "a/b.jpg".
        Userdata userdata = getUserDataForSharedPreferences(TenantPersonalActivity.this);
        if (userdata != null) {
            if (!TextUtils.isEmpty(userdata.getHeadPhotoUrl())) {
                mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + userdata.getHeadPhotoUrl(), iv_head, mContext, true, false);

            }
        }
    }

    public void handler_checkin_record(View view) {
        Intent intent = new Intent(this, TenantCheckInRecordListActivity.class);
        startActivity(intent);
    }

    public void onMJEvent(View view) {
        Intent intent = new Intent(this, TenantMJDeviceListActivity.class);
        startActivity(intent);
    }

    public void onFavoriteEvent(View view) {
        Intent intent = new Intent(this, HouseListActivity.class);
        // The mode extra selects HouseListActivity's favourite mode.
        intent.putExtra("mode", HouseListActivity.MODE_FAVORITE);
        startActivity(intent);
    }

    /**
     * 个人资料
     */
    public void handler_personalinfo(View v) {
        // From here on, navigation goes through ChangeActivityFunc's slide transition; the
        // handlers above use plain intents.
        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPersonal.class);
    }

    /**
     * 设置
     */
    public void handler_setting(View v) {
        ChangeActivityFunc.enter_activity_slide(mContext, SettingActivity.class);
    }


    /**
     * 意见反馈
     */
    public void handler_feed(View v) {
        ChangeActivityFunc.enter_activity_slide(mContext, FeedBackActivity.class);

    }

    /**
     * 服务协议
     */
    public void handler_protocol(View v) {

        ChangeActivityFunc.enter_activity_slide(mContext, ProtocolActivity.class);
    }

    /**
     * 联系我们
     */
    public void handler_contact(View v) {
        ChangeActivityFunc.enter_activity_slide(mContext, ContactUsActivity.class);
    }


}
