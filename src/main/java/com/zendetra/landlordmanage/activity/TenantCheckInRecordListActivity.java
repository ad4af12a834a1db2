/*
 * Lists tenant check-in records page by page and lets a record's tenant leave the rental. Search,
 * pull-down refresh and the first load all go through autoRefresh, which resets page to 1 before
 * queryList requests 100017 with the keyword; load-more increments page first. queryList's handler
 * stops the matching spinner, replaces or appends the adapter data according to page, and uses
 * pageCount to decide whether more pages may load. Tapping a row's unbind action asks for
 * confirmation, then postLeave sends the record with 100018 and reloads the list on success.
 */
package com.zendetra.landlordmanage.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.view.SwipeMenuLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenantCheckInRecordListActivity extends BaseActivity {
    RecyclerView mRecyclerView;
    EditText mKeyEdit;
    SmartRefreshLayout mSmartRefreshLayout;
    ItemAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        // Only the keyboard search action triggers a reload; returning false leaves the event
        // unconsumed so the editor's default handling still runs.
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        initTitle("入住记录");
        // activity_person is a shared layout; its select and search buttons have no role on this page.
        findViewById(R.id.btn_select).setVisibility(View.GONE);
        findViewById(R.id.btn_search).setVisibility(View.GONE);
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // page is shared state: both callbacks set it before calling queryList, and queryList's
        // handler reads it to choose between replace and append and to pick which spinner to stop.
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Incremented before the request; queryList rolls it back on failure so that the
                // next pull retries the same page.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                queryList();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ItemAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Only child views registered with addOnClickListener in ItemAdapter.convert reach this
        // listener, and tv_unbind is the one registered.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // item is final so that the dialog's click callback can still use it after this
                // method has returned.
                final HouseDetailBean item = (HouseDetailBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_unbind:
                        new AlertDialog.Builder(TenantCheckInRecordListActivity.this)
                                .setMessage("是否离开当前出租房？")
                                .setPositiveButton("离开", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        postLeave(item);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create().show();

                        break;
                }
            }
        });

        // Starts the first load through the refresh path, so page is 1 and the header spinner is
        // shown.
        mSmartRefreshLayout.autoRefresh();

    }

    /**
     * The whole record bean is the request payload; the loading dialog closes on any reply, and
     * success reloads from page 1 so the list shows the server's updated state.
     */
    private void postLeave(final HouseDetailBean item) {
        LoadDialog.show(this);
        startNetworkRequest("100018", item, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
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

    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        // Only the keyword goes into the map; an empty field sends an empty string.
        map.put("name", mKeyEdit.getText().toString());
        startNetworkRequest("100017", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner is stopped before the result is examined, so it ends on success and
                // on failure alike; page decides which of the two spinners was running.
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
                            List<HouseDetailBean> list = (List<HouseDetailBean>) BaseActivity.stringToJsonObject(data, new TypeToken<List<HouseDetailBean>>() {
                            }.getType());
                            // Page 1 replaces the adapter contents, as on a search or refresh,
                            // while later pages append to them.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // Load-more is changed only when all three paging keys are present and
                            // otherwise keeps its previous setting; e.g. page 3 with pageCount 3
                            // disables it, and page 2 with pageCount 5 enables it.
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")) {
                                int pc = resultObj.getInt("pageCount");
                                if (page >= pc) {//总页数不大于当前页
                                    mSmartRefreshLayout.setEnableLoadmore(false);//禁止上拉
                                } else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Undoes the increment made in onLoadmore; page never drops below 1.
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
                }
            }
        });
    }

    /**
     * Static, so the adapter holds no reference to the activity; each row uses the
     * item_tenant_checkin_record layout.
     */
    public static class ItemAdapter extends BaseQuickAdapter<HouseDetailBean, BaseViewHolder> {

        public ItemAdapter() {
            super(R.layout.item_tenant_checkin_record);
        }

        @Override
        protected void convert(BaseViewHolder helper, HouseDetailBean item) {
            SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipMenuLayout);

            // Swiping to reveal unbind is allowed only when zxbz is exactly "0"; null or any other
            // value disables it. Both branches set the flag because recycled rows would otherwise
            // keep the previous item's state.
            if (TextUtils.equals("0", item.getZxbz())) {
                swipeMenuLayout.setSwipeEnable(true);
            } else {
                swipeMenuLayout.setSwipeEnable(false);
            }
            // Registers tv_unbind so that its taps reach the activity's OnItemChildClickListener.
            helper.addOnClickListener(R.id.tv_unbind);
            helper
                    .setText(R.id.tv_address, "地址：" + item.getAddress())
                    .setText(R.id.tv_roomnum, "房间号：" + item.getRoomNum());
        }
    }
}
