/*
 * Lets the user pick a place on a Baidu map and hands it back to the calling screen. The location
 * client starts in onCreate with GPS and bd09ll coordinates, polling every 1000 ms. Its first fix
 * seeds the coordinates and address fields and centres the map there. After that, each map tap
 * moves the single marker and the coordinates and asks the GeoCoder for a reverse lookup, whose
 * result overwrites the address fields. handler_enter packs the current fields into an intent with
 * result code 65 and finishes.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;

/**
 * @Description: 地图定位类
 */
public class ActivityLocation extends BaseActivity  implements
                     OnGetGeoCoderResultListener {
    private TextView tv_enter;

    // 定位相关
    private LocationClient mLocClient_Location;
    /**
     * Built at field initialisation so it already exists when onCreate registers it with the
     * client.
     */
    private MyLocationListenner myListener_Location = new MyLocationListenner();
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * Written by the first location fix and by reverse-geocode results, and read by handler_enter;
     * the latest writer wins.
     */
    private String city,district,streetNumber,street,address,cityCode;
    /**
     * Boxed so that null means no position yet; handler_enter then leaves both coordinates out of
     * the result.
     */
    private Double longitude, latitude;
    private GeoCoder mSearch_Location = null;
    /**
     * Ensures that only the first fix updates the fields and the map, even though the client keeps
     * reporting.
     */
    private boolean isFirstLoc = true; // 是否第一次定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        BaseApplication.getInstance().addActivity(this);

        tv_enter =(TextView) findViewById(R.id.tv_enter);
        tv_enter.setVisibility(View.VISIBLE);
        initTitle(R.string.title_location);
        // 定位初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        mLocClient_Location = new LocationClient(this);
        mLocClient_Location.registerLocationListener(myListener_Location);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // The client keeps reporting every 1000 ms, but after the first fix the reports are
        // ignored because of isFirstLoc.
        option.setScanSpan(1000);
        mLocClient_Location.setLocOption(option);
        mLocClient_Location.start();

        mSearch_Location = GeoCoder.newInstance();
        // Reverse lookups started from map taps report back to this activity's
        // onGetReverseGeoCodeResult.
        mSearch_Location.setOnGetGeoCodeResultListener(this);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param ll 点击的地理坐标
             */
            public void onMapClick(LatLng ll) {
                latitude = ll.latitude;
                longitude = ll.longitude;
                // Removing all overlays first keeps exactly one marker on the map.
                mBaiduMap.clear();
                //定义Maker坐标点
                //构建Marker图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_gcoding);
                //构建MarkerOption，用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions()
                        .position(ll)
                        .icon(bitmap).perspective(false)
                        .anchor(0.5f, 0.5f).rotate(30).zIndex(12);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // The lookup is asynchronous, so the address fields keep their previous values
                // until the result arrives. A confirm pressed in between returns the new
                // coordinates with the earlier address.
                mSearch_Location.reverseGeoCode(
                        new ReverseGeoCodeOption().location(ll));
            }
            /**
             * 地图内 Poi 单击事件回调函数
             * @param poi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi) {
                // POI taps are not handled here.
                return false;
            }
        });
    }

    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * The client is stopped before the map is released. Nulling mMapView makes any late location
     * callback return early.
     */
    protected void onDestroy() {
    	// 退出时销毁定位
        mLocClient_Location.stop();
        mLocClient_Location = null;
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mSearch_Location.destroy();
        super.onDestroy();
    }

    /*
     * 选取地图坐标
     */
    public void handler_enter(View v) {
    	Bundle bundle = new Bundle();
    	if(longitude!=null&&latitude!=null){
    		bundle.putString("longitude", "" + longitude);
    		bundle.putString("latitude", "" + latitude);
    	}
    	bundle.putString("address", address);
    	bundle.putString("cityCode", cityCode);
    	bundle.putString("city", city);
    	bundle.putString("streetNumber", streetNumber);
    	bundle.putString("street", street);
    	bundle.putString("district", district);
    	Intent intent = new Intent();
    	intent.putExtras(bundle);
        // The caller must look for result code 65 to read these extras.
        setResult(65, intent);
        finish();
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix, or a fix that arrives after onDestroy, is dropped.
            if (location == null || mMapView == null)
                return;
            if (isFirstLoc) {
                isFirstLoc = false;

                // The address parts are taken only when the fix carries an address; a non-null
                // getCityCode then takes precedence for cityCode.
                if(location.getAddress()!=null){
                    address=location.getAddress().address;
                    cityCode = location.getAddress().cityCode;
                    streetNumber=location.getAddress().streetNumber;
                    district=location.getAddress().district;
                    street=location.getAddress().street;
                    city=location.getAddress().city;
                }
                if(location.getCityCode()!=null){
                	cityCode=location.getCityCode();
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                //定义Maker坐标点
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                //构建Marker图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_gcoding);
                //构建MarkerOption，用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions()
                        .position(point)
                        .icon(bitmap).perspective(false)
                        .anchor(0.5f, 0.5f).rotate(30).zIndex(12);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(point).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
 
        public void onReceivePoi(BDLocation poiLocation) {}
    }

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		System.out.print("");
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		// Only error-free results update the fields. cityCode is not touched here, so it keeps the
		// value from the first fix.
		if(reverseGeoCodeResult!=null&&reverseGeoCodeResult.error==SearchResult.ERRORNO.NO_ERROR){
			district=reverseGeoCodeResult.getAddressDetail().district;
			address=reverseGeoCodeResult.getAddress();
			streetNumber=reverseGeoCodeResult.getAddressDetail().streetNumber;
			district=reverseGeoCodeResult.getAddressDetail().district;
			street=reverseGeoCodeResult.getAddressDetail().street;
			city=reverseGeoCodeResult.getAddressDetail().city;
		}
	}
}
