/*
 * Collects a rental check-in application for one tenant of a given house: name, mobile, ID number,
 * an ID-card picture and a portrait, plus up to two co-residents and any number of child rows,
 * then submits it to the server. Pictures come from an ID-card scanner, in-app cameras or a
 * gallery-and-crop flow, all returning through onActivityResult, which records file paths in
 * cardPicPath and peoplePicPath. Choice handlers share currentView: a show handler stores the
 * tapped row, and the matching select handler or picker result writes text and a tag into it,
 * which the row validators later read. On submit, the validated data is packed into a map and
 * three tasks run in order on a single-thread executor: portrait upload, ID-card upload, then the
 * application post, which reads the file ids the uploads stored. The outcome of the post reaches
 * checkInHandler, which closes the loading dialog and either finishes with result code 1 or shows
 * the error text.
 */
package com.zendetra.landlordmanage.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.reflect.TypeToken;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.intsig.idcardscan.sdk.ResultData;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.JKMInfo;
import com.zendetra.landlordmanage.bean.KidBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.PeopleApplyBean;
import com.zendetra.landlordmanage.bean.PeopleTogetherBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.SidContent;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.JKMEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;
import com.zendetra.landlordmanage.view.custom_camera.camera.CameraActivityLand;
import com.zendetra.landlordmanage.view.custom_camera.camera.PhotoCameraActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class PeopleApplyActivity extends BaseActivity {
    /**
     * Intent extra key for the HouseDetailBean; the room list, both uploads and the submit map all
     * dereference that bean.
     */
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";
    /**
     * Optional intent extra holding a JKMInfo; when present it prefills the form, switches ID-card
     * capture to the custom camera, and adds three extra fields to the submitted map.
     */
    public static final String JKM_DETAIL = "JKM_DETAIL";
    /**
     * Target image view for a camera result (request 5), chosen in onShowPopupWindowEvent; its own
     * "card" tag decides whether the photo becomes the ID-card path or the portrait path.
     */
    private ImageView currentPicView;
    /**
     * Row last opened for a has/no, yes/no, sex or relation choice; every show handler sets it and
     * the matching select handler or request-1 result writes into it, so a choice lands on the
     * most recently opened row.
     */
    TextViewLinearLayoutLeft currentView;
    /**
     * Created with no looper argument on the activity's thread, so messages sent by ApplyThread
     * from the executor are handled on the UI thread, where the toast and finish run.
     */
    Handler checkInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String msgs;
            // Dismissed for every message, so any outcome of the apply task ends the loading
            // state.
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("提交成功");
                    // Result code 1 with no data tells the caller that the application was
                    // accepted.
                    setResult(1, null);
                    finish();
                    break;
                case 300:
                    // Error messages carry their text under "msg", as ApplyThread.fail builds
                    // them.
                    msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
                default:
                    break;
            }
        }
    };
    private EditText et_name;
    private EditText et_id_card;
    private EditText et_mobile;
    private TextView mTvMZT;
    ImageView mIvIdCard;
    ImageView mIvPeople;
    private LinearLayout peopleApplyView;
    private TextView peopleCountView;
    private LinearLayout llTzry;
    private LinearLayout llXdrt;
    LinearLayout screenView;
    ScrollView scrollView;

    private List<PeopleApplyBean> mPeopleList = new ArrayList<>();
    /**
     * Holds the inflated applicant form; initView adds exactly one, and onSubmitEvent reads its
     * fields through index 0.
     */
    private List<View> viewList = new ArrayList<>();
    private Activity mContext;
    private HouseDetailBean mHouseDetail;
    private RoomDetailBean mRoomDetail;
    /**
     * A new executor is created on each submit; the upload tasks call shutdownNow on it to drop
     * the queued apply task after a failure.
     */
    ExecutorService pool;
    /**
     * Server file id of the uploaded portrait, written by UploadImageThread and sent by
     * ApplyThread as photoFileId.
     */
    String uploadImaID;

    /**
     * Server file id of the uploaded ID-card picture, written by UploadImageThread2 and sent by
     * ApplyThread as idCardFileId.
     */
    String uploadImaIdCardID;
    /**
     * Picker results from request 1, keyed by the bean's type, so a later pick of the same type
     * replaces the earlier entry.
     */
    private Map<String, Object> typeDataMap = new HashMap<>();


    /**
     * Taken from the JKM_DETAIL extra; stays null when the caller passes none.
     */
    JKMInfo mJKMInfo;

    /**
     * Bottom popup offering camera, album and cancel; built once in initPopupWindow and reused for
     * both pictures.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_apply);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        // Must run before initView, because fillJKMInfo at the end of initView reads mJKMInfo.
        getIntentData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recyBit holds the bitmap decoded after a crop (request 7); recycling it here frees its
        // pixel memory when the activity goes away.
        if (recyBit != null) {
            recyBit.recycle();
            recyBit = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes handled: 112 ID-card scanner, 19 and 20 camera results carrying a "result"
        // path extra, 1 type-data picker, 5 camera, 6 gallery pick, 7 crop.
        switch (requestCode) {
            case 112://身份证
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String picString = data.getStringExtra("EXTRA_KEY_RESULT_IMAGE");//身份证照片路径
                    String headPath = data.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
                    ResultData result = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");//证件信息
                    System.out.print("");

                    if (result != null) {
                        String birthday = result.getBirthday();
                        String zz = result.getAddress();
                        String mz = result.getNational();
                        String xb = result.getSex();
                        String zjhm = result.getId();
                        String xm = result.getName();

                        // A fresh SidContent replaces any earlier scan, so only the latest scan's
                        // fields are kept.
                        sidContent = new SidContent();
                        if (StringUtils.isNotBlank(birthday)) {
                            //将日期转换为 yyyyMMdd格式
                            String csrq = DateUtil.stringToStr(birthday, "yyyy年MM月dd日", "yyyyMMdd");
                            sidContent.setCsrq(csrq);
                        }
                        sidContent.setHeadPath(headPath);
                        sidContent.setPicString(picString);
                        sidContent.setMz(mz);
                        sidContent.setXb(xb);
                        sidContent.setXm(xm);
                        sidContent.setZjhm(zjhm);
                        sidContent.setZz(zz);

                        try {
                            // Name and ID number are copied into the form only when no JKM data
                            // prefilled it; the scanned picture is stored as well.
                            if (mJKMInfo == null) {
                                et_name.setText(sidContent.getXm());
                                et_id_card.setText(sidContent.getZjhm());
                            }
                            // The picture path is kept even when JKM data blocked the text fields,
                            // so the submission still has the scanned ID image.
                            cardPicPath = sidContent.getPicString();
                            mIvIdCard.setScaleType(ImageView.ScaleType.FIT_XY);
                            // If rotation handling throws IOException the preview stays as it was,
                            // but cardPicPath has already taken the new path.
                            mIvIdCard.setImageBitmap(BitmapUtils.amendRotatePhoto(sidContent.getPicString(), mContext));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 19:
                if (data != null) {
                    // A missing extra still overwrites peoplePicPath, with null, while the preview
                    // keeps its old image.
                    peoplePicPath = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(peoplePicPath)) {
                        mIvPeople.setImageBitmap(BitmapFactory.decodeFile(peoplePicPath));
                    }
                }
                break;
            case 20:
                if (data != null) {
                    // Same handling as request 19, but for the ID-card picture and its preview.
                    cardPicPath = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(cardPicPath)) {
                        mIvIdCard.setImageBitmap(BitmapFactory.decodeFile(cardPicPath));
                    }
                }
                break;
            case 1:

                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The picker returns an LGTTypeDataBean under "data"; storing it as the
                        // row's tag is what checkTZRY and checkXDRT later read through getCode.
                        LGTTypeDataBean bean = (LGTTypeDataBean) bundle.get("data");

                        if (bean != null) {
                            currentView.setText(bean.getName());
                            currentView.setTag(bean);
                            typeDataMap.put(bean.getType(), bean);
                        }
                    }
                }

                break;
            case 5://拍照获取照片
                if (resultCode == RESULT_OK) {
                    try {

                        // The photo is read from path, the location of the camera shot;
                        // currentPicView must already have been set by onShowPopupWindowEvent when
                        // the popup opened.
                        currentPicView.setScaleType(ImageView.ScaleType.FIT_XY);
                        currentPicView.setImageBitmap(BitmapUtils.amendRotatePhoto(path, mContext));

                        //身份证还是人像照
                        if ("card".equals(currentPicView.getTag())) {
                            cardPicPath = path;
                        } else {
                            peoplePicPath = path;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 6://相册获取照片
                if (resultCode == RESULT_OK) {
                    try {
                        // Turns the gallery content Uri into a file path through the MediaStore
                        // DATA column, then hands that path to ImageCropActivity under request 7.
                        Uri selectedImage = data.getData();
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = this.getContentResolver().query(selectedImage,
                                filePathColumns, null, null, null);
                        try {
                            // Only the first row is read; the cursor is closed in finally even
                            // when reading it fails.
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            String imagePath = c.getString(columnIndex);

                            Intent cropIn = new Intent(this, ImageCropActivity.class);
                            cropIn.putExtra("path", imagePath);
                            startActivityForResult(cropIn, 7);
                        } finally {
                            c.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7://照片剪切
                if (resultCode == RESULT_OK && data != null) {
                    // A crop result always feeds the portrait, whichever image view opened the
                    // popup.
                    path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            peoplePicPath = path;
                            // The resized bitmap is kept in the field until onDestroy recycles it.
                            recyBit = ReadImgToBinary.revitionImageSize(path);
                            mIvPeople.setImageBitmap(BitmapUtils.amendRotatePhoto(path, mContext));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each extra may be absent, leaving its field null.
            mHouseDetail = (HouseDetailBean) bundle.getSerializable
                    (HOUSE_DETAIL);
            mJKMInfo = (JKMInfo) bundle.getSerializable(JKM_DETAIL);
        }
    }

    private void initView() {
        initTitle("人员申请");
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_top);
        screenView = (LinearLayout) findViewById(R.id.screenView);
        llTzry = (LinearLayout) findViewById(R.id.ll_tzry);
        llXdrt = (LinearLayout) findViewById(R.id.ll_xdrt);
        mIvIdCard = (ImageView) findViewById(R.id.iv_card);
        mIvPeople = (ImageView) findViewById(R.id.iv_people);
        peopleApplyView = (LinearLayout) findViewById(R.id.ll_people);
        // initItemView also binds et_name, et_id_card, et_mobile and mTvMZT, which the scan
        // result, fillJKMInfo and submit use directly.
        View currentView = initItemView();
        peopleApplyView.addView(currentView);
        viewList.add(currentView);
        // The popup and the three choice dialogs are built once here and shared by every row.
        initPopupWindow();
        createYesOrNoDialog();
        createSelectSexDialog();
        createHasOrNoDialog();
        // Runs last so the form fields bound by initItemView already exist.
        fillJKMInfo(mJKMInfo);
    }

    private void fillJKMInfo(JKMInfo mJKMInfo) {
        if (mJKMInfo != null) {
            et_name.setText(mJKMInfo.getName());
            et_mobile.setText(mJKMInfo.getPhone());
            et_id_card.setText(mJKMInfo.getIdcardNo());
            // The level maps through JKMEnums; an unknown level gives null and leaves the status
            // text as it was.
            JKMEnums jkm = JKMEnums.getByKey(mJKMInfo.getLevel());
            if (jkm != null) {
                mTvMZT.setText(jkm.getValue());
            }
        }
    }

    private void initPopupWindow() {
        //弹出层
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mLayoutInflater.inflate(R.layout.window_media_select, null);
        // The final true makes the popup focusable; together with outside touch, a tap elsewhere
        // closes it.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        Button photoBtn = (Button) view.findViewById(R.id.btn_media_camera_photo);
        Button albumBtn = (Button) view.findViewById(R.id.btn_media_album);
        Button cancleBtn = (Button) view.findViewById(R.id.btn_media_cancle);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);


        cancleBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        //拍照
        photoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera capture needs camera and both storage permissions; if any is missing they
                // are requested with code 1, and onPermissionsGranted then opens the camera.
                if (EasyPermissions.hasPermissions(PeopleApplyActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    onTakingPictureEvent();
                } else {
                    EasyPermissions.requestPermissions(PeopleApplyActivity.this, "拍摄功能需授权摄像机和手机存储权限", 1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                // The popup closes whether the camera opened or a permission request started.
                popupWindow.dismiss();
                popupWindow.dismiss();
            }
        });

        //相册
        albumBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album path checks the same three permissions and requests them with code 2,
                // which onPermissionsGranted turns into the gallery pick.
                if (EasyPermissions.hasPermissions(PeopleApplyActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 6);
                } else {
                    EasyPermissions.requestPermissions(PeopleApplyActivity.this, "照片选取功能需授权手机存储权限", 2, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity after the 0.4 dimming set in onShowPopupWindowEvent,
                // however the popup was closed.
                LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Codes match the requestPermissions calls: 0 ID-card capture, 1 camera, 2 gallery.
        if (requestCode == 0) {
            onIdcardImaClick(null);
        } else if (requestCode == 1) {
            onTakingPictureEvent();
        } else if (requestCode == 2) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 6);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Any denial, whatever the request code, sends the user toward the permission settings
        // through the base class.
        gotoPermissionsSetting(null);
    }

    /**
     * Also re-entered with a null view from onPermissionsGranted, so the body must not use view.
     */
    public void onIdcardImaClick(View view) {
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Without JKM data the scanning activity reads the card and can fill name and ID
            // number (request 112); with JKM data those fields are already set, so only a
            // landscape camera shot is taken.
            if (mJKMInfo == null) {
                Intent intent = new Intent(this, ISCardScanActivity.class);
                //身份证照片在sd卡上的存放目录
                intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");

                //识别框匹配时，扫描框的颜色设置
                intent.putExtra("EXTRA_KEY_COLOR_MATCH", 0xFFff0000);
                //识别框不匹配时，扫描框的颜色设置
                intent.putExtra("EXTRA_KEY_COLOR_NORMAL", 0xFF00ff00);
                //sdk授权的appkey
                intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_IDCARD_SCAN_APP_KEY");
                intent.putExtra("EXTRA_KEY_TIPS",
                        "请将身份证放在框内识别");

                startActivityForResult(intent, 112);
            } else {
                CameraActivityLand.navToCamera(this, 1);//拍照

            }
        } else {
            // Code 0 makes onPermissionsGranted call this method again once access is given.
            EasyPermissions.requestPermissions(this, "授予以下权限以使用身份证识别功能", 0, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void onTakingPictureEvent() {
        PhotoCameraActivity.navToCamera(this);
    }

    public void onShowPopupWindowEvent(View view) {
        // A tag other than "card", including no tag at all, selects the portrait view.
        String tag = (String) view.getTag();
        if ("card".equals(tag)) {
            currentPicView = (ImageView) findViewById(R.id.iv_card);
        } else {
            currentPicView = (ImageView) findViewById(R.id.iv_people);
        }
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 40 % opacity while the popup shows; the popup's dismiss listener
        // sets it back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(screenView, Gravity.BOTTOM, 0, 0);
    }

    public void addTZRYEvent(View view) {
        // Co-resident rows are capped at two.
        if (llTzry.getChildCount() >= 2) {
            toast("最多2位同住人员");
        } else {
            llTzry.addView(createTZRYView());

            // The scroll waits 100 ms so the new row has been laid out and llTzry.getBottom
            // includes it.
            scrollView.postDelayed(new Runnable() {
                public void run() {
                    scrollView.smoothScrollTo(0, llTzry.getBottom());
                }
            }, 100);
        }
    }

    public void removeTZRYEvent(View view) {
        if (llTzry.getChildCount() > 0) {
            // The remove control sits two levels below the row root, so its grandparent is the row
            // removed.
            View root = (View) view.getParent().getParent();
            llTzry.removeView(root);
        }
    }

    public void addXDRTEvent(View view) {
        // Child rows have no cap, unlike co-resident rows.
        llXdrt.addView(createXDRTView());
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);

    }

    public void removeXDRTEvent(View view) {
        if (llXdrt.getChildCount() > 0) {
            View root = (View) view.getParent().getParent();
            llXdrt.removeView(root);
        }
    }

    private View createTZRYView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_tzry_apply, null);
        EditTextLinearLayout editTextLinearLayout = (EditTextLinearLayout) view.findViewById(R.id.etll_phone);
        // The phone field takes digits; checkTZRY still demands exactly 11 characters.
        editTextLinearLayout.setEditInputType(InputType.TYPE_CLASS_NUMBER);

        return view;
    }

    private View createXDRTView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_xdrt_apply, null);
        return view;
    }

    public void onShowHasNoDialogEvent(View view) {
        // The dialog opens before currentView is set, which works because the choice only comes on
        // a later tap.
        showHasOrNoDialog.show();
        currentView = (TextViewLinearLayoutLeft) view;
    }

    public void onSelectHasOrNoEvent(View view) {
        String tag = (String) view.getTag();
        showHasOrNoDialog.dismiss();
        // Tag "0" records none ("无"); any other tag records "1" (has).
        if ("0".equals(tag)) {
            currentView.setText("无");
            currentView.setTag("0");
        } else {
            currentView.setText("有");
            currentView.setTag("1");
        }
    }


    public void onShowYesNoDialogEvent(View view) {
        showYesOrNoDialog.show();
        currentView = (TextViewLinearLayoutLeft) view;
    }

    public void onSelectYesOrNoEvent(View view) {
        String tag = (String) view.getTag();
        showYesOrNoDialog.dismiss();
        // Tag "0" records no ("否"); any other tag records "1" (yes), the values checkXDRT stores.
        if ("0".equals(tag)) {
            currentView.setText("否");
            currentView.setTag("0");
        } else {
            currentView.setText("是");
            currentView.setTag("1");
        }
    }

    public void onRelationEvent(View view) {
        currentView = (TextViewLinearLayoutLeft) view;
        Intent intent = new Intent();
        intent.setClass(mContext, LGTSelectItemTypeDataActivity.class);
        // Picker type "lkshgx" lists co-resident relations; the result arrives as request 1 and is
        // written into currentView.
        intent.putExtra("TYPE", "lkshgx");
        startActivityForResult(intent, 1);
    }

    public void onKidRelationEvent(View view) {
        currentView = (TextViewLinearLayoutLeft) view;
        Intent intent = new Intent();
        intent.setClass(mContext, LGTSelectItemTypeDataActivity.class);
        // Picker type "xdgx" lists child relations and returns through the same request-1 path.
        intent.putExtra("TYPE", "xdgx");
        startActivityForResult(intent, 1);
    }

    public void onShowSelectSexDialogEvent(View view) {
        showSelectSexDialog.show();
        currentView = (TextViewLinearLayoutLeft) view;
    }

    public void onSelectSexEvent(View view) {
        String tag = (String) view.getTag();
        showSelectSexDialog.dismiss();
        // Tag "1" records male; any other tag is stored as "2", female.
        if ("1".equals(tag)) {
            currentView.setText("男");
            currentView.setTag("1");
        } else {
            currentView.setText("女");
            currentView.setTag("2");
        }
    }

    public void onShowDateDialogEvent(final View view) {
        String dateStr = ((TextViewLinearLayoutLeft) view).getText().toString();
        String[] date;
        // Text such as "2015-3-8" splits into 2015, 3 and 8 to preset the picker; text without a
        // dash, such as an untouched row, opens it at its default date.
        if (dateStr.contains("-")) {
            date = dateStr.split("-");
            createDateDialog(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        } else {
            createDateDialog();
        }
        datePickerDialog.show();
        datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                ((TextViewLinearLayoutLeft) view).setText(year + "-" + month + "-" + day);
                // checkXDRT reads the tag, not the text, so a birth date counts as chosen only
                // after a pick here.
                view.setTag(year + "-" + month + "-" + day);
            }
        });
    }

    private View initItemView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_for_peopel_apply, null);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_id_card = (EditText) view.findViewById(R.id.et_id_card);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        mTvMZT = (TextView) view.findViewById(R.id.tv_mzt);
        et_id_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation runs only at exactly 18 characters, so shorter input is never checked
                // as typed; a bad number shows a toast but does not block submission.
                if (s.length() == 18) {
                    IdCardValidator idcardValidator = new IdCardValidator();
                    if (!idcardValidator.isValidatedAllIdcard(s.toString())) toast("身份证输入有误");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    public void onSubmitEvent(View view) {
        // A room must be picked with onSelectRoomEvent first.
        if (mRoomDetail == null) {
            LoadDialog.dismiss();
            toast("请选择房间");
            return;
        }
        // Reads through viewList index 0, the same view whose fields initItemView bound.
        String name = ((EditText) viewList.get(0).findViewById(R.id.et_name)).getText().toString();
        if (TextUtils.isEmpty(name)) {
            toast("请输入入住人姓名");
            return;
        }

        String mobile = ((EditText) viewList.get(0).findViewById(R.id.et_mobile)).getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            toast("请输入入住人手机号");
            return;
        }

        // Only the length is tested: "1381234567", ten characters, is rejected, any eleven
        // characters pass.
        if (mobile.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }

        String idCard = ((EditText) viewList.get(0).findViewById(R.id.et_id_card)).getText().toString();
        if (TextUtils.isEmpty(idCard)) {
            toast("请输入入住人身份证号码");
            return;
        }

        String idP = "";
        String photo = "";
        try {
            // Both pictures are required here, so by the time the tasks run both paths are
            // non-empty.
            if (TextUtils.isEmpty(cardPicPath)) {
                toast("请选择证件照");
                return;
            }
            if (TextUtils.isEmpty(peoplePicPath)) {
                toast("请选择人像照");
                return;
            }
            // Both pictures also go inline as Base64 under idCardImage and photoImage, besides the
            // separate file uploads below.
            idP = BitmapUtils.bitmapToBase64(BitmapUtils.amendRotatePhoto(cardPicPath, mContext));
            photo = BitmapUtils.bitmapToBase64(BitmapUtils.amendRotatePhoto(peoplePicPath, mContext));
        } catch (IOException e) {
            e.printStackTrace();
            toast("图片处理失败");
            return;
        }

        // Co-resident rows, then child rows, are validated after the applicant; the first invalid
        // row shows a toast and ends the submission before anything is sent.
        List<PeopleTogetherBean> lfppList = new ArrayList<>();
        if (!checkTZRY(lfppList)) {
            return;
        }
        List<KidBean> lptList = new ArrayList<>();
        if (!checkXDRT(lptList)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("houseId", mHouseDetail.getId());
        map.put("type", "0");
        map.put("status", "1");
        map.put("roomId", mRoomDetail.getId());
        map.put("name", name);
        map.put("mobile", mobile);
        map.put("idCard", idCard);
        map.put("idCardImage", idP);
        map.put("photoImage", photo);
        map.put("lfppList", lfppList);
        map.put("lptList", lptList);
        // With JKM data, three of its values go into the request as mffd, mzt and hmcmyy.
        if (mJKMInfo != null) {
            map.put("mffd", mJKMInfo.getCityNo());
            map.put("mzt", mJKMInfo.getLevel());
            map.put("hmcmyy", mJKMInfo.getReason());
        }
        LoadDialog.show(this);
        // A single-thread executor runs tasks one at a time in submission order: portrait upload,
        // ID-card upload, application. That order is what lets ApplyThread read the ids the
        // uploads stored.
        pool = Executors.newSingleThreadExecutor();
        UploadImageThread uploadImageThread = new UploadImageThread();
        try {
            // The portrait is resized, turned into bytes with 20 * 1024 (20480) as bitmapBytes'
            // size argument, and written to a temp file; the base directory is created first so
            // the write has a place to go. On IOException the task's mFile stays null.
            Bitmap recyBit = ReadImgToBinary.revitionImageSize2(peoplePicPath);
            File file = new File(Constant.SDCARD_BASE_PATH);
            if (!file.exists())
                file.mkdirs();
            File mFile = BitmapUtils.bytesToImageFile(ReadImgToBinary.bitmapBytes(recyBit, 20 * 1024), Constant.SDCARD_PIC_PATH_TEMP);
            uploadImageThread.mFile = mFile;
            // This local bitmap is separate from the recyBit field and is recycled as soon as its
            // bytes are written.
            recyBit.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(peoplePicPath)) {
            pool.execute(uploadImageThread);
        }

        //上传身份证照片
        UploadImageThread2 uploadImageThread2 = new UploadImageThread2();
        try {
            // Same resize-and-write steps as the portrait, using revitionImageSize3 and the second
            // temp path.
            Bitmap recyBit = ReadImgToBinary.revitionImageSize3(cardPicPath);
            File file = new File(Constant.SDCARD_BASE_PATH);
            if (!file.exists())
                file.mkdirs();
            File mFile = BitmapUtils.bytesToImageFile(ReadImgToBinary.bitmapBytes(recyBit, 20 * 1024), Constant.SDCARD_PIC_PATH_TEMP2);
            uploadImageThread2.mFile = mFile;
            recyBit.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(cardPicPath)) {
            pool.execute(uploadImageThread2);
        }


        ApplyThread applyThread = new ApplyThread(map);
        pool.execute(applyThread);
        // shutdown still runs every queued task; it only refuses new ones.
        pool.shutdown();
    }

    /**
     * Uploads the ID-card file with fileType 1 against the house id; on success it stores the
     * returned file id for ApplyThread.
     */
    class UploadImageThread2 implements Runnable {

        public File mFile;

        @Override
        public void run() {
            try {
                Map<String, Object> shuj = new HashMap<>();
                shuj.put("id", mHouseDetail.getId());
                shuj.put("fileType", 1);
                // createRequestMap builds the upload fields from request code "000008" and the id
                // and fileType values.
                Map<String, String> map = createRequestMap("000008",
                        shuj);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(),
                        map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // status is compared as a string; any value other than "200" counts as failure.
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        uploadImaIdCardID = imageFile.getId();
                    }
                } else {
                    // shutdownNow drops the queued ApplyThread, so no application is posted after
                    // a failed upload.
                    pool.shutdownNow();
                    LoadDialog.dismiss();
                    toast("身份证照片上传失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                pool.shutdownNow();
                LoadDialog.dismiss();
                toast("身份证照片上传失败");
            }
        }
    }

    /**
     * Uploads the portrait file with fileType 2; it runs first, so a failure here also cancels the
     * queued ID-card upload and the application.
     */
    class UploadImageThread implements Runnable {

        public File mFile;

        @Override
        public void run() {
            try {
                Map<String, Object> shuj = new HashMap<>();
                shuj.put("id", mHouseDetail.getId());
                shuj.put("fileType", 2);
                Map<String, String> map = createRequestMap("000008",
                        shuj);
                String resultStr = HttpUtil.uploadFile(Constant
                                .getHTTP_POST_URL(),
                        map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        uploadImaID = imageFile.getId();
                    }
                } else {
                    pool.shutdownNow();
                    LoadDialog.dismiss();
                    toast("头像照片上传失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                pool.shutdownNow();
                LoadDialog.dismiss();
                toast("头像照片上传失败");
            }
        }
    }

    /**
     * Posts the application map with request code "400003" after checking that each picture with a
     * path received a file id.
     */
    class ApplyThread implements Runnable {
        Map<String, Object> map;

        public ApplyThread(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public void run() {
            try {
                // An empty id next to a non-empty path means that upload produced no id; the post
                // is abandoned with a message asking to submit again.
                if (TextUtils.isEmpty(uploadImaID)) {
                    if (!TextUtils.isEmpty(peoplePicPath)) {
                        fail("人像照上传失败，请重新提交");
                        return;
                    }
                } else {
                    map.put("photoFileId", uploadImaID);
                }
                if (TextUtils.isEmpty(uploadImaIdCardID)) {
                    if (!TextUtils.isEmpty(cardPicPath)) {
                        fail("证件照上传失败，请重新提交");
                        return;
                    }
                } else {
                    map.put("idCardFileId", uploadImaIdCardID);
                }

                StringBuilder parameter = createRequestParameter("400003",
                        map);
                String result = HttpUtil.doPost(Constant
                        .getHTTP_POST_URL(), parameter);
                // handlerCallback is given checkInHandler and the raw response; handleMessage
                // reacts to what values 200 and 300.
                LoadDialog.dismiss();
                handlerCallback(checkInHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                fail("提交失败");
            }
        }

        // checkInHandler closes the loading dialog and shows text on the main thread.
        private void fail(String text) {
            // what 300 reaches the error branch of checkInHandler, which shows the text from
            // "msg".
            Message message = checkInHandler.obtainMessage(300);
            Bundle bundle = new Bundle();
            bundle.putString("msg", text);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /**
     * Builds one KidBean per child row in llXdrt order and appends it to list; at the first
     * invalid row it shows a toast and returns false, leaving list with the rows before it. The ID
     * number is optional but must be valid when given, while birth date, sex, relation and both
     * local choices are required.
     */
    private boolean checkXDRT(@NonNull List<KidBean> list) {
        boolean flag = true;
        for (int i = 0; i < llXdrt.getChildCount(); i++) {
            KidBean peopleTogetherBean = new KidBean();
            View tzryView = llXdrt.getChildAt(i);
            EditTextLinearLayout nameEt = (EditTextLinearLayout) tzryView.findViewById(R.id.etll_name);
            EditTextLinearLayout jdxxEt = (EditTextLinearLayout) tzryView.findViewById(R.id.etll_jxcs);
            EditTextLinearLayout idCardEt = (EditTextLinearLayout) tzryView.findViewById(R.id.etll_idcard);
            TextViewLinearLayoutLeft birthTv = (TextViewLinearLayoutLeft) tzryView.findViewById(R.id.etll_birthday);
            TextViewLinearLayoutLeft sexTv = (TextViewLinearLayoutLeft) tzryView.findViewById(R.id.tvll_sex);
            TextViewLinearLayoutLeft relaTv = (TextViewLinearLayoutLeft) tzryView.findViewById(R.id.tvll_relation);
            TextViewLinearLayoutLeft jzdTv = (TextViewLinearLayoutLeft) tzryView.findViewById(R.id.tvll_jzd);
            TextViewLinearLayoutLeft wsyTv = (TextViewLinearLayoutLeft) tzryView.findViewById(R.id.tvll_wsyjd);
            if (TextUtils.isEmpty(nameEt.getText())) {
                toast("请输入姓名");
                flag = false;
                break;
            }
            peopleTogetherBean.setXm(nameEt.getText());

            IdCardValidator idCardValidator = new IdCardValidator();
            if(!TextUtils.isEmpty(idCardEt.getText())){
                if (idCardValidator.isValidatedAllIdcard(idCardEt.getText().toString())) {
                    peopleTogetherBean.setSfzh(idCardEt.getText().toString());
                } else {
                    toast("请输入正确的身份证号");
                    return false;
                }
            }

            if (birthTv.getTag() == null) {
                toast("请选择出生日期");
                flag = false;
                break;
            }
            // The birth-date tag is the "year-month-day" string set by onShowDateDialogEvent.
            String jzd = (String) birthTv.getTag();
            peopleTogetherBean.setCsrqstr(jzd);

            if (sexTv.getTag() == null) {
                toast("请选择性别");
                flag = false;
                break;
            }
            String sex = (String) sexTv.getTag();
            peopleTogetherBean.setXb(sex);

            if (relaTv.getTag() == null) {
                toast("请选择关系");
                flag = false;
                break;
            }
            LGTTypeDataBean rela = (LGTTypeDataBean) relaTv.getTag();
            // The relation tag is the LGTTypeDataBean stored by the request-1 result; only its
            // code is sent.
            peopleTogetherBean.setGx(rela.getCode());

            if (jzdTv.getTag() == null) {
                toast("请选择是否在居住地上学");
                flag = false;
                break;
            }
            String jzd1 = (String) jzdTv.getTag();
            peopleTogetherBean.setJxqk(jzd1);

            //在居住地上学时需填写就读学校
            if (TextUtils.equals("1", jzd1)){
                if (TextUtils.isEmpty(jdxxEt.getText())) {
                    toast("请输入就读学校");
                    return false;
                }
                // When the answer is "0" the school field is neither checked nor stored.
                peopleTogetherBean.setJdxx(jdxxEt.getText());
            }

            if (wsyTv.getTag() == null) {
                toast("请选择是否在本地卫生院建档");
                flag = false;
                break;
            }
            String wsy = (String) wsyTv.getTag();
            // The clinic choice tag is "0" or "1" from onSelectYesOrNoEvent.
            peopleTogetherBean.setYwyfjzz(wsy);

            list.add(peopleTogetherBean);
        }
        return flag;
    }

    /**
     * Builds one PeopleTogetherBean per co-resident row; unlike child rows, every field is
     * required: name, an 11-character phone, a valid ID number and a relation. It stops at the
     * first invalid row with a toast and returns false.
     */
    private boolean checkTZRY(@NonNull List<PeopleTogetherBean> list) {
        boolean flag = true;
        for (int i = 0; i < llTzry.getChildCount(); i++) {
            PeopleTogetherBean peopleTogetherBean = new PeopleTogetherBean();
            View tzryView = llTzry.getChildAt(i);
            EditTextLinearLayout nameEt = (EditTextLinearLayout) tzryView.findViewById(R.id.etll_name);
            EditTextLinearLayout phoneEt = (EditTextLinearLayout) tzryView.findViewById(R.id.etll_phone);
            EditTextLinearLayout idCardEt = (EditTextLinearLayout) tzryView.findViewById(R.id.etll_idcard);
            TextViewLinearLayoutLeft relaTv = (TextViewLinearLayoutLeft) tzryView.findViewById(R.id.tvll_relation);
            if (TextUtils.isEmpty(nameEt.getText())) {
                toast("请输入姓名");
                flag = false;
                break;
            }
            peopleTogetherBean.setPname(nameEt.getText());

            if (TextUtils.isEmpty(phoneEt.getText())) {
                toast("请输入手机号码");
                flag = false;
                break;
            }
            if (phoneEt.getText().length() != 11) {
                toast("请输入正确的手机号码");
                flag = false;
                break;
            }
            peopleTogetherBean.setMobile(phoneEt.getText());

            IdCardValidator idCardValidator = new IdCardValidator();
            if (TextUtils.isEmpty(idCardEt.getText())) {
                toast("请输入身份证号");
                flag = false;
                break;
            } else if (!idCardValidator.isValidatedAllIdcard(idCardEt.getText().toString())) {
                toast("请输入正确的身份证号");
                flag = false;
                break;
            }
            peopleTogetherBean.setIdCard(idCardEt.getText());

            if (relaTv.getTag() == null) {
                toast("请选择关系");
                flag = false;
                break;
            }
            LGTTypeDataBean rela = (LGTTypeDataBean) relaTv.getTag();
            peopleTogetherBean.setRelation(rela.getCode());
            list.add(peopleTogetherBean);
        }
        return flag;
    }

    /**
     * Reads applicant form i and returns a bean, or null when name, mobile or ID number is blank
     * or the mobile is not 11 characters long; for example, a mobile of "138" gives null.
     */
    private PeopleApplyBean getData(int i) {
        PeopleApplyBean bean = new PeopleApplyBean();
        View view = viewList.get(i);
        String name = ((EditText) view.findViewById(R.id.et_name)).getText().toString();
        String mobile = ((EditText) view.findViewById(R.id.et_mobile)).getText().toString();
        String idCard = ((EditText) view.findViewById(R.id.et_id_card)).getText().toString();
        if (StringUtils.isBlank(name) || StringUtils.isBlank(mobile) || StringUtils.isBlank(idCard)) {
            bean = null;
        } else if (mobile.length() != 11) {
            bean = null;
        } else {
            bean.setName(name);
            bean.setMobile(mobile);
            bean.setIdCard(idCard);
        }
        return bean;
    }

    //-------------------------------------------------------房间列表

    /**
     * 选择房间
     *
     * @param view
     */
    public void onSelectRoomEvent(View view) {
        // The room list comes from the base class's showRoomList; handler_list_item_select below
        // treats each item's tag as an index into getRooms().
        if (!ObjectUtil.isEmpty(mHouseDetail.getRooms())) {
            showRoomList(mContext, "请选择房屋", mHouseDetail.getRooms());//显示房间列表
        } else {
            toast("暂无房间，请先添加房间");
        }
    }

    /**
     * 处理列表选择
     *
     * @param v
     */
    public void handler_list_item_select(View v) {
        dialog_show_roomlist.dismiss();
        // The tag must be an Integer; an index outside the room list is ignored and the previous
        // room stays selected.
        int tag = (int) v.getTag();
        if (tag >= 0 && tag < mHouseDetail.getRooms().size()) {
            // Setting mRoomDetail is what lets onSubmitEvent pass its room check.
            mRoomDetail = mHouseDetail.getRooms().get(tag);
            ((TextView) findViewById(R.id.tv_room_num)).setText(mRoomDetail.getRoomNum());//显示选择的房间号
        }
    }


    /**
     * Latest ID-card scan result from request 112.
     */
    SidContent sidContent;
    /**
     * Starts empty, so the isEmpty checks in onSubmitEvent and ApplyThread treat "not chosen" the
     * same way as null.
     */
    private String cardPicPath = "";
    private String peoplePicPath = "";
    /**
     * Bitmap kept from the crop result; recycled in onDestroy.
     */
    Bitmap recyBit;
}
