/*
 * Edits a door lock's remark, location and pictures and submits them. The detail passed under
 * "data" fills the form and seeds photoList. Camera shots join photoList with no id and are
 * uploaded only at submit: handler_submit queues one UploadImageThread per id-less picture, then
 * one DoorLockChangeThread, on a single-thread executor, so the submit runs after every upload and
 * reads the uploadFailed flag and fileList they set. Pictures with an id are deleted on the server
 * after confirmation, while id-less ones are just dropped. A successful submit ends the screen
 * with RESULT_OK.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.adapter.FormPicturesAdapter;
import com.zendetra.landlordmanage.bean.DoorLockInfoDetail;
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
 * 门锁信息变更
 */
public class DoorLockInfoChangeActivity extends BaseActivity{
    /**
     * 图片
     */
    private FlowGridView mFlowGridView;
    /**
     * 图片的适配器
     */
    private FormPicturesAdapter mGridAdapter;
    /**
     * 图片列表
     */
    private List<FileDetail> photoList = new ArrayList<FileDetail>();

    /**
     * Records returned by this submit's uploads; cleared at each submit and read by
     * DoorLockChangeThread to add the new ids.
     */
    private List<FileDetail> fileList = new ArrayList<FileDetail>();

    /**
     * Detail object from the caller; edited in place and sent as the change request, and null when
     * no extras were passed.
     */
    DoorLockInfoDetail mLockDetail;

