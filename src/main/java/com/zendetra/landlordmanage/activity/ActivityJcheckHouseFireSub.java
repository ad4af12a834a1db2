/*
 * Runs a fire-safety inspection form for one house. It loads either a blank checklist, when no
 * record id is passed, or an earlier inspection, draws it as checkbox rows, and posts the ticked
 * items with their remarks and photos. Background Runnables make the server requests and hand JSON
 * results back to main-thread Handlers, which build the item tree and inflate the rows. Ticking a
 * row updates the shared point and flag fields that colour the score, while per-item
 * FireFormPicturesModel entries collect photos. Submitting runs the photo uploads and then the
 * form post on one single-thread executor, so the post sees every uploaded file or the failure
 * flag.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FireFormPicturesAdapter;
import com.zendetra.landlordmanage.adapter.GridPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.FireFightHousePoint;
import com.zendetra.landlordmanage.bean.FireFightPoint;
import com.zendetra.landlordmanage.bean.FireFormPicturesModel;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.ModelFile;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.HouseLevelEnums;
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
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 消防排查
 */
public class ActivityJcheckHouseFireSub extends BaseActivity {

    /**
     * Kept so the inner Runnables, Handlers and listeners can pass the activity as a Context.
     */
    ActivityJcheckHouseFireSub mContext = this;

    private TextView tv_address;

    private TextView tv_name;

    private TextView tv_mobile;

    /**
     * Id of an existing inspection record from the intent; when blank, a new checklist is loaded
     * instead.
     */
    private String id;

    /**
     * Department code sent with the checklist request made when no id is given.
     */
    private String code;

    /**
     * House id sent with the submitted inspection.
     */
    private String houseId;

    /**
     * Container for the top-level veto rows, each drawn as one checkbox row.
     */
    private LinearLayout ll_item_veto;

    /**
     * Container for the point sections, each holding the checkbox rows of its child items.
     */
    private LinearLayout ll_item_point;

    private TextView tv_term_time; // 检查时间

    /**
     * Only its background colour is set here: red, yellow or green by score.
     */
    private TextView tv_point; // 打分结果

    private TextView tv_updatedate; // 评分时间

    /**
     * Earlier inspection parsed from the detail response; its ffpList and ffhpList feed the rows.
     */
    private InvestigationDetail mInvestigationDetail;

    /**
     * Flat list of all check items and also the list posted on submit; upload tasks append server
     * file details to its entries. pointListHandler replaces this list object, so no older
     * reference to it should be kept.
     */
    private List<FireFightPoint> ffpList = new ArrayList<>();

    /**
     * Filled from the tree roots whose type is "0"; it is only appended to, never cleared.
     */
    private List<FireFightPoint> vetoList = new ArrayList<>(); // 否决

    private List<FireFightPoint> pointList = new ArrayList<>(); // 扣分

    /**
     * Photos turned into files by handler_submit, each tagged with the id of the item it belongs
     * to, and queued for upload by submit.
     */
    private List<ModelFile> modelFileList = new ArrayList<>();

    /**
     * Id of the FireFormPicturesModel whose add-picture cell was last tapped; onActivityResult
     * adds returned photos only to the model with this id.
     */
    private String tag = "";

    /**
     * Live score: starts at 100, loses each checked type "1" item's points and gets them back when
     * that item is unchecked.
     */
    private int point = 100;

    /**
     * Score used for the colour: 0 while flag counts any checked veto item, otherwise point.
     */
    private int resultpoint = 100;

    /**
     * Single-thread executor created fresh on each submit, so the uploads and the form post run
     * one after another in queue order.
     */
    private ExecutorService pool;

    /**
     * Set by any failing upload and read by the form task; volatile because submit resets it on
     * the main thread while the tasks run on the pool thread.
     */
    private volatile boolean uploadFailed = false;

