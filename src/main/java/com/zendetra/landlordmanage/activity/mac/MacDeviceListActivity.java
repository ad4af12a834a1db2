/*
 * Shows the MAC devices of a house or room as a paged list that can be refreshed and searched by
 * MAC. House, room and keyword filters go into a paged server query. The inherited page counter is
 * shared between the refresh and load-more callbacks and the response handler. That handler uses
 * it to choose between replacing and appending rows, and steps it back when a load fails. Row
 * buttons open the record screen or the info screen, and the bind button opens the add screen, all
 * with request code 0. A RESULT_OK from any of them reloads the list from page 1.
 */
package com.zendetra.landlordmanage.activity.mac;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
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
import com.zendetra.landlordmanage.activity.devices.sxt.PlayActivity;
import com.zendetra.landlordmanage.bean.DeviceTypeBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.MacDeviceInfo;
import com.zendetra.landlordmanage.bean.RoomDetailBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MacDeviceListActivity extends BaseActivity {
    Dialog deviceTypeDialog, dialog;
    private DeviceTypeBean currentDeviceType;
    MacDeviceListActivity mContext;
    HouseDetailBean houseDetailBean;
    RoomDetailBean roomDetailBean;
    EditText mKeyEdit;
    ItemAdapter mAdapter;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    ClientCore clientCore;

    /**
     * On any message it asks clientCore to set user push with fixed arguments, then opens
     * PlayActivity without waiting for the push reply. The reply is logged as success only when
     * the response, its h member and h.e equal to 200 are all present.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            clientCore.setUserPush(0, 2, "", 1, 0, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                    if (responseCommon != null && responseCommon.h != null && responseCommon.h.e == 200) {
                        Log.i("setUserPush", "设置用户推送成功");
                    } else {
                        Log.i("setUserPush", "设置用户推送失败");
                    }
                }
            });
            startActivity(new Intent(mContext, PlayActivity.class));
            super.handleMessage(msg);
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used by the bind, record and info screens, so a successful return from
        // any of them triggers a refresh back to page 1.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            mSmartRefreshLayout.autoRefresh();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_list);
        // Either extra may be absent. querySXTList adds the house or room filter only when its
        // bean is non-null.
        houseDetailBean = (HouseDetailBean) getIntent().getSerializableExtra("HOUSE_DETAIL");
        roomDetailBean = (RoomDetailBean) getIntent().getSerializableExtra("room");
        initView();
    }

    public void onBindEvent(View view) {
        Intent intent = new Intent(this, MacDeviceAddActivity.class);
        intent.putExtra("HOUSE_DETAIL", houseDetailBean);
        intent.putExtra("room", roomDetailBean);
        // The house, room and "ctype" extras are passed on unchanged, so the add screen sees the
        // same scope as this list.
        intent.putExtra("ctype", getIntent().getStringExtra("ctype"));
        startActivityForResult(intent, 0);
    }

    protected void initView() {
        // Assigned before any callback below can use it.
        mContext = this;
        initTitle("MAC设备列表");
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        mKeyEdit = findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action reloads from page 1 with the current keyword.
                // Returning false leaves the IME's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more stays off until a response reports that more pages exist.
        mSmartRefreshLayout.setEnableLoadmore(false);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // Load-more moves page forward before querying, and refresh resets it to 1. The
                // response handler relies on this value being set first.
                page++;
                querySXTList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                querySXTList();
            }
        });
        mRecyclerview = findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ItemAdapter();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's MacDeviceInfo supplies the id. Both buttons open their screen
                // with request code 0, so a RESULT_OK from either one refreshes the list.
                MacDeviceInfo site = (MacDeviceInfo) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.record:
                        Intent it = new Intent(MacDeviceListActivity.this, MaceRecorActivity2.class);
                        it.putExtra("id", site.getId());
                        startActivityForResult(it, 0);
                        break;
                    case R.id.unbind:
                        Intent intent = new Intent(MacDeviceListActivity.this, MacDeviceInfoActivity.class);
                        intent.putExtra("id", site.getId());
                        startActivityForResult(intent, 0);
                        break;
                }
            }
        });
        mRecyclerview.setAdapter(mAdapter);
        // Starts the first load through onRefresh, which sets page to 1.
        mSmartRefreshLayout.autoRefresh();
    }

    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }

    private void querySXTList() {
        Map<String, Object> map = new HashMap<>();
        if (houseDetailBean != null) {
            map.put("houseId", houseDetailBean.getId());
        }
        if (roomDetailBean != null) {
            map.put("exampleId", roomDetailBean.getId());
        }
        // The keyword is sent under "mac" only when non-empty, so a blank search lists every
        // device in scope.
        if (!TextUtils.isEmpty(mKeyEdit.getText().toString())) {
            map.put("mac", mKeyEdit.getText().toString());
        }
        startNetworkRequest("610004", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The page value decides which indicator to stop. On page 1 it ends the
                // pull-to-refresh, and on later pages it ends the load-more footer.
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
                            // The "result" string is a JSON object whose "data" field holds the
                            // device array.
                            JSONObject resultObj = new JSONObject(result);
                            String data = resultObj.getString("data");
                            List<MacDeviceInfo> list = stringToJsonObject(data,
                                    new TypeToken<List<MacDeviceInfo>>() {
                                    }.getType());
                            // Page 1 replaces the rows, and later pages append to them.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                            // Runs only when all three paging keys are present; otherwise the
                            // load-more state is left as it was. For example, page 2 with a
                            // pageCount of 2 turns load-more off, while page 1 with a pageCount of
                            // 3 turns it on.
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
                            // A parse failure rolls page back so the next load-more asks for the
                            // same page again. page never drops below 1.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        // A server error toasts the message and rolls page back the same way a
                        // parse failure does.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });

    }

    /**
     * Static, so the adapter holds no reference to the activity; clicks reach the activity through
     * the child-click listener.
     */
    public static class ItemAdapter extends BaseQuickAdapter<MacDeviceInfo, BaseViewHolder> {

        public ItemAdapter() {
            super(R.layout.item_mac_device_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, MacDeviceInfo item) {
            // Registering both ids as child click targets is what routes those taps to the
            // activity's onItemChildClick.
            helper.addOnClickListener(R.id.record)
                    .addOnClickListener(R.id.unbind);
            // Each label keeps its prefix even when the value is empty, so a null factory name
            // shows as "厂商：" with nothing after it.
            if (TextUtils.isEmpty(item.getFactoryName())) {
                helper.setText(R.id.address, "厂商：");
            } else {
                helper.setText(R.id.address, "厂商：" + item.getFactoryName());
            }
            if (TextUtils.isEmpty(item.getMac())) {
                helper.setText(R.id.device_id, "设备号：");
            } else {
                helper.setText(R.id.device_id, "设备号：" + item.getMac());
            }
            if (TextUtils.isEmpty(item.getRemark())) {
                helper.setText(R.id.remark, "备注：");
            } else {
                helper.setText(R.id.remark, "备注：" + item.getRemark());
            }
        }
    }
}
