/*
 * Shows tenant declarations matching a typed name and lets the user approve or reject each one or
 * dial the tenant. initView wires the keyword box, refresh layout and list, then starts a refresh.
 * onRefresh resets the inherited page counter to 1 and calls queryList, which sends request
 * "400010" with the keyword and replaces the rows with the parsed result. Tapping a row's status
 * view opens a three-button dialog whose choice goes to requestConfirm, and a successful confirm
 * starts another refresh so the list reloads after each decision.
 */
package com.zendetra.landlordmanage.activity.appcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.zendetra.landlordmanage.bean.TenatntDeclareBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyRecordListActivity extends BaseActivity {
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

    /**
     * Holds this activity for the anonymous listeners below, where a bare this would mean the
     * listener; the dialog builder and startActivity need the activity itself.
     */
    ApplyRecordListActivity mContext;

    private void initView() {
        mContext = this;
        initTitle("租客申报确认");
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only editor action 3 starts a refresh, which reruns the search with the current
                // text; returning false leaves the event unconsumed so the editor's default
                // handling still runs.
                if (actionId == 3) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // With load more switched off, rows come only from refreshes; the page value is still read
        // in the handler to decide which indicator to stop.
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
        // The adapter is assigned inline so the child-click listener below is attached to the same
        // instance the list displays.
        mRecyclerview.setAdapter(mAdapter = new ItemAdapter());
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The bean is read once here and captured by both dialog buttons, so the decision
                // applies to the tapped row's declaration even if the list reloads while the
                // dialog is open.
                TenatntDeclareBean bean = (TenatntDeclareBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_status://是否同意
                        // The neutral button has no listener and only closes the dialog; the two
                        // other buttons pass status 2 or 1 to requestConfirm.
                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                .setMessage(
                                        "是否同意？"
                                )
                                .setNeutralButton("取消", null)
                                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestConfirm(bean, 2);
                                    }
                                })
                                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestConfirm(bean, 1);
                                    }
                                })
                                .create();
                        dialog.show();
                        break;
                    // tv_idcard is filled with the tenant's mobile number in convert, so tapping
                    // it opens the dialer with that number; ACTION_DIAL only prefills it and does
                    // not place the call.
                    case R.id.tv_idcard:
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getMobile()));
                        mContext.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // Triggers the first load on open: autoRefresh fires onRefresh, which sets page to 1 and
        // calls queryList.
        mSmartRefreshLayout.autoRefresh();
    }


    /**
     * 确认租客申报
     *
     * @param item
     * @param isApprove
     */
    public void requestConfirm(TenatntDeclareBean item, int isApprove) {
        // The loading dialog shown here is dismissed in the handler whatever result code comes
        // back.
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        // confirmStatus is 1 for agree and 2 for disagree; id tells the server which declaration
        // to update.
        map.put("confirmStatus", isApprove);
        map.put("id", item.getId());
        startNetworkRequest("400011", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                LoadDialog.dismiss();
                // A code other than 200 or 300 only closes the loading dialog and leaves the list
                // as it is.
                switch (msg.what) {
                    case 200:
                        // Reloads the whole list through the refresh listener so the row reflects
                        // the new status.
                        mSmartRefreshLayout.autoRefresh();
                        break;
                    case 300://失败
                        String stringg = data.getString("msg");
                        toast(stringg);
                        break;
                }
                LoadDialog.dismiss();
            }
        });
    }

    private void queryList() {
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("name", mKeyEdit.getText().toString());
        startNetworkRequest("400010", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                // After a refresh page is 1, so the header animation is stopped; any other page
                // value stops the footer instead.
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }
                Bundle data = msg.getData();
                // finishRefresh runs again regardless of page, so the header is stopped even on
                // the load-more path.
                mSmartRefreshLayout.finishRefresh();
                switch (msg.what) {
                    case 200://成功
                        String string = data.getString("result");
                        // Gson's TypeToken supplies the generic list type so "result" parses into
                        // TenatntDeclareBean items, and setNewData replaces all rows rather than
                        // appending.
                        List<TenatntDeclareBean> list = (List) stringToJsonObject(string, new TypeToken<List<TenatntDeclareBean>>() {
                        }.getType());
                        mAdapter.setNewData(list);
                        break;
                    case 300://失败
                        String stringg = data.getString("msg");
                        toast(stringg);
                        break;
                }

            }
        });
    }


    public static class ItemAdapter extends BaseQuickAdapter<TenatntDeclareBean, BaseViewHolder> {
        public ItemAdapter() {
            super(R.layout.list_item_for_declare_tentant_record_all);
        }

        @Override
        protected void convert(BaseViewHolder helper, TenatntDeclareBean item) {

            // Registering both child ids is what makes onItemChildClick in initView fire for these
            // two views.
            helper.addOnClickListener(R.id.tv_idcard).addOnClickListener(R.id.tv_status);
            // Each field falls back to an empty value after its label when null or empty, so a
            // missing address shows just "地址：".
            helper.setText(R.id.tv_address, "地址：" + (TextUtils.isEmpty(item.getAddress()) ? "" : item.getAddress()));
            helper.setText(R.id.tv_name, "姓名：" + (TextUtils.isEmpty(item.getName()) ? "" : item.getName()));
            helper.setText(R.id.tv_idcard, TextUtils.isEmpty(item.getMobile()) ? "" : item.getMobile());
            helper.setText(R.id.tv_room, "房号：" + (TextUtils.isEmpty(item.getRoomNum()) ? "" : item.getRoomNum()));
            helper.setText(R.id.tv_time, "申报时间:" + (TextUtils.isEmpty(item.getAddDate()) ? "" : item.getAddDate()));
        }
    }

}
