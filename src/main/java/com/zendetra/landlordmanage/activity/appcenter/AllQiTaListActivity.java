/*
 * Shows a searchable, pull-to-refresh list of other-person applications. The user can open an
 * entry for editing, approve or reject a pending one, or deregister an approved one. initView
 * wires the keyword box, the refresh layout and the adapter, then starts the first refresh. Every
 * refresh or load-more goes through queryList, which uses the inherited page counter to decide
 * whether to replace or append rows and whether load-more stays on. requestApply and
 * requestZhuXiao post status changes, and on a 200 reply they reload the list from page 1 so each
 * row's confirmStatus, label and button follow the server.
 */
package com.zendetra.landlordmanage.activity.appcenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.zendetra.landlordmanage.activity.devices.sxt.GzryEditOrAddActivity;
import com.zendetra.landlordmanage.bean.OtherApply;
import com.zendetra.landlordmanage.bean.RoomTenantInfoBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.StringUtil;
import com.zendetra.landlordmanage.view.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllQiTaListActivity extends BaseActivity {


    EditText mKeyEdit;
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView mRecyclerview;
    /**
     * Set to this in initView and used where an Activity context is needed inside anonymous
     * classes, such as LoadDialog.show in postTenantLeave.
     */
    AllQiTaListActivity mContext;
    ItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AllZuKeListActivity uses the same layout, which must contain the et_keyword,
        // refreshlayout and recyclerview ids that initView looks up.
        setContentView(R.layout.activity_all_zuke_list);
        initView();
    }

    private void initView() {
        mContext = this;
        initTitle("其他人员信息");
        mKeyEdit = (EditText) findViewById(R.id.et_keyword);
        //点击软键盘搜索
        mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search key on the soft keyboard calls autoRefresh, which goes through
                // onRefresh, so page is reset to 1 before queryList reads the current keyword.
                // Returning false leaves the key event unconsumed. The listener can refer to
                // mSmartRefreshLayout, which is assigned below, because the callback only runs
                // after initView has finished.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    mSmartRefreshLayout.autoRefresh();
                }
                return false;
            }
        });
        mSmartRefreshLayout = findViewById(R.id.refreshlayout);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more starts disabled, and only queryList turns it on, when the server reports more
        // pages than the current one. A result that fits on one page therefore never offers
        // load-more.
        mSmartRefreshLayout.setEnableLoadmore(false);
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                //加载更多
                page++;
                // page is raised before the request so the reply is appended as the next page; if
                // that request fails, queryList steps page back down.
                queryList();
            }
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新
                page = 1;
                // Setting page to 1 before queryList makes the reply replace all rows and end the
                // refresh animation rather than the load-more one.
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
                // The dialog callbacks below capture this item, so the id they send belongs to the
                // row that was tapped.
                OtherApply item = (OtherApply) adapter.getItem(position);
                switch (view.getId()){

                    case R.id.itemview:
                        //跳转至其他人员身份 edit界面
                        Intent intent = new Intent(AllQiTaListActivity.this, GzryEditOrAddActivity.class);
                        intent.putExtra("launch_mode", GzryEditOrAddActivity.LAUNCH_MODE_EDIT);
                        intent.putExtra("gzry_id", item.getId());
                        intent.putExtra("device_id", "");
                        intent.putExtra("house_id", item.getExId());
                        startActivityForResult(intent, 1);
                        break;

                    case R.id.bt_changeroom:

                        //同意 - 注销
                        if(TextUtils.isEmpty(item.getConfirmStatus()) || TextUtils.equals("0", item.getConfirmStatus())){//判断confirmStatus状态

                            // An empty or "0" confirmStatus counts as not yet reviewed, the same
                            // rule ItemAdapter uses for the row label. The dialog offers approve
                            // (status "1"), reject (status "2") or cancel, and cancel closes it
                            // without sending a request.
                            new AlertDialog.Builder(AllQiTaListActivity.this)
                                    .setMessage("是否同意人员的申请")
                                    .setPositiveButton("同意",  new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestApply(item.getId(), "1");

                                        }
                                    })
                                    .setNegativeButton("不同意",  new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestApply(item.getId(), "2");
                                        }
                                    })
                                    .setNeutralButton("取消", null)
                                    .create()
                                    .show();


                        }else if( TextUtils.equals("1", item.getConfirmStatus())){

                            // Status "1" (approved) offers deregistration instead. For status "2",
                            // or any other value, neither branch matches, so the tap opens no
                            // dialog.
                            new AlertDialog.Builder(AllQiTaListActivity.this)
                                    .setMessage("是否注销该人员")
                                    .setPositiveButton("注销",  new DialogInterface.OnClickListener() {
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


                }
            }
        });
        mRecyclerview.setAdapter(mAdapter);

        // Runs last so that the listeners and the adapter used by onRefresh and queryList are
        // already in place when the first load starts.
        mSmartRefreshLayout.autoRefresh();
    }
    /**
     *
     * @param id 主键id
     * @param status 1:同意 2:不同意
     */
    private void requestApply(String id, String status){
        // Sends the record id and the chosen confirmStatus. A 200 reply reloads the list from page
        // 1 so the row shows its new status and button.
        Map<String, Object> map=new HashMap<>();
        map.put("id", id);
        map.put("confirmStatus", status);
        LoadDialog.show(this);
        startNetworkRequest("500010", map, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // The loading dialog is dismissed before the switch, so it closes for any reply
                // code, not only 200 and 300.
                LoadDialog.dismiss();
                switch (msg.what){

                    case 200:


                        // The server's own msg text is shown on success just as it is on failure.
                        toast(bundle.getString("msg"));
                        mSmartRefreshLayout.autoRefresh();
                        break;

                    case 300:

                        //申请失败
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }
    /**
     * 其他人员信息 注销请求
     */
    private void requestZhuXiao(String id){

        // Posts only the record id. The reply handling mirrors requestApply: 200 toasts and
        // reloads the list, 300 only toasts the server message.
        Map<String, Object> map=new HashMap<>();
        map.put("id", id);
        LoadDialog.show(this);
        startNetworkRequest("500011", map, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what){

                    case 200:
                        toast(bundle.getString("msg"));
                        mSmartRefreshLayout.autoRefresh();
                        break;

                    case 300:

                        //注销失败
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });

    }

    /**---------------------------房东提交申请分割线------------------------------*/

    //申请离开租客申请(租客信息)
    @SuppressLint("HandlerLeak")
    private void postTenantLeave(final RoomTenantInfoBean tenantInfoBean){
        // Asks the server to record a tenant's departure using the bean's house, room, record id
        // and ctype. The loading dialog is closed in both the 200 and the 300 branch, and success
        // reloads the list.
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
                // Returning false from the Callback lets the Handler still run its own
                // handleMessage after this one.
                return false;
            }
        }));
    }

    /**
     * Requests the list filtered by the keyword text; an empty box sends an empty name. The reply
     * handler relies on page to tell a refresh from a load-more.
     */
    private void queryList(){
        Map<String, Object> map=new HashMap<>();
        map.put("name", mKeyEdit.getText().toString());
        startNetworkRequest("500012", map, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //结束刷新
                if (page==1){
                    // One animation is ended per reply: page 1 means the call came from onRefresh,
                    // and any other value means it came from onLoadmore.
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
                                // The anonymous TypeToken subclass keeps the generic type
                                // List<OtherApply>, so stringToJsonObject can turn the data array
                                // into OtherApply items. The cast back to List is unchecked.
                                List<OtherApply> list = (List<OtherApply>) stringToJsonObject(data, new TypeToken<List<OtherApply>>(){}.getType());
                                // Page 1 replaces the adapter contents and later pages append, so
                                // a new search drops the rows of an earlier keyword.
                                if (page==1){
                                    mAdapter.setNewData(list);
                                }else {
                                    mAdapter.addData(list);
                                }
                            }
                            // Load-more is adjusted only when all three paging fields are present.
                            // For example, page 2 with pageCount 2 turns it off, and page 1 with
                            // pageCount 3 turns it on.
                            if (resultObj.has("recordCount") && resultObj.has("pageSize") && resultObj.has("pageCount")){
                                int pageCount = resultObj.getInt("pageCount");
                                if (page>=pageCount){
                                    mSmartRefreshLayout.setEnableLoadmore(false);
                                }else {
                                    mSmartRefreshLayout.setEnableLoadmore(true);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged. The animation was already finished
                            // above, so the list keeps its previous rows.
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        // A failed load-more undoes its increment. If page went from 2 to 3 and
                        // the call fails, page drops back to 2, and the next load-more asks for 3
                        // again. A failed refresh leaves page at 1.
                        if (page>1){
                            page--;
                        }
                        break;
                }
            }
        });
    }



    /**
     * Binds one OtherApply per row. The class is static, so it holds no reference to the activity,
     * and taps registered with addOnClickListener reach the OnItemChildClickListener set in
     * initView.
     */
    public static class ItemAdapter extends BaseQuickAdapter<OtherApply, BaseViewHolder> {
        public ItemAdapter() {
            super(R.layout.list_item_for_other_apply_all);
        }

        @Override
        protected void convert(BaseViewHolder helper, OtherApply item) {

            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) helper.getView(R.id.swipeMenuLayout);

            //confirmStatus 0:未审核 1:同意 2:不同意
            if(TextUtils.isEmpty(item.getConfirmStatus())){
                //未审核
                helper.setText(R.id.c_type, "未审核");
                // An empty confirmStatus is handled like "0": the row is labelled unreviewed, the
                // button reads review, and swiping is allowed.
                helper.setText(R.id.bt_changeroom, "审核");
                swipeMenuLayout.setSwipeEnable(true);//允许侧滑
                helper.addOnClickListener(R.id.bt_changeroom);

            }else {
                switch (item.getConfirmStatus()){
                    //0:未审核
                    case "0":
                        //未审核
                        helper.setText(R.id.c_type, "未审核");
                        helper.setText(R.id.bt_changeroom, "审核");
                        swipeMenuLayout.setSwipeEnable(true);//允许侧滑
                        helper.addOnClickListener(R.id.bt_changeroom);
                        break;

                    // Approved rows keep swiping enabled and relabel the button as deregister,
                    // which the activity maps to requestZhuXiao.
                    case "1":
                        //人员已同意
                        swipeMenuLayout.setSwipeEnable(true);//允许侧滑
                        helper.setText(R.id.c_type, "同意");
                        helper.setText(R.id.bt_changeroom, "注销");
                        //注销允许点击
                        helper.addOnClickListener(R.id.bt_changeroom);
                        break;
                    case "2":
                        //人员不同意  字为不同意 不允许滑动
                        swipeMenuLayout.setSwipeEnable(false);//禁止侧滑
                        helper.setText(R.id.c_type, "不同意");
                        //审核操作点击事件
                        helper.addOnClickListener(R.id.bt_changeroom);
                        break;
                }

            }
            //进入编辑界面
            helper.addOnClickListener(R.id.itemview);

            // Name, id card and time keep their label prefix when the value is empty; for example,
            // a missing name shows just the name prefix. Address and phone fall back to an empty
            // string, and the id card passes through StringUtil.formartIdCard before display.
            helper
                    .setText(R.id.address, TextUtils.isEmpty(item.getAddress())?"":item.getAddress())//地址
                    .setText(R.id.tv_name, TextUtils.isEmpty(item.getName())?"姓名：":"姓名："+item.getName())
                    //手机号
                    .setText(R.id.tv_phone_num, TextUtils.isEmpty(item.getMobile())?"":item.getMobile())
                    //身份证号
                    .setText(R.id.tv_id_card, TextUtils.isEmpty(item.getIdCard())?"身份证：":"身份证："+ StringUtil.formartIdCard(item.getIdCard()))
                    //申请时间
                    .setText(R.id.tv_time, TextUtils.isEmpty(item.getAddDate())?"申请时间：":"申请时间："+item.getAddDate());
        }
    }
}
