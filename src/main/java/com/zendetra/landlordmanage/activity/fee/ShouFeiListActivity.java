/*
 * Shows a room's charge records in a paged list with pull-to-refresh and load-more. Refresh sets
 * the shared page counter to 1 and load-more raises it. queryList then replaces the adapter's data
 * on page 1 or appends to it, and steps the counter back when a later page fails. onBindEvent
 * opens ShouFeiActivity for the same room, and an OK result from it refreshes the list so the new
 * charge appears.
 */
package com.zendetra.landlordmanage.activity.fee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.zendetra.landlordmanage.bean.FeeHistory;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 ：收费记录列表
 */
public class ShouFeiListActivity extends BaseActivity {
    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;
    ItemAdapter mAdapter;
    /**
     * Room id from the intent, used for the list query and passed to the charge screen.
     */
    String roomID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoufei_list);
        roomID = getIntent().getStringExtra("roomId");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == 0) {
            // Request code 0 is the charge screen, which returns OK only after a successful
            // submit.
            smartRefreshLayout.autoRefresh();
        }
    }

    private void initView() {
        initTitle("收费记录");
        TextView tv = findViewById(R.id.tv_bind);
        tv.setVisibility(View.VISIBLE);
        tv.setText("抄表收费");

        smartRefreshLayout = findViewById(R.id.smartrefreshlayout);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        smartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The counter moves before the request; queryList undoes this if the page fails.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                queryList();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter = new ItemAdapter());

        // Runs onRefresh, so the first page loads without a separate call.
        smartRefreshLayout.autoRefresh();
    }

    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomID);
        startNetworkRequest("300011", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The page value picks which indicator to stop, so it must still hold the value
                // used for this request.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadmore();
                }
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<FeeHistory> feeHistories = stringToJsonObject(result, new TypeToken<List<FeeHistory>>() {
                        }.getType());
                        // Page 1 replaces the list, as on refresh; later pages append.
                        if (page == 1) {
                            mAdapter.setNewData(feeHistories);
                        } else {
                            mAdapter.addData(feeHistories);
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        // Stepping back keeps the counter on the last page that loaded, so the
                        // next load-more asks for the same page again; page 1 never drops to 0.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }

    public void onBindEvent(View view) {
        Intent intent = new Intent(this, ShouFeiActivity.class);
        intent.putExtra("roomId", roomID);
        startActivityForResult(intent, 0);
    }

    /**
     * Row binding per record: charge type "1" shows the unit price with its unit and both
     * readings, "2" shows the fixed price in yuan without readings, and name, time and total are
     * set for every record.
     */
    public static class ItemAdapter extends BaseQuickAdapter<FeeHistory, BaseViewHolder> {
        public ItemAdapter() {
            super(R.layout.item_fee_history);
        }

        @Override
        protected void convert(BaseViewHolder helper, FeeHistory item) {
            if (TextUtils.equals("1", item.getChargeType())) {
                helper.setText(R.id.price, item.getChargeTypeValue() + "\t\t收取价格：" + item.getPrice() + item.getUnit());
                helper.getView(R.id.shuzhi_layout).setVisibility(View.VISIBLE);
                helper.setText(R.id.pro, "上期抄表数：" + item.getLastNum())
                        .setText(R.id.cur, "本期抄表数：" + item.getNowNum());
            } else if (TextUtils.equals("2", item.getChargeType())) {
                helper.setText(R.id.price, item.getChargeTypeValue() + "\t\t固定收费：" + item.getPrice() + "元");
                // Hidden explicitly because a recycled row may have shown readings for a meter
                // record.
                helper.getView(R.id.shuzhi_layout).setVisibility(View.GONE);
            }
            helper.setText(R.id.name, item.getTypeValue())
                    .setText(R.id.time, "收费时间：" + item.getAddDate())
                    .setText(R.id.total_price, "合计金额：" + item.getTotalPrice() + "元");
        }
    }
}
