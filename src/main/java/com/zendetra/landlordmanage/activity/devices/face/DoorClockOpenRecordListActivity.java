/*
 * Lists door-opening records for the device passed in the doorclock_info extra, with
 * pull-to-refresh, load-more paging and a keyword search. Refreshes start on creation, from the
 * keyboard search action, from onSearchEvent or after a successful return from request code 0, and
 * each resets page to 1 and calls querySmokeList. That method sends the device id and any keyword,
 * and its handler replaces or appends rows, switches load-more from pageCount and rolls page back
 * when a load-more fails.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.bean.DoorClockOpenDoorRecordBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorClockOpenRecordListActivity extends BaseActivity {

    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    DeviceInfo smokeInfo;
    DoorClockOpenRecordListAdapter mAdapter;
    EditText mKeyEdit;
    DoorClockOpenRecordListActivity mContext;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from a launch with request code 0 reloads the list from page 1.
        if (resultCode == RESULT_OK && requestCode == 0) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_list);
        // querySmokeList dereferences this on every request, so the activity must be started with
        // a DeviceInfo under this key.
        smokeInfo = (DeviceInfo) getIntent().getSerializableExtra("doorclock_info");
        initView();
    }

    protected void initView() {
        mContext = this;
        initTitle("开门记录");
        mKeyEdit = findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the action unconsumed after the refresh starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more stays off until a response reports more pages than the current one.
        mSmartRefreshLayout.setEnableLoadmore(false);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // The handler undoes this increment if the request fails, so the next load-more
                // asks for the same page.
                page++;
                querySmokeList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                querySmokeList();
            }
        });
        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        // 1 is the vertical orientation, giving a divider between rows.
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, 1));
        mAdapter = new DoorClockOpenRecordListAdapter();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DeviceInfo bean = (DeviceInfo) adapter.getItem(position);
                switch (view.getId()) {

                }
            }
        });
        mRecyclerview.setAdapter(mAdapter);
        // Starts the first load straight away; the refresh listener sets page to 1.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Reruns the search from page 1 with the current keyword text.
     */
    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }

    private void querySmokeList() {
        Map<String, Object> map = new HashMap<>();
        map.put("entranceId",smokeInfo.getId());
        // A blank keyword leaves name out of the request, so only entranceId is sent.
        if (!TextUtils.isEmpty(mKeyEdit.getText().toString())) {
            map.put("name", mKeyEdit.getText().toString());
        }
        startNetworkRequest("500014", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // page == 1 identifies a refresh and anything higher a load-more; the matching
                // indicator is stopped before parsing.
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
                            // getString throws JSONException when data is missing, so such a body
                            // goes to the catch block and, on a load-more, rolls page back.
                            String data = resultObj.getString("data");
                            List<DoorClockOpenDoorRecordBean> list = (List<DoorClockOpenDoorRecordBean>) BaseActivity.stringToJsonObject(data,
                                    new TypeToken<List<DoorClockOpenDoorRecordBean>>() {
                                    }.getType());
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // Load-more is toggled only when all three paging keys are present,
                            // e.g. page 2 with pageCount 2 turns it off.
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")) {
                                int pc = resultObj.getInt("pageCount");
                                if (page >= pc) {
                                    mSmartRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Failures lower page only above 1, so a failed load-more of page 4
                            // leaves page at 3.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    // A 300 response shows its msg text and undoes a load-more increment the same
                    // way.
                    case 300:
                        toast(bundle.getString("msg"));
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }
}
