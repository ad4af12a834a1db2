/*
 * Edits an existing rental house record: the form is filled from the house detail, photo list and
 * address passed in the launching intent, the user changes fields, picks structure, build type and
 * configuration options, adds or deletes photos and picks a location, and the update is validated
 * and posted. The configuration, structure and build type lists come from the CommonInfo cache, or
 * from background requests whose answers reach the main thread through the Handler fields. On
 * submit a single-thread executor runs one upload task per new photo in order and then the update
 * task, so the update runs only after every upload has finished. The uploads and the update share
 * fileList and the uploadFailed flag.
 */
package com.zendetra.landlordmanage.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FormPicturesAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 房屋修改
 */
public class HouseChangeActivity extends BaseActivity {

    /**
     * Reference to this activity, used as the context inside listeners and inner Runnable classes.
     */
    HouseChangeActivity mContext = this;
    /**
     * Created anew on each submit; having one thread makes the queued uploads and the final update
     * run strictly one after another.
     */
    private ExecutorService pool;
    /**
     * Reset to false at the start of each submit and set by any failing upload task;
     * HouseChangeThread reads it before sending anything.
     */
    private boolean uploadFailed;

    private FlowGridView mFlowGridView;
    /**
     * Photos shown in the grid. Entries with an id are already stored on the server and hold a
     * server-relative url. Entries without an id hold a local path added on this screen and are
     * uploaded on submit.
     */
    private List<FileDetail> list;
    private FormPicturesAdapter mGridAdapter;

    private TextView et_address;// 租房地址
    private EditTextLinearLayout my_name, my_mobile, my_price, my_maxprice, my_bed, my_rentbrbed, my_floor;
    private TextViewLinearLayoutLeft my_housestructure, my_buildtype;

    /**
     * Each entry's isCheck key holds the YES/NO choice that the configuration grid toggles and
     * that submit reads.
     */
    private List<CommonSort> mConfigurationList = new ArrayList<>();// 房屋配置
    private List<CommonSort> mHousestructureList = new ArrayList<>();// 房屋结构list
    private List<CommonSort> mBuildTypeList = new ArrayList<>();// 建筑类型list

    /**
     * Replaced in init by the "houseDetail" extra when the intent has extras; submit writes the
     * edited values back into this bean before sending it.
     */
    private HouseDetailBean mHouseDetailBean = new HouseDetailBean();// 房屋详情实体

    /**
     * Rebuilt on every submit: stored photos are added directly, and each new photo is appended by
     * UploadImageThread once the server returns its record.
     */
    private List<FileDetail> fileList = new ArrayList<>();// 提交时的照片列表
    /**
     * Set by handler_img_delete before the confirm dialog opens; handler_enter and
     * deleteImageHandler both read it, so it has to stay unchanged while a delete request is
     * running.
     */
    private int index;// 待删除图片的下标

    private LinearLayout ll_structure;// 房屋配置layout
    private LayoutInflater mInflater;// 房屋配置layout控件
    private EditTextLinearLayout my_room;// 房间数量

    /**
     * Set only from the location screen's answer; submit copies them into the bean only when both
     * are non-blank, so otherwise the bean keeps its earlier coordinates.
     */
    private String lat, lng;// 定位经纬度
    private String id;// 租房id

    /**
     * Copied into the bean's house attribute on submit.
     */
    private String selectHouseTypeCodes;
    /**
     * Bounds are set in init to 64/1080 of the screen width.
     */
    private Drawable selectHouseTypeDrawable;
    private Drawable unSelectHouseTypeDrawable;
    private String selectHouseTypeNames = "";

