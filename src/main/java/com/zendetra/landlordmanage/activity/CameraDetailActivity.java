/*
 * Shows one camera's address, remark, IMEI, mobile and name, plus a grid of its photos, and lets
 * the user take new photos, delete stored ones and submit an edited remark, location and photo
 * list. The camera comes either as a serialized CameraBean in the intent extras or is fetched by
 * id on a background thread, whose reply reaches cameraDetailHandler on the main thread.
 * Submitting queues every upload and then the change request on one single-thread executor, so
 * CameraChangeThread runs only after each upload has written fileList or uploadFailed. Deletion is
 * a two-step flow through handler_img_delete, the confirm dialog and deleteImageHandler, all
 * sharing the index field.
 */
package com.zendetra.landlordmanage.activity;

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
import com.zendetra.landlordmanage.bean.CameraBean;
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

public class CameraDetailActivity extends BaseActivity {
    CameraDetailActivity mContext = this;
    private TextView tv_address;
    private TextViewLinearLayoutLeft my_imei;
    private TextViewLinearLayoutLeft my_mobile;
    private TextViewLinearLayoutLeft my_name;
    private EditText et_remark;
    private FlowGridView mFlowGridView;
    private FormPicturesAdapter mGridAdapter;
    /**
     * Photos shown in the grid, and the adapter's own backing list; entries with a non-blank id
     * are stored on the server and hold a relative url, while entries without an id hold a local
     * file path from the camera and are uploaded on submit.
     */
    private List<FileDetail> list = new ArrayList<>();
    /**
     * FileDetails returned by the uploads of the current submit; cleared at the start of each
     * submit and read by CameraChangeThread once the uploads have run.
     */
    private List<FileDetail> fileList = new ArrayList<>();
    public static final String CAMERA_ID = "CAMERA_ID";
    public static final String CAMERA_BEAN = "CAMERA_BEAN";
    private String cameraId;
    private CameraBean cameraBean;
    /**
     * Position of the photo chosen for deletion; set in handler_img_delete and read again in
     * handler_enter and deleteImageHandler, so list must keep that entry at the same position
     * until the server reply arrives.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_smoke_detail);
        BaseApplication.getInstance().addActivity(this);
        et_remark = (EditText) findViewById(R.id.et_remark);
        tv_address = (TextView) findViewById(R.id.tv_address);
        my_name = (TextViewLinearLayoutLeft) findViewById(R.id.my_name);
        my_mobile = (TextViewLinearLayoutLeft) findViewById(R.id.my_mobile);
        my_imei = (TextViewLinearLayoutLeft) findViewById(R.id.my_imei);
        mFlowGridView = (FlowGridView) findViewById(R.id.mFlowGridView);

        initTitle("摄像头信息");
        baiduInit();
        init();
    }

    /**
     * A bean passed in the extras takes precedence; the detail request is made only when no bean
     * was passed and the id is non-blank, and if neither is present the views stay empty.
     */
    private void init(){
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            cameraId = bundle.getString(CAMERA_ID);
            cameraBean = (CameraBean) bundle.getSerializable(CAMERA_BEAN);
            ((TextView)findViewById(R.id.tv_operation)).setText("修改提交");
            if(cameraBean!=null){
                handlerCameraData(cameraBean);
            }else if(StringUtils.isNotBlank(cameraId)){
                // GetCameraDetailThread posts its reply through handlerCallback, and
                // cameraDetailHandler then parses it and fills the views on the main thread.
                new Thread(new GetCameraDetailThread()).start();
            }
        }
    }

    /**
     * The adapter is built over list itself, so later add and remove calls followed by
     * notifyDataSetChanged are enough to refresh the grid; this runs each time handlerCameraData
     * loads a camera.
     */
    private void initImage() {
        mGridAdapter = new FormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on position list.size(), one past the last photo, starts a camera
                // capture instead of opening a preview.
                if (position == list.size()) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Constant.SDCARD_BASE_PATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The file name is the current time in milliseconds; the path is kept in a
                        // field because onActivityResult adds it to list only after the camera
                        // returns.
                        path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
                        // FileProvider turns the file into a content URI that the camera app is
                        // allowed to write to; the authority string must match the provider
                        // declared for the app.
                        Uri imageUri = FileProvider.getUriForFile(mContext, "com.zendetra.landlordmanage.fileprovider", new File(path));
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        // Request code 4 is the one onActivityResult checks for.
                        startActivityForResult(openCameraIntent, 4);
                    } else {
                        toast("没有存储卡！");
                    }

                } else {
                    List<String> strList = new ArrayList<>();
                    // Builds a one-item list holding the tapped photo: a server photo (non-blank
                    // id) gets the file base URL prefixed to its relative url, a local photo uses
                    // its path as is, and a photo with a blank url opens nothing.
                    if (position >= 0 && position < list.size()) {
                        FileDetail filedetail = list.get(position);
                        if (StringUtils.isNotBlank(filedetail.getUrl())) {
                            String url = "";
                            if(StringUtils.isNotBlank(filedetail.getId())){
                                url = Constant.getHTTP_FILE_URL() + filedetail.getUrl();
                            }else {
                                url=filedetail.getUrl();
                            }
                            strList.add(url);
                        }
                    }
                    if (ObjectUtil.isNotEmpty(strList)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) strList);
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class, bundle);
                    }
                }
            }
        });
    }


    private ExecutorService pool;
    private boolean uploadFailed;


    /**
     * Checks run in order: the camera must be loaded, the remark non-blank, and at least one photo
     * present; location overwrites lat and lng only when mLatLng is set, otherwise the bean keeps
     * its old values.
     */
    public void handler_submit(View view) {
            if(cameraBean==null){
                toast("网络加载中");
            }else {
                String remark = et_remark.getText().toString();
                if(StringUtils.isBlank(remark)){
                    toast("请填写设备备注信息");
                }else{
                    cameraBean.setRemark(remark);
                    if (mLatLng != null) {
                        cameraBean.setLat("" + mLatLng.latitude);
                        cameraBean.setLng("" + mLatLng.longitude);
                    }

                    if(ObjectUtil.isEmpty(list)&&ObjectUtil.isEmpty(fileList)){
                        toast("请上传图片");
                    }else{
                        LoadDialog.show(mContext);
                        // Clearing fileList and resetting uploadFailed keeps the results of an
                        // earlier submit out of this one.
                        fileList.clear();
                        uploadFailed = false;
                        // A single-thread executor runs tasks in submission order, so every upload
                        // finishes before the CameraChangeThread queued last; shutdown still lets
                        // the queued tasks run.
                        pool = Executors.newSingleThreadExecutor();
                        if (ObjectUtil.isNotEmpty(list)) {
                            for (FileDetail model : list) {
                                // Only local photos without an id are uploaded; for example two
                                // stored photos and one new one give one upload task followed by
                                // the change task.
                                if (StringUtils.isBlank(model.getId())) {
                                    UploadImageThread uploadImageThread = new UploadImageThread();
                                    uploadImageThread.exampleId = cameraBean.getId();
                                    try {
                                        // The image is resized and written to a file before
                                        // upload; an IOException skips that photo but marks the
                                        // submit failed, and the change task then reports the
                                        // failure without sending the request.
                                        Bitmap bitmap = ReadImgToBinary.revitionImageSize(model.getUrl());
                                        File mFile = bitmapToFile(bitmap,model.getUrl());
                                        uploadImageThread.mFile = mFile;
                                        pool.execute(uploadImageThread);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        uploadFailed = true;
                                    }
                                }
                            }
                        }
                        pool.execute(new CameraChangeThread());
                        pool.shutdown();
                    }
                }
            }
    }

    /**
     * The file list is replaced only when the bean has a non-empty one; otherwise list keeps its
     * current entries before the grid is rebuilt.
     */
    private void handlerCameraData(CameraBean cameraBean){
        if(cameraBean!=null){
            tv_address.setText(cameraBean.getAddress());
            et_remark.setText(cameraBean.getRemark());
            my_imei.setText(cameraBean.getImei());
            my_mobile.setText(cameraBean.getMobile());
            my_name.setText(cameraBean.getName());

            if (ObjectUtil.isNotEmpty(cameraBean.getFileList())) {
                list.clear();
                list.addAll(cameraBean.getFileList());
            }
            initImage();
        }
    }

    /**
     * The delete button's tag holds the photo's position; a stored photo needs confirmation and a
     * server delete, while a local photo is removed at once because the server never had it.
     */
    public void handler_img_delete(View view) {
        Integer tag = (Integer) view.getTag();
        if (tag != null && list.size() > tag) {
            index = tag;
            FileDetail model = list.get(index);
            if (StringUtils.isNotBlank(model.getId())) {
                enter_cancel_dialog(mContext,"是否删除该图片");
            } else {
                list.remove(index);
                mGridAdapter.notifyDataSetChanged();
            }
        }
    }

    public void handler_cancel(View view) {
        dialog_enter_cancel.dismiss();
    }

    /**
     * Confirming sends list.get(index) to the server; the entry is removed from list only when
     * deleteImageHandler receives status 200.
     */
    public void handler_enter(View view) {
        dialog_enter_cancel.dismiss();
        DeleteImageThread deleteImageThread = new DeleteImageThread();
        deleteImageThread.fileDetail = list.get(index);
        LoadDialog.show(mContext,"正在删除...");
        new Thread(deleteImageThread).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_OK) {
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
            default:
                break;
        }
    }

    /**
     * Runs on the submit executor. On status "200" it appends the returned FileDetail, tagged with
     * exampleId, to fileList for CameraChangeThread to read later on the same thread. Any other
     * answer or an exception sets uploadFailed, so CameraChangeThread reports the submit as failed.
     */
    class UploadImageThread implements Runnable {
        public File mFile;
        public String exampleId;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                Map<String, String> map = createRequestMap("000003", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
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

    /**
     * Status 200 carries the camera as JSON under "result", which replaces the cameraBean field
     * before the views are filled; status 300 carries a message under "msg"; any other code is
     * ignored.
     */
    Handler cameraDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    cameraBean = (CameraBean) stringToJsonObject(result, new TypeToken<CameraBean>() {}.getType());
                    handlerCameraData(cameraBean);
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * The loading dialog closes on every reply, but the photo at index is removed only on status
     * 200.
     */
    Handler deleteImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    toast("删除成功");
                    list.remove(index);
                    mGridAdapter.notifyDataSetChanged();
                    break;
                case 300:
                    toast(bundle.getString("msg"));
                    break;
            }
        }
    };


    /**
     * On success the activity returns RESULT_OK to its caller and closes; on status 300 it stays
     * open with the same photos so the user can submit again.
     */
    Handler cameraChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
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


    class DeleteImageThread implements Runnable {
        public FileDetail fileDetail;
        @Override
        public void run() {
            try {
                // The request id "000004" is sent with the photo's FileDetail as the request body.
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
     * Runs last on the submit executor, after every upload queued before it, so uploadFailed and
     * fileList are final by the time it reads them.
     */
    class CameraChangeThread implements Runnable {
        @Override
        public void run() {
            if (uploadFailed) {
                sendFailure(cameraChangeHandler, "图片上传失败");
                return;
            }
            try {
                // Joins the ids of stored photos, then of newly uploaded ones, each followed by a
                // comma; for stored ids 5 and 8 and a new upload 12 the result is "5,8,12,",
                // trailing comma included.
                String photos = "";
                if (ObjectUtil.isNotEmpty(list)) {
                    for (FileDetail f : list) {
                        if(StringUtils.isNotBlank(f.getId())){
                            photos+=f.getId()+",";
                        }
                    }
                }
                if (ObjectUtil.isNotEmpty(fileList)) {
                    for (FileDetail f : fileList) {
                        if(StringUtils.isNotBlank(f.getId())) {
                            photos += f.getId() + ",";
                        }
                    }
                }
                cameraBean.setPhotoUrl(photos);
                StringBuilder parameter = createRequestParameter("600005", cameraBean);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(cameraChangeHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(cameraChangeHandler, "提交失败");
            }
        }
    }

    class GetCameraDetailThread implements Runnable {
        @Override
        public void run() {
            try {
                // A bean carrying only the id serves as the request body; on an exception nothing
                // reaches the handler, so the views stay empty and submit keeps showing the
                // loading toast.
                CameraBean cameraBean = new CameraBean();
                cameraBean.setId(cameraId);
                StringBuilder parameter = createRequestParameter("600006", cameraBean);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(cameraDetailHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
