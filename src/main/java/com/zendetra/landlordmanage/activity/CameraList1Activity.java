/*
 * Lists devices of one type, camera or smoke detector as chosen by the DEVICE_TYPE extra, with
 * pull-to-refresh and load-more paging, and opens DeviceMapActivity for a tapped row or for the
 * full result of a separate map request. apiId selects which request startNetworkRequest sends;
 * listApiId holds the list request so the map request can swap it in and have it restored when its
 * reply arrives. Refresh and load more both wait one second and then go through onLoad, which
 * increments page and calls requestDeviceData, whose handler appends rows or opens the map. The
 * device listener callbacks do not change the list.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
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

public class CameraList1Activity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener, OnFunDeviceListener{
    /**
     * Read from the extras before initView; it must be set, because a switch on a null String
     * throws NullPointerException.
     */
    private String deviceType;
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final String DEVICE_CAMERA = "DEVICE_CAMERA";
    public static final String DEVICE_SMOKE = "DEVICE_SMOKE";
    private PullToRefreshSwipeMenuListView deviceListView;
    private DeviceAdapter adapter;
    private List<DeviceBean> mList = new ArrayList<>();
    /**
     * True while a map request is pending; requestDeviceData copies it when sending, and the reply
     * handler clears it.
     */
    private boolean isRequestData=false;
    private Activity mContext;
    private String apiId;
    /**
     * Keeps the list request id so the reply to a map request can switch apiId back.
     */
    private String listApiId;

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
    private void initView(){
        // A type other than the two constants leaves apiId null.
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

        deviceListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.pflv_device);
        adapter = new DeviceAdapter(mContext, mList);
        adapter.unbindShown = false;
        deviceListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        deviceListView.setPullRefreshEnable(true);
        deviceListView.setPullLoadEnable(true);
        deviceListView.setXListViewListener(this);
        // The position is shifted down by one before indexing mList, so the row at position 1 maps
        // to mList index 0; the map receives a list holding only that device.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, DeviceMapActivity.class);
                intent.putExtra(DEVICE_TYPE, deviceType);
                List<DeviceBean> deviceBeanList = new ArrayList<DeviceBean>();
                deviceBeanList.add(mList.get(position - 1));
                intent.putExtra("DATA", (Serializable) deviceBeanList);
                startActivity(intent);
            }
        });
        adapter.notifyDataSetChanged();
        requestDeviceData();
    }
    /**
     * Switches to the map API for the current type. isRequestData makes this request's results
     * open the map instead of filling the list; the list API is restored once they arrive.
     */
    public void onChangeTypeShowEvent(View view) {
        switch (deviceType) {
            case DEVICE_CAMERA:
                apiId = "005006";
                break;
            case DEVICE_SMOKE:
                apiId = "003002";
                break;
        }
        isRequestData = true;
        LoadDialog.show(mContext);
        requestDeviceData();
    }

    private void requestDeviceData() {
        // Whether this is the map's request, taken when it is sent: a list reply that comes after
        // the map is tapped must neither open the map nor end its request.
        final boolean showMap = isRequestData;
        GSONBean gsonBean = new GSONBean();
        startNetworkRequest(apiId, gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // The loading dialog is dismissed for every reply, list replies included.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        List<DeviceBean> deviceBeanList;
                        try {
                            String result = bundle.getString("result");
                            // The response may wrap the array in a "data" field; a result shaped
                            // as an object is unwrapped.
                            if(result.trim().startsWith("{")){
                                 result = new JSONObject(bundle.getString("result")).getString("data");
                            }
                            deviceBeanList = (List<DeviceBean>) stringToJsonObject(result, new TypeToken<List<DeviceBean>>() {}.getType());
                            // An empty or missing array adds nothing, opens no map and leaves load
                            // more enabled.
                            if (ObjectUtil.isNotEmpty(deviceBeanList)) {
                                if (!showMap) {
                                    mList.addAll(deviceBeanList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Intent intent = new Intent(mContext, DeviceMapActivity.class);
                                    intent.putExtra(DEVICE_TYPE, deviceType);
                                    intent.putExtra("DATA", (Serializable) deviceBeanList);
                                    startActivity(intent);
                                }
                                // Fewer than 10 devices is taken as the last page and turns off
                                // load more; a reply of 7 devices disables it, a reply of 10 keeps
                                // it on; map replies apply the same check.
                                if (deviceBeanList.size() < 10) {
                                    deviceListView.setPullLoadEnable(false);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("数据解析失败");
                            // A failed list page is stepped back so the next load more asks for
                            // the same page again; page 1 is never decremented.
                            if (!showMap && page > 1) {
                                page--;
                            }
                        }

                        deviceListView.stopRefresh();
                        deviceListView.stopLoadMore();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        deviceListView.stopRefresh();
                        deviceListView.stopLoadMore();
                        if (!showMap && page > 1) {
                            page--;
                        }
                        break;
                }
                // Whether the map request succeeded or not, its reply clears the flag and restores
                // the list request id, so later refreshes fill the list again.
                if (showMap) {
                    isRequestData = false;
                    apiId = listApiId;
                }
            }
        });
    }
    /**
     * Delays refresh and load more by 1000 ms on the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                        Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(),
                        df.format(new Date()));
                page = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                maxPage=false;
                deviceListView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                onLoad();
            }
        }, 1000);
    }
    /**
     * page is incremented before the request, so the value sent is the page being loaded; nothing
     * is requested while maxPage is true.
     */
    private void onLoad() {
        deviceListView.setRefreshTime(RefreshTime
                .getRefreshTime(getApplicationContext()));
        if(!maxPage) {
            page++;
            requestDeviceData();
        }
    }
    @Override
    public void onDeviceListChanged() {

    }
    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {
        for (int i=0;i<mList.size();i++) {
            if(mList.get(i).getImei().equals(funDevice.devMac)){
                if (funDevice.devStatus==FunDevStatus.STATUS_ONLINE||funDevice.devStatus==FunDevStatus.STATUS_OFFLINE) {
                    break;
                }
            }
        }
    }
    @Override
    public void onDeviceAddedSuccess() {

    }
    @Override
    public void onDeviceAddedFailed(Integer errCode) {

    }
    @Override
    public void onDeviceRemovedSuccess() {

    }
    @Override
    public void onDeviceRemovedFailed(Integer errCode) {

    }


    @Override
    public void onAPDeviceListChanged() {

    }
    @Override
    public void onLanDeviceListChanged() {
        Log.d("", "onLanDeviceListChanged: ");
    }
}
