/*
 * Drives a tabbed screen with three paged record lists (own declarations, house claims and tenant
 * declarations), plus actions for claiming a house by search or QR scan. Only one list is visible
 * at a time, chosen by listType. The tab handlers, onRefresh and onLoadMore all lead to onLoad or
 * to a request method, whose Handler callback parses the server reply into the matching bean list
 * and refreshes its adapter. The inherited page and maxPage fields are shared by all three lists,
 * so every tab switch and refresh resets them before requesting. A scan result arrives in
 * onTabActivityResult, which chains a QR lookup into a claim request.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.DeclareMySelfRecordAdapter;
import com.zendetra.landlordmanage.adapter.DeclareTenantRecordAdapter;
import com.zendetra.landlordmanage.adapter.HouseClaimRecordAdapter;
import com.zendetra.landlordmanage.bean.DeclareMySelfRecordBean;
import com.zendetra.landlordmanage.bean.HouseClaimRecordBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.TenatntDeclareBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.OnTabActivityResultListener;
import com.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onTabActivityResult takes the result of the scanner started in onScanEvent with request code 0.
 * IXListViewListener routes pull-down and pull-up on all three list views to the same onRefresh
 * and onLoadMore, which use listType to tell the lists apart.
 */
public class ApplicationActivity extends BaseActivity implements
        OnTabActivityResultListener,
        PullToRefreshSwipeMenuListView.IXListViewListener {
    private Activity mContext;
    PopupWindow popupWindow;
    LinearLayout rootview;
    /**
     * All three views use this activity as their listener; only the one matching listType is
     * VISIBLE.
     */
    private PullToRefreshSwipeMenuListView claimView, declareView, tenantdeclareView;

    private HouseClaimRecordAdapter houseClaimRecordAdapter;//认领
    private List<HouseClaimRecordBean> houseClaimRecordBeanList;

    private DeclareMySelfRecordAdapter declareConfirmInfoAdapter;//申报
    private List<DeclareMySelfRecordBean> declareMySelfRecordBeanList;

    private DeclareTenantRecordAdapter declareTenantInfoAdapter;//租客申报
    private List<TenatntDeclareBean> declareTenantRecordBeanList;

    private int listType = 0;//0:申报，1:认领，2:租客申报
    /**
     * Used only to run refresh and load-more work 1000 ms later on the thread that created the
     * activity.
     */
    private Handler mHandler = new Handler();
    TextView tvTenantDeclare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request code 0 is the code onScanEvent uses for the scanner. RESULT_OK carries the
        // decoded text under the "result" extra, while result code 1 opens the manual house claim
        // search instead.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("result");
                getHouseDetailByQRCode(result);
            }
            if (resultCode == 1) {
                startActivity(new Intent(mContext, HouseClaimActivity.class));
            }
        }
        // After the tab-specific handling, the same values still go to the normal activity-result
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabRequestPermissionsResult(int requestCode,
                                              @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
    }

    /**
     * Builds the popup, binds each list view to an empty bean list through its adapter, and opens
     * on the declare tab (listType 0) with its highlight preset. This matches
     * onDeclareRecordEvent, except that page and maxPage are not reset here.
     */
    private void initView() {
        initPopupWindow();
        rootview = (LinearLayout) findViewById(R.id.rootview);
        findViewById(R.id.ll_back).setVisibility(View.GONE);
        findViewById(R.id.iv_menu).setVisibility(View.GONE);
        initTitle("应用中心");
        findViewById(R.id.tv_declare).setBackgroundColor(Color.parseColor("#EEEEEE"));
        claimView = (PullToRefreshSwipeMenuListView) findViewById(R.id.plv_claim);
        declareView = (PullToRefreshSwipeMenuListView) findViewById(R.id.plv_declare);
        tenantdeclareView = (PullToRefreshSwipeMenuListView) findViewById(R.id.plv_tenant_declare);
        tvTenantDeclare = (TextView) findViewById(R.id.tv_tenant_declare);
        declareView.setVisibility(View.VISIBLE);
        claimView.setVisibility(View.GONE);
        tenantdeclareView.setVisibility(View.GONE);
        //认领
        houseClaimRecordBeanList = new ArrayList<HouseClaimRecordBean>();
        // The reply handlers below change these lists and then call notifyDataSetChanged on the
        // matching adapter.
        houseClaimRecordAdapter = new HouseClaimRecordAdapter(mContext, houseClaimRecordBeanList);
        claimView.setAdapter(houseClaimRecordAdapter);
        houseClaimRecordAdapter.notifyDataSetChanged();
        //支持下拉刷新
        claimView.setPullRefreshEnable(true);
        //支持上拉加载更多
        claimView.setPullLoadEnable(true);
        //设置上下拉监听器
        claimView.setXListViewListener(this);
        //申报
        declareMySelfRecordBeanList = new ArrayList<DeclareMySelfRecordBean>();
        declareConfirmInfoAdapter = new DeclareMySelfRecordAdapter(mContext, declareMySelfRecordBeanList);
        declareView.setAdapter(declareConfirmInfoAdapter);
        declareConfirmInfoAdapter.notifyDataSetChanged();
        //支持下拉刷新
        declareView.setPullRefreshEnable(true);
        //支持上拉加载更多
        declareView.setPullLoadEnable(true);
        //设置上下拉监听器
        declareView.setXListViewListener(this);
        //租客申报
        declareTenantRecordBeanList = new ArrayList<TenatntDeclareBean>();
        declareTenantInfoAdapter = new DeclareTenantRecordAdapter(mContext, declareTenantRecordBeanList);
        tenantdeclareView.setAdapter(declareTenantInfoAdapter);
        declareTenantInfoAdapter.notifyDataSetChanged();
        //支持下拉刷新
        tenantdeclareView.setPullRefreshEnable(true);
        //支持上拉加载更多
        tenantdeclareView.setPullLoadEnable(true);
        //设置上下拉监听器
        tenantdeclareView.setXListViewListener(this);
        listType = 0;
        requestDeclareData();
    }

    /**
     * 扫码、查询popupwindow
     */
    private void initPopupWindow() {
        // Reuses the media-select layout: the camera button is relabelled as search-to-claim and
        // the album button as scan-to-claim, and each closes the popup after starting its action.
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.window_media_select, null);
        // The final true makes the popup focusable, so it takes input while shown; together with
        // setOutsideTouchable, a tap outside it closes it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button photoBtn = (Button) view.findViewById(R.id.btn_media_camera_photo);
        photoBtn.setText("查询领房");
        Button albumBtn = (Button) view.findViewById(R.id.btn_media_album);
        albumBtn.setText("扫码领房");
        Button cancleBtn = (Button) view.findViewById(R.id.btn_media_cancle);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQueryEvent();
                popupWindow.dismiss();
            }
        });
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanEvent();
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the window to full opacity on every dismiss, whichever button or outside
                // tap closed the popup.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 扫描二维码
     */
    public void onScanEvent() {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        // Started through getParent() with request code 0, so the scan result goes to the parent
        // activity rather than this one; onTabActivityResult handles that code here.
        getParent().startActivityForResult(intent, 0);
    }

    /**
     * 查询领房
     */
    public void onQueryEvent() {
        startActivity(new Intent(mContext, HouseClaimActivity.class));
    }

    /**
     * 房源认领
     *
     * @param view
     */
    public void onHouseClaimEvent(View view) {
        // Shows the claim options at the bottom of rootview; the isShowing check stops a repeated
        // tap from showing it twice.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 我要申报
     *
     * @param view
     */
    public void onDeclareMySelfEvent(View view) {
        startActivity(new Intent(mContext, DeclareMySelfActivity.class));
    }

    /**
     * 公告
     *
     * @param view
     */
    public void onAnnouncementEvent(View view) {
        startActivity(new Intent(mContext, AnnouncementsListActivity.class));
    }

    /**
     * 认领和申报记录
     *
     * @param view
     */
    public void onRecordEvent(View view) {
        startActivity(new Intent(mContext, HouseClaimAndDeclareRecordActivity.class));
    }

    /**
     * 根据二维码查询房源信息
     *
     * @param result
     */
    private void getHouseDetailByQRCode(final String result) {
        // Sends the scanned text as qrCodeUrl to request 200010. In every handler in this class,
        // code 200 means success with the body under "result", and 300 means an error whose text
        // is under "msg".
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("qrCodeUrl", result);
        startNetworkRequest("200010", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Dismissed first, because postClaimOperation shows the dialog again for the
                // second request.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a reply with a "data" object leads to a claim. Without one, or
                            // on a JSONException, nothing further happens and the user sees no
                            // message.
                            if (jsonObject.has("data")) {
                                HouseDetailBean houseDetail = (HouseDetailBean) BaseActivity.stringToJsonObject(jsonObject.getString("data"), new TypeToken<HouseDetailBean>() {
                                }.getType());
                                // Claims the scanned house at once, with no confirmation step in
                                // between.
                                postClaimOperation(houseDetail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /***
     * 确认认领请求
     */
    @SuppressLint("HandlerLeak")
    private void postClaimOperation(HouseDetailBean houseDetail) {
        LoadDialog.show(mContext);
        // Sends the house id and the name from the UserBean returned by getUser_2 to request
        // 200203. Success only shows a toast and does not reload the claim list.
        UserBean userBean = BaseApplication.getInstance().getUser_2();
        Map<String, String> map = new HashMap<String, String>();
        map.put("houseId", houseDetail.getId());
        map.put("nowName", userBean.getName());
        startNetworkRequest("200203", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast("认领申请成功");
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**
     * Whitens all three tab labels; each tab handler then highlights its own label with #EEEEEE.
     */
    private void resetView() {
        findViewById(R.id.tv_house_claim).setBackgroundColor(getResources().getColor(R.color.white));
        findViewById(R.id.tv_declare).setBackgroundColor(getResources().getColor(R.color.white));
        tvTenantDeclare.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * 认领记录
     *
     * @param view
     */
    public void onClaimRecordEvent(View view) {
        // Each tab switch follows the same steps: reset the highlights, set listType, empty all
        // three lists, show only the matching view, set page to 0 and maxPage to false, then
        // request. Because page stays 0, the reply handler's page == 1 clear does not run, so the
        // rows come only from this early clear.
        resetView();
        findViewById(R.id.tv_house_claim).setBackgroundColor(Color.parseColor("#EEEEEE"));
        listType = 1;
        declareMySelfRecordBeanList.clear();
        declareTenantRecordBeanList.clear();
        houseClaimRecordBeanList.clear();
        claimView.setVisibility(View.VISIBLE);
        declareView.setVisibility(View.GONE);
        tenantdeclareView.setVisibility(View.GONE);
        page = 0;
        maxPage = false;
        requestClaimData();
    }

    /**
     * 申报记录
     *
     * @param view
     */
    public void onDeclareRecordEvent(View view) {
        resetView();
        findViewById(R.id.tv_declare).setBackgroundColor(Color.parseColor("#EEEEEE"));
        // listType 0 is also what onLoad uses to route later refreshes and load-more to
        // requestDeclareData.
        listType = 0;
        houseClaimRecordBeanList.clear();
        declareMySelfRecordBeanList.clear();
        declareTenantRecordBeanList.clear();
        declareView.setVisibility(View.VISIBLE);
        claimView.setVisibility(View.GONE);
        tenantdeclareView.setVisibility(View.GONE);
        page = 0;
        maxPage = false;
        requestDeclareData();
    }

    /**
     * 租客申报
     *
     * @param view
     */
    public void onTenantDeclareRecordEvent(View view) {
        resetView();
        tvTenantDeclare.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // Same steps for listType 2; this list's reply handler is the only one that can set
        // maxPage.
        listType = 2;
        houseClaimRecordBeanList.clear();
        declareMySelfRecordBeanList.clear();
        declareTenantRecordBeanList.clear();
        tenantdeclareView.setVisibility(View.VISIBLE);
        declareView.setVisibility(View.GONE);
        claimView.setVisibility(View.GONE);
        page = 0;
        maxPage = false;
        requestTenantDeclareData();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // After a 1000 ms delay, saves the current time as MM-dd HH:mm for the list header, resets
        // paging and runs onLoad. onLoad raises page from 0 to 1, so the reply replaces the rows
        // instead of appending to them.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                page = 0;
                // Only the declare and claim lists are cleared here, and all three lists are
                // re-enabled. The tenant list relies on the page == 1 clear in its reply handler.
                declareMySelfRecordBeanList.clear();
                houseClaimRecordBeanList.clear();
                declareConfirmInfoAdapter.notifyDataSetChanged();
                houseClaimRecordAdapter.notifyDataSetChanged();
                maxPage = false;
                declareView.setPullLoadEnable(true);
                claimView.setPullLoadEnable(true);
                // Pull-up is turned back on because a short or empty page switched it off in the
                // reply handler.
                tenantdeclareView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Only waits 1000 ms and calls onLoad, which fetches the next page for the visible list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    /**
     * Raises the shared page counter and dispatches on listType, showing the last saved refresh
     * time on the active view. maxPage blocks this only after the tenant handler has set it, while
     * the claim and declare lists end paging by turning off pull-up. A listType outside 0–2 still
     * raises page but sends nothing.
     */
    private void onLoad() {
        if (!maxPage) {
            page++;
            switch (listType) {
                case 0:
                    declareView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
                    requestDeclareData();
                    break;
                case 1:
                    claimView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
                    requestClaimData();
                    break;
                case 2:
                    tenantdeclareView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
                    requestTenantDeclareData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 确认租客申报
     */
    public void requestConfirm(final TenatntDeclareBean item, int resultStatus) {
        // Sends the declaration's id and the chosen confirmStatus to request 400011. On success
        // the row is removed through the adapter instead of reloading the list.
        LoadDialog.show(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("confirmStatus", resultStatus);
        map.put("id", item.getId());
        startNetworkRequest("400011", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        declareTenantInfoAdapter.remove(item);
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
                LoadDialog.dismiss();
            }
        });
    }

    /**
     * 获取认领记录
     */
    @SuppressLint("HandlerLeak")
    private void requestClaimData() {
        // The parameter map is empty, so page is never sent to the server; it only controls local
        // clearing and rollback.
        Map<String, String> map = new HashMap<String, String>();
        startNetworkRequest("200204", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<HouseClaimRecordBean> list = (List<HouseClaimRecordBean>) BaseActivity.stringToJsonObject(result, new TypeToken<List<HouseClaimRecordBean>>() {
                        }.getType());
                        if (ObjectUtil.isNotEmpty(list)) {
                            // page == 1 marks a refresh (onRefresh sets 0, then onLoad makes it
                            // 1), so old rows are replaced; higher pages append.
                            if (page == 1) {
                                houseClaimRecordBeanList.clear();
                            }
                            houseClaimRecordBeanList.addAll(list);
                            houseClaimRecordAdapter.notifyDataSetChanged();
                            // Fewer than 10 rows counts as the last page. For example, 7 rows on
                            // page 2 are appended and pull-up is turned off. Exactly 10 rows leave
                            // it on, so one more, possibly empty, page can be requested.
                            if (list.size() < 10) {
                                claimView.setPullLoadEnable(false);
                            }
                        } else {
                            // A list that fails isNotEmpty also ends paging, and the rows already
                            // shown are kept.
                            claimView.setPullLoadEnable(false);
                        }
                        // Both stop calls run after every reply, because this one handler serves
                        // both pull-down and pull-up.
                        claimView.stopLoadMore();
                        claimView.stopRefresh();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        claimView.stopLoadMore();
                        claimView.stopRefresh();
                        // Rolls back the failed page so the next load-more asks for it again: if
                        // page 3 fails it drops to 2, and onLoad then makes it 3. Pages 0 and 1
                        // are left as they are.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * 获取申报记录
     */
    @SuppressLint("HandlerLeak")
    private void requestDeclareData() {
        // Same paging rules as requestClaimData, using request 200008 and the declare list.
        Map<String, String> map = new HashMap<String, String>();
        startNetworkRequest("200008", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<DeclareMySelfRecordBean> list = (List<DeclareMySelfRecordBean>) BaseActivity.stringToJsonObject(result, new TypeToken<List<DeclareMySelfRecordBean>>() {
                        }.getType());
                        if (ObjectUtil.isNotEmpty(list)) {
                            if (page == 1) {
                                declareMySelfRecordBeanList.clear();
                            }
                            declareMySelfRecordBeanList.addAll(list);
                            declareConfirmInfoAdapter.notifyDataSetChanged();
                            if (list.size() < 10) {
                                declareView.setPullLoadEnable(false);
                            }
                        } else {
                            declareView.setPullLoadEnable(false);
                        }
                        declareView.stopLoadMore();
                        declareView.stopRefresh();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        declareView.stopLoadMore();
                        declareView.stopRefresh();
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * 获取租客申报记录
     */
    @SuppressLint("HandlerLeak")
    private void requestTenantDeclareData() {
        Map<String, String> map = new HashMap<String, String>();
        // Same flow using request 400010. The difference is that reaching the end of the data also
        // sets maxPage, which stops onLoad for every list until a refresh or tab switch clears it.
        startNetworkRequest("400010", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<TenatntDeclareBean> list = (List<TenatntDeclareBean>) BaseActivity.stringToJsonObject(result, new TypeToken<List<TenatntDeclareBean>>() {
                        }.getType());
                        if (ObjectUtil.isNotEmpty(list)) {
                            if (page == 1) {
                                declareTenantRecordBeanList.clear();
                            }
                            declareTenantRecordBeanList.addAll(list);
                            declareTenantInfoAdapter.notifyDataSetChanged();
                            if (list.size() < 10) {
                                tenantdeclareView.setPullLoadEnable(false);
                                maxPage = true;
                            }
                        } else {
                            maxPage = true;
                            tenantdeclareView.setPullLoadEnable(false);
                        }
                        tenantdeclareView.stopLoadMore();
                        tenantdeclareView.stopRefresh();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        tenantdeclareView.stopLoadMore();
                        tenantdeclareView.stopRefresh();
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }
}
