/*
 * Shows the details of one rental house: it takes a HouseDetailBean from the launching intent
 * under HOUSE_DETAIL and asks the server for the full record with request code 120002. From that
 * record it fills a picture pager, a Baidu map marker, price and room text, a grid of
 * configuration items and a clickable room list. Two other sources feed the page at the same time:
 * a background thread fetches the configuration catalogue, and a Baidu LocationClient delivers the
 * phone's position. The isFirstInPage flag and curLatLng let the detail response and the first
 * location fix arrive in either order, and whichever comes second issues the recommended-house
 * request. Favorite toggling, calling the owner, navigation, the real-name check and links to
 * other screens are methods taking a View, used as click handlers.
 */
package com.zendetra.landlordmanage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ImagePagerAdapter;
import com.zendetra.landlordmanage.adapter.RecommendedHouseAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 出租房详情页
 */
public class TenantHouseDetailActivity extends BaseActivity {

    /**
     * Extra key under which the house bean arrives in the launching intent. The same key is reused
     * when passing the bean on to ElectricityListActivity.
     */
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";

    /**
     * Map object taken from mMapView in initAMap. initHouseView uses it to add the house marker
     * and move the camera.
     */
    private BaiduMap aMap;
    /**
     * Latest position from the location listener, in bd09ll coordinates. It stays null until the
     * first fix, and requestHouseDetailData checks it before asking for recommendations.
     */
    LatLng curLatLng;
    RecyclerView recyclerview;
    LinearLayout rootView;
    private TextView btnFavorite;
    private TextView addressView;
    private TextView areaView;
    private TextView tvRoomNum;
    private TextView tvSleepNum, tvPrice, tvFloor;
    /**
     * Outer-instance reference, so anonymous handlers and listeners can pass the activity as a
     * Context.
     */
    TenantHouseDetailActivity mContext = this;

    /**
     * Starts as the bean from the intent, which only needs its id. The 200 branch of
     * requestHouseDetailData replaces it with the server copy, so later readers see the full
     * record.
     */
    private HouseDetailBean mHouseDetail;

    private LayoutInflater mInflater;

    private ViewPager mViewPager;
    private RadioGroup rg_nav_content;
    private LinearLayout configurationView;
    private MapView mMapView = null;

