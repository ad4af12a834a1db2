/*
 * Collects a person's name, phone, ID card number, remark and photos in a form, then uploads the
 * photos and submits the record with the house id from the starting intent. Photos are kept in
 * list and shown by FormPicturesAdapter. The grid tile just past the last photo opens the camera,
 * and other tiles open a picture browser; camera results come back through onActivityResult. On
 * submit, each photo without a server id is resized, written to a file and queued as an
 * UploadImageThread on a single-thread executor, with a CreateThread queued last, so the create
 * request runs only after every upload has finished. The reply reaches the UI thread through
 * createHandler, which closes the loading dialog and, on code 200, finishes with RESULT_OK.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.adapter.FormPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.FlowGridView;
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

public class SXTAddGzryActiviy extends BaseActivity {

    /**
     * Taken from the intent extra "id"; every file uploaded on submit is tagged with it as its
     * example id.
     */
    String curDeciceId;
    /**
     * Taken from the intent extra "house_id" and sent as "exId" in the create request.
     */
    String houseId;

    SXTAddGzryActiviy mContext;
    EditTextLinearLayout mName;
    EditTextLinearLayout mIdCard;
    EditTextLinearLayout mMobile;
    EditTextLinearLayout mRemark;
    FlowGridView mFlowGridView;
    private FormPicturesAdapter mGridAdapter;
    /**
     * Photos shown in the grid, in display order; entries added from the camera hold only a local
     * path in url and no id.
     */
    private List<FileDetail> list = new ArrayList<FileDetail>();
    /**
     * File records returned by this submit's uploads, filled by upload tasks and read by
     * CreateThread, which run in turn on the single pool thread.
     */
    private List<FileDetail> fileList = new ArrayList<FileDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curDeciceId = getIntent().getStringExtra("id");
        houseId = getIntent().getStringExtra("house_id");
        setContentView(R.layout.activity_sxt_add_gzry);
        initTitle("其他人员添加");
        baiduInit();
        mContext = this;

        mName = (EditTextLinearLayout) findViewById(R.id.my_name);
        mMobile = (EditTextLinearLayout) findViewById(R.id.my_mobile);
        mIdCard = (EditTextLinearLayout) findViewById(R.id.my_idcard);
        mRemark = (EditTextLinearLayout) findViewById(R.id.et_remark);
        mFlowGridView = (FlowGridView) findViewById(R.id.mFlowGridView);

        initImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes append a new unsaved photo and refresh the grid. Code 4 uses the path field
        // as already set, while code 19 first takes the path from the "result" extra. Other codes
        // and cancelled results change nothing.
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        FileDetail model = new FileDetail();
                        model.setUrl(path);
                        list.add(model);
                        mGridAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 19:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        try {
                            path = data.getStringExtra("result");
                            FileDetail model = new FileDetail();
                            model.setUrl(path);
                            list.add(model);
                            mGridAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initImage() {

        // 实例化Adapter，viewgroup中显示缩略图
        mGridAdapter = new FormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        // 为GridView设置点击事件
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == list.size()) {// 当gridview contorl添加图片点击为加号的时候，进入拍照界面
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {// 判断有没SD卡
                        PhotoCameraActivity.navToCamera(SXTAddGzryActiviy.this);
                    } else {
                        toast("没有存储卡！");
                    }
                } else {// 当gridview contorl添加图片点击为加号的以外的控件，进入查看界面
                    // Only the tapped photo is passed to the browser, so strList holds at most one
                    // URL. A photo with a server id gets the file server prefix, e.g. url "a.jpg"
                    // becomes Constant.getHTTP_FILE_URL() + "a.jpg", while a local photo uses its
                    // path as is.
                    List<String> strList = new ArrayList<String>();
                    if (position >= 0 && position < list.size()) {
                        FileDetail filedetail = list.get(position);
                        if (StringUtils
                                .isNotBlank(filedetail.getUrl())) {
                            String url = "";
                            if (StringUtils.isNotBlank(filedetail.getId())) {
                                url = Constant.getHTTP_FILE_URL() + filedetail.getUrl();
                            } else {
                                url = filedetail.getUrl();
                            }
                            strList.add(url);
                        }
                    }
                    // A blank url leaves strList empty, and the tap then does nothing.
                    if (ObjectUtil.isNotEmpty(strList)) {
                        // 图片传递
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data",
                                (Serializable) strList);
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class, bundle);
                    }
                }
            }

        });
    }

    /** A photo's delete mark (tagged with its position) takes it out of the list; nothing was uploaded yet. */
    public void handler_img_delete(View v) {
        Integer tag = (Integer) v.getTag();
        // The check skips a missing or out-of-range tag; intValue makes remove act by index rather
        // than by matching an Integer object.
        if (tag != null && list.size() > tag) {
            list.remove(tag.intValue());
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks name, phone, ID number and ID format in that order, stopping at the first failure
     * with a toast; nothing is sent until all pass and list holds at least one photo.
     */
    public void handler_submit(View view) {
        String name = mName.getText();
        if (TextUtils.isEmpty(name)) {
            toast("请输入姓名");
            return;
        }
        String mobile = mMobile.getText();
        if (TextUtils.isEmpty(mobile)) {
            toast("请输入联系电话");
            return;
        }
        String idcard = mIdCard.getText();
        if (TextUtils.isEmpty(idcard)) {
            toast("请输入身份证号");
            return;
        }
        IdCardValidator idCardValidator = new IdCardValidator();
        if (!idCardValidator.isValidatedAllIdcard(idcard)) {
            toast("身份证号格式错误");
            return;
        }
        String remark = mRemark.getText().toString();

        // Resets per-submit state before new uploads, so ids and a failure from an earlier attempt
        // do not carry over.
        fileList.clear();
        uploadFailed = false;
        if (ObjectUtil.isEmpty(list) && ObjectUtil.isEmpty(fileList)) {
            toast("请上传图片");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("mobile", mobile);
        map.put("idCard", idcard);
        map.put("exId", houseId);
        map.put("remark", remark);
        LoadDialog.show(mContext);
        // A single-thread executor runs tasks one at a time in the order queued, which lets
        // CreateThread, queued after all uploads, see their final results. A new pool is made on
        // each submit.
        pool = Executors.newSingleThreadExecutor();
        if (ObjectUtil.isNotEmpty(list)) {
            for (FileDetail model : list) {
                // Only photos without a server id are uploaded; each gets its own task carrying
                // the device id.
                if (StringUtils.isBlank(model.getId())) {
                    UploadImageThread uploadImageThread = new UploadImageThread();
                    uploadImageThread.exampleId = curDeciceId;
                    try {
                        Bitmap bitmap = ReadImgToBinary.revitionImageSize(model.getUrl());
                        // If resizing or writing the file throws, the submit is abandoned.
                        File mFile = bitmapToFile(bitmap, model.getUrl());
                        uploadImageThread.mFile = mFile;


                    } catch (IOException e) {
                        e.printStackTrace();
                        // shutdownNow stops uploads already queued for earlier photos that have
                        // not yet run; CreateThread is never queued on this path.
                        pool.shutdownNow();
                        LoadDialog.dismiss();
                        toast("图片处理失败");
                        return;
                    }
                    pool.execute(uploadImageThread);
                }
            }
        }
        pool.execute(new CreateThread(map));
        // shutdown accepts no new tasks but still runs those already queued, so the uploads and
        // the create request go ahead.
        pool.shutdown();
    }

    private ExecutorService pool;
    /**
     * Written by upload tasks and read by CreateThread on the pool thread; volatile makes the
     * write visible across threads, and each submit resets it.
     */
    private volatile boolean uploadFailed;

    /**
     * Runs last on the pool. It refuses to post if any upload failed; otherwise it gathers file
     * ids and sends the create request with code "600013".
     */
    class CreateThread implements Runnable {
        Map<String, Object> map;

        public CreateThread(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public void run() {
            try {
                if (uploadFailed) {
                    sendFailure(createHandler, "图片上传失败");
                    return;
                }
                // Every id is sent, joined with commas, e.g. "F1,F2". New local photos never get
                // an id in `list`, so their uploads count only through fileList.
                String photos = "";
                // 取所有有效的文件id
                if (ObjectUtil.isNotEmpty(list)) {
                    for (FileDetail f : list) {
                        if (StringUtils.isNotBlank(f.getId())) {
                            // A comma goes before each id except the first, so the string never
                            // starts or ends with one.
                            photos += (photos.isEmpty() ? "" : ",") + f.getId();
                        }
                    }
                }
                if (ObjectUtil.isNotEmpty(fileList)) {
                    for (FileDetail f : fileList) {
                        if (StringUtils.isNotBlank(f.getId())) {
                            photos += (photos.isEmpty() ? "" : ",") + f.getId();
                        }
                    }
                }
                map.put("fileId", photos);
                // The reply is handed to createHandler. If an exception is thrown here, it gets a
                // failure message instead, so the loading dialog closes.
                StringBuilder parameter = createRequestParameter("600013", map);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(createHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                // Code 300 with a "msg" string is the shape createHandler shows as a failure
                // toast.
                Message message = createHandler.obtainMessage(300);
                Bundle bu = new Bundle();
                bu.putString("msg", getString(R.string.http_exception));
                message.setData(bu);
                createHandler.sendMessage(message);
            }

        }
    }

    /**
     * Uploads one resized photo file with request code "000003" and an empty RequestBase; on
     * success it adds the returned file record, tagged with exampleId, to fileList.
     */
    class UploadImageThread implements Runnable {
        public String exampleId;
        public File mFile;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                Map<String, String> map = createRequestMap("000003", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                // A reply that is not a JSON object, or lacks the "result" or "status" key, throws
                // and lands in the catch.
                JSONObject jsonObject = new JSONObject(resultStr);
                // A non-200 status, a null parsed result or an exception marks the upload as
                // failed, and CreateThread then does not submit.
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    // result is itself JSON text, turned into a FileDetail by stringToJsonObject
                    // using the type captured by the Gson TypeToken.
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result,
                            new TypeToken<FileDetail>() {
                            }.getType());
                    if (imageFile != null) {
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

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it; this field
     * is set while the activity is constructed on the UI thread, so toast and finish may be called
     * here.
     */
    Handler createHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The dialog closes on every message, including codes other than 200 and 300.
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("提交成功");
                    // RESULT_OK tells the calling screen that the person was added before this
                    // screen closes.
                    setResult(Activity.RESULT_OK);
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
}
