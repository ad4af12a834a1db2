/*
 * Edits or creates one room of a rental house: the form starts from an optional RoomDetailBean
 * passed in the intent extras, shows its pictures in a grid, lets the user pick decoration and
 * lease type from lists, and shows facility checkboxes in rows of four. The three lookup lists
 * come from the CommonInfo cache or, if that is empty, from background requests whose results
 * reach the UI thread through Handlers. On submit the form is validated, new local pictures are
 * uploaded one by one on a single-thread executor, and the save request is queued last so it sees
 * every upload's outcome. A successful save returns result code 66 and finishes the screen.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FormPicturesAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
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

public class RoomInfoActivity extends BaseActivity {

    /**
     * Container that initConfiguration fills with one horizontal row per four facility items.
     */
    private LinearLayout ll_structure;
    /**
     * Created anew on every submit; the single worker runs the picture uploads and then the save,
     * in that order.
     */
    private ExecutorService pool;
    /**
     * Shared flag between the upload tasks and RoomInfoSaveThread; reset to false at each submit,
     * set by any failed picture step, and checked before saving.
     */
    private boolean uploadFailed;
    /**
     * Holds "leaseType" or "decoration" so the one list-item callback knows which list the tapped
     * position belongs to.
     */
    private String select_mode;// 当前选择的列表类型
    RoomInfoActivity mContext = this;
    /**
     * Facility items; each item's isCheck value is the checkbox state, and submit reads it back to
     * build the comma-separated id string.
     */
    private List<CommonSort> mConfigurationList = new ArrayList<>();
    private EditTextLinearLayout my_roomNum, my_roomGalleryFul, my_roomSize, my_price;
    private TextViewLinearLayoutLeft my_decoration, my_leaseType;
    private FlowGridView mFlowGridView;// 上传图片
    private FormPicturesAdapter mGridAdapter;
    /**
     * Set by handler_img_delete and read later by handler_enter and deleteImageHandler, so the
     * confirmed delete removes the same position.
     */
    private int index;// 删除索引
    /**
     * Pictures shown in the grid; entries with an id are already stored on the server, entries
     * without one hold a local path and are uploaded on submit.
     */
    private List<FileDetail> list;// 图片
    private LayoutInflater mInflater;// 勾选框
    private List<CommonSort> mDecorationList = new ArrayList<>();// 装修情况
    private List<CommonSort> mLeaseTypeList = new ArrayList<>();// 出租类型
    /**
     * Never null after init, because the setters in submit and the selection callbacks write into
     * it directly.
     */
    private RoomDetailBean mRoomDetailBean;
    private String houseId;// 房源id
    /**
     * Pictures that will be attached to the save request: server pictures kept as they are plus
     * the results of this submit's uploads.
     */
    private List<FileDetail> fileList = new ArrayList<FileDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups must run before init and initCom, which fill these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_info);
        BaseApplication.getInstance().addActivity(this);
        ll_structure = (LinearLayout) findViewById(R.id.ll_structure);
        my_roomNum = (EditTextLinearLayout) findViewById(R.id.my_roomNum);
        my_roomGalleryFul = (EditTextLinearLayout) findViewById(R.id.my_roomGalleryFul);
        my_roomSize = (EditTextLinearLayout) findViewById(R.id.my_roomSize);
        my_price = (EditTextLinearLayout) findViewById(R.id.my_price);
        my_decoration = (TextViewLinearLayoutLeft) findViewById(R.id.my_decoration);
        my_leaseType = (TextViewLinearLayoutLeft) findViewById(R.id.my_leaseType);
        mFlowGridView = (FlowGridView) findViewById(R.id.mFlowGridView);
        // 百度初始化
        baiduInit();
        init();
        initCom();
    }

    /**
     * Sets up the picture grid, loads facility options, and fills the form from the extras; it
     * must run before initCom, which reads mRoomDetailBean.
     */
    private void init() {
        list = new ArrayList<FileDetail>();
        mGridAdapter = new FormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A position equal to the picture count is the cell after the last picture, used
                // for adding; the remaining quota is nine minus the count, e.g. with 3 pictures
                // the picker may add 6 more.
                if (arg2 == list.size()) {
                    maxTotal = 9 - arg2;
                    showPopwindow(mContext, mFlowGridView, maxTotal);
                } else {
                    List<String> group = new ArrayList<String>();
                    if (arg2 >= 0 && arg2 < list.size()) {
                        FileDetail model = list.get(arg2);
                        if (StringUtils.isNotBlank(model.getUrl())) {
                            String url = "";
                            // Server pictures keep a relative url and need the file base url in
                            // front; local pictures already hold a full local path and are used
                            // unchanged.
                            if (StringUtils.isNotBlank(model.getId())) {
                                url = Constant.getHTTP_FILE_URL() + model.getUrl();
                            } else {
                                url = model.getUrl();
                            }
                            group.add(url);
                        }
                    }
                    // Only one picture is ever put in the group, so the browser opens the tapped
                    // picture alone; a picture with a blank url opens nothing.
                    if (ObjectUtil.isNotEmpty(group)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) group);
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class, bundle);
                    }
                }
            }
        });
        // Uses cached options when present; otherwise ConfigurationThread fetches them and
        // configurationHandler draws the grid.
        mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");
        if (ObjectUtil.isEmpty(mConfigurationList)) {
            new Thread(new ConfigurationThread()).start();
        } else {
            // 显示
            initConfiguration();
        }
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            houseId = bundle.getString("houseId");
            if (StringUtils.isNotBlank(title)) {
                initTitle(title);
            }
            mRoomDetailBean = (RoomDetailBean) bundle.getSerializable("data");
            if (mRoomDetailBean != null) {
                my_roomNum.setText(mRoomDetailBean.getRoomNum());// 房间编号
                my_roomGalleryFul.setText(mRoomDetailBean.getRoomGalleryFul());// 可住人数
                if (mRoomDetailBean.getPrice() != null) {
                    my_price.setText(mRoomDetailBean.getPrice() + "");// 租金
                }
                if (mRoomDetailBean.getRoomSize() != null) {
                    my_roomSize.setText(mRoomDetailBean.getRoomSize() + "");// 房间面积
                }
                if (ObjectUtil.isNotEmpty(mRoomDetailBean.getPhotoList())) {
                    list.addAll(mRoomDetailBean.getPhotoList());
                    mGridAdapter.notifyDataSetChanged();
                }
                // The saved option string lists facility ids separated by commas; each matching
                // item is marked checked before the grid is drawn, e.g. "3,7" checks the items
                // with ids 3 and 7.
                if (StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption())) {
                    String[] conArray = mRoomDetailBean.getConfigurateOption().split(",");
                    // If the cache was empty here, the marking is done instead in
                    // configurationHandler once the fetched list arrives.
                    if (ObjectUtil.isNotEmpty(mConfigurationList)) {
                        if (conArray != null && conArray.length > 0) {
                            for (CommonSort commonSort : mConfigurationList) {
                                for (int i = 0; i < conArray.length; i++) {
                                    if (commonSort.getId().equals(conArray[i])) {
                                        commonSort.setIsCheck(YesNoEnums.YES.getKey());
                                    }
                                }
                            }
                            initConfiguration();
                        }
                    }
                }
            }
        }
        // A screen opened with no data gets an empty bean, so the form creates a new room.
        if (mRoomDetailBean == null) {
            mRoomDetailBean = new RoomDetailBean();
        }
    }

    /**
     * Loads the decoration and lease type lists and shows the names that match the codes saved in
     * the bean; when a list must be fetched, its Handler shows the name later.
     */
    private void initCom() {
        mDecorationList = CommonInfo.getCommonSortList(mContext, "decoration");
        if (ObjectUtil.isEmpty(mDecorationList)) {
            new Thread(new DecorationThread()).start();
        } else if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getDecoration())) {
            for (CommonSort commonSort : mDecorationList) {
                // Matching is by code, and the stored value is the code while the label shows the
                // name.
                if (mRoomDetailBean.getDecoration().equals(commonSort.getCode())) {
                    my_decoration.setText(commonSort.getName());
                }
            }
        }
        mLeaseTypeList = CommonInfo.getCommonSortList(mContext, "leaseType");
        if (ObjectUtil.isEmpty(mLeaseTypeList)) {
            new Thread(new LeaseTypeThread()).start();
        } else if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getLeaseType())) {
            for (CommonSort commonSort : mLeaseTypeList) {
                if (mRoomDetailBean.getLeaseType().equals(commonSort.getCode())) {
                    my_leaseType.setText(commonSort.getName());
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void initConfiguration() {
        // Can run twice, once from init with cached data and again from configurationHandler after
        // a fetch, so the container is emptied first to avoid duplicate rows.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ll_structure.removeAllViews();
        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
            // Row count is the ceiling of size over four, e.g. 10 items give (10+3)/4 = 3 rows,
            // the last holding 2 items and 2 blank cells.
            for (int index = 0; index < (mConfigurationList.size() + 3) / 4; index++) {
                int i = index * 4;
                LinearLayout linearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 4; j++) {
                    // Weight 1 on every cell splits each row into four equal columns.
                    LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    // Inflated without a parent, which the SuppressLint annotation above covers;
                    // layout params are set by hand on the next line.
                    final View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);

                    root.setLayoutParams(rlayoutParams);
                    final CheckedTextView ctv = (CheckedTextView) root.findViewById(R.id.icon);
                    final CheckedTextView tvName = (CheckedTextView) root.findViewById(R.id.name);
                    int k = i + j;
                    if (k < mConfigurationList.size()) {
                        final CommonSort model = mConfigurationList.get(k);
                        int re = 0;
                        if (StringUtils.isNotBlank(model.getSpell())) {
                            // getIdentifier returns 0 when no drawable carries that name, so such
                            // items stay hidden.
                            re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());// 获取图片id
                        }
                        if (re <= 0) {
                            // INVISIBLE rather than GONE keeps the cell's width, so the columns
                            // stay aligned; empty slots in the last row get the same treatment.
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
                                public void onClick(View paramAnonymousView) {
                                    // Toggles both views together and records the new state on the
                                    // model, which is what submit reads; the view state alone is
                                    // not saved.
                                    boolean isCheck = false;
                                    if (!ctv.isChecked()) {
                                        isCheck = true;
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

    /* 删除图片 */
    public void handler_img_delete(View v) {
        // The tag holds the picture's position in list, set by the adapter's delete button.
        Integer tag = (Integer) v.getTag(); // 得到隐藏的值
        if (tag != null && list.size() > tag.intValue()) {
            index = tag;
            FileDetail model = list.get(index);
            // A server picture needs confirmation and a server delete before leaving the list; a
            // local picture is simply dropped.
            if (StringUtils.isNotBlank(model.getId())) {
                enter_cancel_dialog(mContext, "是否删除该图片");
            } else {
                list.remove(index);
                mGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /* 取消关闭对话框 */
    public void handler_cancel(View v) {
        dialog_enter_cancel.dismiss();
    }

    /* 确定关闭对话框 */
    public void handler_enter(View v) {
        // Runs after the confirmation dialog; the picture at the stored index is handed to the
        // delete thread, and deleteImageHandler removes it from the list only on success.
        dialog_enter_cancel.dismiss();
        DeleteImageThread deleteImageThread = new DeleteImageThread();
        deleteImageThread.fileDetail = list.get(index);
        LoadDialog.show(mContext, "正在删除...");
        new Thread(deleteImageThread).start();
    }

    /* 出租类型 */
    public void handler_leaseType(View v) {
        select_mode = "leaseType";
        showCommonSortList(mContext, "请选择出租类型", mLeaseTypeList);
    }

    /* 装修情况 */
    public void handler_decoration(View v) {
        select_mode = "decoration";
        showCommonSortList(mContext, "请选择装修类型", mDecorationList);
    }

    /* 列表选择选中的 */
    public void handler_list_item_select(View v) {
        // The tag is the tapped row's position in whichever list select_mode names; the chosen
        // code goes into the bean and the name into the label.
        if (dialog_show_commonSortList != null) {
            dialog_show_commonSortList.dismiss();
        }
        int index = (Integer) v.getTag(); // 得到隐藏的值
        if ("leaseType".equals(select_mode)) {
            CommonSort model = mLeaseTypeList.get(index);
            my_leaseType.setText(model.getName());
            mRoomDetailBean.setLeaseType(model.getCode());
        }
        if ("decoration".equals(select_mode)) {
            CommonSort model = mDecorationList.get(index);
            my_decoration.setText(model.getName());
            mRoomDetailBean.setDecoration(model.getCode());
        }
    }

    /* 提交房间信息 */
    public void handler_submit(View v) {
        // Checks run in order, house, room number, then occupancy, and the first blank one shows a
        // message and stops the submit.
        if (StringUtils.isBlank(houseId)) {
            this.toast("请选择出租房");
        } else {
            mRoomDetailBean.setHouseId(houseId);
            String roomNum = my_roomNum.getText();
            if (StringUtils.isBlank(roomNum)) {
                this.toast("请填写房间号");
            } else {
                mRoomDetailBean.setRoomNum(roomNum);
                String roomGalleryFul = my_roomGalleryFul.getText();
                if (StringUtils.isBlank(roomGalleryFul)) {
                    this.toast("请填写可住人数");
                } else {
                    mRoomDetailBean.setRoomGalleryFul(roomGalleryFul);
                    /* 房间面积 */
                    String roomSize = my_roomSize.getText();
                    // StringUtils.isNumeric accepts digits only, so a value such as "12.5" or an
                    // empty field leaves the bean's earlier size or price unchanged.
                    if (StringUtils.isNumeric(roomSize)) {
                        mRoomDetailBean.setRoomSize(ObjectUtil.strToInteger(roomSize));
                    }
                    /* 租金 */
                    String price = my_price.getText();
                    if (StringUtils.isNumeric(price)) {
                        mRoomDetailBean.setPrice(ObjectUtil.strToInteger(price));
                    }
                    // Nine characters at most keeps a digit string under the int limit: 999999999
                    // is below 2147483647, while ten digits such as 9999999999 are not.
                    if (price.length() > 9) {
                        this.toast("价格过大请重新填写价格!");
                    } else {
                        /* 设施配置 */
                        String configuration = "";
                        if (ObjectUtil.isNotEmpty(mConfigurationList)) {
                            for (CommonSort commonSort : mConfigurationList) {
                                YesNoEnums yesNoEnums = YesNoEnums.getByKey(commonSort.getIsCheck());
                                if (yesNoEnums == YesNoEnums.YES) {
                                    configuration += commonSort.getId() + ",";
                                }
                            }
                        }
                        mRoomDetailBean.setConfigurateOption(configuration);// 保存勾选的设施类型
                        // Both are reset so a repeated submit starts with no leftover files or
                        // failure flag from the last attempt.
                        fileList.clear();
                        uploadFailed = false;
                        // 执行线程上传
                        LoadDialog.show(mContext);
                        // A single-thread executor runs tasks in submission order, so every upload
                        // finishes, filling fileList or setting uploadFailed, before
                        // RoomInfoSaveThread reads them.
                        pool = Executors.newSingleThreadExecutor();
                        if (ObjectUtil.isNotEmpty(list)) {
                            for (final FileDetail model : list) {
                                // Pictures without an id are local and are resized, written to a
                                // temporary file, and uploaded; pictures with an id are kept as
                                // they are.
                                if (StringUtils.isBlank(model.getId())) {
                                    UploadImageThread uploadImageThread = new UploadImageThread();
                                    uploadImageThread.exampleId = mRoomDetailBean.getId();
                                    try {
                                        // The temporary file name comes from the current time and
                                        // is deleted by the upload task once the server replies.
                                        String filepath = Constant.SDCARD_BASE_PATH + System.currentTimeMillis()
                                                + ".jpg";
                                        Bitmap bit = ReadImgToBinary.revitionImageSize(model.getUrl());
                                        File mFile = bitmapToFile(bit, filepath);
                                        uploadImageThread.mFile = mFile;
                                        uploadImageThread.filepath = filepath;
                                        pool.execute(uploadImageThread);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        uploadFailed = true;
                                        this.toast("图片处理失败");
                                    }
                                } else {
                                    fileList.add(model);
                                }
                            }
                        }
                        // 保存房间信息
                        pool.execute(new RoomInfoSaveThread());
                        // shutdown accepts no new tasks but lets the queued uploads and the save
                        // run to the end.
                        pool.shutdown();// 关闭线程池
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4 is the camera, 7 the crop step that follows it, and 71 the album picker.
        switch (requestCode) {
            case 4: // 拍照
                // A camera photo is passed to cropping, and the crop
                // result comes back under request code 7.
                if (resultCode == RESULT_OK) {
                    Intent in = new Intent(this, ImageCropActivity.class);
                    in.putExtra("path", path);
                    in.putExtra("is4_3", true);
                    startActivityForResult(in, 7);
                }
                break;
            case 7:
                if (resultCode == RESULT_OK && data != null) {
                    // The cropped picture's path replaces the camera path, and the picture enters
                    // the list without an id, so it is uploaded on the next submit.
                    path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        FileDetail model = new FileDetail();
                        model.setUrl(path);
                        list.add(model);
                        mGridAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 71: // 相册
                // The album screen answers 71 with the picked files under "list"; they are added
                // without an id, so they are uploaded on the next submit.
                if (resultCode == 71 && data != null && data.getExtras() != null) {
                    list.addAll((List<FileDetail>) data.getExtras().getSerializable("list"));
                    mGridAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /* 装修情况线程 */
    class DecorationThread implements Runnable {
        @Override
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("decoration");
                // The same request code serves all three lookups; only the type set on the model
                // differs.
                StringBuilder parameter = createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(decorationHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the UI thread with the activity, so handleMessage runs there and may touch views.
     */
    Handler decorationHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200: {
                    String result = bundle.getString("result");
                    // The reply's "result" is parsed as a JSON array of CommonSort; an empty or
                    // unparsable reply leaves the current list as it is.
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        // The list is refilled in place rather than replaced, keeping the same
                        // object that handler_decoration passes to the picker.
                        mDecorationList.clear();
                        mDecorationList.addAll(list);
                        if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getDecoration())) {
                            for (CommonSort commonSort : mDecorationList) {
                                if (mRoomDetailBean.getDecoration().equals(commonSort.getCode())) {
                                    my_decoration.setText(commonSort.getName());
                                }
                            }
                        }
                    }
                }
                    break;
            }
        };
    };

    /* 设施类型线程 */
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

    Handler configurationHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // This handler also closes the loading dialog, whatever the message code.
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200: {
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mConfigurationList.clear();
                        mConfigurationList.addAll(list);
                        // The bean is non-null here because init creates it before onCreate
                        // returns, and this message is handled on the UI thread only afterwards.
                        if (StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption())) {
                            String[] array = mRoomDetailBean.getConfigurateOption().split(",");
                            if (ObjectUtil.isNotEmpty(mConfigurationList)) {
                                if (array != null && array.length > 0) {
                                    for (CommonSort commonSort : mConfigurationList) {
                                        for (int i = 0; i < array.length; i++) {
                                            if (commonSort.getId().equals(array[i])) {
                                                commonSort.setIsCheck(YesNoEnums.YES.getKey());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 显示
                        initConfiguration();
                    }
                }
                    break;
            }
        };
    };

    /* 出租类型线程 */
    class LeaseTypeThread implements Runnable {
        @Override
        public void run() {
            try {
                CommonSort model = new CommonSort();
                model.setType("leaseType");
                StringBuilder parameter = createRequestParameter("000001", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(leaseTypeHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Handler leaseTypeHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200: {
                    String result = bundle.getString("result");
                    List<CommonSort> list = (List<CommonSort>) stringToJsonObject(result, new TypeToken<List<CommonSort>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mLeaseTypeList.clear();
                        mLeaseTypeList.addAll(list);
                        // As with decoration, the saved code is matched to show its name.
                        if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getLeaseType())) {
                            for (CommonSort commonSort : mLeaseTypeList) {
                                if (mRoomDetailBean.getLeaseType().equals(commonSort.getCode())) {
                                    my_leaseType.setText(commonSort.getName());
                                }
                            }
                        }
                    }
                }
                    break;

            }
        };
    };

    // 保存房间信息
    class RoomInfoSaveThread implements Runnable {
        @Override
        public void run() {
            // Any failed upload or failed image preparation stops the save and reports through
            // roomInfoSaveHandler.
            if (uploadFailed) {
                sendFailure(roomInfoSaveHandler, "图片上传失败");
                return;
            }
            try {
                UserBean user = BaseApplication.getInstance().getUser_2();
                // A blank id means a new room, so the creator is set only then; the updating user
                // is set on every save.
                if (StringUtils.isBlank(mRoomDetailBean.getId())) {
                    mRoomDetailBean.setAddUser(user.getId());
                }
                mRoomDetailBean.setUpdateUser(user.getId());
                // The bean's old file list is replaced by an empty one first, so only the pictures
                // collected in fileList during this submit are sent.
                if (mRoomDetailBean.getFileList() != null) {
                    mRoomDetailBean.setFileList(new ArrayList<FileDetail>());
                }
                if (ObjectUtil.isNotEmpty(fileList)) {
                    mRoomDetailBean.setFileList(fileList);
                }
                // 设置经纬度
                if (mLatLng != null) {
                    mRoomDetailBean.setLat(mLatLng.latitude + "");
                    mRoomDetailBean.setLng(mLatLng.longitude + "");
                }
                StringBuilder parameter = createRequestParameter("300007", mRoomDetailBean);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(roomInfoSaveHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                // The failure is posted to the UI thread because the dialog and the toast need it;
                // the handler's own message codes are not used here.
                roomInfoSaveHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialog.dismiss();
                        toast("保存失败");
                    }
                });
            }
        }
    }

    /**
     * A 200 reply shows the server message, returns result code 66 to the caller, and closes the
     * screen; a 300 reply only shows the message so the user can try again.
     */
    Handler roomInfoSaveHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200: {
                    toast(bundle.getString("msg"));
                    setResult(66);// 结果码
                    finish();
                }
                    break;
                case 300: {
                    toast(bundle.getString("msg"));
                }
                    break;

            }
        };
    };

    // 执行上传图片多线程
    class UploadImageThread implements Runnable {
        public File mFile;
        public String filepath;// 文件路径
        /**
         * The room's id, so each uploaded file is linked to the room; it is null for a new room.
         */
        public String exampleId;// 实例id

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                // Request code 000003 goes in the form fields sent along with the file.
                Map<String, String> map = createRequestMap("000003", rb);
                // 上传处理 开始
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // The temporary file is removed once the reply is parsed, before the status is
                // checked, so it is deleted on failure as well.
                if (StringUtils.isNotBlank(filepath)) {
                    ReadImgToBinary.deleteImageFile(filepath);
                }
                // Only a status of "200" adds the picture. A failed upload sets uploadFailed, and
                // the room is then not saved.
                if ("200".equals(status)) {
                    // The file record returned by the server gets the room id and joins the
                    // pictures kept from earlier saves.
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        imageFile.setExampleId(exampleId);
                        fileList.add(imageFile);
                        return;
                    }
                }
                // Reached when the status is not "200" or the reply holds no file record.
                uploadFailed = true;
            } catch (Exception e) {
                e.printStackTrace();
                uploadFailed = true;
            }
        }
    }

    // 执行线程删除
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
            }
        }
    }

    /**
     * Closes the loading dialog shown by handler_enter before acting on the reply.
     */
    Handler deleteImageHandler = new Handler() {
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200: {
                    toast("删除成功");
                    // Removes the entry at the index stored when the delete was requested; a 300
                    // reply leaves the list as it was.
                    list.remove(index);
                    mGridAdapter.notifyDataSetChanged();
                }
                    break;
                case 300: {
                    toast(bundle.getString("msg"));
                }
                    break;
            }
        };
    };

}