    DoorLockInfoChangeActivity mContext;
    private EditText et_remark;
    private TextViewLinearLayoutLeft my_imei;
    private TextViewLinearLayoutLeft my_name;
    private TextViewLinearLayoutLeft my_mobile;
    private TextView tv_address;
    /**
     * A fresh single-thread executor is made per submit; its one worker keeps the queued uploads
     * and the final submit in order.
     */
    private ExecutorService pool;
    /**
     * Set by any upload that fails; reset at each submit and checked by DoorLockChangeThread
     * before sending.
     */
    private boolean uploadFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_info_change);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();

        baiduInit();
    }

    private void getIntentData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            mLockDetail = (DoorLockInfoDetail) bundle.getSerializable("data");
        }
    }


    private void initView() {
        initTitle("修改门锁信息");

        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_address = (TextView)findViewById(R.id.address);
        my_name = (TextViewLinearLayoutLeft) findViewById(R.id.etl_name);
        my_mobile = (TextViewLinearLayoutLeft) findViewById(R.id.etl_phone);
        my_imei = (TextViewLinearLayoutLeft) findViewById(R.id.my_sn);
        mFlowGridView = (FlowGridView) findViewById(R.id.mFlowGridView);

        // Without a detail object the form stays empty and no picture grid adapter is set.
        if (mLockDetail != null) {
            tv_address.setText(mLockDetail.getAddress());
            et_remark.setText(mLockDetail.getRemark());
            my_imei.setText(mLockDetail.getSn());
            my_mobile.setText(mLockDetail.getMobile());
            my_name.setText(mLockDetail.getName());
            if (ObjectUtil.isNotEmpty(mLockDetail.getFileList())){
                photoList.addAll(mLockDetail.getFileList());
            }
            initImage();
        }

    }


    /**
     * 图片控件显示初始化
     */
    private void initImage() {
        mGridAdapter = new FormPicturesAdapter(mContext, photoList);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position just past the last picture opens the camera; the target file is
                // named by the current time in milliseconds under the base path, and that path is
                // kept so onActivityResult can add it when request code 4 returns.
                if (position == photoList.size()) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // 创建File对象，用于存储拍照后的图片
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The directory is created on first use so the camera can write the new
                        // file there.
                        File file = new File(Constant.SDCARD_BASE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
                        Uri imageUri = Uri.fromFile(new File(path));
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        startActivityForResult(openCameraIntent, 4);
                    } else {
                        toast("没有存储卡！");
                    }
                } else {
                    List<String> strList = new ArrayList<String>();
                    if ((position >=0) && (position< photoList.size())){
                        FileDetail filedetail = photoList.get(position);
                        if (StringUtils.isNotBlank(filedetail.getUrl())){
                            String url;
                            // A picture with an id is a server file, so its url gets the file base
                            // URL prefixed; an id-less picture is a local path used as is.
                            if (StringUtils.isNotBlank(filedetail.getId())){
                                url = Constant.getHTTP_FILE_URL() + filedetail.getUrl();
                            }else{
                                url = filedetail.getUrl();
                            }
                            strList.add(url);
                        }
                    }

                    // Only the tapped picture is passed to the browser, and nothing opens when its
                    // url is blank.
                    if (ObjectUtil.isNotEmpty(strList)){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) strList);
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class, bundle);
                    }

                }
            }
        });
    }


    /**
     * 提交
     */
    public void handler_submit(View view){
        // The toast covers a missing detail object; nothing is submitted.
        if (mLockDetail == null){
            toast("网络加载中");
        }else{
            String remark = et_remark.getText().toString();
            mLockDetail.setRemark(remark);

            // Location is written only when mLatLng is set; otherwise the detail's earlier lat and
            // lng are sent unchanged.
            if (mLatLng != null){
                mLockDetail.setLat("" + mLatLng.latitude);
                mLockDetail.setLng("" + mLatLng.longitude);
            }

            LoadDialog.show(mContext);
            fileList.clear();
            uploadFailed = false;
            // A new executor is made for each submit; shutdown at the end refuses new tasks but
            // lets the queued uploads and the submit run.
            pool = Executors.newSingleThreadExecutor();
            if (ObjectUtil.isNotEmpty(photoList)){
                for (FileDetail model : photoList){
                    // Only id-less (local) pictures are uploaded; each is resized and written to a
                    // file on this thread before its task is queued.
                    if (StringUtils.isBlank(model.getId())){//上传本地图片
                        UploadImageThread uploadImageThread = new UploadImageThread();
                        uploadImageThread.exampleId = mLockDetail.getId();
                        try {
                            Bitmap bitmap = ReadImgToBinary.revitionImageSize(model.getUrl());
                            File mFile = bitmapToFile(bitmap, model.getUrl());
                            uploadImageThread.mFile = mFile;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure preparing any picture aborts the whole submit: queued
                            // uploads are dropped by shutdownNow, the loading dialog is closed and
                            // the change request is never queued.
                            pool.shutdownNow();
                            LoadDialog.dismiss();
                            toast("图片处理失败");
                            return;
                        }
                        pool.execute(uploadImageThread);
                    }
                }
            }
            // Queued last, so on the single worker it runs only after every upload task above.
            pool.execute(new DoorLockChangeThread());
            pool.shutdown();
        }
    }

    /**
     * 提交
     */
    Handler lockChangeHandler = new Handler(){
        // Receives the change request's reply; every reply closes the loading dialog, 200 returns
        // RESULT_OK and finishes, 300 toasts the server message.
        @Override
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

    class DoorLockChangeThread implements Runnable {
        @Override
        public void run() {
            // A failed upload means at least one picture has no server id, so the change is not
            // sent.
            if (uploadFailed) {
                sendFailure(lockChangeHandler, "图片上传失败");
                return;
            }
            try {
                // Ids of existing pictures come first, then those uploaded in this submit, each
                // followed by a comma; for existing "a1" and uploaded "b2" the value is "a1,b2,".
                String photos = "";
                if (ObjectUtil.isNotEmpty(photoList)){
                    for (FileDetail f : photoList) {
                        if (StringUtils.isNotBlank(f.getId())){
                            photos = photos + f.getId() + ",";
                        }
                    }
                }
                if (ObjectUtil.isNotEmpty(fileList)){
                    for (FileDetail f : fileList) {
                        if (StringUtils.isNotBlank(f.getId())){
                            photos = photos + f.getId() + ",";
                        }
                    }
                }
                mLockDetail.setPhotoUrl(photos);
                StringBuilder parameter = createRequestParameter("015003", mLockDetail);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(lockChangeHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(lockChangeHandler, "提交失败");
            }
        }
    }

    Handler deleteImageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    toast("删除成功");
                    // index still holds the position chosen in handler_img_delete; the picture is
                    // removed only after the server confirms.
                    photoList.remove(index);
                    mGridAdapter.notifyDataSetChanged();
                    break;
                case 300:
                    toast(bundle.getString("msg"));
                    break;
            }
        }
    };


    /**
     * Position of the picture being deleted, shared by handler_img_delete, handler_enter and
     * deleteImageHandler.
     */
    private int index;
    /**
     * 删除图片
     *
     */
    public void handler_img_delete(View v){
        // The tapped delete view carries its picture position as its tag; a missing or
        // out-of-range tag does nothing.
        Integer img_position = (Integer) v.getTag();
        if (img_position != null && photoList.size() > img_position){
            index = img_position;
            FileDetail model = photoList.get(index);
            // Server files need confirmation and a delete request; a local picture is simply
            // removed from the list.
            if (StringUtils.isNotBlank(model.getId())){
                enter_cancel_dialog(mContext, "是否删除该图片");
            }else{
                photoList.remove(index);
                mGridAdapter.notifyDataSetChanged();
            }
        }
    }

    public void handler_cancel(View view) {
        dialog_enter_cancel.dismiss();
    }

    public void handler_enter(View view) {
        // Runs when the confirmation is accepted; the delete request goes out on its own thread,
        // not on the submit executor.
        dialog_enter_cancel.dismiss();
        DeleteImageThread deleteImageThread = new DeleteImageThread();
        deleteImageThread.fileDetail = photoList.get(index);
        LoadDialog.show(mContext, "正在删除...");
        new Thread(deleteImageThread).start();
    }

    class DeleteImageThread implements Runnable{

        public FileDetail fileDetail;
        @Override
        public void run() {
            try {
                // The whole FileDetail is sent as the parameters of request "000004".
                StringBuilder parameter = createRequestParameter("000004", fileDetail);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(deleteImageHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(deleteImageHandler, "删除失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                // The new picture has no id, so it stays local until the next
                // submit uploads it.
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

    class UploadImageThread implements Runnable{

        /**
         * The lock id that is stamped onto the returned file record.
         */
        public String exampleId;
        public File mFile;
        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                // An empty RequestBase is sent as "000003" together with the file.
                Map<String, String> map = createRequestMap("000003", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // Only status "200" adds the returned record. Other statuses, an unreadable
                // answer or an exception set uploadFailed, so DoorLockChangeThread does not submit.
                if ("200".equals(status)){
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {}.getType());
                    if (imageFile != null){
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
}
