/*
 * Shows one rental house's details and lets the user manage it: bind or unbind a scanned QR code,
 * delete the house or its rooms, open room, hazard, quality and change screens, and navigate to
 * it. Each network call runs on a new Thread as a Runnable inner class, posts its reply through
 * handlerCallback to a matching Handler, and that Handler updates the views on the main thread.
 * The fields id, scanResult, mode and location are shared state: UI callbacks write them before a
 * worker thread starts, and the workers or handlers read them. onCreate binds the views, loads the
 * configuration options through init_1, then starts the detail request through init. The detail
 * and configuration replies can arrive in either order, and both merge the house's chosen options
 * into mConfigurationList.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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

import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ImagePagerAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.DangerousEnums;
import com.zendetra.landlordmanage.enums.SystemUserInfoEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.ImageViewRelativeLayout;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 出租房详情
 */
public class ActivityHouseInfoSupplement extends BaseActivity {
    /**
     * This activity as a Context. Inner listeners and Runnables use it for intents, dialogs,
     * stored user data and inflating views.
     */
    ActivityHouseInfoSupplement mContext = ActivityHouseInfoSupplement.this;
    private RelativeLayout rl_other;
    private TextView tv_hosuerowner, tv_mobile, tv_address, tv_spsj, tv_czfbh, tv_sfwf;
    private LinearLayout ll_room_list;
    /**
     * id is set in init from the incoming bean and sent by every worker thread. scanResult holds
     * the last scan for QrcodeBindThread and its handler. mode records which confirm dialog is
     * open so handler_enter knows which action to run.
     */
    private String id, scanResult, address, houseOwner, mobile, mode;
    /**
     * Stays null until houseDetailHandler parses a successful reply, so a null check here means
     * the detail is still loading.
     */
    private HouseDetailBean mHouseDetailBean;
    private LayoutInflater mInflater;
    /**
     * The rooms drawn by initRoom, rebuilt from each detail reply. The field location is an index
     * into this list.
     */
    private List<RoomDetailBean> roomList = new ArrayList<>();
    /**
     * Fire hazard records from the detail reply. handler_investigationdetail opens only the first
     * one.
     */
    private List<InvestigationDetail> ffihList = new ArrayList<>();
    /**
     * A copy of the house's image files, passed to the change-info screen as "list".
     */
    private List<FileDetail> fileList = new ArrayList<>();


    private ViewPager mViewPager;
    private RadioGroup rg_nav_content;
    /**
     * Left edge in pixels of the last checked page indicator. It is the start X of the next
     * indicator translation.
     */
    private int currentIndicatorLeft = 0;

