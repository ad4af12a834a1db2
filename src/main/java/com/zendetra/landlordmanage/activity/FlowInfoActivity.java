/*
 * Shows a flow meter's position as a marker on a Baidu map and opens its alarm record.
 * getIntentData must run before initView, because initView reads the CameraBean's lat and lng to
 * center the map and place the marker, and onAlarmRecordEvent later reads the same bean's id.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.zendetra.landlordmanage.bean.CameraBean;
import com.zendetra.landlordmanage.bean.FlowListBean;
import com.zendetra.landlordmanage.utils.ObjectUtil;

public class FlowInfoActivity extends BaseActivity {
    public static final String FLOW_INFO = "FLOW_INFO";
    public static final String DATA = "DATA";
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private CameraBean deviceBean;
    private FlowListBean data;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_info);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both extras are read as serialized objects and cast to their bean types.
            deviceBean = (CameraBean) bundle.get(FLOW_INFO);
            data = (FlowListBean) bundle.get(DATA);
        }
    }

    //初始化地图
    private void initView() {
        mMapView = findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        //构建地图状态
        LatLng center = new LatLng(ObjectUtil.strToDouble(deviceBean.getLat()), ObjectUtil.strToDouble(deviceBean.getLng()));
        MapStatus.Builder builder = new MapStatus.Builder();
        // A fixed zoom of 17 is applied together with the center in one status update.
        float zoom = 17f;
        builder.target(center).zoom(zoom);
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        // The marker sits at the same point the map is centered on, drawn with the
        // icon_smoke_online drawable.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_smoke_online);
        OverlayOptions option = new MarkerOptions().position(center).icon(bitmapDescriptor);
        mBaiduMap.addOverlay(option);
    }

    /**
     * 查看报警记录
     *
     * @param view
     */
    public void onAlarmRecordEvent(View view) {
        // 跳转页面
        startActivity(new Intent(mContext, ActivityHouseSmokeAlarmRecord.class).putExtra("SMOKE_INFO_ID", deviceBean.getId()));
    }
}
