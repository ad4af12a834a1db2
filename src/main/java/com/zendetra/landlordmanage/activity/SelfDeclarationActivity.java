/*
 * Collects a tenant's self-declaration for a house passed in through the intent: name, ID number,
 * phone with an SMS code, a room chosen from the house, and an ID-card photo plus a portrait.
 * getIntentData must run before initView, which shows the house summary from mHouseDetail.
 * onShowPopupWindowEvent sets currentPicView and opens a bottom popup whose camera (request 5) and
 * gallery (request 6) choices return to onActivityResult, which shows the image and stores its
 * path in cardPicPath or peoplePicPath. onSendCodeEvent and onSubmitEvent validate the input and
 * call startNetworkRequest, reading replies 200 and 300 in a Handler.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class SelfDeclarationActivity extends BaseActivity {

    /**
     * Always this activity; used as the Context for image loading, LoadDialog, FileProvider and
     * photo decoding.
     */
    Activity mContext;

    EditText editName;
    EditText editIDCard;
    EditText editPhone;
    EditText editCode;
    TextView btnSendCode;
    TextView btnRoom;
    TextView tvTime;
    TextView tvPrice;
    TextView tvAddress;
    ImageView ivHouse;

    private ImageLoader mImageLoader;

    /**
     * Filled only from the "house_bean" extra; initView, room selection and onSubmitEvent all
     * dereference it, so the starting intent must carry that extra.
     */
    private HouseDetailBean mHouseDetail;
    /**
     * Stays null until a row is picked in handler_list_item_select, and onSubmitEvent refuses to
     * submit while it is null.
     */
    RoomDetailBean selectedRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_declaration);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        // Order matters: initView reads mHouseDetail, which getIntentData sets.
        getIntentData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match the startActivityForResult calls: 5 from onTakingPictureEvent, 6
        // from the album button.
        switch (requestCode) {
            // 拍照
            case 5:
                if (resultCode == RESULT_OK) {
                    try {
                        currentPicView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The camera wrote its image to the file at path, chosen in
                        // onTakingPictureEvent, so that path is decoded here with its rotation
                        // corrected.
                        currentPicView.setImageBitmap(BitmapUtils.amendRotatePhoto(path, mContext));
                        // The ImageView's own tag picks the field: "card" stores the ID-card path,
                        // and any other tag stores the portrait path.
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
            //选择照片
            case 6:
                if (resultCode == RESULT_OK) {
                    try {
                        // The gallery returns a content Uri, so its DATA column is queried to get
                        // a file path that amendRotatePhoto can read; any exception is printed and
                        // the stored path is left as it was.
                        Uri selectedImage = data.getData();
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};

                        Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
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

    private void initView() {
        // screenView is looked up before initPopupWindow because it is the anchor the popup is
        // later shown against.
        initTitle("自主申报");

        screenView = (LinearLayout) findViewById(R.id.screenView);
        initPopupWindow();
        editName = (EditText) findViewById(R.id.edit_name);
        editIDCard = (EditText) findViewById(R.id.edit_idcard);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editCode = (EditText) findViewById(R.id.edit_code);
        btnSendCode = (TextView) findViewById(R.id.btn_send_code);
        btnRoom = (TextView) findViewById(R.id.btn_select_room);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        ivHouse = (ImageView) findViewById(R.id.iv_house);

        mImageLoader = new ImageLoader(mContext);
        // The image URL is the file server base URL with the house's main photo path appended.
        mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + mHouseDetail.getMainPhoto(), ivHouse, mContext, true, false);
        tvAddress.setText(mHouseDetail.getAddress());
        // An empty price is shown as "￥0/月" rather than leaving a blank amount.
        tvPrice.setText("￥" + (TextUtils.isEmpty(mHouseDetail.getPrice()) ? "0" : mHouseDetail.getPrice()) + "/月");
        try {
            // addDate is parsed with date and time, then reformatted to keep only the date part;
            // if parsing fails the exception is printed and the label keeps its layout text.
            tvTime.setText("发布时间:" + new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mHouseDetail.getAddDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHouseDetail = (HouseDetailBean) bundle.getSerializable("house_bean");
        }
    }

    LinearLayout screenView;

    private PopupWindow popupWindow;
    /**
     * Set by onShowPopupWindowEvent before the popup opens, and read in onActivityResult to know
     * where the chosen photo goes.
     */
    private ImageView currentPicView;
    /**
     * An empty string means no photo chosen yet; onSubmitEvent tests both paths with
     * TextUtils.isEmpty.
     */
    private String cardPicPath = "";
    private String peoplePicPath = "";

    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.window_media_select, null);
        // The popup spans the screen width, wraps its content height and is focusable.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        Button photoBtn = (Button) view.findViewById(R.id.btn_media_camera_photo);
        Button albumBtn = (Button) view.findViewById(R.id.btn_media_album);
        Button cancleBtn = (Button) view.findViewById(R.id.btn_media_cancle);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);

        //取消
        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    // 隐藏窗口
                    popupWindow.dismiss();
                }
            }
        });
        //拍照
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakingPictureEvent();
                popupWindow.dismiss();
            }
        });
        //选择相册
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 6);
                popupWindow.dismiss();
            }
        });

        // Every way of closing the popup, including a touch outside it, restores the window alpha
        // to 1, undoing the 0.4 dimming applied in onShowPopupWindowEvent.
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
        // 判断存储卡是否可用，存储照片文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Constant.SDCARD_BASE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }

            // The file name is the current time in milliseconds plus ".jpg", which gives each
            // capture a new file; the same path field is read back in onActivityResult.
            path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";

            // The camera app receives a content Uri from FileProvider for the target file rather
            // than a raw file path.
            Uri imageUri = FileProvider.getUriForFile(mContext, "com.zendetra.landlordmanage.fileprovider", new File(path));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(openCameraIntent, 5);
        } else {
            toast("没有存储卡！");
        }
    }

    public void onShowPopupWindowEvent(View view) {
        // The tag of the tapped view selects the target: "card" picks iv_card, anything else
        // (including no tag) picks iv_portrait's view iv_people.
        String tag = (String) view.getTag();
        if ("card".equals(tag)) {
            currentPicView = (ImageView) findViewById(R.id.iv_card);
        } else {
            currentPicView = (ImageView) findViewById(R.id.iv_people);
        }
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        // The window is dimmed to 0.4 alpha while the popup is up; the dismiss listener sets it
        // back.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(screenView, Gravity.BOTTOM, 0, 0);
    }

    /*验证码倒计时*/
    CountDownTimer timeCount = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btnSendCode.setEnabled(false);
            btnSendCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            btnSendCode.setText("重新发送");
            btnSendCode.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the send button after the activity is gone.
        timeCount.cancel();
        super.onDestroy();
    }

    public void onSendCodeEvent(View view) {
        String phone = editPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号码");
            return;
        } else if (phone.length() != 11) {
            toast("手机号码格式不正确");
            return;
        }
        LoadDialog.show(mContext);
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        startNetworkRequest("120014", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                // 200 toasts the server message and starts the countdown, 300 only toasts it; any
                // other what value just closes the loading dialog.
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
     * Checks run in a fixed order and the first failure toasts and returns: name, ID number
     * format, phone, code, room, then the two photos.
     */
    public void onSubmitEvent(View view) {
        String name = editName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }

        String idCard = editIDCard.getText().toString();
        if (TextUtils.isEmpty(idCard)) {
            toast("请输入身份证号码");
            return;
        }
        IdCardValidator idCardValidator = new IdCardValidator();
        if (!idCardValidator.isValidatedAllIdcard(idCard)) {
            toast("身份证号码格式不正确");
            return;
        }
        String phone = editPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号码");
            return;
        } else if (phone.length() != 11) {
            toast("手机号码格式不正确");
            return;
        }
        String code = editCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码");
            return;
        }
        if (selectedRoom == null) {
            toast("请选择房屋");
            return;
        }

        // The loading dialog opens before the photo checks, so each early return below must
        // dismiss it again.
        LoadDialog.show(mContext);
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("idCard", idCard);
        map.put("mobile", phone);
        map.put("randomCode", code);
        map.put("roomId", selectedRoom.getId());
        map.put("houseId", mHouseDetail.getId());
        // Both photos are sent as Base64 strings under "idCardImage" and "photoImage"; they stay
        // empty only when the method has already returned.
        String idP = "";
        String photo = "";
        try {
            if (TextUtils.isEmpty(cardPicPath)) {
                LoadDialog.dismiss();
                toast("请选择证件照");
                return;
            } else if (TextUtils.isEmpty(peoplePicPath)) {
                LoadDialog.dismiss();
                toast("请选择人像照");
                return;
            } else {
                // Both photos are re-read from their paths, corrected for rotation and sent as
                // Base64. If reading throws IOException, the declaration is not sent.
                idP = BitmapUtils.bitmapToBase64(BitmapUtils.amendRotatePhoto(cardPicPath, mContext));
                photo = BitmapUtils.bitmapToBase64(BitmapUtils.amendRotatePhoto(peoplePicPath, mContext));
            }

        } catch (IOException e) {
            e.printStackTrace();
            LoadDialog.dismiss();
            toast("照片读取失败");
            return;
        }
        map.put("idCardImage", idP);
        map.put("photoImage", photo);
        startNetworkRequest("120011", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                // On 200 the server message is shown and the activity closes; on 300 the form
                // stays open for another attempt.
                switch (msg.what) {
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

    // 选择房间
    public void onSelectRoomEvent(View view) {
        // An empty or missing room list shows a toast instead of the selection dialog.
        if (!ObjectUtil.isEmpty(mHouseDetail.getRooms())) {
            showRoomList(mContext, "请选择房屋", mHouseDetail.getRooms());
        } else {
            toast("暂无房间");
        }

    }

    // 房间列表选中项
    public void handler_list_item_select(View v) {
        // The room dialog is dismissed first, so an out-of-range tag simply closes it and keeps
        // the previous selection.
        dialog_show_roomlist.dismiss();
        // The clicked row's tag is its index in mHouseDetail.getRooms(); for example tag 2 selects
        // the third room.
        int tag = (Integer) v.getTag();
        if (tag >= 0 && tag < mHouseDetail.getRooms().size()) {
            selectedRoom = mHouseDetail.getRooms().get(tag);
            // The room button shows the selected room number, which is also the visible sign that
            // onSubmitEvent's room check will pass.
            btnRoom.setText(String.valueOf(selectedRoom.getRoomNum()));
        }
    }
}
