/*
 * Runs a tenant's real-name verification, or the later edit of a verified profile, chosen by
 * whether the saved user's isReal is "1". Camera, crop, ID-card scan and picker results arrive in
 * onActivityResult and fill path, sidContent and typeDataMap. onBindEvent queues one upload per
 * picture on the single-thread mutPool, and each upload stores the returned file id in
 * uploadResultMap. Meanwhile submitHandler polls until the ids it needs exist, then queues the
 * registration or edit request on the same pool. registerHandler receives the server reply on the
 * UI thread and either finishes the screen, shows the message, or offers to resubmit reSubmitMap.
 */
package com.zendetra.landlordmanage.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.intsig.idcardscan.sdk.ResultData;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.SidContent;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.utils.StringUtil;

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
 * Extends BaseActivity, from whose hierarchy come toast, createRequestMap, createRequestParameter,
 * stringToJsonObject, handlerCallback, startNetworkRequest, searchBaseTypeByCache and the
 * user-data preference helpers used below.
 */
public class TenantRegisterPersonActivity2 extends BaseActivity {

    /**
     * Shows the portrait: the cropped camera shot while verifying, or the stored portrait URL when
     * viewing a verified profile.
     */
    ImageView mHeadIv;
    /**
     * Shows the face crop returned by the ID-card scanner, or the stored ID avatar URL, not the
     * full card image.
     */
    ImageView mCardIv;
    /**
     * Downscaled copy of the cropped portrait, kept so onDestroy can recycle it; the view itself
     * gets a separate rotation-corrected bitmap.
     */
    Bitmap recyBit;
    EditText editName;
    EditText editIDCard;
    TextView mzTv;
    TextView hyzkTv;
    TextView whcdTv;
    TextView zzmmTv;
    TextView btnSubmit;
    String deviceToken;
    /**
     * True when photo taps should capture new pictures and the bind button should submit; it
     * starts true for unverified users, and verified users get it only after their first tap on
     * the bind button.
     */
    boolean isCanEdit;
    Activity mContext;
    /**
     * Saved user loaded in getIntentData; when it is null, initView only shows a toast and binds
     * no views.
     */
    Userdata mUserData;
    RelativeLayout mRlCard;
    RelativeLayout mRlHead;
    ImageLoader imageLoader;
    /**
     * Fields read from the latest successful ID-card scan; it stays null until a scan returns a
     * ResultData, and onBindEvent treats null as no card photo given.
     */
    SidContent sidContent;

    /**
     * Last map sent for registration or edit, photo ids included, kept so the 301 dialog can send
     * it again without uploading anything.
     */
    Map<String, Object> reSubmitMap;

    /**
     * Picker choices stored under each bean's own type and read back under the keys mz, hyzk, whcd
     * and zzmm; only codes found under those keys go into the request maps.
     */
    private Map<String, LGTTypeDataBean> typeDataMap = new HashMap<>();

