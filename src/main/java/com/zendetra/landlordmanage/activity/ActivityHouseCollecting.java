/*
 * Runs the form for entering one rental house: landlord, contact, prices, beds, floors and rooms,
 * facilities, house attributes, charging area, photos, and its place in a district, town and
 * community tree. Lookup lists come from a local cache or, when it is empty, from background
 * threads whose results reach one Handler per list on the main thread. The single select_mode
 * field routes a tap in a shared picker dialog to the list it came from. Location arrives from a
 * Baidu LocationClient listener and from a map-picker result. On submit, photo uploads and then
 * the record post run on one single-thread executor.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fynn.fluidlayout.FluidLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FormPicturesAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.HousecollectingRoom;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.SystemUserInfoEnums;
import com.zendetra.landlordmanage.enums.TzareaEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.FlowGridView;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Several members used below are not declared in this class and are inherited from BaseActivity or
 * its supertypes. These include toast, initTitle, showPopwindow, showCommonSortList, showAreaList,
 * createRequestParameter, createRequestMap, handlerCallback, path, maxTotal and the two list
 * dialogs.
 */
public class ActivityHouseCollecting extends BaseActivity {

    /**
     * Self reference used wherever a Context or this activity is needed, including inside the
     * anonymous listeners and inner Runnables, where a bare this would name the inner object.
     */
    ActivityHouseCollecting mContext = this;
    /**
     * Input rows whose getText and setText read and write their inner EditText. handler_submit
     * reads all of them at once, and the success handler clears only some of them.
     */
    private EditTextLinearLayout
            my_address,
            my_name,
            my_mobile,
            my_maxprice,
            my_price,
            my_room,
            my_bed,
            my_rentbrbed,
            my_floor;
    /**
     * Rows that only display a chosen value. The codes behind each choice are kept in the String
     * fields below, not in these views.
     */
    private TextViewLinearLayoutLeft
            my_town,
            my_area,
            my_housestructure,
            my_buildtype,
            batteryCarParkView;
    private LinearLayout ll_structure, ll_room;

    //九宫格
    private FlowGridView mFlowGridView;
    /**
     * Adapter over list, the pictures chosen for this house. The delete, camera and album paths
     * all change the same list object in place, and each calls notifyDataSetChanged afterwards.
     */
    private FormPicturesAdapter mGridAdapter;
    private List<FileDetail> list;
    /**
     * Shows the current district name. It is set from the user's organisation code at start, from
     * the district picker, and from the map-picker result.
     */
    private TextView tv_location;


