/*
 * Shows the tenant self-declaration screen for one house and room passed in by the previous
 * screen, and sends the declaration to the server. getIntentData reads the house and room beans
 * from the launch extras, and initView then fills in landlord contact details, the tenant's
 * identity from stored user data, and the house address, price and publish date. Sending a
 * verification code posts the mobile number and, on a 200 reply, starts a 60-second countdown on
 * the send button. Submitting checks the fields, then posts chooseType, the room id or remark, and
 * the house id, and closes the screen on success. Photo results arrive through onActivityResult
 * and go into whichever image view currentPicView points at.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 租客自主申报
 */
public class SelfDeclarationActivity2 extends BaseActivity {

    /**
     * The activity itself, used as the Context for image loading, dialogs and photo decoding.
     */
    Activity mContext;

    LinearLayout screenView;

    private PopupWindow popupWindow;
    private ImageLoader mImageLoader;

    LinearLayout layZk, layQt;
    Userdata userdata;

    /**
     * Target view for the next camera or album result; its tag decides which path field gets the
     * picture ("card" goes to cardPicPath, anything else to peoplePicPath).
     */
    private ImageView currentPicView;

    // 证件
    TextView tv_H_name, tv_H_mobile;
    EditText editName, editIDCard, editPhone, editCode;//姓名身份证号码手机号码
    TextView btnSendCode, btnRoom;//发送验证码 选择房间
    ImageView ivHead;//头像
    TextView tvAddress, tvPrice, tvTime;
    EditText editRemark;//备注

    /**
     * Starts as "1", so a fresh screen submits in room mode; any other value sends neither roomId
     * nor remark.
     */
    private String chooseType = "1";//1 提交房间 2 提交备注
    /**
     * Both paths stay empty until a photo result arrives, and they are only written in
     * onActivityResult.
     */
    private String cardPicPath = "";// 身份证照片路径
    private String peoplePicPath = "";// 本人清晰照路径

    /**
     * Both this and roomDetailBean come from the launch extras and are used without null checks in
     * initView, onSubmitEvent and onSelectRoomEvent.
     */
    private HouseDetailBean mHouseDetail;//房屋详情
    RoomDetailBean roomDetailBean;//某个房间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_declaration2);
        BaseApplication.getInstance().addActivity(this);

        mContext = this;
        // This has to run before initView, because initView reads both beans straight away.
        getIntentData();

