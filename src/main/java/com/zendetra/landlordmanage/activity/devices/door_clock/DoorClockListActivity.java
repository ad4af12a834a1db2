/*
 * Shows a searchable, pull-to-refresh list of door access devices, and lets the user open a door,
 * unbind a device, view a device's details or go on to adding one. Every load goes through the
 * refresh layout. Its refresh callback resets page to 1 and its load-more callback advances it,
 * and both call queryDoorClockList, whose handler replaces or appends rows and stops the matching
 * spinner. Searching, a RESULT_OK return from the detail screen and a successful unbind all reload
 * by calling autoRefresh rather than querying directly, so page is reset first. The page counter
 * is shared between these callbacks and the response handler.
 */
package com.zendetra.landlordmanage.activity.devices.door_clock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.DoorClockInfoActivity;
import com.zendetra.landlordmanage.activity.devices.DeviceAddActivity;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.bean.DoorClockInfoBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//门禁设备列表
public class DoorClockListActivity extends BaseActivity {
    EditText mKeyEdit;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    DoorClockListAdapter mAdapter;
    /**
     * Holds the activity itself so the anonymous listeners can pass it as a Context.
     */
    DoorClockListActivity mContext;
    /**
     * Intent extra key under which the caller puts the HouseDetailBean that onBindEvent forwards.
     */
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used when a row opens DoorClockInfoActivity, so only a
        // RESULT_OK return from that screen triggers a reload.
        if (resultCode == RESULT_OK && requestCode == 0) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_list);
        initView();
    }

    protected void initView() {
        mContext = this;
        initTitle("门禁设备列表");
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        //监听搜索事件
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor also run its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });

        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        // 设置经典样式的 Header
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // 设置经典样式的 Footer
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load more stays off until a response reports more pages than the current one.
        mSmartRefreshLayout.setEnableLoadmore(false);//禁止加载更多
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
                queryDoorClockList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from the first page, so the response handler replaces
                // the list instead of appending to it.
                page = 1;
                queryDoorClockList();
            }
        });

        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mAdapter = new DoorClockListAdapter();

        mRecyclerview.setAdapter(mAdapter);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.item_view:
                        Intent intent = new Intent(mContext, DoorClockInfoActivity.class);
                        // Converts the row by serializing it to JSON with Gson and reading that
                        // JSON back as a DoorClockInfoBean, so only fields whose JSON names match
                        // carry over.
                        intent.putExtra("DOOR_CLOCK", (DoorClockInfoBean) stringToJsonObject(new Gson().toJson(deviceInfo), DoorClockInfoBean.class));
                        startActivityForResult(intent, 0);
                        break;

                    case R.id.tv_open_door:
                        openDoorClock(deviceInfo);
                        break;

                    case R.id.tv_unbind:
                        new AlertDialog.Builder(mContext).setMessage("是否解绑该门禁设备")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doorClockUnbind(deviceInfo);
                                    }
                                }).create().show();
                        break;
                }
            }
        });
        // The first load starts only after the listener and adapter are set, because autoRefresh
        // reaches queryDoorClockList through the refresh listener.
        mSmartRefreshLayout.autoRefresh();
    }

    public void onBindEvent(View view){
        // Passes on the house detail extra this activity was started with, or null if none was
        // given.
        DeviceAddActivity.launch(this, DeviceAddActivity.LAUNCH_TYPE_SXT, (HouseDetailBean)getIntent().getSerializableExtra(HOUSE_DETAIL));
    }

    private void openDoorClock(DeviceInfo deviceInfo) {
        // The device object itself is sent as the request body, and both reply codes just show the
        // returned message.
        startNetworkRequest("004010", deviceInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    private void doorClockUnbind(DeviceInfo deviceInfo) {
        startNetworkRequest("004002", deviceInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        // After a successful unbind the list reloads from page 1, so the removed
                        // device drops out.
                        mSmartRefreshLayout.autoRefresh();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }

    private void queryDoorClockList() {
        Map<String, Object> map = new HashMap<>();
        // The address filter is sent only when the keyword is non-empty, so an empty box requests
        // the list without a filter.
        if (!TextUtils.isEmpty(mKeyEdit.getText().toString())) {
            map.put("address", mKeyEdit.getText().toString());
        }
        startNetworkRequest("004005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner is stopped before parsing, so it ends even when the body fails to
                // parse or the 300 branch runs. Page tells which of the two gestures started this
                // request.
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }

                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            List<DeviceInfo> list = (List<DeviceInfo>) BaseActivity.stringToJsonObject(data, new TypeToken<List<DeviceInfo>>() {
                            }.getType());
                            // Page 1 replaces the adapter's rows, and later pages append to them.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }

                            // Load more is toggled only when all three paging fields are present,
                            // and otherwise keeps its last state. For example, with pageCount 3,
                            // page 1 enables it and page 3 disables it.
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")) {
                                int pc = resultObj.getInt("pageCount");
                                if (page >= pc) {
                                    mSmartRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }

                        } catch (JSONException e) {
                            // A malformed body is logged, a failed load-more page is stepped
                            // back, and the list keeps its earlier rows.
                            e.printStackTrace();
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        // Stepping page back after a failed load-more makes the next attempt
                        // request the same page again, and page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }
}
