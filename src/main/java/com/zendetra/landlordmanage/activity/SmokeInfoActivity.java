/*
 * Shows one smoke detector's details from a DeviceBean passed in the intent under SMOKE_INFO. The
 * screen shows a map marker at its location, its online or offline status, and its device number,
 * address, landlord name, install date and village. A button opens the alarm record list for the
 * same device id.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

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
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.utils.ObjectUtil;

public class SmokeInfoActivity extends BaseActivity {

    private Context mContext;
    //地图
    private MapView mMapView;
    //地图
    private BaiduMap mBaiduMap;

    public static final String SMOKE_INFO = "SMOKE_INFO";
    /**
     * Read once in getIntentData; initView uses it without a null check, so the intent has to
     * carry it.
     */
    private DeviceBean deviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smoke_info);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            deviceBean = (DeviceBean) bundle.get(SMOKE_INFO);
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mBaiduMap = mMapView.getMap();
        // The map is only centered and marked when both coordinates are non-blank; otherwise it
        // keeps its default view.
        if (StringUtils.isNotBlank(deviceBean.getLat()) && StringUtils.isNotBlank(deviceBean.getLng())) {//加载地图
            LatLng latLng = new LatLng(ObjectUtil.strToDouble(deviceBean.getLat()), ObjectUtil.strToDouble(deviceBean.getLng()));
            float zoomLevel = 17.0f;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(zoomLevel);
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
            mBaiduMap.setMapStatus(mMapStatusUpdate);

            //地图中的标注
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_smoke_online);
            OverlayOptions option = new MarkerOptions()
                    .position(latLng)
                    .icon(bitmap);
            mBaiduMap.addOverlay(option);
        }
        // Shown as online if either the device status or the smoke status text equals 在线; any
        // other value, including null, is shown as offline.
        if("在线".equals(deviceBean.getStatusVal())||"在线".equals(deviceBean.getSmorkStatusVal())){
            ((TextView) findViewById(R.id.tv_status)).setText("状态:在线");
        }else{
            ((TextView) findViewById(R.id.tv_status)).setText("状态:离线");
        }

        ((TextView) findViewById(R.id.tv_imei)).setText("设备号:" + deviceBean.getImei());
        ((TextView) findViewById(R.id.tv_address)).setText("烟感安装地址:" + deviceBean.getAddress());
        ((TextView) findViewById(R.id.tv_name)).setText("房东姓名:" + deviceBean.getName());
        ((TextView) findViewById(R.id.tv_add_date)).setText("烟感安装日期:" + deviceBean.getAddDate());
        ((TextView) findViewById(R.id.tv_org)).setText("房东村:" + deviceBean.getOrgName());
    }

    public void onAlarmRecordEvent(View view) {
        // Passes the device id to the record screen under the key SMOKE_INFO_ID.
        startActivity(new Intent(mContext, ActivityHouseSmokeAlarmRecord.class).putExtra("SMOKE_INFO_ID", deviceBean.getId()));
    }
}