    private ImageViewRelativeLayout my_fire, my_hquality,my_bind,my_register,my_infoedit,my_stars;
    /**
     * location is the roomList index of the last room tapped or long-pressed, which later deletes
     * and removals use. mCheckedId is the last page index, re-checked after a detail reload
     * rebuilds the indicators.
     */
    private int location, mCheckedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_supplement);
        //加入全局变量中
        BaseApplication.getInstance().addActivity(this);

        tv_hosuerowner = (TextView) findViewById(R.id.tv_hosuerowner);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_spsj = (TextView) findViewById(R.id.tv_spsj);
        tv_czfbh = (TextView) findViewById(R.id.tv_czfbh);
        tv_sfwf = (TextView) findViewById(R.id.tv_sfwf);

        ll_room_list = (LinearLayout) findViewById(R.id.ll_room_list);

        //绑定控件与资源文件，这里放轮播图
        this.mViewPager = (ViewPager) findViewById(R.id.image_pager);
        this.rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);


        ll_structure = (LinearLayout) findViewById(R.id.ll_structure);
        my_fire = (ImageViewRelativeLayout) findViewById(R.id.my_fire);//我的消防隐患
        my_bind = (ImageViewRelativeLayout) findViewById(R.id.my_bind);
        my_register = (ImageViewRelativeLayout) findViewById(R.id.my_register);
        my_infoedit = (ImageViewRelativeLayout) findViewById(R.id.my_infoedit);//信息变更
        rl_other = (RelativeLayout) findViewById(R.id.rl_other);
        my_stars = (ImageViewRelativeLayout) findViewById(R.id.my_stars);
        my_hquality = (ImageViewRelativeLayout) findViewById(R.id.my_hquality);

        initTitle("出租房详情");

        // Extra functions depend on the user's organisation code, and only when a user id and an
        // org code are both present.
        Userdata userdata = getUserDataForSharedPreferences(mContext);
        if (userdata != null && StringUtils.isNotBlank(userdata.getUserid()) && StringUtils.isNotBlank(userdata.getOrgCode())) {
            // Both prefixes have the same length but differ, so at most one of yh and lq is true.
            // The two inner branches therefore never both run: one prefix shows stars and the
            // other shows house quality.
            boolean yh = userdata.getOrgCode().startsWith("331021");
            boolean lq = userdata.getOrgCode().startsWith("331004");
            //按机构代码显示其他功能
            if(yh||lq){
                rl_other.setVisibility(View.VISIBLE);
                if(yh){
                    my_stars.setVisibility(View.VISIBLE);
                    my_hquality.setVisibility(View.GONE);
                }
                if(lq){
                    my_stars.setVisibility(View.GONE);
                    my_hquality.setVisibility(View.VISIBLE);
                }
            }
        }

        // init_1 runs before init. If the configuration list is cached, it is already in
        // mConfigurationList before the detail request starts, so the detail handler can mark the
        // house's options directly.
        baiduInit();
        init_1();
        init();
    }
    //百度导航
    public void handler_startnavi(View view) {
        if (mHouseDetailBean != null) {
            Double lat = ObjectUtil.strToDouble(mHouseDetailBean.getLat());
            Double lng = ObjectUtil.strToDouble(mHouseDetailBean.getLng());
            // Both coordinates must parse and be strictly positive. A stored lat of "0" or an
            // unparsable lng gives the no-coordinates toast instead of navigation.
            if (lat != null && lng != null && lng > 0 && lat >0 ) {
                LatLng latLng2 = new LatLng(lat, lng);
                startNavi(mLatLng, latLng2, mContext);
            } else {
                toast("该出租房没有定位地理坐标");
            }
        } else {
            toast("出租房信息加载中，请稍后");
        }
    }

    /**
     * Configuration options shown as icons. init_1 may replace this with the cached list, and
     * configurationHandler refills it in place. Each item's isCheck flag drives the checked state
     * drawn by initConfiguration.
     */
    private List<CommonSort> mConfigurationList = new ArrayList<>();

    /**
     * Uses the cached "configuration" list if it has entries, otherwise fetches it in the
     * background and lets configurationHandler draw it.
     */
    private void init_1() {
        //获取公共配置属性
        mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");
        if (ObjectUtil.isEmpty(mConfigurationList)) {
            //childThread
            new Thread(new ConfigurationThread()).start();
        } else {
            //初始化配置项选择框
            initConfiguration();
        }
    }

    /**
     * Container for the option grid built by initConfiguration.
     */
    private LinearLayout ll_structure;

    @SuppressLint("InflateParams")
    private void initConfiguration() {
        mInflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
        ll_structure.removeAllViews();
        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
            // The row count is the ceiling of size/4. For example, 6 options give (6+3)/4 = 2
            // rows, with slots 6 and 7 left as invisible cells.
            for (int index = 0; index < ((mConfigurationList.size() + 3) / 4); index++) {
                int i = index * 4;

                //新建一个线性布局容器
                LinearLayout linearLayout = new LinearLayout(this);
                //设置线性布局的宽高
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                //设置线性布局的显示方向
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                //在线性布局里面添加数据项
                for (int j = 0; j < 4; j++) {
                    // Weight 1 on every cell splits each row into four equal columns, including
                    // the invisible ones.
                    LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
                    root.setLayoutParams(rlayoutParams);
                    final CheckedTextView ctv = (CheckedTextView) root.findViewById(R.id.icon);
                    final CheckedTextView tvName = (CheckedTextView) root.findViewById(R.id.name);
                    if ((i + j) < mConfigurationList.size()) {
                        CommonSort model = mConfigurationList.get(i + j);

                        int re = 0;
                        if (StringUtils.isNotBlank(model.getSpell())) {
                            // The icon is found by using the option's spell as a drawable resource
                            // name. An unknown name returns 0, so re stays 0 and the cell is
                            // hidden.
                            re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());
                        }

                        if (re <= 0) {
                            // INVISIBLE rather than GONE keeps the cell's space, so the remaining
                            // icons stay in their columns.
                            root.setVisibility(View.INVISIBLE);
                        } else {
                            ctv.setChecked(false);
                            Drawable drawable = getResources().getDrawable(re);
                            ctv.setBackgroundDrawable(drawable);
                            tvName.setText(model.getName());
                            // Only a YES key checks both the icon and the label. Any other or
                            // unknown key leaves both unchecked.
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
                        // This pads the last row past the end of the list so that every row holds
                        // exactly four equal cells.
                        root.setVisibility(View.INVISIBLE);
                    }
                    linearLayout.addView(root);
                }
                //把线性布局添加到父布局中去
                ll_structure.addView(linearLayout);
            }
        }

    }

    /**
     * Reads the house passed by the caller, shows its address at once, and starts the full detail
     * request. It also links swipes on the image pager with the indicator radio buttons.
     */
    private void init() {
        mInflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only id and address are taken from the passed bean. Every other field comes from the
            // HouseDetailThread reply.
            HouseDetailBean model = (HouseDetailBean) bundle.getSerializable("data");
            if (model != null) {
                id = model.getId();
                address = model.getAddress();
                tv_address.setText(address);
                //childThread
                new Thread(new HouseDetailThread()).start();
            }
        }

        Userdata userdata = getUserDataForSharedPreferences(mContext);
        if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

        }

        //手指滑动页面，下面选项卡对应切换
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The count check skips pages that have no indicator button, for example while the
                // indicators are being rebuilt.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    mCheckedId = position;
                    rg_nav_content.getChildAt(position).performClick();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        //点击下面选项卡，页面对应滑动
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This works because houseDetailHandler gives each radio button an id equal to its
                // index, so checkedId is both a child index and a page index.
                if (rg_nav_content.getChildAt(checkedId) != null) {

                    TranslateAnimation animation = new TranslateAnimation(
                            currentIndicatorLeft, rg_nav_content.getChildAt(checkedId).getLeft(), 0f, 0f);

                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    // Moves the pager to the chosen page and records that button's left edge as
                    // the start of the next indicator movement.
                    mViewPager.setCurrentItem(checkedId);
                    currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
                }
            }
        });

    }

    /**
     * Redraws the room grid with three cells per row: one cell per room, then one add-room cell,
     * then invisible fillers to complete the last row.
     */
    private void initRoom() {
        ll_room_list.removeAllViews();
        // The row count is floor(n/3)+1, which always leaves a slot at index n for the add cell.
        // For example, 3 rooms give 2 rows: the rooms fill row 0, index 3 is the add cell, and 4
        // and 5 are fillers.
        for (int index = 0; index < ((roomList.size() + 3) / 3); index++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < 3; i++) {
                // j is the flat index into roomList. It is final so the click listeners capture
                // this cell's own index.
                final int j = (index * 3 + i);
                if (j < roomList.size()) {
                    final LinearLayout ll_room_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_list, null);
                    ll_room_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    linearLayout.addView(ll_room_item);

                    final RoomDetailBean roomDetailBean = roomList.get(j);
                    TextView tv_roomname = (TextView) ll_room_item.findViewById(R.id.tv_roomname);
                    TextView tv_checkin = (TextView) ll_room_item.findViewById(R.id.tv_checkin);
                    TextView tv_ful = (TextView) ll_room_item.findViewById(R.id.tv_ful);
                    Integer roomCheckInNum = roomDetailBean.getRoomCheckInNum();
                    // A null check-in count is shown as 0. The gallery value is shown as returned,
                    // so a null prints as "null".
                    tv_checkin.setText("" + (roomCheckInNum == null ? 0 : roomCheckInNum));
                    tv_ful.setText("" + roomDetailBean.getRoomGalleryFul());
                    tv_roomname.setText(roomDetailBean.getRoomNum());

                    // A long-press does not delete. It records the room and mode "room" and opens
                    // the confirm dialog, and handler_enter then sends the delete.
                    ll_room_item.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            location = j;
                            mode = "room";
                            enter_cancel_dialog(mContext, "是否删除当前房间");
                            return false;
                        }
                    });

                    ll_room_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the room detail screen with request code 70 and only once the
                            // house id is known. onActivityResult removes the room at location
                            // when that screen answers 70.
                            if (StringUtils.isNotBlank(id)) {
                                location = j;

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", roomDetailBean);
                                bundle.putString("houseId", id);
                                bundle.putString("id", roomDetailBean.getId());
                                Intent intent = new Intent(mContext, RoomDetailActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 70);
                            }


                        }
                    });

                } else if (roomList.size() == j) {
                    // Reached only when j equals the room count, so exactly one add cell is drawn
                    // after the last room.
                    LinearLayout ll_room_add = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_add, null);
                    ll_room_add.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                            1));
                    linearLayout.addView(ll_room_add);
                } else {
                    // An inflated but invisible room cell holds a third of the row so the real
                    // cells keep their width.
                    LinearLayout ll_room_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_house_room_list, null);
                    ll_room_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    linearLayout.addView(ll_room_item);
                    ll_room_item.setVisibility(View.INVISIBLE);
                }

            }
            ll_room_list.addView(linearLayout);
        }


    }

    /**
     * 隐患详情
     */
    public void handler_investigationdetail(View v) {
        // Does nothing when there are no hazard records, and opens only the first record when
        // there are several.
        if (ObjectUtil.isNotEmpty(ffihList)) {
            InvestigationDetail model = ffihList.get(0);
            String _id = model.getId();
            Bundle bundle = new Bundle();
            bundle.putString("id", _id);
            bundle.putString("houseId", model.getHouseId());
            bundle.putString("address", model.getAddress());
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionDetail.class, bundle);
        }
    }

    /**
     * Opens the confirm dialog in "house" mode. The delete runs only after the user confirms in
     * handler_enter.
     */
    public void handler_housedelete(View v) {
        mode = "house";
        enter_cancel_dialog(mContext, "是否删除该房屋");
    }

    /**
     * 取消以后
     */
    public void handler_cancel(View v) {
        dialog_enter_cancel.dismiss();
    }

    /**
     * 确定以后
     */
    public void handler_enter(View v) {
        dialog_enter_cancel.dismiss();

        if ("house".equals(mode)) {
            new Thread(new DeleteHouseThread()).start();
        } else if ("room".equals(mode)) {
            // location was set by the long-press that opened this dialog. The room id is copied
            // into the Runnable before the thread starts.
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
     * 信息变更
     */
    public void handler_changeinfo(View v) {
        if (StringUtils.isNotBlank(id)) {
            Bundle bundle = new Bundle();
            bundle.putString("houseId", id);
            bundle.putSerializable("houseDetail", mHouseDetailBean);
            bundle.putString("address", address);
            if (ObjectUtil.isNotEmpty(fileList)) {
                // fileList is declared as an ArrayList, which is Serializable, so the cast
                // succeeds.
                bundle.putSerializable("list", (Serializable) fileList);
            }
            Intent intent = new Intent(mContext, HouseChangeActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 68);
        }

    }

    /**
     * 我的消防隐患
     */
    public void handler_investigation(View v) {
        if (StringUtils.isNotBlank(id)) {
            Bundle bundle = new Bundle();
            bundle.putString("houseId", id);
            bundle.putString("address", address);
            bundle.putString("mobile", mobile);
            bundle.putString("name", houseOwner);
            ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionSub.class, bundle);
        }
    }

    /**
     * 扫描二维码
     */
    public void handler_scanqrcode(View v) {
        if (StringUtils.isNotBlank(id)) {
            scanResult = "";
            Intent openCameraIntent = new Intent(mContext,
                    CaptureActivity.class);
            startActivityForResult(openCameraIntent, 0);
        }
    }

    /**
     * 房屋解绑
     */
    public void handler_undbind(View v) {
        if (mHouseDetailBean != null && StringUtils.isNotBlank(mHouseDetailBean.getQrcode())) {
            mode = "unbind";
            enter_cancel_dialog(mContext, "是否解绑二维码");
        } else {
            toast("该出租房未绑定二维码");
        }
    }

    /**
     * 添加房间
     */
    public void handler_addroom(View v) {
        if (StringUtils.isNotBlank(id)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "房间添加");
            bundle.putString("houseId", id);
            Intent intent = new Intent(mContext, RoomInfoActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 66);
        } else {
            toast("数据加载中...");
        }
    }

    /**
     * 房屋质量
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
        if (resultCode == RESULT_OK) {
            // The scan text comes from the "result" extra. A blank scan starts no bind request.
            scanResult = data.getExtras().getString("result");
            if (StringUtils.isNotBlank(scanResult)) {
                //childThread
                new Thread(new QrcodeBindThread()).start();
            }
        }

        // RESULT_OK is -1, so replies of 66, 68 and 70 never enter the scan branch above.
        if (resultCode == 66 && requestCode == 66) {
            //childThread
            new Thread(new HouseDetailThread()).start();
        }

        if (resultCode == 68 && requestCode == 68) {
            //childThread
            new Thread(new HouseDetailThread()).start();
        }
        // The room detail screen answered 70, so the room at location is dropped locally and the
        // grid is redrawn without a new request.
        if (resultCode == 70 && requestCode == 70) {
            roomList.remove(location);
            initRoom();
        }

    }

    /**
     * Receives OpenCloseThread replies: 200 toasts success, and 300 toasts the server message
     * under "msg".
     */
    Handler openCloseHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    toast("操作成功");
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * Applies a detail reply. On 200 it parses the JSON "result", fills the labels, hazards,
     * options, role-based buttons, QR number, image pager and room grid. On 300 it toasts "msg".
     */
    Handler houseDetailHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    // The old room cells are removed before parsing, and roomList is cleared
                    // below. A reply that parses to null therefore shows only the add-room cell.
                    ll_room_list.removeAllViews();
                    String result = bundle.getString("result");
                    mHouseDetailBean = (HouseDetailBean) stringToJsonObject(result, new TypeToken<HouseDetailBean>() {
                    }.getType());
                    roomList.clear();
                    if (mHouseDetailBean != null) {
                        mobile = mHouseDetailBean.getOwnerMobile();
                        houseOwner = mHouseDetailBean.getHouseOwner();
                        if (StringUtils.isNotBlank(houseOwner)) {
                            tv_hosuerowner.setText(houseOwner);
                        }

                        if (StringUtils.isNotBlank(mobile)) {
                            tv_mobile.setText(mobile);
                        }
                        // The hazard list is replaced rather than appended to, so repeated reloads
                        // do not duplicate records.
                        ffihList.clear();
                        if (ObjectUtil.isNotEmpty(mHouseDetailBean.getFfihList())) {
                            ffihList.addAll(mHouseDetailBean.getFfihList());
                        }
                        tv_address.setText(mHouseDetailBean.getAddress());

                        // configurateOption is a comma separated list of configuration ids.
                        // Matching entries are marked YES; entries missing from the list (all of
                        // them when it is blank) are marked NO.
                        if (StringUtils.isNotBlank(mHouseDetailBean.getConfigurateOption())) {
                            String[] array = mHouseDetailBean.getConfigurateOption().split(",");
                            // The marks apply here if the configuration list is already loaded
                            // when the detail arrives. If ConfigurationThread has not returned
                            // yet, its handler marks the house's options.
                            if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
                                for (CommonSort commonsort : mConfigurationList) {
                                    commonsort.setIsCheck(YesNoEnums.NO.getKey());
                                    for (int i = 0; i < array.length; i++) {
                                        if (commonsort.getId().equals(array[i])) {
                                            commonsort.setIsCheck(YesNoEnums.YES.getKey());
                                        }
                                    }
                                }
                                initConfiguration();
                            }
                        } else if (ObjectUtil.isNotEmpty(mConfigurationList)) {
                            for (CommonSort commonsort : mConfigurationList) {
                                commonsort.setIsCheck(YesNoEnums.NO.getKey());
                            }
                            initConfiguration();
                        }

                        //网格员隐藏隐患
                        SystemUserInfoEnums systemUserInfoEnums = SystemUserInfoEnums.getByKey(mHouseDetailBean.getUserType());
                        if (systemUserInfoEnums == SystemUserInfoEnums.GRIDER) {
                            my_fire.setVisibility(View.GONE);
                        }
                        //防火员隐藏绑定、信息变更
                        if (systemUserInfoEnums == SystemUserInfoEnums.FIREFIGHTER) {
                            my_bind.setVisibility(View.GONE);
                            my_register.setVisibility(View.GONE);
                            my_infoedit.setVisibility(View.GONE);
                        }

                        // The displayed house number is the value after "ewm=" up to the next "&"
                        // or the end. "x?ewm=123&y=2" shows "123", "x?ewm=123" shows "123", and
                        // text without "ewm=" is shown whole.
                        String qrcode = mHouseDetailBean.getQrcode();
                        if (StringUtils.isNotBlank(qrcode)) {
                            int index = qrcode.indexOf("ewm=");
                            if (index > -1) {
                                int index_ = qrcode.indexOf("&", index);
                                if (index_ > -1) {
                                    qrcode = qrcode.substring(index + 4, index_);
                                } else {
                                    qrcode = qrcode.substring(index + 4, qrcode.length());
                                }
                                tv_czfbh.setText(qrcode);
                            } else {
                                tv_czfbh.setText(qrcode);
                            }

                        }
                        // An unknown danger key leaves the previous label text.
                        DangerousEnums dangerousEnums = DangerousEnums.getByKey(mHouseDetailBean.getIsdangerous());
                        if (dangerousEnums != null) {
                            tv_sfwf.setText(dangerousEnums.getValue());
                        }
                        // Reformats a yyyy-MM-dd HH:mm:ss bind time as yyyy-MM-dd, keeping only
                        // the day.
                        if(StringUtils.isNotBlank(mHouseDetailBean.getBindDate())) {
                            tv_spsj.setText(DateUtil.stringToStr(mHouseDetailBean.getBindDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                        }

                        if (ObjectUtil.isNotEmpty(mHouseDetailBean.getRooms())) {
                            roomList.addAll(mHouseDetailBean.getRooms());
                        }

                        // The indicators and pager are rebuilt only when images exist. With an
                        // empty list, the previous images and fileList stay as they were.
                        if (ObjectUtil.isNotEmpty(mHouseDetailBean.getFileList())) {

                            rg_nav_content.removeAllViews();
                            mViewPager.removeAllViews();

                            for (int i = 0; i < mHouseDetailBean.getFileList().size(); i++) {
                                RadioButton rb = (RadioButton) mInflater.inflate(R.layout.image_radiogroup_item, null);
                                // The id equals the index, which the check-change listener relies
                                // on to map a button to a page.
                                rb.setId(i);
                                int width = getResources().getDimensionPixelSize(R.dimen.radiogroup_width);
                                int height = getResources().getDimensionPixelSize(R.dimen.radiogroup_height);
                                rb.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                                rg_nav_content.addView(rb);
                            }

                            fileList.clear();
                            fileList.addAll(mHouseDetailBean.getFileList());
                            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mHouseDetailBean.getFileList());
                            mViewPager.setAdapter(imagePagerAdapter);
                            // Re-checks the page last shown, so a reload keeps the user's
                            // position. This also fires the listener and moves the pager.
                            rg_nav_content.check(mCheckedId);
                        }
                    }

                    // Runs on every successful reply, even when parsing failed, so the grid always
                    // matches roomList.
                    initRoom();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * 二维码绑定
     */
    Handler qrcodeBindHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    //更新租房编号
                    if (mHouseDetailBean != null) {
                        // This keeps handler_undbind working without a reload, because that method
                        // checks the bean's QR code.
                        mHouseDetailBean.setQrcode(scanResult);
                    }
                    String qrcode = scanResult;
                    if (StringUtils.isNotBlank(qrcode)) {
                        int index = qrcode.indexOf("ewm=");
                        if (index > -1) {
                            int index_ = qrcode.indexOf("&", index);
                            if (index_ > -1) {
                                qrcode = qrcode.substring(index + 4, index_);
                            } else {
                                qrcode = qrcode.substring(index + 4, qrcode.length());
                            }
                            tv_czfbh.setText(qrcode);
                        } else {
                            tv_czfbh.setText(qrcode);
                        }
                        // Shows the current time as the bind time, in yyyy-MM-dd HH:mm:ss.
                        tv_spsj.setText(DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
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

    /**
     * A successful unbind clears the shown number and bind time. The bean's QR code is left as it
     * was.
     */
    Handler unbindHouseHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("解绑成功");
                    tv_czfbh.setText("");
                    tv_spsj.setText("");
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * On success it returns result code 72 to the caller and closes this screen.
     */
    Handler deleteHouseHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("删除成功");
                    setResult(72);
                    finish();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * Replies to DeleteRoomThread. On 200 it removes the room at location and redraws the grid, so
     * location must still point at the deleted room.
     */
    Handler roomInfoSaveHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("删除成功");
                    roomList.remove(location);
                    initRoom();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * Stores a fetched configuration list and marks the house's options if the detail has already
     * arrived. Only 200 is handled, so any other code just closes the load dialog.
     */
    Handler configurationHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mConfigurationList.clear();
                        mConfigurationList.addAll(list);
                        // The list was just parsed, so it only needs YES marks. Options the house
                        // lacks keep the isCheck value from the reply.
                        if (mHouseDetailBean != null && StringUtils.isNotBlank(mHouseDetailBean.getConfigurateOption())) {
                            String[] array = mHouseDetailBean.getConfigurateOption().split(",");
                            for (CommonSort commonsort : mConfigurationList) {
                                for (int i = 0; i < array.length; i++) {
                                    if (commonsort.getId().equals(array[i])) {
                                        commonsort.setIsCheck(YesNoEnums.YES.getKey());
                                    }
                                }
                            }
                        }
                        initConfiguration();
                    }
                    break;
            }
        }
    };

    /**
     * Sends the house's public flag together with the current position and the updating user. The
     * creator must set ispublic before starting the thread.
     */
    class OpenCloseThread implements Runnable {
        public String ispublic;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean model = new HouseDetailBean();
                    model.setId(id);
                    model.setIsPublic(ispublic);
                    if (mLatLng != null) {
                        model.setLocationLat(mLatLng.latitude + "");
                        model.setLocationLng(mLatLng.longitude + "");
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

    /**
     * Fetches the full detail for id and hands the reply to houseDetailHandler. It sends nothing
     * when no user id is stored.
     */
    class HouseDetailThread implements Runnable {

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean model = new HouseDetailBean();
                    model.setId(id);
                    StringBuilder parameter = createRequestParameter("400002", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(houseDetailHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the scanned text as the house's QR code URL, along with the current position when
     * known.
     */
    class QrcodeBindThread implements Runnable {

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean model = new HouseDetailBean();
                    model.setId(id);
                    model.setQrCodeUrl(scanResult);
                    if (mLatLng != null) {
                        model.setLocationLat(mLatLng.latitude + "");
                        model.setLocationLng(mLatLng.longitude + "");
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


    /**
     * Sends the house delete request with the user id and current position. deleteHouseHandler
     * closes the screen on success.
     */
    class DeleteHouseThread implements Runnable {

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean houseDetailBean = new HouseDetailBean();
                    houseDetailBean.setId(id);
                    houseDetailBean.setAddUser(userdata.getUserid());
                    if (mLatLng != null) {
                        houseDetailBean.setLocationLat(mLatLng.latitude + "");
                        houseDetailBean.setLocationLng(mLatLng.longitude + "");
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

    /**
     * Sends the unbind request for this house. The reply goes to unbindHouseHandler.
     */
    class UnbindHouseThread implements Runnable {

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean houseDetailBean = new HouseDetailBean();
                    houseDetailBean.setId(id);
                    houseDetailBean.setAddUser(userdata.getUserid());
                    if (mLatLng != null) {
                        houseDetailBean.setLocationLat(mLatLng.latitude + "");
                        houseDetailBean.setLocationLng(mLatLng.longitude + "");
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

    /**
     * roomId must be set before the thread starts, because handler_enter copies it from roomList
     * so the worker does not read the list.
     */
    class DeleteRoomThread implements Runnable {

        public String roomId;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    RoomDetailBean room = new RoomDetailBean();
                    room.setId(roomId);
                    room.setUpdateUser(userdata.getUserid());
                    if (mLatLng != null) {
                        room.setLat(mLatLng.latitude + "");
                        room.setLng(mLatLng.longitude + "");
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


    /**
     * Fetches the configuration options by type. Unlike the other workers, it does not need a
     * stored user.
     */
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
}