    /**
     * Holds the "check_msg" flag that stops the notes dialog from showing at start.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_jcheck_house_fire_sub);
        BaseApplication.getInstance().addActivity(this);
        tv_address = (TextView) this.findViewById(R.id.tv_address);
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_mobile = (TextView) this.findViewById(R.id.tv_mobile);
        ll_item_veto = (LinearLayout) this.findViewById(R.id.ll_item_veto);
        ll_item_point = (LinearLayout) this.findViewById(R.id.ll_item_point);
        tv_term_time = (TextView) this.findViewById(R.id.tv_term_time);
        tv_point = (TextView) this.findViewById(R.id.tv_point);
        tv_updatedate = (TextView) this.findViewById(R.id.tv_updatedate);
        initTitle("消防巡查");
        baiduInit();
        init();
    }

    /**
     * Reads the intent extras, starts exactly one load and may show the notes dialog. With a
     * non-blank id the earlier inspection is fetched by ApproveDetailThread; otherwise
     * PointListThread fetches a blank checklist by department code. Without extras nothing loads.
     * The notes dialog shows until the "check_msg" preference holds a non-blank value.
     */
    private void init(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            code = bundle.getString("code");
            houseId = bundle.getString("houseId");
            String address = bundle.getString("address");
            String mobile = bundle.getString("mobile");
            String name = bundle.getString("name");
            if (!StringUtils.isBlank(address)) {
                tv_address.setText(address);
            }
            tv_name.setText(name);
            tv_mobile.setText(mobile);
            if (!StringUtils.isBlank(id)) {
                ApproveDetailThread approveDetailThread = new ApproveDetailThread();
                approveDetailThread.id = id;
                new Thread(approveDetailThread).start();
            } else {
                PointListThread pointListThread = new PointListThread();
                new Thread(pointListThread).start();
            }
        }
        preferences = getSharedPreferences("check_msg", Context.MODE_PRIVATE);
        String check_msg = preferences.getString("check_msg", "");
        if (StringUtils.isBlank(check_msg)) {
            check_msg_dialog(mContext, "消防检查注意事项", getFireCheckStr());
        }
    }

    public void handler_term_time(View v) {

    }

    /**
     * 显示消防检查注意事项
     * @param v
     */
    public void handler_help(View v) {
        check_msg_dialog(mContext, "消防检查注意事项", getFireCheckStr());
    }

    /**
     * 不再提醒
     * @param v
     */
    public void handler_know(View v) {
        // The flag is saved only when the do-not-remind box is ticked; the dialog closes either
        // way. Any non-blank stored value keeps init from showing the dialog again.
        if (cb_msg != null && cb_msg.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("check_msg", "check_msg");
            editor.commit();
        }
        dialog_check_msg.dismiss();
    }


    /**
     * 提交
     * @param v
     */
    public void handler_submit(View v) {
        // Local score that hides the point field; it is rebuilt here from the items' isCheck
        // values rather than taken from the live total.
        int point = 0;
        String isveto = YesNoEnums.NO.getKey();
        // Sums the points of every checked item; a checked item whose type key equals
        // YesNoEnums.NO marks the whole check as vetoed.
        for (FireFightPoint ffp : ffpList) {
            YesNoEnums yesNoEnums = YesNoEnums.getByKey(ffp.getIsCheck());
            if (yesNoEnums == YesNoEnums.YES) {
                point += ObjectUtil.strToInt(ffp.getPoint(),0);
                YesNoEnums typEnums = YesNoEnums.getByKey(ffp.getType());
                if (typEnums == YesNoEnums.NO) {
                    isveto = YesNoEnums.YES.getKey();
                }
            }
        }
        // Example: checked items worth 10 and 20 give 100 - 30 = 70, level _3; any checked veto
        // item forces 0, level _4; 95 and above gives _1.
        point = 100 - point;
        YesNoEnums isvetoEnums = YesNoEnums.getByKey(isveto);
        if (isvetoEnums == YesNoEnums.YES) {
            point = 0;
        }
        String msg = "此次消防检查结果为";
        if (point < 70) {
            msg += HouseLevelEnums._4.getValue();
        } else if (point >= 70 && point < 95) {
            msg += HouseLevelEnums._3.getValue();
        } else {
            msg += HouseLevelEnums._1.getValue();
        }
        msg += "，是否确定提交。";
        // Rebuilt on every tap, so cancelling and tapping again does not queue photos twice. Each
        // picture is loaded as a bitmap and written to a file tagged with its item id; a picture
        // that throws is left out and the rest still go.
        modelFileList.clear();
        if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                if (ObjectUtil.isNotEmpty(fireFormPicturesModel.getAdapterList())) {
                    for (FileDetail fileDetail : fireFormPicturesModel.getAdapterList()) {
                        ModelFile modelFile = new ModelFile();
                        try {
                            Bitmap bitmap = ReadImgToBinary.getBitmapFromUrl(fileDetail.getUrl());
                            File mmFile = bitmapToFile(bitmap, fileDetail.getUrl());
                            modelFile.setMmFile(mmFile);
                            modelFile.setId(fireFormPicturesModel.getId());
                            modelFileList.add(modelFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Nothing is sent yet; handler_enter sends once the user confirms this dialog.
        enter_cancel_dialog(mContext, msg);
    }

    /**
     * 取消
     * @param v
     */
    public void handler_cancel(View v) {
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
    }

    /**
     * 确定
     * @param v
     */
    public void handler_enter(View v) {
        // Submits only when the dialog exists, which means handler_submit has already opened it
        // and filled modelFileList.
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
            submit();
        }
    }

    private void submit(){
        LoadDialog.show(mContext);
        // Cleared before any task is queued, so a failure from an earlier attempt does not block
        // this one.
        uploadFailed = false;
        // File lists are emptied because upload tasks append to them; a retry would otherwise post
        // earlier files twice.
        for (FireFightPoint ffp : ffpList) {
            ffp.getFileList().clear();
        }
        // One thread runs the tasks in queue order, so every upload finishes before
        // FireInspectionSubThread reads uploadFailed and ffpList. A pool with more threads would
        // lose that order.
        pool = Executors.newSingleThreadExecutor();
        if (ObjectUtil.isNotEmpty(modelFileList)) {
            for (ModelFile modelFile : modelFileList) {
                if (modelFile.getMmFile() != null) {
                    UploadImageThread uploadImageThread = new UploadImageThread();
                    uploadImageThread.mFile = modelFile.getMmFile();
                    uploadImageThread.exampleId = modelFile.getId();
                    pool.execute(uploadImageThread);
                }
            }
        }
        FireInspectionSubThread fireInspectionSubThread = new FireInspectionSubThread();
        pool.execute(fireInspectionSubThread);
        // shutdown lets the queued tasks finish but accepts no new ones; the next submit builds a
        // new executor.
        pool.shutdown();
    }

    @SuppressLint("HandlerLeak")
    Handler fireInspectionSubHandler = new Handler() {
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200: {
                    setResult(69);
                    finish();
                    toast("检查成功！");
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
     * Posts a what-300 message so the main-thread handler dismisses the load dialog and shows the
     * text.
     */
    private void sendSubmitError(String text) {
        Message message = fireInspectionSubHandler.obtainMessage(300);
        message.getData().putString("msg", text);
        fireInspectionSubHandler.sendMessage(message);
    }

    /**
     * Last task in the submit queue; it posts the form only when no upload failed.
     */
    class FireInspectionSubThread implements Runnable {
        @Override
        public void run() {
            try {
                // Any failed upload stops the post, so a form with missing photos is not sent.
                if (uploadFailed) {
                    sendSubmitError("图片上传失败");
                    return;
                }
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // Without a logged-in user id nothing is posted, and an error is sent to the
                // handler below.
                if (userdata != null && !StringUtils.isBlank(userdata.getUserid())) {
                    InvestigationDetail investigationDetail = new InvestigationDetail();
                    investigationDetail.setFfpList(ffpList);
                    investigationDetail.setAddOrgId(userdata.getOrgId());
                    investigationDetail.setAddUser(userdata.getUserid());
                    investigationDetail.setHouseId(houseId);
                    // The whole ffpList is posted, carrying the isCheck values, remarks and
                    // uploaded file lists set by the rows and upload tasks.
                    StringBuilder parameter = createRequestParameter("002001", investigationDetail);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(fireInspectionSubHandler, result);
                } else {
                    sendSubmitError("提交失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendSubmitError("提交失败");
            }
        }
    }

    /**
     * Uploads one photo file and appends the returned file detail to the item whose id matches
     * exampleId.
     */
    class UploadImageThread implements Runnable {

        public File mFile;

        public String exampleId;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                Map<String, String> map = createRequestMap("0000007", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                // The reply must be JSON with "status" and "result" strings; a missing field
                // throws and counts as a failed upload.
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        for (FireFightPoint ffp : ffpList) {
                            // exampleId is the id of the FireFormPicturesModel, and setItem sets
                            // that to the item's id, so the uploaded file lands on the item it was
                            // taken for. A non-200 status or an unparsable reply marks the upload
                            // as failed, and the form is then not posted.
                            if (ffp.getId().equals(exampleId)) {
                                ffp.getFileList().add(imageFile);
                            }
                        }
                    } else {
                        uploadFailed = true;
                    }
                } else {
                    uploadFailed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                uploadFailed = true;
            }
        }
    }

    /**
     * Requests the blank checklist for the department code. Without a logged-in user id, or when
     * the call throws, nothing reaches pointListHandler and the form stays empty.
     */
    class PointListThread implements Runnable {

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && !StringUtils.isBlank(userdata.getUserid())) {
                    HouseDetailBean requestBase = new HouseDetailBean();
                    requestBase.setDepartmentCode(code);
                    StringBuilder parameter = createRequestParameter("500032", requestBase);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(pointListHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler pointListHandler = new Handler() {
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    ffpList.clear();
                    modelFileList.clear();
                    // A new checklist has no earlier check, so both time labels say none yet.
                    tv_term_time.setText("未进行检查");
                    tv_updatedate.setText("未进行检查");
                    // The parsed list replaces ffpList; if it is empty or null, no rows are drawn.
                    ffpList = (List) stringToJsonObject(result, new TypeToken<List<FireFightPoint>>() {
                    }.getType());
                    if (!ObjectUtil.isEmpty(ffpList)) {
                        // Only root items, those with pid "0", are sorted: type "0" roots become
                        // veto rows, type "1" roots become point sections, and other types are not
                        // shown.
                        List<FireFightPoint> rList = recursion(ffpList, "0");
                        if (!ObjectUtil.isEmpty(rList)) {
                            for (FireFightPoint ffp : rList) {
                                if ("0".equals(ffp.getType())) {
                                    vetoList.add(ffp);
                                }
                                if ("1".equals(ffp.getType())) {
                                    pointList.add(ffp);
                                }
                            }
                        }
                        if (!ObjectUtil.isEmpty(vetoList)) {
                            setVetoItem();
                        }
                        if (!ObjectUtil.isEmpty(pointList)) {
                            setPointItem();
                        }
                    }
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
     * Requests an earlier inspection by id; like PointListThread it sends nothing to its handler
     * without a user or on an exception.
     */
    class ApproveDetailThread implements Runnable {

        public String id;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && !StringUtils.isBlank(userdata.getUserid())) {
                    InvestigationDetail requestBase = new InvestigationDetail();
                    requestBase.setId(id);
                    StringBuilder parameter = createRequestParameter("002008", requestBase);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(approveDetailHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler approveDetailHandler = new Handler() {
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    ffpList.clear();
                    mInvestigationDetail = (InvestigationDetail) stringToJsonObject(result, new TypeToken<InvestigationDetail>() {
                    }.getType());
                    if (mInvestigationDetail != null) {
                        if (StringUtils.isNotBlank(mInvestigationDetail.getTermTime())) {
                            tv_term_time.setText(mInvestigationDetail.getTermTime());
                        }
                        if (StringUtils.isNotBlank(mInvestigationDetail.getUpdateDate())) {
                            tv_updatedate.setText(mInvestigationDetail.getUpdateDate());
                        }
                        if (ObjectUtil.isNotEmpty(mInvestigationDetail.getFfpList())) {
                            ffpList.clear();
                            ffpList.addAll(mInvestigationDetail.getFfpList());
                            List<FireFightHousePoint> ffhpList = mInvestigationDetail.getFfhpList();
                            if (ObjectUtil.isNotEmpty(ffhpList)) {
                                // History rows are first merged per record id; each merged record
                                // then goes to the item whose id equals its fireFightPointId, and
                                // a record with no matching item is dropped.
                                List<FireFightHousePoint> list = recursionFfhp(ffhpList);
                                for (FireFightPoint ffp : ffpList) {
                                    for (FireFightHousePoint ffhp : list) {
                                        if (ffp.getId().equals(ffhp.getFireFightPointId())) {
                                            ffp.getFfhpList().add(ffhp);
                                        }
                                    }
                                }
                            }
                            // setItem counts pre-checked items into point and flag while drawing,
                            // so the colour set below reflects the loaded answers.
                            List<FireFightPoint> rList = recursion(ffpList, "0");
                            if (ObjectUtil.isNotEmpty(rList)) {
                                for (FireFightPoint ffp : rList) {
                                    if ("0".equals(ffp.getType())) {
                                        vetoList.add(ffp);
                                    }
                                    if ("1".equals(ffp.getType())) {
                                        pointList.add(ffp);
                                    }
                                }
                                if (ObjectUtil.isNotEmpty(vetoList)) {
                                    setVetoItem();
                                }
                                if (ObjectUtil.isNotEmpty(pointList)) {
                                    setPointItem();
                                }
                                // Example: two checked items worth 5 each leave point at 90,
                                // giving yellow; one checked veto item makes flag 1 and gives red.
                                // Only the red test reads resultpoint; the yellow test reads
                                // point.
                                if (flag > 0) {
                                    resultpoint = 0;
                                } else {
                                    resultpoint = point;
                                }
                                if (resultpoint < 70) {
                                    tv_point.setBackgroundColor(getResources().getColor(R.color.red));
                                } else if (resultpoint >= 70 && point < 95) {
                                    tv_point.setBackgroundColor(getResources().getColor(R.color.yellow));
                                } else {
                                    tv_point.setBackgroundColor(getResources().getColor(R.color.green));
                                }
                            }
                        }
                    }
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
     * One picture model per drawn row, added by setFlowGridView; handler_submit and
     * onActivityResult search it by item id.
     */
    private List<FireFormPicturesModel> fireFormPicturesModelList = new ArrayList<>();

    /**
     * 递归数据
     *
     * @param list
     * @param pid
     * @return
     */
    private List<FireFightPoint> recursion(List<FireFightPoint> list, String pid) {
        // Returns the items whose pid equals pid, in list order, and fills each one's childList by
        // calling itself with that item's id. Each level scans the whole list. Children are
        // appended, so running it twice on the same objects duplicates them, and the pid links
        // must not loop or the calls never end. Example: A(pid 0), B(pid A), C(pid A) gives [A],
        // with A's children [B, C].
        List<FireFightPoint> dataList = new ArrayList<>();
        for (FireFightPoint model : list) {
            String _pid = model.getPid();
            String id = model.getId();
            if (pid.equals(_pid)) {
                dataList.add(model);
                List<FireFightPoint> childList = recursion(list, id);
                model.getChildList().addAll(childList);
            }
        }
        return dataList;
    }

    @SuppressLint("InflateParams")
    private void setPointItem() {
        // Each type "1" root becomes a titled section; only its children get checkbox rows, so the
        // root itself has no checkbox or points.
        for (FireFightPoint model : pointList) {
            LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_point, null);
            TextView tv_point_name = (TextView) ll_item_list.findViewById(R.id.tv_point_name);
            tv_point_name.setText(model.getContent());
            LinearLayout ll_item_point_point = (LinearLayout) ll_item_list.findViewById(R.id.ll_item_point_point);
            if (!ObjectUtil.isEmpty(model.getChildList())) {
                for (FireFightPoint ffp : model.getChildList()) {
                    setItem(ffp, ll_item_point_point);
                }
            }
            ll_item_point.addView(ll_item_list);
        }
    }

    @SuppressLint("InflateParams")
    private void setVetoItem() {
        // Veto roots are drawn directly as checkbox rows; their children are not drawn.
        for (FireFightPoint ffp : vetoList) {
            setItem(ffp, ll_item_veto);
        }
    }

    /**
     * Counts checked veto items: raised when a checked row is drawn or ticked, lowered when one is
     * unticked.
     */
    private int flag = 0; // 零分标识

    @SuppressLint("InflateParams")
    private void setItem(final FireFightPoint ffp, LinearLayout ll_item_point_list) {
        // Reset because the row's remark box starts empty and only its text watcher writes the
        // remark back.
        ffp.setRemark("");
        LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_cbox, null);
        TextView tv_name = (TextView) ll_item_list.findViewById(R.id.tv_name);
        final LinearLayout ll_remark = (LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
        CheckBox cbox = (CheckBox) ll_item_list.findViewById(R.id.cbox);

        String content = ffp.getContent();
        // Only type "1" items show their points, for example the content followed by （5分）.
        if ("1".equals(ffp.getType())) {
            content = content + "（" + ffp.getPoint() + "分）";
        }
        tv_name.setText(content);
        // Pre-checked items adjust point or flag here. The box is checked before its listener is
        // set below, so this change is not counted a second time.
        if ("1".equals(ffp.getIsCheck())) {
            if ("1".equals(ffp.getType())) {
                point -= ObjectUtil.strToInt(ffp.getPoint(),0);
            } else {
                flag++;
            }
            cbox.setChecked(true);
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            ll_remark.setVisibility(View.GONE);
        }
        // Earlier records of this item, each with its remark and server pictures, are shown
        // read-only inside the remark area.
        if (ObjectUtil.isNotEmpty(ffp.getFfhpList())) {
            for (FireFightHousePoint ffhp : ffp.getFfhpList()) {
                final List<FileDetail> list = ffhp.getFileList();
                LinearLayout ll_picture = (LinearLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.item_fire_inspection_detail_tv, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 10, 0, 0);
                ll_picture.setLayoutParams(lp);
                ll_remark.addView(ll_picture);
                FlowGridView mFlowGridView = (FlowGridView) ll_picture.findViewById(R.id.mFlowGridView);
                TextView tv_remark = (TextView) ll_picture.findViewById(R.id.tv_remark);
                if (StringUtils.isNotBlank(ffhp.getRemark())) {
                    tv_remark.setText(ffhp.getRemark());
                } else {
                    tv_remark.setVisibility(View.GONE);
                }

                if (ObjectUtil.isNotEmpty(list)) {
                    mFlowGridView.setVisibility(View.VISIBLE);
                    GridPicturesAdapter gridPicturesAdapter = new GridPicturesAdapter(mContext, list);
                    mFlowGridView.setAdapter(gridPicturesAdapter);
                    gridPicturesAdapter.notifyDataSetChanged();
                    mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            // A tap at the list size is ignored; server picture paths are joined
                            // after Constant.getHTTP_FILE_URL() before the browser opens.
                            if (arg2 != list.size()) {
                                List<String> strList = new ArrayList<>();
                                if (arg2 >= 0 && arg2 < list.size()) {
                                    FileDetail filedetail = list.get(arg2);
                                    if (StringUtils.isNotBlank(filedetail.getUrl())) {
                                        strList.add(Constant.getHTTP_FILE_URL() + filedetail.getUrl());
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
                } else {
                    mFlowGridView.setVisibility(View.GONE);
                }
            }
        }

        // Editable part of the row: a remark box and a photo grid whose model takes this item's
        // id, which later links uploaded photos back to the item.
        LinearLayout ll_check_handle = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_fire_inspection_detail_et, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 0, 0);
        ll_check_handle.setLayoutParams(lp);
        ll_remark.addView(ll_check_handle);
        final EditText et_remark = (EditText) ll_check_handle.findViewById(R.id.et_remark);
        final FlowGridView mFlowGridView = (FlowGridView) ll_check_handle.findViewById(R.id.mFlowGridView);
        final FireFormPicturesModel fireFormPicturesModel = new FireFormPicturesModel();
        fireFormPicturesModel.setId(ffp.getId());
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
                ffp.setRemark(remark);
            }
        });

        // Ticking moves point and flag, copies isCheck onto both the item and its picture model,
        // shows or hides the remark area and recolours the score. Example: from 100, ticking a
        // 10-point item gives 90 (yellow); ticking a veto item then makes flag 1 and the score 0
        // (red); unticking it restores 90.
        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if ("1".equals(ffp.getType())) {
                        point = point - ObjectUtil.strToInt(ffp.getPoint(),0);
                    } else {
                        flag++;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.YES.getKey());
                    ll_remark.setVisibility(View.VISIBLE);
                    ffp.setIsCheck(YesNoEnums.YES.getKey());
                } else {
                    if ("1".equals(ffp.getType())) {
                        point = point + ObjectUtil.strToInt(ffp.getPoint(),0);
                    } else {
                        flag--;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.NO.getKey());
                    ll_remark.setVisibility(View.GONE);
                    ffp.setIsCheck(YesNoEnums.NO.getKey());
                }
                if (flag > 0) {
                    resultpoint = 0;
                } else {
                    resultpoint = point;
                }
                if (resultpoint < 70) {
                    tv_point.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (resultpoint >= 70 && point < 95) {
                    tv_point.setBackgroundColor(getResources().getColor(R.color.yellow));
                } else {
                    tv_point.setBackgroundColor(getResources().getColor(R.color.green));
                }
            }
        });

        ll_item_point_list.addView(ll_item_list);
    }

    /**
     * 递归数据
     *
     * @param ffhpList
     * @return
     */
    private List<FireFightHousePoint> recursionFfhp(List<FireFightHousePoint> ffhpList) {
        // Merges history rows that share an id into one record, ordered by id string through the
        // TreeMap. Every row with a non-blank url adds one FileDetail with a time-based id, and
        // the other fields come from the last row of the group. Example: three rows with id "a",
        // two of them with urls, become one record with two files.
        TreeMap<String, List<FireFightHousePoint>> hashMap = new TreeMap<>();
        for (FireFightHousePoint ffhp : ffhpList) {
            String key = ffhp.getId();
            List<FireFightHousePoint> list = hashMap.get(key);
            if (ObjectUtil.isEmpty(list)) {
                list = new ArrayList<>();
            }
            list.add(ffhp);
            hashMap.put(key, list);
        }
        List<FireFightHousePoint> list = new ArrayList<>();
        for (Map.Entry<String, List<FireFightHousePoint>> entry : hashMap.entrySet()) {
            FireFightHousePoint model = new FireFightHousePoint();
            if (ObjectUtil.isNotEmpty(entry.getValue())) {
                for (FireFightHousePoint ffhp : entry.getValue()) {
                    if (StringUtils.isNotBlank(ffhp.getUrl())) {
                        FileDetail file = new FileDetail();
                        file.setId(System.currentTimeMillis() + "");
                        file.setUrl(ffhp.getUrl());
                        file.setThumbnailPath(ffhp.getThumbNailPath());
                        model.getFileList().add(file);
                    }
                    model.setIsCheck(ffhp.getIsCheck());
                    model.setIsFirstCheck(ffhp.getIsFirstCheck());
                    model.setId(ffhp.getId());
                    model.setFireFightPointId(ffhp.getFireFightPointId());
                    model.setRemark(ffhp.getRemark());
                }
            }
            list.add(model);
        }
        return list;
    }


    /**
     * 动态添加选择照片
     *
     * @param mFlowGridView
     */
    private void setFlowGridView(final FlowGridView mFlowGridView, final FireFormPicturesModel fireFormPicturesModel) {
        // The adapter and the model share this list, so photos added to the model's list appear in
        // the grid after notifyDataSetChanged.
        final List<FileDetail> list = new ArrayList<>();
        FireFormPicturesAdapter mGridPicturesAdapter = new FireFormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(mGridPicturesAdapter);
        mGridPicturesAdapter.notifyDataSetChanged();
        fireFormPicturesModel.setAdapterList(list);
        fireFormPicturesModel.setFireFormPicturesAdapter(mGridPicturesAdapter);
        fireFormPicturesModelList.add(fireFormPicturesModel);

        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A tap one past the last picture starts picking photos for this item: tag
                // remembers the item, and at most 9 minus the current count may be added, so 3
                // pictures allow 6 more.
                if (arg2 == list.size()) {
                    tag = fireFormPicturesModel.getId();
                    maxTotal = 9 - arg2;
                    showPopwindow(mContext, mFlowGridView, maxTotal);
                } else {
                    // Local photos open in the browser with their path as it is, with no base URL
                    // added.
                    List<String> strList = new ArrayList<>();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4 with RESULT_OK adds one picture from path; request 71 with result 71 adds
        // every FileDetail in the "list" extra. Either one goes only to the model whose id equals
        // tag. Exceptions are printed and the rest of the screen stays as it was.
        switch (requestCode) {
            case 4: {
                try {
                    if (resultCode == RESULT_OK && ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
                        for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                            if (tag.equals(fireFormPicturesModel.getId())) {
                                FileDetail fileDetail = new FileDetail();
                                fileDetail.setUrl(path);
                                fireFormPicturesModel.getAdapterList().add(fileDetail);
                                fireFormPicturesModel.getFireFormPicturesAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 71: {
                try {
                    if (resultCode == 71 && ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
                        for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                            if (tag.equals(fireFormPicturesModel.getId()) && data != null && data.getExtras() != null) {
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
            default:
                break;
        }
    }
}
