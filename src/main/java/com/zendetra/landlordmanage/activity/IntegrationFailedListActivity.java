/*
 * Shows a paged, pull-to-refresh list of IntegrationFailBean records fetched with request code
 * "500017", and opens each record in IntegrationFailedPersonActivity. The refresh listener sets
 * the inherited page counter to 1 on refresh, or increments it on load-more, and then calls
 * queryList. Its handler uses page to decide whether to replace or append the adapter data, which
 * refresh animation to end, and whether to roll the counter back on failure. When a detail screen
 * returns RESULT_OK for request 1, autoRefresh runs again so the list reloads from page 1.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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
import com.zendetra.landlordmanage.bean.IntegrationFailBean;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationFailedListActivity extends BaseActivity {
    RecyclerView mRecyclerView;
    ItemAdapter mAdapter;
    SmartRefreshLayout mSmartRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        initTitle("认证失败列表");
        // Hides the select, search and divider views of the activity_person layout, which this
        // screen does not use.
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        findViewById(R.id.btn_search).setVisibility(View.GONE);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page is advanced before the request; the handler steps it back if the load
                // fails, so a retry asks for the same page.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts from the first page, which makes the handler replace
                // the whole list.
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
                // Only taps on the whole row act; the row's tv_menu button is hidden by the
                // adapter.
                IntegrationFailBean gzryBean = (IntegrationFailBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.itemview:
                        Intent intent = new Intent(mContext, IntegrationFailedPersonActivity.class);
                        intent.putExtra("data", gzryBean);
                        // Request code 1 is the value onActivityResult checks before reloading the
                        // list.
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        });
        // Starting a refresh immediately runs onRefresh, so the first page loads as soon as the
        // screen opens.
        mSmartRefreshLayout.autoRefresh();
    }

    private void verify(IntegrationFailBean integrationFailBean) {
        // Sends the whole bean with request code "500018"; on a 200 reply it shows the server
        // message and reloads the list, and on a 300 reply it only shows the message.
        startNetworkRequest("500018", integrationFailBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        mSmartRefreshLayout.autoRefresh();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            mSmartRefreshLayout.autoRefresh();
        }
    }


    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        startNetworkRequest("500017", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ends whichever animation started the request, judged by page, before the reply
                // is inspected, so the spinner stops on success and failure alike.
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        // The reply is expected to be a JSON object whose "data" field holds the
                        // array of records.
                        String result = bundle.getString("result");
                        List<IntegrationFailBean> list;
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            list = (List<IntegrationFailBean>) stringToJsonObject(data, new TypeToken<List<IntegrationFailBean>>() {
                            }.getType());
                            // The first page replaces the adapter contents; later pages are
                            // appended after the existing rows.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }

                            // Load-more stays enabled only while pages remain. For example, with
                            // pageCount 3, loading page 3 turns it off. If any of the three keys
                            // is absent, the previous setting is kept.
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
                            // A parse failure undoes the earlier increment; page 1 is never
                            // decremented, so the counter stays at least 1.
                            if (page > 1) {
                                page--;
                            }
                        }

                        break;
                    // A 300 reply shows the server's message and rolls the page back in the same
                    // way as a parse failure.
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

    /**
     * Renders one IntegrationFailBean per row of item_face_strenger_list, using the image loader
     * field alongside the row views.
     */
    public static class ItemAdapter extends BaseQuickAdapter<IntegrationFailBean, BaseViewHolder> {
        ImageLoader imageLoader = new ImageLoader(mContext);

        public ItemAdapter() {
            super(R.layout.item_face_strenger_list);

        }

        @Override
        protected void convert(BaseViewHolder helper, IntegrationFailBean item) {
            // The menu button and icon are hidden, so each row shows only text and reacts only to
            // taps on itemview.
            helper.getView(R.id.tv_menu).setVisibility(View.GONE);
            ImageView image = helper.getView(R.id.icon);
            image.setVisibility(View.GONE);
            helper.addOnClickListener(R.id.tv_menu)
                    .addOnClickListener(R.id.itemview)
                    .setText(R.id.tv_menu, "审核")
                    .setText(R.id.tv_name, TextUtils.isEmpty(item.getName()) ? "姓名：" : "姓名：" + item.getName())
                    .setText(R.id.tv_mobile, "联系电话：" + (TextUtils.isEmpty(item.getMobile()) ? "" : item.getMobile()))
                    .setText(R.id.tv_remark, TextUtils.isEmpty(item.getIdCard()) ? "身份证号：" : "身份证号：" + StringUtil.formartIdCard(item.getIdCard()))
                    .setText(R.id.tv_time, TextUtils.isEmpty(item.getUpdateDate()) ? "时间：" : "时间：" + item.getUpdateDate());

        }
    }
}
