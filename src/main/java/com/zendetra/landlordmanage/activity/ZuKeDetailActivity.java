/*
 * Shows one tenant's record and lets the user change the tenant's mobile number and room, then
 * posts the change to the server. onCreate reads the tenant id and house from the launching
 * intent, makes every form field read-only, builds the image-source popup and calls queryInfo.
 * Only when that query's handler parses a non-null ZuKeDetail do fillData2View and initTabView
 * run, so the click handlers that read zuKeDetail assume the query has already succeeded.
 * onBindEvent switches the header button into edit mode and later submits; onSubmit hands a
 * parameter map to ApplyThread on a single-thread executor, and the reply returns through
 * checkInHandler on the main thread. onActivityResult takes picked, cropped or captured photos by
 * request code and shows them in the header image.
 */
package com.zendetra.landlordmanage.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.PhotoFromDeciceActivity;
import com.zendetra.landlordmanage.activity.devices.face.BaseFragment;
import com.zendetra.landlordmanage.activity.tab_fragment.TabMJJLFragment;
import com.zendetra.landlordmanage.activity.tab_fragment.TabMSLJFragment;
import com.zendetra.landlordmanage.activity.tab_fragment.TabZPJLFragment;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.ZuKeDetail;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.JKMEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.StringUtil;
import com.zendetra.landlordmanage.view.custom_camera.camera.CameraActivityLand;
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

public class ZuKeDetailActivity extends BaseActivity {

    TextView mBtnMenu;
    ImageView mHeaderIV;

    EditText mNameET, mMobileET, mIdCardET;
    TextView mRoomNumTV,mTvMZT;

    View screenView;

    private PopupWindow popupWindow;
    TabLayout mTabLayout;
    ViewPager mViewPager;

    FragmentAdapter mViewPagerAdapter;

    /**
     * Executor used for a submit. A new one is created on each onSubmit call, and the upload
     * runnables call shutdownNow on whichever instance is current at that moment.
     */
    ExecutorService pool;

    /**
     * Server file id of the uploaded ID-card image, written by UploadImageThread2. ApplyThread
     * sends it as idCardFileId only when it is non-empty.
     */
    String uploadImaIdCardID;
    ImageLoader imageLoader;
    private ImageView currentPicView;
    /**
     * Local paths of newly chosen ID-card and tenant images; an empty string means no new image
     * was chosen. ApplyThread treats a non-empty path with no matching uploaded file id as a
     * failed upload and stops the submit.
     */
    private String cardPicPath = "",peoplePicPath="";
    Bitmap recyBit;
    /*房间信息*/
    private RoomDetailBean mRoomDetail;
    /*列表fragment*/
    List<BaseFragment> mFragments;
    /**
     * uploadImaID is the tenant photo's file id, written by UploadImageThread. zkId is the tenant
     * id from the intent extra "id" and is sent unchanged as "id" by queryInfo.
     */
    String uploadImaID, zkId;
    /*可编辑状态*/
    boolean isEditStatus;
    /**
     * House passed as the serializable extra "house_detail". It supplies houseId for the submit,
     * the room list for the room picker and the id for both uploads.
     */
    HouseDetailBean mHouseDetail;
    /**
     * Stays null until queryInfo's handler parses a successful reply.
     */
    ZuKeDetail zuKeDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the "id" extra is missing, zkId is null and that null is what the query sends.
        zkId = getIntent().getStringExtra("id");
        mHouseDetail = (HouseDetailBean) getIntent().getSerializableExtra("house_detail");

        setContentView(R.layout.activity_zuke_detail);
        initTitle("租客信息");

        screenView = findViewById(R.id.screenView);
        mBtnMenu = findViewById(R.id.tv_bind);
        mBtnMenu.setVisibility(View.VISIBLE);
        mBtnMenu.setText("修改");

        mHeaderIV = findViewById(R.id.iv_people);
        mRoomNumTV = findViewById(R.id.tv_room_num);
        mNameET = findViewById(R.id.et_name);
        mMobileET = findViewById(R.id.et_mobile);
        mIdCardET = findViewById(R.id.et_id_card);
        mTvMZT = findViewById(R.id.tv_mzt);
        // The form starts fully read-only. onBindEvent later enables only the mobile field; name
        // and ID number are never editable here.
        mTvMZT.setEnabled(false);
        mRoomNumTV.setEnabled(false);
        mNameET.setEnabled(false);
        mMobileET.setEnabled(false);
        mIdCardET.setEnabled(false);

