/*
 * Lists the user's own declaration records filtered by a typed name, with address, time and status
 * on each row. initView wires the keyword box and refresh layout, then starts a refresh whose
 * listener resets the inherited page counter and calls queryList. queryList sends request "200008"
 * with the keyword. Its handler stops the matching refresh indicator, then replaces the rows with
 * the parsed list, or shows the server message on code 300. Rows have no click handling.
 */
package com.zendetra.landlordmanage.activity.appcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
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
import com.zendetra.landlordmanage.bean.DeclareMySelfRecordBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeclareMySelfRecordListActivity extends BaseActivity {
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    ItemAdapter mAdapter;
    EditText mKeyEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_zuke_list);
        initView();
    }

    DeclareMySelfRecordListActivity mContext;

    private void initView() {
        mContext = this;
        initTitle("自主申报记录");
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor action 3 restarts the search through the refresh listener; returning
                // false does not consume the event, so default editor handling continues.
                if (actionId == 3) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load more is off, so the page counter stays at 1 after each refresh and the handler
        // stops the refresh header.
        mSmartRefreshLayout.setEnableLoadmore(false);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                page++;
                queryList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                queryList();
            }
        });
        mRecyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerview.setAdapter(mAdapter = new ItemAdapter());

        // Starts the first load as soon as the views and adapter are ready.
        mSmartRefreshLayout.autoRefresh();
    }

    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", mKeyEdit.getText().toString());
        // The dialog is dismissed at the top of the handler for every result code, including ones
        // the switch ignores.
        LoadDialog.show(this);
        startNetworkRequest("200008", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 200:
                        String string = data.getString("result");
                        // Gson's TypeToken gives the generic type so "result" parses into
                        // DeclareMySelfRecordBean items.
                        List<DeclareMySelfRecordBean> list = (List) stringToJsonObject(string, new TypeToken<List<DeclareMySelfRecordBean>>() {
                        }.getType());
                        // A null parse result keeps the current rows; a non-null list, even an
                        // empty one, replaces them all.
                        if (list != null) {
                            mAdapter.setNewData(list);
                        }
                        break;
                    case 300://失败
                        String msgInfo = data.getString("msg");
                        toast(msgInfo);
                        break;
                }

            }
        });
    }

    public static class ItemAdapter extends BaseQuickAdapter<DeclareMySelfRecordBean, BaseViewHolder> {
        public ItemAdapter() {
            super(R.layout.list_item_for_declare_my_self_record);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeclareMySelfRecordBean item) {
            // TextUtils here is the app's own utils class, not Android's; when it reports a value
            // empty, the label is followed by nothing.
            helper.setText(R.id.tv_address, "地址：" + (TextUtils.isEmpty(item.getAddress()) ? "" : item.getAddress()));
            helper.setText(R.id.tv_time, "申请时间：" + (TextUtils.isEmpty(item.getAddDate()) ? "" : item.getAddDate()));
            // The status text is shown unlabelled, taken straight from getStatutVal.
            helper.setText(R.id.tv_status, TextUtils.isEmpty(item.getStatutVal()) ? "" : item.getStatutVal());
        }
    }

}
