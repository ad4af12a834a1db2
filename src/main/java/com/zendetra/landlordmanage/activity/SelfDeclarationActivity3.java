/*
 * Runs the screen where a logged-in user asks to have a house door opened. It shows the landlord's
 * details and the user's stored profile in read-only fields, and lets the user request an SMS
 * code, pick a person type and pick a room. It then sends the request to the server. onCreate
 * reads the HouseDetailBean from the intent and initView fills the views. Public handlers taking a
 * View validate input, show LoadDialog, and call startNetworkRequest with an operation code and a
 * Handler that reacts to message codes 200 and 300. chooseType, selectedRoom, the picture paths
 * and timeCount are shared between these handlers.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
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

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfDeclarationActivity3 extends BaseActivity {

    Activity mContext;
    ImageView ivHead;
    EditText editName, editIDCard, editPhone, editCode, editRemark;
    LinearLayout layZk, layQt;
    TextView btnSendCode, btnRoom, tv_H_name, tv_H_mobile, tvAddress;
    private PopupWindow popupWindow;
    /**
     * Image view that the next camera or album result is drawn into; its tag decides which path
     * field the result is stored in.
     */
    private ImageView currentPicView;
    private HouseDetailBean mHouseDetail;
    private ImageLoader mImageLoader;
    Userdata userdata;

    /**
     * Starts as "2", so submitting without choosing a type takes the friend-invitation branch; "1"
     * is the tenant branch, which needs a room.
     */
    private String chooseType = "2";//人员类型
    private String cardPicPath = ""; // 身份证福面照片地址
    private String peoplePicPath = ""; // 本人头像照片地址
    LinearLayout screenView;
    /**
     * Stays null until a row is picked in the room list; onSubmitEvent requires it only when
     * chooseType is "1".
     */
    RoomDetailBean selectedRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_declaration3);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        // Must run before initView, because initView dereferences mHouseDetail without a null
        // check.
        getIntentData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 comes from onTakingPictureEvent and code 6 from the album button; results
        // that are not RESULT_OK are ignored.
        switch (requestCode) {
            case 5: // 拍照之后
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        currentPicView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The camera wrote the photo to the file at path given as EXTRA_OUTPUT, so
                        // the returned intent is not read; the bitmap is reloaded from that file
                        // with its rotation corrected.
                        currentPicView.setImageBitmap(BitmapUtils.amendRotatePhoto(path, mContext));
                        // Calling equals on the literal also handles a null tag, which falls
                        // through to peoplePicPath.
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
            case 6: // 相册选择之后
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        // Resolves the picked content URI to a file path by querying the
                        // MediaStore DATA column and reading only the first row.
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectedImage,
                                filePathColumns, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String imagePath = c.getString(columnIndex);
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
                break;
        }
    }

    @Override
    public void handler_back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching btnSendCode after the screen is gone.
        timeCount.cancel();
        super.onDestroy();
    }

    private void initView() {
        initTitle("申请开门");
        screenView = (LinearLayout) findViewById(R.id.screenView);
        ivHead = (ImageView) findViewById(R.id.iv_people);
        editName = (EditText) findViewById(R.id.edit_name);
        editIDCard = (EditText) findViewById(R.id.edit_idcard);
        editPhone = (EditText) findViewById(R.id.edit_mobile);
        editCode = (EditText) findViewById(R.id.edit_code);
        btnSendCode = (TextView) findViewById(R.id.btn_send_code);
        btnRoom = (TextView) findViewById(R.id.btn_select_room);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        layZk = (LinearLayout) findViewById(R.id.lay_zk);
        layQt = (LinearLayout) findViewById(R.id.lay_qt);
        editRemark = (EditText) findViewById(R.id.edit_remark);

        mImageLoader = new ImageLoader(mContext);

        // Name, ID card and phone come from the stored profile and cannot be edited, so the checks
        // in onSendCodeEvent and onSubmitEvent run on profile values.
        editName.setEnabled(false);
        editIDCard.setEnabled(false);
        editPhone.setEnabled(false);

        tv_H_name = (TextView) findViewById(R.id.tv_H_name);
        tv_H_mobile = (TextView) findViewById(R.id.tv_H_mobile);
        if (!TextUtils.isEmpty(mHouseDetail.getHouseOwner())) {
            // The owner's name is shown through StringUtil.replaceName rather than in full.
            tv_H_name.setText("房东姓名：" + StringUtil.replaceName(mHouseDetail.getHouseOwner()));
        } else {
            tv_H_name.setText("房东：");
        }

        if (!TextUtils.isEmpty(mHouseDetail.getOwnerMobile())) {
            String phoneNum = "房东电话：" + mHouseDetail.getOwnerMobile();
            final SpannableString spannableString = new SpannableString(phoneNum);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
            // Offset 5 is the length of the prefix "房东电话：", so only the number is blue; an
            // 11-digit number gives a 16-character string with the span covering indexes 5 to 15.
            spannableString.setSpan(colorSpan, 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + mHouseDetail.getOwnerMobile()));
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            };
            spannableString.setSpan(clickableSpan, 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            tv_H_mobile.setMovementMethod(LinkMovementMethod.getInstance());
            tv_H_mobile.setText(spannableString);
        } else {
            tv_H_mobile.setText("房东电话：");
        }

        userdata = getUserDataForSharedPreferences(this);
        if (userdata != null) {
            // The stored head photo value is treated as a relative path and prefixed with the file
            // server URL.
            mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + userdata.getHeadPhotoUrl(), ivHead, mContext,
                    true, false);
            editName.setText(userdata.getName());
            editPhone.setText(userdata.getMobile());
            // The masked ID is only for display; onSubmitEvent checks this text for emptiness but
            // validates the unmasked number from userdata.
            editIDCard.setText(StringUtil.replaceIdcard(userdata.getIdCard()));
        }
        tvAddress.setText(TextUtils.isEmpty(mHouseDetail.getAddress()) ? "地址：" : "地址：" + mHouseDetail.getAddress());
        // Builds showSelectPersonTypeDialog, which onShowPersonType later shows.
        createPersonTypeDialog();
    }


    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras mHouseDetail stays null.
            mHouseDetail = (HouseDetailBean) bundle.getSerializable("house_bean");
        }
    }

    /**
     * Builds a full-width media chooser with camera, album and cancel buttons. The true argument
     * makes the window focusable. Every button closes it.
     */
    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.window_media_select, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button btn1 = (Button) view.findViewById(R.id.btn_media_camera_photo);
        Button btn2 = (Button) view.findViewById(R.id.btn_media_album);
        Button btn3 = (Button) view.findViewById(R.id.btn_media_cancle);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakingPictureEvent();
                popupWindow.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery; the pick returns through onActivityResult with request code
                // 6.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 6);
                popupWindow.dismiss();
            }
        });
        // Resets window alpha to 1 on any dismissal, undoing a dimmed background while the chooser
        // was open.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }


    private void onTakingPictureEvent() {
        String storageState = Environment.getExternalStorageState();
        // Only starts the camera when external storage is mounted; otherwise it just shows a
        // toast.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Constant.SDCARD_BASE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A millisecond timestamp name gives each capture its own file; path is kept so
            // onActivityResult can read the photo back.
            path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            Uri photoUri = FileProvider.getUriForFile(mContext, "com.zendetra.landlordmanage.fileprovider",
                    new File(path));
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(takePictureIntent, 5);
        } else {
            toast("没有存储卡！");
        }
    }

    public void onShowPersonType(View view) {
        showSelectPersonTypeDialog.show();
    }

    public void onShowPopupWindowEvent(View view) {
        // Opens ActivityPictureBrowse with a one-item list holding the user's head photo; with no
        // photo URL it only shows a toast.
        if (TextUtils.isEmpty(userdata.getHeadPhotoUrl())) {
            toast("无图片");
        } else {
            List<String> imgList = new ArrayList<>();
            // A value containing "http" is used as a full URL; any other value is joined onto the
            // file server base URL.
            if (userdata.getHeadPhotoUrl().contains("http")) {
                imgList.add(userdata.getHeadPhotoUrl());
            } else {
                imgList.add(Constant.getHTTP_FILE_URL() + userdata.getHeadPhotoUrl());
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (Serializable) imgList);
            bundle.putInt("CURRENT", 1);
            ChangeActivityFunc.enter_activity_slide(this, ActivityPictureBrowse.class, bundle);
        }
    }

    /**
     * Requests an SMS code for the profile phone number under operation "100013". The only format
     * check is a length of exactly 11.
     */
    public void onSendCodeEvent(View view) {
        String phone = editPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号码");
            return;
        }
        if (phone.length() != 11) {
            toast("手机号码格式不正确");
            return;
        }
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        startNetworkRequest("100013", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                // On 200 the countdown starts, so the button locks only after the server accepts
                // the request. On 300 only the server message is shown. Other codes just close the
                // loading dialog.
                switch (msg.what) {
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
     * 获取短信验证倒计时
     */
    CountDownTimer timeCount = new CountDownTimer(60000, 1000) {

        // With a 60000 ms span and 1000 ms interval, the label shows whole seconds left, for
        // example 59999 ms becomes "59s". Disabling on every tick keeps the button locked for the
        // whole countdown.
        @Override
        public void onTick(long millisUntilFinished) {
            btnSendCode.setEnabled(false);
            btnSendCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Re-enables the button with a resend label once the 60 seconds are over.
            btnSendCode.setText("重新发送");
            btnSendCode.setEnabled(true);
        }
    };


    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast. It then
     * sends operation "120011", and the screen closes on a 200 reply.
     */
    public void onSubmitEvent(View view) {
        String name = editName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }

        String IDCard = editIDCard.getText().toString();
        if (TextUtils.isEmpty(IDCard)) {
            toast("请先进行实名认证");
            return;
        }

        // The edit text holds a masked ID, so the unmasked number from the profile is the one
        // checked by IdCardValidator.
        String idCardNum = userdata.getIdCard();

        IdCardValidator idCardValidator = new IdCardValidator();
        boolean result = idCardValidator.isValidatedAllIdcard(idCardNum);

        if (result == false) {
            toast("身份证号码格式不正确");
            return;
        }

        String phone = editPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号码");
            return;
        }
        if (phone.length() != 11) {
            toast("手机号码格式不正确");
            return;
        }

        // chooseType is initialised to "2", so this only fires if it is later set to an empty
        // value.
        if (TextUtils.isEmpty(chooseType)) {
            toast("请选择人员类型");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("chooseType", chooseType);
        // Type "1" adds roomId and needs a picked room. Type "2" adds the remark, which may be
        // empty. Any other type sends only chooseType and houseId.
        if (TextUtils.equals("1", chooseType)) {
            // 租客开门
            if (selectedRoom == null) {
                toast("请选择房号");
                return;
            }
            map.put("roomId", selectedRoom.getId());
        } else if (TextUtils.equals("2", chooseType)) {
            // 朋友邀约开门
            map.put("remark", editRemark.getText().toString());
        }
        // houseId is added on every path that reaches the request.
        map.put("houseId", mHouseDetail.getId());
        LoadDialog.show(this);
        startNetworkRequest("120011", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        // On 200 the screen closes after the server message is shown; on 300 it
                        // stays open so the user can retry.
                        finish();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    public void onSelectRoomEvent(View view) {
        // Shows the room picker only when the house has rooms; the list dialog calls back into
        // handler_list_item_select.
        if (!ObjectUtil.isEmpty(mHouseDetail.getRooms())) {
            showRoomList(mContext, "请选择房屋", mHouseDetail.getRooms());
        } else {
            toast("暂无房间");
        }
    }

    /**
     * Description:切换房屋弹框的点击事件
     */
    public void handler_list_item_select(View v) {
        dialog_show_roomlist.dismiss();
        // The clicked row's tag holds its list position; a position outside the room list leaves
        // selectedRoom and the button text unchanged.
        int pos = (int) v.getTag();
        if (pos >= 0 && pos < mHouseDetail.getRooms().size()) {
            selectedRoom = mHouseDetail.getRooms().get(pos);
            // The button shows the picked room's number, which marks a room as chosen for the
            // tenant branch of onSubmitEvent.
            btnRoom.setText(String.valueOf(selectedRoom.getRoomNum()));
        }
    }
}
