/*
 * Lists the flow devices of a house or organisation in a pull-to-refresh list and lets the user
 * bind a new device. The list is fetched by request "700001", with an optional address keyword.
 * Pull-down refresh, load-more, keyword search and a successful bind each adjust the inherited
 * page and maxPage state, clear mList when starting over, and call requestData, whose handler
 * appends the results and stops the list's spinners. A bind runs in order: onBindEvent, the device
 * type dialog, handler_list_item_select, the scan result in onActivityResult, then postBindSmoke.
 * Tapping a row opens FlowLogDetailsActivity, and the map button hands the whole list to
 * FlowMapActivity.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FlowAdapter;
import com.zendetra.landlordmanage.bean.DeviceTypeBean;
import com.zendetra.landlordmanage.bean.FlowListBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.text.ParseException;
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
 * 流量设备列表界面
 */

public class FlowListActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Extras keys read by getIntentData: callers put the house id, the organisation code and a
     * serialized HouseDetailBean under them.
     */
    public static final String ORG_CODE = "ORG_CODE";
    public static final String HOUSE_ID = "HOUSE_ID";
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";
    /**
     * Kept so the anonymous listeners and handlers can use this activity as the Context for
     * intents and the loading dialog.
     */
    FlowListActivity mContext = this;

    /**
     * 流量Listview
     */
    private PullToRefreshSwipeMenuListView flowsView;
    /**
     * 适配器
     */
    private FlowAdapter cameraAdapter;
    /**
     * 当前设备类型
     */
    private DeviceTypeBean currentDeviceType;
    /**
     * 流量数据
     */
    private List<FlowListBean> mList = new ArrayList<>();
    /**
     * houseId orgCode
     */
    private String houseId = "";
    /**
     * Both default to empty text, so the request bean and the blank check in onBindEvent see empty
     * values when the intent carries no extras.
     */
    private String orgCode = "";
    private EditText ed_keyword;
    /**
     * Runs the one-second delayed refresh and load-more work.
     */
    private Handler mHandler = new Handler();

    //房屋详情
    private HouseDetailBean houseDetail;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the scan that handler_list_item_select starts once a type is chosen.
        // The scanned text gets the chosen device type code appended after a semicolon, so a scan
        // of "X" with type code "Y" is posted as "X;Y".
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("result");
                result = result + ";" + currentDeviceType.getCode();
                postBindSmoke(result);
            }
        }
    }

    /**
     * currentDeviceType is saved because the activity may be recreated while the scanner is open,
     * and onActivityResult reads its code to build the bind payload; onCreate restores it under
     * the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CURRENT_DEVICE_TYPE", currentDeviceType);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        if (arg0 != null) {
            currentDeviceType = (DeviceTypeBean) arg0.getSerializable("CURRENT_DEVICE_TYPE");
        }
        setContentView(R.layout.activity_cameras360_list);
        BaseApplication.getInstance().addActivity(this);

        flowsView = findViewById(R.id.plv_camera);
        RelativeLayout rl_top = findViewById(R.id.rl_top);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_top.getLayoutParams();
        // The header band's height is 524/1920 of the screen width, in integer math: a
        // 1080-pixel-wide display gives 1080 * 524 / 1920 = 294 pixels.
        params.height = width * 524 / 1920;
        rl_top.setLayoutParams(params);
        initTitle("流量信息");
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_map).setVisibility(View.VISIBLE);

        // getIntentData must run before init, because init sends the first request with houseId
        // and orgCode.
        getIntentData();
        init();

        flowsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, FlowLogDetailsActivity.class);
                // List positions run one ahead of mList indexes, so a tap on position 1 reads
                // mList.get(0); that row's bean and its house id go to the details screen.
                intent.putExtra(FlowLogDetailsActivity.HOUSE_ID, mList.get(position - 1).getHouseId());
                intent.putExtra(FlowLogDetailsActivity.FLOW_DATA, mList.get(position - 1));
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 切换地图展示点击事件
     *
     * @param view
     */
    public void onChangeTypeShowEvent(View view) {
        // With nothing loaded only a toast is shown; otherwise the list itself goes to the map as
        // a Serializable extra under FlowMapActivity.DATA, and the cast holds because mList is an
        // ArrayList.
        if (mList.size() == 0) {
            toast("暂无数据");
        } else {
            Intent intent = new Intent(mContext, FlowMapActivity.class);
            intent.putExtra(FlowMapActivity.DATA, (Serializable) mList);
            startActivity(intent);
        }

    }

    /**
     * 获取传过来的参数
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            houseId = bundle.getString(HOUSE_ID);
            orgCode = bundle.getString(ORG_CODE);
            houseDetail = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
        }
    }

    // 扫描二维码
    public void onBindEvent(View view) {
        // The device type choice, then the scan, starts only when a house id was passed in, since
        // the bind request sends it.
        if (StringUtils.isNotBlank(houseId)) {
            getDeviceTypeData("flow");
        }
    }

    /**
     * linstener、adpter初始化
     */
    private void init() {
        // The adapter wraps mList itself, so any later addAll or clear on mList only needs
        // notifyDataSetChanged to show up.
        cameraAdapter = new FlowAdapter(mContext, mList);
        flowsView.setAdapter(cameraAdapter);
        cameraAdapter.notifyDataSetChanged();

        flowsView.setPullRefreshEnable(true);
        flowsView.setPullLoadEnable(true);
        // Pull-down then calls onRefresh and pull-up calls onLoadMore on this activity.
        flowsView.setXListViewListener(this);
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        ed_keyword = findViewById(R.id.et_keyword);
        ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 3 is EditorInfo.IME_ACTION_SEARCH. A search clears maxPage, turns
                // load-more back on, sets page to 1 and empties the list before requesting, so
                // results for the new keyword replace the old rows instead of being appended.
                // Returning true consumes the action; any other action falls through to default
                // handling.
                if (actionId == 3) {
                    maxPage = false;
                    flowsView.setPullLoadEnable(true);
                    page = 1;
                    mList.clear();
                    cameraAdapter.notifyDataSetChanged();
                    LoadDialog.show(mContext);
                    requestData();
                    return true;
                }
                return false;
            }
        });
        // The first load starts here, without waiting for a pull gesture.
        requestData();
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds in the default time zone; text that
     * fails to parse is logged and gives 0.
     */
    public static long getTime(String user_time) {
        long d = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(user_time);
            d = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 请求数据
     */
    @SuppressLint("HandlerLeak")
    private void requestData() {
        LoadDialog.show(mContext);
        HouseDetailBean houseDetailBean = new HouseDetailBean();
        houseDetailBean.setHouseId(houseId);
        houseDetailBean.setOrgCode(orgCode);
        // The address filter is set only when the search box holds non-blank text; otherwise the
        // bean carries just the house id and the organisation code.
        String keyword = ed_keyword.getText().toString();
        if (StringUtils.isNotBlank(keyword)) {
            houseDetailBean.setAddress(keyword);
        }
        startNetworkRequest("700001", houseDetailBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // Code 200 carries the JSON response under "result"; its "data" field holds
                    // the device array, which is turned into FlowListBean objects.
                    case 200:
                        final String result = bundle.getString("result");
                        try {
                            final String flows = new JSONObject(result).getString("data");
                            List<FlowListBean> flowListBean = (List) stringToJsonObject(flows, new TypeToken<List<FlowListBean>>() {
                            }.getType());
                            // An empty page ends paging by turning load-more off. A non-empty page
                            // is appended, and fewer than 10 rows also ends paging: a page of 7
                            // turns load-more off, while a page of 10 leaves it on.
                            if (flowListBean.size() == 0) {
                                toast("暂无数据");
                                cameraAdapter.notifyDataSetChanged();
                                flowsView.setPullLoadEnable(false);
                            } else {
                                mList.addAll(flowListBean);
                                cameraAdapter.notifyDataSetChanged();
                                flowsView.stopRefresh();
                                flowsView.stopLoadMore();
                                if (flowListBean.size() < 10) {
                                    flowsView.setPullLoadEnable(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A page that failed to parse is rolled back, so the next load-more
                            // asks for the same page number; page is never taken below 1 here.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    // Code 300 carries an error text under "msg", and the page counter is rolled
                    // back the same way as after a parse failure.
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
                // This runs for every message code, so the pull spinners and the loading dialog
                // close after any response.
                flowsView.stopRefresh();
                flowsView.stopLoadMore();
                LoadDialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh waits one second, stores the current time as "MM-dd HH:mm" for the list
        // header, clears the list, turns load-more back on and sets page to 0, so the increment in
        // onLoad requests page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                page = 0;
                mList.clear();
                cameraAdapter.notifyDataSetChanged();
                maxPage = false;
                flowsView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Load-more also waits one second, then lets onLoad move on to the next page.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }


    /**
     * Shows the stored refresh time, then advances page and requests data only while maxPage is
     * false.
     */
    private void onLoad() {
        flowsView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        if (!maxPage) {
            page++;
            requestData();
        }
    }

    /**
     * 绑定设备
     */
    private void postBindSmoke(String result) {
        // The bind payload holds the scanned "code;type" text, the parent organisation id from the
        // HouseDetailBean passed in the extras, and the house id.
        Map<String, String> map = new HashMap<>();
        map.put("qrCode", result);
        map.put("orgid", houseDetail.getOrgPid());
        map.put("houseid", houseId);
        startNetworkRequest("700002", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        // After a successful bind the list is reloaded from page 1, with the same
                        // reset as a keyword search, so the new device shows up.
                        toast("绑定成功！");
                        maxPage = false;
                        flowsView.setPullLoadEnable(true);
                        page = 1;
                        mList.clear();
                        cameraAdapter.notifyDataSetChanged();
                        LoadDialog.show(mContext);
                        requestData();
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
     * 选择设备类型后扫描二维码
     *
     * @param view
     */
    public void handler_list_item_select(View view) {
        // Each row of the device type dialog carries its DeviceTypeBean as the view tag. The
        // dialog is closed first, and the scanner starts only for a row that has one; request code
        // 0 is the value onActivityResult checks.
        currentDeviceType = (DeviceTypeBean) view.getTag();

        deviceTypeDialogDismiss();
        if (null != currentDeviceType) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            startActivityForResult(intent, 0);
        }
    }

}
