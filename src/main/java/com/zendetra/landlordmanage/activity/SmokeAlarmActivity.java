/*
 * Screen for one smoke alarm. It loads the alarm by the id passed in the intent, fills in the time
 * and address text, centers a map on the alarm location with a marker, and lets the user open the
 * camera list or a map screen. When opened for a live alarm, the confirm and cancel buttons send a
 * status update for the same id; in view-only mode those buttons are hidden. The intent is read
 * before initView because initView depends on id and isReallySmoke. houseId and the loaded
 * smokeAlarmInfo exist only after the load reply arrives.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

/**
 * 功能描述:烟雾报警信息
 */
public class SmokeAlarmActivity extends BaseActivity {
    /**
     * Intent extra keys. IS_REALLY_SMOKE defaults to false when absent, which hides the operation
     * buttons.
     */
    public static final String ID = "DOOR_ID";
    public static final String IS_REALLY_SMOKE = "IS_REALLY_SMOKE";
    //地图
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /*
     * 设备信息相关控件
     */
    private TextView timeView;
    private TextView fireDescribeView;

    private Activity mContext;
    private boolean isReallySmoke;

    private String id;
    private String houseId;

    /**
     * Holds the object sent in the load request, then is replaced by the parsed reply; it is
     * passed on to the map and AlarmInfoActivity screens.
     */
    private SmokeAlarmInfo smokeAlarmInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoke_alarm);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        initTitle("烟雾报警信息");
        getIntentData();
        baiduInit();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, id stays null and initView sends no request.
        if (bundle != null) {
            id = bundle.getString(ID);
            isReallySmoke = bundle.getBoolean(IS_REALLY_SMOKE, false);
        }
    }

    /**
     * 功能描述: 烟雾报警关闭按钮的点击事件
     *
     * @param view void
     */
    public void onCloseEvent(View view) {
        finish();
    }

    /**
     * 功能描述: 查看实时监控按钮的点击事件
     *
     * @param view void
     */
    public void onCheckCameraEvent(View view) {
        // houseId is only set once the alarm has loaded, so before that this button does nothing.
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            bundle.putString("HOUSE_ID", houseId);
            bundle.putBoolean("SMOKE_ALARM", true);
            ChangeActivityFunc.enter_activity_slide(mContext, CameraListActivity.class, bundle);
        }
    }

    /**
     * 功能描述: 地图按钮的点击事件
     *
     * @param view void
     */
    public void onCheckAddressEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, AlarmMapActivity.class);
        // Passes whatever smokeAlarmInfo holds when tapped: the request object with only the id
        // before the reply arrives, the loaded alarm afterwards, or null if parsing the reply
        // produced nothing.
        intent.putExtra("SMOKE_ALARM_INFO", smokeAlarmInfo);
        startActivity(intent);
    }

    /**
     * 功能描述:
     * INT:初始化界面控件
     */
    @SuppressLint("HandlerLeak")
    private void initView() {
        mMapView = (MapView) findViewById(R.id.map_view);
        timeView = (TextView) findViewById(R.id.tv_time);
        fireDescribeView = (TextView) findViewById(R.id.tv_fire_describe);

        if (!isReallySmoke) {//如果只是查看，隐藏确认和取消按钮
            findViewById(R.id.ll_operation).setVisibility(View.GONE);
        }
        // The loading dialog is dismissed for every reply. A 200 reply is parsed into
        // smokeAlarmInfo and shown; a 300 reply shows its msg as a toast.
        if (StringUtils.isNotBlank(id)) {
            LoadDialog.show(mContext);
            smokeAlarmInfo = new SmokeAlarmInfo();
            smokeAlarmInfo.setId(id);
            startNetworkRequest("500008", smokeAlarmInfo, new Handler() {
                @SuppressLint("InflateParams")
                @Override
                public void handleMessage(Message msg) {
                    LoadDialog.dismiss();
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case 200:
                            String result = bundle.getString("result");

                            smokeAlarmInfo = (SmokeAlarmInfo) stringToJsonObject(result, new TypeToken<SmokeAlarmInfo>() {
                            }.getType());
                            // If parsing returns null, the field stays null and the time, address
                            // and map are left unfilled.
                            if (smokeAlarmInfo != null) {
                                handlerSmokeInfoData();
                            }

                            break;
                        case 300:
                            String msgs = bundle.getString("msg");
                            toast(msgs);
                            break;
                    }
                }

            });
        }
    }
    /**
     * 功能描述: 确认按钮的点击事件
     * @param view void
     */
    @SuppressLint("HandlerLeak")
    public void onConfirmEvent(View view) {
        // A new object is sent carrying only the id and status "02". The screen then opens
        // AlarmInfoActivity with the loaded alarm and closes at once, without waiting, so the
        // reply handler can only toast a 300 message.
        SmokeAlarmInfo newSmokeAlarmInfo=new SmokeAlarmInfo();
        newSmokeAlarmInfo.setId(id);
        newSmokeAlarmInfo.setStatus("02");
        startNetworkRequest("500009",newSmokeAlarmInfo,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle=msg.getData();
                switch (msg.what) {
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
                super.handleMessage(msg);
            }
        });
        Intent intent = new Intent();
        intent.setClass(mContext, AlarmInfoActivity.class);
        intent.putExtra("SMOKE_ALARM_INFO", smokeAlarmInfo);
        startActivity(intent);
        finish();
    }
    /**
     * 功能描述: 取消按钮的点击事件
     * @param view void
     */
    @SuppressLint("HandlerLeak")
    public void onCancelEvent(View view) {
        // This local shadows the field, so the id is taken from the id field.
        SmokeAlarmInfo smokeAlarmInfo=new SmokeAlarmInfo();
        smokeAlarmInfo.setId(id);
        smokeAlarmInfo.setStatus("01");
        // Unlike confirm, this screen stays open until the reply arrives, and the id is sent with
        // status "01". A 200 reply shows a success toast and closes the screen; a 300 reply shows
        // the server message.
        startNetworkRequest("500009",smokeAlarmInfo,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle=msg.getData();
                switch (msg.what) {
                    case 200:
                        toast("解除报警成功");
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
    /**
     * 功能描述: 加载烟雾信息
     *
     */
    private void handlerSmokeInfoData() {
        // Called only after a successful, non-null parse. lat and lng are converted with
        // strToDouble, the map is centered there at zoom 17, and a fire icon marker is placed at
        // the same point.
        timeView.setText("时间："+smokeAlarmInfo.getAddDate());
        fireDescribeView.setText("地址：" + smokeAlarmInfo.getAddress());
        houseId=smokeAlarmInfo.getHouseId();
        //加载地图
        mBaiduMap = mMapView.getMap();

        LatLng latLng = new LatLng(ObjectUtil.strToDouble(smokeAlarmInfo.getLat()), ObjectUtil.strToDouble(smokeAlarmInfo.getLng()));
        float zoomLevel = 17.0f;
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(zoomLevel);
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
        mBaiduMap.setMapStatus(mMapStatusUpdate);

        //地图中的标注
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_fire);
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }
}
