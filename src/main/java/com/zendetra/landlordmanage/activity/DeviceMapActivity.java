/*
 * Plots a list of devices, passed in through the intent extras, as markers on a Baidu map, and
 * opens the chosen device's screen from the marker's info window. getIntentData must run before
 * initView, because initView reads deviceType and deviceBeanList. Each device with coordinates
 * becomes one marker, recorded with its device in deviceMapBeanList. A marker click searches that
 * list to fill and show the shared popup view as an info window. Tapping the window hands the
 * device to handlerOverlayClickEvent, which opens camera video or smoke details according to
 * deviceType. The MapView's resume, pause and destroy calls are forwarded from the activity
 * lifecycle.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lib.DeviceActivitys;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.view.TreeView.CamerasBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceMapActivity extends BaseActivity {
    /**
     * DEVICE_CAMERA and DEVICE_SMOKE are the only type values the icon and click switches below
     * act on.
     */
    public static final String DEVICE_CAMERA = "DEVICE_CAMERA";
    public static final String DEVICE_SMOKE = "DEVICE_SMOKE";
    public static final String DEVICE_FLOW = "DEVICE_FLOW";
    /**
     * Extra key for the serializable List of DeviceBean to plot.
     */
    public static final String DATA = "DATA";
    public static final String DEVICE_TYPE = "DEVICE_TYPE";

    private String deviceType;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Activity mContext;

    /**
     * Starts empty and is replaced by the list from the extras when a bundle is present; with no
     * bundle no markers are added.
     */
    private List<DeviceBean> deviceBeanList = new ArrayList<>();

    /**
     * One entry per marker actually added, linking the Marker object to its device so a click can
     * find the device by reference.
     */
    private List<DeviceMapBean> deviceMapBeanList = new ArrayList<>();

    /**
     * Inflated once and reused for every info window; its address text is overwritten just before
     * each window's bitmap is taken from it.
     */
    private View deviceMapPopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_map);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        initTitle("设备地图展示");
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceBeanList = (List<DeviceBean>) bundle.getSerializable(DATA);
            deviceType = bundle.getString(DEVICE_TYPE);
        }
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        deviceMapPopView = LayoutInflater.from(mContext).inflate(R.layout.popwin_device_map, null);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Compares marker references one by one; a device skipped for blank coordinates
                // has no entry and no marker, so it can never match.
                for (final DeviceMapBean deviceMapBean : deviceMapBeanList) {
                    if (marker == deviceMapBean.getMarker()) {
                        ((TextView) deviceMapPopView.findViewById(R.id.tv_address)).setText(deviceMapBean.getModel().getAddress());
                        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick() {
                                mBaiduMap.hideInfoWindow();
                                handlerOverlayClickEvent(deviceMapBean.getModel());
                            }
                        };
                        LatLng ll = marker.getPosition();
                        // The bitmap is captured from the popup after its address is set, so the
                        // window shows this marker's address; -47 is the vertical offset
                        // InfoWindow applies relative to the marker position.
                        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(deviceMapPopView), ll, -47, listener);
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }
                }
                // Returning true marks the click as consumed even when no entry matched.
                return true;
            }
        });
        // With zero or several devices the map starts on a fixed centre at zoom 11; with exactly
        // one, handlerSingleDeviceShowInMap centres on that device at zoom 15 instead.
        if (1 != deviceBeanList.size()) {
            MapStatus.Builder builder = new MapStatus.Builder();
            LatLng center = new LatLng(28.665408, 121.427564);
            float zoom = 11;
            builder.target(center).zoom(zoom);
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
        for (DeviceBean model : deviceBeanList) {
            handlerSingleDeviceShowInMap(model);
        }
    }

    private void handlerSingleDeviceShowInMap(DeviceBean model) {
        MapStatus.Builder builder = new MapStatus.Builder();
        // A blank latitude or longitude skips the device entirely: no marker, no deviceMapBeanList
        // entry and no centring.
        if (StringUtils.isBlank(model.getLat()) || StringUtils.isBlank(model.getLng())) {
            return;
        }
        LatLng cameraLatng = new LatLng(Double.parseDouble(model.getLat()), Double.parseDouble(model.getLng()));
        float zoom = 15;
        builder.target(cameraLatng).zoom(zoom);
        // Only a single device frames the map on itself; with several devices the default
        // overview is kept.
        if (1 == deviceBeanList.size()) {
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }

        // The icon depends on deviceType and on the device count, via getBitmapDescriptor.
        OverlayOptions option = new MarkerOptions().position(cameraLatng).icon(getBitmapDescriptor());
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        DeviceMapBean deviceMapBean = new DeviceMapBean();
        deviceMapBean.setMarker(marker);
        deviceMapBean.setModel(model);
        deviceMapBeanList.add(deviceMapBean);
    }

    /**
     * Uses the larger icon variant when exactly one device is shown, for example a single camera
     * tapped in the list; for a type other than camera or smoke it returns null.
     */
    private BitmapDescriptor getBitmapDescriptor() {
        BitmapDescriptor bitmapDescriptor = null;
        switch (deviceType) {
            case DEVICE_CAMERA:
                bitmapDescriptor = 1 == deviceBeanList.size() ? BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_camera_online_big) : BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_camera_online);
                break;
            case DEVICE_SMOKE:
                bitmapDescriptor = 1 == deviceBeanList.size() ? BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_smoke_online_big) : BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_smoke_online);
                break;
        }
        return bitmapDescriptor;
    }

    /**
     * Runs when an info window is tapped: a camera goes through the status and factory checks in
     * getCameraDataToViewCamera, and a smoke device opens SmokeInfoActivity with the device under
     * "SMOKE_INFO".
     */
    private void handlerOverlayClickEvent(DeviceBean deviceBean) {
        switch (deviceType) {
            case DEVICE_CAMERA:
                getCameraDataToViewCamera(deviceBean);
                break;
            case DEVICE_SMOKE:
                startActivity(new Intent(mContext, SmokeInfoActivity.class).putExtra("SMOKE_INFO", deviceBean));
                break;
        }
    }

    /**
     * Shows a toast and stops unless either status field equals "在线". It then branches on the
     * factory value: "haikang" fetches a stream URL over the network, "zjyc" logs into the device
     * locally through FunSDK, and any other factory does nothing.
     */
    private void getCameraDataToViewCamera(DeviceBean deviceBean) {
        if (!"在线".equals(deviceBean.getStatusVal()) && !"在线".equals(deviceBean.getSmorkStatusVal())) {
            toast("设备离线");
            return;
        }
        if ("haikang".equals(deviceBean.getFactory())) {
            LoadDialog.show(mContext);
            CamerasBean requestBase = new CamerasBean();
            requestBase.setOrgCode(deviceBean.getImei());
            // The device IMEI is sent as the org code of the request.
            startNetworkRequest("004003", requestBase, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    // The dialog is dismissed before the switch, so it closes for every reply
                    // code, including codes the switch ignores.
                    LoadDialog.dismiss();
                    switch (msg.what) {
                        case 200:
                            String url = b.getString("result");
                            // A missing or empty URL ends quietly without opening the video
                            // screen.
                            if (null == url || url.isEmpty()) {
                                return;
                            }
                            startActivity(new Intent(mContext, ActivityCameraVideo.class).putExtra("url", url));
                            break;
                        case 300:
                            String errorMsg = b.getString("msg");
                            toast(errorMsg);
                            break;
                    }
                }
            });
        } else if ("zjyc".equals(deviceBean.getFactory())) {
            // A temporary device is built with the IMEI as its serial number, and its credentials
            // are stored with FunDevicePassword and set in FunSDK before the device activity is
            // started with it.
            FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
            FunDevice mFunDevice = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, deviceBean.getImei());
            mFunDevice.devName = "监控";
            mFunDevice.loginName = "admin";
            mFunDevice.loginPsw = "<DEVICE_PASSWORD>";
            FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), mFunDevice.loginPsw);
            FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), "admin", mFunDevice.loginPsw);
            DeviceActivitys.startDeviceActivity(mContext, mFunDevice);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Baidu's MapView needs these lifecycle calls forwarded from its activity.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Holder pairing a map Marker with the DeviceBean it was created for.
     */
    private class DeviceMapBean {
        private Marker marker;
        private DeviceBean model;

        public DeviceBean getModel() {
            return model;
        }

        public void setModel(DeviceBean model) {
            this.model = model;
        }

        public Marker getMarker() {
            return marker;
        }

        public void setMarker(Marker marker) {
            this.marker = marker;
        }
    }
}
