/*
 * Shows where an alarm happened on a Baidu map, centred at zoom 17 with a fire marker. A smoke,
 * camera or electrical alarm can arrive as an intent extra; if more than one is present, the last
 * one checked wins. The activity's lifecycle calls are passed on to the MapView. Only a smoke
 * alarm can be confirmed from here, which sends a status update and closes the screen when it
 * succeeds.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CameraAlarmInfo;
import com.zendetra.landlordmanage.bean.ElectricityAlarmInfoBean;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.utils.ObjectUtil;

/**
 * 报警位置
 */
public class AlarmMapActivity extends BaseActivity {
    /**
     * Bundle keys for the three alarm kinds this screen can place on the map.
     */
    public static final String SMOKE_ALARM_INFO = "SMOKE_ALARM_INFO";
    public static final String CAMERA_ALARM_INFO = "CAMERA_ALARM_INFO";
    public static final String ELECTRICITY_ALARM_INFO = "ELECTRICITY_ALARM_INFO";
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private Context mContext;
    private SmokeAlarmInfo smokeAlarmInfo;
    private CameraAlarmInfo cameraAlarmInfo;
    private ElectricityAlarmInfoBean electricityAlarmInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_map);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each kind is read on its own; missing keys leave the field null, so any subset of
            // the three may be present.
            smokeAlarmInfo = (SmokeAlarmInfo) bundle.getSerializable(SMOKE_ALARM_INFO);
            cameraAlarmInfo = (CameraAlarmInfo) bundle.getSerializable(CAMERA_ALARM_INFO);
            electricityAlarmInfoBean = (ElectricityAlarmInfoBean) bundle.getSerializable(ELECTRICITY_ALARM_INFO);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        initTitle("报警位置");
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map_view);
        // The map controller used for the camera move and the marker below.
        mBaiduMap = mMapView.getMap();

        // Stays null when no alarm came in, and then the map is left at its default view with no
        // marker.
        LatLng point = null;
        //烟雾报警
        if (smokeAlarmInfo != null) {
            // Latitude and longitude arrive as strings and go through ObjectUtil.strToDouble
            // before the LatLng is built.
            point = new LatLng(ObjectUtil.strToDouble(smokeAlarmInfo.getLat()), ObjectUtil.strToDouble(smokeAlarmInfo.getLng()));
        }
        // 视频报警
        if (cameraAlarmInfo != null) {
            point = new LatLng(ObjectUtil.strToDouble(cameraAlarmInfo.getLat()), ObjectUtil.strToDouble(cameraAlarmInfo.getLng()));
        }
        // 电气报警
        if (electricityAlarmInfoBean != null) {
            point = new LatLng(ObjectUtil.strToDouble(electricityAlarmInfoBean.getLat()), ObjectUtil.strToDouble(electricityAlarmInfoBean.getLng()));
        }
        if (point != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            float zoom = 17f;
            builder.target(point).zoom(zoom);
            // Builds one status that centres on the point and zooms to 17 together, and applies it
            // at once.
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
            mBaiduMap.setMapStatus(mMapStatusUpdate);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_fire_big);
            OverlayOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor);
            // Puts a single fire icon at the same point the camera was centred on.
            mBaiduMap.addOverlay(option);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView must get onDestroy, onResume and onPause from the activity for its rendering to
        // follow the activity's lifecycle.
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

    @SuppressLint("HandlerLeak")
    public void onConfirmEvent(View view) {
        if (this.smokeAlarmInfo == null) {
            return;
        }
        // A fresh bean carries only the alarm id and the new status, so no other fields of the
        // received alarm are sent with it.
        SmokeAlarmInfo smokeAlarmInfo = new SmokeAlarmInfo();
        smokeAlarmInfo.setId(this.smokeAlarmInfo.getId());
        smokeAlarmInfo.setStatus("02");
        startNetworkRequest("003009", smokeAlarmInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast("处理成功");
                        // On success the screen closes so that the caller becomes visible again.
                        finish();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }
}
