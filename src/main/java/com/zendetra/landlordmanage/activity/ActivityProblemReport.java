/*
 * Builds and submits a problem report: a house picked from a list or found by scanning a QR code,
 * free text, and up to nine pictures. On submit, local pictures are resized and written to files
 * on the main thread, uploaded one by one on a single-thread pool, and ReportThread then posts the
 * report with code "700001". QR scans run on plain threads that post to houseDetailHandler or
 * roomDetailHandler, and both set the houseId the report carries later. All UI changes happen in
 * Handlers created on the main thread. The background tasks talk to the form through the fields
 * list, houseId, content, uploadedList and uploadFailed.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FormPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.ProblemReport;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.AuditStatusEnums;
import com.zendetra.landlordmanage.enums.QrcodeTypeEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.FlowGridView;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/*
 * 问题上报
 */
public class ActivityProblemReport extends BaseActivity {
    ActivityProblemReport mContext = this;
    private TextViewLinearLayoutLeft my_house, my_name;
    private EditText et_content;
    /**
     * Pictures shown in the grid. An entry with a server id is attached as is; an entry with only
     * a url is a local file uploaded on submit.
     */
    private List<FileDetail> list;
    private FormPicturesAdapter mGridAdapter;
    private FlowGridView mFlowGridView;
    /**
     * Set by the house list result or either QR lookup, and sent as the report's house; stays null
     * if the user chose nothing.
     */
    private String houseId;
    //删除的image的位置
    private int index;
    /**
     * Snapshot of the text taken on the main thread at submit, so ReportThread does not read the
     * EditText from its pool thread.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problemreport);
        BaseApplication.getInstance().addActivity(this);

        my_house = (TextViewLinearLayoutLeft) findViewById(R.id.my_house);
        my_name = (TextViewLinearLayoutLeft) findViewById(R.id.my_name);
        et_content = (EditText) findViewById(R.id.et_content);
        mFlowGridView = (FlowGridView) findViewById(R.id.mFlowGridView);

        initTitle(R.string.title_problemreport);

        baiduInit_1();

        init();
    }

    private void init() {
        list = new ArrayList<>();
        mGridAdapter = new FormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell right after the last picture opens the picker; taps on a picture
                // do nothing here.
                if (position == list.size()) {
                    // Keeps the total at nine pictures: with 4 in the grid, position is 4 and the
                    // picker may add 5 more.
                    maxTotal = 9 - position;
                    showPopwindow(mContext, mFlowGridView, maxTotal);
                }
            }
        });
    }

    public void handler_img_delete(View v) {
        // The tag holds the picture's grid position; a missing or out-of-range tag is ignored.
        Integer tag = (Integer) v.getTag();
        if (tag != null && list.size() > tag) {
            // Unboxing matters here: remove(int) removes by position, while remove(Integer) would
            // look for an equal element instead.
            index = tag.intValue();
            list.remove(index);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    public void handler_scanqrcode(View v) {
        Intent openCameraIntent = new Intent(
                mContext, CaptureActivity.class);
        // Request code 67 is matched in onActivityResult, where the scan result is read.
        startActivityForResult(openCameraIntent, 67);
    }

    public void handler_houselist(View v) {
        Intent intent = new Intent(this, ActivityHouseListView.class);
        Bundle bundle = new Bundle();
        // "select" mode asks the house list to return a house; the answer comes back with request
        // and result code 64.
        bundle.putString("mode", "select");
        intent.putExtras(bundle);
        startActivityForResult(intent, 64);
    }

    public void handler_submit(View v) {
        content = et_content.getText().toString();
        // A report needs text or at least one picture; with both empty only a toast is shown.
        if (StringUtils.isBlank(content) && ObjectUtil.isEmpty(list)) {
            toast("请填写上报内容，或拍照！");
        } else {
            LoadDialog.show(mContext);
            LoadDialog.show(mContext);
            // Pictures uploaded by an earlier submission are forgotten, since every local picture
            // is uploaded anew.
            uploadedList.clear();
            uploadFailed = false;
            // One single-thread pool runs the uploads in queue order and ReportThread last. The
            // report is therefore built only after every upload task has ended, and is not sent
            // if one of them failed.
            pool = Executors.newSingleThreadExecutor();
            for (FileDetail model : list) {
                // Entries that already have a server id are not uploaded again; ReportThread
                // attaches them directly.
                if (StringUtils.isBlank(model.getId())) {
                    UploadImageThread uploadImageThread = new UploadImageThread();


                    try {
                        // Resizing and writing the file run here on the main thread before the
                        // task is queued, so an IOException stops the whole submission.
                        Bitmap bitmap = ReadImgToBinary.revitionImageSize(model.getUrl());
                        File mFile = bitmapToFile(bitmap, model.getUrl());
                        uploadImageThread.mFile = mFile;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // shutdownNow drops the uploads already queued; ReportThread was not
                        // queued yet, so no report is sent.
                        pool.shutdownNow();
                        LoadDialog.dismiss();
                        toast("图片处理失败");
                        return;
                    }

                    pool.execute(uploadImageThread);
                }
            }
            // ReportThread goes in last so it runs after every upload; shutdown lets the queued
            // tasks finish and then frees the thread.
            pool.execute(new ReportThread());
            pool.shutdown();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 64 and 71 are checked against their own number as the result code, while 4 and 67
        // expect RESULT_OK.
        switch (requestCode) {
            case 4:

                if (resultCode == RESULT_OK) {
                    try {

                        FileDetail model = new FileDetail();
                        // path holds the photo just taken; the new entry has no id, so it is
                        // uploaded on submit.
                        model.setUrl(path);
                        list.add(model);

                        mGridAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 64:
                try {
                    if (resultCode == 64 && data != null && data.getExtras() != null) {
                        HouseDetailBean house = (HouseDetailBean) data.getExtras().getSerializable("model");
                        if (house != null) {

                            my_house.setText(house.getAddress());
                            my_name.setText(house.getHouseOwner());
                            // Picking a house from the list replaces any house set earlier by a QR
                            // scan.
                            houseId = house.getId();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 67:
                if (resultCode == RESULT_OK) {
                    try {
                        Bundle bundle = data.getExtras();
                        String scanResult = bundle.getString("result");

                        if (StringUtils.isNotBlank(scanResult)) {
                            // Anything other than a room code, null included, is looked up as a
                            // house code.
                            QrcodeTypeEnums qrcodeTypeEnums = getQrcodeType(scanResult);
                            if (qrcodeTypeEnums == QrcodeTypeEnums.ROOM) {
                                // 房间二维码
                                ScanqrcodeRoomDetailThread scanqrcodeRoomDetailThread = new ScanqrcodeRoomDetailThread();
                                scanqrcodeRoomDetailThread.ewmurl = scanResult;
                                Thread thread = new Thread(scanqrcodeRoomDetailThread);
                                thread.start();
                            } else {
                                // 房屋二维码
                                ScanqrcodeHouseDetailThread scanqrcodeHouseDetailThread = new ScanqrcodeHouseDetailThread();
                                scanqrcodeHouseDetailThread.ewmurl = scanResult;
                                Thread thread = new Thread(scanqrcodeHouseDetailThread);
                                thread.start();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 71:
                // 图片
                try {
                    if (resultCode == 71 && data != null && data.getExtras() != null) {
                        // Pictures returned from the picker are appended in the order given, after
                        // those already shown.
                        List<FileDetail> rList = (List<FileDetail>) data.getExtras().getSerializable("list");
                        list.addAll(rList);
                        mGridAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The location client and search object are released before the activity is destroyed.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs last on the submission pool, so it sees the outcome of every upload of this submission.
     */
    class ReportThread implements Runnable {

