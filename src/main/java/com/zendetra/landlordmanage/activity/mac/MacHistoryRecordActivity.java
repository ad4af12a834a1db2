/*
 * Shows a paged, searchable list of MAC device records in a pull-to-refresh list, optionally
 * filtered to the device id passed in the launching intent. A refresh, started at launch, by the
 * keyboard search action or by onSearchEvent, resets the inherited page counter to 1 and calls
 * queryList. Reaching the bottom of the list increments the counter and calls queryList again.
 * queryList sends the id and the typed MAC text as request code 610007. Its handler stops the
 * matching spinner, replaces or appends adapter rows, and leaves load-more on only while the
 * current page is below the reported page count.
 */
package com.zendetra.landlordmanage.activity.mac;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zendetra.landlordmanage.bean.MacDeviceRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MacHistoryRecordActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    ItemAdapter mAdapter;
    EditText mKeyEdit;
    SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Device id taken from the intent's "id" extra; when it is null or empty the request is sent
     * without an infoId filter.
     */
    String curDeciceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        curDeciceId = getIntent().getStringExtra("id");
        initTitle("历史记录");
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        mKeyEdit = findViewById(R.id.et_keyword);
        // The listener uses mSmartRefreshLayout, which is assigned a few lines below; this works
        // because a search action can only arrive after onCreate returns. Returning false leaves
        // the keyboard's default handling of the action in place.
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The failure paths in queryList's handler undo this increment, so a failed page 2
                // puts page back to 1 and the next load-more asks for page 2 again.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reset before querying so the handler takes the page == 1 branch, which calls
                // finishRefresh and replaces the list with setNewData.
                page = 1;
                queryList();
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
        mAdapter = new ItemAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // Runs the first query through the refresh listener, so page starts at 1 and the header
        // spinner is shown.
        mSmartRefreshLayout.autoRefresh();
    }


    /**
     * Same path as the keyboard search action: a refresh that starts again from page 1 with the
     * current text.
     */
    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * The "mac" keyword is always sent, even as an empty string; only the infoId entry is left out
     * when no device id was given.
     */
    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        if(!TextUtils.isEmpty(curDeciceId)) map.put("infoId", curDeciceId);
        map.put("mac", mKeyEdit.getText().toString());
        startNetworkRequest("610007", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner is closed before the response is examined, so it stops on success,
                // on a 300 response, on a parse failure and on any other what code.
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
                            // The anonymous TypeToken subclass captures List<MacDeviceRecord> as
                            // the target type passed to stringToJsonObject.
                            List<MacDeviceRecord> list = (List<MacDeviceRecord>) stringToJsonObject(data, new TypeToken<List<MacDeviceRecord>>() {
                            }.getType());
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // Load-more is only changed when all three paging fields are present;
                            // otherwise it keeps its earlier setting. Example: page 3 with
                            // pageCount 3 turns load-more off, page 2 of 3 turns it on, and
                            // pageCount 0 on page 1 also turns it off.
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
                            // On a page 1 failure, page stays at 1 and the rows already in the
                            // adapter are left as they were.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    // Error response: shows the "msg" text and rolls back a load-more page
                    // advance, as in the parse-failure case.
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

    public static class ItemAdapter extends BaseQuickAdapter<MacDeviceRecord, BaseViewHolder> {

        public ItemAdapter() {
            super(R.layout.item_mac_device_record);
        }

        @Override
        protected void convert(BaseViewHolder helper, MacDeviceRecord item) {
            // Each row always shows its label and appends the value only when it is non-empty; the
            // distance value also gets a unit suffix, so a distance of "5" shows the label, then
            // 5, then the unit.
            helper.setText(R.id.name, TextUtils.isEmpty(item.getMac()) ? "终端MAC地址：" : "终端MAC地址：" + item.getMac())
                    .setText(R.id.phone, TextUtils.isEmpty(item.getMacFactory()) ? "终端厂家：" : "终端厂家：" + item.getMacFactory())
                    .setText(R.id.ssid, TextUtils.isEmpty(item.getSsid()) ? "WIFI名称：" : "WIFI名称：" + item.getSsid())
                    .setText(R.id.status, TextUtils.isEmpty(item.getDistance()) ? "参考距离：" : "参考距离：" + item.getDistance() + "米")
                    .setText(R.id.intime, TextUtils.isEmpty(item.getInTimes()) ? "持续时间：" : "持续时间：" + item.getInTimes())
                    .setText(R.id.type, TextUtils.isEmpty(item.getFirstDate()) ? "第一次采集时间：" : "第一次采集时间：" + item.getFirstDate())
                    .setText(R.id.lasttime, TextUtils.isEmpty(item.getLastDate()) ? "最后采集时间：" : "最后采集时间：" + item.getLastDate());
        }
    }
}
