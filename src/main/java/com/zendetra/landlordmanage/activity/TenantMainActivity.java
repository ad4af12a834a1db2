/*
 * Shows a tenant's home screen: a pull-to-refresh, paged ListView of houses near the current
 * location, filtered by keyword, area, price and listing date. Each search runs through
 * HouseListThread, which builds the request on a worker thread from the location, the visible
 * search box and the chosen filters, and posts the reply to houseListHandler. That handler fills
 * or extends mList and redraws through mainHandler. The shared page counter is set to 1 for a new
 * search, raised before a load-more and lowered again when that load fails. Scrolling swaps the
 * search box and filter row between the list header and a fixed title bar, carrying the typed
 * keyword across.
 */
package com.zendetra.landlordmanage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.TenantHouseListAdapter;
import com.zendetra.landlordmanage.bean.AppVersion;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.ApkUpdateManager;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.OnTabActivityResultListener;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.view.SelectAddDatePopupWindow;
import com.zendetra.landlordmanage.view.SelectAreaPopupWindow;
import com.zendetra.landlordmanage.view.SelectPricePopupWindow;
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

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements OnTabActivityResultListener so a host activity can forward activity and permission
 * results here. Permission requests and the scanner launch go through getParent(), so their
 * results come back through onTabActivityResult and onTabRequestPermissionsResult.
 */
public class TenantMainActivity extends BaseActivity implements OnTabActivityResultListener {

    private SmartRefreshLayout smartRefreshLayout;       //刷新控件
    private ListView mListView;
    private LinearLayout headerView;
    /**
     * Backing list shared with mHouseListAdapter. It is cleared or extended only from editor
     * listeners, handler_search and houseListHandler, and all of them run on the main thread.
     */
    private List<HouseDetailBean> mList = new ArrayList<>();
    private TenantHouseListAdapter mHouseListAdapter;
    private Activity mContext;
    /**
     * Makes onWindowFocusChanged record the starting Y positions of the two search boxes only
     * once, before any scrolling has moved them.
     */
    private boolean isFirst = true;

    /**
     * Screen Y of the header search box at first focus, used in the scroll thresholds in
     * handlerScrollYToView.
     */
    private int hy;
    /**
     * Screen Y of the title-bar search box at first focus.
     */
    private int ty;
    private int headerInputViewWidth;
    private int headerInputViewHeight;
    private int[] headerInputLocation = new int[2];

    private LinearLayout headerInputView;
    private LinearLayout titleInputView;
    private int titleInputViewWidth;
    private int titleInputViewHeight;
    private int[] titleInputLocation = new int[2];
    private LinearLayout mTitleView;
    private LinearLayout headerOrgView;
    private LinearLayout titleOrgView;
    private LinearLayout orgView;
    private boolean isTitleViewShow = false;
    private EditText headerEditText;
    private EditText titleEditText;

    /**
     * ty plus dp2px(50). It gives the icon-switch threshold in handlerScrollYToView, which is
     * reached dp2px(50) of scrolling before the search-box swap.
     */
    private int tby;

    /**
     * Adapter position of the first visible row, header included, as last reported to onScroll.
     * getScrollY sums the recorded heights above it.
     */
    private int mCurrentFirstVisibleItem;
    /**
     * Header height minus dp2px(33) minus the title bar height, computed once after the header's
     * first layout. It is the scroll distance over which the title bar alpha and the header box
     * size are interpolated.
     */
    private int mHeight;

    int maxHandlerRefreshCount = 0;

