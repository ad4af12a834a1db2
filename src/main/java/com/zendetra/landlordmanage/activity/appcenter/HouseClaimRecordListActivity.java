/*
 * Lists house claim records filtered by a typed name, showing address, date, previous landlord
 * details, remark and status. initView wires the keyword box, refresh layout and list, then starts
 * a refresh. onRefresh sets the inherited page counter to 1 and calls queryList, which sends
 * request "200204" with the keyword. The handler stops the refresh indicator. On code 200 it
 * replaces the rows with the parsed list or an empty one, and on code 300 it shows the server
 * message.
 */
package com.zendetra.landlordmanage.activity.appcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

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
import com.zendetra.landlordmanage.bean.HouseClaimRecordBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseClaimRecordListActivity extends BaseActivity {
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

    HouseClaimRecordListActivity mContext;

    private void initView() {
        mContext = this;
        initTitle("房屋认领记录");
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor action 3 reruns the search with the current text through the refresh
                // listener; returning false lets the editor's default handling continue.
                if (actionId == 3) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // With load more off, rows come only from refreshes, and each refresh reloads the whole
        // list.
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

        // Starts the first load on open: autoRefresh fires onRefresh, which resets page and calls
        // queryList.
        mSmartRefreshLayout.autoRefresh();
    }

    private void queryList() {
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("name", mKeyEdit.getText().toString());
        // The loading dialog shown before this call is dismissed first thing in the handler,
        // whatever the result code.
        startNetworkRequest("200204", map, new Handler() {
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
                // Stops the refresh header even when the load-more branch above ran.
                mSmartRefreshLayout.finishRefresh();
                switch (msg.what) {
                    case 200://成功
                        String json_roomInfo = data.getString("result");
                        // Gson's TypeToken supplies the generic list type so "result" parses into
                        // HouseClaimRecordBean items.
                        List<HouseClaimRecordBean> housePlanItems = (List) stringToJsonObject(json_roomInfo, new TypeToken<List<HouseClaimRecordBean>>() {
                        }.getType());
                        // Rows are replaced with the parsed list when ObjectUtil.isNotEmpty accepts
                        // it. Otherwise the list is cleared.
                        if (ObjectUtil.isNotEmpty(housePlanItems)) {
                            mAdapter.setNewData(housePlanItems);
                        } else {
                            mAdapter.setNewData(new ArrayList<HouseClaimRecordBean>());
                        }
                        break;
                    case 300:
                        String msgstr = data.getString("msg");
                        toast(msgstr);
                        break;
                }

            }
        });
    }


    public static class ItemAdapter extends BaseQuickAdapter<HouseClaimRecordBean, BaseViewHolder> {
        public ItemAdapter() {
            super(R.layout.list_item_for_house_claim_record);
        }

        @Override
        protected void convert(BaseViewHolder helper, HouseClaimRecordBean item) {
            // A null or empty address shows only the "地址：" label; the previous landlord's name and
            // phone below use the same pattern.
            helper.setText(R.id.tv_address, TextUtils.isEmpty(item.getAddress()) ? "地址：" : "地址：" +item.getAddress());
            // Only the text before the first space is shown, so "A B" gives "A" and a value with
            // no space is shown whole. A value made only of spaces splits into an empty array,
            // fails the check, and leaves tv_time unset.
            if (item.getAddDate().split(" ").length > 0) {
                helper.setText(R.id.tv_time, item.getAddDate().split(" ")[0]);
            }
            helper.setText(R.id.tv_original_name, TextUtils.isEmpty(item.getOriginalName()) ? "原房东姓名：" : "原房东姓名：" + item.getOriginalName());
            helper.setText(R.id.tv_original_mobile, TextUtils.isEmpty(item.getOriginalMobile()) ? "原房东电话：" : "原房东电话：" + item.getOriginalMobile());
            // StringUtils.isNotBlank also treats whitespace-only remarks as missing, so those and
            // null remarks show "暂无".
            helper.setText(R.id.tv_remark, "备注:" + (StringUtils.isNotBlank(item.getRemark()) ? item.getRemark() : "暂无"));
            // The status is shown unlabelled, taken straight from getStatusVal.
            helper.setText(R.id.tv_status, item.getStatusVal());
        }
    }

}
