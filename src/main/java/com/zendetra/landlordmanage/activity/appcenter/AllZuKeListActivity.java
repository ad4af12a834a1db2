/*
 * Shows a searchable, pull-to-refresh list of tenants and lets the user request that a tenant
 * leave. initView wires the keyword box, refresh layout and adapter, then starts the first
 * refresh. queryList loads pages through the inherited page counter, replacing rows on page 1 and
 * appending later ones. Confirming a leave starts two requests from the same click.
 * postUnbindCardEvent sends the tenant id with the logged-in landlord's user id. postTenantLeave
 * sends the tenant's house, room, id and ctype, and it reloads the list on success.
 */
package com.zendetra.landlordmanage.activity.appcenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomTenantInfoBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllZuKeListActivity extends BaseActivity {


    EditText mKeyEdit;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    AllZuKeListActivity mContext;
    ItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AllQiTaListActivity uses the same layout, so the same view ids are looked up below.
        setContentView(R.layout.activity_all_zuke_list);
        initView();
    }

    private void initView() {
        mContext = this;
        initTitle("租客信息");
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        //点击软键盘搜索
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A keyboard search triggers autoRefresh, which goes through onRefresh, so page is
                // reset to 1 before queryList reads the keyword. The listener can use
                // mSmartRefreshLayout, assigned below, because it only runs after initView has
                // finished.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more stays off until a reply shows that more pages remain.
        mSmartRefreshLayout.setEnableLoadmore(false);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                //加载更多
                page++;
                // page rises before the request, and queryList lowers it again if the reply fails.
                queryList();
            }
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新
                page = 1;
                // Resetting page to 1 makes the reply replace the rows and end the refresh
                // animation.
                queryList();
            }
        });
        mRecyclerview = findViewById(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        //添加线
        mRecyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ItemAdapter();
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Declared final so the dialog callback below can use it.
                final RoomTenantInfoBean tenantInfoBean = (RoomTenantInfoBean) adapter.getItem(position);

                switch (view.getId()){
                    // tv_tenant_leave is the only child view ItemAdapter registers for clicks, so
                    // this is the only case the switch handles.
                    case R.id.tv_tenant_leave:
                        //申请离开
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("确定申请该人员离开？")
                                .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
                                    // The unbind request is started first and the leave request
                                    // right after it, with nothing waiting between them. Only
                                    // postTenantLeave shows a loading dialog and refreshes the
                                    // list.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //租客信息 注销
                                        postUnbindCardEvent(tenantInfoBean);
                                        //申请离开租客信息
                                        postTenantLeave(tenantInfoBean);
                                    }
                                }).show();
                        break;


                }
            }
        });
        mRecyclerview.setAdapter(mAdapter);
        mSmartRefreshLayout.autoRefresh();
    }

    /**---------------------------房东提交申请分割线------------------------------*/
    //注销（成员信息）
    @SuppressLint("HandlerLeak")
    private void postUnbindCardEvent(RoomTenantInfoBean tenantInfoBean) {

        // The landlord id comes from the user held by BaseApplication, not from the list row.
        UserBean user = BaseApplication.getInstance().getUser_2();
        Map<String, String> map = new HashMap<>();
        map.put("id", tenantInfoBean.getId());
        //房东id
        map.put("landlordId", user.getUserId());
        // Both reply codes are accepted without a toast or refresh; what the user sees after a
        // leave comes from postTenantLeave.
        startNetworkRequest("900009", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:

                        break;
                    case 300:
                        break;
                }
            }
        });

    }
    //申请离开租客申请(租客信息)
    @SuppressLint("HandlerLeak")
    private void postTenantLeave(final RoomTenantInfoBean tenantInfoBean){
        // This loading dialog is closed in the 200 and 300 branches below.
        LoadDialog.show(mContext);
        final Calendar mCal = Calendar.getInstance();//取当前日期。
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//日期格式
        Map<String,String> map=new HashMap<>();
        map.put("houseId", tenantInfoBean.getHouseId());
        map.put("roomId", tenantInfoBean.getRoomId());
        map.put("id", tenantInfoBean.getId());
        map.put("ctype", tenantInfoBean.getCtype());
        startNetworkRequest("400002", map, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what){
                    // On 200 a fixed success message is shown and the list reloads from page 1. On
                    // 300 the server's msg is shown instead.
                    case 200:
                        toast("申请离开成功");
                        LoadDialog.dismiss();
                        mSmartRefreshLayout.autoRefresh();
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
                // Returning false lets the Handler still run its own handleMessage after the
                // Callback.
                return false;
            }
        }));
    }

    /**
     * Same paging flow as in AllQiTaListActivity, but with request 400014 and RoomTenantInfoBean
     * rows; the keyword is sent as name.
     */
    private void queryList(){
        Map<String, Object> map=new HashMap<>();
        map.put("name", mKeyEdit.getText().toString());
        startNetworkRequest("400014", map, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //结束刷新
                if (page==1){
                    // page 1 means the call came from onRefresh, so the refresh animation ends;
                    // otherwise the load-more animation ends.
                    mSmartRefreshLayout.finishRefresh();
                }else {
                    mSmartRefreshLayout.finishLoadmore();
                }

                Bundle bundle = msg.getData();
                switch (msg.what){
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            if (resultObj.has("data")){
                                String data = resultObj.getString("data");
                                // The TypeToken subclass keeps the generic type
                                // List<RoomTenantInfoBean> so the data array can be deserialized
                                // into beans.
                                List<RoomTenantInfoBean> list = (List<RoomTenantInfoBean>) stringToJsonObject(data, new TypeToken<List<RoomTenantInfoBean>>(){}.getType());
                                if (page==1){
                                    mAdapter.setNewData(list);
                                }else {
                                    mAdapter.addData(list);
                                }
                            }
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")){
                                int pageCount = resultObj.getInt("pageCount");
                                // For example, page 3 with pageCount 3 disables load-more, while
                                // page 1 with pageCount 3 enables it.
                                if (page>=pageCount){
                                    mSmartRefreshLayout.setEnableLoadmore(false);
                                }else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged, and the rows already shown stay as
                            // they were.
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        // A failed load-more rolls page back, so the same page is requested again
                        // next time.
                        if (page>1){
                            page--;
                        }
                        break;
                }
            }
        });
    }



    public static class ItemAdapter extends BaseQuickAdapter<RoomTenantInfoBean, BaseViewHolder> {
        public ItemAdapter() {
            super(R.layout.list_item_for_room_tenant_info_all);
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomTenantInfoBean item) {

            // tv_tenant_leave is the only view that reports clicks. bt_changeroom and line1 are
            // hidden on every row, so this list offers no review button.
            helper.addOnClickListener(R.id.tv_tenant_leave);
            helper.setVisible(R.id.bt_changeroom, false)
            .setVisible(R.id.line1, false);
            helper.setText(R.id.address, item.getAddress());

            // A ctype of "1" leaves the status label blank. Any other value, including null or
            // empty, shows the unreviewed label.
            helper.setText(R.id.c_type, TextUtils.equals("1", item.getCtype())?"":"未审核");

            // Each line keeps its prefix and shows an empty value when the field is empty; for
            // example, a tenant with no mobile shows just the phone prefix.
            helper.setText(R.id.tv_name, "姓名:" + (TextUtils.isEmpty(item.getName())?"":item.getName()));
            helper.setText(R.id.tv_phone_num, "电话:" + (TextUtils.isEmpty(item.getMobile())?"":item.getMobile()));
            helper.setText(R.id.tv_time, "入住时间:" + (TextUtils.isEmpty(item.getCdate())?"":item.getCdate()));
            helper.setText(R.id.tv_id_card, "身份证:" + (TextUtils.isEmpty(item.getIdCardValue())?"":item.getIdCardValue()));


        }
    }
}
