/*
 * Shows one rental house's details and hosts the actions on it: room management, QR code, camera,
 * traffic-device and smoke-sensor binding, open/close switching, deregistration, and links to the
 * inspection, registration and rating screens. onCreate wires the views. init then reads the house
 * passed in the "data" extra and starts HouseDetailThread. Each network call runs on a background
 * Runnable that posts a form built by createRequestParameter and passes the reply to a Handler
 * field, which updates the views on the main thread. The Handlers share mHouseDetailBean,
 * roomList, mConfigurationList and the scanResult, mode and location fields, so these must be set
 * before the matching thread or dialog starts. Scans and child screens come back through
 * onActivityResult, which uses the request code and scanmode to pick a binding call or a detail
 * reload.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ImagePagerAdapter;
import com.zendetra.landlordmanage.adapter.MenuAdapter;
import com.zendetra.landlordmanage.bean.CameraBean;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.SmokeInfo;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.DangerousEnums;
import com.zendetra.landlordmanage.enums.FirePointOptionNumUpEnums;
import com.zendetra.landlordmanage.enums.HouseLevelEnums;
import com.zendetra.landlordmanage.enums.QrcodeTypeEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.view.ImageViewRelativeLayout;
import com.zendetra.landlordmanage.view.MenuPopWindow;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 出租房详情
 * </p >
 */
@SuppressLint("InflateParams")
public class ActivityHouseDetail extends BaseActivity {

    /**
     * Kept so that anonymous listeners, dialogs and the inner Runnables can pass the activity as a
     * Context without qualifying this.
     */
    ActivityHouseDetail mContext = this;

    /**
     * 业主
     */
    private TextView tv_hosuerowner;
    /**
     * 手机号
     */
    private TextView tv_mobile;
    /**
     * 地址
     */
    private TextView tv_address;
    /**
     * 审批时间
     */
    private TextView tv_spsj;
    /**
     * 二维码
     */
    private TextView tv_czfbh;
    /**
     * 消防评定
     */
    private TextView tv_xfpd;
    /**
     * 是否为危房
     */
    private TextView tv_sfwf;
    /**
     * 房间数
     */
    private TextView tv_fjs;
    /** 滚动条 */
    private ViewPager mViewPager;
    /** 导航条 */
    private RadioGroup rg_nav_content;
    /** 图片列表 */
    private List<FileDetail> fileList = new ArrayList<>();

    private ImageViewRelativeLayout my_stars, my_hquality;

    /**
     * houseId comes from the "data" extra and gates most actions: while it is blank, the scan,
     * list and room handlers do nothing or only toast. houseOwner and mobile are filled from the
     * detail reply and passed to the fire inspection screen. scanResult holds the last scanned
     * text, which the bind threads and qrcodeBindHandler read.
     */
    private String houseId, houseOwner, mobile, scanResult;

    /**
     * Read from the IS_SCAN_IN_HOUSE extra. When true, an account limited to scanning can still
     * start a fire inspection from this screen.
     */
    private boolean isScanInHouse;

    /**
     * Taken from the incoming "data" extra and passed to the inspection and edit screens. The
     * detail reply updates tv_address but leaves this field as it was received.
     */
    private String address;

    private TextView tv_qy;

    private TextView tv_yzrs;

    private TextView tv_cj;

    private RelativeLayout rl_other;

    /**
     * Key of the boolean extra that callers set to mark that the screen was opened from a house
     * scan; handler_investigation checks it.
     */
    public static final String IS_SCAN_IN_HOUSE = "IS_SCAN_IN_HOUSE";

    private LinearLayout ll_room_list;

    /**
     * Rooms drawn by initRoom. A tile's listener captures its index in this list, and location
     * stores that index for deletion and for results from the room screen.
     */
    private List<RoomDetailBean> roomList = new ArrayList<>();

    /**
     * Last parsed detail reply. It is null until the first successful load, so several handlers
     * toast a wait message or do nothing while it is null.
     */
    private HouseDetailBean mHouseDetailBean;
    
    private Dialog showFirePeopleNumDialog;

    private LayoutInflater mInflater;

    /**
     * Inspection records copied from the detail reply; handler_investigationdetail opens the
     * record at index 0.
     */
    private List<InvestigationDetail> ffihList = new ArrayList<>();

    /**
     * Chooses what handler_enter does after the shared confirm dialog closes. The room long-press
     * sets "room" and handler_undbind sets "unbind" before the dialog is shown.
     */
    private String mode;

    /** 当前操作的房间位置 */
    private int location;

    /** RadioGroup选择的id */
    private int mCheckedId;

    private List<CommonSort> mHouseTypeList = new ArrayList<>();
    
    private LinearLayout ll_structure;

    /**
     * Assigned only in show(). handler_know writes through it, so handler_know depends on show()
     * having run first.
     */
    private SharedPreferences preferences;


