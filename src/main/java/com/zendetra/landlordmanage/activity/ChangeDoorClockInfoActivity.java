/*
 * Edits a door access record received through the intent: it fills the form from the record, shows
 * its photos in a grid, lets the user take new photos with the camera or delete existing ones, and
 * submits the changes. Photos with an id are already stored on the server, while photos without
 * one are local camera files. On submit, each local photo is resized and uploaded on a
 * single-thread executor, and only after those uploads does SmokeChangeThread send the record with
 * the combined photo ids. Server answers come back to the main thread through two Handlers, which
 * close the loading dialog and then update the list or finish the activity.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FormPicturesAdapter;
import com.zendetra.landlordmanage.bean.DoorClockInfoBean;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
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

/**
 * 门禁
 */

public class ChangeDoorClockInfoActivity extends BaseActivity {
    private Activity mContext;
    /**
     * Intent extra key under which the caller puts the DoorClockInfoBean to edit.
     */
    public static final String DOOR_CLOCK_INFO = "DOOR_CLOCK_INFO";
    private TextViewLinearLayoutLeft my_name;
    private TextViewLinearLayoutLeft my_mobile;
    private TextViewLinearLayoutLeft my_imei;
    private EditText et_remark;
    private TextView tv_address;
    private FlowGridView mFlowGridView;
    private FormPicturesAdapter mGridAdapter;
    private String id;
    /**
     * Position in photoList of the photo chosen for deletion; handler_img_delete sets it, and
     * handler_enter and deleteImageHandler read it later, so it must still point at the same photo
     * when the server answers.
     */
    private int index;
    private DoorClockInfoBean doorClockInfo;
    /**
     * A new single-thread executor is created for each submit, so the uploads and the final record
     * submit run one after another in queue order.
     */
    private ExecutorService pool;
    /**
     * Set by any failed upload on the executor thread and read by SmokeChangeThread on that same
     * thread; it is reset at the start of each submit.
     */
    private boolean uploadFailed;
    /**
     * Backing list of the grid adapter: entries with an id are stored on the server, and entries
     * with a blank id hold a local file path in their url.
     */
    private List<FileDetail> photoList = new ArrayList<FileDetail>();
    /**
     * Server entries returned by the uploads of the current submit; it is cleared at the start of
     * each submit and merged into the photo ids sent with the record.
     */
    private List<FileDetail> fileList = new ArrayList<FileDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_door_clock_info);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        // getIntentData must run before initView, which reads doorClockInfo to fill the form.
        getIntentData();
        initView();
        baiduInit();
    }

    // 获取intent参数
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doorClockInfo = (DoorClockInfoBean) bundle.getSerializable(DOOR_CLOCK_INFO);
        }
    }

    // 初始化界面控件
    private void initView() {
        initTitle("修改门禁信息");
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_address = (TextView) findViewById(R.id.tv_address);
        my_name = (TextViewLinearLayoutLeft) findViewById(R.id.my_name);
        my_mobile = (TextViewLinearLayoutLeft) findViewById(R.id.my_mobile);
        my_imei = (TextViewLinearLayoutLeft) findViewById(R.id.my_imei);
        mFlowGridView = (FlowGridView) findViewById(R.id.mFlowGridView);
        // Without a record the form stays empty, and no grid adapter or click listener is set.
        if (doorClockInfo != null) {
            tv_address.setText(doorClockInfo.getAddress());
            et_remark.setText(doorClockInfo.getRemark());
            my_imei.setText(doorClockInfo.getSn());
            my_mobile.setText(doorClockInfo.getMobile());
            my_name.setText(doorClockInfo.getName());
            if (ObjectUtil.isNotEmpty(doorClockInfo.getFileList())) {
                photoList.addAll(doorClockInfo.getFileList());
            }
            initImage();
        }
    }

    // 初始化图片区域
    private void initImage() {
        mGridAdapter = new FormPicturesAdapter(mContext, photoList);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the photo count, one past the last photo, starts the camera
                // instead of opening a picture.
                if (position == photoList.size()) {
                    // 调用摄像头拍照
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Constant.SDCARD_BASE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The target path is kept in path so onActivityResult can add it to the
                        // list after the camera returns; the millisecond timestamp gives each
                        // capture its own file name.
                        path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
                        Uri imageUri = FileProvider.getUriForFile(mContext, "com.zendetra.landlordmanage.fileprovider", new File(path));
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        // Request code 4 is the one onActivityResult matches for a camera return.
                        startActivityForResult(openCameraIntent, 4);
                    } else {
                        toast("没有存储卡！");
                    }
                } else {
                    List<String> strList = new ArrayList<String>();
                    if (position >= 0 && position < photoList.size()) {
                        FileDetail filedetail = photoList.get(position);
                        if (StringUtils.isNotBlank(filedetail.getUrl())) {
                            String url;
                            // A server photo holds a relative url that needs the file host prefix,
                            // so a url "img/a.jpg" becomes the file URL base followed by
                            // "img/a.jpg"; a local photo already holds a full file path.
                            if (StringUtils.isNotBlank(filedetail.getId())) {
                                url = Constant.getHTTP_FILE_URL() + filedetail.getUrl();
                            } else {
                                url = filedetail.getUrl();
                            }
                            strList.add(url);
                        }
                    }
                    // Only the tapped picture is passed to the browser, and nothing opens when its
                    // url is blank.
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

    public void handler_submit(View v) {
        // The record comes only from the intent, so without one there is nothing to submit.
        if (doorClockInfo == null) {
            toast("网络加载中");
        } else {
            String remark = et_remark.getText().toString();
            doorClockInfo.setRemark(remark);
            // Without a location fix, the record keeps its previous lat and lng.
            if (mLatLng != null) {
                doorClockInfo.setLat(mLatLng.latitude + "");
                doorClockInfo.setLng(mLatLng.longitude + "");
            }
            LoadDialog.show(mContext);
            // 上传的图片列表
            fileList.clear();
            uploadFailed = false;
            pool = Executors.newSingleThreadExecutor();
            if (ObjectUtil.isNotEmpty(photoList)) {
                for (FileDetail model : photoList) {
                    // Only photos without a server id are uploaded; each is resized and written to
                    // a file on the UI thread before its upload task is queued.
                    if (StringUtils.isBlank(model.getId())) {
                        UploadImageThread uploadImageThread = new UploadImageThread();
                        uploadImageThread.exampleId = doorClockInfo.getId();
                        try {
                            Bitmap bitmap = ReadImgToBinary.revitionImageSize(model.getUrl());
                            File mFile = bitmapToFile(bitmap, model.getUrl());
                            uploadImageThread.mFile = mFile;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A processing failure aborts the whole submit: shutdownNow stops the
                            // uploads already queued for earlier photos, and the record is not
                            // sent.
                            pool.shutdownNow();
                            LoadDialog.dismiss();
                            toast("图片处理失败");
                            return;
                        }
                        pool.execute(uploadImageThread);
                    }
                }
            }
            // Queued after every upload, so the single worker thread runs it only once all uploads
            // have finished, and it can then read uploadFailed and fileList.
            pool.execute(new SmokeChangeThread());
            // shutdown lets the queued tasks finish but accepts no new ones.
            pool.shutdown();
        }
    }

    public void handler_img_delete(View v) {
        // The tag on the delete button holds the photo position; a missing or out-of-range tag is
        // ignored.
        Integer tag = (Integer) v.getTag();
        if (tag != null) {
            if (photoList.size() > tag) {
                index = tag;
                FileDetail model = photoList.get(index);
                // Server photos need a confirmation dialog and a server delete, while local photos
                // are simply dropped from the list.
                if (StringUtils.isNotBlank(model.getId())) {
                    enter_cancel_dialog(mContext, "是否删除该图片");
                } else {
                    photoList.remove(index);
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void handler_cancel(View v) {
        dialog_enter_cancel.dismiss();

    }

    public void handler_enter(View v) {
        dialog_enter_cancel.dismiss();
        DeleteImageThread deleteImageThread = new DeleteImageThread();
        // Uses index as stored by handler_img_delete when the dialog opened.
        deleteImageThread.fileDetail = photoList.get(index);
        LoadDialog.show(mContext, "正在删除...");
        new Thread(deleteImageThread).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only a camera return is handled; path holds the file the camera was asked to write.
            case 4: // 相机拍照返回
                if (resultCode == RESULT_OK) {
                    try {
                        FileDetail model = new FileDetail();
                        model.setUrl(path);
                        photoList.add(model);
                        mGridAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    class UploadImageThread implements Runnable {
        public File mFile;
        public String exampleId;

        public void run() {
            try {
                RequestBase rb = new RequestBase();
                // Each upload uses request code "000003" and sends mFile as the file.
                Map<String, String> map = createRequestMap("000003", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // Any status other than "200", an unreadable answer or an exception sets
                // uploadFailed, so SmokeChangeThread reports the submit as failed.
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        // Tags the uploaded entry with the record id so the server file belongs to
                        // this record.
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

    class DeleteImageThread implements Runnable {
        public FileDetail fileDetail;

        @Override
        public void run() {
            try {
                // Sends request code "000004" with the photo entry as its parameter, and the
                // answer goes to deleteImageHandler.
                StringBuilder parameter = createRequestParameter("000004", fileDetail);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(deleteImageHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(deleteImageHandler, "删除失败");
            }
        }
    }

    Handler deleteImageHandler = new Handler() {
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // The photo at index is removed locally only after the server confirms; case 300
                // shows the message carried in the bundle.
                case 200:
                    toast("删除成功");
                    photoList.remove(index);
                    mGridAdapter.notifyDataSetChanged();
                    break;
                case 300:
                    toast(bundle.getString("msg"));
                    break;
            }
        }
    };

    class SmokeChangeThread implements Runnable {
        @Override
        public void run() {
            // A failed upload stops the submit before the record is sent.
            if (uploadFailed) {
                sendFailure(smokeChangeHandler, "图片上传失败");
                return;
            }
            try {
                // Builds a comma list from the ids of existing server photos followed by the newly
                // uploaded ones, each with a trailing comma; existing "a1" and uploaded "b2" give
                // "a1,b2,". Local entries in photoList have blank ids and are skipped, because
                // their uploaded copies come from fileList.
                String photos = "";
                if (ObjectUtil.isNotEmpty(photoList)) {
                    for (FileDetail f : photoList) {
                        if (StringUtils.isNotBlank(f.getId())) {
                            photos += f.getId() + ",";
                        }
                    }
                }
                if (ObjectUtil.isNotEmpty(fileList)) {
                    for (FileDetail f : fileList) {
                        if (StringUtils.isNotBlank(f.getId())) {
                            photos += f.getId() + ",";
                        }
                    }
                }
                doorClockInfo.setPhotoUrl(photos);
                // Sends the whole record with request code "900003".
                StringBuilder parameter = createRequestParameter("900003", doorClockInfo);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(smokeChangeHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(smokeChangeHandler, "提交失败");
            }
        }
    }

    Handler smokeChangeHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("提交成功");
                    // Result code 1 lets the calling screen know the record was changed.
                    setResult(1);
                    finish();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };
}