    @SuppressLint("HandlerLeak")
    Handler mainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    mHouseListAdapter.notifyDataSetChanged();
                    break;
                case 1000:
                    // The page is reset before the wait, so a load-more that ran meanwhile cannot
                    // leave page above 1 when the loaded rows replace the list.
                    page = 1;
                    if (mLatLng == null) {
                        sendEmptyMessageDelayed(1000, 300);
                        break;
                    }
                    LoadDialog.show(mContext);
                    new Thread(new HouseListThread()).start();
                    // Drops any other pending 1000 messages, such as the one from initView and one
                    // from a permission grant or refresh, so a burst of triggers starts only one
                    // load.
                    removeMessages(1000);
                    break;
            }
        }

        ;
    };
    /**
     * Created only by checkUpdateInfo when the server reports a newer version. Before that it
     * stays null, and onPermissionsGranted checks it for request code 11.
     */
    ApkUpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Starts the user-data request before the layout exists. Its reply goes on to
        // updateDeviceToken and then startMqtt, so the background service starts only after that
        // request succeeds.
        refreshUserData();
        setContentView(R.layout.activity_tenant_main);
        BaseApplication.getInstance().addActivity(this);

        initView();// 初始化视图

        // The version check runs on its own thread, and its result reaches appVersionHandler on
        // the main thread.
        new Thread(new AppVersionThread()).start();  //检测新版本

        // If location and storage are already granted, locating starts now, and the 1000 message
        // queued in initView waits for the fix. Otherwise request code 11 is used;
        // onPermissionsGranted matches it and starts locating plus a delayed load.
        if (EasyPermissions.hasPermissions(getParent(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Already have permission, do the thing
            baiduInit();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(getParent(), "请授权获取地理位置信息和存储已便使用", 11, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    String clientId;

    @SuppressLint("HandlerLeak")
    private void updateDeviceToken() {
        final UserBean user = BaseApplication.getInstance().getUser_2();
        if (StringUtils.isBlank(user.getDeviceToken())) {
            clientId = DeviceUtils.getUniqueId(mContext);
            BaseApplication.getInstance().setClientId(clientId);
            Map<String, String> map = new HashMap<>();
            map.put("deviceToken", clientId);
            startNetworkRequest("100009", map, new Handler() {
                public void handleMessage(android.os.Message msg2) {
                    switch (msg2.what) {
                        case 200:
                            user.setDeviceToken(clientId);
                            user.setUserType(1);
                            SharedPreferenceUtils.saveString(mContext, "data", "user",
                                    new Gson().toJson(user).toString());
                            BaseApplication.getInstance().setUser(user);
                            break;
                        default:
                            break;
                    }
                }

                ;
            });
        } else {
            clientId = user.getDeviceToken();
            BaseApplication.getInstance().setClientId(clientId);
        }
        // startMqtt is called without waiting for the registration reply.
        startMqtt();
    }

    /**
     * Sets the application client id again from DeviceUtils.getUniqueId, then stops and restarts
     * the service named by the action. setPackage keeps the intent inside this app's package, and
     * the restart makes the service start again after the new id is set.
     */
    private void startMqtt() {
        // mqtt client id start
        String clentId = DeviceUtils.getUniqueId(mContext);
        BaseApplication.getInstance().setClientId(clentId);
        // mqtt client id end
        try {
            Intent mIntent = new Intent();
            mIntent.setAction("com.zendetra.landlordmanage.mqttservice");
            mIntent.setPackage(getPackageName());
            // The stop sits in its own try, so a failure there is only logged and the start below
            // still runs.
            mContext.stopService(mIntent);
        } catch (Exception e) {
            Log.e("MQTT", "失败：" + e.getMessage());
        }
        Intent mIntent = new Intent();
        mIntent.setAction("com.zendetra.landlordmanage.mqttservice");
        mIntent.setPackage(getPackageName());
        mContext.startService(mIntent);
    }

    /**
     * Compares the installed versionCode with the server's versioncode, which is parsed with a
     * default of 0. For example, installed 12 and server "13" shows the update prompt; an
     * unparseable server value becomes 0 and never counts as newer. A failed package lookup is
     * only printed.
     */
    private void checkUpdateInfo(AppVersion model) {
        if (model != null) {
            try {
                PackageManager pm = getPackageManager(); //获取包管理
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0); //获得当前包信息
                int versionCode = pi.versionCode;// 获得本地版本号
                if (versionCode < ObjectUtil.strToInt(model.getVersioncode(), 0)) {
                    updateManager = new ApkUpdateManager(getParent(), model.getUrl());
                    updateManager.checkUpdateInfo(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending list results and queued 1000 loads are removed, so none of them runs against
        // this activity's views after destruction.
        if (houseListHandler != null) {
            houseListHandler.removeCallbacksAndMessages(null);
            houseListHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    /**
     * A 200 reply is parsed into AppVersion and checked for an update. A 300 reply is ignored, so
     * a failed check shows nothing.
     */
    Handler appVersionHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    AppVersion model = (AppVersion) stringToJsonObject(result, new TypeToken<AppVersion>() {
                    }.getType());
                    checkUpdateInfo(model);
                    break;
                case 300:
                    break;
            }
        }
    };

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (0 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                getHouseDetailByQRCode(result);
            }
        }
    }

    @Override
    public void onTabRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 100) {
            updateManager.showDownloadDialog();
        }
        if (requestCode == 11) {
            if (updateManager != null && updateManager.isUpdataClick && !updateManager.isDownloading) {
                updateManager.showDownloadDialog();
            }
            baiduInit();
            mainHandler.sendEmptyMessageDelayed(1000, 200);
        } else if (requestCode == 12) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            getParent().startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        gotoPermissionsSetting(null);
    }

    @SuppressLint("HandlerLeak")
    private void initView() {
        orgView = (LinearLayout) findViewById(R.id.ll_org);

        //控件初始化
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mListView = (ListView) findViewById(R.id.lv_house);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position 0 is the list header
                if (position > 0 && mList.size() > 0) {
                    Bundle bundle = new Bundle();
                    // The header occupies position 0, so list rows are offset by one; tapping
                    // position 3 opens mList.get(2).
                    HouseDetailBean model = mList.get(position - 1);
                    bundle.putSerializable("HOUSE_DETAIL", model);
                    Intent intent = new Intent(mContext, TenantHouseDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        mHouseListAdapter = new TenantHouseListAdapter(mContext, mList);

        // 设置刷新控件监听器
        smartRefreshLayout.setEnableAutoLoadmore(false);//关闭自动加载功能
        smartRefreshLayout.setEnableRefresh(true);//启用是否开启下拉刷新功能
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing mLatLng makes the 1000 message wait for a fresh fix, so a
                // pull-to-refresh always searches from a new location.
                smartRefreshLayout.setEnableLoadmore(true);
                mLatLng = null;
                baiduInit();
                mainHandler.sendEmptyMessageDelayed(1000, 200);
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // page is raised before the request. HouseListThread or houseListHandler lower it
                // again if this page fails.
                page++;
                new Thread(new HouseListThread()).start();
            }
        });
        selectAreaPopupWindow = new SelectAreaPopupWindow(mContext);
        selectPricePopupWindow = new SelectPricePopupWindow(mContext);
        selectAddDatePopupWindow = new SelectAddDatePopupWindow(mContext);

        // isAreaClickDismiss is true only when the popup was closed through
        // onAreaPopWinViewDismissEvent, and then the selection is not applied. Otherwise the org
        // code length picks which level to use: up to 6 characters takes getSelectQDetail, 7 to 9
        // takes getSelectZDetail, and longer keeps the org detail. Both area labels are then
        // updated and a new search starts.
        selectAreaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isAreaClickDismiss) {
                    selectOrgDetail = selectAreaPopupWindow.getSelectOrgDetail();
                    if (selectOrgDetail != null) {
                        String code = selectOrgDetail.getCode();
                        if (code.length() <= 6) {
                            selectOrgDetail = selectAreaPopupWindow.getSelectQDetail();
                        } else if (code.length() <= 9) {
                            selectOrgDetail = selectAreaPopupWindow.getSelectZDetail();
                        }
                        ((TextView) findViewById(R.id.tv_title_area)).setText(selectOrgDetail.getName());
                        ((TextView) findViewById(R.id.tv_header_area)).setText(selectOrgDetail.getName());
                        handler_search(null);
                    }
                    isAreaClickDismiss = false;
                }
            }
        });

        // Applies the choice only when the popup was not cancelled and a year or month is set. If
        // the year is "全部", the label shows "全部". If only the month is "全部", it shows the year
        // alone. Otherwise it shows year and month joined.
        selectAddDatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isAddDateClickDismiss) {
                    selectYear = selectAddDatePopupWindow.getSelectYear();
                    selectMonth = selectAddDatePopupWindow.getSelectMonth();
                    if (!TextUtils.isEmpty(selectYear) || !TextUtils.isEmpty(selectMonth)) {
                        if ("全部".equals(selectYear)) {
                            ((TextView) findViewById(R.id.tv_title_time)).setText("全部");
                            ((TextView) findViewById(R.id.tv_header_time)).setText("全部");
                        } else {
                            if ("全部".equals(selectMonth)) {
                                ((TextView) findViewById(R.id.tv_title_time)).setText(selectYear);
                                ((TextView) findViewById(R.id.tv_header_time)).setText(selectYear);
                            } else {
                                ((TextView) findViewById(R.id.tv_title_time)).setText(selectYear + selectMonth);
                                ((TextView) findViewById(R.id.tv_header_time)).setText(selectYear + selectMonth);
                            }
                        }
                        handler_search(null);
                        isAddDateClickDismiss = false;
                    }
                }
            }
        });

        // The header is inflated without a parent because the ListView adopts it as its position-0
        // header view.
        headerView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.tenant_main_header, null);

        headerOrgView = (LinearLayout) headerView.findViewById(R.id.ll_header_org);

        headerEditText = (EditText) headerView.findViewById(R.id.et_header_input);
        titleEditText = (EditText) findViewById(R.id.et_title_input);

        titleOrgView = (LinearLayout) findViewById(R.id.ll_title_org);
        mTitleView = (LinearLayout) findViewById(R.id.ll_title);
        titleInputView = (LinearLayout) findViewById(R.id.ll_title_input);
        headerInputView = (LinearLayout) headerView.findViewById(R.id.ll_header_input);


        // Keyboard search from the title box resets paging, re-enables load-more, empties the list
        // and loads page 1 directly. This path does not wait for a location; HouseListThread
        // reports a missing fix itself.
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    smartRefreshLayout.setEnableLoadmore(true);
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    mainHandler.sendEmptyMessageDelayed(0, 0);
                    LoadDialog.show(mContext);
                    new Thread(new HouseListThread()).start();
                    return true;
                }
                return false;
            }
        });

        // Same as the title box listener, for the header box, so a search works from whichever box
        // is visible.
        headerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    smartRefreshLayout.setEnableLoadmore(true);
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    mainHandler.sendEmptyMessageDelayed(0, 0);
                    LoadDialog.show(mContext);
                    new Thread(new HouseListThread()).start();
                    return true;
                }
                return false;
            }
        });


        // The listener removes itself on the first layout pass, so mHeight is computed once, when
        // the header has a real height. For example, header 600, dp2px(33) of 99 and title bar 150
        // give 351.
        ViewTreeObserver viewTreeObserver = headerView.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {        //界面变化回调函数
                        headerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        mHeight = headerView.getHeight() - dp2px(33) - mTitleView.getHeight();
                    }
                });

        // The header is added before setAdapter, which older Android versions require for
        // addHeaderView.
        mListView.addHeaderView(headerView);

        mListView.setAdapter(mHouseListAdapter);
        mainHandler.sendEmptyMessageDelayed(0, 0);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //滚动状态回调
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            //滚动回调
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Records the current first child's height and top under its position, then
                // converts the recorded rows into a scroll distance for the title-bar effects.
                mCurrentFirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                if (firstView != null) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (itemRecord == null) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                    int h = getScrollY();//滚动距离
                    handlerScrollYToView(h);
                }
            }
        });

        // Stamps the pull-to-refresh time as "MM-dd HH:mm" in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                Locale.getDefault());
        RefreshTime.setRefreshTime(getApplicationContext(), df
                .format(new Date()));

        mainHandler.sendEmptyMessageDelayed(0, 0);

        // The first automatic load is queued 100 ms later and then waits through message 1000
        // until a location exists.
        mainHandler.sendEmptyMessageDelayed(1000, 100);

        // Uses the cached org tree if there is one. Otherwise it is fetched in the background, and
        // the area popup refuses to open until sortList is filled.
        sortList = CommonInfo.getOrgList(mContext);

        if (ObjectUtil.isEmpty(sortList)) {
            new Thread(new GetOrgDataRunnable()).start();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // 获取布局宽、高、相对屏幕的坐标（Margin）
            headerInputViewWidth = headerInputView.getMeasuredWidth();
            headerInputViewHeight = headerInputView.getMeasuredHeight();
            headerInputView.getLocationOnScreen(headerInputLocation);
            titleInputViewWidth = titleInputView.getMeasuredWidth();
            titleInputViewHeight = titleInputView.getMeasuredHeight();
            titleInputView.getLocationOnScreen(titleInputLocation);

            if (isFirst) {
                isFirst = false;
                ty = titleInputLocation[1];
                hy = headerInputLocation[1];
                tby = ty + dp2px(50);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void refreshUserData() {
        Map<String, ObjectUtil> map = new HashMap<>();
        startNetworkRequest("100006", map, new Handler() {
            public void handleMessage(android.os.Message msg2) {
                super.handleMessage(msg2);
                Bundle bundle = msg2.getData();
                String msg = null;
                switch (msg2.what) {
                    case 200:
                        String result = bundle.getString("result");
                        Userdata user = (Userdata) stringToJsonObject(result, new TypeToken<Userdata>() {
                        }.getType());
                        setUserDataToSharedPreferences(mContext, user);
                        SharedPreferenceUtils.saveString(mContext, "data", "userdata", new Gson()
                                .toJson(user).toString());
                        UserBean userBean = BaseApplication.getInstance().getUser_2();
                        if (TextUtils.equals(user.getUserGuid(), userBean.getUserGuid())
                                || TextUtils.equals(user.getUserId(), userBean.getUserId())) {
                            userBean.setUserGuid(user.getUserGuid());
                            userBean.setUserId(user.getUserId());
                            BaseApplication.getInstance().setUser(userBean);
                            SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson()
                                    .toJson(userBean).toString());
                        }
                        updateDeviceToken();
                        break;
                    case 300:
                        msg = bundle.getString("msg");
                        toast(msg);
                        break;
                }
            }

            ;
        });
    }

    /**
     * Height and top of the list child that was first visible at a given position, as last seen by
     * onScroll.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    /**
     * Raw SparseArray keyed by adapter position, header at 0, so reads need a cast to ItemRecod.
     */
    private SparseArray recordSp = new SparseArray(0);

    /**
     * t is the scroll distance from getScrollY. Between 0 and mHeight, the title bar alpha and the
     * header box size follow t / mHeight. Past the first threshold the title bar takes over the
     * search box and filter row; below it the header keeps them. The second threshold switches the
     * map and scan icons.
     */
    public void handlerScrollYToView(int t) {
        if (t <= 0) {
            mTitleView.setBackgroundColor(Color.argb(10, 255, 255, 255));
        } else if (t > 0 && t < mHeight) {
            // For example, t = 100 with mHeight = 400 gives scale 0.25 and alpha 63. The header
            // box is then shrunk a quarter of the way toward the title box size.
            float scale = (float) t / mHeight;
            float alpha = (255 * scale);
            mTitleView.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));

            setHeaderInputViewWidthAndHeight(scale);
        }
        // The header box's starting distance below the title box, plus dp2px(18), minus 8 px.
        if (t >= hy - ty + dp2px(18) - 8) {
            isTitleViewShow = true;
            titleInputView.setVisibility(View.VISIBLE);
            headerInputView.setVisibility(View.INVISIBLE);
            // The keyword moves into the box being shown, because HouseListThread reads only the
            // visible box, chosen by isTitleViewShow.
            if (StringUtils.isNotBlank(headerEditText.getText().toString())) {
                titleEditText.setText(headerEditText.getText().toString());
                headerEditText.setText("");
            }
            titleOrgView.setVisibility(View.VISIBLE);
            mTitleView.setBackgroundColor(Color.argb(255, 255, 255, 255));
            headerOrgView.setVisibility(View.INVISIBLE);
        } else {
            isTitleViewShow = false;
            if (StringUtils.isNotBlank(titleEditText.getText().toString())) {
                headerEditText.setText(titleEditText.getText().toString());
                titleEditText.setText("");
            }
            mTitleView.setBackgroundColor(Color.argb(0, 255, 255, 255));
            titleInputView.setVisibility(View.INVISIBLE);
            headerInputView.setVisibility(View.VISIBLE);
            titleOrgView.setVisibility(View.INVISIBLE);
            headerOrgView.setVisibility(View.VISIBLE);
        }
        // Same form as the search-box threshold but with tby, so the icons switch dp2px(50) of
        // scroll earlier.
        if (t >= hy - tby + dp2px(18) - 8) {
            findViewById(R.id.tv_map).setBackground(getResources().getDrawable(R.drawable.icon_map));
            findViewById(R.id.tv_chat).setBackground(getResources().getDrawable(R.drawable.icon_scan_b));
        } else {
            findViewById(R.id.tv_map).setBackground(getResources().getDrawable(R.drawable.icon_map_white));
            findViewById(R.id.tv_chat).setBackground(getResources().getDrawable(R.drawable.icon_scan_w));
        }
    }

    /**
     * Adds the recorded heights of all positions above the first visible one, then subtracts that
     * row's top, which goes negative as it scrolls off. For example, a 600 px header with row 1 at
     * top -40 gives 640. Positions never recorded count as 0.
     */
    private int getScrollY() {
        int height = 0;
        for (int i = 0; i < mCurrentFirstVisibleItem; i++) {
            ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
            if (itemRecod != null) {
                height += itemRecod.height;
            }
        }
        ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentFirstVisibleItem);
        if (itemRecod == null) {
            itemRecod = new ItemRecod();
        }
        return height - itemRecod.top;
    }

    /**
     * The camera check runs on this activity, but the request (code 12) and the scanner launch
     * (code 0) go through the parent, so both results arrive by forwarding.
     */
    public void onScanEvent(View view) {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            // Already have permission, do the thing
            Intent intent = new Intent(mContext, CaptureActivity.class);
            getParent().startActivityForResult(intent, 0);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(getParent(), "授权允许使用手机摄像头，以便启用扫码功能",
                    12, Manifest.permission.CAMERA);
        }
    }

    /**
     * Sends the scanned text as "qrCodeUrl" with request "200010". The loading dialog is dismissed
     * on any reply. A house detail is opened only when "data" is present and parses; JSON errors
     * are just printed.
     */
    private void getHouseDetailByQRCode(String result) {
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("qrCodeUrl", result);
        startNetworkRequest("200010", map, new Handler() {
            public void handleMessage(android.os.Message msg2) {
                Bundle bundle = msg2.getData();
                LoadDialog.dismiss();
                String msg = null;
                switch (msg2.what) {
                    case 200:
                        String result = bundle.getString("result");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("data")) {
                                HouseDetailBean houseDetail = (HouseDetailBean) stringToJsonObject(jsonObject.getString("data"), new TypeToken<HouseDetailBean>() {
                                }.getType());
                                if (houseDetail != null) {
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putSerializable("HOUSE_DETAIL", houseDetail);
                                    Intent intent = new Intent(mContext, TenantHouseDetailActivity.class);
                                    intent.putExtras(bundle1);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 300:
                        msg = bundle.getString("msg");
                        toast(msg);
                        break;
                }
            }

            ;
        });
    }

    /**
     * Org tree built by recursion from the "0" root; the area popup lists sortList.get(0)'s
     * children as districts.
     */
    private List<OrgDetail> sortList;
    /**
     * Flat org list as received, before recursion links children to parents.
     */
    private List<OrgDetail> noSortList;

    @SuppressLint("HandlerLeak")
    private class GetOrgDataRunnable implements Runnable {
        @Override
        public void run() {

            // The request Handler is created on this worker thread, so the thread needs its own
            // Looper. loop() only returns when the looper is quit, which the handler does once the
            // response has been handled.
            Looper.prepare();

            Map<String, String> map = new HashMap<>();

            startNetworkRequest("120004", map, new Handler() {
                public void handleMessage(android.os.Message msg) {
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case 200:
                            String result = bundle.getString("result");
                            noSortList = (List<OrgDetail>) stringToJsonObject(result, new TypeToken<List<OrgDetail>>() {
                            }.getType());
                            if (ObjectUtil.isNotEmpty(noSortList)) {
                                sortList = recursion("0");
                                Gson gson = new Gson();
                                String data = gson.toJson(sortList);

                                CommonInfo.updateAreaListInfo(mContext, data);

                                SharedPreferenceUtils.saveString(mContext, "data", "orgData", data);
                            }

                            break;
                        case 300:
                            LoadDialog.dismiss();
                            String msg1 = bundle.getString("msg");
                            toast(msg1);
                            break;
                    }
                    getLooper().quit();
                }

                ;
            });

            Looper.loop();
        }
    }

    /**
     * Each call scans the whole flat list and returns the nodes whose pid equals the given id,
     * appending each node's own children to its list. For example, A with pid "0", B with pid A
     * and C with pid B give recursion("0") = [A], with B under A and C under B.
     */
    private List<OrgDetail> recursion(String pid) {
        List<OrgDetail> dataList = new ArrayList<OrgDetail>();
        for (OrgDetail model : noSortList) {
            String _pid = model.getPid();
            String id = model.getId();

            if (pid.equals(_pid)) {
                dataList.add(model);
                List<OrgDetail> childList = recursion(id);
                model.getList().addAll(childList);
            }
        }
        return dataList;
    }

    // ==================搜索条件==========================
    private SelectPricePopupWindow selectPricePopupWindow;
    private SelectAddDatePopupWindow selectAddDatePopupWindow;

    /**
     * Empty means no price filter was chosen yet; "0" is the all-prices tag.
     */
    private String selectPrice = "";
    private String selectYear;
    private String selectMonth;

    /**
     * Toggles the area popup. A fresh opening shows the root's children as districts and clears
     * the lower lists, and anchors under whichever filter row is on screen.
     */
    public void onShowSelectAreaEvent(View view) {


        if (ObjectUtil.isEmpty(sortList)) {
            toast("正在更新基础数据,请稍后...");
        } else {
            // Reset so that a close other than onAreaPopWinViewDismissEvent applies the selection.
            isAreaClickDismiss = false;
            if (selectAreaPopupWindow.isShowing()) {
                selectAreaPopupWindow.dismiss();
            } else {
                selectAreaPopupWindow.setDistrictList(sortList.get(0).getList());
                selectAreaPopupWindow.setTownList(null, null);
                selectAreaPopupWindow.setAreaList(null, null);
                if (isTitleViewShow) {
                    selectAreaPopupWindow.showAsDropDown(titleOrgView);
                } else {
                    selectAreaPopupWindow.showAsDropDown(headerOrgView);
                }
            }
        }
    }

    /**
     * Toggles the price popup under the visible filter row. The choice itself arrives through
     * onSelectedPriceEvent.
     */
    public void onShowSelectPriceEvent(View view) {
        if (selectPricePopupWindow.isShowing()) {
            selectPricePopupWindow.dismiss();
        } else {
            if (isTitleViewShow) {
                selectPricePopupWindow.showAsDropDown(titleOrgView);
            } else {
                selectPricePopupWindow.showAsDropDown(headerOrgView);
            }
        }
    }

    public void onShowSelectAddDateEvent(View view) {
        // Reset so that a close by any other means applies the date selection.
        isAddDateClickDismiss = false;
        if (selectAddDatePopupWindow.isShowing()) {
            selectAddDatePopupWindow.dismiss();
        } else {
            if (isTitleViewShow) {
                selectAddDatePopupWindow.showAsDropDown(titleOrgView);
            } else {
                selectAddDatePopupWindow.showAsDropDown(headerOrgView);
            }
        }
    }

    /**
     * Clears the rows and redraws before loading, so the old results disappear at once. Page 1 is
     * then requested with all current filters.
     */
    public void handler_search(View v) {
        LoadDialog.show(this);
        smartRefreshLayout.setEnableLoadmore(true);
        maxPage = false;
        page = 1;
        mList.clear();
        mHouseListAdapter.notifyDataSetChanged();
        new Thread(new HouseListThread()).start();
    }

    /**
     * The clicked view's tag is read as an index into mList. ACTION_DIAL only opens the dialer
     * with the number filled in, so no call permission is needed.
     */
    public void handler_mobile(View v) {
        int index = (int) v.getTag();
        HouseDetailBean model = mList.get(index);
        if (StringUtils.isNotBlank(model.getMobile())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
            startActivity(intent);
        }
    }

    /**
     * The tapped view's tag is the price choice: "0" shows "全部" on both labels, and any other tag
     * is shown as is before a new search.
     */
    public void onSelectedPriceEvent(View view) {
        selectPrice = (String) view.getTag();
        if ("0".equals(selectPrice)) {
            ((TextView) findViewById(R.id.tv_title_price)).setText("全部");
            ((TextView) findViewById(R.id.tv_header_price)).setText("全部");
        } else {
            ((TextView) findViewById(R.id.tv_title_price)).setText(selectPrice);
            ((TextView) findViewById(R.id.tv_header_price)).setText(selectPrice);
        }
        selectPricePopupWindow.dismiss();
        smartRefreshLayout.setEnableLoadmore(true);
        handler_search(null);
    }

    // ===================listView==========================================
    class HouseListThread implements Runnable {
        @Override
        public void run() {
            if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        toast("地理位置信息获取未授权，无法使用搜索功能，请授权");
                        LoadDialog.dismiss();
                        if (page == 1) {
                            smartRefreshLayout.finishRefresh();
                        } else {
                            smartRefreshLayout.finishLoadmore();
                            page--;
                        }
                        gotoPermissionsSetting("定位权限未授予，无法使用搜索功能，是否前往设置?");
                    }
                });
            } else if (mLatLng == null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Locating is restarted so a later retry can find mLatLng set.
                        baiduInit();
                        toast("地理位置信息获取中，请稍后再试");
                        LoadDialog.dismiss();
                        if (page == 1) {
                            smartRefreshLayout.finishRefresh();
                        } else {
                            smartRefreshLayout.finishLoadmore();
                            page--;
                        }
                    }
                });
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("lat", String.valueOf(mLatLng.latitude));
                map.put("lng", String.valueOf(mLatLng.longitude));
                String keyword;
                if (isTitleViewShow) {
                    keyword = titleEditText.getText().toString();
                } else {
                    keyword = headerEditText.getText().toString();
                }
                if (StringUtils.isNotBlank(keyword)) {
                    map.put("address", keyword);
                }
                // A chosen area overrides the area code taken from the current location.
                if (selectOrgDetail == null) {
                    map.put("orgCode", loctionAdCode);
                } else {
                    map.put("orgCode", selectOrgDetail.getCode());
                }
                // "3000以上" is sent as 3500. Any other tag is split on "-" and its second part is
                // sent; for example "1000-1500" sends 1500.
                if (StringUtils.isNotBlank(selectPrice) && !"0".equals(selectPrice)) {
                    if ("3000以上".equals(selectPrice)) {
                        map.put("price", "3500");
                    } else {
                        map.put("price", selectPrice.split("-")[1]);
                    }
                }
                // Only the text before the first "年" is sent as the year, and the text before the
                // first "月" as the month.
                if (StringUtils.isNotBlank(selectYear) && !"全部".equals(selectYear)) {
                    map.put("year", selectYear.split("年")[0]);
                }
                if (StringUtils.isNotBlank(selectMonth) && !"全部".equals(selectMonth)) {
                    map.put("month", selectMonth.split("月")[0]);
                }
                StringBuilder parameter = createRequestParameter("120001", map);
                // houseListHandler handles what 200, with a "result" string, and what 300, with a
                // "msg" string; a network failure comes as 300 too.
                try {
                    handlerCallback(houseListHandler, HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter));
                } catch (HttpUtil.HttpException e) {
                    sendFailure(houseListHandler, getString(R.string.http_exception));
                }
            }
        }
    }

    /**
     * Sends the app type "android" and the installed version code with request "000005". Any
     * exception is only printed, so appVersionHandler gets nothing and no prompt appears.
     */
    class AppVersionThread implements Runnable {
        @Override
        public void run() {
            try {
                AppVersion model = new AppVersion();
                model.setApptype("android");
                model.setVersionCode(getVersionCode(mContext));
                StringBuilder parameter = createRequestParameter("000005", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(appVersionHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler houseListHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();

            LoadDialog.dismiss();

            if (page == 1) {
                smartRefreshLayout.finishRefresh();
            } else {
                smartRefreshLayout.finishLoadmore();
            }

            switch (msg.what) {
                case 200:
                    try {
                        // The rows sit under "data" in the reply. A parse failure lands in the
                        // catch and lowers a page above 1, so the next pull asks for the same page
                        // again.
                        String result = new JSONObject(bundle.getString("result")).getString("data");
                        List<HouseDetailBean> list = (List<HouseDetailBean>) stringToJsonObject(result, new TypeToken<List<HouseDetailBean>>() {
                        }.getType());
                        // Page 1 replaces the list and later pages append. Fewer rows than
                        // pagesize, for example 7 when pagesize is 10, or none at all, turns
                        // load-more off because no further page exists.
                        if (page == 1) {
                            if (ObjectUtil.isNotEmpty(list)) {
                                mList.clear();
                                mList.addAll(list);
                                mainHandler.sendEmptyMessageDelayed(0, 0);
                                if (list.size() < pagesize) {
                                    smartRefreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                mList.clear();
                                mainHandler.sendEmptyMessageDelayed(0, 0);
                                smartRefreshLayout.setEnableLoadmore(false);
                            }
                        } else {
                            if (ObjectUtil.isNotEmpty(list)) {
                                mList.addAll(list);
                                mainHandler.sendEmptyMessageDelayed(0, 0);
                                if (list.size() < pagesize) {
                                    smartRefreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                smartRefreshLayout.setEnableLoadmore(false);
                            }
                        }
                    } catch (Exception e) {
                        if (page > 1) {
                            page--;
                        }
                    }
                    break;
                case 300:
                    LoadDialog.dismiss();
                    if (page > 1) {
                        page--;
                    }
                    String msg1 = bundle.getString("msg");
                    toast(msg1);
                    break;
            }
            // Load-more is finished again whatever the outcome, so its indicator never stays
            // spinning after a page-1 reply either.
            smartRefreshLayout.finishLoadmore();
        }
    };

    private SelectAreaPopupWindow selectAreaPopupWindow;
    /**
     * Set only by onAreaPopWinViewDismissEvent, and read by the dismiss listener to skip applying
     * the selection.
     */
    private boolean isAreaClickDismiss = false;
    private boolean isAddDateClickDismiss = false;
    /**
     * Null until an area is chosen. HouseListThread then sends the location's area code instead.
     */
    private OrgDetail selectOrgDetail = null;

    /**
     * The cancel path for the area popup: the flag makes the dismiss listener leave the filter
     * unchanged.
     */
    public void onAreaPopWinViewDismissEvent(View view) {
        isAreaClickDismiss = true;
        selectAreaPopupWindow.dismiss();
    }


    public void onPricePopWinViewDismissEvent(View view) {
        selectPricePopupWindow.dismiss();
    }

    public void onAddDatePopWinViewDismissEvent(View view) {
        isAddDateClickDismiss = true;
        selectAddDatePopupWindow.dismiss();
    }

    /**
     * Interpolates the header box from its own size at scale 0 to the title box size at scale 1,
     * and grows the right margin by the width lost. For example, widths 900 and 600 at scale 0.5
     * give width 750 and a right margin of dp2px(15) + 150.
     */
    private void setHeaderInputViewWidthAndHeight(float scale) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(headerInputView.getLayoutParams());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        layoutParams.width = (int) ((headerInputViewWidth - titleInputViewWidth) * (1 - scale)) + titleInputViewWidth;
        layoutParams.height = (int) ((headerInputViewHeight - titleInputViewHeight) * (1 - scale)) + titleInputViewHeight;
        layoutParams.setMargins(dp2px(15), 0, dp2px(15) + (int) ((headerInputViewWidth - titleInputViewWidth) * scale), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_header);
        headerInputView.setLayoutParams(layoutParams);
    }

    /**
     * Opens the map screen; nothing from this list is passed along.
     */
    public void onMapEvent(View view) {
        startActivity(new Intent(mContext, BaiduMapActivity.class));
    }
}
