/*
 * Lists door-access devices in a pull-to-refresh list and lets the user ask to open one. A refresh
 * resets the page counter to 1, and load-more increments it. Both then call queryList (request
 * 130002), whose handler replaces the list on page 1 and appends on later pages. It turns
 * load-more off once the page reaches the server's pageCount. Tapping tv_menu2 on a row sends that
 * device's id under request 130001 and shows the server's message.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenantMJDeviceListActivity extends BaseActivity {
    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;
    ItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_mj_list);
        initView();
    }

    private void initView() {
        initTitle("门禁设备列表");

        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartrefreshlayout);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        smartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The counter is bumped before the request. queryList rolls it back if that page
                // fails.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                queryList();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Rows use item_zk_mj_list. The adapter's convert registers tv_menu2 as the clickable
        // child that the listener below receives.
        recyclerView.setAdapter(mAdapter = new ItemAdapter(R.layout.item_zk_mj_list));
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is looked up by position in the adapter's current data, so it reflects
                // the latest replace or append.
                DeviceInfo item = (DeviceInfo) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_menu2: {
                        request2OpenDoor(item);
                    }
                    break;
                }
            }
        });
        // Starts a refresh as if the user had pulled, which runs onRefresh and so the first query
        // with page 1.
        smartRefreshLayout.autoRefresh();
    }

    /**
     * Both response codes only toast the server's msg, so success and failure differ to the user
     * only in that text.
     */
    private void request2OpenDoor(DeviceInfo deviceInfo) {
        Map<String, Object> param = new HashMap<>();
        param.put("entranceId", deviceInfo.getId());
        LoadDialog.show(this);
        startNetworkRequest("130001", param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                final Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        toast(bundle.getString("msg"));
                    }
                    break;
                    case 300: {
                        toast(bundle.getString("msg"));
                    }
                    break;
                }
            }
        });
    }

    private void queryList() {
        Map<String, Object> param = new HashMap<>();
        // The parameter map is empty. Whether the result replaces or extends the list is decided
        // in the handler from page.
        startNetworkRequest("130002", param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                // Ends whichever animation started this request. Page 1 means a refresh; any
                // higher page means a load-more.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadmore();
                }
                switch (msg.what) {
                    case 200: {
                        String result = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A success response without a data key leaves the list unchanged.
                            if (jsonObject.has("data")) {
                                Type type = new TypeToken<List<DeviceInfo>>() {
                                }.getType();
                                List<DeviceInfo> deviceInfoList = (List<DeviceInfo>) stringToJsonObject(jsonObject.getString("data"), type);
                                if (page == 1) {
                                    mAdapter.setNewData(deviceInfoList);
                                } else {
                                    mAdapter.addData(deviceInfoList);
                                }

                                // Load-more is toggled only when both pageCount and recordCount
                                // are present. For example, pageCount 3 with page 3 disables it,
                                // while page 2 leaves it on.
                                if (jsonObject.has("pageCount") && jsonObject.has("recordCount")) {
                                    int pc = jsonObject.getInt("pageCount");
                                    if (page >= pc) {
                                        smartRefreshLayout.setEnableLoadmore(false);
                                    } else {
                                        smartRefreshLayout.setEnableLoadmore(true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Undoing the increment keeps page on the last loaded page, so the
                            // next load-more asks for the failed page again. For example, if page
                            // 3 fails, page returns to 2 and the next pull requests 3. Page 1 is
                            // never lowered.
                            if (page > 1) {
                                page--;
                            }
                        }
                    }
                    break;
                    case 300: {
                        toast(bundle.getString("msg"));
                        // Same rollback as for a parse failure, applied here to a 300 response.
                        if (page > 1) {
                            page--;
                        }
                    }
                    break;
                }
            }
        });
    }

    public class ItemAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {
        public ItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceInfo item) {
            // Registering tv_menu2 here is what routes taps on it to the activity's child-click
            // listener.
            helper.addOnClickListener(R.id.tv_menu2);
            helper.setVisible(R.id.tv_alarm_record, false);
            // When the app's TextUtils reports sn or name as empty, only the label prefix is shown
            // instead of appending an empty value.
            helper.setText(R.id.tv_address, item.getAddress())
                    .setText(R.id.tv_imei, TextUtils.isEmpty(item.getSn()) ? "设备号：" : "设备号：" + item.getSn())
                    .setText(R.id.tv_remark, TextUtils.isEmpty(item.getName()) ? "设备名称：" : "设备名称：" + item.getName());
        }
    }
}
