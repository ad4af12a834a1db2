/*
 * Lists the electricity devices bound to one house and handles binding and unbinding them.
 * requestData posts the house id with request code "008006" and replaces the list contents with
 * the response. To bind, onBindEvent asks for device types, handler_list_item_select stores the
 * chosen type and opens the QR scanner, onActivityResult joins the scan text with the type code,
 * and bindNetwork posts it. A successful bind reloads the list and opens ElectricityInfoActivity.
 * Unbinding, pull-to-refresh and load-more all end in requestData, and page and maxPage are fields
 * inherited from BaseActivity.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ElectricityAdapter;
import com.zendetra.landlordmanage.bean.DeviceTypeBean;
import com.zendetra.landlordmanage.bean.ElectricityBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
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
 * 智慧用电 list
 */
public class ElectricityListActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Extras key for the HouseDetailBean. Its id is required by requestData and bindNetwork, and
     * onBindEvent does nothing without it.
     */
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";
    public static final String ROOM_DETAIL = "ROOM_DETAIL";
    private Activity mContext;
    private PullToRefreshSwipeMenuListView electricityView;
    private List<ElectricityBean> electricityList;
    private ElectricityAdapter adapter;
    /**
     * Plain Handler used only to delay the refresh and load-more callbacks by 1000 ms.
     */
    private Handler mHandler = new Handler();
    private HouseDetailBean houseDetail;
    /**
     * Device type picked before scanning. It is saved in the instance state so that its code can
     * still be read in onActivityResult if the activity is recreated while the scanner is open.
     */
    private DeviceTypeBean currentDeviceType;
    /**
     * Holds the raw scan text, then the text with ";" and the type code appended; that value is
     * sent as qrCode.
     */
    private String scanResult = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before getIntentData and initView, so it is in place before any scan result
        // arrives.
        if (savedInstanceState != null) {
            currentDeviceType = (DeviceTypeBean) savedInstanceState.getSerializable("CURRENT_DEVICE_TYPE");
        }
        setContentView(R.layout.activity_electricity);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CURRENT_DEVICE_TYPE", currentDeviceType);
    }

    private void getIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            houseDetail = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
        }
    }

    /**
     * Makes the bind button visible, sizes the header to the screen width, binds the adapter to
     * the shared electricityList and starts the first load.
     */
    private void initView() {
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);
        initTitle("智慧用电");
        RelativeLayout topPicView = (RelativeLayout) findViewById(R.id.rl_top);
        Display display = getWindowManager().getDefaultDisplay();
        int mDisplayWidth = display.getWidth();
        // Keeps the header at a 520:1920 ratio to the display width. Multiplying before dividing
        // keeps integer precision: for a width of 1080, 520 * 1080 = 561600, and 561600 / 1920 =
        // 292 pixels.
        int height = 520 * mDisplayWidth / 1920;
        // The cast requires the header's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPicView.getLayoutParams();
        params.height = height;
        topPicView.setLayoutParams(params);
        electricityView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_electricity);
        electricityList = new ArrayList<>();
        // The adapter holds the same list instance, so later clear and addAll calls must be
        // followed by notifyDataSetChanged.
        adapter = new ElectricityAdapter(mContext, electricityList);
        electricityView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        electricityView.setPullRefreshEnable(true);// 设置能否进行数据刷新
        electricityView.setPullLoadEnable(true);// 设置能否进行加载更多
        electricityView.setXListViewListener(this);
        requestData();
    }


    /**
     * The request sends only houseid, and every successful response replaces the whole list rather
     * than appending to it.
     */
    @SuppressLint("HandlerLeak")
    private void requestData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("houseid", houseDetail.getId());
        startNetworkRequest("008006", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        try {
                            String result = bundle.getString("result");
                            JSONObject jsonObj = new JSONObject(result);
                            String data = jsonObj.getString("data");
                            List<ElectricityBean> list = (List<ElectricityBean>) stringToJsonObject(data, new TypeToken<List<ElectricityBean>>() {
                            }.getType());
                            // An empty or null response disables load-more and leaves the current
                            // list as it is.
                            if (list == null || list.size() == 0) {
                                electricityView.setPullLoadEnable(false);
                            } else {
                                electricityList.clear();
                                electricityList.addAll(list);
                                adapter.notifyDataSetChanged();
                                // Fewer than 10 items ends paging: for example, 7 items are shown
                                // and load-more is turned off.
                                if (list.size() < 10) {
                                    electricityView.setPullLoadEnable(false);
                                }
                            }
                            LoadDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    }
                    // Error path: shows the server's "msg" text and steps page back the same way.
                    case 300:
                        LoadDialog.dismiss();
                        String errorMsg = bundle.getString("msg");
                        toast(errorMsg);
                        if (page > 1) {
                            page--;
                        }
                        break;

                    default:
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }

    /**
     * The clicked view's tag must carry the ElectricityBean to unbind; a null tag sends nothing. A
     * success resets page and maxPage, re-enables load-more, empties the list and reloads it.
     */
    @SuppressLint("HandlerLeak")
    public void handler_unbind(View v) {
        ElectricityBean electricityBean = (ElectricityBean) v.getTag();
        if (electricityBean != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", electricityBean.getId());
            startNetworkRequest("008007", map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    LoadDialog.dismiss();
                    switch (msg.what) {
                        case 200:
                            toast("解绑成功");
                            page = 0;
                            electricityList.clear();
                            adapter.notifyDataSetChanged();
                            maxPage = false;
                            electricityView.setPullLoadEnable(true);
                            requestData();
                            break;

                        case 300:
                            String errorMsg = bundle.getString("msg");
                            toast(errorMsg);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Does nothing until a house is known. Otherwise it asks the base class for device types under
     * the key "wisdomelec", and the chosen type is delivered to handler_list_item_select.
     */
    public void onBindEvent(View v) {
        if (houseDetail != null) {
            getDeviceTypeData("wisdomelec");
        }
    }


    /**
     * The type dialog closes even when the tag is null, but the scanner opens (request code 0,
     * with the input-number flag set) only when a type was chosen.
     */
    public void handler_list_item_select(View v) {
        currentDeviceType = (DeviceTypeBean) v.getTag();
        deviceTypeDialogDismiss();
        if (currentDeviceType != null) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            intent.putExtra("SHOW_INPUT_NUM_VIEW", true);
            this.startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is treated as a scan, whatever the request code.
        // For example, a scan of "ABC" with type code "01" becomes "ABC;01".
        if (resultCode == RESULT_OK) {
            scanResult = data.getExtras().getString("result");
            if (StringUtils.isNotBlank(scanResult)) {
                scanResult = scanResult + ";" + currentDeviceType.getCode();
                bindNetwork();
            }
        }
        // Request code 1 is the one bindNetwork uses to open ElectricityInfoActivity, so a result
        // code of 1 from that screen resets paging and reloads the list.
        if (requestCode == 1 && resultCode == 1) {
            page = 0;
            electricityList.clear();
            adapter.notifyDataSetChanged();
            maxPage = false;
            electricityView.setPullLoadEnable(true);
            requestData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the combined scan text, the house id as both houseid and exampleId, type "00", and
     * lat/lng only when mLatLng is set. A response that parses to a non-null ElectricityBean
     * triggers a reload and opens its detail screen with request code 1.
     */
    @SuppressLint("HandlerLeak")
    private void bindNetwork() {
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("qrCode", scanResult);
        map.put("houseid", houseDetail.getId());
        map.put("exampleId", houseDetail.getId());
        map.put("type", "00");
        if (mLatLng != null) {
            map.put("lat", mLatLng.latitude + "");
            map.put("lng", mLatLng.longitude + "");
        }
        startNetworkRequest("008005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        ElectricityBean electricityBean = (ElectricityBean) stringToJsonObject(result, new TypeToken<ElectricityBean>() {
                        }.getType());
                        if (electricityBean != null) {
                            toast("绑定成功！");
                            requestData();
                            Intent intent = new Intent();
                            intent.setClass(mContext, ElectricityInfoActivity.class);
                            intent.putExtra(ElectricityInfoActivity.ELECTRICITY_INFO, electricityBean);
                            mContext.startActivityForResult(intent, 1);
                        }
                        break;

                    case 300:
                        String errorMsg = bundle.getString("msg");
                        toast(errorMsg);
                        LoadDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * After 1 s, stores the refresh time in "MM-dd HH:mm" form, empties the list and sets page to
     * 0 and maxPage to false. onLoad then raises page to 1 and requests again.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                page = 0;
                electricityList.clear();
                adapter.notifyDataSetChanged();
                maxPage = false;
                electricityView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    /**
     * Waits 1 s, then runs onLoad, which requests the next page unless maxPage is set.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    /**
     * Shared by refresh and load-more. It stops both progress indicators first, so they end even
     * when maxPage blocks a new request.
     */
    private void onLoad() {
        electricityView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        electricityView.stopRefresh();
        electricityView.stopLoadMore();
        if (!maxPage) {
            page++;
            requestData();
        }
    }
}
