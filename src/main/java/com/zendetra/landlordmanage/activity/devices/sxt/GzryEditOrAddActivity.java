/*
 * Lets the user create a person record with a photo, edit an existing one, or add a stranger to a
 * whitelist, choosing among these by the launch_mode intent extra. onCreate reads the extras and
 * builds the form; edit mode loads the details from the server and keeps the fields locked until
 * the title-bar button is tapped. Photos come from the album (then cropped), the camera, or a
 * device picker, and each returns a file path through onActivityResult that is stored in path.
 * Submitting validates the form, then a single-thread executor uploads the photo first and posts
 * the record second, sharing the uploaded id through fileId, while createHandler reports the
 * outcome on the main thread.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.activity.ImageCropActivity;
import com.zendetra.landlordmanage.activity.devices.PhotoFromDeciceActivity;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.GzryDetail;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.StringUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.custom_camera.camera.PhotoCameraActivity;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * desc: 编辑 或 添加 人员（人脸识别）
 */
public class GzryEditOrAddActivity extends BaseActivity {
    /**
     * 创建模式
     */
    public static final int LAUNCH_MODE_CREATE = 0;
    /** 编辑模式 */
    public static final int LAUNCH_MODE_EDIT = 1;
    /** 陌生人添加至白名单模式 */
    public static final int LAUNCH_MODE_CREATE_2 = 2;
    /**
     * 当前启动模式
     */
    private int mLaunchMode;
    /**
     * 人员详情
     */
    private GzryDetail gzry;
    /**
     * Created in fillDeta; the request-code 2 branch of onPermissionsGranted reuses the same
     * instance.
     */
    private ImageLoader mImageLoader;
    /**
     * Shows the current photo, either loaded from the server URL or decoded from a newly picked
     * path.
     */
    ImageView mImageV;
    /**
     * Last decoded bitmap; onSubmit overwrites it with a second decode of path before compressing.
     */
    Bitmap recyBit;
    /**
     * 编辑或查看
     */
    private boolean isEditStatus;
    /**
     * 菜单按钮
     */
    TextView btnMenu;
    /**
     * Key for the detail query in edit mode.
     */
    String gzryId;
    /**
     * Sent as exId only when non-empty; listId is likewise sent as faceCompareCountId only when
     * non-empty.
     */
    String houseId;
    String listId;
    /**
     * Passed as the "id" extra to the device photo picker.
     */
    String deviceId;
    /**
     * Written by UploadImageThread on the pool thread and read afterwards by CreateThread on the
     * same thread.
     */
    String fileId;
    /**
     * 姓名
     */
    EditTextLinearLayout mEtlName;
    /**
     * 电话
     */
    EditTextLinearLayout mEtlMobile;
    /**
     * 身份证号
     */
    EditTextLinearLayout mEtlIdcard;
    /**
     * 备注
     */
    EditTextLinearLayout mEtlRemark;
    /**
     * getIntentData must run before initView, because initView branches on mLaunchMode and gzry,
     * which are read from the intent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gzry_add_edit);
        //获取上个页面传递过来的数据
        getIntentData();
        //初始化UI
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 6 is the album pick, 7 the crop started from 6, 8 the device photo
        // picker, 19 a camera-style result. Codes 7, 8 and 19 all end by setting path and showing
        // the decoded bitmap.
        switch (requestCode) {
            case 6:
                if (resultCode == RESULT_OK) {
                    Cursor c = null;
                    try {
                        // Resolves the picked content Uri to a file path through the MediaStore
                        // DATA column of the first row; any exception is printed and the crop step
                        // is skipped.
                        Uri selectedImage = data.getData();
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String imagePath = c.getString(columnIndex);

                        Intent cropIn = new Intent(this, ImageCropActivity.class);
                        cropIn.putExtra("path", imagePath);
                        // The cropped image comes back under request 7 instead of the picked path
                        // being used directly.
                        startActivityForResult(cropIn, 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                break;
            case 7:
                //裁剪照片
                if (resultCode == RESULT_OK && data != null) {
                    // Setting path marks that a new photo must be uploaded on submit.
                    path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            recyBit = ReadImgToBinary.revitionImageSize(path);
                            mImageV.setImageBitmap(recyBit);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case 8:
                //设备头像
                if (resultCode == RESULT_OK && data != null) {
                    path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            recyBit = ReadImgToBinary.revitionImageSize(path);
                            mImageV.setImageBitmap(recyBit);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 19:
                if (resultCode == RESULT_OK && data != null) {
                    // This result uses the extra key "result" instead of "path", and the bitmap
                    // goes through amendRotatePhoto instead of revitionImageSize.
                    path = data.getStringExtra("result");
                    try {
                        recyBit = BitmapUtils.amendRotatePhoto(path,this);
                        mImageV.setImageBitmap(recyBit);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 获取上个页面传递过来的数据
     */
    private void getIntentData() {
        // Missing extra falls back to plain create mode.
        mLaunchMode = getIntent().getIntExtra("launch_mode", LAUNCH_MODE_CREATE);
        gzryId = getIntent().getStringExtra("gzry_id");
        houseId = getIntent().getStringExtra("house_id");
        listId = getIntent().getStringExtra("list_id");
        deviceId = getIntent().getStringExtra("device_id");
        // May be null; the create modes use it to pre-fill the form, while edit mode replaces it
        // with the query result.
        gzry = (GzryDetail) getIntent().getSerializableExtra("gzry");
    }