    /**
     * Set by the two picker handlers before the list dialog opens, so handler_list_item_select
     * knows which list the tapped index belongs to.
     */
    private String mode = "";// 当前点击的的模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_change);
        BaseApplication.getInstance().addActivity(this);
        ll_structure = (LinearLayout) findViewById(R.id.ll_structure);
        my_mobile = (EditTextLinearLayout) findViewById(R.id.my_mobile);// 手机
        my_price = (EditTextLinearLayout) findViewById(R.id.my_price);// 期望租金
        my_maxprice = (EditTextLinearLayout) findViewById(R.id.my_maxprice);// 最高价
        my_bed = (EditTextLinearLayout) findViewById(R.id.my_bed);// 总床位
        my_rentbrbed = (EditTextLinearLayout) findViewById(R.id.my_rentbrbed);// 可租床位
        my_room = (EditTextLinearLayout) findViewById(R.id.my_roomnum);// 间数
        my_floor = (EditTextLinearLayout) findViewById(R.id.my_floor);// 楼层
        et_address = (TextView) findViewById(R.id.et_address);// 租房地址
        my_name = (EditTextLinearLayout) findViewById(R.id.my_name);// 姓名
        my_housestructure = (TextViewLinearLayoutLeft) findViewById(R.id.my_housestructure);
        my_buildtype = (TextViewLinearLayoutLeft) findViewById(R.id.my_buildtype);

        // The room count field is hidden; initHouseDetailView still fills it, but submit never
        // reads it.
        my_room.setVisibility(View.GONE);

        mFlowGridView = (FlowGridView) findViewById(R.id.mFlowGridView);