    private String maxprice;
    private String configurateOption;//配套设施
    /**
     * Form state captured from views and pickers. The pickers set houseStructure, buildType, area,
     * town, country, code and district, and handler_submit sets the typed values.
     * HouseCollectingThread then copies them into the request. isHaveChargingArea starts at "0",
     * which the charging-area picker shows as 无.
     */
    private String houseStructure, houseOwner, area, price,
            code, userType, orgCode, country, room, security, district,
            mobile, isHaveChargingArea = "0",
            buildType, address, town, floor, bedNum, rentBedNum, city,
            hygiene, informationRegister, houseQuality, lat, lng, roomarray;
    /**
     * Records which picker is open: housestructure, buildtype, area, town or district.
     * handler_list_item_select reads it to decide which list the tapped tag indexes into, so it
     * must be set before a picker dialog is shown.
     */
    private String select_mode = "";
    private List<CommonSort> mConfigurationList = new ArrayList<CommonSort>();
    private List<CommonSort> mHousestructureList = new ArrayList<CommonSort>();
    private List<CommonSort> mBuildTypeList = new ArrayList<CommonSort>();
    private List<CommonSort> mHouseTypeList = new ArrayList<CommonSort>();
    /**
     * Generated rooms in floor order, ten per floor. Each room view's tag is its index in this
     * list.
     */
    private List<HousecollectingRoom> roomList = new ArrayList<HousecollectingRoom>();
    /**
     * Towns of the current district, filled by setDistrict, handler_town or the map-picker result.
     */
    private List<OrgDetail> orgList = new ArrayList<OrgDetail>();
    /**
     * Communities of the chosen town. The town and district pickers replace or clear it.
     */
    private List<OrgDetail> cOrgList = new ArrayList<OrgDetail>();
    /**
     * Organisation tree. Its first entry is taken as the root, and that root's children are the
     * districts matched by code.
     */
    private List<OrgDetail> allOrgList = new ArrayList<OrgDetail>();
    private LayoutInflater mInflater;
    private Dialog showCarParkDialog;
    private LocationClient mLocClient_Location;
    private BDLocation mBDLocatio_Locationn;
    private MyLocationListenner myListener_Location = new MyLocationListenner();
    private List<FileDetail> fileList = new ArrayList<FileDetail>();
    private FluidLayout houseTypeView;
    private Drawable selectHouseTypeDrawable;
    private Drawable unSelectHouseTypeDrawable;
    /**
     * Names of the selected house attributes, joined by commas in click order, for example A,BB,C.
     * They are turned into codes only at submit.
     */
    private String selectHouseTypeNames = "";//选中文字
    private String selectHouseTypeCodes = "";//选中的Code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_collecting);
        // 将当前Activity 加入到List中
        BaseApplication.getInstance().addActivity(this);
        my_address = (EditTextLinearLayout) findViewById(R.id.my_address);
        my_name = (EditTextLinearLayout) findViewById(R.id.my_name);
        my_mobile = (EditTextLinearLayout) findViewById(R.id.my_mobile);
        my_housestructure = (TextViewLinearLayoutLeft) findViewById(R.id.my_housestructure);
        my_area = (TextViewLinearLayoutLeft) findViewById(R.id.my_area);
        my_town = (TextViewLinearLayoutLeft) findViewById(R.id.my_town);
        my_price = (EditTextLinearLayout) findViewById(R.id.my_price);
        my_maxprice = (EditTextLinearLayout) findViewById(R.id.my_maxprice);
        my_room = (EditTextLinearLayout) findViewById(R.id.my_roomnum);
        my_bed = (EditTextLinearLayout) findViewById(R.id.my_bed);
        my_rentbrbed = (EditTextLinearLayout) findViewById(R.id.my_rentbrbed);
        batteryCarParkView = (TextViewLinearLayoutLeft) findViewById(R.id.my_battery_car_park);
        my_buildtype = (TextViewLinearLayoutLeft) findViewById(R.id.my_buildtype);
        my_floor = (EditTextLinearLayout) findViewById(R.id.my_floor);
        tv_location = (TextView) findViewById(R.id.tv_location);
        ll_structure = (LinearLayout) findViewById(R.id.ll_structure);
        ll_room = (LinearLayout) findViewById(R.id.ll_room);
        mFlowGridView = (FlowGridView) findViewById(R.id.mFlowGridView);
        houseTypeView = (FluidLayout) findViewById(R.id.fl_house_type);
        initTitle("新增出租房");
        // Both calls need the views bound above. init also starts background loads whose handlers
        // later touch these views.
        initImage();
        init();
    }

    /**
     * 删除图片事件
     *
     * @param v
     */
    public void handler_img_delete(View v) {
        // The delete button's tag carries the picture's position. The size check ignores a stale
        // tag after the list has shrunk.
        Integer index = (Integer) v.getTag();
        if (list.size() > index) {
            list.remove((int) index);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    private void initImage() {
        list = new ArrayList<FileDetail>();
        mGridAdapter = new FormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to list.size() is one past the last picture, which is the add
                // cell. Any other position previews that picture.
                if (position == list.size()) {
                    // The picker may bring the total to nine pictures. For example, with three
                    // pictures the add cell sits at position 3, so maxTotal becomes 6.
                    maxTotal = 9 - position;
                    showPopwindow(mContext, mFlowGridView, maxTotal);
                } else {
                    List<String> strList = new ArrayList<String>();
                    if (position >= 0 && position < list.size()) {
                        FileDetail filedetail = list.get(position);
                        if (StringUtils.isNotBlank(filedetail.getUrl())) {
                            String url;
                            // A picture with an id has a server-relative url, so the file server
                            // prefix is added. A picture without an id still holds its local path.
                            // Only the tapped picture is passed to the browser.
                            if (StringUtils.isNotBlank(filedetail.getId())) {
                                url = Constant.getHTTP_FILE_URL() + filedetail.getUrl();
                            } else {
                                url = filedetail.getUrl();
                            }
                            strList.add(url);
                        }
                    }
                    if (ObjectUtil.isNotEmpty(strList)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) strList);
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class, bundle);
                    }
                }
            }
        });
    }

    private void init() {
        // orgCode and userType decide which location pickers open and which district, town and
        // community are preselected.
        Userdata userdata = getUserDataForSharedPreferences(mContext);
        if (userdata != null) {
            orgCode = userdata.getOrgCode();
            userType = userdata.getUserType();
        }
        //自定义房屋类型图片
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        selectHouseTypeDrawable = getResources().getDrawable(R.drawable.icon_house_type_select);
        // Icons are 64 px on a 1080 px wide screen and scale with the screen width. Multiplying
        // before dividing keeps precision: a 720 px screen gets 64*720/1080 = 42, while 720/1080
        // alone would truncate to 0.
        selectHouseTypeDrawable.setBounds(0, 0, 64 * width / 1080, 64 * width / 1080);
        unSelectHouseTypeDrawable = getResources().getDrawable(R.drawable.icon_house_type_unselect);
        unSelectHouseTypeDrawable.setBounds(0, 0, 64 * width / 1080, 64 * width / 1080);
        //百度地图
        this.initBaidu();
        //初始化配套设施
        mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");
        // A cached list is used at once. An empty cache starts a fetch whose Handler fills the
        // list later. Only facilities and house attributes build views, so only their handlers
        // redraw. Structure and build type are read only when their picker is tapped.
        if (ObjectUtil.isEmpty(mConfigurationList)) {
            new Thread(new ConfigurationThread()).start();
        } else {
            this.initConfiguration();
        }
        //初始化户型结构
        mHousestructureList = CommonInfo.getCommonSortList(mContext, "housestructure");
        if (ObjectUtil.isEmpty(mHousestructureList)) {
            new Thread(new HousestructureThread()).start();
        }
        //初始化建筑类型
        mBuildTypeList = CommonInfo.getCommonSortList(mContext, "buildtype");
        if (ObjectUtil.isEmpty(mBuildTypeList)) {
            new Thread(new BuildtypeThread()).start();
        }
        //初始化房屋属性
        mHouseTypeList = CommonInfo.getCommonSortList(mContext, "houseattr");
        if (ObjectUtil.isEmpty(mHouseTypeList)) {
            new Thread(new HouseTypeThread()).start();
        } else {
            initHouseTypeView();
        }
        //加载区域信息
        allOrgList = CommonInfo.getOrgList(mContext);
        // The district prefill below runs right away. If the tree is still being fetched,
        // setDistrict finds no towns. handler_town re-reads allOrgList on each tap, so it picks up
        // the tree once orgListHandler has stored it.
        if (ObjectUtil.isEmpty(allOrgList)) {
            new Thread(new OrgListThread()).start();
        }
        //初始化楼层监听事件
        my_floor.getEt_content().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each accepted floor count rebuilds the room grid, which drops all room
                // selections.
                String str = s.toString();
                if (StringUtils.isNotBlank(str)) {
                    // The check is on length, not value. Two digits allow up to 99, and any third
                    // character, as in 100, is refused.
                    if (str.length() > 2) {
                        toast("楼层数不能大于100");
                    } else {
                        // floor holds the value captured at the last submit, cleared once it
                        // succeeds. Matching text does not rebuild the grid. "0" or "00" parses
                        // below 1 and builds nothing.
                        if (!str.equals(floor)) {
                            int f = ObjectUtil.strToInt(str, 1);
                            if (f >= 1) {
                                // For example, 3 builds rooms 101 to 310, thirty in all.
                                initRoomList(f);
                            }
                        }
                    }
                }
            }
        });
        // The first six characters of the user's organisation code are the district key. A shorter
        // code preselects nothing here.
        if (StringUtils.isNotBlank(orgCode) && orgCode.length() >= 6) {
            String key = orgCode.substring(0, 6);
            TzareaEnums tzareaEnums = TzareaEnums.getByKey(key);
            if (tzareaEnums != null) {
                tv_location.setText(tzareaEnums.getValue());
                this.setDistrict(tzareaEnums);
            }
        }
    }

    /**
     * 初始化百度
     */
    private void initBaidu() {
        mLocClient_Location = new LocationClient(this);
        mLocClient_Location.registerLocationListener(myListener_Location);
        // The listener is registered before start. bd09ll requests Baidu latitude and longitude
        // coordinates. A 1000 ms scan span makes the client report repeatedly, and
        // setIsNeedAddress fills getAddress, which the listener needs for street text. onDestroy
        // stops the client.
        LocationClientOption option_Location = new LocationClientOption();
        option_Location.setOpenGps(true);// 打开gps
        option_Location.setCoorType("bd09ll");// 设置坐标类型
        option_Location.setScanSpan(1000);

        option_Location.setIsNeedAddress(true);
        mLocClient_Location.setLocOption(option_Location);
        mLocClient_Location.start();
    }

    /**
     * 显示电瓶车充电区域选择框
     *
     * @param view
     */
    public void onCarParkEvent(View view) {
        // A new dialog is built on each tap and kept in showCarParkDialog, which
        // onSelectCarParkEvent dismisses.
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_show_battery_car_park, null);
        this.showCarParkDialog = new Dialog(mContext, R.style.AlertDialog);
        this.showCarParkDialog.setContentView(contentView);
        this.showCarParkDialog.show();
    }

    /**
     * 选择是否有电瓶车充电区域
     *
     * @param view
     */
    public void onSelectCarParkEvent(View view) {
        String str = "";
        this.showCarParkDialog.dismiss();
        // The tapped option's tag is the stored value. "0" shows 无, and any other tag shows 有.
        this.isHaveChargingArea = (String) view.getTag();
        if (isHaveChargingArea.equals("0")) {
            str = "无";
        } else {
            str = "有";
        }
        this.batteryCarParkView.setText(str);
    }

    /**
     * 选择配置设施事件
     *
     * @param v
     */
    public void handler_structure_click(View v) {
        // Toggles one facility by its tag index into mConfigurationList. The flag is written into
        // the shared CommonSort, so handler_submit sees it.
        Integer index = (Integer) v.getTag();
        TextView tv_model = (TextView) v;
        CommonSort commonSort = mConfigurationList.get(index);
        YesNoEnums yesNoEnums = YesNoEnums.getByKey(commonSort.getIsCheck());
        // Padding is saved and restored because setBackground can replace the view's padding with
        // the new drawable's own padding, which would resize the chip.
        int bottom = tv_model.getPaddingBottom();
        int top = tv_model.getPaddingTop();
        int left = tv_model.getPaddingLeft();
        int right = tv_model.getPaddingRight();
        if (yesNoEnums == YesNoEnums.YES) {
            commonSort.setIsCheck(YesNoEnums.NO.getKey());
            tv_model.setTextColor(getResources().getColor(R.color.black));
            tv_model.setBackground(getResources().getDrawable(R.drawable.frame_bg_5dp));
        } else {
            commonSort.setIsCheck(YesNoEnums.YES.getKey());
            tv_model.setTextColor(getResources().getColor(R.color.white));
            tv_model.setBackground(getResources().getDrawable(R.drawable.frame_bg_5dp_bule));
        }
        tv_model.setPadding(left, top, right, bottom);
    }

    /**
     * 初始化配置设施
     */
    @SuppressLint("InflateParams")
    private void initConfiguration() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Old rows are removed first, because this runs again after a fetch and after each
        // successful submit.
        ll_structure.removeAllViews();
        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
            // Each row holds four cells, and (n + 3) / 4 rounds up. For example, 10 facilities
            // give 3 rows, the last holding two items and two invisible fillers. Every cell has
            // weight 1, and INVISIBLE fillers keep their space, so the columns stay aligned.
            for (int index = 0; index < (mConfigurationList.size() + 3) / 4; index++) {
                int i = index * 4;
                LinearLayout linearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 4; j++) {
                    LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
                    root.setLayoutParams(rlayoutParams);
                    final CheckedTextView ctv = (CheckedTextView) root
                            .findViewById(R.id.icon);
                    final CheckedTextView tvName = (CheckedTextView) root.findViewById(R.id.name);
                    int k = i + j;
                    if (k < mConfigurationList.size()) {
                        final CommonSort model = mConfigurationList.get(k);
                        int re = 0;
                        // The icon is the drawable whose resource name equals the item's spell.
                        // getIdentifier returns 0 when no such drawable exists, and that item is
                        // then hidden but still takes its cell.
                        if (StringUtils.isNotBlank(model.getSpell())) {
                            re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());
                        }
                        if (re <= 0) {
                            root.setVisibility(View.INVISIBLE);
                        } else {
                            ctv.setChecked(false);
                            Drawable drawable = getResources().getDrawable(re);
                            ctv.setBackgroundDrawable(drawable);
                            tvName.setText(model.getName());
                            YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
                            if (yesNoEnums == YesNoEnums.YES) {
                                ctv.setChecked(true);
                            } else {
                                ctv.setChecked(false);
                            }
                            root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Checked state lives in both views and the model. A click
                                    // flips both views and writes YES or NO into the model that
                                    // handler_submit reads.
                                    boolean isCheck;
                                    if (!ctv.isChecked()) {
                                        isCheck = true;
                                    } else {
                                        isCheck = false;
                                    }
                                    ctv.setChecked(isCheck);
                                    tvName.setChecked(isCheck);
                                    if (isCheck) {
                                        model.setIsCheck(YesNoEnums.YES.getKey());
                                    } else {
                                        model.setIsCheck(YesNoEnums.NO.getKey());
                                    }
                                }
                            });
                        }
                    } else {
                        root.setVisibility(View.INVISIBLE);
                    }
                    linearLayout.addView(root);
                }
                ll_structure.addView(linearLayout);
            }
        }
    }

    private void initHouseTypeView() {
        // Rebuilds every chip as unselected, each with a Boolean tag of false.
        // selectHouseTypeNames is not touched here, so a caller that redraws must clear it to
        // match, as the submit success handler does.
        houseTypeView.removeAllViews();
        houseTypeView.setGravity(Gravity.CENTER);
        for (CommonSort houseType : mHouseTypeList) {
            final TextView tv = new TextView(this);
            tv.setText(houseType.getName());
            tv.setTextSize(13);
            tv.setTag(false);
            tv.setClickable(true);
            tv.setCompoundDrawables(unSelectHouseTypeDrawable, null, null, null);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip's text is its key in selectHouseTypeNames. Selecting appends the
                    // name, and deselecting removes that whole name.
                    String houseType = (((TextView) v).getText().toString());
                    if (!(boolean) v.getTag()) {
                        if (StringUtils.isEmpty(selectHouseTypeNames)) {
                            selectHouseTypeNames += houseType;
                        } else {
                            selectHouseTypeNames += "," + houseType;
                        }
                        v.setTag(true);
                        tv.setTextColor(Color.parseColor("#4594D5"));
                        tv.setCompoundDrawables(selectHouseTypeDrawable, null, null, null);
                    } else {
                        // Wrapping in commas matches whole names only, and position is then the
                        // index of the name's leading comma in the original string. To remove BB
                        // from A,BB,C: position is 2, substring(0, 1) gives A, and substring(4)
                        // gives ,C, leaving A,C. Position 0 means the first name; its trailing
                        // comma is dropped with it, or the string empties if it was the only name.
                        int position = ("," + selectHouseTypeNames + ",").indexOf("," + houseType + ",");
                        int houseTypeLength = houseType.length();
                        int houseTypesLength = selectHouseTypeNames.length();
                        if (position == 0) {
                            if (houseTypeLength < houseTypesLength) {
                                String change = selectHouseTypeNames.substring(houseTypeLength + 1, houseTypesLength);
                                selectHouseTypeNames = change;
                            } else {
                                selectHouseTypeNames = "";
                            }
                        } else {
                            String change = selectHouseTypeNames.substring(0, position - 1) +
                                    selectHouseTypeNames.substring(houseTypeLength + position, houseTypesLength);
                            selectHouseTypeNames = change;
                        }
                        v.setTag(false);
                        tv.setTextColor(Color.parseColor("#333333"));
                        tv.setCompoundDrawables(unSelectHouseTypeDrawable, null, null, null);
                    }
                }
            });
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT,
                    FluidLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels.
            params.setMargins(12, 12, 12, 12);
            houseTypeView.addView(tv, params);
        }
    }

    /**
     * 初始化房间列表
     */
    @SuppressLint("InflateParams")
    private void initRoomList(int f) {
        // Called from the floor watcher with f of at least 1. It replaces both the room views and
        // roomList.
        ll_room.removeAllViews();
        roomList.clear();
        for (int i = 1; i < f + 1; i++) {
            for (int j = 1; j <= 10; j++) {
                HousecollectingRoom model = new HousecollectingRoom();
                String roomName;
                // Room names join the floor with a two-digit number: floor 3, room 7 gives 307,
                // and room 10 gives 310.
                if (j < 10) {
                    roomName = i + "0" + j;
                } else {
                    roomName = i + "" + j;
                }
                model.setRoomName(roomName);
                model.setIsCheck(YesNoEnums.NO.getKey());
                roomList.add(model);
            }
        }
        // Each floor yields exactly ten rooms, so the count is a multiple of five and every row
        // fills all five cells. As a result, index + 4 never runs past the list.
        for (int k = 0; (roomList.size() + 4) / 5 > k; k++) {
            LinearLayout ll_room_item = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.item_housecollecting_room, null);
            int index = k * 5;
            HousecollectingRoom model_1 = roomList.get(index);
            TextView tv_room_1 = (TextView) ll_room_item.findViewById(R.id.tv_room_1);
            tv_room_1.setText(model_1.getRoomName());
            // Tags hold the index into roomList that handler_romm_click reads back.
            tv_room_1.setTag(index);
            HousecollectingRoom model_2 = roomList.get(index + 1);
            TextView tv_room_2 = (TextView) ll_room_item.findViewById(R.id.tv_room_2);
            tv_room_2.setText(model_2.getRoomName());
            tv_room_2.setTag(index + 1);
            HousecollectingRoom model_3 = roomList.get(index + 2);
            TextView tv_room_3 = (TextView) ll_room_item.findViewById(R.id.tv_room_3);
            tv_room_3.setText(model_3.getRoomName());
            tv_room_3.setTag(index + 2);
            HousecollectingRoom model_4 = roomList.get(index + 3);
            TextView tv_room_4 = (TextView) ll_room_item.findViewById(R.id.tv_room_4);
            tv_room_4.setText(model_4.getRoomName());
            tv_room_4.setTag(index + 3);
            HousecollectingRoom model_5 = roomList.get(index + 4);
            TextView tv_room_5 = (TextView) ll_room_item.findViewById(R.id.tv_room_5);
            tv_room_5.setText(model_5.getRoomName());
            tv_room_5.setTag(index + 4);
            ll_room.addView(ll_room_item);
        }
    }

    /**
     * 选择房间事件
     *
     * @param v
     */
    public void handler_romm_click(View v) {
        // Flips one generated room between NO and YES. Only YES rooms count toward room and
        // roomarray at submit. Padding is kept for the same reason as in handler_structure_click.
        Integer index = (Integer) v.getTag();
        TextView tv_room = (TextView) v;
        HousecollectingRoom room = roomList.get(index);
        YesNoEnums yesNoEnums = YesNoEnums.getByKey(room.getIsCheck());
        int bottom = tv_room.getPaddingBottom();
        int top = tv_room.getPaddingTop();
        int left = tv_room.getPaddingLeft();
        int right = tv_room.getPaddingRight();
        if (yesNoEnums == YesNoEnums.NO) {
            room.setIsCheck(YesNoEnums.YES.getKey());
            tv_room.setTextColor(getResources().getColor(R.color.white));
            tv_room.setBackground(getResources().getDrawable(R.drawable.frame_bg_5dp_bule));
        } else {
            room.setIsCheck(YesNoEnums.NO.getKey());
            tv_room.setTextColor(getResources().getColor(R.color.black));
            tv_room.setBackground(getResources().getDrawable(R.drawable.frame_bg_5dp));
        }
        tv_room.setPadding(left, top, right, bottom);
    }

    /**
     * 选择房屋结构
     *
     * @param v
     */
    public void handler_housestructure(View v) {
        // select_mode is set here even when the list is still empty. handler_buildtype, by
        // contrast, sets it only when its picker opens.
        select_mode = "housestructure";
        if (ObjectUtil.isEmpty(mHousestructureList)) {
            toast("网络不给力，数据加载中！");
        } else {
            showCommonSortList(mContext, "请选择房屋结构", mHousestructureList);
        }
    }

    /**
     * 选择建筑类型
     *
     * @param v
     */
    public void handler_buildtype(View v) {
        if (ObjectUtil.isEmpty(mBuildTypeList)) {
            toast("网络不给力，数据加载中！");
        } else {
            select_mode = "buildtype";
            showCommonSortList(mContext, "请选择建筑类型", mBuildTypeList);
        }
    }

    /**
     * 列表选择事件
     *
     * @param v
     */
    public void handler_list_item_select(View v) {
        // Both pickers share this callback, so both dialogs are dismissed before the branch that
        // select_mode chooses. In the list modes the tag is an Integer index; in district mode it
        // is a String district key.
        if (dialog_show_commonSortList != null) {
            dialog_show_commonSortList.dismiss();
        }
        if (dialog_show_areaList != null) {
            dialog_show_areaList.dismiss();
        }
        if ("housestructure".equals(select_mode)) {
            Integer i = (Integer) v.getTag();
            CommonSort model = mHousestructureList.get(i);
            my_housestructure.setText(model.getName());
            houseStructure = model.getCode();
        }
        if ("buildtype".equals(select_mode)) {
            Integer i = (Integer) v.getTag();
            CommonSort model = mBuildTypeList.get(i);
            my_buildtype.setText(model.getName());
            buildType = model.getCode();
        }
        if ("area".equals(select_mode)) {
            Integer i = (Integer) v.getTag();
            OrgDetail model = cOrgList.get(i);
            my_area.setText(model.getName());
            area = model.getId();
            country = model.getName();
        }
        // A new town invalidates the community. area is cleared, and cOrgList becomes that town's
        // children, or stays empty if it has none.
        if ("town".equals(select_mode)) {
            Integer i = (Integer) v.getTag();
            OrgDetail model = orgList.get(i);
            my_town.setText(model.getName());
            my_area.setText("");
            area = "";
            town = model.getName();
            cOrgList.clear();
            if (ObjectUtil.isNotEmpty(model.getList())) {
                cOrgList.addAll(model.getList());
            }
        }
        // A new district clears the town, the community and both child lists. setDistrict then
        // reloads the towns, and because town is now blank it may preselect again from orgCode.
        if ("district".equals(select_mode)) {
            String key = (String) v.getTag();
            TzareaEnums tzareaEnums = TzareaEnums.getByKey(key);
            if (tzareaEnums != null) {
                orgList.clear();
                cOrgList.clear();
                tv_location.setText(tzareaEnums.getValue());
                my_town.setText("");
                my_area.setText("");
                area = "";
                town = "";
                this.setDistrict(tzareaEnums);
            }
        }
    }

    /**
     * Stores the district key and name, finds the district node with that code among the root's
     * children, and loads its towns. If no town is chosen yet and orgCode is known, it preselects
     * the first town whose code occurs in orgCode. Within that town, it preselects the community
     * whose code equals orgCode. An empty tree leaves only code and district set.
     */
    private void setDistrict(TzareaEnums tzareaEnums) {
        code = tzareaEnums.getKey();
        district = tzareaEnums.getValue();
        if (ObjectUtil.isNotEmpty(allOrgList)) {
            List<OrgDetail> list = allOrgList.get(0).getList();
            if (ObjectUtil.isNotEmpty(list)) {
                for (OrgDetail model : list) {
                    if (code.equals(model.getCode()) && ObjectUtil.isNotEmpty(model.getList())) {
                        orgList.clear();
                        orgList.addAll(model.getList());
                        if (StringUtils.isNotBlank(orgCode) && StringUtils.isBlank(town)) {
                            for (OrgDetail o : orgList) {
                                // indexOf accepts the town code at any position in orgCode, not
                                // only as a prefix.
                                int i = orgCode.indexOf(o.getCode());
                                if (i >= 0 && ObjectUtil.isNotEmpty(o.getList())) {
                                    my_town.setText(o.getName());
                                    town = o.getName();
                                    cOrgList.clear();
                                    cOrgList.addAll(o.getList());
                                    for (OrgDetail c : cOrgList) {
                                        if (orgCode.equals(c.getCode())) {
                                            my_area.setText(c.getName());
                                            area = c.getId();
                                            country = c.getName();
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 选择县市区
     *
     * @param v
     */
    public void handler_location(View v) {
        // Only users with an organisation code of at most four characters may change district. Up
        // to six characters may pick a town, and up to nine, or an area manager, may pick a
        // community. A longer code leaves the picker closed.
        if (StringUtils.isNotBlank(orgCode) && orgCode.length() <= 4) {
            select_mode = "district";
            showAreaList(mContext, "请选择县市区");
        }
    }

    /**
     * 选择街道乡镇
     *
     * @param v
     */
    public void handler_town(View v) {
        if (StringUtils.isNotBlank(orgCode) && orgCode.length() <= 6) {
            select_mode = "town";
            // With neither towns nor a district code there is nothing to list yet. Otherwise the
            // towns are rebuilt from allOrgList, which may have arrived after init. The loop has
            // no break, so the last matching district wins.
            if (ObjectUtil.isEmpty(orgList) && StringUtils.isBlank(code)) {
                toast("正在定位置中...");
            } else {
                if (ObjectUtil.isNotEmpty(allOrgList)) {
                    List<OrgDetail> list = allOrgList.get(0).getList();
                    if (ObjectUtil.isNotEmpty(list)) {
                        for (OrgDetail model : list) {
                            if (code.equals(model.getCode()) && ObjectUtil.isNotEmpty(model.getList())) {
                                orgList.clear();
                                orgList.addAll(model.getList());
                            }
                        }
                    }
                }
                if (ObjectUtil.isNotEmpty(orgList)) {
                    showAreaList(mContext, "请选择街道乡镇", orgList);
                } else {
                    toast("网络不给力正在加载中...");
                }
            }
        }
    }

    /**
     * 选择社区(村)
     *
     * @param v
     */
    public void handler_area(View v) {
        SystemUserInfoEnums systemUserInfoEnums = SystemUserInfoEnums.getByKey(userType);
        if (StringUtils.isNotBlank(orgCode) && (orgCode.length() <= 9 ||
                systemUserInfoEnums == SystemUserInfoEnums.AREAMANAGER)) {
            select_mode = "area";
            // Nothing opens until a town has supplied communities.
            if (ObjectUtil.isNotEmpty(cOrgList)) {
                showAreaList(mContext, "请选择社区（村）", cOrgList);
            }
        }
    }

    /**
     * 提交数据
     */
    public void handler_submit(View v) {
        roomarray = "";
        int iroom = 0;
        // Collects the checked rooms. With 101 and 203 checked, roomarray becomes 101,203, with
        // its trailing comma, and room becomes 2. Facility ids are joined the same way into
        // configurateOption.
        if (ObjectUtil.isNotEmpty(roomList)) {
            for (HousecollectingRoom room : roomList) {
                YesNoEnums yesNoEnums = YesNoEnums.getByKey(room.getIsCheck());
                if (yesNoEnums == YesNoEnums.YES) {
                    iroom += 1;
                    roomarray += room.getRoomName() + ",";
                }
            }
        }
        configurateOption = "";
        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
            for (CommonSort commonSort : mConfigurationList) {
                YesNoEnums yesNoEnums = YesNoEnums.getByKey(commonSort.getIsCheck());
                if (yesNoEnums == YesNoEnums.YES) {
                    configurateOption += commonSort.getId() + ",";
                }
            }
        }
        address = my_address.getText();
        houseOwner = my_name.getText();
        mobile = my_mobile.getText();
        price = my_price.getText();
        maxprice = my_maxprice.getText();
        room = iroom + "";
        floor = my_floor.getText();
        // Checks run in a fixed order, and each failure shows one toast and stops. Community and
        // address come first because the full address is built from them.
        if (StringUtils.isBlank(area)) {
            toast("请选择社区（村）");
        } else if (StringUtils.isBlank(address)) {
            toast("请填写详细地址");
        } else {
            // The full address puts the district, town and community names before the typed text.
            // For example, district X, town Y, community Z and typed No.5 give XYZNo.5. Blank
            // parts are skipped.
            String addresss = "";
            if (StringUtils.isNotBlank(district)) {
                addresss += district;
            }
            if (StringUtils.isNotBlank(town)) {
                addresss += town;
            }
            if (StringUtils.isNotBlank(country)) {
                addresss += country;
            }
            if (StringUtils.isNotBlank(addresss)) {
                address = addresss + address;
            }
            if (StringUtils.isBlank(houseOwner)) {
                toast("请填写房东姓名");
            } else if (StringUtils.isBlank(mobile)) {
                toast("请填写房东手机号码");
            } else if (StringUtils.isBlank(price)) {
                toast("请填写价格");
            } else if (price.length() > 9) {
                toast("价格过大请重新填写价格!");
            } else if (StringUtils.isNotBlank(maxprice) && maxprice.length() > 9) {
                toast("价格过大请重新填写价格!");
            } else if (StringUtils.isBlank(floor)) {
                toast("请填写楼层数");
            } else {
                bedNum = my_bed.getText();
                if (StringUtils.isBlank(bedNum)) {
                    toast("请填写床位数");
                } else if (!StringUtils.isNumeric(bedNum)) {
                    toast("床位数请填写数字");
                } else {
                    rentBedNum = my_rentbrbed.getText();
                    if (StringUtils.isBlank(rentBedNum)) {
                        toast("请填写可租床位数");
                    } else if (!StringUtils.isNumeric(rentBedNum)) {
                        toast("可租床位数请填写数字");
                    } else if (floor.length() > 2) {
                        toast("楼层数不能大于100");
                    } else {
                        // Codes are derived just before the post is queued, because the post reads
                        // selectHouseTypeCodes.
                        getSelectTypeCodes();
                        LoadDialog.show(mContext);
                        fileList.clear();
                        // Each submit creates a fresh single-thread executor, which runs tasks one
                        // at a time in queue order. Every upload therefore finishes, adding to
                        // fileList, before HouseCollectingThread reads it. fileList is cleared
                        // first so a resubmit does not carry earlier uploads.
                        pool = Executors.newSingleThreadExecutor();
                        if (ObjectUtil.isNotEmpty(list)) {
                            for (FileDetail model : list) {
                                // Pictures without an id are local files and need uploading. Each
                                // one is resized and written to a file here, on the main thread,
                                // before its upload is queued.
                                if (StringUtils.isBlank(model.getId())) {
                                    UploadImageThread uploadImageThread = new UploadImageThread();
                                    try {
                                        Bitmap bitmap = ReadImgToBinary.revitionImageSize(model.getUrl());
                                        File mFile = ActivityHouseCollecting.this.bitmapToFile(bitmap, model.getUrl());
                                        uploadImageThread.mFile = mFile;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A failed conversion abandons the whole submit.
                                        // shutdownNow stops uploads already queued for earlier
                                        // pictures, and the loading dialog closes before
                                        // returning, so no record is posted.
                                        pool.shutdownNow();
                                        LoadDialog.dismiss();
                                        toast("图片处理失败");
                                        return;
                                    }
                                    pool.execute(uploadImageThread);
                                }
                            }
                        }
                        pool.execute(new HouseCollectingThread());
                        // shutdown lets the queued tasks finish and refuses new ones. The pool
                        // field is replaced on the next submit.
                        pool.shutdown();
                    }
                }
            }
        }
    }

    // 采集提交结果
    Handler houseCollectingHandler = new Handler() {
        // The Handler is created while the activity is constructed on the main thread, so its
        // messages run there and may update views. Every message closes the loading dialog. Code
        // 300 carries its text under msg, as posted by sendSubmitFailed.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    // Success clears rooms, floor, contact, prices, facilities, structure,
                    // attributes, charging area and pictures. District, town, community, address,
                    // build type and bed counts stay as they were.
                    ll_room.removeAllViews();
                    roomList.clear();
                    floor = "";
                    my_floor.setText("");
                    my_mobile.setText("");
                    my_name.setText("");
                    my_price.setText("");
                    my_maxprice.setText("");
                    // Flags are reset in the shared models, and the facility grid is then redrawn
                    // from them.
                    for (CommonSort commonSort : mConfigurationList) {
                        commonSort.setIsCheck(YesNoEnums.NO.getKey());
                        initConfiguration();
                    }
                    houseStructure = "";
                    initHouseTypeView();
                    my_housestructure.setText("");
                    isHaveChargingArea = "0";
                    selectHouseTypeCodes = "";
                    selectHouseTypeNames = "";
                    batteryCarParkView.setText("");
                    list.clear();
                    mGridAdapter.notifyDataSetChanged();
                    toast("采集成功！");
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    // 获取组织机构
    Handler orgListHandler = new Handler() {
        // Turns the flat organisation list into a tree rooted at pid 0 and caches it as JSON.
        // Towns are not reloaded here; handler_town reads the new allOrgList on its next tap.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    if (StringUtils.isNotBlank(result)) {
                        List<OrgDetail> list = (List<OrgDetail>) ObjectUtil.stringToJsonObject(
                                result, new TypeToken<List<OrgDetail>>() {
                                }.getType());
                        if (ObjectUtil.isNotEmpty(list)) {
                            allOrgList = recursion(list, "0");
                            if (ObjectUtil.isNotEmpty(allOrgList)) {
                                Gson gson = new Gson();
                                String data = gson.toJson(allOrgList);
                                CommonInfo.updateAreaListInfo(mContext, data);
                            }
                        }
                    }
                    break;
            }
        }
    };

    // 获取配套设施
    Handler configurationHandler = new Handler() {
        // Replaces the facility list in place and draws the grid. An empty or null parse leaves
        // the previous list.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>) BaseActivity.stringToJsonObject(
                            result, new TypeToken<List<CommonSort>>() {
                            }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mConfigurationList.clear();
                        mConfigurationList.addAll(list);
                        initConfiguration();
                    }
                    break;
            }
        }
    };

    // 获取房屋结构
    Handler housestructureHandler = new Handler() {
        // Only the list is filled. The picker reads it when opened, so no view needs redrawing.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>) BaseActivity.stringToJsonObject(
                            result, new TypeToken<List<CommonSort>>() {
                            }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mHousestructureList.clear();
                        mHousestructureList.addAll(list);
                    }
                    break;
            }
        }
    };

    // 获取房屋属性
    Handler houseTypeHandler = new Handler() {
        // Refills the attribute list and redraws the chips unselected.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>) BaseActivity.stringToJsonObject(
                            result, new TypeToken<List<CommonSort>>() {
                            }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mHouseTypeList.clear();
                        mHouseTypeList.addAll(list);
                        initHouseTypeView();
                    }
                    break;
            }
        }
    };

    // 获取建筑类型
    Handler buildtypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>) BaseActivity.stringToJsonObject(
                            result, new TypeToken<List<CommonSort>>() {
                            }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mBuildTypeList.clear();
                        mBuildTypeList.addAll(list);
                    }
                    break;
            }
        }
    };

    private ExecutorService pool;

    /**
     * Uploads one picture file as request 000003. When the reply status is 200, it adds the
     * returned file record to fileList. It runs on the submit executor, and HouseCollectingThread
     * later reads fileList on that same thread.
     */
    class UploadImageThread implements Runnable {

        /**
         * Set by handler_submit before the task is queued. exampleId is copied onto the returned
         * record.
         */
        public File mFile;
        public String exampleId;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                Map<String, String> map = createRequestMap("000003", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                // The reply must be JSON with string fields status and result.
                // JSONObject.getString throws when a field is missing, and the picture is then
                // left out of fileList.
                JSONObject jsonObject = new JSONObject(resultStr);//Json字符串转成Json对象
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) BaseActivity.stringToJsonObject(
                            result, new TypeToken<FileDetail>() {
                            }.getType());
                    if (imageFile != null) {
                        imageFile.setExampleId(this.exampleId);
                        fileList.add(imageFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one lookup list with request 0000001 and type houseattr. The next three threads
     * differ only in their type and Handler.
     */
    class HouseTypeThread implements Runnable {
        @Override
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("houseattr");
                StringBuilder parameter = createRequestParameter("0000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(houseTypeHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class BuildtypeThread implements Runnable {
        @Override
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("buildtype");
                StringBuilder parameter = createRequestParameter("0000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(buildtypeHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class HousestructureThread implements Runnable {
        @Override
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("housestructure");
                StringBuilder parameter = createRequestParameter("0000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(housestructureHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ConfigurationThread implements Runnable {
        @Override
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("configuration");
                StringBuilder parameter = createRequestParameter("0000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(configurationHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the values captured in handler_submit. Without a stored user id nothing is posted and
     * a failure message is sent.
     */
    class HouseCollectingThread implements Runnable {
        @Override
        public void run() {
            // Runs last on the submit executor, after every queued upload.
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean model = new HouseDetailBean();
                    model.setArea(area);
                    model.setAddUser(userdata.getUserid());
                    model.setUpdateUser(userdata.getUserid());
                    model.setHouseOwner(houseOwner);
                    model.setMobile(mobile);
                    model.setAddOrgCode(userdata.getOrgId());
                    model.setAddress(address);
                    model.setLat(lat);
                    model.setLng(lng);
                    model.setBedNum(bedNum);
                    model.setRentBedNum(rentBedNum);
                    model.setBuildType(buildType);
                    model.setHouseQuality(houseQuality);
                    model.setInformationRegister(informationRegister);
                    model.setSecurity(security);
                    model.setHygiene(hygiene);
                    // A blank floor is sent as 1.
                    if (StringUtils.isBlank(floor)) {
                        floor = "1";
                    }
                    model.setFloor(floor);
                    model.setRoom(room);
                    model.setPrice(price);
                    model.setMaxprice(maxprice);
                    model.setConfigurateOption(configurateOption);
                    model.setHouseStructure(houseStructure);
                    model.setIsHaveChargeArea(isHaveChargingArea);
                    model.setHouseAttr(selectHouseTypeCodes);
                    // roomarray and fileList are set only when non-empty, so an empty selection
                    // leaves those request fields unset.
                    if (StringUtils.isNotBlank(roomarray)) {
                        model.setRoomarray(roomarray);
                    }
                    if (ObjectUtil.isNotEmpty(fileList)) {
                        model.setFileList(fileList);
                    }
                    // Request 900001 posts the record, and the reply goes to handlerCallback
                    // together with houseCollectingHandler.
                    StringBuilder parameter = createRequestParameter("900001", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(houseCollectingHandler, result);
                } else {
                    sendSubmitFailed();
                }
            } catch (Exception e) {
                // Any exception still reaches the handler as a 300 message, so the loading dialog
                // closes.
                e.printStackTrace();
                sendSubmitFailed();
            }
        }

        /**
         * Posts a 300 message whose msg text the handler shows as a toast.
         */
        private void sendSubmitFailed() {
            Message msg = houseCollectingHandler.obtainMessage(300);
            Bundle bundle = new Bundle();
            bundle.putString("msg", "提交失败，请重试");
            msg.setData(bundle);
            houseCollectingHandler.sendMessage(msg);
        }
    }

    /**
     * Fetches the whole organisation list as a flat list with request 200028, for orgListHandler
     * to build into a tree.
     */
    class OrgListThread implements Runnable {
        @Override
        public void run() {
            try {
                OrgDetail model = new OrgDetail();
                StringBuilder parameter = createRequestParameter("200028", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(orgListHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Three request codes are handled: 4 from the camera, 71 from the album picker and 65 from
        // the map picker.
        switch (requestCode) {
            // 来自相机
            case 4:
                // The camera wrote to path, which was set when the camera was launched. The
                // picture joins list without an id, so submit uploads it.
                if (resultCode == RESULT_OK) {
                    try {
                        FileDetail model = new FileDetail();
                        model.setUrl(path);
                        list.add(model);
                        mGridAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 来自相册
            case 71:
                try {
                    // The album picker reports success with result code 71, not RESULT_OK, and
                    // returns its pictures under list.
                    if (resultCode == 71 && data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        @SuppressWarnings("unchecked")
                        List<FileDetail> rList = (List<FileDetail>) extras
                                .getSerializable("list");
                        list.addAll(rList);
                        mGridAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 65:
                try {
                    // The map picker returns result code 65, with district, city, street, street
                    // number and coordinates as string extras.
                    if (resultCode == 65 && data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        String ldistrict = extras.getString("district");
                        String lcity = extras.getString("city");
                        String street = extras.getString("street");
                        String streetNumber = extras.getString("streetNumber");
                        String laddress = "";
                        if (StringUtils.isNotBlank(street)) {
                            laddress += street;
                        }
                        if (StringUtils.isNotBlank(streetNumber)) {
                            laddress += streetNumber;
                        }
                        lng = extras.getString("longitude");
                        lat = extras.getString("latitude");
                        // District and city are taken only when both are present. Otherwise the
                        // previous values stay and are the ones shown.
                        if (StringUtils.isNotBlank(ldistrict) && StringUtils.isNotBlank(lcity)) {
                            city = lcity;
                            district = ldistrict;
                        }
                        tv_location.setText(city + district);
                        if (StringUtils.isNotBlank(laddress)) {
                            my_address.setText(laddress);
                            address = laddress;
                        }
                        // The district name is mapped back to its key. Towns, and the town and
                        // community matching orgCode, are then preselected as in setDistrict,
                        // except that an existing town choice is replaced.
                        TzareaEnums tzareaEnums = TzareaEnums.getByValue(district);
                        if (tzareaEnums != null) {
                            code = tzareaEnums.getKey();
                            if (ObjectUtil.isNotEmpty(allOrgList)) {
                                List<OrgDetail> list = allOrgList.get(0).getList();
                                if (ObjectUtil.isNotEmpty(list)) {
                                    for (OrgDetail model : list) {
                                        if (code.equals(model.getCode()) && ObjectUtil.isNotEmpty(model.getList())) {
                                            orgList.clear();
                                            orgList.addAll(model.getList());
                                            if (StringUtils.isNotBlank(orgCode)) {
                                                for (OrgDetail o : orgList) {
                                                    int i = orgCode.indexOf(o.getCode());
                                                    if (i >= 0 && ObjectUtil.isNotEmpty(o.getList())) {
                                                        my_town.setText(o.getName());
                                                        town = o.getName();
                                                        cOrgList.clear();
                                                        cOrgList.addAll(o.getList());
                                                        for (OrgDetail c : cOrgList) {
                                                            if (orgCode.equals(c.getCode())) {
                                                                my_area.setText(c.getName());
                                                                area = c.getId();
                                                                country = c.getName();
                                                                break;
                                                            }

                                                        }
                                                        break;
                                                    }

                                                }
                                            }
                                            break;
                                        }

                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 获取选中的类型Code
     */
    private void getSelectTypeCodes() {
        // Maps selected names back to codes in mHouseTypeList order, not click order. For example,
        // with types A (code a) then B (code b) and names B,A, the result is a,b. Names not found
        // in the list are dropped.
        selectHouseTypeCodes = "";
        for (CommonSort houseType : mHouseTypeList) {
            if (Arrays.asList(selectHouseTypeNames.split(",")).contains(houseType.getName())) {
                if (StringUtils.isEmpty(selectHouseTypeCodes)) {
                    selectHouseTypeCodes += houseType.getCode();
                } else {
                    selectHouseTypeCodes += "," + houseType.getCode();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the client ends the listener callbacks, which would otherwise touch this
        // activity's views after it is gone.
        if (mLocClient_Location != null) {
            mLocClient_Location.stop();
        }
        mLocClient_Location = null;
        super.onDestroy();// Activity被宿主销毁了
    }

    @SuppressWarnings("deprecation")
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The address is filled from the street and street number only while the field is
            // blank and not focused, so typed text is kept. lat and lng are replaced on every
            // report, including after the map picker set them.
            if (location != null) {
                mBDLocatio_Locationn = location;
                String address = my_address.getText();
                EditText et_content = my_address.getEt_content();
                if (mBDLocatio_Locationn != null && mBDLocatio_Locationn.getAddress() != null) {
                    String loactionAddress = "";
                    if (StringUtils.isBlank(address) && !et_content.isFocused()) {
                        if (StringUtils.isNotBlank(mBDLocatio_Locationn.getAddress().street)) {
                            loactionAddress += mBDLocatio_Locationn.getAddress().street;
                        }
                        if (StringUtils.isNotBlank(mBDLocatio_Locationn.getAddress().streetNumber)) {
                            loactionAddress += mBDLocatio_Locationn.getAddress().streetNumber;
                        }
                    }
                    if (StringUtils.isNotBlank(loactionAddress)) {
                        address = loactionAddress;
                        my_address.setText(address);
                    }
                    lat = mBDLocatio_Locationn.getLatitude() + "";
                    lng = mBDLocatio_Locationn.getLongitude() + "";
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Builds the tree from a flat list by parent id. Each item whose pid equals the given id is
     * kept, and its children, found by recursing on its own id, are appended to its list; pid 0
     * yields the roots. Each call scans the whole list, pids must not form a cycle, and getList
     * must return a mutable list.
     */
    private List<OrgDetail> recursion(List<OrgDetail> list, String pid) {
        List<OrgDetail> dataList = new ArrayList<OrgDetail>();
        for (OrgDetail model : list) {
            String _pid = model.getPid();
            String id = model.getId();
            if (pid.equals(_pid)) {
                dataList.add(model);
                List<OrgDetail> childList = recursion(list, id);
                model.getList().addAll(childList);
            }
        }
        return dataList;
    }
}
