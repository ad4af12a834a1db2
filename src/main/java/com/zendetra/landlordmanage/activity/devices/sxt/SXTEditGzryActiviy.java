/*
 * Loads one person record by its id, shows its name, mobile, ID card, remark and stored picture,
 * lets the user add or remove pictures, and submits the form as a request. Pictures live in list,
 * where an entry with an id is a server file and an entry without one is a local path still to
 * upload. On submit, a single-thread executor runs one upload task per local picture and then a
 * create task. The create task reads the shared uploadFailed flag and the fileList the uploads
 * filled, so it acts only after every queued upload has run. Replies come back to the UI thread
 * through handlers that dismiss the loading dialog.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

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
import com.zendetra.landlordmanage.bean.GzryDetail;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.StringUtil;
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

/**
 * Values from the launching intent feed later requests: gzryId selects the record to load,
 * curDeciceId is stamped on each upload as exampleId, and houseId is sent as exId.
 */
public class SXTEditGzryActiviy extends BaseActivity {
    SXTEditGzryActiviy mContext;

    EditTextLinearLayout mName;
    EditTextLinearLayout mMobile;
    EditTextLinearLayout mIdCard;

    FlowGridView mFlowGridView;

    /**
     * The grid adapter shows this list. A blank id marks a local picture that submit must upload;
     * a non-blank id marks a server file whose id is sent as it is.
     */
    private List<FileDetail> list = new ArrayList<>();
    /**
     * Holds the FileDetail results of successful uploads for one submit. It is cleared at the
     * start of each submit.
     */
    private List<FileDetail> fileList = new ArrayList<>();
    private FormPicturesAdapter mGridAdapter;

    EditTextLinearLayout mRemark;

    String gzryId;
    String curDeciceId;
    String houseId;