    /**
     * 初始化View
     */
    private void initView() {
        btnMenu = (TextView) findViewById(R.id.tv_bind);
        // The whitelist mode gets its own title and the other modes share one; the button text set
        // here is replaced with "添加" further down for the same mode.
        if (mLaunchMode == LAUNCH_MODE_CREATE_2) {
            initTitle("陌生人添加至白名单");
            btnMenu.setText("提交");
        } else
            initTitle("其他人员");
        // Anchor view for showAtLocation; the popup is built here so it exists before the photo
        // can be tapped.
        screenView = findViewById(R.id.screenView);
        initPopupWindow();
        btnMenu.setVisibility(View.VISIBLE);
        mImageV = (ImageView) findViewById(R.id.photo);
        mEtlName = (EditTextLinearLayout) findViewById(R.id.etl_name);
        mEtlName.setTitleTextSize(15);
        mEtlName.setContentTextSize(15);
        mEtlMobile = (EditTextLinearLayout) findViewById(R.id.etl_phone);
        mEtlMobile.setTitleTextSize(15);
        mEtlMobile.setContentTextSize(15);
        mEtlIdcard = (EditTextLinearLayout) findViewById(R.id.etl_idcard);
        mEtlIdcard.setTitleTextSize(15);
        mEtlIdcard.setContentTextSize(15);
        mEtlRemark = (EditTextLinearLayout) findViewById(R.id.etl_remark);
        mEtlRemark.setTitleTextSize(15);
        mEtlRemark.setContentTextSize(15);
        if (mLaunchMode == LAUNCH_MODE_CREATE) {
            btnMenu.setText("添加");

            if (gzry != null) {
                fillDeta(gzry);
            }
        } else if (mLaunchMode == LAUNCH_MODE_EDIT) {
            // Edit mode starts read-only; onBindEvent unlocks the fields, and queryDetail fills
            // them asynchronously.
            btnMenu.setText("修改");
            mEtlName.setEnable(false);
            mEtlMobile.setEnable(false);
            mEtlIdcard.setEnable(false);
            mEtlRemark.setEnable(false);
            queryDetail();
        } else if (mLaunchMode == LAUNCH_MODE_CREATE_2) {
            btnMenu.setText("添加");

            if (gzry != null) {
                fillDeta(gzry);
            }
        }
    }

