/*
 * Shows the door-opening records of one entrance in a paged list with pull-to-refresh and
 * load-more. A refresh sets page to 1 and a load-more adds one to it; both then call queryList,
 * which sends the entrance id and handles the reply in a Handler. The Handler stops the matching
 * animation, parses the "data" array into FaceOpenRecordBean items, and replaces or appends them
 * depending on page. It uses pageCount to switch load-more on or off, and steps page back when a
 * request fails. The "id" extra is read before autoRefresh starts the first load.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FaceOpenRecordBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenRecordListActivity extends BaseActivity {
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerView;
    ItemAdapter mAdapter;

    /**
     * Entrance id from the intent extra "id", sent as "entranceId" with every query; null when the
     * extra is absent.
     */
    String curDeciceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initTitle("开门记录");
        // The shared activity_person layout has select and search controls that this screen hides.
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        findViewById(R.id.btn_search).setVisibility(View.GONE);

        curDeciceId = getIntent().getStringExtra("id");

        mSmartRefreshLayout = findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Page is advanced before the request; the handler steps it back if the reply
                // fails or cannot be parsed.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes the handler replace the adapter data instead of appending
                // to it.
                page = 1;
                queryList();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ItemAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // autoRefresh fires onRefresh, so the first load takes the same page-1 path as a
        // pull-down.
        mSmartRefreshLayout.autoRefresh();
    }

    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        map.put("entranceId", curDeciceId);
        // The handler acts on msg.what 200 (success, JSON in "result") and 300 (error text in
        // "msg"); any other code only stops the animation.
        startNetworkRequest("500014", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Page 1 means this reply came from a refresh, and a higher page means it came
                // from load-more, so page decides which animation ends.
                if (page == 1) mSmartRefreshLayout.finishRefresh();
                else mSmartRefreshLayout.finishLoadmore();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            List<FaceOpenRecordBean> list = (List<FaceOpenRecordBean>) BaseActivity.stringToJsonObject(data, new TypeToken<List<FaceOpenRecordBean>>() {
                            }.getType());
                            // A refresh replaces the whole list, while a later page is added after
                            // the rows already loaded.
                            if (page == 1) mAdapter.setNewData(list);
                            else mAdapter.addData(list);

                            // Load-more is toggled only when all three paging keys are present,
                            // e.g. page 3 with pageCount 3 turns it off and page 2 of 3 keeps it
                            // on; without the keys the previous setting stays.
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")) {
                                int pc = resultObj.getInt("pageCount");
                                if (page >= pc) mSmartRefreshLayout.setEnableLoadmore(false);
                                else mSmartRefreshLayout.setEnableLoadmore(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Stepping back lets the next load-more ask for the same page again;
                            // page never drops below 1.
                            if (page > 1) page--;
                        }

                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        if (page > 1) page--;
                        break;
                }
            }
        });
    }

    public class ItemAdapter extends BaseQuickAdapter<FaceOpenRecordBean, BaseViewHolder> {
        ImageLoader imageLoader = new ImageLoader(mContext);

        public ItemAdapter() {
            super(R.layout.item_open_record_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, FaceOpenRecordBean item) {
            // Each label keeps its prefix even when the value is empty; a result of "1" shows
            // success, and any other value, null included, shows failure.
            helper.setText(R.id.tv_name, TextUtils.isEmpty(item.getName()) ? "姓名：" : "姓名：" + item.getName())
                    .setText(R.id.tv_mobile, TextUtils.isEmpty(item.getMobile()) ? "电话：" : "电话：" + item.getMobile())
                    .setText(R.id.tv_status, TextUtils.equals("1", item.getResult()) ? "开门成功" : "开门失败")
                    .setText(R.id.tv_time, TextUtils.isEmpty(item.getAddDate()) ? "时间：" : "时间：" + item.getAddDate());
        }
    }
}
