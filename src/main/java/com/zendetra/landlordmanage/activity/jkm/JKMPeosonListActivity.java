/*
 * Lists the tenants of one house whose health code is of a given type, with pull-to-refresh,
 * keyword search and paged loading. The caller supplies title, type and house_id in the intent.
 * initView wires the search box, the refresh layout and the list, then starts an automatic
 * refresh. Every refresh or load-more ends in queryList, which reads the keyword and the intent
 * extras, sends request 710006 and, in its handler, either replaces or appends rows depending on
 * the page counter. The same counter decides which loading indicator is closed and whether
 * load-more stays enabled.
 */
package com.zendetra.landlordmanage.activity.jkm;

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
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.appcenter.AllZuKeListActivity;
import com.zendetra.landlordmanage.bean.RoomTenantInfoBean;
import com.zendetra.landlordmanage.view.SwipeMenuLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康码人员列表
 */
public class JKMPeosonListActivity extends BaseActivity {
    AllZuKeListActivity mContext;
    EditText mKeyEdit;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    ItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_zuke_list);
        initView();
    }

    private void initView() {
        // The title comes from the caller; JKMTongjiActivity picks one per code colour.
        initTitle(getIntent().getStringExtra("title"));
        mKeyEdit = findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query. autoRefresh fires onRefresh,
                // so a search always restarts from page 1 with the current keyword.
                // mSmartRefreshLayout is assigned further down, but it is read only when the
                // action fires, after initView has finished. Returning false keeps the editor's
                // default action handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more starts disabled and is switched on only by a response whose pageCount is above
        // the current page.
        mSmartRefreshLayout.setEnableLoadmore(false);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Moves to the next page before querying; a failed response steps it back so the
                // same page is asked for again.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, which also makes the handler replace the
                // list instead of appending to it.
                page = 1;
                queryList();
            }
        });
        mRecyclerview = findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ItemAdapter();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        mRecyclerview.setAdapter(mAdapter);
        // Starts the first load as soon as the screen is built.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * 请求数据
     */
    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        // The keyword is read at request time, so an empty box sends an empty name.
        map.put("name", mKeyEdit.getText().toString());
        // type is the view tag from the statistics screen, a string from "1" to "4", sent on as
        // jkmType.
        map.put("jkmType", getIntent().getStringExtra("type"));
        map.put("houseId", getIntent().getStringExtra("house_id"));
        startNetworkRequest("710006", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Closes whichever indicator started this request: the header for page 1, the
                // footer for later pages. This runs for every message code, including codes the
                // switch ignores.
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
                            if (resultObj.has("data")) {
                                String data = resultObj.getString("data");
                                // data holds a JSON array string; stringToJsonObject turns it into
                                // RoomTenantInfoBean objects using the type taken from the Gson
                                // TypeToken.
                                List<RoomTenantInfoBean> list = (List<RoomTenantInfoBean>) stringToJsonObject(data, new TypeToken<List<RoomTenantInfoBean>>() {
                                }.getType());
                                // Page 1 replaces the adapter's rows, so a new search drops old
                                // results; later pages are appended.
                                if (page == 1) {
                                    mAdapter.setNewData(list);
                                } else {
                                    mAdapter.addData(list);
                                }
                            }
                            // Paging info is used only when all three keys are present; otherwise
                            // load-more keeps its previous state. Example: on page 2 with
                            // pageCount 3 load-more is enabled, and after page 3 it is disabled.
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
                            // A parse failure on a later page steps the counter back so the next
                            // load-more asks for the same page again. Page 1 is never decremented.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        // Code 300 carries a message for the user and is treated like a parse
                        // failure for paging.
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
     * Binds one tenant to the tenant row layout. That layout has a swipe menu and a change-room
     * button, and both are turned off for this list.
     */
    public static class ItemAdapter extends BaseQuickAdapter<RoomTenantInfoBean, BaseViewHolder> {

        public ItemAdapter() {
            super(R.layout.list_item_for_jkm_tenant_info);
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomTenantInfoBean item) {
            SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipeMenuLayout);
            swipeMenuLayout.setSwipeEnable(false);
            helper.setVisible(R.id.bt_changeroom, false)
                    .setVisible(R.id.line1, false);
            // The address is set as it stands. The labelled fields below put an empty string in
            // place of a null or empty value, so a missing name prints only its label.
            helper.setText(R.id.address, item.getAddress());
            // A ctype of "1" shows no label; any other value, null included, shows 未审核.
            helper.setText(R.id.c_type, TextUtils.equals("1", item.getCtype()) ? "" : "未审核");
            //显示姓名
            helper.setText(R.id.tv_name, "姓名:" + (TextUtils.isEmpty(item.getName()) ? "" : item.getName()));
            //显示联系电话
            helper.setText(R.id.tv_phone_num, "电话:" + (TextUtils.isEmpty(item.getMobile()) ? "" : item.getMobile()));
            //显示入住时间
            helper.setText(R.id.tv_time, "入住时间:" + (TextUtils.isEmpty(item.getCdate()) ? "" : item.getCdate())
            );
            //显示房间号
            helper.setText(R.id.room_num, "入住房间:" + (TextUtils.isEmpty(item.getRoomNum()) ? "" : item.getRoomNum())
            );
            //显示身份证号
            helper.setText(R.id.tv_id_card, "身份证:" + (TextUtils.isEmpty(item.getIdCardValue()) ? "" : item.getIdCardValue())
            );
        }
    }

}
