/*
 * Shows one rental room to a tenant. onCreate reads the house bean and the room id from the intent
 * and builds the views, then queryRoomDetail fetches the room. The query's handler stores
 * roomDetailBean and calls fillData2UI, which fills the text fields, the photo pager with its
 * radio-button indicator, and a four-column grid of configuration options. The decoration,
 * lease-type and configuration lookup lists come from the CommonInfo cache when present; otherwise
 * a Runnable on a new thread posts for them, and a main-thread Handler fills the list and redraws.
 * Those threads start only from fillData2UI, so their handlers run after roomDetailBean is set.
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ImagePagerAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Inherits initTitle, toast, startNetworkRequest, createRequestParameter, handlerCallback,
 * stringToJsonObject and the two permission callbacks from BaseActivity; both permission overrides
 * call super first.
 */
public class TenantRoomDetailActivity extends BaseActivity{

    /**
     * Self reference handed to CommonInfo from inside the anonymous Handler classes, where this
     * would mean the Handler.
     */
    TenantRoomDetailActivity mContext;
    /**
     * Read from the "house_bean" extra; forwarded to the apply screen and read for the owner's
     * phone number in onCallEvent.
     */
    HouseDetailBean mHouseDetail;
    /**
     * Comes from the "room_id" extra and is sent as "id" in the room query.
     */
    String roomId;
    TextView mAddressTv;
    TextView mRoomNumTv;
    TextView mSizeTv;
    TextView mKzrsTv;
    TextView mZjTv;
    TextView mZxlxTv;
    TextView mCzlxTv;
    ViewPager mViewPager;
    LayoutInflater mInflater;


    LinearLayout configurationView;

    /**
     * 单选按钮radiogroup
     */
    private RadioGroup rg_nav_content;
    /**当前游标左边距*/
    private int currentIndicatorLeft = 0;

    /**当前选中的房间*/
    private int mCheckedId;

    /**
     * Filled only by configurationHandler; while it is empty, fillData2UI starts a fetch instead
     * of drawing. Items whose id appears in the room's configurateOption get isCheck set to YES
     * before initConfigurationView draws them.
     */
    private List<CommonSort> mConfigurationList = new ArrayList<CommonSort>();	/* 房间配置选项 */
    /**
     * Replaced by the cached list in initCom; if that is empty, decorationHandler fills it later.
     * Each entry maps a decoration code to the name shown.
     */
    private List<CommonSort> mDecorationList = new ArrayList<CommonSort>();	/* 现在装修 */
    private List<CommonSort> mLeaseTypeList = new ArrayList<CommonSort>();	/* 出租类型 */

    /**
     * Copy of the photos last given to the pager, cleared and refilled on each rebuild.
     */
    private List<FileDetail> fileList = new ArrayList<>();


