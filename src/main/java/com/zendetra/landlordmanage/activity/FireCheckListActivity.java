/*
 * Shows the fire-check records of one house in a pull-to-refresh list and opens a record when a
 * row's child view is tapped. onCreate reads the house id from the intent before initView, because
 * initView ends with autoRefresh, which calls requestFireCheckList, and that request sends
 * houseId. The network Handler stops the refresh animation, then either replaces the adapter data
 * with the parsed list or shows the server message. A tapped record starts FireCheckActivity with
 * the same house id and the record's id.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FireCheckListItemAdapter;
import com.zendetra.landlordmanage.bean.FireCheckInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FireCheckListActivity extends BaseActivity {

    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    FireCheckListItemAdapter mAdapter;
    private String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_search);
        // Must run before initView, since initView's autoRefresh starts a request that reads
        // houseId.
        getIntentData();
        initView();
    }

    @Override
    public void handler_back(View v) {
        finish();
    }

    private void initView() {
        initTitle("消防检查");
        findViewById(R.id.fl_search).setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-down refresh is enabled: the request carries no page parameter and each
        // response replaces the whole list.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新
                requestFireCheckList();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter = new FireCheckListItemAdapter(R.layout.item_fire_check_list));
        // Fires for child views inside a row; the clicked row's bean supplies the record id passed
        // on with the house id.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                FireCheckInfoBean bean = (FireCheckInfoBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(FireCheckListActivity.this, FireCheckActivity.class);
                intent.putExtra("HOUSE_ID", houseId);
                intent.putExtra("fire_check_info_id", bean.getId());
                startActivity(intent);
            }
        });

        // autoRefresh shows the header and calls the listener above, so the first load takes the
        // same path as a manual pull.
        refreshLayout.autoRefresh();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras houseId stays null and is still put into the request map.
        if (bundle != null) {
            houseId = bundle.getString("HOUSE_ID");
        }
    }

    /**
     * 获取消防检查列表信息
     */
    @SuppressLint("HandlerLeak")
    private void requestFireCheckList() {
        Map<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        // The Handler runs on the UI thread and branches on msg.what: 200 carries the response in
        // "result", 300 carries a message in "msg".
        startNetworkRequest("200106", map, new Handler() {
            @SuppressLint("InflateParams")
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Called before the switch so the header stops spinning for every outcome,
                // including unknown codes.
                refreshLayout.finishRefresh();
                String result = null;
                switch (msg.what) {
                    case 200:
                        try {
                            // The list is the "data" field of the response JSON; a missing field
                            // throws JSONException, which is only logged and leaves the old rows
                            // in place.
                            result = new JSONObject(bundle.getString("result")).getString("data");
                            List<FireCheckInfoBean> fireCheckInfoList = (List<FireCheckInfoBean>) stringToJsonObject(result, new TypeToken<List<FireCheckInfoBean>>() {
                            }.getType());
                            // setNewData replaces the rows rather than appending, so repeated
                            // refreshes never duplicate records.
                            mAdapter.setNewData(fireCheckInfoList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 300:
                        toast(bundle.getString("msg"));
                        break;

                    default:
                        break;
                }
            }
        });
    }

}
