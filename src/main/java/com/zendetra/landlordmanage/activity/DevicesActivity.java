/*
 * Device menu screen with public View-taking handlers: the flow handler opens FlowListActivity,
 * while the camera and smoke handlers open DevicesListActivity with the matching DEVICE_TYPE
 * extra. The tab result and permission callbacks have empty bodies.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.utils.OnTabActivityResultListener;

public class DevicesActivity extends BaseActivity implements OnTabActivityResultListener {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        initView();
    }

    private void initView() {
    }

    public void onFlowEvent(View view) {
        Intent intent = new Intent(mContext, FlowListActivity.class);
        startActivity(intent);
    }

    public void onCameraEvent(View view) {
        Intent intent = new Intent(mContext, DevicesListActivity.class);
        // DevicesListActivity switches on this extra to choose its list API and title.
        intent.putExtra("DEVICE_TYPE", DevicesListActivity.DEVICE_CAMERA);
        startActivity(intent);
    }

    public void onSmokeEvent(View view) {
        Intent intent = new Intent(mContext, DevicesListActivity.class);
        intent.putExtra("DEVICE_TYPE", DevicesListActivity.DEVICE_SMOKE);
        startActivity(intent);
    }

    /**
     * This callback and the permission callback both ignore whatever is routed to them.
     */
    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onTabRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
