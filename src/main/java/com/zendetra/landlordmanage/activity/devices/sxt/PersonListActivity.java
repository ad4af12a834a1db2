/*
 * Lists people who can be granted access on one camera device within one house, lets the user tick
 * them one by one or all at once, and sends the ticked ids in one grant request before reloading.
 * The device and house come from intent extras and scope every list query. A refresh sets the
 * inherited page counter to 1 and a load-more increments it; both call queryList, whose handler
 * replaces or appends rows and rolls page back when a page fails. After each row interaction,
 * changText brings the select-all label in line with the adapter's selection state.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ZuKeDetailActivity;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.SXTAuthority;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像头下发列表
 */
public class PersonListActivity extends BaseActivity {
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerView;
    PersonAdapter mAdapter;
    /**
     * Must be present in the intent: its id is sent as infoId by both the list query and the grant
     * request, and the first auto-refresh reads it.
     */
    DeviceBean curClickDevice;// 摄像头
    /**
     * Only its id is used, sent as houseId in queryList.
     */
    HouseDetailBean houseDetail;// 房屋信息

    /**
     * Its text is read at the moment of each query, so a new keyword applies only once a refresh
     * runs.
     */
    EditText mKeyEdit;
    /**
     * The select-all button, whose text is 全选 while some row is unticked and 反选 once every row is
     * ticked.
     */
    TextView mBtnSel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        // The keyboard search action reloads from page 1; mSmartRefreshLayout is assigned later in
        // onCreate but is only read when the action fires.
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                // Returning false keeps the editor's default handling of the action.
                return false;
            }
        });
        initTitle("权限下发");
        mBtnSel = (TextView) findViewById(R.id.btn_select);
        pagesize = 20;
        // Shows the bind label, which together with onBindEvent sends the grant request.
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        curClickDevice = (DeviceBean) getIntent().getSerializableExtra("device");
        houseDetail = (HouseDetailBean) getIntent().getSerializableExtra("house");
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Page is incremented before the request so the handler finishes the load-more
                // animation, and a failed page is stepped back inside queryList.
                page++;
                queryList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts at page 1, so the handler replaces the rows instead of
                // appending.
                page = 1;
                queryList();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new PersonAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.checkbox:
                    case R.id.itemview:
                        mAdapter.changeStaus(position);
                        break;
                    case R.id.btn_editor:// 编辑
                        SXTAuthority item = (SXTAuthority) adapter.getItem(position);
                        // ctype "0" and "1" both look up the house and open the tenant detail
                        // screen; other ctype values open the staff editor with request code 1.
                        if (TextUtils.equals("0", item.getCtype())) {
                            requestHouseDetailData(item.getHouseId(), item.getId());
                        } else if (TextUtils.equals("1", item.getCtype())) {
                            requestHouseDetailData(item.getHouseId(), item.getId());
                        } else {
                            Intent intent = new Intent(PersonListActivity.this, GzryEditOrAddActivity.class);
                            intent.putExtra("launch_mode", GzryEditOrAddActivity.LAUNCH_MODE_EDIT);
                            intent.putExtra("gzry_id", item.getId());
                            intent.putExtra("device_id", "");
                            intent.putExtra("house_id", item.getHouseId());
                            startActivityForResult(intent, 1);
                        }
                        break;
                }
                // Runs after every child click, including the edit button; ticking the last
                // unticked row switches the label to 反选.
                changText();
            }
        });
        // Comes after the extras, keyword field and adapter are set, because queryList reads all
        // of them.
        mSmartRefreshLayout.autoRefresh();
    }


    /**
     * 如果是租客  跳转到租客信息 工作人员修改信息
     */
    private void requestHouseDetailData(String id, final String personId) {
        // 房屋信息
        Map<String, String> map = new HashMap<>();
        // Sends the house id only, while personId is kept for the detail screen intent.
        map.put("id", id);
        startNetworkRequest("200002", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // A null result from parsing shows the house-not-found toast instead of
                        // opening the screen.
                        HouseDetailBean mHouseDetail = (HouseDetailBean) stringToJsonObject(result, new TypeToken<HouseDetailBean>() {
                        }.getType());
                        if (mHouseDetail != null) {
                            Intent intent = new Intent(PersonListActivity.this, ZuKeDetailActivity.class);
                            intent.putExtra("id", personId);
                            intent.putExtra("house_detail", mHouseDetail);
                            // Request code 10 keeps this screen apart from the staff editor's code
                            // 1.
                            startActivityForResult(intent, 10);
                        } else {
                            toast("房屋不存在，请重试");
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
                LoadDialog.dismiss();
            }
        });
    }


    /**
     * Derives the label from getIsAll, so an empty list also reads as all selected and shows 反选.
     */
    private void changText() {
        if (mAdapter.getIsAll()) {
            mBtnSel.setText("反选");
        } else {
            mBtnSel.setText("全选");
        }
    }

    /**
     * Does the same as the keyboard search action, restarting from page 1 with the current
     * keyword.
     */
    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }

    public void onSelectedAllOrEvent(View view) {
        // Toggles between all and none based on the current state; with an empty list, getIsAll is
        // true, so nothing is cleared and the label resets to 全选.
        if (mAdapter.getIsAll()) {
            mAdapter.changeStausAll(false);
            mBtnSel.setText("全选");
        } else {
            mAdapter.changeStausAll(true);
            mBtnSel.setText("反选");
        }
    }

    public void onBindEvent(View view) {
        // Joins the selected ids, each followed by a comma; ticking ids 3 and 7 sends "3,7,".
        StringBuilder sb = new StringBuilder();
        for (SXTAuthority authority : mAdapter.getData()) {
            if (authority.isSelected()) {
                sb.append(authority.getId()).append(",");
            }
        }
        // With nothing ticked, a toast is shown and no request is made.
        if (TextUtils.isEmpty(sb.toString())) {
            toast("请选择添加的租客");
            return;
        }
        request2AddCarmea(sb.toString());
    }


    /**
     * 下发添加指令
     *
     * @param selectStr 选中人员的id，逗号分隔
     */
    private void request2AddCarmea(final String selectStr) {
        // The handler closes this dialog first, whatever code comes back.
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("infoId", curClickDevice.getId());
        // Unlike the removal request, the selection here goes out as personId next to the device
        // id as infoId.
        map.put("personId", selectStr);
        startNetworkRequest("600009", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        // On success the list reloads from page 1, replacing the rows and their
                        // ticks, and the server message is shown.
                        mSmartRefreshLayout.autoRefresh();
                        toast(bundle.getString("msg"));
                    }
                    break;
                    case 300: {
                        // A failure leaves the selection untouched so the user can retry.
                        toast(bundle.getString("msg"));
                    }
                    break;
                }
            }
        });
    }


    private void queryList() {
        Map<String, Object> map = new HashMap<>();
        // The query is scoped by device id, house id and the keyword typed at request time.
        map.put("infoId", curClickDevice.getId());
        map.put("houseId", houseDetail.getId());
        map.put("name", mKeyEdit.getText().toString());
        startNetworkRequest("600010", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Page 1 means this response ends a refresh; a higher page means it ends a
                // load-more.
                if (page == 1) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadmore();
                }
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        String result = bundle.getString("result");

                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // The rows are read from the data key; a missing key raises
                            // JSONException and triggers the rollback below.
                            String data = resultObj.getString("data");
                            List<SXTAuthority> idInfos = (List<SXTAuthority>) stringToJsonObject(data, new TypeToken<List<SXTAuthority>>() {
                            }.getType());

                            // Page 1 replaces the adapter contents, and later pages append to
                            // them.
                            if (page == 1) {
                                mAdapter.setNewData(idInfos);
                            } else {
                                mAdapter.addData(idInfos);
                            }

                            // Load-more is changed only when recordCount, pageSize and pageCount
                            // are all present; e.g. with pageCount 2 it is disabled on page 2 and
                            // enabled on page 1.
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
                            // A parse failure undoes the increment, keeping page at 1 or above.
                            if (page > 1) {
                                page--;
                            }
                        }
                    }
                    break;
                    case 300: {
                        toast(bundle.getString("msg"));
                        // A server failure gets the same rollback, so the next load-more retries
                        // the same page.
                        if (page > 1) {
                            page--;
                        }
                    }
                    break;
                }
            }
        });
    }
}
