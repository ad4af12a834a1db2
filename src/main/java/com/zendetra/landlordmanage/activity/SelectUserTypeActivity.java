package com.zendetra.landlordmanage.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.common.Constant;

/**
 * 选择用户类型: the first screen without a saved login (and the one shown after logging out or
 * switching server). The user says whether they are a landlord (user type 1, the H side of the
 * server) or a tenant (user type 2, the T side); the app switches to that side's POST entry and
 * opens that side's login screen. When the login succeeds (the login screen answers RESULT_OK),
 * this screen closes too.
 */
public class SelectUserTypeActivity extends BaseActivity {

    public static final int USER_TYPE_LANDLORD = 1;
    public static final int USER_TYPE_TENANT = 2;

    /** Request code of the login screen started from here. */
    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_type);
        BaseApplication.getInstance().addActivity(this);
    }

    /**
     * 我是房东
     */
    public void onLandlordEvent(View view) {
        selectUserType(USER_TYPE_LANDLORD);
    }

    /**
     * 我是租客
     */
    public void onTenantEvent(View view) {
        selectUserType(USER_TYPE_TENANT);
    }

    /**
     * Switches the POST entry to the side of userType (1 landlord, 2 tenant), remembers the type
     * and opens that side's login screen.
     */
    private void selectUserType(int userType) {
        Intent intent = new Intent();
        if (userType == USER_TYPE_TENANT) {
            Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL_T();
            intent.setClass(this, TenantLoginPWDActivity.class);
        } else {
            Constant.HTTP_POST_URL = Constant.getHTTP_POST_URL_H();
            intent.setClass(this, LandlordLoginActivity.class);
        }
        BaseApplication.getInstance().setUserType(userType);
        try {
            startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            toast("登录页面无法打开");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            finish();
        }
    }
}