        // initImage has to run before init, because init adds the passed photos to list and
        // notifies the adapter that initImage creates.
        initTitle(R.string.title_housechange);
        initImage();
        init();
    }

    /** 初始化图片信息 */
    private void initImage() {
        // The adapter shares this list, so adding to or removing from it and then calling
        // notifyDataSetChanged is how the grid is updated.
        list = new ArrayList<FileDetail>();
        // 添加底部 增加图片的图片
        mGridAdapter = new FormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();

        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click handler treats position list.size(), one past the last photo, as the
                // add cell. The number of further photos allowed is 9 minus the current count; for
                // example, 4 photos leave room for 5.
                if (position == list.size()) {
                    maxTotal = 9 - position;
                    showPopwindow(mContext, mFlowGridView, maxTotal);
                } else {
                    // Only the tapped photo goes to the browser, as a one-element list.
                    List<String> strList = new ArrayList<>();
                    if (position >= 0 && position < list.size()) {
                        FileDetail filedetail = list.get(position);
                        if (StringUtils.isNotBlank(filedetail.getUrl())) {
                            String url;
                            // A stored photo (one with an id) has a relative url, so the file host
                            // prefix is added; a local photo's path is used unchanged.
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
                        ChangeActivityFunc.enter_activity_slide(mContext,
                                ActivityPictureBrowse.class, bundle);
                    }
                }
            }
        });
    }

    /** 取消添加图片 */
    public void handler_img_delete(View v) {
        // The tag holds the grid position of the tapped delete button; the bounds check ignores a
        // tag that is past the end of the list.
        Integer tag = (Integer) v.getTag();
        if (tag != null && list.size() > tag) {
            index = tag;
            FileDetail model = list.get(index);
            // A stored photo needs a confirmed server delete; a local photo is only dropped from
            // the list.
            if (StringUtils.isNotBlank(model.getId())) {
                enter_cancel_dialog(mContext, "是否删除该图片");
            } else {
                list.remove(index);
                mGridAdapter.notifyDataSetChanged();
            }

        }
    }

    /** 取消 */
    public void handler_cancel(View v) {
        dialog_enter_cancel.dismiss();
    }

    /** 确定 */
    public void handler_enter(View v) {
        // Runs after the user confirms: the photo at the stored index is deleted on the server,
        // and deleteImageHandler dismisses the loading dialog and removes the entry.
        dialog_enter_cancel.dismiss();

        DeleteImageThread deleteImageThread = new DeleteImageThread();
        deleteImageThread.fileDetail = list.get(index);
        LoadDialog.show(mContext, "正在删除...");
        new Thread(deleteImageThread).start();
    }

    private void init() {
        // Reads the house id, address, detail bean and current photo list that the caller placed
        // in the extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("houseId");
            String address = bundle.getString("address");
            mHouseDetailBean = (HouseDetailBean) bundle.getSerializable("houseDetail");
            // When the bean is present, initHouseDetailView overwrites this with the bean's own
            // address.
            et_address.setText(address);
            List<FileDetail> fList = (List<FileDetail>) bundle.getSerializable("list");
            if (ObjectUtil.isNotEmpty(fList)) {
                list.addAll(fList);
                mGridAdapter.notifyDataSetChanged();
            }
        }
        Display display = getWindowManager().getDefaultDisplay();
        // Icon size scales with screen width; for example, 1080 px gives 64 and 720 px gives
        // 720*64/1080 = 42 after integer division.
        int width = display.getWidth();
        selectHouseTypeDrawable = getResources().getDrawable(R.drawable.icon_house_type_select);
        selectHouseTypeDrawable.setBounds(0, 0, width * 64 / 1080, width * 64 / 1080);
        unSelectHouseTypeDrawable = getResources().getDrawable(R.drawable.icon_house_type_unselect);
        unSelectHouseTypeDrawable.setBounds(0, 0, width * 64 / 1080, width * 64 / 1080);

        // If the cache is empty, the list is fetched and configurationHandler builds the grid
        // later; otherwise the grid is built now.
        mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");
        if (ObjectUtil.isEmpty(mConfigurationList)) {
            new Thread(new ConfigurationThread()).start();
        } else {
            initConfigurationView();
        }

        // 房屋结构
        mHousestructureList = CommonInfo.getCommonSortList(mContext, "housestructure");
        if (ObjectUtil.isEmpty(mHousestructureList)) {
            // Fetched in the background; housestructureHandler fills the list and shows the bean's
            // structure label when the answer arrives.
            new Thread(new HousestructureThread()).start();
        }

        // 建筑类型
        mBuildTypeList = CommonInfo.getCommonSortList(mContext, "buildtype");
        if (ObjectUtil.isEmpty(mBuildTypeList)) {
            new Thread(new BuildtypeThread()).start();
        }

        // initHouseDetailView can only match labels in lists that were already cached; lists
        // fetched later get their labels set by their handlers.
        if (mHouseDetailBean != null) {
            initHouseDetailView();
        }

    }

    /** 启动地图定位 */
    public void handler_location(View v) {
        // Request code 65 is the one onActivityResult expects for the location answer.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Intent intent = new Intent(this, ActivityLocation.class);
            startActivityForResult(intent, 65);
        } else {
            // Request code 0 lets onPermissionsGranted know it should retry opening the location
            // screen.
            EasyPermissions.requestPermissions(this, "地图定位需授权使用手机地理位置信息", 0,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 0) {
            // The retry passes a null view, which handler_location does not use.
            handler_location(null);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Any denial sends the user to the permission settings through the base activity.
        gotoPermissionsSetting(null);
    }

    /** 房屋结构 */
    public void handler_housestructure(View v) {
        // An empty list means the cache had nothing and the fetch has not answered yet, or the
        // fetch failed, so the picker is not shown.
        if (ObjectUtil.isEmpty(mHousestructureList)) {
            toast("网络不给力，数据加载中！");
        } else {
            mode = "housestructure";
            showCommonSortList(mContext, "请选择房屋结构", mHousestructureList);
        }
    }

    /** 建筑类型 */
    public void handler_buildtype(View v) {
        if (ObjectUtil.isEmpty(mBuildTypeList)) {
            toast("网络不给力，数据加载中！");
        } else {
            mode = "buildtype";
            showCommonSortList(mContext, "请选择建筑类型", mBuildTypeList);
        }
    }

    public void handler_list_item_select(View v) {
        if (dialog_show_commonSortList != null) {
            dialog_show_commonSortList.dismiss();
        }
        // The tag is the row's index in whichever list mode names; the name is shown and the code
        // is stored in the bean.
        int index = (Integer) v.getTag();
        if ("housestructure".equals(mode)) {
            CommonSort model = mHousestructureList.get(index);
            my_housestructure.setText(model.getName());
            mHouseDetailBean.setHouseStructure(model.getCode());
        }
        if ("buildtype".equals(mode)) {
            CommonSort model = mBuildTypeList.get(index);
            my_buildtype.setText(model.getName());
            mHouseDetailBean.setBuildType(model.getCode());
        }
    }

    /** 提交 */
    public void handler_submit(View v) {
        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 租房地址
        String addresss = et_address.getText().toString();
        // Fields are checked in form order, and the first failure shows a toast and returns.
        // Values that passed earlier checks stay written into the bean.
        if (StringUtils.isBlank(addresss)) {
            toast("请填写出租房地址");
            return;
        } else {
            mHouseDetailBean.setAddress(addresss);
        }

        // Both are reset here so that a retry after a failed upload starts from an empty photo
        // list and a clear flag.
        fileList.clear();
        uploadFailed = false;
        // 定位的经纬度
        if (StringUtils.isNotBlank(lat) && StringUtils.isNotBlank(lng)) {
            mHouseDetailBean.setLat(lat);
            mHouseDetailBean.setLng(lng);
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 房东姓名
        String houseOwner = my_name.getText();
        if (StringUtils.isBlank(houseOwner)) {
            toast("请填写房东姓名");
            return;
        } else {
            mHouseDetailBean.setHouseOwner(houseOwner);
        }

        // 手机号
        String mobile = my_mobile.getText();
        if (StringUtils.isBlank(mobile)) {
            toast("请填写手机号码");
            return;
        } else {
            mHouseDetailBean.setMobile(mobile);
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 期望租金(元)
        String price = my_price.getText();
        if (StringUtils.isBlank(price)) {
            toast("请填写最低价");
            return;
        } else if (price.length() > 9) {
            toast("价格过大请重新填写价格!");
            return;
        } else {
            mHouseDetailBean.setPrice(price);
        }
        //最高价
        String maxprice = my_maxprice.getText();
        // The maximum price is optional; a blank value is stored in the bean as it is.
        if (StringUtils.isNotBlank(maxprice) && maxprice.length() > 9) {
            toast("价格过大请重新填写价格!");
            return;
        } else {
            mHouseDetailBean.setMaxprice(maxprice);
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 楼层
        String floor = my_floor.getText();
        if (StringUtils.isBlank(floor)) {
            toast("请填写楼层数");
            return;
        } else if (floor.length() > 2) {
            toast("楼层数不能大于100");
            return;
        } else {
            mHouseDetailBean.setFloor(floor);
        }

        // 总床位
        String bedNum = my_bed.getText();
        if (StringUtils.isBlank(bedNum)) {
            toast("请填写总床位数");
            return;
        } else if (!StringUtils.isNumeric(bedNum)) {
            toast("总床位数请填写数字");
            return;
        } else {
            mHouseDetailBean.setBedNum(bedNum);
        }

        // 可租床位
        String rentBedNum = my_rentbrbed.getText();
        if (StringUtils.isBlank(rentBedNum)) {
            toast("请填写可租床位数");
            return;
        } else if (!StringUtils.isNumeric(rentBedNum)) {
            toast("可租床位数请填写数字");
            return;
        } else {
            mHouseDetailBean.setRentBedNum(rentBedNum);
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 房屋结构
        if (StringUtils.isBlank(mHouseDetailBean.getHouseStructure())) {
            toast("请选择房间结构");
            return;
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 房屋特征及配置选项
        mHouseDetailBean.setHouseAttr(selectHouseTypeCodes);
        // Checked configuration ids are joined with a trailing comma; for example, ids 3 and 7
        // give "3,7,". If none is checked, the result is an empty string.
        String configurateOption = "";
        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
            for (CommonSort commonSort : mConfigurationList) {
                YesNoEnums yesNoEnums = YesNoEnums.getByKey(commonSort.getIsCheck());
                if (yesNoEnums == YesNoEnums.YES) {
                    configurateOption += commonSort.getId() + ",";
                }
            }
        }
        mHouseDetailBean.setConfigurateOption(configurateOption);

        // The loading dialog stays up until houseChangeHandler dismisses it, unless image
        // processing fails below.
        LoadDialog.show(mContext);
        // 新增图片先逐张上传，已有图片直接提交，最后提交房屋信息
        pool = Executors.newSingleThreadExecutor();
        if (ObjectUtil.isNotEmpty(list)) {
            for (FileDetail model : list) {
                // A photo without an id is new. It is compressed and written to a file here on the
                // main thread, then queued for upload tagged with the bean's id.
                if (StringUtils.isBlank(model.getId())) {
                    UploadImageThread uploadImageThread = new UploadImageThread();
                    uploadImageThread.exampleId = mHouseDetailBean.getId();
                    File mFile;
                    try {
                        Bitmap bitmap = ReadImgToBinary.revitionImageSize(model.getUrl());
                        mFile = bitmapToFile(bitmap, model.getUrl());
                        uploadImageThread.mFile = mFile;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If any image cannot be processed, queued uploads that have not started
                        // are dropped, no update is queued, and the user is asked to choose again.
                        pool.shutdownNow();
                        LoadDialog.dismiss();
                        toast("图片处理失败，请重新选择图片");
                        return;
                    }
                    pool.execute(uploadImageThread);
                } else {
                    // A stored photo is kept in the submission as it is.
                    fileList.add(model);
                }
            }
        }
        // The update is queued last, so it runs after every upload. shutdown lets the queued tasks
        // finish and then releases the thread.
        pool.execute(new HouseChangeThread());
        pool.shutdown();
    }

    @SuppressLint("InflateParams")
    private void initConfigurationView() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ll_structure.removeAllViews();
        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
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
                    @SuppressLint("InflateParams")
                    View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
                    root.setLayoutParams(rlayoutParams);
                    final CheckedTextView ctv = (CheckedTextView) root.findViewById(R.id.icon);
                    final CheckedTextView tvName = (CheckedTextView) root.findViewById(R.id.name);
                    final int k = i + j;
                    if (k < mConfigurationList.size()) {
                        final CommonSort model = mConfigurationList.get(k);
                        int re = 0;
                        // The icon is looked up as a drawable named by the option's spell value.
                        // If no drawable matches, the cell stays invisible with no click listener,
                        // so that option cannot be toggled.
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
                                tvName.setChecked(true);
                            } else {
                                ctv.setChecked(false);
                                tvName.setChecked(false);
                            }

                            root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A click flips both views and writes the matching YES or NO
                                    // key into the model, which submit later reads.
                                    boolean isCheck = !ctv.isChecked();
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

    private void initHouseDetailView() {
        if (mHouseDetailBean != null) {
            // The phone field is filled from the bean's owner mobile, while submit writes the
            // edited value with setMobile.
            my_mobile.setText(mHouseDetailBean.getOwnerMobile());
            my_price.setText(mHouseDetailBean.getPrice());
            my_maxprice.setText(mHouseDetailBean.getMaxprice());
            my_room.setText(mHouseDetailBean.getRoom());
            my_floor.setText(mHouseDetailBean.getFloor());
            et_address.setText(mHouseDetailBean.getAddress());
            my_name.setText(mHouseDetailBean.getHouseOwner());
            my_bed.setText(mHouseDetailBean.getBedNum());
            my_rentbrbed.setText(mHouseDetailBean.getRentBedNum());
            if (ObjectUtil.isNotEmpty(mHousestructureList)) {
                for (CommonSort commonSort : mHousestructureList) {
                    // The stored code is matched against each entry, and the matching entry's name
                    // is shown.
                    if (commonSort.getCode().equals(mHouseDetailBean.getHouseStructure())) {
                        my_housestructure.setText(commonSort.getName());
                    }
                }
            }
            if (ObjectUtil.isNotEmpty(mBuildTypeList)) {
                for (CommonSort commonSort : mBuildTypeList) {
                    if (commonSort.getCode().equals(mHouseDetailBean.getBuildType())) {
                        my_buildtype.setText(commonSort.getName());
                    }
                }
            }
            // 配置信息，根据配置信息选中
            if (StringUtils.isNotBlank(mHouseDetailBean.getConfigurateOption())) {
                // Saved ids are split on commas. Java's split drops trailing empty strings, so
                // "3,7," gives ["3","7"]. Each matching option is marked YES.
                String[] array = mHouseDetailBean.getConfigurateOption().split(",");
                if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
                    for (CommonSort commonsort : mConfigurationList) {
                        for (int i = 0; i < array.length; i++) {
                            if (commonsort.getId().equals(array[i])) {
                                commonsort.setIsCheck(YesNoEnums.YES.getKey());
                            }
                        }
                    }
                    // The grid is rebuilt only when a saved selection and a loaded list both
                    // exist; otherwise the grid built earlier in init stays.
                    initConfigurationView();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After request 4 succeeds, the image at path is sent to ImageCropActivity with the
            // 4:3 flag, and its answer returns under request 7.
            case 4: {
                if (resultCode == Activity.RESULT_OK) {
                    Intent cropIn = new Intent(this, ImageCropActivity.class);
                    cropIn.putExtra("path", path);
                    cropIn.putExtra("is4_3", true);
                    startActivityForResult(cropIn, 7);
                }
            }
            break;
            case 7: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The cropped image's path is added as a new photo without an id, so the next
                    // submit uploads it.
                    path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        FileDetail model = new FileDetail();
                        model.setUrl(path);
                        list.add(model);
                        mGridAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
            case 65: {
                try {
                    // The location screen answers with result code 65 rather than RESULT_OK.
                    // Exceptions are only logged, so the coordinates may stay unset.
                    if (resultCode == 65 && data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        // 转换经纬度
                        lng = bundle.getString("longitude");
                        lat = bundle.getString("latitude");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 71: {
                // 返回图片: the album screen answers 71 with the picked files under "list"; they
                // are added without an id, so the next submit uploads them.
                if (resultCode == 71 && data != null && data.getExtras() != null) {
                    list.addAll((List<FileDetail>) data.getExtras().getSerializable("list"));
                    mGridAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }

    /**
     * Posts request "000001" for the "buildtype" list. On an exception the error is only logged
     * and the handler is never called, so the list stays empty and the picker keeps showing the
     * loading toast.
     */
    class BuildtypeThread implements Runnable {
        @Override
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("buildtype");
                StringBuilder parameter = createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(buildtypeHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request as BuildtypeThread for the "housestructure" list; its answer goes to
     * housestructureHandler.
     */
    class HousestructureThread implements Runnable {
        @Override
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("housestructure");
                StringBuilder parameter = createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(housestructureHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs last on the submit executor. If any upload failed it reports failure without sending;
     * otherwise it posts the bean as request "200003".
     */
    class HouseChangeThread implements Runnable {
        @Override
        public void run() {
            if (uploadFailed) {
                sendFailure(houseChangeHandler, "图片上传失败");
                return;
            }
            try {
                UserBean userdata = BaseApplication.getInstance().getUser_2();
                if (userdata != null && StringUtils.isNotBlank(userdata.getId())) {
                    // The bean's previous photo list is cleared unless it is already fileList,
                    // which submit has just cleared and rebuilt. A non-empty fileList then
                    // replaces it, so removed photos are not sent again.
                    if (mHouseDetailBean.getFileList() != null && mHouseDetailBean.getFileList() != fileList) {
                        mHouseDetailBean.getFileList().clear();
                    }
                    if (ObjectUtil.isNotEmpty(fileList)) {
                        mHouseDetailBean.setFileList(fileList);
                    }
                    // The update is attributed to the logged-in user; with no user id, a failure
                    // message is sent instead of a request.
                    mHouseDetailBean.setUpdateUser(userdata.getId());
                    StringBuilder parameter = createRequestParameter("200003",
                            mHouseDetailBean);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(houseChangeHandler, result);
                } else {
                    sendFailure(houseChangeHandler, "修改失败，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(houseChangeHandler, "修改失败，请重试");
            }
        }
    }

    /**
     * Fetches the "configuration" list with request "000001"; configurationHandler caches it and
     * builds the grid.
     */
    class ConfigurationThread implements Runnable {
        @Override
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("configuration");
                StringBuilder parameter = createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(configurationHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads one compressed photo as request "000003". On status "200" it appends the returned
     * record, tagged with the house id, to fileList for HouseChangeThread.
     */
    class UploadImageThread implements Runnable {

        public File mFile;
        public String exampleId;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                Map<String, String> map = createRequestMap("000003", rb);

                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);

                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // The status is compared as a string. Any other status, an unreadable answer or an
                // exception sets uploadFailed, and the update is then not sent.
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        imageFile.setExampleId(exampleId);
                        fileList.add(imageFile);
                        return;
                    }
                }
                uploadFailed = true;
            } catch (Exception e) {
                e.printStackTrace();
                uploadFailed = true;
            }

        }
    }

    /**
     * Posts request "000004" with the photo's record to delete it on the server. An exception is
     * reported to the handler as a 300 failure.
     */
    class DeleteImageThread implements Runnable {

        public FileDetail fileDetail;

        @Override
        public void run() {
            try {
                StringBuilder parameter = createRequestParameter("000004", fileDetail);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(deleteImageHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(deleteImageHandler, "删除失败");
            }
        }
    }

    /**
     * On 200 the photo at the stored index is removed from the grid; on 300 the server's or the
     * local failure message is shown.
     */
    Handler deleteImageHandler = new Handler() {
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    toast("删除成功");
                    list.remove(index);
                    mGridAdapter.notifyDataSetChanged();
                    break;
                case 300:
                    toast(bundle.getString("msg"));
                    break;
            }
        }
    };

    Handler configurationHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");

                    if (StringUtils.isNotBlank(result)) {
                        CommonInfo.updateCommonSortInfo(mContext, result);
                    }

                    // A fresh list has no selections, so the bean's saved ids are applied again
                    // before the grid is rebuilt.
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mConfigurationList.clear();
                        mConfigurationList.addAll(list);
                        if (mHouseDetailBean != null
                                && StringUtils.isNotBlank(mHouseDetailBean.getConfigurateOption())) {
                            String[] array = mHouseDetailBean.getConfigurateOption().split(",");
                            for (CommonSort commonsort : mConfigurationList) {
                                for (int i = 0; i < array.length; i++) {
                                    if (commonsort.getId().equals(array[i])) {
                                        commonsort.setIsCheck(YesNoEnums.YES.getKey());
                                    }
                                }
                            }
                        }
                        initConfigurationView();
                    }
                    break;
            }
        }
    };

    Handler houseChangeHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("修改成功");
                    // Result code 68 tells the caller that the record changed before this screen
                    // closes.
                    setResult(68);
                    finish();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }

        }
    };

    Handler housestructureHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    // The answer is cached, the list contents are replaced, and the bean's
                    // structure code is turned into its name for display.
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (StringUtils.isNotBlank(result)) {
                        CommonInfo.updateCommonSortInfo(mContext, result);
                    }
                    if (ObjectUtil.isNotEmpty(list)) {
                        mHousestructureList.clear();
                        mHousestructureList.addAll(list);
                        if (mHouseDetailBean != null
                                && StringUtils.isNotBlank(mHouseDetailBean.getHouseStructure())) {
                            for (CommonSort commonSort : mHousestructureList) {
                                if (commonSort.getCode().equals(mHouseDetailBean.getHouseStructure())) {
                                    my_housestructure.setText(commonSort.getName());
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    Handler buildtypeHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    if (StringUtils.isNotBlank(result)) {
                        CommonInfo.updateCommonSortInfo(mContext, result);
                    }
                    // The answer is cached, the list contents are replaced, and the bean's build
                    // type code is turned into its name for display.
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mBuildTypeList.clear();
                        mBuildTypeList.addAll(list);
                        if (mHouseDetailBean != null
                                && StringUtils.isNotBlank(mHouseDetailBean.getBuildType())) {
                            for (CommonSort commonSort : mBuildTypeList) {
                                if (commonSort.getCode().equals(mHouseDetailBean.getBuildType())) {
                                    my_buildtype.setText(commonSort.getName());
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

}
