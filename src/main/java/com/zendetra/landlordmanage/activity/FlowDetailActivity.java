/*
 * Shows one flow meter's details and photos, lets the user edit the remark, take new photos,
 * delete saved ones and submit the changes. Data arrives either as a CameraBean in the intent or,
 * when only an id is given, from a background request whose Handler fills the views. In list,
 * entries with an id are already on the server and entries without one are local camera files.
 * Submit runs on a single-thread executor in order: one upload per local photo, each adding the
 * server's FileDetail to fileList or setting uploadFailed, then CameraChangeThread, which sends
 * all photo ids or reports failure.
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
import com.zendetra.landlordmanage.bean.Userdata;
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
 * 流量计信息页
 */

public class FlowDetailActivity extends BaseActivity {
    /**
     * The activity itself, used as context inside the inner runnables and handlers.
     */
    FlowDetailActivity mContext = this;
    //常量
    public static final String CAMERA_BEAN = "CAMERA_BEAN";
    public static final String CAMERA_ID = "CAMERA_ID";
    /**
     * Set by handler_img_delete, read again by handler_enter and deleteImageHandler, so it must
     * still point at the same entry when the delete response arrives.
     */
    private int index; //记录要删除图片的位置
    /**
     * Grid contents; a blank id marks a local file path from the camera, a set id marks a server
     * file whose url is relative to Constant.getHTTP_FILE_URL().
     */
    private List<FileDetail> list = new ArrayList<>();
    /**
     * Server records of photos uploaded during the current submit; cleared when a submit starts
     * and filled by UploadImageThread.
     */
    private List<FileDetail> fileList = new ArrayList<>();
    private FormPicturesAdapter mGridAdapter;
    private FlowGridView mFlowGridView;
    /**
     * Null until data is loaded; handler_submit refuses to run while it is null.
     */
    private CameraBean cameraBean; //存放从其他页面获取的数据
    private EditText et_remark;
    private TextView tv_address;
    /**
     * A new single-thread executor per submit, so uploads and the final change request run one at
     * a time in the order queued.
     */
    private ExecutorService pool;
    /**
     * Written by the upload tasks and read by CameraChangeThread, all on the executor's one
     * thread; reset at the start of each submit.
     */
    private boolean uploadFailed;
    private TextViewLinearLayoutLeft my_name, my_mobile, my_imei;
    private String cameraId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_smoke_detail);
        BaseApplication.getInstance().addActivity(this);
        et_remark = findViewById(R.id.et_remark);
        tv_address = findViewById(R.id.tv_address);
        my_name = findViewById(R.id.my_name);
        my_mobile = findViewById(R.id.my_mobile);
        my_imei = findViewById(R.id.my_imei);
        mFlowGridView = findViewById(R.id.mFlowGridView);
        initTitle("流量计信息");
        baiduInit();
        init();
    }

    /**
     * 页面接收值
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        // With no extras nothing loads, cameraBean stays null and initImage is never called, so
        // the grid gets no adapter.
        if (bundle != null) {
            cameraId = bundle.getString(CAMERA_ID);
            cameraBean = (CameraBean) bundle.getSerializable(CAMERA_BEAN);
            TextView tv_operation = findViewById(R.id.tv_operation);
            tv_operation.setText("修改提交");
            // A passed bean is shown at once; otherwise a non-blank id triggers a fetch; with
            // neither the fields stay empty.
            if (cameraBean != null) {
                handlerCameraData(cameraBean);
            } else if (StringUtils.isNotBlank(cameraId)) {
                new Thread(new GetCameraDetailThread()).start();
            }
        }
    }

    /**
     * 初始化照片区域
     */
    private void initImage() {
        // The adapter is given list, and every change to list in this class is followed by
        // notifyDataSetChanged.
        mGridAdapter = new FormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position equal to list.size() is the cell after the last photo, treated as the
                // add button; with 3 photos, tapping position 3 opens the camera.
                if (position == list.size()) {
                    String status = Environment.getExternalStorageState();
                    if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        File file = new File(Constant.SDCARD_BASE_PATH);
                        if (!file.exists()) {//判断目录是否存在，不存在则创建
                            file.mkdirs();
                        }

                        // Kept in path so onActivityResult can add the photo once the camera
                        // returns; the file name is the current time in milliseconds.
                        path = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
                        // The authority string has to match the FileProvider declared for the app,
                        // or getUriForFile throws.
                        Uri imageUri = FileProvider.getUriForFile(mContext,
                                "com.zendetra.landlordmanage.fileprovider", new File(path));
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        // Request code 4 is the one matched in onActivityResult.
                        startActivityForResult(openCameraIntent, 4);
                    } else {
                        toast("没有存储卡！");
                    }
                } else {
                    List<String> strList = new ArrayList<String>();
                    // Only the tapped photo goes to the browser, as a one-item list.
                    if (position >= 0 && position < list.size()) {
                        FileDetail filedetail = list.get(position);
                        if (StringUtils.isNotBlank(filedetail.getUrl())) {
                            String url = "";
                            // Saved photos have an id and a relative url, so the file host is
                            // prefixed; local photos keep their file path as is.
                            if (StringUtils.isNotBlank(filedetail.getId())) {
                                url = Constant.getHTTP_FILE_URL() + filedetail.getUrl();
                            } else {
                                url = filedetail.getUrl();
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

    /**
     * 提交
     *
     * @param v
     */
    public void handler_submit(View v) {
        if (cameraBean == null) {
            toast("网络加载中");
        } else {
            String remark = et_remark.getText().toString();
            if (StringUtils.isBlank(remark)) {
                toast("请填写设备备注信息");
            } else {
                cameraBean.setRemark(remark);
                if (mLatLng != null) {
                    cameraBean.setLat(mLatLng.latitude + "");
                    cameraBean.setLng(mLatLng.longitude + "");
                }

                // The submit goes on if either list has entries.
                if (ObjectUtil.isEmpty(list) && ObjectUtil.isEmpty(fileList)) {
                    toast("请上传图片");
                } else {
                    LoadDialog.show(mContext);
                    // Clearing fileList and resetting uploadFailed makes a retry after a failed
                    // submit start fresh instead of reusing the last run's results.
                    fileList.clear();
                    uploadFailed = false;
                    // 创建线程池对象
                    pool = Executors.newSingleThreadExecutor();
                    if (ObjectUtil.isNotEmpty(list)) {
                        for (FileDetail model : list) {
                            // Only entries without an id are uploaded; saved photos are kept by id
                            // alone.
                            if (StringUtils.isBlank(model.getId())) {
                                UploadImageThread uploadImageThread = new UploadImageThread();
                                uploadImageThread.exampleId = cameraBean.getId();
                                /**压缩照片 start**/
                                Bitmap bitmap = null;
                                File mFile = null;
                                try {
                                    // If this throws IOException, the submit stops with a
                                    // message and nothing is sent.
                                    bitmap = ReadImgToBinary.revitionImageSize(model.getUrl());
                                    // The reduced bitmap is written to a file, and that file is
                                    // what gets uploaded rather than the original photo.
                                    mFile = bitmapToFile(bitmap, model.getUrl());
                                    uploadImageThread.mFile = mFile;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // shutdownNow drops uploads already queued for earlier photos,
                                    // and the return means CameraChangeThread is never queued.
                                    pool.shutdownNow();
                                    LoadDialog.dismiss();
                                    toast("图片处理失败");
                                    return;
                                }
                            /**压缩照片 end**/
                                pool.execute(uploadImageThread);
                            }
                        }
                    }
                    // Queued last, so on the single thread it runs after every upload and sees
                    // their fileList entries and the uploadFailed flag.
                    pool.execute(new CameraChangeThread());
                    // shutdown lets the queued tasks finish but accepts no new ones.
                    pool.shutdown();
                }
            }

        }
    }

    /**
     * 显示设备信息和照片
     *
     * @param data
     */
    private void handlerCameraData(CameraBean data) {
        if (data != null) {
            tv_address.setText(data.getAddress());
            et_remark.setText(data.getRemark());
            my_imei.setText(data.getImei());
            my_mobile.setText(data.getMobile());
            my_name.setText(data.getName());
            // When the bean has no files, list keeps whatever it held before.
            if (ObjectUtil.isNotEmpty(data.getFileList())) {
                list.clear();
                list.addAll(data.getFileList());
            }
            initImage();
        }
    }

    /**
     * 删除图片
     *
     * @param v
     */
    public void handler_img_delete(View v) {
        // The delete button's tag holds the photo's position in list; a missing or out-of-range
        // tag does nothing.
        Integer tag = (Integer) v.getTag();
        if (tag != null) {
            if (list.size() > tag) {
                index = tag;
                FileDetail model = list.get(index);
                // Saved photos need a confirm dialog and a server delete through handler_enter;
                // local ones are dropped at once.
                if (StringUtils.isNotBlank(model.getId())) {
                    enter_cancel_dialog(mContext, "是否删除该图片");
                } else {
                    list.remove(index);
                    mGridAdapter.notifyDataSetChanged();
                }

            }
        }
    }


    /**
     * 获取设备详情 网络线程
     */
    class GetCameraDetailThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // Without stored user data and a user id nothing is sent and no message comes
                // back, so the fields stay empty.
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    CameraBean cameraBean = new CameraBean();
                    cameraBean.setId(cameraId);

                    // The request bean carries only the id.
                    StringBuilder parameter = createRequestParameter("005005", cameraBean);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    // The response goes to cameraDetailHandler, which handles what 200 and 300.
                    handlerCallback(cameraDetailHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(cameraDetailHandler, "网络加载失败");
            }
        }
    }

    /**
     * 接口回调 GetCameraDetailThread
     */
    Handler cameraDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result = null;
            switch (msg.what) {
                case 200:
                    result = bundle.getString("result");
                    // Replacing the field with the parsed bean is what lets handler_submit proceed
                    // afterwards.
                    cameraBean = (CameraBean) stringToJsonObject(result, new TypeToken<CameraBean>() {
                    }.getType());
                    handlerCameraData(cameraBean);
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
     * 设备信息提交 网络线程
     */
    class CameraChangeThread implements Runnable {
        @Override
        public void run() {
            // Any failed upload stops the submit here, before the change request is sent.
            if (uploadFailed) {
                sendFailure(cameraChangeHandler, "图片上传失败");
                return;
            }
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    //获取所有照片的id
                    String photos = "";
                    if (ObjectUtil.isNotEmpty(list)) {
                        for (FileDetail f : list) {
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
                    cameraBean.setPhotoUrl(photos);

                    StringBuilder parameter = createRequestParameter("006004", cameraBean);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(cameraChangeHandler, result);
                } else {
                    // Failure is reported even without user data so the loading dialog shown by
                    // handler_submit is dismissed.
                    sendFailure(cameraChangeHandler, "提交失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(cameraChangeHandler, "提交失败");
            }
        }
    }

    /**
     * 接口回调 CameraChangeThread
     */
    Handler cameraChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch so the dialog closes for every result code.
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    toast("提交成功");
                    // The page closes only after a successful submit; on 300 it stays open for a
                    // retry.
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
     * 上传图片 网络线程
     */
    class UploadImageThread implements Runnable {

        /**
         * The meter's id, copied onto the FileDetail the server returns.
         */
        public String exampleId;
        public File mFile;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                // The upload uses request code "000003" with an empty RequestBase.
                Map<String, String> map = createRequestMap("000003", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // Only status "200" adds to fileList. Any other status, an unreadable answer or
                // an exception sets uploadFailed, and the submit is then not sent.
                if ("200".equals(status)) {
                    FileDetail data = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (data != null) {
                        data.setExampleId(exampleId);
                        // fileList is changed on the executor thread and read later by
                        // CameraChangeThread on that same thread.
                        fileList.add(data);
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

    /*************************
     ****** 删除 start ********
     *************************/

    /**
     * 取消删除
     *
     * @param v
     */
    public void handler_cancel(View v) {
        dialog_enter_cancel.dismiss();
    }

    /**
     * 确认删除
     *
     * @param v
     */
    public void handler_enter(View v) {
        dialog_enter_cancel.dismiss();
        DeleteImageThread deleteImageThread = new DeleteImageThread();
        // Uses the position saved by handler_img_delete when the dialog was opened.
        deleteImageThread.fileDetail = list.get(index);
        LoadDialog.show(mContext, "正在删除...");
        new Thread(deleteImageThread).start();
    }

    /**
     * 删除图片 网络线程
     */
    class DeleteImageThread implements Runnable {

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

    /**
     * 接口回调 DeleteImageThread
     */
    Handler deleteImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    toast("删除成功");
                    // The entry is removed only after the server confirms; on failure it stays in
                    // the grid.
                    list.remove(index);
                    mGridAdapter.notifyDataSetChanged();
                    break;

                case 300:
                    toast(bundle.getString("msg"));
                    break;

                default:
                    break;
            }
        }
    };


    /*************************
     ****** 删除 end  ********
     *************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A photo from the camera is added with no id, so it is uploaded on the next submit; a
        // cancelled capture adds nothing.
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
        }
    }
}