        @Override
        public void run() {
            // One failed upload cancels the report; the failure text reaches reportHandler, which
            // closes the dialog.
            if (uploadFailed) {
                sendFailure(reportHandler, "图片上传失败");
                return;
            }
            try {
                // 用于存放请求参数
                StringBuilder parameter;
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // Without a stored user id nothing is posted, and the generic failure message is
                // sent instead.
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

                    ProblemReport model = new ProblemReport();

                    model.setAddOrgId(userdata.getOrgId());
                    model.setAddUser(userdata.getUserid());
                    // Every report is sent flagged YES with status CHECKPEND; neither value
                    // depends on the form.
                    model.setIsDiscipline(YesNoEnums.YES.getKey());
                    model.setStatus(AuditStatusEnums.CHECKPEND.getKey());
                    model.setHouseId(houseId);
                    model.setContent(content);

                    // Coordinates are sent as strings, and only when a location fix exists; the
                    // address only when it is not blank.
                    if (mLatLng != null) {
                        model.setLat(mLatLng.latitude + "");
                        model.setLng(mLatLng.longitude + "");
                    }
                    if (StringUtils.isNotBlank(baiduAddress)) {
                        model.setLocation(baiduAddress);
                    }

                    // Entries carrying a server id are attached, then the pictures UploadImageThread
                    // uploaded for this submission. Local entries without an id are left out.
                    List<FileDetail> fileList = new ArrayList<FileDetail>();
                    if (ObjectUtil.isNotEmpty(list)) {
                        for (FileDetail fileDetail : list) {
                            if (StringUtils.isNotBlank(fileDetail.getId())) {
                                fileList.add(fileDetail);
                            }
                        }
                    }
                    fileList.addAll(uploadedList);
                    if (ObjectUtil.isNotEmpty(fileList)) {
                        model.setFileList(fileList);
                    }


                    // 组装param
                    parameter = createRequestParameter("700001", model);

                    // 发送请求至服务端并接收响应
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    // The server response goes through handlerCallback to reportHandler, whose 200
                    // branch closes the screen.
                    handlerCallback(reportHandler, result);

                } else {
                    sendReportFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendReportFailed();
            }
        }
    }