    private ExecutorService pool;
    /**
     * Set by any failing upload task, reset on the UI thread at each submit, and read by the
     * create task. Volatile makes a write on one thread visible on the other.
     */
    private volatile boolean uploadFailed;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 replaces every picture with the single one at the inherited path field.
        // Request 19 appends the path returned in the "result" extra.
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_OK) {
                    try {
                        FileDetail model = new FileDetail();
                        model.setUrl(path);
                        // Clearing first leaves exactly one entry, so any server picture shown
                        // before is dropped from the grid as well.
                        list.clear();
                        list.add(model);
                        mGridAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 19:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        try {
                            // The inherited path field is overwritten with the returned file path
                            // before the entry is built.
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "gzry_id", "id" and "house_id" extras are read before the layout is set. A missing
        // extra leaves the field null.
        gzryId = getIntent().getStringExtra("gzry_id");
        curDeciceId = getIntent().getStringExtra("id");
        houseId = getIntent().getStringExtra("house_id");
        setContentView(R.layout.activity_sxt_add_gzry);
        initTitle("其他人员信息");
        baiduInit();
        mContext = this;
        mName =  findViewById(R.id.my_name);
        mMobile =  findViewById(R.id.my_mobile);
        mIdCard =  findViewById(R.id.my_idcard);
        mRemark = findViewById(R.id.et_remark);

        mFlowGridView = findViewById(R.id.mFlowGridView);
        // The grid adapter is created only when the detail reply arrives, in fillDeta through
        // initImage.
        queryDetail();
    }

    private void queryDetail() {
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("id", gzryId);
        // A 200 reply parses the bundle's "result" into a GzryDetail and fills the form. A 300
        // reply toasts "msg". Any other code only dismisses the dialog.
        startNetworkRequest("600017", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        GzryDetail list = (GzryDetail) stringToJsonObject(result, new TypeToken<GzryDetail>() {
                        }.getType());
                        fillDeta(list);
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    private void fillDeta(GzryDetail model) {
        mName.setText(model.getName());
        mMobile.setText(model.getMobile());
        mIdCard.setText(StringUtil.formartIdCard(model.getIdCard()));
        mRemark.setText(model.getRemark());
        // The stored picture is added only when the record has a url or file id. It keeps its
        // fileId, so it counts as a server file.
        if (StringUtils.isNotBlank(model.getUrl()) || StringUtils.isNotBlank(model.getFileId())) {
            FileDetail fileDetail = new FileDetail();
            fileDetail.setUrl(model.getUrl());
            fileDetail.setId(model.getFileId());
            list.add(fileDetail);
        }
        initImage();

    }

    /**
     * The adapter is given list itself, so later additions and removals only need
     * notifyDataSetChanged.
     */
    private void initImage() {
        mGridAdapter = new FormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click at position list.size(), one past the last picture, opens the custom
                // camera, but only when external storage is mounted.
                if (position == list.size()) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        PhotoCameraActivity.navToCamera(SXTEditGzryActiviy.this);
                    } else {
                        toast("没有存储卡！");
                    }
                } else {
                    List<String> strList = new ArrayList<>();
                    if (position >= 0 && position < list.size()) {
                        FileDetail filedetail = list.get(position);
                        if (StringUtils.isNotBlank(filedetail.getUrl())) {
                            String url;
                            // Server files store a relative url, so the HTTP file base is
                            // prefixed. For example, an entry with id "a1" and url "x.jpg" opens
                            // as the base plus "x.jpg". A local entry uses its path unchanged.
                            if (StringUtils.isNotBlank(filedetail.getId())) {
                                url = Constant.getHTTP_FILE_URL() + filedetail.getUrl();
                            } else {
                                url = filedetail.getUrl();
                            }
                            strList.add(url);
                        }
                    }
                    // Only the clicked picture is passed to the browser. A blank url leaves
                    // strList empty, and nothing opens.
                    if (ObjectUtil.isNotEmpty(strList)) {
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("data", (Serializable) strList);
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class,bundle);
                    }
                }
            }
        });
    }

    /**
     * Handles the reply to the delete request. On 200 it removes the entry at index, the position
     * chosen in handler_img_delete.
     */
    Handler deleteImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200: {
                    toast("删除成功");
                    list.remove(index);
                    mGridAdapter.notifyDataSetChanged();
                }
                break;
                case 300: {
                    toast(bundle.getString("msg"));
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * The position of the picture pending deletion. It is shared by handler_img_delete,
     * handler_enter and deleteImageHandler.
     */
    private int index;

    public void handler_img_delete(View v) {
        // The view tag carries the picture's position. A null tag or a position past the end of
        // list is ignored.
        Integer tag = (Integer) v.getTag();
        if (tag != null && list.size() > tag) {
            index = tag;
            FileDetail model = list.get(index);
            // Server pictures need confirmation and a delete request. Local pictures are removed
            // at once, with no request.
            if (StringUtils.isNotBlank(model.getId())) {
                enter_cancel_dialog(mContext, "是否删除该图片");
            } else {
                list.remove(index);
                mGridAdapter.notifyDataSetChanged();
            }
        }
    }

    public void handler_cancel(View v) {
        dialog_enter_cancel.dismiss();
    }

    /**
     * Confirm action of the dialog. It posts request "000004" with the FileDetail at index on a
     * plain background thread.
     */
    public void handler_enter(View v) {
        dialog_enter_cancel.dismiss();
        DeleteImageThread deleteImageThread = new DeleteImageThread();
        deleteImageThread.fileDetail = list.get(index);
        LoadDialog.show(mContext, "正在删除...");
        new Thread(deleteImageThread).start();
    }

    class DeleteImageThread implements Runnable {
        public FileDetail fileDetail;

        @Override
        public void run() {
            try {
                // Any exception, including a failed post, is reported to deleteImageHandler as a
                // failure toast, and the picture stays in list.
                StringBuilder parameter = createRequestParameter("000004", fileDetail);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(deleteImageHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(deleteImageHandler, "删除失败");
            }
        }
    }

    /**
     * Checks run in order: name, mobile, then ID card presence and format. The first failure
     * toasts and returns before any network work starts.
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
        } else {
            IdCardValidator idCardValidator = new IdCardValidator();
            if (!idCardValidator.isValidatedAllIdcard(idcard)) {
                toast("身份证号格式错误");
                return;
            }
        }
        String remark = mRemark.getText().toString();
        fileList.clear();
        uploadFailed = false;
        // fileList was just cleared, so only list decides here. A form with no pictures is not
        // submitted.
        if (ObjectUtil.isEmpty(list) && ObjectUtil.isEmpty(fileList)) {
            toast("请上传图片");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("mobile", mobile);
        map.put("idCard", idcard);
        map.put("exId", houseId);
        map.put("remark", remark);

        LoadDialog.show(mContext);
        // A new single-thread executor is created per submit and runs tasks in queue order. For
        // example, two local pictures give upload, upload, then create. shutdown lets the queued
        // tasks finish but accepts no new ones.
        pool = Executors.newSingleThreadExecutor();
        if (ObjectUtil.isNotEmpty(list)) {
            for (FileDetail model : list) {
                // Pictures with an id are already on the server, so they are not uploaded again.
                if (StringUtils.isBlank(model.getId())) {
                    UploadImageThread uploadImageThread = new UploadImageThread();
                    uploadImageThread.exampleId = curDeciceId;
                    try {
                        // Resizing and writing the file happen on the calling thread, before
                        // queueing. If that throws, the submit is cancelled.
                        Bitmap bitmap = ReadImgToBinary.revitionImageSize(model.getUrl());
                        File mFile = bitmapToFile(bitmap, model.getUrl());
                        uploadImageThread.mFile = mFile;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // shutdownNow drops any queued uploads. The create task is not queued yet,
                        // so no submit request is sent.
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
        pool.shutdown();
    }

    /**
     * On 200 it returns RESULT_OK to the caller and closes. On 300 it toasts the server message
     * and keeps the form open.
     */
    Handler createHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200: {
                    toast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                }
                break;
                case 300: {
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Queued last on the single-thread pool, so it runs after every upload task of the same
     * submit.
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
                // Every non-blank id of both lists is used
                String photos = "";
                // Ids are joined with commas. For example, a kept server picture "a1" plus a new
                // upload "b2" give "a1,b2". After request 4 clears list, only the uploaded id is sent.
                if (ObjectUtil.isNotEmpty(list)) {
                    for (FileDetail f : list) {
                        if (StringUtils.isNotBlank(f.getId())) {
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
                // A missing upload leaves no id here; a failed one cancels the submit above.
                map.put("fileId", photos);
                // Posts request "600014" with name, mobile, idCard, exId, remark and the joined
                // fileId.
                StringBuilder parameter = createRequestParameter("600014", map);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(createHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(createHandler, "提交失败");
            }
        }
    }

    /**
     * Uploads one prepared file. A "200" status with a parsed result adds that file to fileList,
     * stamped with exampleId. Any other outcome sets uploadFailed.
     */
    class UploadImageThread implements Runnable {
        public File mFile;
        public String exampleId;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                // The upload map is built from an empty RequestBase under code "000003".
                Map<String, String> map = createRequestMap("000003", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);

                // Missing "status" or "result" keys throw, and like any other failure cancel the
                // submit.
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // The status is compared as the string "200", so a reply that is not 200, or a
                // result that parses to null, falls through to the failure flag.
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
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
}
