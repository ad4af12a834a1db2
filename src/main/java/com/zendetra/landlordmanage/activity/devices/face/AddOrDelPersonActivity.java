/*
 * Shows the people who can be granted or revoked access on one device, lets the user tick them,
 * and sends the ticked ids to the server to bind or unbind them. The boolean "mode" extra chooses
 * removal over granting, and the "tag" extra "2" switches every request to a second set of server
 * codes. Pull-to-refresh and load-more both call queryStaffData, sharing the page counter with its
 * response handler. A successful bind or unbind calls autoRefresh, which reloads the list from
 * page 1. Each row's edit button opens either a tenant detail screen or a staff editor.
 */
package com.zendetra.landlordmanage.activity.devices.face;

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
import com.zendetra.landlordmanage.activity.devices.sxt.GzryEditOrAddActivity;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.StaffQueryBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或删除 人脸权限人员
 */
public class AddOrDelPersonActivity extends BaseActivity {
    EditText mKeyEdit;
    RecyclerView mRecyclerView;
    SelectPerAdapter mAdapter;
    TextView mBtnSel;
    /**
     * Device whose id is sent as entranceId in every list, bind and unbind request.
     */
    DeviceInfo curClickDevice;
    SmartRefreshLayout mSmartRefreshLayout;
    boolean isModeDel;//appid  410005 门禁权限删除 410006门禁权限添加
    /**
     * Only the exact value "2" selects the 6005xx request codes and the personId key; any other
     * value uses the 4100xx codes and the id key.
     */
    String tag="1";// 1 门禁权参数   2 电梯权参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        mKeyEdit = findViewById(R.id.et_keyword);
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Pressing the keyboard's search key reloads from page 1 with the current keyword.
                // Returning false leaves the editor's default handling in place.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        isModeDel = getIntent().getBooleanExtra("mode", false);
        tag=getIntent().getStringExtra("tag");
        TextView tv = findViewById(R.id.tv_bind);
        tv.setVisibility(View.VISIBLE);
        // The label of the bind button and the screen title follow both extras; the button then
        // runs onBindEvent, which picks the unbind or bind request from the same flag.
        if (isModeDel) {
            tv.setText("解绑");
            if(TextUtils.equals("2",tag)){
                initTitle("远程权限删除");
            }else{
                initTitle("人脸权限删除");
            }
        } else {
            tv.setText("绑定");
            if(TextUtils.equals("2",tag)){
                initTitle("远程权限添加");
            }else{
                initTitle("人脸权限下发");
            }

        }
        mBtnSel = findViewById(R.id.btn_select);
        pagesize = 20;
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        curClickDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setEnableLoadmore(true);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page is raised before the query so that the response appends with addData; it is
                // lowered again if that request fails.
                page++;
                queryStaffData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts at page 1, so the response handler replaces the list
                // rather than appending to it.
                page = 1;
                queryStaffData();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new SelectPerAdapter(R.layout.item_select_staff);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.checkbox:
                    case R.id.itemview:
                        // Tapping either the checkbox or the row toggles that row's selection in
                        // the adapter.
                        mAdapter.changeStaus(position);
                        break;
                    case R.id.btn_editor:
                        StaffQueryBean item = (StaffQueryBean) adapter.getItem(position);
                        // Rows with ctype "0" or "1" take the same path: the house is fetched
                        // first, and ZuKeDetailActivity opens only if that lookup succeeds. Any
                        // other ctype opens the staff editor directly.
                        if (TextUtils.equals("0", item.getCtype())) {
                            requestHouseDetailData(item.getHouseId(), item.getId());
                        } else if (TextUtils.equals("1", item.getCtype())) {
                            requestHouseDetailData(item.getHouseId(), item.getId());
                        } else {
                            Intent intent = new Intent(AddOrDelPersonActivity.this, GzryEditOrAddActivity.class);
                            intent.putExtra("launch_mode", GzryEditOrAddActivity.LAUNCH_MODE_EDIT);
                            intent.putExtra("gzry_id", item.getId());//工作人员id
                            intent.putExtra("device_id", "");//设备id
                            intent.putExtra("house_id", item.getHouseId());
                            startActivityForResult(intent, 1);
                        }
                        break;
                }
                // Runs after every child click, so the select-all button label stays in step with
                // the adapter's selection state.
                changText();
            }
        });
        // Starts the first load; autoRefresh fires onRefresh, which sets page to 1 and queries.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Looks up the house with request code 200002 and, on success, opens the tenant detail screen
     * under request code 10 with the person id and the parsed house. The dialog is dismissed after
     * any reply.
     */
    private void requestHouseDetailData(String houseId, String personId) {
        Map<String, String> map = new HashMap<>();
        map.put("id", houseId);
        startNetworkRequest("200002", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        HouseDetailBean mHouseDetail = (HouseDetailBean) stringToJsonObject(result, new TypeToken<HouseDetailBean>() {
                        }.getType());
                        // A reply that does not parse into a HouseDetailBean is reported as a
                        // missing house instead of opening the detail screen.
                        if (mHouseDetail != null) {
                            Intent intent = new Intent(AddOrDelPersonActivity.this, ZuKeDetailActivity.class);
                            intent.putExtra("id", personId);
                            intent.putExtra("house_detail", mHouseDetail);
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
     * Works as a toggle. When every row is selected it clears them all and the button offers "全选"
     * again. Otherwise it selects all, and the button then reads "反选".
     */
    public void onSelectedAllOrEvent(View view) {
        if (mAdapter.getIsAll()) {
            mAdapter.changeStausAll(false);
            mBtnSel.setText("全选");
        } else {
            mAdapter.changeStausAll(true);
            mBtnSel.setText("反选");
        }
    }

    public void onSearchEvent(View view) {
        mSmartRefreshLayout.autoRefresh();
    }

    public void onBindEvent(View view) {
        if (isModeDel) {
            toUnbindKQ();
        } else {
            toBindKQ();
        }
    }

    private void changText() {
        if (mAdapter.getIsAll()) {
            mBtnSel.setText("反选");
        } else {
            mBtnSel.setText("全选");
        }
    }

    /*解绑之前的绑定*/
    private void toUnbindKQ() {
        // With nothing selected the user only gets a toast and no request is sent.
        if (mAdapter.getSelectedList().size() <= 0) {
            toast("请选择绑定的人员");
            return;
        }
        // Ids are joined with a comma after each one, so ids 7 and 9 are sent as "7,9," with a
        // trailing comma.
        StringBuilder stringBuilder = new StringBuilder();
        for (StaffQueryBean staff : mAdapter.getSelectedList()) {
            stringBuilder.append(staff.getId()).append(",");
        }
        Map<String, Object> map = new HashMap<>();
        String appid="";
        if(TextUtils.equals("2",tag)){//电梯权限参数
           appid="600505";
            map.put("personId",stringBuilder.toString());
        }else{
            appid="410005";
            map.put("id", stringBuilder.toString());
        }
        map.put("entranceId", curClickDevice.getId());
        LoadDialog.show(this);
        startNetworkRequest(appid, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The loading dialog is closed before the result code is checked, so it closes
                // whatever the reply.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        // On success the list is reloaded so the removed people drop out of it.
                        mSmartRefreshLayout.autoRefresh();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));

                        break;
                }
            }
        });
    }

    /*绑定刷脸考勤机*/
    private void toBindKQ() {
        // Same guard as the unbind path: an empty selection stops here with a toast.
        if (mAdapter.getSelectedList().size() <= 0) {
            toast("请选择绑定的人员");
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (StaffQueryBean staff : mAdapter.getSelectedList()) {
            stringBuilder.append(staff.getId()).append(",");
        }
        Map<String, Object> map = new HashMap<>();

        String appid="";
        // The parameter key matches the unbind request: personId for the tag "2" codes, id for the
        // 4100xx codes.
        if(TextUtils.equals("2",tag)){//电梯权限参数
            appid="600504";
            map.put("personId",stringBuilder.toString());
        }else{
            appid="410006";
            map.put("id", stringBuilder.toString());
        }
        map.put("entranceId", curClickDevice.getId());
        LoadDialog.show(this);
        startNetworkRequest(appid, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        // On success the list is reloaded from page 1, and the newly bound people
                        // appear under the new state.
                        mSmartRefreshLayout.autoRefresh();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));

                        break;
                }
            }
        });
    }

    /*
     * 列表查询 410007
     * */
    private void queryStaffData() {
        String appid = "410007";
        // Four list requests are possible: 410007 for both modes when tag is not "2", and 600502
        // (remove) or 600501 (add) when it is. The mode is also sent as type "2" or "1".
        if(TextUtils.equals("2",tag)){
            if (isModeDel) {
                appid = "600502";
            } else {
                appid = "600501";
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("type", isModeDel?"2":"1");
        map.put("name", mKeyEdit.getText().toString());
        // entranceId is left out when no device was passed in.
        if (curClickDevice != null) {
            map.put("entranceId", curClickDevice.getId());
        }
        startNetworkRequest(appid, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The page value at reply time decides which spinner to stop: refresh for page 1,
                // load-more for later pages.
                if(page==1){
                    mSmartRefreshLayout.finishRefresh();
                }else{
                    mSmartRefreshLayout.finishLoadmore();
                }
                // Undoes the onLoadmore increment when a later page fails. For example, page 3
                // with code 300 goes back to 2, so the next load-more asks for page 3 again.
                if (msg.what != 200 && page > 1) {
                    page--;
                }
                Bundle bundle = msg.getData();
                String resultMsg = bundle.getString("msg");
                switch (msg.what) {
                    case 200:
                        String resultStr = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            // A reply without "data" leaves the list and the load-more setting
                            // unchanged.
                            if (jsonObject.has("data")) {
                                String data = jsonObject.getString("data");
                                List<StaffQueryBean> staffs = (List<StaffQueryBean>) stringToJsonObject(data, new TypeToken<List<StaffQueryBean>>() {
                                }.getType());
                                // Page 1 replaces the adapter contents; later pages are appended
                                // behind the rows already shown.
                                if (page == 1) {
                                    mAdapter.setNewData(staffs);
                                } else {
                                    mAdapter.addData(staffs);
                                }
                                // Load-more is updated only when all three paging fields are
                                // present. With pageCount 3, pages 1 and 2 keep it on and page 3
                                // turns it off; otherwise it keeps its current setting.
                                if (jsonObject.has("recordCount") && jsonObject.has("pageSize") && jsonObject.has("pageCount")) {
                                    int pCount = jsonObject.getInt("pageCount");
                                    if (page >= pCount) {
                                        mSmartRefreshLayout.setEnableLoadmore(false);
                                    } else {
                                        mSmartRefreshLayout.setEnableLoadmore(true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the list stays as it was.
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        toast(resultMsg);

                        break;
                }
            }
        });
    }

}