    /**
     * Posts code 300 with the generic network error text, so the dialog closes and the text is
     * shown as a toast.
     */
    private void sendReportFailed() {
        Message message = reportHandler.obtainMessage(300);
        Bundle data = new Bundle();
        data.putString("msg", getString(R.string.http_exception));
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. Each message closes the loading dialog; 200 also finishes the activity.
     */
    Handler reportHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("上报成功");
                    finish();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * Looks up the house bound to a scanned code with request code "900006", sending the current
     * location if one is known.
     */
    class ScanqrcodeHouseDetailThread implements Runnable {

        public String ewmurl;

        @Override
        public void run() {
            try {
                // 用于存放请求参数
                StringBuilder parameter;
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // With no stored user, or after an exception, no message is posted, so the scan
                // silently has no effect.
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean houseDetailBean = new HouseDetailBean();

                    if (mLatLng != null) {
                        houseDetailBean.setLocationLat(mLatLng.latitude + "");
                        houseDetailBean.setLocationLng(mLatLng.longitude + "");
                    }
                    houseDetailBean.setQrcode(ewmurl);


                    // 组装param
                    parameter = createRequestParameter("900006",
                            houseDetailBean);

                    // 发送请求至服务端并接收响应
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
                            parameter);
                    handlerCallback(houseDetailHandler, result);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Handler houseDetailHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    // A null parse result means the code is not bound to a rental house, and the
                    // user is told so.
                    HouseDetailBean houseDetailBean = (HouseDetailBean) stringToJsonObject(result, new TypeToken<HouseDetailBean>() {
                    }.getType());
                    if (houseDetailBean != null) {
                        my_house.setText(houseDetailBean.getAddress());
                        my_name.setText(houseDetailBean.getHouseOwner());
                        houseId = houseDetailBean.getId();
                    } else {
                        toast("该二维码未绑定出租房！");
                    }
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };


    /**
     * Same flow as the house lookup, but for room codes with request code "900008".
     */
    class ScanqrcodeRoomDetailThread implements Runnable {

        public String ewmurl;

        @Override
        public void run() {
            try {
                // 用于存放请求参数
                StringBuilder parameter;
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    RoomDetailBean houseDetail = new RoomDetailBean();

                    if (mLatLng != null) {
                        houseDetail.setLat(mLatLng.latitude + "");
                        houseDetail.setLng(mLatLng.longitude + "");
                    }
                    houseDetail.setEwmUrl(ewmurl);


                    // 组装param
                    parameter = createRequestParameter("900008",
                            houseDetail);

                    // 发送请求至服务端并接收响应
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
                            parameter);
                    handlerCallback(roomDetailHandler, result);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Handler roomDetailHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    RoomDetailBean roomDetailBean = (RoomDetailBean) stringToJsonObject(result, new TypeToken<RoomDetailBean>() {
                    }.getType());
                    if (roomDetailBean != null) {
                        my_house.setText(roomDetailBean.getAddress());
                        my_name.setText(roomDetailBean.getName());
                        // houseId comes from the room's house, so a report started from a room
                        // code is filed under the house that holds it; the name row shows the
                        // room's name.
                        houseId = roomDetailBean.getHouseId();
                    } else {
                        toast("该二维码未绑定房间！");
                    }
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * A new single-thread pool is made on each submit and shut down once its tasks are queued.
     */
    private ExecutorService pool;

    /**
     * Pictures that UploadImageThread uploaded during the last submission. They stay out of list,
     * which the grid shows and only the main thread changes.
     */
    private List<FileDetail> uploadedList = new ArrayList<FileDetail>();
    /**
     * Reset on submit and set by any upload that fails. ReportThread reads it on the same pool
     * thread after the uploads, so it sees their results.
     */
    private boolean uploadFailed;

    /**
     * Uploads one file with code "000003". On status 200 the returned picture, now with an id, is
     * appended to uploadedList for ReportThread to attach. Any other status, an unreadable answer or
     * an exception sets uploadFailed, and the report is then not sent.
     */
    class UploadImageThread implements Runnable {

        public File mFile;
        public String exampleId;

        @Override
        public void run() {
            try {

                RequestBase rb = new RequestBase();

                // The request body carries no fields; the file itself is the payload.
                Map<String, String> map = createRequestMap("000003",
                        rb);

                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);

                // The response must have both "result" and "status"; a missing key throws
                // JSONException, which marks the upload as failed.
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");

                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {

                        uploadedList.add(imageFile);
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
