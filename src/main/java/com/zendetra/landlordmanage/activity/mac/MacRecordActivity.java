/*
 * Shows a paged, searchable list of MAC capture records for the id passed in the launching intent.
 * onCreate wires up the keyword field, the pull-to-refresh layout and the list, then starts a
 * refresh. Refresh and load-more both go through queryList, which sends the id and the keyword as
 * request 610003 and hands the reply to a Handler. That handler fills or extends ItemAdapter and
 * decides whether more pages may be loaded. It shares the inherited page counter with the two
 * refresh callbacks.
 */
package com.zendetra.landlordmanage.activity.mac;

import android.content.Intent;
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

public class MacRecordActivity extends BaseActivity {

    /**
     * Record id read from the "id" intent extra; it may be null or empty, and then queryList sends
     * no infoId filter.
     */
    String curDeciceId;

    EditText mKeyEdit;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerView;
    ItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        ((TextView) findViewById(R.id.tv_bind)).setVisibility(View.VISIBLE);
        curDeciceId = getIntent().getStringExtra("id");
        initTitle("记录");
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        // The keyboard's search key triggers the same refresh as pulling down. The listener reads
        // mSmartRefreshLayout, which is assigned further down; this works because the callback
        // only runs after onCreate has finished. Returning false leaves the event unconsumed, so
        // the editor's default handling still runs.
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });


        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));

        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Page is advanced before querying; if the request fails, the handler steps it
                // back so the next load-more asks for the same page again.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts from page 1, which makes the handler replace the
                // adapter's data rather than append to it.
                page = 1;
                queryList();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mAdapter = new ItemAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // Starts the first load; the layout calls onRefresh, which sets page to 1 and queries.
        mSmartRefreshLayout.autoRefresh();
    }

    public void onBindEvent(View view) {
        Intent intent = new Intent(this, MacRecordActivity.class);
        intent.putExtra("id", curDeciceId);
        startActivityForResult(intent, 0);
    }

    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Builds the filter from the current id and keyword text; an empty keyword is still sent, as
     * an empty mac value.
     */
    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(curDeciceId)) {
            map.put("infoId", curDeciceId);
        }
        map.put("mac", mKeyEdit.getText().toString());

        startNetworkRequest("610003", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The running animation is stopped, chosen by page, before the result is looked
                // at, so the spinner ends on success and failure alike.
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
                            List<MacDeviceRecord> list = (List<MacDeviceRecord>) stringToJsonObject(data,
                                    new TypeToken<List<MacDeviceRecord>>() {
                                    }.getType());
                            // Page 1 replaces the list and later pages append. For example, one
                            // load-more after a refresh makes page 2, and its records are added
                            // below the first page's.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }

                            // Load-more is only toggled when the reply carries all three paging
                            // keys; otherwise it keeps its previous state. With pageCount 3, page
                            // 3 disables it and page 2 enables it.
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
                            // Parsing failed, so the step made by onLoadmore is undone; page 1 is
                            // never lowered.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        if (page > 1) {
                            page--;
                        }
                        break;
                    default:
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Read-only row adapter that binds each MacDeviceRecord into item_mac_device_record as
     * labelled text lines and registers no clickable child views.
     */
    public static class ItemAdapter extends BaseQuickAdapter<MacDeviceRecord, BaseViewHolder> {

        public ItemAdapter() {
            super(R.layout.item_mac_device_record);
        }

        @Override
        protected void convert(BaseViewHolder helper, final MacDeviceRecord item) {
            // Each label is always shown, followed by the value only when that value is non-empty.
            // The distance also gets the 米 (metre) suffix only when present, so a missing distance
            // renders as the bare label.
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