    /**
     * Runs on the UI thread and sequences submission: 110 waits for the registration uploads, 111
     * waits for the edit upload, and 112 starts a resubmit after the 301 dialog.
     */
    Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message's obj is the request map built in onBindEvent or onEditSubmit, or the
            // saved reSubmitMap for 112, and it is passed along unchanged when a poll repeats.
            switch (msg.what) {
                case 110:
                    // Polls every 200 ms until all three uploads have stored an id. An upload that
                    // gets a non-200 status or throws removes pending 110 messages, which ends the
                    // polling.
                    if (uploadResultMap.get("3") == null
                            || uploadResultMap.get("2") == null
                            || uploadResultMap.get("1") == null) {
                        Message message = Message.obtain();
                        message.what = 110;
                        message.obj = msg.obj;
                        sendMessageDelayed(message, 200);
                    } else {
                        // The keys follow the upload fileType: "2" is the portrait, "1" the full
                        // card image, and "3" the ID avatar.
                        final Map<String, Object> map = (Map<String, Object>) msg.obj;
                        map.put("headPhoto", uploadResultMap.get("2"));
                        map.put("idCardPhoto", uploadResultMap.get("1"));
                        map.put("idCardHeadPhoto", uploadResultMap.get("3"));
                        // Saved before sending so that a 301 reply can resend this exact map with
                        // the same ids.
                        reSubmitMap = map;
                        // Queued behind the finished uploads on the same single thread. shutdown
                        // still lets this task run but rejects later ones, so every submission
                        // builds a new pool.
                        mutPool.execute(new RegistThread(map));
                        mutPool.shutdown();
                    }
                    break;
                case 111:
                    // The edit flow only re-uploads the portrait, so only key "2" is awaited here,
                    // and only when a new portrait was taken (path set); a kept portrait sends no
                    // headPhoto.
                    if (!TextUtils.isEmpty(path) && uploadResultMap.get("2") == null) {
                        Message message = Message.obtain();
                        message.what = 111;
                        message.obj = msg.obj;
                        sendMessageDelayed(message, 200);
                    } else {
                        final Map<String, Object> map = (Map<String, Object>) msg.obj;
                        map.put("headPhoto", uploadResultMap.get("2"));
                        reSubmitMap = map;
                        // Same pool handling as the registration branch: EditThread runs after the
                        // portrait upload, and then the pool is shut down.
                        mutPool.execute(new EditThread(map));
                        mutPool.shutdown();
                    }
                    break;
                case 112:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (map != null) {
                        // A fresh executor is needed because the pool that ran the first request
                        // was shut down right after that request was queued.
                        mutPool = Executors.newSingleThreadExecutor();
                        mutPool.execute(new Resubmit(map));
                        mutPool.shutdown();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //异步handler
    Handler registerHandler = new Handler() {
        // Handles the server reply that handlerCallback delivers, with what values 200, 300 and
        // 301 and a bundle carrying msg and result. The loading dialog is dismissed first,
        // whatever the status.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    // The server message is shown before the result is parsed.
                    toast(bundle.getString("msg"));
                    String result = bundle.getString("result");
                    // The reply's result is the updated user, and it replaces the saved user data
                    // before the app-wide user is touched.
                    Userdata user = (Userdata) stringToJsonObject(result,
                            new TypeToken<Userdata>() {
                            }.getType());
                    setUserDataToSharedPreferences(mContext, user);
                    UserBean userBean = BaseApplication.getInstance().getUser_2();
                    // Both ids are copied only when the guid or the id matches the logged-in user.
                    // For example, a reply whose guid matches but whose userId differs updates
                    // userId, and saving under data/user keeps the change across restarts.
                    if (TextUtils.equals(user.getUserGuid(), userBean.getUserGuid())
                            || TextUtils.equals(user.getUserId(), userBean.getUserId())) {
                        userBean.setUserGuid(user.getUserGuid());
                        userBean.setUserId(user.getUserId());
                        BaseApplication.getInstance().setUser(userBean);
                        SharedPreferenceUtils.saveString(mContext, "data", "user", new Gson().toJson(userBean).toString());
                    }
                    // RESULT_OK tells the caller that the verification or edit succeeded.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 300:
                    toast(bundle.getString("msg"));
                    break;
                case 301:
                    // For 301 the dialog lets the user retake the portrait or continue with the
                    // same request.
                    new AlertDialog.Builder(mContext)
                            .setMessage("认证合一不通过,是否继续提交？")
                            .setNegativeButton("重新拍照", new DialogInterface.OnClickListener() {//添加取消
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retaking only replaces path; the user must tap submit again,
                                    // which clears uploadResultMap and uploads every picture anew.
                                    onShowPopupWindowEvent(null);
                                }
                            })
                            .setPositiveButton("继续提交", new DialogInterface.OnClickListener() {//添加确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //继续提交
                                    if (reSubmitMap != null) {
                                        Message message = Message.obtain();
                                        message.obj = reSubmitMap;
                                        message.what = 112;
                                        // Routed through submitHandler so that Resubmit runs on a
                                        // new background pool rather than on the UI thread.
                                        submitHandler.sendMessageDelayed(message, 200);
                                    }
                                }
                            })
                            .create()
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    ExecutorService mutPool;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the picker, 2 the camera, 7 the crop screen, 112 the ID-card
        // scanner.
        switch (requestCode) {
            case 1:  //选择民族、婚姻状况、学历、政治面貌
                // The picker replies with result code 1, not RESULT_OK, which is -1.
                if (resultCode == 1) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        LGTTypeDataBean bean = (LGTTypeDataBean) bundle.get("data");
                        // currentView is the picker TextView tapped in onSelectTypeDataEvent;
                        // storing the bean under its type lets a later pick of the same type
                        // replace the earlier one.
                        currentView.setText(bean.getName());
                        typeDataMap.put(bean.getType(), bean);
                    }
                }
                break;
            case 2:
                // The camera wrote its photo to path, which was set before launch because
                // EXTRA_OUTPUT was given; the crop screen receives that path and answers as
                // request 7.
                if (resultCode == RESULT_OK) {
                    try {
                        Intent cropIn = new Intent(TenantRegisterPersonActivity2.this, ImageCropActivity.class);
                        cropIn.putExtra("path", path);
                        startActivityForResult(cropIn, 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // path now points at the cropped file, which onBindEvent checks for a
                        // portrait and uploadAllPic reads.
                        path = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(path)) {
                            try {
                                recyBit = ReadImgToBinary.revitionImageSize(path);
                                mHeadIv.setScaleType(ImageView.ScaleType.FIT_XY);
                                mHeadIv.setImageBitmap(BitmapUtils.amendRotatePhoto(path, mContext));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 112:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The scanner returns file paths for the full card image and the face
                        // crop, plus a ResultData with the fields it read.
                        String imagePath = data.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
                        String avatarPath = data.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
                        final ResultData result = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
                        System.out.print("");
                        if (result != null) {
                            String birthday = result.getBirthday();
                            String zz = result.getAddress();
                            String mz = result.getNational();
                            String xb = result.getSex();
                            String zjhm = result.getId();
                            String xm = result.getName();
                            final String headPath = avatarPath;
                            final String picString = imagePath;
                            sidContent = new SidContent();
                            if (StringUtils.isNotBlank(birthday)) {
                                // Converts the scanner's date to digits only, for example
                                // 1990年01月02日 becomes 19900102; a blank birthday leaves csrq
                                // unset.
                                String csrq = DateUtil.stringToStr(birthday, "yyyy年MM月dd日", "yyyyMMdd");
                                sidContent.setCsrq(csrq);
                            }
                            // headPath is the face crop that is later uploaded as fileType 3, and
                            // picString is the full card image uploaded as fileType 1.
                            sidContent.setHeadPath(headPath);
                            sidContent.setPicString(picString);
                            sidContent.setMz(mz);
                            sidContent.setXb(xb);
                            sidContent.setXm(xm);
                            sidContent.setZjhm(zjhm);
                            sidContent.setZz(zz);
                        }
                        try {
                            // The scanned name and ID number go into the editable fields, so the
                            // user can still correct them before submitting.
                            editName.setText(sidContent.getXm());
                            editIDCard.setText(sidContent.getZjhm());
                            mCardIv.setScaleType(ImageView.ScaleType.FIT_XY);
                            mCardIv.setImageBitmap(BitmapUtils.amendRotatePhoto(sidContent.getHeadPath(), mContext));
                            // Matches the scanned ethnicity text to a picker bean, so its code is
                            // sent without a manual pick.
                            queryMzInfo();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_person_tenant2);
        mContext = this;
        deviceToken = DeviceUtils.getUniqueId(this);
        // getIntentData has to run first because initView reads mUserData.
        getIntentData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the bitmap from the crop result is recycled here.
        if (recyBit != null) {
            recyBit.recycle();
            recyBit = null;
        }
        if (mutPool != null) {
            // shutdownNow interrupts a running upload or request and drops the tasks still queued.
            mutPool.shutdownNow();
            mutPool = null;
        }
        if (submitHandler != null) {
            // Removing pending 110, 111 and 112 messages stops the polling once the screen is
            // gone, and the null field is what sendUploadFailure checks.
            submitHandler.removeCallbacksAndMessages(null);
            submitHandler = null;
        }
    }

    private void getIntentData() {
        mUserData = getUserDataForSharedPreferences(this);
    }

    private void initView() {
        if (mUserData == null) {
            toast("用户信息错误，请退出登录后重试");
        } else {
            btnSubmit = (TextView) findViewById(R.id.tv_bind);
            btnSubmit.setVisibility(View.VISIBLE);
            btnSubmit.setText("提交认证");
            mRlCard = (RelativeLayout) findViewById(R.id.rl_card);
            mRlHead = (RelativeLayout) findViewById(R.id.rl_people);
            mCardIv = (ImageView) findViewById(R.id.iv_card);
            mHeadIv = (ImageView) findViewById(R.id.iv_people);
            editName = (EditText) findViewById(R.id.edit_name);
            editIDCard = (EditText) findViewById(R.id.edit_idcard);
            mzTv = (TextView) findViewById(R.id.edit_mz);
            hyzkTv = (TextView) findViewById(R.id.edit_hyzk);
            whcdTv = (TextView) findViewById(R.id.edit_whcd);
            zzmmTv = (TextView) findViewById(R.id.edit_zzmm);
            // isReal "1" selects view-only mode: every field is disabled and filled from the saved
            // user until the bind button is tapped.
            if (TextUtils.equals("1", mUserData.getIsReal())) {//已经认证过
                TextView tvTitle = (TextView) findViewById(R.id.tv_title);
                tvTitle.setText("信息修改");
                isCanEdit = false;
                // imageLoader is created only in this branch, and fillPic is reached only from
                // here or from permission request 14, which is requested only here.
                imageLoader = new ImageLoader(this);
                btnSubmit.setText("修改");
                editName.setEnabled(false);
                editIDCard.setEnabled(false);
                mzTv.setEnabled(false);
                hyzkTv.setEnabled(false);
                whcdTv.setEnabled(false);
                zzmmTv.setEnabled(false);
                if (!TextUtils.isEmpty(mUserData.getName())) {
                    editName.setText(mUserData.getName());
                }
                if (!TextUtils.isEmpty(mUserData.getIdCard())) {
                    // The ID number is shown through StringUtil.formartIdCard rather than raw; the
                    // field stays disabled, and onEditSubmit never sends it.
                    editIDCard.setText(StringUtil.formartIdCard(mUserData.getIdCard()));
                }
                if (!TextUtils.isEmpty(mUserData.getMzName())) {
                    mzTv.setText(mUserData.getMzName());
                }
                if (!TextUtils.isEmpty(mUserData.getHyzkName())) {
                    hyzkTv.setText(mUserData.getHyzkName());
                }
                if (!TextUtils.isEmpty(mUserData.getWhcdName())) {
                    whcdTv.setText(mUserData.getWhcdName());
                }
                if (!TextUtils.isEmpty(mUserData.getZzmmName())) {
                    zzmmTv.setText(mUserData.getZzmmName());
                }
                // Stored photos are shown only with storage permission; otherwise request 14
                // brings control back to fillPic through onPermissionsGranted.
                if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    fillPic();
                } else {
                    EasyPermissions.requestPermissions(this, "授权手机存储权限以展示图片", 14, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else {//没有认证
                TextView tvTitle = (TextView) findViewById(R.id.tv_title);
                tvTitle.setText("实名认证");
                // Unverified users start editable, so photo taps open the camera or the scanner.
                isCanEdit = true;
            }
        }
    }

    /**
     * Server photo paths are prefixed with the file host from Constant.getHTTP_FILE_URL, and each
     * image loads only when the field it checks is not empty.
     */
    public void fillPic() {
        if (!TextUtils.isEmpty(mUserData.getHeadPhoto())) {
            mHeadIv.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + mUserData.getHeadPhotoUrl(), mHeadIv, mContext, true, false);
        }
        if (!TextUtils.isEmpty(mUserData.getIdCardPhotoUrl())) {
            mCardIv.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + mUserData.getIdCardHeadPhotoUrl(), mCardIv, mContext, true, false);
        }

    }

    public void onBackEvent(View view) {
        finish();
    }

    /**
     * Tap on the portrait area: in editable mode it captures a new portrait, otherwise it opens
     * the stored portrait in the picture browser.
     */
    public void onShowPopupWindowEvent(View view) {
        if (isCanEdit) {
            //需要申请的权限
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Without all three permissions, request 10 is raised, and onPermissionsGranted calls
            // this method again once they are granted.
            if (EasyPermissions.hasPermissions(mContext, perms)) {
                String status = Environment.getExternalStorageState();
                //判断是否有SD卡,如果有SD卡存放在SD卡
                if (status.equals(Environment.MEDIA_MOUNTED)) {//有SD卡
                    //调用相机
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //创建图片存放路径
                    File file = new File(Constant.SDCARD_BASE_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //创建文件
                    path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
                    // The file is handed over as a content Uri from the app's FileProvider
                    // authority instead of a raw file path.
                    Uri imageUri = FileProvider.getUriForFile(mContext, "com.zendetra.landlordmanage.fileprovider", new File(path));
                    //指定存储图片的位置
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    openCameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    startActivityForResult(openCameraIntent, 2);
                } else {
                    toast("没有存储卡！");
                }
            } else {
                EasyPermissions.requestPermissions(this, "授予以下权限以使用拍照功能", 10, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            if (TextUtils.isEmpty(mUserData.getHeadPhotoUrl())) {
                toast("无图片");
            } else {
                List<String> list = new ArrayList<>();
                // Absolute URLs are used as they are, and relative paths get the file host prefix.
                if (mUserData.getHeadPhotoUrl().contains("http")) {
                    list.add(mUserData.getHeadPhotoUrl());
                } else {
                    list.add(Constant.getHTTP_FILE_URL() + mUserData.getHeadPhotoUrl());
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) list);
                bundle.putInt("CURRENT", 1);
                ChangeActivityFunc.enter_activity_slide(this, ActivityPictureBrowse.class, bundle);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 10) {
            onShowPopupWindowEvent(null);
        } else if (requestCode == 11) {
            onIdcardImaClick(null);
        } else if (requestCode == 14) {
            fillPic();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Any denial, whatever the request code, goes to gotoPermissionsSetting.
        gotoPermissionsSetting(null);
    }

    /**
     * Tap on the ID-card area: in editable mode it starts the scanner, whose result arrives as
     * request 112; otherwise it shows the stored ID avatar.
     */
    public void onIdcardImaClick(View view) {
        if (isCanEdit) {
            //需要申请的权限
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(mContext, perms)) {
                Intent intent = new Intent(this, ISCardScanActivity.class);
                intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/"); // 出错日志文件路径，可以不设置
                intent.putExtra("EXTRA_KEY_COLOR_MATCH", Color.RED); // 边框没匹配到身份证时的颜色，可以不设置
                intent.putExtra("EXTRA_KEY_COLOR_NORMAL", Color.GREEN);  // 边框匹配到身份证时的颜色，可以不设置
                intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_INTSIG_APP_KEY");  // 在合合信息申请的appkey
                intent.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别"); //中文识别提示
                startActivityForResult(intent, 112);
            } else {
                EasyPermissions.requestPermissions(this, "授予以下权限以使用身份证识别功能", 11, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // Uses the ID avatar URL, the same one fillPic loads into mCardIv.
            if (TextUtils.isEmpty(mUserData.getIdCardHeadPhotoUrl())) {
                toast("无图片");
            } else {
                List<String> list = new ArrayList<>();
                if (mUserData.getIdCardHeadPhotoUrl().contains("http")) {
                    list.add(mUserData.getIdCardHeadPhotoUrl());
                } else {
                    list.add(Constant.getHTTP_FILE_URL() + mUserData.getIdCardHeadPhotoUrl());
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) list);
                bundle.putInt("CURRENT", 1);
                ChangeActivityFunc.enter_activity_slide(this, ActivityPictureBrowse.class, bundle);
            }
        }
    }

    public void onSelectTypeDataEvent(View view) {
        // The tapped view is kept so the picker result can be written into it, and its tag names
        // the type list to show.
        currentView = (TextView) view;
        String type = (String) view.getTag();
        Intent intent = new Intent();
        intent.setClass(mContext, LGTSelectItemTypeDataActivity.class);
        intent.putExtra("TYPE", type);
        startActivityForResult(intent, 1);
    }

    TextView currentView;

    /**
     * The bind button has three roles. In view-only mode the first tap unlocks the portrait and
     * the pickers, and a second tap submits the edit; for unverified users it validates the form
     * and submits registration.
     */
    public void onBindEvent(View view) {
        if (!isCanEdit) {
            isCanEdit = true;
            btnSubmit.setText("提交修改");
            // Name, ID number and the card stay locked in edit mode; only the portrait and the
            // four pickers can change.
            mRlCard.setEnabled(false);
            mRlHead.setEnabled(true);
            mzTv.setEnabled(true);
            hyzkTv.setEnabled(true);
            whcdTv.setEnabled(true);
            zzmmTv.setEnabled(true);
        } else {
            if (TextUtils.equals("1", mUserData.getIsReal())) {
                //修改提交
                LoadDialog.show(this);
                mutPool = Executors.newSingleThreadExecutor();
                uploadAllPic();
                onEditSubmit();
            } else {
                //验证提交
                if (TextUtils.isEmpty(path)) {
                    toast("请上传人像照");
                } else if (sidContent == null) {
                    toast("请上传身份证证件照片");
                } else {
                    String name = editName.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        toast("请输入姓名");
                    } else {
                        String idCard = editIDCard.getText().toString();
                        if (TextUtils.isEmpty(idCard)) {
                            toast("请输入身份证");
                        } else {
                            LoadDialog.show(this);
                            // A new pool for each submission, because the previous one was shut
                            // down.
                            mutPool = Executors.newSingleThreadExecutor();
                            uploadAllPic();
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", name);
                            map.put("idCard", idCard);
                            // Only picked types are sent, and a scanned ethnicity matched by
                            // queryMzInfo counts as picked.
                            if(typeDataMap.get("mz")!=null){
                                map.put("mz", typeDataMap.get("mz").getCode());
                            }
                            if(typeDataMap.get("hyzk")!=null){
                                map.put("hyzk", typeDataMap.get("hyzk").getCode());
                            }
                            if(typeDataMap.get("whcd")!=null){
                                map.put("whcd", typeDataMap.get("whcd").getCode());
                            }
                            if(typeDataMap.get("zzmm")!=null){
                                map.put("zzmm", typeDataMap.get("zzmm").getCode());
                            }
                            Message message = Message.obtain();
                            message.what = 110;
                            message.obj = map;
                            // Polling starts after one second, then repeats every 200 ms until all
                            // three ids exist.
                            submitHandler.sendMessageDelayed(message, 1000);
                        }
                    }
                }
            }
        }
    }

    private void queryMzInfo() {
        // searchBaseTypeByCache reads the cached mz list without using its type argument.
        LGTTypeDataBean mz = searchBaseTypeByCache("hyzk", sidContent.getMz());
        if (mz == null) {
            //查询民族
            requestMZData();
        } else {
            mzTv.setText(mz.getName());
            typeDataMap.put(mz.getType(), mz);
        }
    }

    private void requestMZData() {
        GSONBean gsonBean = new GSONBean();
        gsonBean.setType("mz");
        // Service 000002 returns the list for type mz; this handler is created on the UI thread,
        // so it can set mzTv directly.
        startNetworkRequest("000002", gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<LGTTypeDataBean> dataList = (List<LGTTypeDataBean>) stringToJsonObject(result,
                                new TypeToken<List<LGTTypeDataBean>>() {
                                }.getType());
                        if (dataList != null) {
                            // The raw JSON is cached under the same file and key that
                            // searchBaseTypeByCache reads.
                            SharedPreferenceUtils.saveString(mContext, "lgt_item_type_data", "mz", result);
                            // Each item whose name contains the scanned text is applied, so the
                            // last match wins here, while the cache lookup returns the first
                            // match; for example, scanned 汉 matches 汉族.
                            for (LGTTypeDataBean item : dataList) {
                                if (item.getName().contains(sidContent.getMz())) {
                                    mzTv.setText(item.getName());
                                    typeDataMap.put(item.getType(), item);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public LGTTypeDataBean searchBaseTypeByCache(String type, String mzStr) {
        String result = SharedPreferenceUtils.getString(this, "lgt_item_type_data", "mz", "");
        List<LGTTypeDataBean> dataList = (List<LGTTypeDataBean>) stringToJsonObject(result,
                new TypeToken<List<LGTTypeDataBean>>() {
                }.getType());
        if (dataList != null) {
            for (LGTTypeDataBean item : dataList) {
                if (item.getName().contains(mzStr)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void onEditSubmit() {
        // Edit requests carry only the picker codes; this runs right after uploadAllPic, and
        // handler 111 adds headPhoto.
        Map<String, Object> map = new HashMap<>();
        if(typeDataMap.get("mz")!=null){
            map.put("mz", typeDataMap.get("mz").getCode());
        }
        if(typeDataMap.get("hyzk")!=null){
            map.put("hyzk", typeDataMap.get("hyzk").getCode());
        }
        if(typeDataMap.get("whcd")!=null){
            map.put("whcd", typeDataMap.get("whcd").getCode());
        }
        if(typeDataMap.get("zzmm")!=null){
            map.put("zzmm", typeDataMap.get("zzmm").getCode());
        }
        Message message = Message.obtain();
        message.what = 111;
        message.obj = map;
        // Waits one second before the first check for the portrait id.
        submitHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Each picture is downscaled, compressed through bitmapBytes with 20 * 1024 (20480), written
     * to its own fixed temp file, and queued on mutPool. The uploads therefore run one after
     * another: portrait, then card image, then ID avatar.
     */
    private void uploadAllPic() {
        // Ids from an earlier submission name the earlier pictures, such as a portrait retaken
        // after 认证合一不通过.
        uploadResultMap.clear();
        // The portrait is uploaded only when a new one was taken, and in edit mode this decides
        // whether 111 waits.
        if (!TextUtils.isEmpty(path)) {//上传人像照
            File mFile;
            Bitmap recyBit;
            UploadImageThread uploadImageThread = new UploadImageThread();
            try {
                recyBit = ReadImgToBinary.revitionImageSize2(path);
                File file = new File(Constant.SDCARD_BASE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Each kind of picture has its own fixed temp file, which the next submission
                // overwrites.
                mFile = BitmapUtils.bytesToImageFile(ReadImgToBinary.bitmapBytes(recyBit, 20 * 1024),
                        Constant.SDCARD_PIC_PATH_TEMP);
                uploadImageThread.mFile = mFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
            mutPool.execute(uploadImageThread);
        }
        // Card uploads need a scan; without sidContent only the portrait is sent.
        if (sidContent != null && !TextUtils.isEmpty(sidContent.getPicString())) {//上传身份证证件照
            File mFile;
            Bitmap recyBit;
            UploadImageThread2 uploadImageThread = new UploadImageThread2();
            try {
                // The card image goes through revitionImageSize3, while both face pictures go
                // through revitionImageSize2.
                recyBit = ReadImgToBinary.revitionImageSize3(sidContent.getPicString());
                File file = new File(Constant.SDCARD_BASE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                mFile = BitmapUtils.bytesToImageFile(ReadImgToBinary.bitmapBytes(recyBit, 20 * 1024),
                        Constant.SDCARD_PIC_PATH_TEMP2);
                uploadImageThread.mFile = mFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
            mutPool.execute(uploadImageThread);
        }
        if (sidContent != null && !TextUtils.isEmpty(sidContent.getHeadPath())) {//上传身份证头像
            File mFile;
            Bitmap recyBit;
            UploadImageThread3 uploadImageThread = new UploadImageThread3();
            try {
                recyBit = ReadImgToBinary.revitionImageSize2(sidContent.getHeadPath());
                File file = new File(Constant.SDCARD_BASE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                mFile = BitmapUtils.bytesToImageFile(ReadImgToBinary.bitmapBytes(recyBit, 20 * 1024),
                        Constant.SDCARD_PIC_PATH_TEMP3);
                uploadImageThread.mFile = mFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
            mutPool.execute(uploadImageThread);
        }

    }

    /**
     * Upload results map each fileType ("1", "2", "3") to the server file id; the map is cleared
     * at the start of each submission and read by submitHandler.
     */
    private Map<String, String> uploadResultMap = new HashMap<>();

    /**
     * Called when an upload throws: stops the polling for the upload ids and hands registerHandler
     * a 300, which closes the loading dialog and shows the message. Skipped once onDestroy has
     * cleared submitHandler.
     */
    private void sendUploadFailure() {
        // The local copy keeps the null check and the later calls on the same reference, even if
        // onDestroy clears the field in between.
        Handler handler = submitHandler;
        if (handler != null) {
            handler.removeMessages(110);
            handler.removeMessages(111);
            // The failure goes through registerHandler so that the dialog dismissal and the toast
            // happen on the UI thread.
            Message message = registerHandler.obtainMessage(300);
            Bundle data = new Bundle();
            data.putString("msg", getString(R.string.http_exception));
            message.setData(data);
            message.sendToTarget();
        }
    }

    //上传头像照片
    class UploadImageThread3 implements Runnable {
        /**
         * File to send, set by uploadAllPic from the ID avatar.
         */
        public File mFile;

        @Override
        public void run() {
            // Sends the file with service 000008 and fileType 3. The JSON reply's status and
            // result fields decide success, and a missing field throws JSONException, which ends
            // in sendUploadFailure.
            try {
                Map<String, Object> shuj = new HashMap<>();
                shuj.put("fileType", "3");
                Map<String, String> map = createRequestMap("000008", shuj);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result,
                            new TypeToken<FileDetail>() {
                            }.getType());
                    if (imageFile != null) {
                        // Storing under "3" is what releases the 110 poll, once "1" and "2" are
                        // also present.
                        uploadResultMap.put("3", imageFile.getId());
                        Log.w("UOLOAD_3", imageFile.toString());
                    }
                } else {
                    // On failure: dismiss the dialog and show the message on the UI thread, stop the
                    // remaining uploads, and drop the pending 110 or 111 message so the
                    // registration or edit request is not posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            toast("头像照片上传失败");
                        }
                    });
                    mutPool.shutdownNow();
                    if (submitHandler.hasMessages(110)) {
                        submitHandler.removeMessages(110);
                    }
                    submitHandler.removeMessages(111);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendUploadFailure();
            }
        }
    }

    /**
     * 这个名字包含 （身份证证件照）
     */
    class UploadImageThread2 implements Runnable {
        /**
         * File to send, set by uploadAllPic from the full card image.
         */
        public File mFile;

        @Override
        public void run() {
            try {
                // Same request as the other uploads but with fileType 1; success stores the id
                // under "1", which becomes idCardPhoto.
                Map<String, Object> shuj = new HashMap<>();
                shuj.put("fileType", "1");
                Map<String, String> map = createRequestMap("000008", shuj);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result,
                            new TypeToken<FileDetail>() {
                            }.getType());
                    if (imageFile != null) {
                        uploadResultMap.put("1", imageFile.getId());
                        Log.w("UOLOAD_2", imageFile.toString());
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            toast("头像照片上传失败");
                        }
                    });
                    // shutdownNow also drops the uploads still queued behind this one. The
                    // registration request is not among them, because it is queued only once all
                    // the ids exist.
                    mutPool.shutdownNow();
                    if (submitHandler.hasMessages(110)) {
                        submitHandler.removeMessages(110);
                    }
                    submitHandler.removeMessages(111);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendUploadFailure();
            }
        }
    }

    /**
     * 这个名字包含 （人头照）
     */
    class UploadImageThread implements Runnable {
        /**
         * File to send, set by uploadAllPic from the cropped portrait.
         */
        public File mFile;

        @Override
        public void run() {
            try {
                Map<String, Object> shuj = new HashMap<>();
                // fileType 2 marks the portrait; its id under "2" becomes headPhoto, and it is the
                // only id the edit flow waits for.
                shuj.put("fileType", "2");
                Map<String, String> map = createRequestMap("000008", shuj);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result,
                            new TypeToken<FileDetail>() {
                            }.getType());
                    if (imageFile != null) {
                        uploadResultMap.put("2", imageFile.getId());
                        Log.w("UOLOAD_1", imageFile.toString());
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadDialog.dismiss();
                            toast("头像照片上传失败");
                        }
                    });
                    // Stopping the pool and removing 111 here also ends an edit submission, since
                    // this upload is the only thing an edit waits for.
                    mutPool.shutdownNow();
                    if (submitHandler.hasMessages(110)) {
                        submitHandler.removeMessages(110);
                    }
                    submitHandler.removeMessages(111);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendUploadFailure();
            }
        }
    }

    /**
     * Posts the registration with service 100005, using a map that holds the name, ID number,
     * picked codes and the three photo ids. It runs on mutPool after the uploads, and
     * handlerCallback passes the reply to registerHandler.
     */
    class RegistThread implements Runnable {

        Map<String, Object> map;

        public RegistThread(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public void run() {
            if (map != null) {
                StringBuilder parameter = createRequestParameter("100005", map);
//         ★请求网络★
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(registerHandler, result);
            }
        }
    }

    //修改提交
    class EditThread implements Runnable {

        Map<String, Object> map;

        public EditThread(Map<String, Object> map) {
            this.map = map;
        }

        /**
         * Posts the edit with service 100004 and hands the reply to registerHandler, so a
         * successful edit also refreshes the saved user and closes the screen.
         */
        @Override
        public void run() {
            if (map != null) {
                StringBuilder parameter = createRequestParameter("100004", map);
//         ★请求网络★
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);

                handlerCallback(registerHandler, result);

            }
        }

    }

    //继续提交
    class Resubmit implements Runnable {

        Map<String, Object> map;

        public Resubmit(Map<String, Object> map) {
            this.map = map;
        }

        /**
         * Posts the saved map with service 100007 after the user chose to continue from the 301
         * dialog; the photo ids are reused, so nothing is uploaded again.
         */
        @Override
        public void run() {
            if (map != null) {
                StringBuilder parameter = createRequestParameter("100007", map);
//         ★请求网络★
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(registerHandler, result);

            }
        }

    }
}
