/*
 * Shows a Baidu map of houses near the device's position. onCreate gets the map, starts a location
 * client that scans every 2000 ms and registers the marker listener. The first usable fix centres
 * the map at zoom 18, stops the client and posts the position to service "120012". Each returned
 * house becomes a marker stored in markerToHouseDetailMap. Tapping a marker looks up its house and
 * shows an info window button with the address, which opens LatlngHouseListActivity with that
 * house's lat and lng.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduMapActivity extends BaseActivity {

    private MapView mMapView = null;
    BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    /**
     * Starts false and is set once, on the first accepted fix, so later fixes neither recentre the
     * map nor request houses again.
     */
    private boolean hadGetNearbyHouseData = false;
    /**
     * Filled only by setMarks and read by the marker listener; a marker with no entry here gets no
     * info window.
     */
    private Map<Marker,HouseDetailBean> markerToHouseDetailMap = new HashMap<Marker,HouseDetailBean>();
    Marker clickMarker;
    /**
     * Returns true only when the tapped marker has a house, which consumes the tap; for other
     * markers it returns false and the map keeps its default handling.
     */
    BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean handleResult=false;
            clickMarker = marker;
            final HouseDetailBean houseDetailBean = markerToHouseDetailMap.get(marker);
            if (houseDetailBean!=null){
                // A new Button is built on every tap and used as the info window's view, sized by
                // its padding and the popup background.
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.popup);
                button.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_4),0,getResources().getDimensionPixelSize(R.dimen.dp_4),0);
                button.setText(houseDetailBean.getAddress());
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("lat", houseDetailBean.getLat());
                        intent.putExtra("lng", houseDetailBean.getLng());
                        intent.setClass(BaiduMapActivity.this, LatlngHouseListActivity.class);
                        startActivity(intent);
                    }
                });
                // The offset of -100 shifts the window vertically from the marker's position so it
                // does not sit on the icon.
                InfoWindow mInfoWindow = new InfoWindow(button, marker.getPosition(), -100);
                mBaiduMap.showInfoWindow(mInfoWindow);
                handleResult = true;
            }
            return handleResult;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.map);
        //初始化地图
        if (mBaiduMap == null) {
            mBaiduMap = mMapView.getMap();
        }
        initView();
    }

    private void initView() {
        initTitle("附近房屋");
        // Location is started before the listener is set, but no marker exists until the network
        // reply reaches setMarks, so no tap can be missed.
        initLocationOption();
        mBaiduMap.setOnMarkerClickListener(listener);
    }

    private void initLocationOption() {
        //初始化定位
        LocationClient locationClient = mLocClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        MyLocationListener myListener = new MyLocationListener();
        //注册定位监听
        locationClient.registerLocationListener(myListener);
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(2000);
        //可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效
// 设置是否需要返回地址信息
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
//返回地址描述
        option.setIsNeedLocationDescribe(true);
//可选，设置是否需要地址描述
//设置是否需要设备方向结果
        option.setNeedDeviceDirect(true);
//设置是否当GPS有效时按照1S1次频率输出GPS结果
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
//设置是否需要返回位置POI信息，可以在BDLocation.getPoiList中获取
        option.setIsNeedLocationPoiList(true);
//可选，设置是否收集Crash信息，默认收集
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true);
//可选，设置是否使用gps，默认false
//使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setIsNeedAltitude(true);
//设置是否需要返回海拔高度信息
        option.setOpenAutoNotifyMode(); //设置定位模式，当模式为 LocationMode.Hight_Accuracy 或者 LocationMode.Devices_Sensors 才能生效，如果定位模式是 LocationMode.Battery_Saving ，自动模式设置则无效，只会在网络和未知模式进行判断
        option.setOpenAutoNotifyMode(3000, 1, 1);
        locationClient.setLocOption(option);
        // start returns at once; fixes arrive later through MyLocationListener.onReceiveLocation,
        // about every 2000 ms until stop is called.
        locationClient.start();
    }


    /**
     * Receives each fix from the location client and turns only the first accepted one into a map
     * move and a house request.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            int locationType = location.getLocType();
            Log.w("百度定位","Lat = "+lat+" , Lng="+lng+" , ErrorCode = "+locationType);
            // Only GPS, network and offline fix types count; any other type, such as an error
            // code, is logged and ignored while the client keeps scanning.
            if (locationType != BDLocation.TypeGpsLocation
                    && locationType != BDLocation.TypeNetWorkLocation
                    && locationType != BDLocation.TypeOffLineLocation) {
                return;
            }
            // The scan span keeps delivering fixes. This flag makes only the first successful one recentre
            // the map at zoom 18 and trigger the nearby-house request, so markers are not added
            // twice.
            if (!hadGetNearbyHouseData){
                LatLng sourceLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(sourceLatlng);
                builder.zoom(18f);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                hadGetNearbyHouseData = true;
                requestNearbyHouseData(location);
                // Once the house request is under way no more fixes are needed, so scanning stops
                // here.
                mLocClient.stop();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must follow the activity's resume and pause for its rendering to start and
        // stop with the screen.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client here covers the case where the activity closes before any fix was
        // accepted.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // activity 销毁时同时销毁地图控件
        mMapView.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private void requestNearbyHouseData(BDLocation location){
        // The loading dialog is dismissed in each handled path: at the end of setMarks, on an
        // empty list, and on a 300 reply.
        LoadDialog.show(this);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if(latLng==null){
            toast("定位出现错误,请稍后重试");
            finish();
            return;
        }
        // Coordinates go as decimal strings made by concatenation, so a latitude of 30.5 is sent
        // as "30.5".
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("lat", latLng.latitude+"");
        dataMap.put("lng", latLng.longitude+"");
        // orgCode comes from the fix's area code when it is non-empty, otherwise from the saved
        // user data; if both are missing the key is left out.
        if(TextUtils.isEmpty(location.getAdCode())){
            Userdata userdata = getUserDataForSharedPreferences(this);
            if(userdata!=null){
                dataMap.put("orgCode", userdata.getOrgCode());
            }
        }else{
            dataMap.put("orgCode", location.getAdCode());
        }

        startNetworkRequest("120012", dataMap, new Handler(){

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                {
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        // 200 carries the JSON list under "result"; 300 carries an error text
                        // under "msg".
                        case 200:
                            String resultJson = bundle.getString("result");
                            // The TypeToken supplies the generic List of HouseDetailBean type so
                            // the JSON array is parsed into beans.
                            List<HouseDetailBean> data = (List<HouseDetailBean>) stringToJsonObject(resultJson,new TypeToken<List<HouseDetailBean>>(){}.getType());
                            // A null or empty list means no houses nearby, so no markers are added
                            // and only a notice is shown.
                            if(ObjectUtil.isNotEmpty(data)){
                                setMarks(data);
                            }else {
                                LoadDialog.dismiss();
                                toast("附近暂无可出租的出租房");
                            }
                            break;
                        case 300:
                            LoadDialog.dismiss();
                            toast(bundle.getString("msg"));
                            break;
                    }
                }
            }
        });
    }

    /**
     * 标注
     * @param houseList
     */
    private void setMarks(List<HouseDetailBean> houseList){
        // Lat and lng arrive as strings; Double.parseDouble throws on text that is not a number
        // and on null.
        for(HouseDetailBean bean : houseList){
            LatLng point = new LatLng(Double.parseDouble(bean.getLat()),Double.parseDouble(bean.getLng()));
//构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_maker6);
//构建MarkerOption，用于在地图上添加Marker
            MarkerOptions ooA = new MarkerOptions().position(point).icon(bitmap);
//在地图上添加Marker，并显示
            Marker mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
            // Linking the marker to its bean is what lets the click listener find the address and
            // coordinates later.
            markerToHouseDetailMap.put(mMarkerA,bean);
        }
        // Dismissed only after every house is on the map, so the dialog covers the whole marker
        // build.
        LoadDialog.dismiss();
    }


}