    /**
     * Copy of the house's rooms used to build the room list. It is cleared before refilling, so a
     * detail refresh does not duplicate entries.
     */
    private List<RoomDetailBean> roomList = new ArrayList<>();
    private String houseId;
    PopupWindow menuPop;//菜单的点击弹出框
    ImageLoader mImageLoader;
    private List<InvestigationDetail> ffihList = new ArrayList<>();
    private List<FileDetail> fileList = new ArrayList<>();
    private int location;
    /**
     * Left edge, in pixels, of the currently checked indicator button. onCheckedChanged uses it as
     * the start x of the slide and then moves it to the newly checked button.
     */
    private int currentIndicatorLeft = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_house_detail);
        mImageLoader = new ImageLoader(this);
        // Must be assigned before initView, whose initAMap calls getMap on it. The lifecycle
        // methods below also forward to it.
        mMapView = (MapView) findViewById(R.id.map);

        BaseApplication.getInstance().addActivity(this);
        getIntentData();
        initConfigurationData();

        initView();

        baiduInit();
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the map view follows the activity's resume and pause, matching the destroy
        // and save-state forwarding below.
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
        // Location updates are still running if no recommendation request has fired yet, so the
        // client is stopped here; the null check covers a client that was never assigned.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onApplyEvent uses to open real-name registration. Only a
        // successful return from there reloads the user profile.
        if (resultCode == RESULT_OK && requestCode == 1) {
            refreshUserData();
        }
    }

    /**
     * Fetches the current user's profile with request code 100006 and no parameters. It writes the
     * profile back to shared preferences and the application object, so a later onApplyEvent check
     * sees the updated real-name state.
     */
    private void refreshUserData() {
        Map<String, ObjectUtil> params = new HashMap<>();
        startNetworkRequest("100006", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        String result = bundle.getString("result");
                        Userdata user = (Userdata) stringToJsonObject(result, new TypeToken<Userdata>() {
                        }.getType());
                        if (user != null) {//刷新公共用户信息

                            setUserDataToSharedPreferences(mContext, user);
                            SharedPreferenceUtils.saveString(mContext, "data", "userdata", new Gson().toJson(user).toString());

                            //刷新全局用户信息
                            UserBean userBean = BaseApplication.getInstance().getUser_2();
                            // The global UserBean is updated only when the fetched profile matches
                            // it by guid or by user id. Both identifiers are then copied over and
                            // the bean is saved again as JSON under "user"; for example, a
                            // matching guid with a new user id updates the id.
                            if (TextUtils.equals(user.getUserGuid(), userBean.getUserGuid()) || TextUtils.equals(user.getUserId(), userBean.getUserId())) {
                                userBean.setUserGuid(user.getUserGuid());
                                userBean.setUserId(user.getUserId());
                                BaseApplication.getInstance().setUser(userBean);
                                SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(userBean).toString());
                            }
                        }
                        break;
                    }
                    case 300: {
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    }
                }
            }
        });
    }

    /**
     * 获取Bundle
     */
    private void getIntentData() {

        // The intent bean is read first. requestHouseDetailData later replaces it, so it only has
        // to carry the id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHouseDetail = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
        }
        houseId = mHouseDetail.getId();

    }

    /**
     * 初始化界面数据
     */
    private void initView() {
        // initAMap runs first so that aMap exists before the detail response adds a marker.
        // Location updates also start alongside the detail request issued below.
        initAMap();
        initTitle("出租房详情");
        //自适应高度
        RelativeLayout topPicView=(RelativeLayout)findViewById(R.id.rl_vp);
        Display display = getWindowManager().getDefaultDisplay();
        // 获取屏幕宽度
        int width = display.getWidth();
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) topPicView.getLayoutParams();
        // The picture header is three quarters of the screen width tall, a 4:3 area. For example,
        // a 1080 px wide screen gives an 810 px tall header.
        params.height=width*3/4;
        topPicView.setLayoutParams(params);

        // The title bar's right button and more-menu are hidden on this screen.
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        findViewById(R.id.menu_more).setVisibility(View.GONE);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        btnFavorite = (TextView) findViewById(R.id.btn_favorite);
        addressView = (TextView) findViewById(R.id.tv_address);
        tvPrice = (TextView) findViewById(R.id.price);
        areaView = (TextView) findViewById(R.id.tv_area);
        tvFloor = (TextView) findViewById(R.id.fllor);
        tvRoomNum = (TextView) findViewById(R.id.room_num);
        tvSleepNum = (TextView) findViewById(R.id.sleep_num);

        mViewPager = (ViewPager) findViewById(R.id.image_pager);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
        configurationView = (LinearLayout) findViewById(R.id.ll_configuration);
        // The detail request is issued last, after every view its response fills has been looked
        // up.
        requestHouseDetailData();
    }

    /**
     * Creates the Baidu location client, attaches MyLocationListener and starts it with GPS on and
     * bd09ll coordinates. These are the coordinates Baidu maps use, so curLatLng can go straight
     * to the recommendation request and its adapter.
     */
    private void initLocationOption() {
        mLocationClient = new LocationClient(this);//声明LocationClient类
        MyLocationListener myLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myLocationListener);//注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(true);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Receives location fixes, and each fix overwrites curLatLng. Once the detail response has
     * been handled, a fix issues the recommendation request and stops the client.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation amapLocation) {
            if (amapLocation != null) {
                // These calls discard their results; only the latitude and longitude below are
                // used.
                amapLocation.getLocType();//获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明。
                amapLocation.getCoorType();//获取坐标类型
                amapLocation.getLatitude();//获取纬度信息
                amapLocation.getLongitude();//获取经度
                // isFirstInPage starts true and is cleared only in the 200 branch of
                // requestHouseDetailData. A fix that arrives before the detail response is kept in
                // curLatLng and used when that response is handled, so requestRecommmendHouse only
                // runs once mHouseDetail holds the server copy with its area code.
                curLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (!isFirstInPage) {
                    isFirstInPage = false;
                    requestRecommmendHouse();
                    //定位完成销毁定位
                    mLocationClient.stop();
                }
            }
        }
    }

    /**
     * Created in initLocationOption. It is stopped after the recommendation request is issued, or
     * in onDestroy.
     */
    public LocationClient mLocationClient;

    /**
     * 初始化地图View
     */
    private void initAMap() {
        // The map object is fetched only once; later calls reuse it.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        initLocationOption();
    }

    /**
     * 开始导航
     */
    public void handler_startnavi(View view) {

        if (mHouseDetail != null) {
                if (mLatLng != null && mLatLng.latitude > 0 && mLatLng.longitude > 0) {
                    Double lat = ObjectUtil.strToDouble(mHouseDetail.getLat());
                    Double lng = ObjectUtil.strToDouble(mHouseDetail.getLng());
                    if (lat != null && lng != null && lng > 0 && lat > 0) {
                        LatLng latLng2 = new LatLng(lat, lng);
                        startNavi(mLatLng, latLng2, mContext);
                    } else {
                        toast("该出租房没有定位地理坐标");
                    }
                } else {
                    toast("手机或房管通未开启定位");
                }
            } else {
            toast("出租房信息加载中，请稍后");
        }
    }

    public void onSBQREvent(View view) {
        startActivity(new Intent(this, DeclareConfirmActivity.class));
    }

    public void onBJJLEvent(View view) {

    }

    public void onZHYDEvent(View view) {
        // Passes the house bean currently held, which is the server copy once the detail response
        // has arrived.
        Intent intent = new Intent(this, ElectricityListActivity.class);
        intent.putExtra(HOUSE_DETAIL, mHouseDetail);
        startActivity(intent);
    }

    /**
     * 获取设备列表
     */
    private void initConfigurationData() {
        // The cached catalogue from CommonInfo is available at once. ConfigurationThread fetches a
        // fresh one off the main thread, and configurationHandler replaces the list with it.
        mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");
        new Thread(new ConfigurationThread()).start();
    }

    @SuppressLint("InflateParams")
    private void initConfigurationView() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cleared first because both initHouseView and configurationHandler may build the grid.
        configurationView.removeAllViews();
        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
            for (int i = 0; i < (mConfigurationList.size() + 3) / 4; i++) {
                int k = i * 4;
                LinearLayout linearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 4; j++) {
                    LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
                    View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
                    root.setLayoutParams(rlayoutParams);
                    CheckedTextView ctv = (CheckedTextView) root.findViewById(R.id.icon);
                    CheckedTextView tvName = (CheckedTextView) root.findViewById(R.id.name);
                    if (k + j < mConfigurationList.size()) {
                        CommonSort model = mConfigurationList.get(k + j);
                        int re = 0;
                        if (StringUtils.isNotBlank(model.getSpell())) {
                            // The item's spell names a drawable resource. getIdentifier returns 0
                            // when no such resource exists, and those items are hidden instead of
                            // shown without an icon.
                            re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());
                        }
                        if (re <= 0) {
                            root.setVisibility(View.INVISIBLE);
                        } else {
                            ctv.setChecked(false);
                            Drawable drawable = getResources().getDrawable(re);
                            ctv.setBackgroundDrawable(drawable);
                            tvName.setText(model.getName());
                            // The checked state comes from isCheck, which the option matching in
                            // initHouseView or configurationHandler sets to YES for the house's
                            // options. The icon and the label both take that state.
                            YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
                            if (yesNoEnums == YesNoEnums.YES) {
                                ctv.setChecked(true);
                                tvName.setChecked(true);
                            } else {
                                ctv.setChecked(false);
                                tvName.setChecked(false);
                            }
                        }
                    } else {
                        root.setVisibility(View.INVISIBLE);
                    }
                    linearLayout.addView(root);
                }
                configurationView.addView(linearLayout);
            }
        }

    }

    /**
     * Index of the selected picture, set in onPageSelected. It is kept across rebuilds so that
     * initPicFile re-checks the same button.
     */
    private int mCheckedId;

    /**
     * Links the picture pager and the indicator radio group both ways: swiping clicks the matching
     * button, and checking a button moves the pager. initPicFile gives each button an id equal to
     * its index, so a checked id is also the page index and the child index.
     */
    private void init() {

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {

                // The bounds check skips pages that have no matching button.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    mCheckedId = position;
                    rg_nav_content.getChildAt(position).performClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    TranslateAnimation animation = new TranslateAnimation(
                            currentIndicatorLeft,
                            rg_nav_content.getChildAt(checkedId).getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);

                    // Moves the pager to the checked button's page. When the check came from
                    // onPageSelected, that page is already showing.
                    mViewPager.setCurrentItem(checkedId);

                    // Remembers this button's left edge as the start x for the next change.
                    currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
                }
            }

        });
    }

    /**
     * 请求房源详情数据
     */
    @SuppressLint("HandlerLeak")
    private void requestHouseDetailData() {
        LoadDialog.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", mHouseDetail.getId());
        startNetworkRequest("120002", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        String result = bundle.getString("result");
                        mHouseDetail = (HouseDetailBean) stringToJsonObject(result, new TypeToken<HouseDetailBean>() {
                        }.getType());
                        // Handles the case where the location fix arrived before this response;
                        // when the fix comes later, the listener makes the request instead.
                        // isFirstInPage is cleared on every success, so the refresh after a
                        // favorite change does not request recommendations again.
                        if (isFirstInPage && curLatLng != null && mHouseDetail != null) {
                            requestRecommmendHouse();
                            mLocationClient.stop();
                        }
                        isFirstInPage = false;
                        if (mHouseDetail != null) {
                            initHouseView();
                        }
                        break;
                    }
                    case 300: {
                        toast(bundle.getString("msg"));
                        break;
                    }
                }
                LoadDialog.dismiss();
            }
        });
    }


    /**
     * 初始化房屋信息
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initHouseView() {

        // A non-empty collectId means the house is already a favorite and shows icon_favorite_a.
        // onFavoriteEvent uses the same test to choose between adding and removing.
        if (!TextUtils.isEmpty(mHouseDetail.getCollectId())) {
            btnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_a, 0, 0, 0);
        } else {
            btnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_b, 0, 0, 0);
        }

        // A marker is placed and the camera centred on it at zoom 18 only when both coordinates
        // are present.
        if (!TextUtils.isEmpty(mHouseDetail.getLat()) && !TextUtils.isEmpty(mHouseDetail.getLng())) {
            // 添加了一个默认的标记点
            LatLng sourceLatlng = new LatLng(Double.parseDouble(mHouseDetail.getLat()), Double.parseDouble(mHouseDetail.getLng()));
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_maker6);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(sourceLatlng)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            aMap.addOverlay(option);
            MapStatus.Builder builder1 = new MapStatus.Builder();
            builder1.target(sourceLatlng);
            builder1.zoom(18);
            aMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder1.build()));
        }
        addressView.setText(mHouseDetail.getAddress());

        mHouseDetail.getQrcode();
        // A missing price shows as "￥0/月". The room count is the size of the rooms list, so three
        // rooms give "3间" and a null list gives "0间".
        tvPrice.setText("￥" + (TextUtils.isEmpty(mHouseDetail.getPrice()) ? "0" : mHouseDetail.getPrice()) + "/月");
        areaView.setText("" + (TextUtils.isEmpty(mHouseDetail.getAreaName()) ? "" : mHouseDetail.getAreaName()));
        tvRoomNum.setText(String.valueOf(mHouseDetail.getRooms() == null ? 0 : mHouseDetail.getRooms().size()) + "间");
        tvSleepNum.setText(TextUtils.isEmpty(mHouseDetail.getLgtCheckInNum()) ? "0人" : mHouseDetail.getLgtCheckInNum() + "人");
        tvFloor.setText(mHouseDetail.getFloor());

        if (ObjectUtil.isNotEmpty(mHouseDetail.getFfihList())) {
            ffihList.addAll(mHouseDetail.getFfihList());
        }

        // configurateOption is a comma-separated list of catalogue ids; for example, "2,5" marks
        // the items whose id is "2" or "5" as checked. While the catalogue is still empty, the
        // grid is not built here and waits for configurationHandler, which repeats this matching.
        if (StringUtils.isNotBlank(mHouseDetail.getConfigurateOption())) {
            String[] strings = mHouseDetail.getConfigurateOption().split(",");
            if (ObjectUtil.isNotEmpty(mConfigurationList) && strings != null && strings.length > 0) {
                for (CommonSort commonSort : mConfigurationList) {
                    for (int j = 0; j < strings.length; j++) {
                        if ((commonSort.getId().equals(strings[j]))) {
                            commonSort.setIsCheck(YesNoEnums.YES.getKey());
                        }
                    }
                }
                initConfigurationView();
            }
        } else {
            initConfigurationView();
        }

        // The room list is rebuilt only when the house has rooms.
        if (ObjectUtil.isNotEmpty(mHouseDetail.getRooms())) {
            roomList.clear();
            roomList.addAll(mHouseDetail.getRooms());
            createRoomlistView(roomList);
        }
        // Pictures load at once when storage permission is already held. Otherwise a request with
        // code 0 is made, and both the grant and deny callbacks below call initPicFile for that
        // code.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initPicFile();
        } else {
            EasyPermissions.requestPermissions(this, "授权手机存储权限，以便都市易的功能使用",
                    0, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 0) {
            initPicFile();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == 0) {
            initPicFile();
        }
    }

    /**
     * Builds one indicator radio button per file, with ids 0 to n-1. It then binds the pager to an
     * ImagePagerAdapter over the same file list and re-checks mCheckedId. Nothing changes when the
     * house has no files.
     */
    private void initPicFile() {
        if (ObjectUtil.isNotEmpty(mHouseDetail.getFileList())) {
            // The old buttons and pager pages are removed first, since this runs again after each
            // detail refresh.
            rg_nav_content.removeAllViews();
            mViewPager.removeAllViews();
            for (int i = 0; i < mHouseDetail.getFileList().size(); i++) {
                // The inflater is taken from this activity, so this does not depend on
                // initConfigurationView having run.
                RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.image_radiogroup_item, null);
                rb.setId(i);
                int width = getResources().getDimensionPixelSize(R.dimen.radiogroup_width);
                int height = getResources().getDimensionPixelSize(R.dimen.radiogroup_height);
                rb.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                rg_nav_content.addView(rb);
            }
            fileList.clear();
            fileList.addAll(mHouseDetail.getFileList());
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mHouseDetail.getFileList());

            List<String> picList = new ArrayList<>();
            for (FileDetail file : mHouseDetail.getFileList()) {
                picList.add(file.getUrl());
            }
            mViewPager.setAdapter(imagePagerAdapter);
            // Checking the button fires onCheckedChanged from init, which moves the pager to that
            // page.
            rg_nav_content.check(mCheckedId);
        }
    }

    /**
     * 根据房间动态设置控件
     *
     * @param roomList
     */
    private void createRoomlistView(List<RoomDetailBean> roomList) {
        LinearLayout roomListView = (LinearLayout) findViewById(R.id.roomlist);
        roomListView.removeAllViews();

        // final so the anonymous click listener can capture each room.
        for (final RoomDetailBean roomDetailBean : roomList) {
            View v = LayoutInflater.from(this).inflate(R.layout.layout_housedetail_roomlist, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TenantRoomDetailActivity.class);
                    intent.putExtra("room_id", roomDetailBean.getId());
                    intent.putExtra("house_bean", mHouseDetail);
                    startActivity(intent);
                }
            });

            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            TextView name = (TextView) v.findViewById(R.id.room_num);
            TextView size = (TextView) v.findViewById(R.id.size);
            TextView kezhu = (TextView) v.findViewById(R.id.kezhu);
            TextView zujin = (TextView) v.findViewById(R.id.zujin);

            name.setText(roomDetailBean.getRoomNum());
            if (roomDetailBean.getRoomSize() != null) {
                size.setText("房间" + roomDetailBean.getRoomSize() + "㎡");
            }
            if (roomDetailBean.getPrice() != null) {
                zujin.setText("￥" + roomDetailBean.getPrice() + "/月");
            }
            if (roomDetailBean.getRoomGalleryFul() != null) {
                kezhu.setText("可住人数" + roomDetailBean.getRoomGalleryFul() + "人");
            }
            if (TextUtils.isEmpty(roomDetailBean.getMainPhoto())) {
                icon.setImageResource(R.drawable.default_home_icon);
            } else {
                mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + roomDetailBean.getMainPhoto(), icon, this, true, false);
            }

            roomListView.addView(v);
        }
    }


    /**
     * Runs the blocking catalogue request, code 000001 with type "configuration", off the main
     * thread. It hands the raw result to configurationHandler through handlerCallback. An
     * exception is only printed, which leaves the cached list in place.
     */
    class ConfigurationThread implements Runnable {

        @Override
        public void run() {
            StringBuilder parameter;
            try {
                CommonSort model = new CommonSort();
                model.setType("configuration");
                parameter = createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(configurationHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Configuration catalogue; it starts as the cached copy and is replaced when the fresh one
     * arrives. Each item's isCheck is set from the house's options before the grid is built.
     */
    private List<CommonSort> mConfigurationList = new ArrayList<CommonSort>();
    private List<CommonSort> mDecorationList = new ArrayList<CommonSort>();

    @SuppressLint("HandlerLeak")
    Handler configurationHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200: {
                    String result = bundle.getString("result");

                    if (StringUtils.isNotBlank(result)) {
                        CommonInfo.updateCommonSortInfo(mContext, result);
                    }

                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mConfigurationList.clear();
                        mConfigurationList.addAll(list);
                        // The options come from mHouseDetail, which may still be the intent copy
                        // if the detail response has not arrived. initHouseView repeats this
                        // matching once it does.
                        if (StringUtils.isNotBlank(mHouseDetail.getConfigurateOption())) {
                            String[] strings = mHouseDetail.getConfigurateOption().split(",");
                            if (ObjectUtil.isNotEmpty(mConfigurationList) && strings != null && strings.length > 0) {
                                for (CommonSort commonSort : mConfigurationList) {
                                    for (int j = 0; j < strings.length; j++) {
                                        if ((commonSort.getId().equals(strings[j]))) {
                                            commonSort.setIsCheck(YesNoEnums.YES.getKey());
                                        }
                                    }
                                }
                                initConfigurationView();
                            }
                        } else {
                            initConfigurationView();
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Opens SelfDeclarationActivity3 for the house only for users whose isReal is "1". Other users
     * are offered real-name registration, started with request code 1, so onActivityResult reloads
     * the profile on return. A missing stored user gets a toast instead.
     */
    public void onApplyEvent(View view) {
        Userdata userdata = getUserDataForSharedPreferences(TenantHouseDetailActivity.this);
        if (userdata == null) {
            toast("用户信息错误,请退出登录后重试");
            return;
        }
        if (TextUtils.equals("1", userdata.getIsReal())) {
            Intent intent = new Intent(this, SelfDeclarationActivity3.class);
            intent.putExtra("house_bean", mHouseDetail);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("您当前未实名认证，是否前往实名认证?")
                    .setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, TenantRegisterPersonActivity2.class);
                            startActivityForResult(intent, 1);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
    }

    /**
     * 联系房东事件
     *
     * @param view
     */
    public void onCallEvent(View view) {
        // Opens the dialer with the owner's number filled in, which needs no call permission; a
        // blank number only shows a toast.
        if (StringUtils.isNotBlank(mHouseDetail.getOwnerMobile())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mHouseDetail.getOwnerMobile()));
            startActivity(intent);
        } else {
            toast("暂无房东联系方式");
        }
    }

    /**
     * Posts request code 120015 with the current position, the house's area code as orgCode and
     * the house id. The returned list is shown in a horizontal RecyclerView, and curLatLng is
     * handed to the adapter as well.
     */
    private void requestRecommmendHouse() {
        Map<String, Object> map = new HashMap<>();
        // curLatLng is assigned in MyLocationListener before this method is called, so it is
        // never null here.
        map.put("lat", curLatLng.latitude);
        map.put("lng", curLatLng.longitude);
        map.put("orgCode", mHouseDetail.getAreaCode());
        map.put("id", mHouseDetail.getId());
        startNetworkRequest("120015", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200: {
                        String result = bundle.getString("result");
                        List<HouseDetailBean> list = (List<HouseDetailBean>) stringToJsonObject(result,
                                new TypeToken<List<HouseDetailBean>>() {
                                }.getType());

                        // The RecyclerView is looked up and given its layout manager only when
                        // results arrive.
                        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                        recyclerview.setLayoutManager(linearLayoutManager);
                        RecommendedHouseAdapter adapter = new RecommendedHouseAdapter(mContext, list, curLatLng);
                        recyclerview.setAdapter(adapter);
                        break;
                    }

                    case 300: {
                        toast(bundle.getString("msg"));
                        break;
                    }
                }
            }
        });

    }

    /**
     * Read by both the location listener and the detail handler to decide which of them issues the
     * recommendation request.
     */
    private boolean isFirstInPage = true;

    /**
     * Toggles the favorite: without a collectId it adds the house by its id, otherwise it removes
     * the favorite by collectId. The choice relies on mHouseDetail being refreshed after each
     * change.
     */
    public void onFavoriteEvent(View view) {

        if (TextUtils.isEmpty(mHouseDetail.getCollectId())) {
            requestFavorite(true, mHouseDetail.getId());
        } else {
            requestFavorite(false, mHouseDetail.getCollectId());
        }
    }

    /**
     * request2Fav selects both the parameter name and the request code: true sends houseId with
     * 120016, and false sends collectId with 120018. For example, removing a favorite sends
     * {collectId: X} to 120018.
     */
    private void requestFavorite(final boolean request2Fav, String id) {
        Map<String, Object> map = new HashMap<>();
        map.put(request2Fav ? "houseId" : "collectId", id);
        LoadDialog.show(this);
        startNetworkRequest(request2Fav ? "120016" : "120018", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();

                switch (msg.what) {
                    case 200:

                        // The icon changes at once, and the detail refresh that follows brings the
                        // new collectId. Without that refresh the next tap would repeat the same
                        // action.
                        if (request2Fav) {
                            toast("收藏成功");
                            btnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_a, 0, 0, 0);
                            requestHouseDetailData();
                        } else {
                            btnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorite_b, 0, 0, 0);
                            // 刷新详情，使收藏状态与服务端一致
                            requestHouseDetailData();
                        }
                        break;
                }
            }
        });
    }
}
