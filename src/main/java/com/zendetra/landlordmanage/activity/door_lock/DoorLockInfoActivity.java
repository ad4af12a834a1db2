/*
 * Shows one door lock's details and acts as the hub for its actions. onCreate reads the summary
 * bean passed under "data", and initView then calls queryLockDetail, whose handler parses the
 * reply into mDoorLockDetail and fills the four text views. The authorization list, bound-person
 * list and info-change screens receive that detail object, so they stay blocked with a toast until
 * a query has succeeded; the open-record screen and unbinding need only the summary bean. A saved
 * change returns RESULT_OK under request code 0 and triggers a fresh query, and a successful
 * unbind finishes this screen with RESULT_OK.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorLockInfoBean;
import com.zendetra.landlordmanage.bean.DoorLockInfoDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * 门锁详情
 */
public class DoorLockInfoActivity extends BaseActivity{

    /**
     * Summary bean from the launching intent; its id keys both the detail query and the unbind
     * request.
     */
    DoorLockInfoBean mDoorLockInfo;
    /**
     * Set only by a successful detail query and null until then, which the detail-based buttons
     * check before opening their screens.
     */
    DoorLockInfoDetail mDoorLockDetail;

    TextView tvDeviceSn;
    TextView tvDesc;
    TextView tvName;
    TextView tvPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_info);
        mDoorLockInfo = (DoorLockInfoBean) getIntent().getSerializableExtra("data");
        initView();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one onLockInfoChangeEvent uses, so only a saved change from that
        // screen reloads the detail.
        if (resultCode == RESULT_OK && requestCode == 0){
            queryLockDetail();
        }
    }

    private void initView(){
        initTitle("门锁详情");
        // The title-bar button is made visible and relabelled so that it serves as the unbind
        // trigger on this screen.
        TextView btnUnbind = (TextView) findViewById(R.id.tv_bind);
        btnUnbind.setVisibility(View.VISIBLE);
        btnUnbind.setText("解绑");
        tvDeviceSn = (TextView) findViewById(R.id.device_id);
        tvDesc = (TextView) findViewById(R.id.desc);
        tvName = (TextView) findViewById(R.id.name);
        tvPhone = (TextView) findViewById(R.id.phone);

        findViewById(R.id.btn_5).setVisibility(View.GONE);

        queryLockDetail();
    }


    /**
     * Each value is checked with TextUtils.isEmpty, so a null or empty field shows only its label;
     * for example a null SN gives "SN：". The views are filled by position, not by their names:
     * tvDeviceSn gets the vendor, tvDesc the SN, tvName the remark and tvPhone the binding time.
     */
    private void fill2View(){
        tvDeviceSn.setText("厂商："+(TextUtils.isEmpty(mDoorLockDetail.getFactoryName()) ? "" : mDoorLockDetail.getFactoryName()));
        tvDesc.setText("SN："+(TextUtils.isEmpty(mDoorLockDetail.getSn()) ? "" : mDoorLockDetail.getSn()));
        tvName.setText("备注："+(TextUtils.isEmpty(mDoorLockDetail.getRemark()) ? "" : mDoorLockDetail.getRemark()));
        tvPhone.setText("绑定时间："+(TextUtils.isEmpty(mDoorLockDetail.getAddDate()) ? "" : mDoorLockDetail.getAddDate()));
    }

    /**
     * 解绑
     * @param view
     */
    public void onBindEvent(View view){
        if (mDoorLockInfo == null){
            toast("门锁数据错误，请重试");
        }else {
            // Unbinding waits for confirmation; the cancel button only closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("是否解绑")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request2Unbind();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create().show();
        }

    }

    /**
     * 授权列表
     * @param view
     */
    public void onAuthorityListEvent(View view){
        if (mDoorLockInfo == null || mDoorLockDetail == null){
            toast("门锁数据错误，请重试");
        }else {
            Intent intent = new Intent(this, DoorLockAuthorityListActivity.class);
            intent.putExtra("data", mDoorLockDetail);
            startActivity(intent);
        }
    }

    /**
     * 绑定人列表
     * @param view
     */
    public void onBindedPersonEvent(View view){
        if (mDoorLockInfo == null || mDoorLockDetail == null){
            toast("门锁数据错误，请重试");
        }else {
            Intent intent = new Intent(this, DoorLockBindedPersonActivity.class);
            intent.putExtra("data", mDoorLockDetail);
            startActivity(intent);
        }

    }

    /**
     * 开门记录
     * @param view
     */
    public void onOpenRecordEvent(View view){
        if (mDoorLockInfo == null){
            toast("门锁数据错误，请重试");
        }else {
            Intent intent = new Intent(this, DoorLockRecordListActivity.class);
            // Unlike the other screens, the record list gets the summary bean, so it can open
            // before the detail query returns.
            intent.putExtra("data", mDoorLockInfo);
            startActivity(intent);
        }
    }

    /**
     * 门锁信息变更
     * @param view
     */
    public void onLockInfoChangeEvent(View view){
        if (mDoorLockInfo == null || mDoorLockDetail == null){
            toast("门锁数据错误，请重试");
        }else {
            Intent i = new Intent(this, DoorLockInfoChangeActivity.class);
            i.putExtra("data", mDoorLockDetail);
            // Started for a result so that a successful save, reported as RESULT_OK with code 0,
            // refreshes this screen in onActivityResult.
            startActivityForResult(i, 0);
        }

    }

    /**
     * 解绑网络请求
     */
    private void request2Unbind(){
        Map<String, Object> map = new HashMap<>();
        map.put("id", mDoorLockInfo.getId());
        startNetworkRequest("510002", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                String resultStr = bundle.getString("msg");
                // 200 toasts the server message, sets RESULT_OK and closes the screen; 300 only
                // toasts; any other code is ignored and the screen stays open.
                switch (msg.what) {
                    case 200:
                        toast(resultStr);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 300:
                        toast(resultStr);
                        break;
                }
            }
        });
    }

    /**
     * 门锁信息详情
     */
    private void queryLockDetail(){
        Map<String, Object> map = new HashMap<>();
        map.put("id", mDoorLockInfo.getId());
        startNetworkRequest("510005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // On 200 the "result" JSON string is parsed into DoorLockInfoDetail and shown; on
                // 300 the "msg" text is toasted and any earlier detail stays in place.
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        mDoorLockDetail = (DoorLockInfoDetail) stringToJsonObject(result, new TypeToken<DoorLockInfoDetail>() {}.getType());
                        fill2View();
                        break;
                    case 300:
                        String resultStr = bundle.getString("msg");
                        toast(resultStr);
                        break;
                }
            }
        });
    }

}