        initView();
    }

    //获取上个页面传来的房屋详情
    private void getIntentData() {
        // When the activity is started without extras, both beans stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHouseDetail = (HouseDetailBean) bundle.getSerializable("house_bean");
            roomDetailBean=(RoomDetailBean) bundle.getSerializable("room_bean");
        }
    }

    /**
     * 处理拍照/相册回调完成的事件
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 6 matches the album picker started from the popup and code 5 is treated as a camera
        // return; other codes and non-OK results change nothing.
        switch (requestCode) {
            case 5:// 调用相机后返回
                if (resultCode == RESULT_OK) {
                    try {
                        currentPicView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The bitmap is built from the file path by BitmapUtils before it is shown
                        // stretched to fill the view.
                        currentPicView.setImageBitmap(BitmapUtils.amendRotatePhoto(
                                path, mContext));
                        // The tag is compared as a string, so a view with no tag counts as the
                        // personal photo.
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
            case 6:// 当选择照片时的操作
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();//获取系统返回的照片的Uri
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Looks up the file-system path of the picked image by asking the content
                        // resolver for the MediaStore DATA column of the returned Uri.
                        Cursor c = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);//从系统表中查询指定Uri对应的照片
                        // The query returns at most the one picked image, so the first row holds
                        // its path.
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumn[0]);
                        String imagePath = c.getString(columnIndex);  //获取照片路径
                        c.close();

                        currentPicView.setScaleType(ImageView.ScaleType.FIT_XY);
                        currentPicView.setImageBitmap(BitmapUtils.amendRotatePhoto(imagePath, mContext));
                        if ("card".equals(currentPicView.getTag())) {
                            cardPicPath = imagePath;
                        } else {
                            peoplePicPath = imagePath;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    @Override
    public void handler_back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that onTick and onFinish no longer update the send button after
        // the screen is gone.
        timeCount.cancel();
        super.onDestroy();
    }

    /**
     * 添加 控件
     */
    private void initView() {
        initTitle("租客自主申报");

        screenView = (LinearLayout) findViewById(R.id.screenView);

        ivHead = (ImageView) findViewById(R.id.iv_people);
        editName = (EditText) findViewById(R.id.edit_name);
        editIDCard = (EditText) findViewById(R.id.edit_idcard);
        editPhone = (EditText) findViewById(R.id.edit_mobile);
        editCode = (EditText) findViewById(R.id.edit_code);
        btnSendCode = (TextView) findViewById(R.id.btn_send_code);
        btnRoom = (TextView) findViewById(R.id.btn_select_room);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        layZk = (LinearLayout) findViewById(R.id.lay_zk);
        layQt = (LinearLayout) findViewById(R.id.lay_qt);
        editRemark = (EditText) findViewById(R.id.edit_remark);

        mImageLoader=new ImageLoader(mContext);

        // Identity fields are read-only here; they only show the stored user's data.
        editName.setEnabled(false);
        editIDCard.setEnabled(false);
        editPhone.setEnabled(false);

        tv_H_name = (TextView) findViewById(R.id.tv_H_name);
        tv_H_mobile = (TextView) findViewById(R.id.tv_H_mobile);

        // The room is fixed by the room bean passed in, so the button only shows its number and
        // can't be used to choose another room.
        btnRoom.setEnabled(false);
        btnRoom.setText(String.valueOf(roomDetailBean.getRoomNum()));

        // 设置房东名字和电话
        if (!TextUtils.isEmpty(mHouseDetail.getHouseOwner())) {
            tv_H_name.setText("房东姓名：" + StringUtil.replaceName(mHouseDetail.getHouseOwner()));
        } else {
            tv_H_name.setText("房东：");
        }
        if (!TextUtils.isEmpty(mHouseDetail.getOwnerMobile())) {
            String p = "房东电话：" + mHouseDetail.getOwnerMobile();
            SpannableString sp = new SpannableString(p);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
            // The prefix "房东电话：" is 5 characters, so the span starts at index 5 and covers only
            // the number: with an 11-digit number, sp.length() is 16 and the span covers indexes 5
            // to 16.
            sp.setSpan(colorSpan, 5, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 点击号码拨号
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mHouseDetail.getOwnerMobile()));
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            };
            sp.setSpan(clickableSpan, 5, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
            tv_H_mobile.setMovementMethod(LinkMovementMethod.getInstance());
            tv_H_mobile.setText(sp);
        } else {
            tv_H_mobile.setText("房东电话：" );
        }

        userdata=getUserDataForSharedPreferences(this);

        // When no user data is stored, the identity fields stay empty and submitting stops at the
        // name check.
        if (userdata != null) {
            mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + userdata.getHeadPhotoUrl(), ivHead,mContext,true,false);
            editName.setText(userdata.getName());
            editPhone.setText(userdata.getMobile());
            editIDCard.setText(StringUtil.formartIdCard(userdata.getIdCard()));
        }

        //设置房屋地址
        tvAddress.setText(TextUtils.isEmpty(mHouseDetail.getAddress()) ? "地址：" : "地址：" + mHouseDetail.getAddress());
        // An empty price shows as "￥0/月"; otherwise the raw string sits between the symbol and
        // "/月".
        tvPrice.setText("￥" + (TextUtils.isEmpty(mHouseDetail.getPrice()) ? "0" : mHouseDetail.getPrice()) + "/月");
        //设置发布时间
        try {
            // Reparses the stored "yyyy-MM-dd HH:mm:ss" timestamp and shows only its date part; on
            // a ParseException the view keeps its layout text.
            tvTime.setText("发布时间:" + new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mHouseDetail.getAddDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        createPersonTypeDialog();
    }

    /**
     * 初始化popupWindow相机布局
     */
    private void initPopupWindow() {
        View windowsView = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.window_media_select, null);
        // A focusable popup as wide as the screen; together with setOutsideTouchable, a tap
        // outside it closes it.
        popupWindow = new PopupWindow(windowsView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button cameraPhotoBtn = (Button) windowsView
                .findViewById(R.id.btn_media_camera_photo);
        Button albumBtn = (Button) windowsView
                .findViewById(R.id.btn_media_album);
        Button cancleBtn = (Button) windowsView
                .findViewById(R.id.btn_media_cancle);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);
        // 绑定popu窗口点击取消的事件
        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Camera拍照
        cameraPhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTakingPictureEvent();
                popupWindow.dismiss();
            }
        });
        // 从相册选择
        albumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 6 sends the picked image back into onActivityResult.
                SelfDeclarationActivity2.this.startActivityForResult(intent, 6);
                popupWindow.dismiss();
            }
        });
        // 窗口消失时恢复背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // Puts the activity window back to full opacity whenever the popup closes, however it
            // was closed.
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    // 拍照事件
    private void onTakingPictureEvent() {
    }

    /**
     * 弹出人员类型选择
     * @param view
     */
    public void onShowPersonType(View view) {
        showSelectPersonTypeDialog.show();
    }

    /**
     * 显示头像
     * @param view
     */
    public void onShowPopupWindowEvent(View view) {
        // With no stored head photo there is nothing to browse, so the method shows a toast and
        // returns.
        if (TextUtils.isEmpty(userdata.getHeadPhotoUrl())){
            toast("无图片");
            return;
        }
        List<String> list = new ArrayList<>();
        // A URL that already contains "http" is used as it is; a relative path gets the file
        // server base URL in front.
        if (userdata.getHeadPhotoUrl().contains("http")){
            list.add(userdata.getHeadPhotoUrl());
        }else {
            list.add(Constant.getHTTP_FILE_URL()+userdata.getHeadPhotoUrl());
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable) list);
        // The browser receives the one-item list together with CURRENT set to 1.
        bundle.putInt("CURRENT",1);
        ChangeActivityFunc.enter_activity_slide(SelfDeclarationActivity2.this,ActivityPictureBrowse.class,bundle);
    }

    /**
     * 发送验证码
     * @param view
     */
    public void onSendCodeEvent(View view) {
        String mobile=editPhone.getText().toString();
        if (TextUtils.isEmpty(mobile)){
            toast("请输入手机号码");
            return;
        }
        // Only the length is checked; the content of the 11 characters isn't checked.
        if (mobile.length()!=11){
            toast("手机号码格式不正确");
            return;
        }
        LoadDialog.show(this);
        Map<String,Object> map=new HashMap<>();
        map.put("mobile", mobile);
        // The reply comes back on this Handler: 200 shows the message and starts the countdown,
        // 300 shows only the message, and any other code just closes the loading dialog.
        startNetworkRequest("100013",map,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle=msg.getData();
                switch (msg.what){
                    case 200:
                        toast(bundle.getString("msg"));
                        timeCount.start();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * 提交
     * @param view
     */
    public void onSubmitEvent(View view) {
        String name = editName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }
        // The raw stored ID number is validated, because the field shows the version produced by
        // StringUtil.formartIdCard; the field is checked only for being empty.
        String cardNo = userdata.getIdCard();
        if (TextUtils.isEmpty(editIDCard.getText().toString())) {
            toast("请先进行实名认证");
            return;
        }
        IdCardValidator idCardValidator = new IdCardValidator();//身份证校验类
        if (!idCardValidator.isValidatedAllIdcard(cardNo)){
            toast("身份证号码格式不正确");
            return;
        }
        String mobile = editPhone.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            toast("请输入手机号码");
            return;
        }
        if (mobile.length() != 11) {
            toast("手机号码格式不正确");
            return;
        }
        // Checked last, after all identity checks have passed.
        if (TextUtils.isEmpty(chooseType)) {
            toast("请选择人员类型");
            return;
        }
        Map<String,Object> map=new HashMap<>();
        map.put("chooseType",chooseType);
        // Room mode sends the passed-in room's id and remark mode sends the remark text; houseId
        // is added in both cases.
        if (TextUtils.equals("1",chooseType)){
            map.put("roomId",roomDetailBean.getId());
        }else if (TextUtils.equals("2",chooseType)){
            map.put("remark",editRemark.getText().toString());
        }
        map.put("houseId",mHouseDetail.getId());

        LoadDialog.show(this);
        // A 200 reply closes the screen after the toast, while a 300 reply keeps the form open so
        // the user can try again.
        startNetworkRequest("120011",map,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle=msg.getData();
                switch (msg.what){
                    case 200:
                        toast(bundle.getString("msg"));
                        finish();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });


    }

    /**
     * 选择房间
     * @param view
     */
    public void onSelectRoomEvent(View view) {
        // Shows the room picker only when the house has rooms; an empty or missing list shows a
        // toast instead.
        if (!ObjectUtil.isEmpty(mHouseDetail.getRooms())) {
            showRoomList(mContext, "请选择房屋", mHouseDetail.getRooms());
        } else {
            toast("暂无房间");
        }
    }

    public void handler_list_item_select(View v) {
    }



    // 倒数计时器
    CountDownTimer timeCount = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
            btnSendCode.setEnabled(false); // 防止重复点击
            // The remaining milliseconds are divided with integer division, so 59 500 ms left
            // shows as "59s".
            btnSendCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the button is enabled again and reads "重新发送", so a new code
            // can be requested.
            btnSendCode.setText("重新发送");
            btnSendCode.setEnabled(true);
        }
    };
}