        initPopupWindow();
        // The query runs asynchronously. Tabs and field values are filled only from its handler,
        // so the screen stays empty until the reply arrives.
        queryInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap decoded in requests 7, 8 and 19. The field is cleared so it is not recycled
        // twice.
        if (recyBit != null) {
            recyBit.recycle();
            recyBit = null;
        }
    }

    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 6 and 7 form a chain: an album pick is followed by a crop. Request 8 comes from
        // the popup's device button. Requests 19 and 20 return a path in the "result" extra.
        switch (requestCode) {

            // This case checks only that data is present and that the "result" path is non-empty;
            // it does not look at resultCode.
            case 19:
                if (data != null) {
                    peoplePicPath = data.getStringExtra("result");
                if (!TextUtils.isEmpty(peoplePicPath)) {
                     recyBit = BitmapFactory.decodeFile(peoplePicPath);
                     mHeaderIV.setImageBitmap(recyBit);
                }

           }
                break;

            case 20:
                if(data !=null){

                 // Storing this path makes ApplyThread require an uploaded ID-card id before it
                 // will submit.
                 cardPicPath=data.getStringExtra("result");

                if(!TextUtils.isEmpty(cardPicPath)){

                    BitmapFactory.decodeFile(cardPicPath);

                }

            }

                break;
            case 6:
                //从相册中选取图片
                if (resultCode == RESULT_OK) {

                    try {
                        //获得图片的uri
                        Uri selectedImage = data.getData();
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        // Only the first row of the cursor is read. A single picked image yields a
                        // single row.
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String imagePath = c.getString(columnIndex);
                        c.close();

                        Intent cropIn = new Intent(this, ImageCropActivity.class);

                        cropIn.putExtra("path", imagePath);
                        startActivityForResult(cropIn, 7);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                break;
            case 7:
                // The crop screen returns its output file in the "path" extra. revitionImageSize
                // turns that file into the bitmap shown in the header, and the bitmap is kept in
                // recyBit.
                if (resultCode == RESULT_OK&& data!=null) {//裁剪图片返回
                    peoplePicPath = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(peoplePicPath)) {
                        try {
                            recyBit = ReadImgToBinary.revitionImageSize(peoplePicPath);
                            mHeaderIV.setImageBitmap(recyBit);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 8:
                // A result from the device picker is handled exactly like a crop result, through
                // the same "path" extra.
                if (resultCode == RESULT_OK&& data!=null) {
                    peoplePicPath = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(peoplePicPath)) {
                        try {
                            recyBit = ReadImgToBinary.revitionImageSize(peoplePicPath);
                            mHeaderIV.setImageBitmap(recyBit);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化选项卡
     */
    private void initTabView() {
        mViewPager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.tablayout);
        mFragments = new ArrayList<>();
        // The tab view and its text view get the same fixed size. The text view needs FrameLayout
        // params because its parent in the inflated layout is a FrameLayout.
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp110),
                getResources().getDimensionPixelSize(R.dimen.dp30));
        ViewGroup.LayoutParams cvlp = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp110),
                getResources().getDimensionPixelSize(R.dimen.dp30));
        mFragments.add(TabZPJLFragment.newInstance("抓拍记录",zuKeDetail.getId(),"1",false));
        mFragments.add(TabMJJLFragment.newInstance("门禁记录",zuKeDetail.getId(),"2",true));
        mFragments.add(TabMSLJFragment.newInstance("门锁记录",zuKeDetail.getId(),"2",true));
        mViewPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mViewPagerAdapter);
        // With three pages, a limit of 2 keeps every page attached whichever one is current.
        mViewPager.setOffscreenPageLimit(2);
        // Tabs are added by hand with custom views instead of being generated from the adapter, so
        // any existing tabs are cleared first.
        mTabLayout.removeAllTabs();
        for (int i = 0; i < mFragments.size(); i++) {
            BaseFragment fragment = mFragments.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.tab_apart_item2, null);
            view.setLayoutParams(vlp);
            TextView textView = view.findViewById(R.id.name);
            textView.setLayoutParams(cvlp);
            textView.setText(fragment.getTitle());
            FrameLayout layout = view.findViewById(R.id.layout);
            // The background depends on position. A lone tab gets the single-item shape; otherwise
            // the first tab gets the left shape, the last gets the right shape and the rest get
            // the middle shape. With three fragments this gives left, middle, right.
            if (mFragments.size() == 1) {
                layout.setBackgroundResource(R.drawable.tab_item_count_one_selector_color_0d8eb8);
            } else if (i == 0) {
                layout.setBackgroundResource(R.drawable.tab_back_left_selector_color_0d8eb8);
            } else if (i == mFragments.size() - 1) {
                layout.setBackgroundResource(R.drawable.tab_back_right_selector_color_0d8eb8);
            } else {
                layout.setBackgroundResource(R.drawable.tab_back_middle_selector_color_0d8eb8);
            }
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(view));
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe selects the matching tab, which fires onTabSelected and sets the same
                // page again, so the pager does not move a second time.
                mTabLayout.getTabAt(i).select();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Serves the fragments from the list it was given, by position, and takes each page title from
     * the fragment's getTitle.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {
        List<BaseFragment> fragments;

        /**
         * The super call is skipped, so a fragment is never removed when its page goes off screen,
         * and each fragment keeps its state.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // 不销毁页面，保留已创建的fragment
        }

        public FragmentAdapter(FragmentManager fm, @NonNull List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
    }

    /**
     * 填充数据到视图中
     */
    private void fillData2View() {

        // When the status key has no matching enum, the status text keeps its layout default.
        JKMEnums jkm = JKMEnums.getByKey(zuKeDetail.getMzt());
        if (jkm != null) {
            mTvMZT.setText(jkm.getValue());
        }
        imageLoader = new ImageLoader(this);

        // A photo URL that contains "http" is used as it is. Any other value is treated as a
        // server-relative path and prefixed with the file base URL, so "a/b.jpg" becomes that base
        // followed by "a/b.jpg".
        if (!TextUtils.isEmpty(zuKeDetail.getPhotoUrl())) {

            if (zuKeDetail.getPhotoUrl().contains("http")) {
                imageLoader.DisplayImage(zuKeDetail.getPhotoUrl(), mHeaderIV, ZuKeDetailActivity.this, true, false);
            } else {
                imageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + zuKeDetail.getPhotoUrl(), mHeaderIV, ZuKeDetailActivity.this, true, false);

            }

        }
        // The room number is shown only when a room id is present, even though the text comes from
        // the room number field.
        if (!TextUtils.isEmpty(zuKeDetail.getRoomId())) {
            mRoomNumTV.setText(zuKeDetail.getRoomNum());
        }
        if (!TextUtils.isEmpty(zuKeDetail.getName())) {
            mNameET.setText(zuKeDetail.getName());
        }
        if (!TextUtils.isEmpty(zuKeDetail.getMobile())) {
            mMobileET.setText(zuKeDetail.getMobile());
        }
        if (!TextUtils.isEmpty(zuKeDetail.getIdCard())) {
            // The ID number is passed through StringUtil.formartIdCard before display.
            mIdCardET.setText(StringUtil.formartIdCard(zuKeDetail.getIdCard()));
        }

    }

    /**
     * 提交或者变更可编辑状态
     *
     * @param view
     */
    public void onBindEvent(View view) {
        // The first press enters edit mode, enabling only the mobile field and relabelling the
        // button. Every later press submits, because isEditStatus is never set back to false here.
        if (isEditStatus) {
            // 提交数据
            onSubmit();
        } else {
            isEditStatus = true;
            mBtnMenu.setText("提交");
            mMobileET.setEnabled(true);
        }
    }

    /**
     * Built in a field initializer during activity construction, so messages are handled on the
     * main thread. ApplyThread sends its reply here through handlerCallback, and on an exception
     * it sends what 300 with a "msg" string.
     */
    Handler checkInHandler =new Handler() {

        @Override

        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();

            LoadDialog.dismiss();

            switch (msg.what) {
                case 200:

                    toast("提交成功");
                    // RESULT_OK lets the launching screen know the tenant record changed before
                    // this screen closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 300:

                    String msgs = bundle.getString("msg");

                    toast(msgs);

                    break;
                default:
                    break;
            }

            }

    };

    /**
     * 修改数据
     */
    private void onSubmit() {
        // The tenant's current room id is the default. It is replaced only if the user picked a
        // room through handler_list_item_select.
        String roomId = zuKeDetail.getRoomId();
        if (mRoomDetail != null) {
            roomId = mRoomDetail.getId();
        }

        // An empty mobile number only shows a prompt. No request is built and no loading dialog
        // appears.
        if (TextUtils.isEmpty(mMobileET.getText())) {
            toast("请输入租客联系电话");
        } else {
            String mobile = mMobileET.getText().toString();
            Map<String, Object> map = new HashMap<>();
            map.put("id", zuKeDetail.getId());
            map.put("houseId", mHouseDetail.getId());
            map.put("roomId", roomId);
            map.put("mobile", mobile);

            LoadDialog.show(this);

            // shutdown lets the submitted task run to completion and stops the executor from
            // accepting anything after it.
            pool = Executors.newSingleThreadExecutor(); // 线程池
            pool.execute(new ApplyThread(map)); // 这个类实现了Runnable
            pool.shutdown();// 任务执行完后关闭线程池
        }
    }

    public void onSelectRoomEvent(View view) {
        // A house with no rooms shows a prompt instead of an empty picker.
        if (!ObjectUtil.isEmpty(mHouseDetail.getRooms())) {
            showRoomList(ZuKeDetailActivity.this, "请选择房屋", mHouseDetail.getRooms());
        } else {
            toast("暂无房间，请先添加房间");
        }
    }
    public void handler_list_item_select(View v) {
        dialog_show_roomlist.dismiss();
        // Each list item's tag holds its index in the house's room list. An index outside that
        // list is ignored, which leaves any earlier choice in place.
        int selected = (Integer) v.getTag();
        if (selected >= 0 && selected < mHouseDetail.getRooms().size()) {
            mRoomDetail = mHouseDetail.getRooms().get(selected);
            // This is the same view as mRoomNumTV, looked up again by id.
            final TextView tv_target = (TextView)findViewById(R.id.tv_room_num);
            tv_target.setText(mRoomDetail.getRoomNum());
        }
    }

    public void onIdcardImaClick(View view) {

        // Builds a one-element list holding the full ID-card image URL, using the same "http" rule
        // as fillData2View, and opens ActivityPictureBrowse with the list under "data" and CURRENT
        // set to 1.
        if (TextUtils.isEmpty(zuKeDetail.getIdCardUrl())) {
            toast("无图片");
        } else {
            List<String> list=new ArrayList<>();


            if(zuKeDetail.getIdCardUrl().contains("http")){
                list.add(zuKeDetail.getIdCardUrl());
            }else {
                list.add(Constant.getHTTP_FILE_URL()+zuKeDetail.getIdCardUrl());
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (Serializable) list);
            bundle.putInt("CURRENT",1);
            ChangeActivityFunc.enter_activity_slide(this, ActivityPictureBrowse.class, bundle);
        }
    }

    /**
     * 初始化选择图片的弹框
     */
    private void initPopupWindow() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.window_media_select, null);
        // The last constructor argument makes the popup focusable, so it can take the back key and
        // outside touches.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final Button photoBtn = view.findViewById(R.id.btn_media_camera_photo);
        final Button albumBtn = view.findViewById(R.id.btn_media_album);
        final Button cancleBtn = view.findViewById(R.id.btn_media_cancle);
        final Button deviceBtn = view.findViewById(R.id.btn_device);
        final View line = view.findViewById(R.id.line_device);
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
        deviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从设备中获取
                Intent intent = new Intent(ZuKeDetailActivity.this, PhotoFromDeciceActivity.class);
                startActivityForResult(intent, 8);
                popupWindow.dismiss();
            }
        });
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera button needs the camera permission and both storage permissions. If
                // any is missing it requests them with code 1, and onPermissionsGranted opens the
                // camera once they are granted. The popup closes in both cases.
                if (EasyPermissions.hasPermissions(ZuKeDetailActivity.this, Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    onTakingPictureEvent();
                } else {
                    EasyPermissions.requestPermissions(ZuKeDetailActivity.this, "拍摄功能需授权摄像机和手机存储权限",
                            1, Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                popupWindow.dismiss();
            }
        });
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album button checks the same three permissions and requests them with code
                // 2. Its picker result returns as request 6.
                if (EasyPermissions.hasPermissions(ZuKeDetailActivity.this, Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 6);
                } else {
                    EasyPermissions.requestPermissions(ZuKeDetailActivity.this, "照片选取功能需授权手机存储权限",
                            2, Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the window's full opacity when the popup closes.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    public void onShowPopupWindowEvent(View view) {

        // Opens the tenant photo in the picture browser, building its URL with the same "http"
        // rule as the ID-card image.
        if (TextUtils.isEmpty(zuKeDetail.getPhotoUrl())) {
            toast("无图片");
        } else {
            List<String> list=new ArrayList<>();


            if(zuKeDetail.getPhotoUrl().contains("http")){
                list.add(zuKeDetail.getPhotoUrl());
            }else {
                list.add(Constant.getHTTP_FILE_URL()+zuKeDetail.getPhotoUrl());
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (Serializable) list);
            bundle.putInt("CURRENT",1);
            ChangeActivityFunc.enter_activity_slide(this, ActivityPictureBrowse.class, bundle);
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);

        // The request codes match the ones used in the popup. Code 0 opens the landscape camera,
        // code 1 the photo camera and code 2 the album picker.
        if (requestCode == 0) {
            CameraActivityLand.navToCamera(this, 1);
        } else if (requestCode == 1) {
            this.onTakingPictureEvent();
        } else if (requestCode == 2) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            this.startActivityForResult(intent, 6);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Any denial, whatever its request code, sends the user to the permission settings.
        gotoPermissionsSetting(null);
    }

    private void onTakingPictureEvent() {
        PhotoCameraActivity.navToCamera(this);
    }

    /**
     * 提交修改
     */
    class ApplyThread implements Runnable {
        Map<String, Object> map;

        public ApplyThread(Map<String, Object> map) {
            this.map = map;
        }

        public void run() {
            try {
                // A new local photo with no uploaded id stops the submit with a prompt. If no new
                // photo was chosen and there is no id, the photoFileId field is simply left out.
                if (TextUtils.isEmpty(uploadImaID)) {
                    if(!TextUtils.isEmpty(peoplePicPath)){
                        toast("人像照上传失败，请重新提交");
                        return;
                    }
                } else {
                    map.put("photoFileId", uploadImaID);
                }

                // The same rule applies to the ID card. A path with no id stops the submit; no
                // path and no id omits idCardFileId.
                if (TextUtils.isEmpty(uploadImaIdCardID)) {
                    if(!TextUtils.isEmpty(cardPicPath)){
                        toast("证件照上传失败，请重新提交");
                        return;
                    }
                } else {
                    map.put("idCardFileId", uploadImaIdCardID);
                }
                StringBuilder parameter = createRequestParameter("400013", map);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                LoadDialog.dismiss();
                handlerCallback(checkInHandler,result);

            } catch (Exception e) {
                e.printStackTrace();
                Message message = checkInHandler.obtainMessage(300);
                Bundle bundle = new Bundle();
                bundle.putString("msg", getString(R.string.http_exception));
                message.setData(bundle);
                message.sendToTarget();
            }

        }
    }

    /**
     * 查询信息
     */
    private void queryInfo() {
        // Sends request "400012" with the tenant id. The loading dialog is dismissed for every
        // reply. On 200 the "result" string is parsed into a ZuKeDetail, and the view is filled
        // and the tabs built only if that object is non-null. On 300 the server's "msg" is shown.
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("id", zkId);
        startNetworkRequest("400012", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        zuKeDetail = stringToJsonObject(result, new TypeToken<ZuKeDetail>() {
                        }.getType());

                        if (zuKeDetail != null) {
                            fillData2View();
                            initTabView();
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Uploads mFile with request "000008", the house id and fileType 2, and stores the returned
     * file id in uploadImaID. mFile must be assigned before run is called.
     */
    class UploadImageThread implements Runnable {

        public File mFile;

        public void run() {
            try {
                Map<String, Object> shuj = new HashMap<String, Object>();
                shuj.put("id", mHouseDetail.getId());
                shuj.put("fileType", 2);
                Map<String, String> map = createRequestMap("000008", shuj);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                // The upload reply is JSON whose "status" and "result" members are read as
                // strings. On a 200 status, "result" is itself parsed into a FileDetail.
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        uploadImaID = imageFile.getId();
                    }
                } else {
                    // shutdownNow tries to interrupt the running task and drops any queued task on
                    // the current submit executor.
                    pool.shutdownNow();
                    LoadDialog.dismiss();
                    toast("头像照片上传失败");
                }
            } catch (Exception e) {
                // Network and parse errors are only printed. uploadImaID stays unset, so if a
                // photo path was chosen, ApplyThread will stop the submit.
                e.printStackTrace();
            }
        }
    }

    /**
     * Identical to UploadImageThread except that it sends fileType 1 and stores the returned id in
     * uploadImaIdCardID for the ID-card image.
     */
    class UploadImageThread2 implements Runnable {

        public File mFile;

        public void run() {
            try {
                Map<String, Object> shuj = new HashMap<String, Object>();
                shuj.put("id", mHouseDetail.getId());
                shuj.put("fileType", 1);
                Map<String, String> map = createRequestMap("000008", shuj);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        uploadImaIdCardID = imageFile.getId();
                    }
                } else {
                    pool.shutdownNow();
                    LoadDialog.dismiss();
                    toast("身份证照片上传失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