    /**
     * 填充详情
     * @param detail 人员详情
     */
    private void fillDeta(GzryDetail detail) {
        // A new ImageLoader is made on each fill.
        mImageLoader = new ImageLoader(this);
        mEtlName.setText(detail.getName());
        mEtlMobile.setText(detail.getMobile());
        // The id card is shown through formartIdCard; onSubmit compares against the same
        // formatting to detect an untouched field.
        mEtlIdcard.setText(StringUtil.formartIdCard(detail.getIdCard()));
        mEtlRemark.setText(detail.getRemark());
        if (!TextUtils.isEmpty(detail.getUrl())) {
            // A URL containing "http" is used as is; otherwise it is appended to
            // Constant.getHTTP_FILE_URL(), so "a/b.jpg" becomes that base followed by "a/b.jpg".
            if (detail.getUrl().contains("http")) {
                mImageLoader.DisplayImage(detail.getUrl(), mImageV, this, true, false);
            } else {
                mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + detail.getUrl(), mImageV, this, true, false);
            }
        }
    }


    /**
     * 标题栏右按钮点击事件，编辑或提交
     * @param view
     */
    public void onBindEvent(View view) {
        //编辑状态
        if (mLaunchMode == LAUNCH_MODE_EDIT && !isEditStatus) {
            // In edit mode the first tap only switches to editing and the second tap submits; the
            // id card field stays locked throughout.
            isEditStatus = true;
            btnMenu.setText("提交");
            mEtlName.setEnable(true);
            mEtlMobile.setEnable(true);
            mEtlIdcard.setEnable(false);
            mEtlRemark.setEnable(true);
        } else {
            // Reached in both create modes, or in edit mode once editing is on.
            onSubmit();
        }
    }

    /**
     * 提交至服务器
     */
    private void onSubmit() {
        // Checks run in order: name, mobile, id card, then photo; the first failure shows a toast
        // and returns before anything is sent.
        String name = mEtlName.getText();
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }
        String mobile = mEtlMobile.getText();
        if (TextUtils.isEmpty(mobile)) {
            toast("请输入联系电话");
            return;
        }
        String idcard = mEtlIdcard.getText();
        // Edit mode shows the stored number masked in a locked field: submit the stored number.
        if (mLaunchMode == LAUNCH_MODE_EDIT && gzry != null && idcard.equals(StringUtil.formartIdCard(gzry.getIdCard()))) {
            idcard = gzry.getIdCard();
        }
        if (TextUtils.isEmpty(idcard)) {
            toast("请输入身份证号");
            return;
        }
        IdCardValidator idCardValidator = new IdCardValidator();
        // Validation also applies to the stored number restored just above.
        boolean isValidFlag = idCardValidator.isValidatedAllIdcard(idcard);
        if (!isValidFlag) {
            toast("身份证号格式错误");
            return;
        }
        String remark = mEtlRemark.getText().toString();
        // Only plain create mode demands a new photo; the other modes can fall back to the
        // existing photoFileId in CreateThread.
        if (mLaunchMode == LAUNCH_MODE_CREATE && TextUtils.isEmpty(path)) {
            toast("请上传照片");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("mobile", mobile);
        map.put("idCard", idcard);
        // gzry here is the detail loaded by queryDetail, whose id identifies the record being
        // changed.
        if (mLaunchMode == LAUNCH_MODE_EDIT) {
            map.put("id", gzry.getId());
        }
        if (!TextUtils.isEmpty(houseId)) {
            map.put("exId", houseId);
        }
        if (!TextUtils.isEmpty(listId)) {
            map.put("faceCompareCountId", listId);
        }
        map.put("remark", remark);

        // This dialog is dismissed by createHandler, or on the photo-failure path below.
        LoadDialog.show(GzryEditOrAddActivity.this);
        // A new single-thread executor per submit guarantees the upload task finishes before
        // CreateThread starts, so CreateThread sees the fileId it wrote.
        pool = Executors.newSingleThreadExecutor();
        if (!TextUtils.isEmpty(path)) {
            GzryEditOrAddActivity.UploadImageThread uploadImageThread = new GzryEditOrAddActivity.UploadImageThread();
            try {
                // The photo is decoded again with revitionImageSize2, turned into bytes by
                // bitmapBytes with 20480, and written to the file at
                // Constant.SDCARD_PIC_PATH_TEMP.
                recyBit = ReadImgToBinary.revitionImageSize2(path);
                // The base directory is created first so the image file has a parent to be written
                // into.
                File file = new File(Constant.SDCARD_BASE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File mFile = BitmapUtils.bytesToImageFile(ReadImgToBinary.bitmapBytes(recyBit, 20480), Constant.SDCARD_PIC_PATH_TEMP);
                // If compressing or writing the file throws, the submit stops here and the user is
                // told.
                uploadImageThread.mFile = mFile;
            } catch (IOException e) {
                e.printStackTrace();
                LoadDialog.dismiss();
                toast("照片处理失败，请重试");
                pool.shutdown();
                return;
            }
            pool.execute(uploadImageThread);
        }

        pool.execute(new GzryEditOrAddActivity.CreateThread(map));
        // shutdown lets the queued tasks run to the end but accepts no new ones.
        pool.shutdown();
    }
    /**
     * 详情查询
     */
    private void queryDetail() {
        LoadDialog.show(this);
        //"id":"主键id"
        Map<String, Object> map = new HashMap<>();
        map.put("id", gzryId);
        // The Handler is built on the main thread, so handleMessage runs there: 200 parses the
        // result and fills the form, 300 shows the server message, and any other code only
        // dismisses the dialog.
        startNetworkRequest("600017", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // Replaces the intent's gzry; onSubmit and CreateThread read this instance
                        // for the id, the id card and photoFileId.
                        gzry = (GzryDetail) stringToJsonObject(result,
                                new TypeToken<GzryDetail>() {
                                }.getType());
                        if (gzry != null) {
                            fillDeta(gzry);
                        }

                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * 提交结果回调
     */
    Handler createHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("提交成功");
                    setResult(RESULT_OK);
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
     * 上传头像线程
     */
    class UploadImageThread implements Runnable {
        /**
         * Set by onSubmit before the task is queued.
         */
        public File mFile;
        public String exampleId;

        @Override
        public void run() {
            // Reset so a failed upload leaves fileId empty, which CreateThread then detects.
            fileId = null;
            try {

                RequestBase rb = new RequestBase();
                // The request map is built from app id "000003" and an empty RequestBase, then
                // sent along with mFile to the POST URL.
                Map<String, String> map = createRequestMap("000003", rb);

                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map,
                        mFile);
                // Reads the string fields result and status; a missing key throws and is caught
                // below, leaving fileId null.
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // fileId is set only when the server answers with status "200" and a parseable
                // FileDetail. On any failure it stays empty.
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        fileId = imageFile.getId();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建接口线程
     */
    class CreateThread implements Runnable {
        Map<String, Object> map;

        public CreateThread(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public void run() {
            try {
                // A non-empty path means the upload task ran before this one, so an empty fileId
                // means it failed and nothing is posted.
                if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(fileId)) {
                    sendFailure(createHandler, "照片上传失败，请重试");
                    return;
                }
                // fileId is empty when no new photo was chosen. EDIT and
                // CREATE_2 then resend the photoFileId the person already has, while CREATE sends
                // fileId as it stands.
                if (mLaunchMode == LAUNCH_MODE_EDIT && gzry != null && TextUtils.isEmpty(fileId)) {
                    map.put("photoFileId", gzry.getPhotoFileId());

                } else if (mLaunchMode == LAUNCH_MODE_CREATE_2 && gzry != null && TextUtils.isEmpty(fileId)) {
                    map.put("photoFileId", gzry.getPhotoFileId());

                } else {
                    map.put("photoFileId", fileId);
                }
                String appid = "";
                // The app id is chosen by mode; the last branch is reached only for a launch_mode
                // value other than 0, 1 or 2.
                if (mLaunchMode == LAUNCH_MODE_CREATE) {
                    appid = "600013";
                } else if (mLaunchMode == LAUNCH_MODE_CREATE_2) {
                    appid = "600021";
                } else if (mLaunchMode == LAUNCH_MODE_EDIT) {
                    appid = "600014";
                } else {
                    toast("数据错误,请退出重新进行操作");
                    return;
                }
                // Builds the parameters from the chosen app id and the map, posts them, and passes
                // the response to createHandler through handlerCallback.
                StringBuilder parameter = createRequestParameter(appid, map);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(createHandler, result);
            } catch (Exception e) {
                // Any exception, such as a network or JSON error, becomes a 300 message with the
                // http_exception string, so the dialog is still dismissed.
                e.printStackTrace();
                Message message = createHandler.obtainMessage(300);
                Bundle bu = new Bundle();
                bu.putString("msg", getString(R.string.http_exception));
                message.setData(bu);
                createHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        Log.w("权限", "onPermissionsGranted_requestCode = " + requestCode + " ,,list = " + list.toString());
        // Code 0 is the album request; the pick returns under request 6.
        if (requestCode == 0) {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 6);
            popupWindow.dismiss();
        } else if (requestCode == 1) {
            // The camera opens only when all three permissions appear in this grant list;
            // otherwise nothing opens and the popup stays up.
            if ((list.contains(Manifest.permission.CAMERA) && list.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) && list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                onTakingPictureEvent();
                popupWindow.dismiss();
            }
        } else if (requestCode == 2 && gzry != null && !TextUtils.isEmpty(gzry.getUrl())) {
            if (gzry.getUrl().contains("http")) {
                mImageLoader.DisplayImage(gzry.getUrl(), mImageV, this, true, false);
            } else {
                mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + gzry.getUrl(), mImageV, this, true, false);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Any denial, whatever the request code, sends the user to the permission settings.
        gotoPermissionsSetting(null);
        Log.w("权限", "onPermissionsDenied_requestCode = " + requestCode + " ,,losr = " + list.toString());
    }
    private View screenView;
    private PopupWindow popupWindow;
    private ExecutorService pool;
    /**
     * Starts empty, so TextUtils.isEmpty(path) means no new photo until a picker returns one.
     */
    protected String path = "";
    /**
     * 初始化Popupwindow
     */
    private void initPopupWindow() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                .window_media_select, null);
        // The fourth argument makes the popup focusable, so it takes touch and key input while
        // shown.
        popupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT,
                true);

        Button photoBtn = (Button) view.findViewById(R.id.btn_media_camera_photo);
        Button albumBtn = (Button) view.findViewById(R.id.btn_media_album);
        Button cancleBtn = (Button) view.findViewById(R.id.btn_media_cancle);
        Button deviceBtn = (Button) view.findViewById(R.id.btn_device);
        View line = view.findViewById(R.id.line_device);

        // The device button and its separator are shown here.
        deviceBtn.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);
        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        //关联设备头像
        deviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GzryEditOrAddActivity.this, PhotoFromDeciceActivity.class);
                intent.putExtra("id", deviceId);
                // The device photo comes back under request 8.
                startActivityForResult(intent, 8);
                popupWindow.dismiss();
            }
        });

        /** 拍照 */
        photoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera needs three permissions under request code 1, and the album needs two
                // under code 0; granted results arrive in onPermissionsGranted.
                EasyPermissions.requestPermissions(GzryEditOrAddActivity.this, "拍照功能需要授予摄像头和手机存储权限", 1, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        /** 相册选择 */
        albumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyPermissions.requestPermissions(GzryEditOrAddActivity.this, "打开相册需要开启存储权限", 0, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        // Restores the full opacity that onShowPopupWindowEvent dimmed to 0.4, however the popup
        // was dismissed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                //当消失时屏幕回到原先的屏幕亮度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * 添加头像
     * @param view
     */
    public void onShowPopupWindowEvent(View view) {
        // Before editing starts, tapping the photo in EDIT mode opens the existing picture in the
        // browser instead of the picker; with no picture it does nothing.
        if (mLaunchMode == LAUNCH_MODE_EDIT && !isEditStatus && gzry != null) {
            if (TextUtils.isEmpty(gzry.getUrl())) {
                return;
            }
            List<String> list = new ArrayList<>();
            if (gzry.getUrl().contains("http")) {
                list.add(gzry.getUrl());
            } else {
                list.add(Constant.getHTTP_FILE_URL() + gzry.getUrl());
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (Serializable) list);
            bundle.putInt("CURRENT", 1);
            ChangeActivityFunc.enter_activity_slide(this, ActivityPictureBrowse.class, bundle);
            return;
        }
        // The int value 0 gives a fully transparent color, so the popup gets a background drawable
        // that draws nothing.
        ColorDrawable dw = new ColorDrawable(0000000000);
        popupWindow.setBackgroundDrawable(dw);

        //当弹出Popupwindow时，背景变半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 40% opacity while the picker is shown.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(screenView, Gravity.BOTTOM, 0, 0);
    }
    /**
     * 拍照处理
     */
    private void onTakingPictureEvent() {
        // The camera result is handled in onActivityResult.
        PhotoCameraActivity.navToCamera(this);
    }
}
