/*
 * Lists the people who applied for one house, taken from the house_id intent extra, and lets the
 * user edit, add, approve or reject, deregister and authorize them. queryList pages through the
 * list with the page counter, which the refresh header resets to 1 and the load-more footer
 * advances. Every server call goes through startNetworkRequest with a Handler that treats 200 as
 * success and 300 as an error message. Successful approvals and deregistrations, and editor
 * results returning RESULT_OK, call autoRefresh so the list reloads from page 1.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.zendetra.landlordmanage.activity.devices.AddOrDelAuthActivity;
import com.zendetra.landlordmanage.activity.devices.sxt.GzryEditOrAddActivity;
import com.zendetra.landlordmanage.bean.OtherApply;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.StringUtil;
import com.zendetra.landlordmanage.view.SwipeMenuLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPeopleApplyListActivity extends BaseActivity {


    ItemAdapter mAdapter;
    RecyclerView recyclerView;
    SmartRefreshLayout smartRefreshLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used for both the create and edit editor, reloads the list; the
        // authorization screen's code 10 falls through without a refresh.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            smartRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apply_list);
        initView();
    }

    /**
     * Opens the editor in create mode for this same house id; request code 1 means a saved result
     * reloads the list.
     */
    public void onBindEvent(View view) {
        Intent intent = new Intent(this, GzryEditOrAddActivity.class);
        intent.putExtra("launch_mode", GzryEditOrAddActivity.LAUNCH_MODE_CREATE);
        intent.putExtra("house_id", getIntent().getStringExtra("house_id"));
        startActivityForResult(intent, 1);
    }

    private void initView() {
        initTitle("其他人员");
        TextView tv = (TextView) findViewById(R.id.tv_bind);
        tv.setVisibility(View.VISIBLE);
        tv.setText("添加");
        //刷新
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartrefreshlayout);
        // Refresh restarts at page 1 and load-more advances page before querying, so queryList
        // reads the page being requested; its handler undoes the advance on failure.
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        smartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                queryList();
            }
        });
        //recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // ItemAdapter is created with only a layout; its data arrives later through setNewData or
        // addData in queryList.
        recyclerView.setAdapter(mAdapter = new ItemAdapter(R.layout.list_item_for_other_apply));
        // Only child views registered with addOnClickListener in ItemAdapter.convert reach this
        // listener, so the review button reacts only for the statuses that register it.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final OtherApply item = (OtherApply) adapter.getItem(position);
                switch (view.getId()) {
                    // Tapping the row opens the editor in edit mode with this application's id and
                    // its exId as the house id; request code 1 reloads the list when it returns
                    // RESULT_OK.
                    case R.id.itemview:
                        Intent intent = new Intent(mContext, GzryEditOrAddActivity.class);
                        intent.putExtra("launch_mode", GzryEditOrAddActivity.LAUNCH_MODE_EDIT);
                        intent.putExtra("gzry_id", item.getId());
                        intent.putExtra("house_id", item.getExId());
                        startActivityForResult(intent, 1);
                        break;
                    case R.id.bt_changeroom:
                        // For status "0" or empty the choice sends "1" to approve or "2" to reject. For
                        // status "1" it offers deregistration. Any other status shows no dialog.
                        if (TextUtils.isEmpty(item.getConfirmStatus()) || TextUtils.equals("0", item.getConfirmStatus())) {
                            new AlertDialog.Builder(OtherPeopleApplyListActivity.this)
                                    .setMessage("是否同意人员的申请")
                                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestApply(item.getId(), "1");
                                        }
                                    })
                                    .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestApply(item.getId(), "2");
                                        }
                                    })
                                    .setNeutralButton("取消", null)
                                    .create()
                                    .show();
                        } else if (TextUtils.equals("1", item.getConfirmStatus())) {
                            new AlertDialog.Builder(OtherPeopleApplyListActivity.this)
                                    .setMessage("是否注销该人员")
                                    .setPositiveButton("注销", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestZhuXiao(item.getId());
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .create()
                                    .show();
                        }
                        break;
                    // Passes the whole OtherApply as the data2 extra; the result under request
                    // code 10 is not used to refresh.
                    case R.id.bt_auth:
                        //授权
                        Intent authIntent = new Intent(OtherPeopleApplyListActivity.this, AddOrDelAuthActivity.class);
                        authIntent.putExtra("data2", item);
                        startActivityForResult(authIntent, 10);
                        break;
                }
            }
        });
        // Triggers the first load through onRefresh, so the list starts at page 1 without a
        // separate initial call.
        smartRefreshLayout.autoRefresh();
    }

    /**
     * Sends the chosen confirmStatus, 1 to approve or 2 to reject, for one application. The
     * loading dialog is dismissed on any reply, and a success toasts the server message and
     * reloads from page 1.
     */
    private void requestApply(String id, String status) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("confirmStatus", status);
        LoadDialog.show(this);
        startNetworkRequest("500010", map, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200: {
                        toast(bundle.getString("msg"));
                        smartRefreshLayout.autoRefresh();
                        break;
                    }
                    case 300: {
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Deregisters one person by id with request code 500011; replies are handled like
     * requestApply, including the reload on success.
     */
    private void requestZhuXiao(String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        LoadDialog.show(this);
        startNetworkRequest("500011", map, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200: {
                        toast(bundle.getString("msg"));
                        smartRefreshLayout.autoRefresh();
                        break;
                    }
                    case 300: {
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        map.put("exId", getIntent().getStringExtra("house_id"));
        startNetworkRequest("500001", map, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                // The page value decides which indicator to stop: page 1 came from a refresh,
                // higher pages from load-more.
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
                            if (jsonObject.has("data")) {
                                // The data field is parsed as a JSON array of OtherApply; a null
                                // parse result leaves the adapter unchanged.
                                List<OtherApply> list = (List<OtherApply>) stringToJsonObject(jsonObject.getString("data"), new TypeToken<List<OtherApply>>() {
                                }.getType());
                                if (list != null) {
                                    // Page 1 replaces the adapter contents so a refresh drops
                                    // stale rows; later pages are appended.
                                    if (page == 1) {
                                        mAdapter.setNewData(list);
                                    } else {
                                        mAdapter.addData(list);
                                    }
                                }
                                if (jsonObject.has("pageCount") && jsonObject.has("recordCount")) {
                                    int pageCount = jsonObject.getInt("pageCount");
                                    // Load-more is disabled once the current page reaches the
                                    // server's page count: with pageCount 3, page 2 keeps it on
                                    // and page 3 turns it off. The check is skipped unless both
                                    // pageCount and recordCount are present.
                                    if (page >= pageCount) {
                                        smartRefreshLayout.setEnableLoadmore(false);
                                    } else {
                                        smartRefreshLayout.setEnableLoadmore(true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rolling page back after a failed load-more means the next load-more
                            // asks for the same page again: a failure on page 3 resets to 2, and
                            // the next swipe retries 3. Page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    }
                    // An error reply toasts the server message and rolls back the page like a
                    // parse failure.
                    case 300: {
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        if (page > 1) {
                            page--;
                        }
                        break;
                    }
                    // Any other message code also undoes a load-more advance, without a toast.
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
     * Binds one application row; confirmStatus decides the status label, the review button's text
     * and whether the button is shown.
     */
    public class ItemAdapter extends BaseQuickAdapter<OtherApply, BaseViewHolder> {

        public ItemAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, final OtherApply item) {
            helper
                    .addOnClickListener(R.id.itemview)
                    .addOnClickListener(R.id.bt_auth);
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) helper.getView(R.id.swipeMenuLayout);

            // Rows are recycled and status 2 hides these two views, so every bind makes them
            // visible again before the status switch.
            helper.getView(R.id.line).setVisibility(View.VISIBLE);
            helper.getView(R.id.bt_changeroom).setVisibility(View.VISIBLE);
            // An empty status is treated exactly like 0: the row shows as unreviewed, and the
            // button offers review.
            if (TextUtils.isEmpty(item.getConfirmStatus())) {
                helper.setText(R.id.c_type, "未审核");
                swipeMenuLayout.setSwipeEnable(true);
                helper.setText(R.id.bt_changeroom, "审核");
                helper.addOnClickListener(R.id.bt_changeroom);
            } else {
                switch (item.getConfirmStatus()) {
                    case "0":
                        helper.setText(R.id.c_type, "未审核");
                        swipeMenuLayout.setSwipeEnable(true);
                        helper.setText(R.id.bt_changeroom, "审核");
                        helper.addOnClickListener(R.id.bt_changeroom);
                        break;
                    // Approved rows keep the button, relabelled to offer deregistration, which
                    // matches the second branch of the click handler.
                    case "1":
                        swipeMenuLayout.setSwipeEnable(true);
                        helper.setText(R.id.c_type, "同意");
                        helper.setText(R.id.bt_changeroom, "注销");
                        helper.addOnClickListener(R.id.bt_changeroom);
                        break;
                    // Rejected rows hide the button and its divider, so no further action is
                    // offered.
                    case "2":
                        swipeMenuLayout.setSwipeEnable(true);
                        helper.setText(R.id.c_type, "不同意");
                        helper.getView(R.id.bt_changeroom).setVisibility(View.GONE);
                        helper.getView(R.id.line).setVisibility(View.GONE);
                        helper.addOnClickListener(R.id.bt_changeroom);
                        break;
                }
            }
            // Each label is written with its prefix even when the value is empty, and the phone
            // text is set to an empty string, so a recycled row never keeps the previous person's
            // data. The ID card number goes through StringUtil.formartIdCard before display.
            helper
                    .setText(R.id.tv_name, TextUtils.isEmpty(item.getName()) ? "姓名：" : "姓名：" + item.getName())
                    .setText(R.id.tv_phone_num, TextUtils.isEmpty(item.getMobile()) ? "" : item.getMobile())
                    .setText(R.id.tv_id_card, TextUtils.isEmpty(item.getIdCard()) ? "身份证：" : "身份证：" + StringUtil.formartIdCard(item.getIdCard()))
                    .setText(R.id.tv_time, TextUtils.isEmpty(item.getAddDate()) ? "申请时间：" : "申请时间：" + item.getAddDate());
        }
    }
}
