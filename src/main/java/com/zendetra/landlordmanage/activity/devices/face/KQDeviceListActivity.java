package com.zendetra.landlordmanage.activity.devices.face;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.common.RequestAPIConstans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门禁设备: the face-recognition access devices bound to one house (the "houseId" extra), opened
 * from the house detail. The title bar's 绑定 binds another device to the house
 * (FaceDeviceAddActivity, face type); a tap on a row opens that device's information screen
 * (FaceDeviceInfoActivity), where it can be unbound and faces handed out. A successful bind or
 * unbind (RESULT_OK) reloads the list.
 */
public class KQDeviceListActivity extends BaseActivity {

    /** Request code of the device information screen (the bind screen answers on 10). */
    private static final int REQUEST_DEVICE_INFO = 11;
    private static final int REQUEST_BIND = 10;

    String houseId;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    ItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kq_device_list);
        BaseApplication.getInstance().addActivity(this);
        houseId = getIntent().getStringExtra("houseId");
        initView();
    }

    private void initView() {
        initTitle("门禁设备");
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        mSmartRefreshLayout = findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // A house has few devices: the server answers all of them at once, so there is no
        // load-more.
        mSmartRefreshLayout.setEnableLoadmore(false);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                queryDeviceList();
            }
        });
        mRecyclerview = findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ItemAdapter();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.itemview) {
                    openDeviceInfo((DeviceInfo) adapter.getItem(position));
                }
            }
        });
        mRecyclerview.setAdapter(mAdapter);
        // Fires onRefresh, so the first load goes the same way as a pull.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * 绑定: binds a face-recognition device to this house.
     */
    public void onBindEvent(View view) {
        FaceDeviceAddActivity.launch(this, FaceDeviceAddActivity.LAUNCH_TYPE_FACE, houseId);
    }

    private void openDeviceInfo(DeviceInfo device) {
        if (device == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, FaceDeviceInfoActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("house_id", houseId);
        try {
            startActivityForResult(intent, REQUEST_DEVICE_INFO);
        } catch (ActivityNotFoundException e) {
            toast("设备信息页面无法打开");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_BIND || requestCode == REQUEST_DEVICE_INFO) && resultCode == RESULT_OK) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    /**
     * 终端列表 of the house: the devices bound with the house as "eId". The answer's result is the
     * list of devices; an error answer shows its message and keeps the list.
     */
    private void queryDeviceList() {
        Map<String, Object> map = new HashMap<>();
        map.put("eId", houseId);
        startNetworkRequest(RequestAPIConstans.API_WULIAN_DEVICE_LIST, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mSmartRefreshLayout.finishRefresh();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        List<DeviceInfo> list = stringToJsonObject(bundle.getString("result"),
                                new TypeToken<List<DeviceInfo>>() {
                                }.getType());
                        mAdapter.setNewData(list);
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * One device per row: name, SN, remark and the date it was bound; the label is always shown
     * and the value only when there is one.
     */
    public static class ItemAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

        public ItemAdapter() {
            super(R.layout.item_kq_device_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceInfo item) {
            helper.addOnClickListener(R.id.itemview);
            helper.setText(R.id.tv_name, "名称：" + valueOf(item.getName()))
                    .setText(R.id.tv_sn, "SN：" + valueOf(item.getSn()))
                    .setText(R.id.tv_remark, "备注：" + valueOf(item.getRemark()))
                    .setText(R.id.tv_time, "绑定时间：" + valueOf(item.getAddDate()));
        }

        private static String valueOf(String value) {
            return TextUtils.isEmpty(value) ? "" : value;
        }
    }
}