    private TextView tv_switch;
    private CheckBox ic_checkbox;
    /**
     * Left edge of the currently selected image tab; the tab listener uses it as the start point
     * of the indicator translation and then moves it to the new tab.
     */
    private int currentIndicatorLeft = 0;
    /**
     * Stays false until the first detail reply has set ic_checkbox from server data. While false,
     * the switch listener only relabels and sends no open/close request.
     */
    private boolean flag = false;
    private MenuPopWindow menuPopwindow;
    /**
     * Options of type "configuration" drawn as the icon grid. Their isCheck flags are set from the
     * detail reply's configurateOption ids and by the checkbox listeners.
     */
    private List<CommonSort> mConfigurationList = new ArrayList<CommonSort>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);
        // Registers with the application's activity list.
        BaseApplication.getInstance().addActivity(this);
        findViewById(R.id.iv_menu).setVisibility(View.VISIBLE);
        initMenuPopwindow();

        tv_hosuerowner = (TextView) findViewById(R.id.tv_hosuerowner);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_spsj = (TextView) findViewById(R.id.tv_spsj);
        tv_czfbh = (TextView) findViewById(R.id.tv_czfbh);
        tv_xfpd = (TextView) findViewById(R.id.tv_xfpd);
        tv_fjs = (TextView) findViewById(R.id.tv_fjs);
        tv_qy = (TextView) findViewById(R.id.tv_qy);
        tv_yzrs = (TextView) findViewById(R.id.tv_yzrs);
        tv_cj = (TextView) findViewById(R.id.tv_cj);
        tv_sfwf = (TextView) findViewById(R.id.tv_sfwf);
        ll_room_list = (LinearLayout) findViewById(R.id.ll_room_list);
        mViewPager = (ViewPager) findViewById(R.id.image_pager);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
        ll_structure = (LinearLayout) findViewById(R.id.ll_structure);
        tv_switch = (TextView) findViewById(R.id.tv_switch);
        ic_checkbox = (CheckBox) findViewById(R.id.ic_checkbox);
        initTitle("出租房详情");
        // Built here once so the "其它" reason path in onDeleteHouseEvent can show it at any later
        // time.
        initHouseDeleteRemarkDialog();
        
        getUserDataForSharedPreferences(mContext);

        baiduInit();
        // init_1 runs before init. When the option list is cached, it is already filled by the
        // time the detail reply marks the house's selected options.
        init_1();
        init();
    }

    /** 扫码类型 */
    String scanmode = "";
    
    /** 客流设备扫码绑定 */
    private void flowMachineBind() {
    	// Set before the houseId check, so it changes even when no scan starts. onActivityResult
    	// matches request code 83 by the code alone, so scanmode only matters for request code 0.
    	scanmode = "flowBind";
        if (StringUtils.isNotBlank(houseId)) {
        	scanResult = "";
            Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
            // Request code 83 sends the scanned text to bindFlowMachineNetwork in
            // onActivityResult.
            startActivityForResult(openCameraIntent, 83);
        } 
    }
    
    /**
     * 烟感绑定
     *
     * @param v
     */
    public void handler_smokebind(View v) {
    	// The spelling "somke" must match the check in onActivityResult exactly, or the scan falls
    	// through to the house QR binding.
    	scanmode = "somke";
        if (StringUtils.isNotBlank(houseId)) {
        	// Cleared before the scanner opens; onActivityResult overwrites it with the "result"
        	// extra of the returned Intent.
        	scanResult = "";
            Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
            // Shares request code 0 with handler_scanqrcode, so scanmode is what tells the smoke
            // binding apart from house QR binding.
            startActivityForResult(openCameraIntent, 0);
        } 
    }

    /**
     * Builds the pop-up menu with three entries: camera binding, camera list and traffic-device
     * binding.
     */
    private void initMenuPopwindow() {
        List<String> menuOperations = new ArrayList<>();
        menuOperations.add("摄像头绑定");
        menuOperations.add("摄像头列表");
        menuOperations.add("客流设备绑定");
        menuPopwindow = new MenuPopWindow(mContext, new MenuAdapter(mContext, menuOperations), new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of menuOperations above.
                switch (position) {
                    case 0:
                        cameraBind();
                        break;
                    case 1:
                        cameraList();
                        break;
                    case 2:
                        flowMachineBind();
                        break;
                    default:
                        break;
                }
                // The menu closes after every tap, including positions with no action.
                menuPopwindow.dismiss();
            }
        });
    }

    public void onMenuEvent(View view) {
        // menuPopwindow is created in onCreate through initMenuPopwindow, which must run before
        // this handler can be used.
        menuPopwindow.showAsDropDown(view);
    }

    /**
     * 摄像头绑定
     */
    private void cameraBind() {
    	if (StringUtils.isNotBlank(houseId)) {
    		scanResult = "";
            Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
            // Request code 82 sends the scanned text to bindCameraNetwork in onActivityResult.
            startActivityForResult(openCameraIntent, 82);
        } 
    }
    
    /**
     * 摄像头列表
     */
    private void cameraList() {
        
        // Also needs the loaded detail, because the camera list screen receives the house's org
        // code from mHouseDetailBean.
        if (StringUtils.isNotBlank(houseId) && mHouseDetailBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("HOUSE_ID", houseId);
            bundle.putString("ORG_CODE", mHouseDetailBean.getOrgCode());
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityCameras360List.class, bundle);
        }
    }
    
    /**
     * 查看烟感信息
     *
     * @param v
     */
    public void handler_smokelist(View v) {
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            bundle.putString("houseId", houseId);
            // The house id is sent under both keys; onSmokeAlarmEvent does the same for the alarm
            // record screen.
            bundle.putString("exampleId", houseId);
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseSmokeList.class, bundle);
        } 
    }

    /**
     * 开始导航
     *
     * @param view
     */
    public void handler_startnavi(View view) {
        if (mHouseDetailBean != null) {
            Double lat = ObjectUtil.strToDouble(mHouseDetailBean.getLat());
            Double lng = ObjectUtil.strToDouble(mHouseDetailBean.getLng());
            // A null result from strToDouble, or a zero or negative coordinate, counts as no
            // location. The route starts from the inherited mLatLng.
            if (lat != null && lng != null && lng > 0 && lat > 0) {
                LatLng latLng2 = new LatLng(lat, lng);
                startNavi(mLatLng, latLng2, mContext);
            } else {
                toast("该出租房没有定位地理坐标");
            }
        } else {
            toast("出租房信息加载中，请稍后");
        }
    }

    /******************* 配置信息 *****************/
    private void init_1() {
        // Tries the local cache first. Only an empty cache starts ConfigurationThread, whose reply
        // refills mConfigurationList and redraws the grid through configurationHandler.
        mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");
        if (!ObjectUtil.isEmpty(mConfigurationList)) {
            initConfiguration();
        } else {
            // 房屋结构
            new Thread(new ConfigurationThread()).start();
        }
    }

    /** 注销出租房并选择理由 */
    public void onDeleteHouseEvent(View view) {
        if (mHouseDetailBean == null) {
            toast("出租房信息加载中，请稍后");
            return;
        }
        // Deregistration is refused while the check-in count is above zero. A blank count skips
        // this check.
        if (StringUtils.isNotBlank(mHouseDetailBean.getLgtCheckInNum())) {
            int checkInNum = Integer.parseInt(mHouseDetailBean.getLgtCheckInNum());
            if (checkInNum > 0) {
                toast("该房屋人员未离开,请先离开！");
                return;
            }
        }
        final List<CommonSort> mDeleteReason = CommonInfo.getCommonSortList(mContext, "housedeletereason");
        // With no cached reasons, sets clickHouseDelete and fetches them. houseDeleteReasonHandler
        // then calls this method again with the cached list, so the dialog appears once the reply
        // arrives.
        if (ObjectUtil.isEmpty(mDeleteReason)) {
            clickHouseDelete = true;
            new Thread(new HouseDeleteReasonThread()).start();
        } else {
            // Names are copied in list order, so the dialog's which index also indexes
            // mDeleteReason.
            final String[] houseDeleteStr = new String[mDeleteReason.size()];
            for (int i = 0; i < mDeleteReason.size(); i++) {
                houseDeleteStr[i] = mDeleteReason.get(i).getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("注销出租房并选择理由").setItems(houseDeleteStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The reason named "其它" needs free text. Its code is kept in otherReasonCode,
                    // and the remark dialog sends code and text together on confirm. Any other
                    // reason is sent at once with an empty remark.
                    if ("其它".equals(houseDeleteStr[which])) {
                        otherReasonCode = mDeleteReason.get(which).getCode();
                        LoadDialog.dismiss();
                        houseDeleteRemarkDialog.show();
                    } else {
                        houseDeleteNetwork(mDeleteReason.get(which).getCode(), "");
                        LoadDialog.dismiss();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /** 注销出租房网络请求 */
    @SuppressLint("HandlerLeak")
    private void houseDeleteNetwork(String reason, String remark) {
        // Reads mHouseDetailBean.getId(), so it may run only after the detail has loaded;
        // onDeleteHouseEvent checks this before any path reaches here.
        HouseDeleteBean bean = new HouseDeleteBean();
        bean.setReason(reason);
        bean.setHouseId(mHouseDetailBean.getId());
        // A blank remark leaves the remark field unset instead of sending an empty value.
        if (StringUtils.isNotBlank(remark)) {
            bean.setRemark(remark);
        }
        // Both outcomes only show the server's message. The screen stays open and the detail is
        // not reloaded.
        startNetworkRequest("400010", bean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        break;

                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /** 注销出租房备注对话框 */
    private AlertDialog houseDeleteRemarkDialog;
    /**
     * Code of the "其它" reason picked last; read when the remark dialog is confirmed.
     */
    private String otherReasonCode = "";

    private void initHouseDeleteRemarkDialog() {
        // The same EditText is reused each time the dialog opens, and nothing here clears it, so
        // earlier text stays.
        final EditText et = new EditText(this);
        houseDeleteRemarkDialog =
                new AlertDialog.Builder(this).setTitle("请填写删除房屋原因").setIcon(null).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String remarkStr = et.getText().toString();
                        // Blank text only shows a toast, and no request is sent.
                        if (StringUtils.isBlank(remarkStr)) {
                            toast("请填写删除房屋原因");
                        } else {
                            LoadDialog.dismiss();
                            houseDeleteNetwork(otherReasonCode, remarkStr);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadDialog.dismiss();
                    }
                }).create();
    }

    /*********************** 基础数据 *************************/
    @SuppressLint("InflateParams")
    private void initConfiguration() {
        // Inflater fetched here because this method can run from configurationHandler or the
        // detail reply.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cleared first so each redraw replaces the grid instead of adding to it.
        ll_structure.removeAllViews();

        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
            // Lays options out four per row. The row count is size/4 rounded up, computed as
            // (size+3)/4. With 6 options that is 9/4 = 2 rows: the second row holds indices 4 and
            // 5, and slots 6 and 7 get invisible checkboxes that keep the columns aligned.
            for (int index = 0; index < (mConfigurationList.size() + 3) / 4; index++) {
                int i = index * 4;
                LinearLayout linearLayout = new LinearLayout(this);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j < 4; j++) {
                    // Weight 1 on each of the four cells splits the row width equally, including
                    // the invisible ones.
                    LayoutParams rlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
                    CheckBox rb = new CheckBox(mContext); // configuration_checkbox_item's root is a LinearLayout, not a CheckBox
                    rb.setLayoutParams(rlayoutParams);
                    int k = i + j;
                    if (k < mConfigurationList.size()) {
                        final CommonSort model = mConfigurationList.get(k);
                        int re = 0;
                        // spell names a drawable resource. getIdentifier returns 0 when no such
                        // drawable exists, and that option is then hidden but still takes its grid
                        // slot.
                        if (StringUtils.isNotBlank(model.getSpell())) {
                            re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());
                        }
                        if (re <= 0) {
                            rb.setVisibility(View.INVISIBLE);
                        } else {
                            // Disabled and not clickable, so the grid only displays state: each
                            // box shows the option's isCheck value.
                            rb.setClickable(false);
                            rb.setEnabled(false);
                            rb.setVisibility(View.VISIBLE);
                            Drawable drawable = getResources().getDrawable(re);
                            rb.setButtonDrawable(drawable);
                            rb.setText(model.getName());
                            // Only a YES key checks the box; a missing or unknown isCheck value
                            // leaves it unchecked.
                            YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
                            if (yesNoEnums == YesNoEnums.YES) {
                                rb.setChecked(true);
                            } else {
                                rb.setChecked(false);
                            }
                            // Registered after setChecked, so setting the initial state does not
                            // run it. Later changes write YES or NO back into the shared
                            // CommonSort object.
                            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        model.setIsCheck(YesNoEnums.YES.getKey());
                                    } else {
                                        model.setIsCheck(YesNoEnums.NO.getKey());
                                    }
                                }
                            });
                        }
                    } else {
                        rb.setVisibility(View.INVISIBLE);
                    }
                    linearLayout.addView(rb);
                }
                ll_structure.addView(linearLayout);
            }
        }
    }

    private void init() {
        // The label always follows the switch. The open/close request is sent only once flag is
        // true, so setting the switch from the first detail reply sends nothing.
        ic_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String ispublic;
                if (isChecked) {
                    ispublic = YesNoEnums.YES.getKey();
                    tv_switch.setText("是否关闭出租房");
                } else {
                    ispublic = YesNoEnums.NO.getKey();
                    tv_switch.setText("是否开启出租房");
                }
                if (flag) {
                    // A new Runnable per change, with ispublic set before the thread starts, so
                    // each request carries its own value.
                    OpenCloseThread openCloseThread = new OpenCloseThread();
                    openCloseThread.ispublic = ispublic;
                    new Thread(openCloseThread).start();
                }

            }
        });

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HouseDetailBean model = (HouseDetailBean) bundle.getSerializable("data");
            isScanInHouse = bundle.getBoolean(IS_SCAN_IN_HOUSE, false);
            // Without a "data" house, houseId stays blank and no detail load starts, so most
            // actions stay inert.
            if (model != null) {
                houseId = model.getId();
                address = model.getAddress();
                tv_address.setText(address);
                new Thread(new HouseDetailThread()).start();
            }
        }
        Userdata userdata = getUserDataForSharedPreferences(mContext);
        if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
        }

        // Keeps the image pager and the tab group in step: a new page clicks the tab with the same
        // index, and a newly checked tab moves the pager to that index.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Ignores a page with no matching tab. mCheckedId remembers the page so a detail
                // reload can check the same tab again.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    mCheckedId = position;
                    rg_nav_content.getChildAt(position).performClick();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids are set to their indices when the detail reply builds them, so checkedId
                // also serves as the child index and the page index.
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, rg_nav_content
                            .getChildAt(checkedId).getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    mViewPager.setCurrentItem(checkedId);

                    // Stored as the start point for the next tab change.
                    currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 检查是否有流动人口登记
     */
    private void checkIsMigrantPeople() {
        // Runs only when the reply lists unregistered people. The warning shows until "不再提醒"
        // stores false under "migrant" plus the house id in the "data" preference file, so each
        // house is muted separately.
        if (mHouseDetailBean.getUnrrmList() != null && mHouseDetailBean.getUnrrmList().size() > 0) {
            boolean isShow = SharedPreferenceUtils.getBoolean(mContext, "data", "migrant" + mHouseDetailBean.getHouseId(), true);
            if (isShow) {
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("该出租房有" + mHouseDetailBean.getUnrrmList().size() + "人未登记到流管通")
                        .setPositiveButton("查看详情", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog_check_msg != null) {
                                    dialog_check_msg.dismiss();
                                }
                                Intent intent = new Intent(mContext, LGTMigrantActivity.class);
                                intent.putExtra("HOUSE_DETAIL", mHouseDetailBean);
                                // Request code 99; result code 1 from this screen makes
                                // onActivityResult reload the detail.
                                startActivityForResult(intent, 99);
                            }
                        }).setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferenceUtils.saveBoolean(mContext, "data", "migrant" + mHouseDetailBean.getHouseId(),
                                false);
                    }
                }).setCancelable(true).show();
            }

        }
    }

    /**
     * 获取出租房删除原因
     */
    private void getHouseDeleteReason() {
        // Pre-fetches the reasons after each detail load so the deregistration dialog can open at
        // once. clickHouseDelete stays false here, so the reply is only cached and no dialog
        // opens.
        final List<CommonSort> mDeleteReason = CommonInfo.getCommonSortList(mContext, "housedeletereason");
        if (ObjectUtil.isEmpty(mDeleteReason)) {
            new Thread(new HouseDeleteReasonThread()).start();
        }
    }

    /**
     * 初始化房间信息
     */
    private void initRoom() {
        ll_room_list.removeAllViews();
        // Three tiles per row, with room for one extra add tile, so the row count is (size+3)/3.
        // With 4 rooms that is 7/3 = 2 rows and six cells: cells 0–3 are rooms, cell 4 is the add
        // tile and cell 5 is an invisible placeholder. With no rooms, one row holds the add tile
        // and two placeholders.
        for (int index = 0; index < (roomList.size() + 3) / 3; index++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
            linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < 3; i++) {
                // j is the room's index in roomList, captured as final for both listeners.
                final int j = index * 3 + i;
                if (j < roomList.size()) {
                    LinearLayout ll_room_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_list, null);
                    ll_room_item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                    linearLayout.addView(ll_room_item);

                    final RoomDetailBean roomDetailBean = roomList.get(j);
                    TextView tv_roomname = (TextView) ll_room_item.findViewById(R.id.tv_roomname);
                    TextView tv_checkin = (TextView) ll_room_item.findViewById(R.id.tv_checkin);
                    TextView tv_ful = (TextView) ll_room_item.findViewById(R.id.tv_ful);

                    Integer roomCheckInNum = roomDetailBean.getRoomCheckInNum();
                    // A null check-in count is shown as 0.
                    tv_checkin.setText("" + (roomCheckInNum == null ? 0 : roomCheckInNum));
                    tv_ful.setText("" + roomDetailBean.getRoomGalleryFul());
                    tv_roomname.setText(roomDetailBean.getRoomNum());

                    ll_room_item.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // A long press stores the index and mode "room", so handler_enter
                            // deletes this room if the confirm dialog is accepted.
                            location = j;
                            mode = "room";
                            enter_cancel_dialog(mContext, "是否删除当前房间");
                            return true;
                        }
                    });

                    ll_room_item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (StringUtils.isNotBlank(houseId)) {
                                // Kept so a result code of 70 from the room screen can remove this
                                // room from roomList.
                                location = j;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", roomDetailBean);
                                bundle.putString("houseId", houseId);
                                bundle.putSerializable("houseDetail", mHouseDetailBean);
                                bundle.putString("id", roomDetailBean.getId());
                                Intent intent = new Intent(mContext, RoomDetailActivity.class);
                                intent.putExtras(bundle);
                                // Request code 70. A result code of 70 makes onActivityResult
                                // remove the room at location and redraw the grid.
                                startActivityForResult(intent, 70);
                            }
                        }
                    });
                } else if (roomList.size() == j) {
                    LinearLayout ll_room_add = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_add, null);
                    ll_room_add.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                    linearLayout.addView(ll_room_add);
                } else {
                    LinearLayout ll_room_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_list, null);
                    ll_room_item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                    linearLayout.addView(ll_room_item);
                    ll_room_item.setVisibility(View.INVISIBLE);
                }
            }
            ll_room_list.addView(linearLayout);
        }
    }

    /**
     * 业主登记
     *
     * @param v
     */
    public void handler_owner_register(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("houseId", houseId);
        ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseOwnerRegistration.class, bundle);

    }

    /**
     * 消防登记
     *
     * @param v
     */
    public void handler_firerecord(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("houseId", houseId);
        ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseFireRecordList.class, bundle);
    }

    /**
     * 查看最新消防检查表
     *
     * @param v
     */
    public void handler_investigationdetail(View v) {
        if (ObjectUtil.isNotEmpty(ffihList)) {
            InvestigationDetail model = ffihList.get(0);
            String id = model.getId();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("houseId", model.getHouseId());
            bundle.putString("address", model.getAddress());
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionDetail.class, bundle);
        }
    }

    /**
     * 烟感记录
     *
     * @param view
     */
    public void onSmokeAlarmEvent(View view) {
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            bundle.putString("houseId", houseId);
            bundle.putString("exampleId", houseId);
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseSmokeAlarmRecord.class, bundle);
        } 
    }

    /**
     * 显示检查人员数目界面
     */
    protected void showPeopleNumView() {
        // Builds a new dialog on every call. onCheckFirePeopleNumEvent dismisses whichever one was
        // created last.
        View showPeopleNumView = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_people_num, null);
        showFirePeopleNumDialog = new Dialog(mContext, R.style.AlertDialog);
        showFirePeopleNumDialog.setContentView(showPeopleNumView);
        showFirePeopleNumDialog.show();
    }
    
    /**
     * 进行消防检查
     * 
     * @param view
     */
    public void onCheckFirePeopleNumEvent(View view) {
        // Assumes showPeopleNumView ran first, or the dialog field is null.
        showFirePeopleNumDialog.dismiss();
        // The tapped view's tag is a FirePointOptionNumUpEnums key. An unknown key only closes the
        // dialog, and the key is forwarded as checkFirePeopleNumType.
        String key = (String) view.getTag();
        final FirePointOptionNumUpEnums firePointOptionNumUpEnum = FirePointOptionNumUpEnums.getByKey(key);
        if (firePointOptionNumUpEnum != null) {
            Bundle bundle = new Bundle();
            bundle.putString("houseId", houseId);
            bundle.putString("address", address);
            bundle.putString("mobile", mobile);
            bundle.putString("name", houseOwner);
            bundle.putString("checkFirePeopleNumType", key);
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionSub.class, bundle);
        }
    }

    /**
     * 取消
     *
     * @param v
     */
    public void handler_cancel(View v) {
        // dialog_enter_cancel is the inherited dialog opened by enter_cancel_dialog.
        dialog_enter_cancel.dismiss();
    }

    /**
     * 确认
     *
     * @param v
     */
    public void handler_enter(View v) {
        dialog_enter_cancel.dismiss();
        // Branches on mode, which the caller that opened the confirm dialog set. An unrecognised
        // mode only closes the dialog.
        if ("house".equals(mode)) {
            new Thread(new DeleteHouseThread()).start();
        } else if ("room".equals(mode)) {
            // location was stored by the long press that set mode to "room".
            RoomDetailBean room = roomList.get(location);
            if (room != null) {
                DeleteRoomThread deleteRoomThread = new DeleteRoomThread();
                deleteRoomThread.roomId = room.getId();
                new Thread(deleteRoomThread).start();
            }
        } else if ("unbind".equals(mode)) {
            new Thread(new UnbindHouseThread()).start();

        }
    }

    /**
     * 星级评定
     *
     * @param v
     */
    public void handler_stars(View v) {
        // Uses the loaded detail for id, address, owner and mobile, so nothing happens before the
        // first successful load.
        if (mHouseDetailBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("houseId", mHouseDetailBean.getId());
            bundle.putString("address", mHouseDetailBean.getAddress());
            bundle.putString("houseOwner", mHouseDetailBean.getHouseOwner());
            bundle.putString("mobile", mHouseDetailBean.getMobile());
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityStarsSub.class, bundle);
        }
    }

    /**
     * 人员登记
     *
     * @param v
     */
    public void handler_local_peopleregistration(View v) {
        Intent intent = new Intent(mContext, ActivityPeopleRegistration.class);
        intent.putExtra("houseDetail", mHouseDetailBean);
        intent.putExtra("houseId", houseId);
        // Request code 84. onActivityResult reloads the detail for any result code from this
        // screen.
        startActivityForResult(intent, 84);

    }

    /**
     * 流管通登记
     *
     * @param view
     */
    public void onLGTCheckInEvent(View view) {
        Intent intent = new Intent(mContext, LGTCheckInListActivity.class);
        intent.putExtra("HOUSE_DETAIL", mHouseDetailBean);
        startActivityForResult(intent, 1);
    }

    /**
     * 修改房屋信息
     *
     * @param v
     */
    public void handler_changeinfo(View v) {
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("houseDetail", mHouseDetailBean);
            bundle.putString("houseId", houseId);
            bundle.putString("address", address);
            if (ObjectUtil.isNotEmpty(fileList)) {
                // The image list is attached only when non-empty, so the edit screen gets no
                // "list" extra for a house without images.
                bundle.putSerializable("list", (Serializable) fileList);
            }
            Intent intent = new Intent(mContext, HouseChangeActivity.class);
            intent.putExtras(bundle);
            // Request code 68; result code 68 reloads the detail.
            startActivityForResult(intent, 68);
        }
    }

    /**
     * 消防检查
     *
     * @param v
     */
    public void handler_investigation(View v) {
        // An isOnlyScan value of "1" limits the account to inspections started from a scan, and
        // IS_SCAN_IN_HOUSE lifts that limit. Otherwise a non-blank houseId opens the people-count
        // dialog.
        if ("1".equals(getUserDataForSharedPreferences(mContext).getIsOnlyScan()) && !isScanInHouse) {
            toast("该账号只能用扫一扫进行消防检查");
        } else if (StringUtils.isNotBlank(houseId)) {
            showPeopleNumView();
        } 
    }

    /**
     * 每日一审
     *
     * @param v
     */
    public void handler_dailyaudit(View v) {
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            bundle.putString("id", houseId);
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityDailyaudit.class, bundle);
        } 
    }

    /**
     * 出租房二维码绑定
     *
     * @param v
     */
    public void handler_scanqrcode(View v) {
    	// Request code 0 with scanmode "qrcode" takes the house QR binding path in
    	// onActivityResult, unless the code is recognised as a room code.
    	scanmode = "qrcode";
        if (StringUtils.isNotBlank(houseId)) {
        	scanResult = "";
            Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
            startActivityForResult(openCameraIntent, 0);
        } 
    }

    /**
     * 出租房解绑
     *
     * @param v
     */
    public void handler_undbind(View v) {
        // Asks for confirmation only when the loaded house has a QR code. Mode "unbind" then makes
        // handler_enter start UnbindHouseThread.
        if (mHouseDetailBean != null && StringUtils.isNotBlank(mHouseDetailBean.getQrcode())) {
            mode = "unbind";
            enter_cancel_dialog(mContext, "是否解绑二维码");
        } else {
            toast("该出租房未绑定二维码");
        }

    }

    /**
     * 添加房间
     *
     * @param v
     */
    public void handler_addroom(View v) {
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "房间添加");
            bundle.putString("houseId", houseId);
            Intent intent = new Intent(mContext, RoomInfoActivity.class);
            intent.putExtras(bundle);
            // Request code 66, the same as batch adding. A result code of 66 reloads the detail so
            // new rooms appear.
            startActivityForResult(intent, 66);
        } else {
            toast("数据加载中...");
        }
    }
    
    /** 批量添加房间 */
    public void onBatchAddRoomEvent(View view) {
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(mContext, BatchAddRoomActivity.class);
            bundle.putString("HOUSE_ID", houseId);
            intent.putExtras(bundle);
            // Shares request code 66 with handler_addroom, so both share the same reload.
            startActivityForResult(intent, 66);
        } else {
            toast("数据加载中...");
        }
    }


    /**
     * 房屋品质
     *
     * @param v
     */
    public void handler_hquality(View v) {
        if (mHouseDetailBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("houseId", mHouseDetailBean.getId());
            bundle.putString("address", mHouseDetailBean.getAddress());
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseQualitySub.class, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every OK result is read as a scan first: the "result" extra is taken as scanned text,
        // and a blank value skips all binding. Request 82 binds a camera, 83 binds a traffic
        // device, and otherwise scanmode "somke" binds a smoke sensor. Any other scan binds the
        // house QR code unless getQrcodeType classes it as a room code.
        if (resultCode == RESULT_OK) {
            scanResult = data.getExtras().getString("result");
            if (StringUtils.isNotBlank(scanResult)) {
                if (82 == requestCode) {
                    bindCameraNetwork();
                }else if (83 == requestCode) {
                	bindFlowMachineNetwork();
                } else if ("somke".equals(scanmode)) {
                    new Thread(new SmokeBindThread()).start();
                } else {
                    final QrcodeTypeEnums qrcodeTypeEnums = getQrcodeType(scanResult);
                    if (qrcodeTypeEnums == QrcodeTypeEnums.ROOM) {
                        toast("该二维码是房间二维码无法绑定到出租房");
                    } else {
                        new Thread(new QrcodeBindThread()).start();
                    }
                }
            }
        }
        // Adding rooms, editing the house and deleting from the room screen each act only when the
        // child returns a result code equal to its request code.
        if (resultCode == 66 && requestCode == 66) {
            new Thread(new HouseDetailThread()).start();
        }

        if (resultCode == 68 && requestCode == 68) {
            new Thread(new HouseDetailThread()).start();
        }

        if (resultCode == 70 && requestCode == 70) {
            // Removes the room whose tile opened RoomDetailActivity, using the index kept in
            // location.
            roomList.remove(location);
            initRoom();
        }
        // Reloads after people registration whatever the result code.
        if (requestCode == 84) {
            new Thread(new HouseDetailThread()).start();
        }
        
        if (requestCode == 99 && resultCode == 1) {
            // 刷新提示UI
            new Thread(new HouseDetailThread()).start();
        }

    }
    
    private void bindCameraNetwork() {
        // Sends the scanned code, the house id, type "00" and, when mLatLng is known, its
        // coordinates as strings.
        final CameraBean bean = new CameraBean();
        bean.setQrCode(scanResult);
        bean.setHouseId(houseId);
        bean.setType("00");
        if (mLatLng != null) {
            bean.setLat("" + mLatLng.latitude);
            bean.setLng("" + mLatLng.longitude);
        }
        // On success, parses the returned CameraBean and opens its detail screen when parsing
        // gives an object. The success toast shows either way.
        startNetworkRequest("005002", bean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        CameraBean bean = (CameraBean) stringToJsonObject(result, new TypeToken<CameraBean>() {
                        }.getType());
                        if (bean != null) {
                            Bundle bu = new Bundle();
                            bu.putSerializable("CAMERA_BEAN", bean);
                            ChangeActivityFunc.enter_activity_slide(mContext, CameraDetailActivity.class, bu);
                        }
                        toast("绑定成功！");
                        break;

                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }
    
    private void bindFlowMachineNetwork() {
        // Builds the same request as bindCameraNetwork but sends it as "006002". The reply opens
        // CameraDetailActivity in the same way.
        final CameraBean bean = new CameraBean();
        bean.setQrCode(scanResult);
        bean.setHouseId(houseId);
        bean.setType("00");
        if (mLatLng != null) {
            bean.setLat("" + mLatLng.latitude);
            bean.setLng("" + mLatLng.longitude);
        }
        startNetworkRequest("006002", bean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        CameraBean bean = (CameraBean) stringToJsonObject(result, new TypeToken<CameraBean>() {
                        }.getType());
                        if (bean != null) {
                            Bundle bu = new Bundle();
                            bu.putSerializable("CAMERA_BEAN", bean);
                            ChangeActivityFunc.enter_activity_slide(mContext, CameraDetailActivity.class, bu);
                        }
                        toast("绑定成功！");
                        break;

                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /** 烟感绑定 */
    class SmokeBindThread implements Runnable {

        /**
         * Builds the smoke sensor binding on a worker thread, using the house id as both house and
         * example id and the current scan as the code. It runs only when a stored user id exists,
         * and any exception is printed and dropped.
         */
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    SmokeInfo model = new SmokeInfo();
                    model.setLat("" + mLatLng.latitude);
                    model.setLng("" + mLatLng.longitude);
                    model.setHouseId(houseId);
                    model.setExampleId(houseId);
                    model.setQrCode(scanResult);
                    model.setType("00");

                    StringBuilder parameter = createRequestParameter("003001", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    // handlerCallback hands the raw reply to smokeBindHandler, which runs on the
                    // main thread because the Handler was created there.
                    handlerCallback(smokeBindHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /** 烟感绑定 */
    Handler smokeBindHandler = new Handler() {
        // On success, opens the parsed sensor's detail screen if parsing gives an object, then
        // toasts. On code 300, shows the server message.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    SmokeInfo smokeInfo = (SmokeInfo) stringToJsonObject(result, new TypeToken<SmokeInfo>() {
                    }.getType());
                    if (smokeInfo != null) {
                        Bundle bu = new Bundle();
                        bu.putSerializable(HouseSmokeDetailActivity.SMOKE_INFO, smokeInfo);
                        ChangeActivityFunc.enter_activity_slide(mContext, HouseSmokeDetailActivity.class, bu);
                    }
                    toast("绑定成功！");
                    break;

                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /** 出租房绑定二维码 */
    class QrcodeBindThread implements Runnable {

        /**
         * Posts the house id with the scanned text as qrCodeUrl, plus coordinates when mLatLng is
         * known. qrcodeBindHandler updates the labels.
         */
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    final HouseDetailBean model = new HouseDetailBean();
                    model.setId(houseId);
                    model.setQrCodeUrl(scanResult);
                    if (mLatLng != null) {
                        model.setLocationLat("" + mLatLng.latitude);
                        model.setLocationLng("" + mLatLng.longitude);
                    }

                    StringBuilder parameter = createRequestParameter("400003", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(qrcodeBindHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 获取注销理由 */
    class HouseDeleteReasonThread implements Runnable {
        @Override
        public void run() {
            try {
                // Same "0000001" request as ConfigurationThread, but with type
                // "housedeletereason". The reply goes to houseDeleteReasonHandler, which caches
                // it.
                final CommonSort model = new CommonSort();
                model.setType("housedeletereason");
                StringBuilder parameter = createRequestParameter("0000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(houseDeleteReasonHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 开启关闭 */
    Handler openCloseHandler = new Handler() {
        // Only reports the outcome. A failed request does not turn the switch back.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    toast("操作成功");
                    break;

                case 300:
                    toast(bundle.getString("msg"));
                    break;
            }
        }
    };
    /** 开启关闭 */
    class OpenCloseThread implements Runnable {
        /**
         * Must be set before the thread starts; the switch listener sets it on each new instance.
         */
        public String ispublic;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

                    // Sends the new public flag with the house id, the updating user and, when
                    // known, the coordinates.
                    HouseDetailBean model = new HouseDetailBean();
                    model.setId(houseId);
                    model.setIsPublic(ispublic);
                    if (mLatLng != null) {
                        model.setLocationLat("" + mLatLng.latitude);
                        model.setLocationLng("" + mLatLng.longitude);
                    }
                    model.setUpdateUser(userdata.getUserid());

                    StringBuilder parameter = createRequestParameter("400006", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(openCloseHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 注销出租房请求参数 */
    class HouseDeleteBean {

        /**
         * Request body for the deregistration call; houseDeleteNetwork fills it and leaves remark
         * null when no text was given.
         */
        String houseId;

        String reason;

        String remark;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getHouseId() {
            return houseId;
        }

        public void setHouseId(String houseId) {
            this.houseId = houseId;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

    }
    /** 配置信息 */
    class ConfigurationThread implements Runnable {
        /**
         * Fetches the "configuration" option list when the cache is empty; configurationHandler
         * fills the grid from the reply.
         */
        @Override
        public void run() {
            try {
                final CommonSort model = new CommonSort();
                model.setType("configuration");
                StringBuilder parameter = createRequestParameter("0000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(configurationHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 显示注销理由 */
    Handler houseDeleteReasonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Closes the loading dialog whatever the reply code.
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    if (StringUtils.isNotBlank(result)) {
                        // Non-blank replies go into the local cache, and onDeleteHouseEvent reads
                        // them back by type "housedeletereason".
                        CommonInfo.updateCommonSortInfo(mContext, result);
                    }
                    // Reopens the reason list only when the fetch was started by a deregistration
                    // tap, not by the background fetch after a detail load.
                    // An empty reply reopens nothing, so the fetch is not started again in a loop.
                    if (clickHouseDelete) {
                        clickHouseDelete = false;
                        if (ObjectUtil.isNotEmpty(CommonInfo.getCommonSortList(mContext, "housedeletereason"))) {
                            onDeleteHouseEvent(null);
                        }
                    }
                    break;

            }
        }
    };
    /**
     * Set only by onDeleteHouseEvent when the reason cache is empty, and cleared in
     * houseDeleteReasonHandler before the dialog reopens.
     */
    private boolean clickHouseDelete = false;

    /** 出租房绑定二维码 */
    Handler qrcodeBindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 200 updates the in-memory detail and labels from scanResult, which must still
            // hold the text that was bound.
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    if (mHouseDetailBean != null) {
                        // Updated in memory so handler_undbind sees the new binding without a
                        // reload.
                        mHouseDetailBean.setQrcode(scanResult);
                    }
                    String qrcode = scanResult;
                    if (StringUtils.isNotBlank(qrcode)) {
                        // Shows only the value after "ewm=", up to the next "&" or the end of the
                        // string. For "a?ewm=A1&k=2" the label reads "A1". Without "ewm=", the
                        // whole code is shown.
                        int index = qrcode.indexOf("ewm=");
                        if (index > -1) {
                            int index_ = qrcode.indexOf("&", index);
                            int length = 0;
                            if (index_ > -1) {
                                length = index_;
                            } else {
                                length = qrcode.length();
                            }
                            String ewm = qrcode.substring(index + 4, length);
                            tv_czfbh.setText(ewm);
                        } else {
                            tv_czfbh.setText(qrcode);
                        }
                        // The bind time is shown as the device's current time, because the reply
                        // body is not read.
                        tv_spsj.setText(DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    }
                    toast("绑定成功！");
                    break;

                case 300:
                    String msg_ = bundle.getString("msg");
                    toast(msg_);
                    break;
            }
        }
    };

    /** 配置信息 */
    @SuppressWarnings("unchecked")
    Handler configurationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs only for a fetch started from init_1.
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    // An empty or unparsable reply keeps the current list and grid unchanged.
                    if (ObjectUtil.isNotEmpty(list)) {
                        mConfigurationList.clear();
                        mConfigurationList.addAll(list);
                        initConfiguration();
                    }
                    break;

            }
        }
    };

    /** 删除当前房间 */
    class DeleteRoomThread implements Runnable {
        /**
         * Id of the room to delete; handler_enter sets it before the thread starts.
         */
        public String roomId;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    // Sends the room id, the updating user and, when known, the coordinates under
                    // "400107".
                    RoomDetailBean room = new RoomDetailBean();
                    room.setId(roomId);
                    room.setUpdateUser(userdata.getUserid());
                    if (mLatLng != null) {
                        room.setLat("" + mLatLng.latitude);
                        room.setLng("" + mLatLng.longitude);
                    }
                    StringBuilder parameter = createRequestParameter("400107", room);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(roomInfoSaveHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 删除当前房间 */
    Handler roomInfoSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("删除成功");
                    // Removes by location, so location must still point at the confirmed room when
                    // the reply arrives.
                    roomList.remove(location);
                    initRoom();
                    break;

                case 300:
                    toast(bundle.getString("msg"));
                    break;
            }
        }
    };

    /** 删除当前房屋 */
    class DeleteHouseThread implements Runnable {

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    // Posts the house id with the current user as addUser and coordinates when
                    // known; deleteHouseHandler closes the screen on success.
                    HouseDetailBean houseDetailBean = new HouseDetailBean();
                    houseDetailBean.setId(houseId);
                    houseDetailBean.setAddUser(userdata.getUserid());
                    if (mLatLng != null) {
                        houseDetailBean.setLocationLat("" + mLatLng.latitude);
                        houseDetailBean.setLocationLng("" + mLatLng.longitude);
                    }
                    StringBuilder parameter = createRequestParameter("400007", houseDetailBean);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(deleteHouseHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /** 删除当前房屋 */
    Handler deleteHouseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("删除成功");
                    // Result code 72 tells the opening screen that the house was deleted before
                    // this activity finishes.
                    setResult(72);
                    finish();
                    break;

                case 300:
                    toast(bundle.getString("msg"));
                    break;
            }
        }
    };

    /** 解绑 */
    class UnbindHouseThread implements Runnable {

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    // Same body as the house delete, but sent as "400008". unbindHouseHandler
                    // clears the code and bind time labels on success.
                    HouseDetailBean houseDetailBean = new HouseDetailBean();
                    houseDetailBean.setId(houseId);
                    houseDetailBean.setAddUser(userdata.getUserid());
                    if (mLatLng != null) {
                        houseDetailBean.setLocationLat("" + mLatLng.latitude);
                        houseDetailBean.setLocationLng("" + mLatLng.longitude);
                    }
                    StringBuilder parameter = createRequestParameter("400008", houseDetailBean);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(unbindHouseHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /** 解绑 */
    Handler unbindHouseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("解绑成功");
                    // Only the labels are cleared here; mHouseDetailBean keeps its qrcode until
                    // the next detail load.
                    tv_czfbh.setText("");
                    tv_spsj.setText("");
                    break;

                case 300:
                    toast(bundle.getString("msg"));
                    break;
            }
        }
    };

    /** 出租房详情 */
    class HouseDetailThread implements Runnable {

        @Override
        public void run() {
            try {
                // Without a stored user id, no request is sent and the views keep what init set
                // from the extra.
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean model = new HouseDetailBean();
                    model.setId(houseId);
                    // Only the id is sent; the reply carries the full detail parsed by
                    // houseDetailHandler.
                    StringBuilder parameter = createRequestParameter("120002", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(houseDetailHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 出租房详情 */
    @SuppressLint("HandlerLeak")
    Handler houseDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    // The room grid is cleared and roomList emptied before parsing. Even if
                    // parsing gives null, initRoom at the end still draws the add tile.
                    ll_room_list.removeAllViews();
                    String result = bundle.getString("result");
                    mHouseDetailBean = (HouseDetailBean) stringToJsonObject(result, new TypeToken<HouseDetailBean>() {
                    }.getType());
                    roomList.clear();

                    if (mHouseDetailBean != null) {
                        // A blank org code triggers a notice that the house has no QR code bound.
                        if (StringUtils.isBlank(mHouseDetailBean.getOrgCode())) {
                            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("该出租房未绑定二维码").setPositiveButton("确定", null)
                                    .setCancelable(true).show();
                        }
                        mobile = mHouseDetailBean.getOwnerMobile();
                        houseOwner = mHouseDetailBean.getHouseOwner();
                        int lgtCheckInNum = 0;
                        if (StringUtils.isNotBlank(mHouseDetailBean.getLgtCheckInNum())) {
                            lgtCheckInNum = Integer.parseInt(mHouseDetailBean.getLgtCheckInNum());
                        }
                        int bedNum = 0;
                        if (StringUtils.isNotBlank(mHouseDetailBean.getBedNum())) {
                            bedNum = ObjectUtil.strToInt(mHouseDetailBean.getBedNum(), 0);
                        }
                        // Warns when check-ins are 10 or more, beds are 10 or more, or check-ins
                        // exceed twice the beds. With 5 people and 2 beds, 5 > 4, so the warning
                        // adds the over-twice sentence. With 0 and 0 there is no warning. A bed
                        // count that strToInt cannot parse counts as 0.
                        if (lgtCheckInNum >= 10 || bedNum >= 10 || lgtCheckInNum > bedNum * 2) {
                            String text = "\t\t\t\t该出租房当前入住人数为" + lgtCheckInNum + "人,\n" + "床位数为" + bedNum + ",";
                            if (lgtCheckInNum > bedNum * 2) {
                                text += "入住人数已超过床位数两倍,";
                            }
                            text += "是重点出租房，请详细检查、核实。";

                            show(text);
                        }

                        if (StringUtils.isNotBlank(houseOwner)) {
                            tv_hosuerowner.setText(houseOwner);
                        }
                        if (StringUtils.isNotBlank(mobile)) {
                            tv_mobile.setText(mobile);
                        }
                        if (ObjectUtil.isNotEmpty(mHouseDetailBean.getFfihList())) {
                            // Appended to ffihList without clearing it first.
                            ffihList.addAll(mHouseDetailBean.getFfihList());
                        }
                        tv_address.setText(mHouseDetailBean.getAddress());

                        getHouseDeleteReason();

                        checkIsMigrantPeople();
                        
                        if(StringUtils.isNotBlank(mHouseDetailBean.getConfigurateOption())) {
                            // configurateOption holds comma-separated option ids. Each option
                            // whose id matches is marked YES, and the others keep their state. The
                            // grid is redrawn only if the option list has loaded.
                            String[] array = mHouseDetailBean.getConfigurateOption().split(",");
                            if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
                                for (CommonSort commonsort : mConfigurationList) {
                                    for (int i = 0;i < array.length; i++) {
                                        if (commonsort.getId().equals(array[i])) {
                                            commonsort.setIsCheck(YesNoEnums.YES.getKey());
                                        }
                                    }
                                }
                                initConfiguration();
                            }
                        }

                        // Any value other than NO, including a missing one, shows the house as
                        // open.
                        YesNoEnums yesNoEnums = YesNoEnums.getByKey(mHouseDetailBean.getIsPublic());
                        if (yesNoEnums == YesNoEnums.NO) {
                            tv_switch.setText("是否开启出租房");
                            ic_checkbox.setChecked(false);
                        } else {
                            ic_checkbox.setChecked(true);
                            tv_switch.setText("是否关闭出租房");
                        }

                        // From here on, changes to the switch send open/close requests.
                        flag = true;

                        String qrcode = mHouseDetailBean.getQrcode();
                        if (StringUtils.isNotBlank(qrcode)) {
                            // Shows the "ewm" parameter when getParamsMap finds it. When there is
                            // no map or the value is blank, the whole code is shown.
                            Map<String, String> map = ObjectUtil.getParamsMap(qrcode, "utf-8");
                            if (map != null) {
                                String ewm = map.get("ewm");
                                if (StringUtils.isNotBlank(ewm)) {
                                    tv_czfbh.setText(ewm);
                                } else {
                                    tv_czfbh.setText(qrcode);
                                }
                            } else {
                                tv_czfbh.setText(qrcode);
                            }
                        }
                        
                        // An unknown dangerous-house key leaves the label as it was.
                        DangerousEnums dangerousEnums = DangerousEnums.getByKey(mHouseDetailBean.getIsdangerous());
                        if (dangerousEnums != null) {
                            tv_sfwf.setText(dangerousEnums.getValue());
                        }
                        // Room and check-in counts are joined as text, so a null value would show
                        // as "null".
                        tv_fjs.setText(mHouseDetailBean.getRoom() + "间");
                        tv_yzrs.setText(mHouseDetailBean.getLgtCheckInNum() + "人");
                        tv_cj.setText(mHouseDetailBean.getOrgName());
                        tv_qy.setText(mHouseDetailBean.getStreetName());

                        if (StringUtils.isNotBlank(mHouseDetailBean.getBindDate())) {
                            // The bind time is shown as a date only, converted from the
                            // "yyyy-MM-dd HH:mm:ss" form to "yyyy-MM-dd".
                            tv_spsj.setText(DateUtil.stringToStr(mHouseDetailBean.getBindDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                        }

                        // The fire rating colour follows the level: _0 gray, _1 green, _3 yellow,
                        // _4 red. Any other level keeps the previous background.
                        HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey(mHouseDetailBean.getColorLevel());
                        if (houseLevelEnums == HouseLevelEnums._0) {
                            tv_xfpd.setBackgroundColor(getResources().getColor(R.color.gray));
                        }
                        if (houseLevelEnums == HouseLevelEnums._1) {
                            tv_xfpd.setBackgroundColor(getResources().getColor(R.color.green));
                        }
                        if (houseLevelEnums == HouseLevelEnums._3) {
                            tv_xfpd.setBackgroundColor(getResources().getColor(R.color.yellow));
                        }
                        if (houseLevelEnums == HouseLevelEnums._4) {
                            tv_xfpd.setBackgroundColor(getResources().getColor(R.color.red));
                        }
                        if (ObjectUtil.isNotEmpty(mHouseDetailBean.getRooms())) {
                            roomList.addAll(mHouseDetailBean.getRooms());
                        }
                        if (ObjectUtil.isNotEmpty(mHouseDetailBean.getFileList())) {
                            // Tabs and pages are rebuilt only when the reply has images; an empty
                            // list leaves the earlier tabs and pages in place.
                            rg_nav_content.removeAllViews();
                            mViewPager.removeAllViews();
                            for (int i = 0; i < mHouseDetailBean.getFileList().size(); i++) {
                                RadioButton rb = (RadioButton) mInflater.inflate(R.layout.image_radiogroup_item, null);
                                // One tab per image, with its id equal to its index, so the tab
                                // listener can use checkedId as both child index and page index.
                                rb.setId(i);
                                int width = getResources().getDimensionPixelSize(R.dimen.radiogroup_width);
                                int height = getResources().getDimensionPixelSize(R.dimen.radiogroup_height);
                                rb.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                                rg_nav_content.addView(rb);
                            }
                            fileList.clear();
                            // fileList is replaced, not appended, so the edit screen receives
                            // exactly the images of the latest reply.
                            fileList.addAll(mHouseDetailBean.getFileList());

                            ImagePagerAdapter imagePagerAdapter =
                                    new ImagePagerAdapter(getSupportFragmentManager(), mHouseDetailBean.getFileList());
                            mViewPager.setAdapter(imagePagerAdapter);
                            // Checks the remembered tab again after the rebuild, so a reload keeps
                            // the selected image. It is 0 before any page change.
                            rg_nav_content.check(mCheckedId);
                        }
                    }
                    // Also runs when parsing gave null, so the grid shows at least the add tile
                    // after every successful reply.
                    initRoom();
                    break;

                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    private void show(String text) {
        // The dialog is skipped once handler_know has stored a non-blank marker. The key is the
        // same for every house, so one opt-out mutes the warning for all houses.
        preferences = getSharedPreferences("checkinnum_msg", MODE_PRIVATE);
        String check_msg = preferences.getString("checkinnum_msg", "");
        if (StringUtils.isBlank(check_msg)) {
            check_msg_dialog(mContext, "出租房入住人数提醒", text);
        }
    }

    /**
     * cb_msg and dialog_check_msg are the inherited fields set by check_msg_dialog. Leaving the
     * box unticked only closes the dialog, so the warning appears again on the next load.
     */
    public void handler_know(View v) {
        if (cb_msg != null && cb_msg.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("checkinnum_msg", "checkinnum_msg");
            // commit writes the marker right away, so show() finds it on the next load.
            editor.commit();
        }
        dialog_check_msg.dismiss();
    }


}