    /**
     * Set by the room query handler and null until then; every method that fills the UI reads it.
     */
    RoomDetailBean roomDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mHouseDetail = (HouseDetailBean) getIntent().getSerializableExtra("house_bean");
        setContentView(R.layout.activity_tenant_room_detail);
        roomId=getIntent().getStringExtra("room_id");
        initView();
        baiduInit();
    }


    private void initView() {
        initTitle("房间详情");
        RelativeLayout topPicView = findViewById(R.id.rl_vp);
        // The pictures area gets a 4:3 box from the screen width, e.g. a width of 1080 px gives a
        // height of 810 px. The cast expects the parent to be a LinearLayout.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)topPicView.getLayoutParams();
        params.height = width*3/4;
        topPicView.setLayoutParams(params);

        mInflater = LayoutInflater.from(this);
        mViewPager = findViewById(R.id.image_pager);
        rg_nav_content = findViewById(R.id.rg_nav_content);
        mAddressTv = findViewById(R.id.address);
        mRoomNumTv = findViewById(R.id.room_num);
        mZxlxTv = findViewById(R.id.zxlx);
        mCzlxTv = findViewById(R.id.czlx);
        mKzrsTv = findViewById(R.id.kzrs);
        mZjTv = findViewById(R.id.zj);
        mSizeTv = findViewById(R.id.size);
        configurationView=findViewById(R.id.ll_configuration);

        // Listeners are attached before the query so they are in place when the pager is first
        // filled.
        init();

        queryRoomDetail();
    }


    private void fillData2UI() {
        // With photos present, storage permission is checked first; the permission callbacks for
        // request code 0 also build the pager.
        if(roomDetailBean.getPhotoList()!=null&&roomDetailBean.getPhotoList().size()>0){
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {// 外部存储读写权限
                initUIForViewPager(roomDetailBean.getPhotoList());
            } else {
                EasyPermissions.requestPermissions(this, "授权手机存储权限，以便都市易的功能使用",
                        0, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // Builds the pager right away, whether or not the permission request above is still
        // pending.
        if (roomDetailBean.getPhotoList() != null && roomDetailBean.getPhotoList().size() > 0) {
            initUIForViewPager(roomDetailBean.getPhotoList());
        }

        mAddressTv.setText(roomDetailBean.getAddress());
        mRoomNumTv.setText(roomDetailBean.getRoomNum());
        // A null size or price shows as "0"; the other fields are passed through as returned.
        mSizeTv.setText(roomDetailBean.getRoomSize()==null?"0":String.valueOf(roomDetailBean.getRoomSize()));
        mKzrsTv.setText(roomDetailBean.getRoomGalleryFul());
        mZjTv.setText(roomDetailBean.getPrice()==null?"0":String.valueOf(roomDetailBean.getPrice()));

        // Decoration and lease-type names are resolved here, before the configuration grid.
        initCom();

        // An empty list means no configuration options are known yet. The thread fetches them, and
        // configurationHandler repeats the marking below.
        if(ObjectUtil.isEmpty(mConfigurationList)){
            new Thread(new ConfigurationThread()).start();
        } else {
            //查询房间设置
            if(StringUtils.isNotBlank(roomDetailBean.getConfigurateOption())) {
                // configurateOption is a comma-separated id list, e.g. "3,7" marks the options
                // whose id is "3" or "7". Ids are compared as exact strings, so a space after a
                // comma would stop a match.
                String[] array = roomDetailBean.getConfigurateOption().split(",");
                if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
                    for (CommonSort commonsort : mConfigurationList) {
                        for (int i = 0; i < array.length; i++) {
                            if (commonsort.getId().equals(array[i])) {
                                commonsort.setIsCheck(YesNoEnums.YES.getKey());
                            }
                        }
                    }
                    initConfigurationView();
                }
            }else{
                // With no saved options, the grid is drawn with each item's existing isCheck.
                initConfigurationView();
            }
        }
    }

    private void init() {
        //ViewPage切换事件
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The bound stops a page index that has no matching button from being clicked.
                if(rg_nav_content!=null&&rg_nav_content.getChildCount()>position){
                    mCheckedId = position;
                    rg_nav_content.getChildAt(position).performClick();
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }});
        //游标处理
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    // The animation is built from the last indicator position to the left edge of
                    // the chosen button; currentIndicatorLeft then records that edge as the next
                    // start.
                    TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,rg_nav_content.getChildAt(checkedId).getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    // A tapped dot moves the pager to the photo with the same index.
                    mViewPager.setCurrentItem(checkedId);
                    currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
                }
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Request code 0 is the one used in fillData2UI. The pager is built whether permission is
        // granted or denied, so photos are shown even when storage access is refused.
        if(requestCode==0){
            initUIForViewPager(roomDetailBean.getPhotoList());
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if(requestCode==0){
            initUIForViewPager(roomDetailBean.getPhotoList());
        }
    }

    /**
     * 初始化数据
     */
    private void initUIForViewPager(List<FileDetail> photoList) {
        // A null or empty list leaves the previous pager and indicator in place.
        if (ObjectUtil.isNotEmpty(photoList)) {
            //清除原来数据
            rg_nav_content.removeAllViews();
            mViewPager.removeAllViews();
            //填充radiogroup
            for (int i = 0; i < photoList.size(); i++) {
                RadioButton rb=(RadioButton) mInflater.inflate(R.layout.image_radiogroup_item, null);
                // The id equals the position, so the check listener can use it as both child index
                // and page number.
                rb.setId(i);
                int width = getResources().getDimensionPixelSize(R.dimen.radiogroup_width);
                int height = getResources().getDimensionPixelSize(R.dimen.radiogroup_height);
                rb.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                rg_nav_content.addView(rb);
            }
            fileList.clear();
            fileList.addAll(photoList);
            ImagePagerAdapter imagePagerAdapter=new ImagePagerAdapter(getSupportFragmentManager(), photoList);
            List<String> list = new ArrayList<String>();
            for(FileDetail file : photoList){
                list.add(file.getUrl());
            }
            mViewPager.setAdapter(imagePagerAdapter);
            // Reselects the remembered index after the rebuild, which through the check listener
            // also moves the pager. mCheckedId starts at 0, so a fresh screen shows the first
            // photo.
            rg_nav_content.check(mCheckedId);
        }
    }

    @SuppressLint("InflateParams")
    private void initConfigurationView(){
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configurationView.removeAllViews();
        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
            // Rows of four: (size + 3) / 4 rounds up. For example, 10 options give 3 rows and
            // cells k from 0 to 11, and cells 10 and 11 are hidden padding.
            for (int index = 0; index < ((mConfigurationList.size()+3) / 4); index++) {
                int i = index * 4;
                LinearLayout linearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 4; j++) {
                    // Weight 1 splits each row into four equal cells; hidden cells are INVISIBLE
                    // rather than GONE, so they still keep their share of the width.
                    LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
                    root.setLayoutParams(rlayoutParams);
                    CheckedTextView ctv = root.findViewById(R.id.icon);
                    CheckedTextView tvName = root.findViewById(R.id.name);
                    int k = i + j;
                    if (k < mConfigurationList.size()) {
                        CommonSort model = mConfigurationList.get(k);
                        int re = 0;
                        if(StringUtils.isNotBlank(model.getSpell())){
                            // The icon is a drawable looked up by the name held in spell.
                            // getIdentifier returns 0 when no such drawable exists, and a blank
                            // spell leaves re at 0, so either case hides the cell.
                            re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());
                        }
                        if (re <= 0) {
                            root.setVisibility(View.INVISIBLE);
                        } else {
                            ctv.setChecked(false);
                            Drawable drawable = getResources().getDrawable(re);
                            ctv.setBackgroundDrawable(drawable);
                            tvName.setText(model.getName());
                            // 选中如果有需要的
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

    private void initCom(){
        // Each lookup list is taken from the cache by its type key. An empty result starts the
        // matching fetch thread, whose handler does the same code-to-name match.
        mDecorationList = CommonInfo.getCommonSortList(mContext, "decoration");
        if (ObjectUtil.isEmpty(mDecorationList)) {
            new Thread(new DecorationThread()).start();
        }else{
            if(roomDetailBean!=null&&StringUtils.isNotBlank(roomDetailBean.getDecoration())) {
                for (CommonSort commonSort : mDecorationList) {
                    // Codes must match exactly; if several entries share a code, the last one's
                    // name stays on the label.
                    if (roomDetailBean.getDecoration().equals(commonSort.getCode())) {
                        mZxlxTv.setText(commonSort.getName());
                    }
                }
            }
        }

        mLeaseTypeList = CommonInfo.getCommonSortList(mContext, "leaseType");
        if (ObjectUtil.isEmpty(mLeaseTypeList)) {
            new Thread(new LeaseTypeThread()).start();
        }else{
            if(roomDetailBean!=null&&StringUtils.isNotBlank(roomDetailBean.getLeaseType())) {
                for (CommonSort commonSort : mLeaseTypeList) {
                    if (roomDetailBean.getLeaseType().equals(commonSort.getCode())) {
                        mCzlxTv.setText(commonSort.getName());
                    }
                }
            }
        }
    }

    // 申请
    public void onApplyEvent(View view){
        // Applying needs stored user data and isReal equal to "1"; otherwise the user is offered
        // real-name registration or told to log in again.
        Userdata userdata = getUserDataForSharedPreferences(this);
        if(userdata==null){
            toast("用户信息错误,请退出登录后重试");
            return;
        }
        if (TextUtils.equals("1", userdata.getIsReal())) {
            // Both the house bean from the intent and the fetched room bean are passed on to the
            // declaration screen.
            Intent intent = new Intent(this, SelfDeclarationActivity2.class);
            intent.putExtra("house_bean", mHouseDetail);
            intent.putExtra("room_bean", roomDetailBean);
            startActivity(intent);
        }else {
            new AlertDialog.Builder(this).setMessage("您当前未实名认证，是否前往实名认证?").setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(TenantRoomDetailActivity.this, TenantRegisterPersonActivity2.class);
                    // Started for a result, with request code 1.
                    startActivityForResult(intent, 1);
                }
            }).setNegativeButton("取消", null).create().show();

        }
    }


    public void onCallEvent(View view){
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        if (StringUtils.isNotBlank(mHouseDetail.getOwnerMobile())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mHouseDetail.getOwnerMobile()));
            startActivity(intent);
        }else{
            toast("暂无房东联系方式");
        }
    }

    private void queryRoomDetail(){
        // The loading dialog is dismissed first thing in the handler, for any message code.
        LoadDialog.show(TenantRoomDetailActivity.this);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", roomId);
        // The Handler is created on the main thread, so handleMessage and fillData2UI touch views
        // there. Code 200 carries the room JSON under "result", code 300 carries a text shown as a
        // toast, and other codes only dismiss the dialog.
        startNetworkRequest("300001", map, new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle;
                switch (msg.what){
                    case 200:
                        bundle = msg.getData();
                        String result = bundle.getString("result");
                        // If parsing gives null, fillData2UI is skipped and the screen keeps its
                        // empty fields.
                        roomDetailBean = (RoomDetailBean) stringToJsonObject(result, new TypeToken<RoomDetailBean>(){}.getType());
                        if(roomDetailBean!=null) {
                            fillData2UI();
                        }
                        break;
                    case 300:
                        bundle = msg.getData();
                        toast(bundle.getString("msg"));
                        break;
                }

            }
        });
    }

    /** 房间配置选项线程 */
    class ConfigurationThread implements Runnable {
        /**
         * Runs on its own thread because HttpUtil.doPost blocks. An exception before
         * handlerCallback is only printed, no message reaches the handler, and the grid stays
         * empty.
         */
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("configuration");
                // Uses the same request code as the other lookup threads; only the type field
                // differs.
                StringBuilder parameter = createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(configurationHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 配置 */
    Handler configurationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    if (StringUtils.isNotBlank(result)) {
                        // Non-blank results are written to the CommonInfo cache before they are
                        // parsed.
                        CommonInfo.updateCommonSortInfo(mContext, result);
                    }
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {}.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mConfigurationList.clear();
                        mConfigurationList.addAll(list);
                        //查询房间设置
                        if(StringUtils.isNotBlank(roomDetailBean.getConfigurateOption())) {
                            String[] array = roomDetailBean.getConfigurateOption().split(",");
                            if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
                                for (CommonSort commonsort : mConfigurationList) {
                                    for (int i = 0; i < array.length; i++) {
                                        if (commonsort.getId().equals(array[i])) {
                                            commonsort.setIsCheck(YesNoEnums.YES.getKey());
                                        }
                                    }
                                }
                                initConfigurationView();
                            }
                        }else{
                            initConfigurationView();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*  线程 */
    class DecorationThread implements Runnable {
        /**
         * Same fetch as ConfigurationThread with type "decoration", reporting to
         * decorationHandler; failures are only printed.
         */
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("decoration");
                StringBuilder parameter = TenantRoomDetailActivity.this.createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(decorationHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Handler decorationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");

                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mDecorationList.clear();
                        mDecorationList.addAll(list);
                        if(roomDetailBean!=null&&StringUtils.isNotBlank(roomDetailBean.getDecoration())) {
                            for (CommonSort commonSort : mDecorationList) {
                                if (roomDetailBean.getDecoration().equals(commonSort.getCode())) {
                                    mZxlxTv.setText(commonSort.getName());
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /* 线程 */
    class LeaseTypeThread implements Runnable {
        /**
         * Fetches type "leaseType" for leaseTypeHandler; errors are only printed, and the
         * lease-type label then stays unset.
         */
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("leaseType");
                StringBuilder parameter = TenantRoomDetailActivity.this.createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(leaseTypeHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Handler leaseTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mLeaseTypeList.clear();
                        mLeaseTypeList.addAll(list);
                        if(roomDetailBean!=null&&StringUtils.isNotBlank(roomDetailBean.getLeaseType())) {
                            for (CommonSort commonSort : mLeaseTypeList) {
                                if (roomDetailBean.getLeaseType().equals(commonSort.getCode())) {
                                    mCzlxTv.setText(commonSort.getName());
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
