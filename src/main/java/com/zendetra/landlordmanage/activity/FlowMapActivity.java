/*
 * Places the flow devices from the DATA extra on a Baidu map, one marker for each device that has
 * coordinates, and records each marker with its bean in deviceMapBeanList. A marker tap finds its
 * pair by reference, writes the device address into the shared popup view and shows that view as
 * an info window. Tapping the window opens FlowLogDetailsActivity for that device. The activity
 * passes its resume, pause and destroy calls on to the MapView.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FlowListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备地图展示信息
 */
public class FlowMapActivity extends BaseActivity {

    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    /**
     * Key under which FlowListActivity puts its whole device list.
     */
    public static final String DATA = "DATA";

    private String deviceType;
    private MapView mMapView;
    /**
     * 百度地图
     */
    private BaiduMap mBaiduMap;
    /**
     * 弹框
     */
    private View deviceMapPopView;
    /**
     * 当前界面
     */
    private Activity mContext;
    /**
     * 设备数据
     */
    private List<FlowListBean> deviceBeanList = new ArrayList<>();
    /**
     * marker数据
     */
    private List<DeviceMapBean> deviceMapBeanList = new ArrayList<>();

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

    /**
     * 获取传输过来的数据
     */
    private void getIntentData() {
        // Without extras the list stays empty, so no markers are added and the map keeps the fixed
        // default view.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            deviceBeanList = (List<FlowListBean>) bundle.getSerializable(DATA);
        }
    }

    /**
     * 初始化百度地图
     */
    private void initView() {
        mMapView = findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        // One popup view is inflated and reused: each marker tap rewrites its address text before
        // the view is rendered into a bitmap for the info window.
        deviceMapPopView = LayoutInflater.from(mContext).inflate(R.layout.popwin_device_map, null);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (final DeviceMapBean deviceMapBean : deviceMapBeanList) {
                    // Markers are matched by reference against the pairs recorded when they were
                    // added.
                    if (marker == deviceMapBean.getMarker()) {
                        TextView textView = deviceMapPopView.findViewById(R.id.tv_address);
                        textView.setText(deviceMapBean.getModel().getAddress());
                        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                            public void onInfoWindowClick() {
                                mBaiduMap.hideInfoWindow();
                                Intent intent = new Intent(mContext, FlowLogDetailsActivity.class);
                                intent.putExtra(FlowLogDetailsActivity.HOUSE_ID, deviceMapBean.getModel().getHouseId());
                                intent.putExtra(FlowLogDetailsActivity.FLOW_DATA, deviceMapBean.getModel());
                                mContext.startActivity(intent);
                            }
                        };
                        LatLng ll = marker.getPosition();
                        // -47 is the info window's vertical offset from the marker position.
                        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(deviceMapPopView), ll, -47, listener);
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }
                }
                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
        // With zero or several devices, a fixed centre at zoom 11 is set first. Each placed device
        // then moves the map to itself at zoom 15, so the view ends on the last device that has
        // coordinates. With exactly one device, that device's placement sets the view, and if it
        // has no coordinates no status is set here.
        if (1 != deviceBeanList.size()) {
            MapStatus.Builder builder = new MapStatus.Builder();
            LatLng center = new LatLng(28.665408, 121.427564);
            float zoom = 11.0f;
            builder.target(center).zoom(zoom);
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
            // 改变地图状态
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
        for (FlowListBean model : deviceBeanList) {
            handlerSingleDeviceShowInMap(model);
        }
    }

    /**
     * 单个设备在地图中展示处理
     *
     * @param model
     */
    private void handlerSingleDeviceShowInMap(FlowListBean model) {
        MapStatus.Builder builder = new MapStatus.Builder();
        // A device with a blank latitude or longitude gets no marker and no pair, and leaves the
        // map status unchanged.
        if (StringUtils.isBlank(model.getLat()) || StringUtils.isBlank(model.getLng())) {
            return;
        }
        LatLng cameraLatng = new LatLng(Double.parseDouble(model.getLat()), Double.parseDouble(model.getLng()));
        float zoom = 15.0f;
        builder.target(cameraLatng).zoom(zoom);
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        // 改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(cameraLatng).icon(getBitmapDescriptor());

        // 在地图上添加Marker，并显示
        Marker marker = (Marker) (mBaiduMap.addOverlay(option));

        // The pair lets the click listener find this device's bean from the tapped marker.
        // addOverlay returns a Marker here because the options are MarkerOptions.
        DeviceMapBean deviceMapBean = new DeviceMapBean();
        deviceMapBean.setMarker(marker);
        deviceMapBean.setModel(model);
        deviceMapBeanList.add(deviceMapBean);
    }

    /**
     * 获取icon图标
     *
     * @return
     */
    private BitmapDescriptor getBitmapDescriptor() {
        // Every marker uses the same drawable resource; each call builds a new descriptor from it.
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_smoke_online);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Baidu MapView must get the activity's destroy, resume and pause calls to manage its
        // own rendering resources.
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
     * 设备和marker的对象
     */
    private class DeviceMapBean {
        /**
         * 流量设备数据对象
         */
        private FlowListBean model;
        /**
         * 显示的marker对象
         */
        private Marker marker;

        public FlowListBean getModel() {
            return model;
        }

        public void setModel(FlowListBean model) {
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
