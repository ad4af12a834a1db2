/*
 * Runs a house-information inspection screen. A background request fetches the checklist items,
 * and the main-thread handler inflates one row per item with a yes/no radio group, a remark box
 * and a photo grid. The row listeners write answers straight into the shared item objects held in
 * mList, and photo results come back through onActivityResult into the grid of the item whose id
 * is in tag. On submit each picture becomes a file; after confirmation a single-thread executor
 * uploads the files one by one and only then posts the whole record. The volatile uploadFailed
 * flag lets any failed upload stop that final post.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FireFormPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.FireFormPicturesModel;
import com.zendetra.landlordmanage.bean.JcheckHouseItem;
import com.zendetra.landlordmanage.bean.JcheckRecord;
import com.zendetra.landlordmanage.bean.ModelFile;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.FlowGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 房屋信息检查
 */
public class ActivityJcheckHouseInfoSub extends BaseActivity {
    ActivityJcheckHouseInfoSub mContext = this;
    private LinearLayout ll_item;
    private String address;
    /**
     * Read from the launching intent's extras and sent with the record as its house key, so it
     * stays null when the extras lack it.
     */
    private String houseId;
    private TextView tv_address;

    /**
     * Checklist items from the server; the row listeners and the upload tasks mutate these same
     * objects, and the final post sends this list as it stands.
     */
    private List<JcheckHouseItem> mList = new ArrayList<JcheckHouseItem>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_jcheck_house_universal_sub);
        BaseApplication.getInstance().addActivity(this);
        initTitle("房屋信息检查");

        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);

        init();
    }

    /**
     * Reads the extras and starts the item fetch; the rows themselves are built later in
     * pointListHandler once the response arrives.
     */
    private void init() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            address = bundle.getString("address");
            houseId = bundle.getString("houseId");
            if (StringUtils.isNotBlank(address)) {
                tv_address.setText(address);
            }
        }

        // The fetch does network work, so it runs on its own thread and reports back through
        // pointListHandler.
        new Thread(new PointListThread()).start();
    }

    public void handler_img_delete(View v){

    }

    /**
     * Turns every picture currently shown in any item's grid into a file paired with that item's
     * id, then asks for confirmation; nothing is uploaded until handler_enter runs.
     */
    public void handler_submit(View v){
        // Cleared first so pressing submit again rebuilds the list instead of appending the same
        // pictures twice.
        modelFileList.clear();
        if(ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {

            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                if(ObjectUtil.isNotEmpty(fireFormPicturesModel.getAdapterList())){
                    for (FileDetail fileDetail : fireFormPicturesModel.getAdapterList()) {
                        ModelFile modelFile = new ModelFile();
                        try {
                            // A picture that cannot be loaded or written is skipped by the catch
                            // below, so it is neither uploaded nor reported to the user.
                            Bitmap bitmap = ReadImgToBinary.getBitmapFromUrl(fileDetail.getUrl());
                            //更改格式大小
                            String url = Constant.SDCARD_BASE_PATH + System.currentTimeMillis() + ".jpg";
                            // bitmapToFile writes the bitmap to a new file named by the current
                            // time in milliseconds under the base path.
                            File mmFile = bitmapToFile(bitmap, url);
                            modelFile.setMmFile(mmFile);
                            // The item id is what UploadImageThread later uses to find the
                            // JcheckHouseItem that should receive the uploaded picture.
                            modelFile.setId(fireFormPicturesModel.getId());
                            modelFileList.add(modelFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        enter_cancel_dialog(mContext, "是否确定提交此次信息检查");
    }

    public void handler_cancel(View v){
        dialog_enter_cancel.dismiss();
    }

    /**
     * Runs when the user confirms: resets the upload state and queues every picture upload
     * followed by the record post on one worker thread.
     */
    public void handler_enter(View v){
        dialog_enter_cancel.dismiss();
        LoadDialog.show(mContext);

        // A single-thread executor runs tasks in the order they are queued, so every upload
        // finishes before JuniversalSubThread reads uploadFailed and sends mList; a pool with more
        // threads would break that order. A new pool is needed each time because the previous one
        // is shut down.
        pool = Executors.newSingleThreadExecutor();
        // Reset so that a failure from an earlier attempt does not block a retry.
        uploadFailed = false;
        if (ObjectUtil.isNotEmpty(mList)) {
            for (JcheckHouseItem item : mList) {
                if (item.getFileList() != null) {
                    // Emptied so uploaded images from an earlier attempt are not sent again; the
                    // upload tasks queued below refill these lists.
                    item.getFileList().clear();
                }
            }
        }
        for (ModelFile modelFile : modelFileList) {
            if(modelFile.getMmFile() != null){
                //先上传图片
                UploadImageThread uploadImageThread = new UploadImageThread();
                uploadImageThread.mFile = modelFile.getMmFile();
                uploadImageThread.exampleId = modelFile.getId();
                pool.execute(uploadImageThread);
            }
        }

        // Queued after all uploads so it sees their results in mList and in uploadFailed.
        pool.execute(new JuniversalSubThread());

        // Shutdown still runs the queued tasks but accepts no new ones.
        pool.shutdown();
    }

    private ExecutorService pool;
    /**
     * Written by any upload task that fails and read by the post task on the same worker thread;
     * volatile also keeps the write visible across threads.
     */
    private volatile boolean uploadFailed;
    /**
     * Posts the record with request code 002006 once the uploads are done; a failed upload, a
     * missing user id or any exception ends instead in a 300 message carrying a failure text.
     */
    class JuniversalSubThread implements Runnable {
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (!uploadFailed && userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    JcheckRecord jcheckRecord = new JcheckRecord();

                    jcheckRecord.setHouseId(houseId);
                    jcheckRecord.setJhiList(mList);

                    StringBuilder parameter = createRequestParameter("002006", jcheckRecord);

                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    // handlerCallback passes the response on to juniversalSubHandler, and the
                    // return skips the failure message below.
                    handlerCallback(juniversalSubHandler, result);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = juniversalSubHandler.obtainMessage(300);
            Bundle data = new Bundle();
            data.putString("msg", "提交失败");
            message.setData(data);
            juniversalSubHandler.sendMessage(message);
        }
    }

    /**
     * Created on the main thread, so its messages are handled there and may touch views; it
     * dismisses the loading dialog for every message it receives.
     */
    Handler juniversalSubHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();

            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    toast("提交成功！");

                    // Result code 69 tells the launching screen that the check was submitted
                    // before this screen closes.
                    setResult(69);
                    finish();

                    break;
                case 300:
                    // 300 messages carry their text under the msg key.
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    private void setItem(LinearLayout ll_layout, final JcheckHouseItem model) {
        // Defaults the answer to yes, which is what a row the user never touches will send; the
        // radio listener overwrites it.
        model.setResult(YesNoEnums.YES.getKey());
        final LinearLayout ll_LinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_jcheck_houseinfo_sub_rb, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 15, 0, 15);
        ll_LinearLayout.setLayoutParams(layoutParams);

        RadioGroup rg_item = (RadioGroup) ll_LinearLayout.findViewById(R.id.rg_item);
        rg_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) ll_LinearLayout.findViewById(checkedId);
                // Each radio button's tag holds the answer value stored as the result, so the tags
                // in the layout must be strings.
                String tag = (String) rb.getTag();
                model.setResult(tag);
            }
        });

        TextView tv_content = (TextView) ll_LinearLayout.findViewById(R.id.tv_content);
        tv_content.setText(model.getContent());

        EditText et_remark = (EditText) ll_LinearLayout.findViewById(R.id.et_remark);

        FlowGridView mFlowGridView = (FlowGridView)ll_LinearLayout.findViewById(R.id.mFlowGridView);

        FireFormPicturesModel fireFormPicturesModel = new FireFormPicturesModel();
        fireFormPicturesModel.setId(model.getId());
        // The picture model takes the item's id so that photos and uploads can be matched back to
        // this item.
        setFlowGridView(mFlowGridView, fireFormPicturesModel);

        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String remark = s.toString();
                // Stored on every edit, so clearing the box leaves an empty remark rather than the
                // old text.
                model.setRemark(remark);
            }
        });

        ll_layout.addView(ll_LinearLayout);
    }

    /**
     * Backs the grid with a fresh list shared by the adapter and the picture model, so adding to
     * getAdapterList() and notifying the adapter shows new pictures. The model is registered in
     * fireFormPicturesModelList, where submit and the photo results look it up.
     */
    private void setFlowGridView(final FlowGridView mFlowGridView, final FireFormPicturesModel fireFormPicturesModel){
        final List<FileDetail> list = new ArrayList<FileDetail>();
        FireFormPicturesAdapter formPicturesAdapter = new FireFormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(formPicturesAdapter);
        formPicturesAdapter.notifyDataSetChanged();

        fireFormPicturesModel.setAdapterList(list);
        fireFormPicturesModel.setFireFormPicturesAdapter(formPicturesAdapter);
        fireFormPicturesModelList.add(fireFormPicturesModel);

        //设置图片的单机
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                // The cell just past the last picture is treated as the add button.
                if (arg2 == list.size()) {// 最后添加的Item
                    // Records which item the coming camera or picker result belongs to.
                    tag = fireFormPicturesModel.getId();
                    // Caps an item at nine pictures: with 3 pictures the add cell is at position
                    // 3, so up to 6 more may be chosen.
                    maxTotal = 9 - arg2;

                    showPopwindow(mContext, mFlowGridView, maxTotal);
                } else {
                    // Only the tapped picture is passed to the browser, as a one-element list, and
                    // only when it has a non-blank url.
                    List<String> strList = new ArrayList<String>();
                    if (arg2 >= 0 && arg2 < list.size()) {
                        FileDetail filedetail = list.get(arg2);
                        if (StringUtils.isNotBlank(filedetail.getUrl())) {
                            strList.add(filedetail.getUrl());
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

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera result: appends one picture whose url is the path field to the grid of the
            // item whose id equals tag.
            case 4:// 照相机程序返回的
                try {
                    if (resultCode == RESULT_OK) {
                        if(ObjectUtil.isNotEmpty(fireFormPicturesModelList)){
                            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                                if(tag.equals(fireFormPicturesModel.getId())) {
                                    FileDetail fileDetail = new FileDetail();
                                    fileDetail.setUrl(path);

                                    fireFormPicturesModel.getAdapterList().add(fileDetail);
                                    fireFormPicturesModel.getFireFormPicturesAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 71:
                try {
                    // Picker result: result code 71 carries a serializable list of FileDetail
                    // under the key list, and all of them are appended to the grid of the item
                    // whose id equals tag.
                    if (resultCode == 71 && ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
                        for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                            if(tag.equals(fireFormPicturesModel.getId()) && data != null && data.getExtras() != null) {
                                List<FileDetail> rList = (List<FileDetail>) data.getExtras().getSerializable("list");
                                fireFormPicturesModel.getAdapterList().addAll(rList);
                                fireFormPicturesModel.getFireFormPicturesAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }
    }

    /**
     * Requests the checklist items with code 002005 and an empty RequestBase. With no stored user
     * id nothing is requested and no message is sent, and exceptions are only printed, so in both
     * cases the screen shows no rows.
     */
    class PointListThread implements Runnable {
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    RequestBase requestBase = new RequestBase();
                    StringBuilder parameter = createRequestParameter("002005", requestBase);

                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(pointListHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread like juniversalSubHandler, which lets it inflate rows directly.
     */
    Handler pointListHandler = new Handler() {

        @SuppressLint("InflateParams")
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    mList.clear();
                    // mList is replaced by the parsed items, and the rows built next bind to these
                    // new objects.
                    mList = (List<JcheckHouseItem>) stringToJsonObject(result, new TypeToken<List<JcheckHouseItem>>() {
                    }.getType());

                    if (ObjectUtil.isNotEmpty(mList)) {

                        // One row per item is appended to ll_item in server order.
                        for (JcheckHouseItem model : mList) {
                            setItem(ll_item, model);
                        }
                    }

                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };


    /**上传图片临时文件存放list
     *
     */
    private  List<FireFormPicturesModel> fireFormPicturesModelList = new ArrayList<FireFormPicturesModel>();
    /**当前添加图片的检查项id
     */
    private String tag = "";
    /**
     * Files built by handler_submit, each paired with its item id, and consumed by handler_enter.
     */
    private List<ModelFile> modelFileList = new ArrayList<ModelFile>();

    /**
     * Uploads one file with code 0000007. On status 200 the returned FileDetail is appended to the
     * file list of each item whose id equals exampleId; any other outcome reaches the failure flag
     * at the end.
     */
    class UploadImageThread implements Runnable {
        public File mFile;
        public String exampleId;
        public String url;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                Map<String, String> map = createRequestMap("0000007", rb);

                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                // The response is JSON with string fields result and status, and result is itself
                // the JSON of a FileDetail.
                JSONObject jsonObject = new JSONObject(resultStr);

                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // When the status is anything other than "200", the picture is not attached and
                // the record is not posted.
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());

                    if (imageFile != null) {
                        for (JcheckHouseItem ffp : mList) {
                            if(ffp.getId().equals(exampleId)){
                                ffp.getFileList().add(imageFile);
                            }
                        }
                        // The return skips the failure flag; a null parse result falls through and
                        // counts as a failure.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only ever set here, never cleared, so one failed upload stops the post even if later
            // uploads succeed.
            uploadFailed = true;
        }
    }
}
