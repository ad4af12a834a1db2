/*
 * Read-only detail view of one tenant departure record, built on the self-declaration layout. The
 * next button is hidden and the editable fields are disabled. The landlord's name and a tappable
 * phone number come from the application's stored user. queryDetail sends request 400017 with the
 * "id" extra, and its reply is parsed into a LeaveInfoDetail that fillData2View copies into the
 * views. The class also handles camera or gallery photo results for currentPicView and a send-code
 * request that starts a 60-second countdown on btnSendCode, which onDestroy cancels.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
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
import android.text.Spanned;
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
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LeaveInfoDetail;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class TenantLeaveDetailActivity extends BaseActivity {
    /**
     * Held as an Activity so it can serve as the Context for ImageLoader, BitmapUtils and
     * FileProvider.
     */
    Activity mContext;
    ImageView ivHead;
    EditText editName, editIDCard, editPhone, editCode;
    TextView btnSendCode;
    TextView btnRoom;
    LinearLayout screenView;
    TextView tv_H_name, tv_H_mobile;


    //租客离开view
    TextView tvAddress, tvTime, tvPrice;
    LinearLayout layZk, layQt;

    UserBean userdata;

    /**
     * Target of the next photo result. A tag of "card" routes the chosen path into cardPicPath;
     * any other tag routes it into peoplePicPath.
     */
    private ImageView currentPicView;
    private String chooseType = "2";
    RoomDetailBean selectedRoom;

    /**
     * Stays empty until a camera or gallery result assigns a file path.
     */
    private String cardPicPath = "";
    private String peoplePicPath = "";


    private PopupWindow popupWindow;
    private ImageLoader mImageLoader;

    LeaveInfoDetail leaveInfoDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_declaration2);
        BaseApplication.getInstance().addActivity(this);

        mContext = this;
        mImageLoader = new ImageLoader(this);

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 5 is the camera launched by onTakingPictureEvent and code 6 is the gallery opened
        // from the popup's album button. Other codes, and results that are not RESULT_OK, are
        // ignored.
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    try {
                        currentPicView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Reads the file named by path, which onTakingPictureEvent set just before
                        // launching the camera; with EXTRA_OUTPUT the camera writes its image into
                        // that file.
                        currentPicView.setImageBitmap(BitmapUtils.amendRotatePhoto(path, mContext));
                        if ("card".equals(currentPicView.getTag())) {
                            cardPicPath = path;
                        } else {
                            peoplePicPath = path;
                        }

                    } catch (Exception e) {
                        // Failures are only printed. A path field is updated only if the bitmap
                        // step before it succeeded.
                        e.printStackTrace();
                    }
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Resolves the gallery's content Uri to a file path through the DATA
                        // column, reading the first row of the cursor.
                        Cursor c = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);// 从系统表中查询指定Uri对应的照片
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumn[0]);
                        // This local path shadows the field of the same name, so a gallery pick
                        // does not overwrite the camera's path.
                        String path = c.getString(columnIndex); // 获取照片路径
                        c.close();
                        currentPicView.setScaleType(ImageView.ScaleType.FIT_XY);
                        currentPicView.setImageBitmap(BitmapUtils.amendRotatePhoto(path, mContext));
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
        }
    }

    @Override
    public void handler_back(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer does not keep writing to btnSendCode after the screen
        // is destroyed.
        timeCount.cancel();
        super.onDestroy();
    }

    private void initView() {
        initTitle("详细信息");
        findViewById(R.id.btn_next).setVisibility(View.GONE);
        screenView = (LinearLayout) findViewById(R.id.screenView);
        ivHead = (ImageView) findViewById(R.id.iv_people);
        editName = (EditText) findViewById(R.id.edit_name);
        editIDCard = (EditText) findViewById(R.id.edit_idcard);
        editPhone = (EditText) findViewById(R.id.edit_mobile);
        editCode = (EditText) findViewById(R.id.edit_code);
        btnSendCode = (TextView) findViewById(R.id.btn_send_code);
        btnRoom = (TextView) findViewById(R.id.btn_select_room);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        layZk = (LinearLayout) findViewById(R.id.lay_zk);
        layQt = (LinearLayout) findViewById(R.id.lay_qt);

        mImageLoader = new ImageLoader(mContext);

        // These fields are disabled so the loaded record can only be viewed.
        editName.setEnabled(false);
        editIDCard.setEnabled(false);
        editPhone.setEnabled(false);
        btnRoom.setEnabled(false);
        ivHead.setEnabled(false);

        tv_H_name = (TextView) findViewById(R.id.tv_H_name);
        tv_H_mobile = (TextView) findViewById(R.id.tv_H_mobile);
        // If getUser_2 returns null, both landlord views keep their layout text and no dial link
        // is created.
        userdata = BaseApplication.getInstance().getUser_2();
        if (userdata != null) {
            if (!TextUtils.isEmpty(userdata.getName())) {
                tv_H_name.setText("房东姓名：" + StringUtil.replaceName(userdata.getName()));
            } else {
                tv_H_name.setText("房东：");
            }
            if (!TextUtils.isEmpty(userdata.getMobile())) {
                String str = "房东电话：" + userdata.getMobile();
                SpannableString spannableString = new SpannableString(str);

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
                // Offset 5 is the length of the five-character prefix "房东电话：", so only the number
                // is colored and clickable. With an 11-digit number the text is 16 characters long
                // and both spans cover positions 5 to 16.
                spannableString.setSpan(colorSpan, 5, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                @SuppressLint("ParcelCreator") ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userdata.getMobile()));
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                    }
                };
                spannableString.setSpan(clickableSpan, 5, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                tv_H_mobile.setMovementMethod(LinkMovementMethod.getInstance());
                tv_H_mobile.setText(spannableString);
            } else {
                tv_H_mobile.setText("房东电话：");
            }
        }
        // This runs after every view is bound, because the reply's callback writes into those
        // views.
        queryDetail();
    }

    /**
     * 查询当前租客详细信息
     */
    private void queryDetail() {
        Map<String, Object> map = new HashMap<>();
        // The launching intent must carry extras; otherwise getExtras() returns null and this line
        // throws.
        String id = getIntent().getExtras().getString("id");
        map.put("id", id);
        startNetworkRequest("400017", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // A null parse result leaves the views unfilled.
                        leaveInfoDetail = (LeaveInfoDetail) stringToJsonObject(result, new TypeToken<LeaveInfoDetail>() {
                        }.getType());
                        if (leaveInfoDetail != null) {
                            fillData2View();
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
     * 填充数据
     */
    private void fillData2View() {
        tvAddress.setText(leaveInfoDetail.getAddress());
        // A null or empty price is shown as 0; for example, "" gives "￥0/月" and "1500" gives
        // "￥1500/月".
        tvPrice.setText("￥" + (TextUtils.isEmpty(leaveInfoDetail.getPrice()) ? "0" : leaveInfoDetail.getPrice()) + "/月");
        try {
            // Turns a full "yyyy-MM-dd HH:mm:ss" timestamp into its date part. Text that does not
            // match the pattern raises ParseException, which is printed and leaves tvTime
            // unchanged.
            tvTime.setText("租客离开时间:" + new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(leaveInfoDetail.getAddDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        editName.setText(leaveInfoDetail.getName());
        editIDCard.setText(leaveInfoDetail.getIdCardValue());
        editPhone.setText(leaveInfoDetail.getMobile());
        btnRoom.setText(leaveInfoDetail.getRoomNum());
        // The image URL is the file base URL from Constant followed by the record's relative photo
        // path.
        mImageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + leaveInfoDetail.getPhotoUrl(), ivHead, mContext, true, false);
    }

    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.window_media_select, null);

        // The final argument true makes the popup focusable, so it takes key and touch focus while
        // open.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Button photoBtn = (Button) view.findViewById(R.id.btn_media_camera_photo);
        Button albumBtn = (Button) view.findViewById(R.id.btn_media_album);
        Button cancleBtn = (Button) view.findViewById(R.id.btn_media_cancle);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTakingPictureEvent();
                popupWindow.dismiss();

            }
        });

        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 6);
                popupWindow.dismiss();
            }
        });

        // On dismissal the window alpha goes back to fully opaque.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void onTakingPictureEvent() {
        Intent openCameraIntent = null;
        String state = Environment.getExternalStorageState();
        // The camera is launched only when external storage is mounted; otherwise a message is
        // shown and nothing starts.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File baseFile = new File(Constant.SDCARD_BASE_PATH);
            if (!baseFile.exists())
                baseFile.mkdirs();
            // The name comes from the current time in milliseconds, so two captures in the same
            // millisecond would share one file.
            path = Constant.SDCARD_BASE_PATH
                    + String.valueOf(System.currentTimeMillis()) + ".jpg";
            // The authority string must match the FileProvider declared in the manifest. A content
            // Uri is how the camera app gets write access to this file.
            Uri imageUri = FileProvider.getUriForFile(mContext, "com.zendetra.landlordmanage.fileprovider", new File(path));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(openCameraIntent, 5);

        } else {
            toast("没有存储卡！");
        }
    }

    /**
     * 选择人员类型
     */
    public void onShowPersonType(View view) {
        showSelectPersonTypeDialog.show();
    }

    /**
     * 发送验证码
     */
    public void onSendCodeEvent(View v) {
        // The number is not trimmed and must be exactly 11 characters; 10 or 12 characters show
        // the format message.
        String phone = editPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号码");
        } else if (phone.length() != 11) {
            toast("手机号码格式不正确");
        } else {
            LoadDialog.show(this);
            Map<String, Object> map = new HashMap<>();
            map.put("mobile", phone);
            startNetworkRequest("100013", map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    LoadDialog.dismiss();
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case 200:
                            toast(bundle.getString("msg"));
                            // The countdown starts only on a 200 reply, so a failed request leaves
                            // the button enabled.
                            timeCount.start();
                            break;
                        case 300:
                            toast(bundle.getString("msg"));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms. Each tick disables the button and shows whole
     * seconds left, rounded down; for example, 59500 ms left shows "59s".
     */
    CountDownTimer timeCount = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            btnSendCode.setEnabled(false);
            btnSendCode.setText(String.valueOf(l / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is re-enabled for another send.
            btnSendCode.setText("重新发送");
            btnSendCode.setEnabled(true);
        }
    };
}
