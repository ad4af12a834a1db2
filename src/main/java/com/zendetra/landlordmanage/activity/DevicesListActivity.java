/*
 * Shows a paged, searchable list of camera or smoke devices and can plot them on
 * DeviceMapActivity. requestDeviceData is the single request path. It reads apiId, page and the
 * keyword, and its Handler applies the reply according to isMoreData (append or replace) and to
 * isRequestAllData as captured at send time (fill the list or open the map). Search,
 * pull-to-refresh and load-more change those fields before calling it. The map button swaps apiId
 * to a map API for one request, and the reply restores it from listApiId. Tapping a row opens the
 * map with just that device.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.DeviceAdapter;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesListActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * DEVICE_CAMERA and DEVICE_SMOKE are the DEVICE_TYPE values that initView and
     * onChangeTypeShowEvent switch on to choose API ids.
     */
    public static final String DEVICE_CAMERA = "DEVICE_CAMERA";
    public static final String DEVICE_SMOKE = "DEVICE_SMOKE";
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    private PullToRefreshSwipeMenuListView deviceListView;
    private EditText ed_keyword;

    private DeviceAdapter adapter;

    private List<DeviceBean> mList = new ArrayList<>();

    private Activity mContext;
    /**
     * API id of the next request; it holds the map's id from onChangeTypeShowEvent until that
     * request's reply arrives.
     */
    private String apiId;
    /**
     * List API id chosen in initView, kept so apiId can be restored after a map reply.
     */
    private String listApiId;

    private String deviceType;
    /**
     * When true, the request being sent is the map's: its successful response opens the map instead
     * of filling the list. It and the list API are restored once that response arrives.
     */
    private boolean isRequestAllData = false;
    /**
     * True when the next list reply should be appended (load more) rather than replace mList.
     */
    private boolean isMoreData = false;

    /**
     * Created with the activity on the main thread, so the delayed refresh and load-more runnables
     * also run there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_map);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceType = bundle.getString(DEVICE_TYPE);
        }
    }

    private void initView() {
        // Sets the list API id and title from the type extra before listApiId copies it.
        switch (deviceType) {
            case DEVICE_CAMERA:
                apiId = "005001";
                initTitle("摄像头");
                break;
            case DEVICE_SMOKE:
                apiId = "003010";
                initTitle("烟感");
                break;
        }
        listApiId = apiId;
        findViewById(R.id.tv_map).setVisibility(View.VISIBLE);
        ed_keyword = (EditText) findViewById(R.id.et_keyword);
        ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search starts over: paging goes back to page 1, the list is emptied, and any
                // pending map mode is cleared so the reply fills the list.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isMoreData = false;
                    isRequestAllData = false;
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    LoadDialog.show(mContext);
                    requestDeviceData();
                    return true;
                }
                return false;
            }
        });
        deviceListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.pflv_device);
        adapter = new DeviceAdapter(mContext, mList);
        adapter.unbindShown = false;
        deviceListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        deviceListView.setPullRefreshEnable(true);
        deviceListView.setPullLoadEnable(true);
        deviceListView.setXListViewListener(this);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, DeviceMapActivity.class);
                intent.putExtra(DeviceMapActivity.DEVICE_TYPE, deviceType);
                List<DeviceBean> deviceBeanList = new ArrayList<>();
                // List positions are one ahead of mList indices, hence position - 1; for example,
                // position 1 opens mList.get(0).
                deviceBeanList.add(mList.get(position - 1));
                intent.putExtra(DeviceMapActivity.DATA, (Serializable) deviceBeanList);
                startActivity(intent);
            }
        });
        adapter.notifyDataSetChanged();
        requestDeviceData();
    }

    /**
     * Map button handler: switches apiId to the map API for the current type and flags the request
     * so its reply opens DeviceMapActivity.
     */
    public void onChangeTypeShowEvent(View view) {
        switch (deviceType) {
            case DEVICE_CAMERA:
                // The API id is switched back to the list's when the map's response arrives.
                apiId = "005006";
                break;
            case DEVICE_SMOKE:
                apiId = "003002";
                break;
        }
        isRequestAllData = true;
        LoadDialog.show(mContext);
        requestDeviceData();
    }

    private void requestDeviceData() {
        // Whether this is the map's request, taken when it is sent: a list reply that comes after
        // the map is tapped must neither open the map nor end its request.
        final boolean showMap = isRequestAllData;
        // A non-blank keyword is sent as the address filter, and it also applies to map requests.
        GSONBean gsonBean = new GSONBean();
        String keyword = ed_keyword.getText().toString();
        if (StringUtils.isNotBlank(keyword)) {
            gsonBean.setAddress(keyword);
        }
        startNetworkRequest(apiId, gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                // Dismissed for every reply, even though the refresh and load-more paths never
                // show the dialog.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        try {
                            String result = b.getString("result");
                            // A result shaped as an object is parsed and its data field is used.
                            // Otherwise the whole result is read as the list.
                            if (result.trim().startsWith("{")) {
                                JSONObject object = new JSONObject(b.getString("result"));
                                result = object.getString("data");
                            }
                            List<DeviceBean> requestList;
                            requestList = stringToJsonObject(result, new TypeToken<List<DeviceBean>>() {
                            }.getType());
                            // Only a non-empty list reaches the list update or the map; an empty
                            // one shows a toast and disables load-more.
                            if (ObjectUtil.isNotEmpty(requestList)) {
                                if (!showMap) {
                                    if (isMoreData) {
                                        mList.addAll(requestList);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        mList.clear();
                                        mList.addAll(requestList);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Intent intent = new Intent(mContext, DeviceMapActivity.class);
                                    intent.putExtra(DeviceMapActivity.DEVICE_TYPE, deviceType);
                                    intent.putExtra(DeviceMapActivity.DATA, (Serializable) requestList);
                                    startActivity(intent);
                                }
                                // Fewer than 10 items is treated as the last page; for example, a
                                // reply of 7 disables pull-to-load. This check also runs for map
                                // replies.
                                if (requestList.size() < 10) {
                                    deviceListView.setPullLoadEnable(false);
                                }
                            } else {
                                toast("暂无数据");
                                adapter.notifyDataSetChanged();
                                deviceListView.setPullLoadEnable(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("数据解析失败");
                            // A failed list page is rolled back so the next load-more asks for it
                            // again; for example, page 3 fails, page becomes 2, and the next
                            // onLoad requests 3 again.
                            if (!showMap && page > 1) {
                                page--;
                            }
                        }
                        // Both indicators are stopped because the reply may belong to either a
                        // refresh or a load-more.
                        deviceListView.stopRefresh();
                        deviceListView.stopLoadMore();
                        break;
                    case 300:
                        String msg1 = b.getString("msg");
                        toast(msg1);
                        deviceListView.stopRefresh();
                        deviceListView.stopLoadMore();
                        if (!showMap && page > 1) {
                            page--;
                        }
                        break;
                }
                // This runs after any reply code, so a map request that fails still returns apiId
                // to the list API.
                if (showMap) {
                    isRequestAllData = false;
                    apiId = listApiId;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The 1-second delay lets the refresh header show before the list is cleared and reloaded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                // Reset to 0 because onLoad increments before requesting, so a refresh fetches
                // page 1.
                page = 0;
                isMoreData = false;
                mList.clear();
                adapter.notifyDataSetChanged();
                maxPage = false;
                // Re-enabled because an earlier short or empty page may have turned load-more off.
                deviceListView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Marks the reply for appending; onLoad then moves page forward by one.
                isMoreData = true;
                onLoad();
            }
        }, 1000);
    }

    /**
     * Shared by refresh and load-more: updates the shown refresh time, then advances page and
     * sends a request only while maxPage is false.
     */
    private void onLoad() {
        deviceListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        if (!maxPage) {
            page++;
            requestDeviceData();
        }
    }
}
