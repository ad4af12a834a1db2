/*
 * Runs a fire-safety approval screen. It fetches an inspection record and the house owner's
 * details on background threads, shows the record's check points as checkbox rows, and lets the
 * reviewer tick items, write remarks, attach photos and submit. Network replies come back to the
 * main thread through Handlers, which parse the JSON and build or update views. The check points
 * are kept in one flat list, ffpList; the rows change its objects in place (tick state, remark)
 * and the whole list is sent on submit. A live score is kept in point and flag as boxes change,
 * while handler_submit recomputes the score from ffpList for the confirm text; submit then runs
 * photo uploads and the approval request in order on a single-thread executor.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.FlowGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

//火灾检查审批页面
public class ActivityFireApproveSub extends BaseActivity {

    ActivityFireApproveSub mContext = this;

    private TextView tv_address;

    private TextView tv_name;

    private TextView tv_mobile;

    private LinearLayout ll_item_veto;

    private LinearLayout ll_item_point;

    private TextView tv_term_time;

    private TextView tv_point;

    /**
     * Inspection record id from the launching intent; it is used both to load the detail and as
     * the id of the submitted approval.
     */
    private String id;

    /**
     * Holds the value that hides the notice dialog; init assigns it before the dialog can be
     * shown, so handler_know always finds it set.
     */
    private SharedPreferences preferences;

    private ExecutorService pool;
    /**
     * Shared between the UI thread, which resets it, and the pool thread, which sets it on a
     * failed upload; ApproveThread reads it before sending.
     */
    private volatile boolean uploadFailed;

    /**
     * Flat list of every check point from the detail reply. The rows edit these objects directly,
     * and the same list is serialized into the approval request.
     */
    private List<FireFightPoint> ffpList = new ArrayList<>();

    /**
     * Top-level points of type "0", each shown as a single checkbox row in ll_item_veto.
     */
    private List<FireFightPoint> vetoList = new ArrayList<>();

    /**
     * Top-level points of type "1"; each becomes a titled section whose child points are the
     * checkbox rows.
     */
    private List<FireFightPoint> pointList = new ArrayList<>();

    /**
     * Rebuilt by handler_submit with one entry per attached picture, pairing the converted file
     * with the id of the check point it belongs to.
     */
    private List<ModelFile> modelFileList = new ArrayList<>();

    /**
     * Id of the check point whose picture grid opened the picker, so onActivityResult knows which
     * grid receives the result.
     */
    private String tag = "";

    private String isSendLandlord = "";

    private InvestigationDetail mInvestigationDetail;

    /**
     * Running score: it starts at 100, drops by a point item's value each time that item is
     * ticked, and rises again on untick.
     */
    private int point = 100;

    /**
     * Score used for the colour; it is forced to 0 whenever flag is positive and otherwise equals
     * point.
     */
    private int resultpoint = 100;

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_approve_detail);
        BaseApplication.getInstance().addActivity(mContext);
        tv_address = (TextView) this.findViewById(R.id.tv_address);
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_mobile = (TextView) this.findViewById(R.id.tv_mobile);
        ll_item_veto = (LinearLayout) this.findViewById(R.id.ll_item_veto);
        ll_item_point = (LinearLayout) this.findViewById(R.id.ll_item_point);
        tv_term_time = (TextView) this.findViewById(R.id.tv_term_time);
        tv_point = (TextView) this.findViewById(R.id.tv_point);
        // The assessor and agreement sections are hidden on this screen.
        findViewById(R.id.ll_assessor).setVisibility(View.GONE);
        findViewById(R.id.tv_agreement).setVisibility(View.GONE);
        this.initTitle("消防审核");
        this.baiduInit();
        // init is called last because the handlers of the threads it starts write into the views
        // bound above.
        this.init();
    }

    /**
     * 控件初始化
     */
    private void init() {
        // Each load starts only when its id extra is non-blank; with no extras the screen stays
        // empty, but the notice logic below still runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            String houseId = bundle.getString("houseId");
            String address = bundle.getString("address");
            if (StringUtils.isNotBlank(address)) {
                tv_address.setText(address);
            }
            if (StringUtils.isNotBlank(id)) {
                ApproveDetailThread approveDetailThread = new ApproveDetailThread();
                approveDetailThread.id = id;
                new Thread(approveDetailThread).start();
            }
            if (StringUtils.isNotBlank(houseId)) {
                HouseDetailThread houseDetailThread = new HouseDetailThread();
                houseDetailThread.id = houseId;
                new Thread(houseDetailThread).start();
            }
        }
        // The notice dialog keeps appearing until the reviewer ticks its checkbox and presses the
        // acknowledge button, which stores a non-blank value under "check_msg".
        preferences = getSharedPreferences("check_msg", Context.MODE_PRIVATE);
        String check_msg = preferences.getString("check_msg", "");
        if (StringUtils.isBlank(check_msg)) {
            this.check_msg_dialog(mContext, "消防检查注意事项", this.getFireCheckStr());
        }
    }

    /**
     * 整改期限
     *
     * @param v
     */
    public void handler_term_time(View v) {
        Calendar cd = Calendar.getInstance();
        // Opens on today's date in a light Holo theme.
        DatePickerDialog dp = new DatePickerDialog(mContext,
                AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so 1 is added, and month and day are zero-padded;
                // for example, month index 2 and day 5 give yyyy-03-05.
                int i = monthOfYear + 1;
                String str = year + "-";
                if (i < 10) {
                    str = str + "0" + i;
                } else {
                    str = str + i;
                }
                str = str + "-";
                if (dayOfMonth < 10) {
                    str = str + "0" + dayOfMonth;
                } else {
                    str = str + dayOfMonth;
                }
                tv_term_time.setText(str);
            }
        }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
        dp.show();
    }

    /**
     * 检查表注意事项
     *
     * @param v
     */
    public void handler_help(View v) {
        this.check_msg_dialog(mContext, "消防检查注意事项", this.getFireCheckStr());
    }

    /**
     * 知道了
     *
     * @param v
     */
    public void handler_know(View v) {
        // cb_msg and dialog_check_msg belong to the notice dialog opened by check_msg_dialog; the
        // choice is saved only when the box is ticked.
        if (cb_msg != null && cb_msg.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("check_msg", "check_msg");
            // commit writes the preference synchronously, before the dialog closes.
            editor.commit();
        }
        dialog_check_msg.dismiss();
    }

    /**
     * 提交
     *
     * @param v
     */
    public void handler_submit(View v) {
        // The score is recomputed from ffpList instead of taken from the point field. The value of
        // each ticked item is added whatever its type, and any ticked item whose type maps to
        // YesNoEnums.NO marks a veto. A value that is not a number counts as 0 through strToInt.
        int point = 0;
        String isveto = YesNoEnums.NO.getKey();
        for (FireFightPoint ffp : ffpList) {
            YesNoEnums yesNoEnums = YesNoEnums.getByKey(ffp.getIsCheck());
            if (yesNoEnums == YesNoEnums.YES) {
                point += ObjectUtil.strToInt(ffp.getPoint(), 0);
                YesNoEnums typEnums = YesNoEnums.getByKey(ffp.getType());
                if (typEnums == YesNoEnums.NO) {
                    isveto = YesNoEnums.YES.getKey();
                }
            }
        }
        // Example: ticked items worth 10 and 20 with no veto give 100 - 30 = 70, which falls in
        // the middle band; a single ticked veto forces the score to 0.
        point = 100 - point;
        YesNoEnums isvetoEnums = YesNoEnums.getByKey(isveto);
        if (isvetoEnums == YesNoEnums.YES) {
            point = 0;
        }

        String msg = "此次消防审核结果为";
        // Bands: below 70 maps to level _4, 70 to 94 to _3, and 95 or more to _1. The level text
        // is used only in the confirm message.
        if (point < 70) {
            msg = msg + HouseLevelEnums._4.getValue();
        } else if (point >= 70 && point < 95) {
            msg = msg + HouseLevelEnums._3.getValue();
        } else {
            msg = msg + HouseLevelEnums._1.getValue();
        }
        msg = msg + "，是否确定提交。";
        // Each picture added to a grid is reloaded from its URL as a Bitmap and written to a File.
        // A picture that fails to load or convert is skipped with only a stack trace, so the
        // approval can still go through without it.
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
        // Nothing is sent here; the send starts only when the reviewer confirms through
        // handler_enter.
        this.enter_cancel_dialog(mContext, msg);
    }

    /**
     * 关闭dialog
     *
     * @param v
     */
    public void handler_cancel(View v) {
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
    }

    /**
     * Confirm button of the dialog: it closes the dialog and starts the upload-and-submit
     * sequence.
     */
    public void handler_enter(View v) {
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
        submit();
    }

    private void submit() {
        LoadDialog.show(mContext);
        // A single-thread executor runs tasks in queue order, so every upload finishes before
        // ApproveThread reads uploadFailed and ffpList. shutdown lets the queued tasks run and
        // then releases the thread.
        pool = Executors.newSingleThreadExecutor();
        uploadFailed = false;
        if (ObjectUtil.isNotEmpty(modelFileList)) {
            for (ModelFile modelFile : modelFileList) {
                // Entries without a file are not uploaded.
                if (modelFile.getMmFile() != null) {
                    UploadImageThread uploadImageThread = new UploadImageThread();
                    uploadImageThread.mFile = modelFile.getMmFile();
                    uploadImageThread.exampleId = modelFile.getId();
                    pool.execute(uploadImageThread);
                }
            }
        }
        pool.execute(new ApproveThread());
        pool.shutdown();
    }

    /**
     * 审核提交
     */
    class ApproveThread implements Runnable {
        @Override
        public void run() {
            try {
                // The approval is built from the current state: reviewer ids from the stored user,
                // the edited ffpList with its ticks, remarks and uploaded file records, the
                // deadline text and, when known, the location.
                Userdata userdata = ActivityFireApproveSub.this.getUserDataForSharedPreferences(mContext);
                // Without a stored user id, or after a failed picture upload, no request is sent.
                if (!uploadFailed && userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

                    InvestigationDetail investigationDetail = new InvestigationDetail();
                    investigationDetail.setApproveUserId(userdata.getUserid());
                    investigationDetail.setApproveOrgId(userdata.getOrgId());
                    investigationDetail.setIsSendLandlord(isSendLandlord);
                    investigationDetail.setFfpList(ffpList);
                    investigationDetail.setId(id);
                    investigationDetail.setTermTime(tv_term_time.getText().toString());
                    if (mLatLng != null) {
                        investigationDetail.setLng(mLatLng.longitude + "");
                        investigationDetail.setLat(mLatLng.latitude + "");
                    }

                    // Request code 500009 is the approval call; handlerCallback hands the reply to
                    // investigationSubHandler, whose 200 case closes the screen.
                    StringBuilder parameter = createRequestParameter("500009", investigationDetail);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(investigationSubHandler, result);
                } else {
                    sendFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure();
            }
        }

        /**
         * Posts a what=300 message with a fixed failure text, so the handler dismisses the loading
         * dialog and shows a toast.
         */
        private void sendFailure() {
            Message message = investigationSubHandler.obtainMessage(300);
            Bundle data = new Bundle();
            data.putString("msg", "审核提交失败");
            message.setData(data);
            message.sendToTarget();
        }
    }

    /**
     * Runs on the main thread and dismisses the loading dialog on every message. On 200 it returns
     * result code 69 to the caller and finishes; on 300 it toasts the message text.
     */
    Handler investigationSubHandler = new Handler() {
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    setResult(69);
                    finish();
                    ActivityFireApproveSub.this.toast("审核成功！");
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    ActivityFireApproveSub.this.toast(msgs);
                    break;
            }
        }
    };

    /**
     * 获取审核详情
     */
    class ApproveDetailThread implements Runnable {
        public String id;

        /**
         * Loads the record with request 500102. With no stored user nothing is sent, and
         * exceptions are only printed, so the screen simply stays unfilled.
         */
        public void run() {
            try {
                Userdata userdata = ActivityFireApproveSub.this.getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

                    InvestigationDetail requestBase = new InvestigationDetail();
                    requestBase.setId(id);

                    StringBuilder parameter = createRequestParameter("500102", requestBase);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(approveDetailHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the whole checklist from the detail reply; on 300 it only shows the message.
     */
    Handler approveDetailHandler = new Handler() {
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    ffpList.clear();
                    mInvestigationDetail = (InvestigationDetail) BaseActivity.stringToJsonObject(result, new TypeToken<InvestigationDetail>() {
                    }.getType());
                    if (mInvestigationDetail != null) {
                        // A stored deadline takes priority; otherwise the field defaults to the
                        // value of DateUtil.getAfterDateByDay(7).
                        if (StringUtils.isNotBlank(mInvestigationDetail.getTermTime())) {
                            tv_term_time.setText(mInvestigationDetail.getTermTime());
                        } else {
                            tv_term_time.setText(DateUtil.getAfterDateByDay(7));
                        }
                        if(ObjectUtil.isNotEmpty(mInvestigationDetail.getFfpList())) {
                            ffpList.clear();
                            ffpList.addAll(mInvestigationDetail.getFfpList());
                            // Past records are first merged per record id, then attached to the
                            // check point whose id equals their fireFightPointId.
                            List<FireFightHousePoint> ffhpList = mInvestigationDetail.getFfhpList();
                            if (ObjectUtil.isNotEmpty(ffhpList)) {
                                List<FireFightHousePoint> list = recursionFfhp(ffhpList);
                                for (FireFightPoint ffp : ffpList) {
                                    for (FireFightHousePoint ffhp : list) {
                                        // ffp.getId() must be non-null here, because equals is
                                        // called on it.
                                        if (ffp.getId().equals(ffhp.getFireFightPointId())) {
                                            ffp.getFfhpList().add(ffhp);
                                        }
                                    }
                                }
                            }
                            // Builds the tree from pid "0". Only the returned roots are sorted
                            // into veto and point lists; their descendants are reached through
                            // getChildList.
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
                                // Once the rows are built, point and flag already include every
                                // pre-ticked item, so the first colour matches the loaded state.
                                if (flag > 0) {
                                    resultpoint = 0;
                                } else {
                                    resultpoint = point;
                                }
                                // Red below 70, yellow when resultpoint is at least 70 and point
                                // is below 95, green otherwise.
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
                    ActivityFireApproveSub.this.toast(msgs);
                    break;
            }
        }
    };

    /**
     * 按id合并检查记录
     *
     * @param ffhpList
     * @return
     */
    private List<FireFightHousePoint> recursionFfhp(List<FireFightHousePoint> ffhpList) {
        // TreeMap returns its keys in ascending id order, so the merged list is sorted by record
        // id. Ids must be non-null, because a TreeMap with natural ordering rejects null keys.
        TreeMap<String, List<FireFightHousePoint>> hashMap = new TreeMap<>();

        // 相同id的记录添加进同一个list
        for (FireFightHousePoint ffhp : ffhpList) {
            // Records that share an id are collected into one group.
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
            // Each group becomes one record. Every non-blank URL becomes a FileDetail in its file
            // list, while check state, ids and remark are overwritten by each record in turn, so
            // the last record in the group wins. Example: two rows with id 7 and URLs a and b give
            // one record with two files.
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
     * 递归解析返回的list
     *
     * @param list
     * @param pid
     * @return
     */
    private List<FireFightPoint> recursion(List<FireFightPoint> list, String pid) {
        // Collects the items whose pid equals the given pid and recursively attaches their
        // descendants to childList. Example: items {id 1, pid 0} and {id 2, pid 1}, called with
        // "0", return only item 1, whose childList then holds item 2. Each level rescans the whole
        // list, and childList is appended to rather than replaced.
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

    /**
     * 遍历处罚点list，生成页面
     */
    @SuppressLint("InflateParams")
    private void setPointItem() {
        // Each top-level point item becomes a titled section. Its children, not the item itself,
        // are shown as checkbox rows, so only the children change the live score.
        for (FireFightPoint model : pointList) {
            LinearLayout ll_item_list_1 = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_point, null);
            TextView tv_point_name = (TextView) ll_item_list_1.findViewById(R.id.tv_point_name);
            tv_point_name.setText(model.getContent());
            LinearLayout ll_item_point_point = (LinearLayout) ll_item_list_1.findViewById(R.id.ll_item_point_point);
            if (!ObjectUtil.isEmpty(model.getChildList())) {
                for (FireFightPoint ffp : model.getChildList()) {
                    setItem(ffp, ll_item_point_point);
                }
            }
            ll_item_point.addView(ll_item_list_1);
        }
    }

    /**
     * 遍历否决项list，生成页面
     */
    @SuppressLint("InflateParams")
    private void setVetoItem() {
        // Veto items are shown directly as checkbox rows, with no section header.
        for (FireFightPoint ffp : vetoList) {
            setItem(ffp, ll_item_veto);
        }
    }

    /**
     * Raised for pre-ticked and newly ticked items whose type is not "1" and lowered on untick;
     * any positive value forces resultpoint to 0.
     */
    private int flag = 0; // 已勾选的否决项数量

    /**
     * 设置照片 上传 展示
     */
    private void setFlowGridView(FlowGridView mFlowGridView, final FireFormPicturesModel fireFormPicturesModel) {
        // Each grid gets its own empty list, shared by reference with the adapter and the model,
        // so pictures added later through getAdapterList appear after notifyDataSetChanged.
        final List<FileDetail> list = new ArrayList<FileDetail>();
        FireFormPicturesAdapter formPicturesAdapter = new FireFormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(formPicturesAdapter);
        formPicturesAdapter.notifyDataSetChanged();

        fireFormPicturesModel.setAdapterList(list);
        fireFormPicturesModel.setFireFormPicturesAdapter(formPicturesAdapter);
        // Registering the model is what puts its pictures into handler_submit and makes it a
        // target for onActivityResult.
        fireFormPicturesModelList.add(fireFormPicturesModel);

        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap one position past the last picture opens the picker, and maxTotal caps
                // each grid at nine pictures. For example, with 3 pictures the tap is at position
                // 3 and up to 6 more can be chosen.
                if (position == list.size()) {
                    ActivityFireApproveSub.this.tag = fireFormPicturesModel.getId();
                    ActivityFireApproveSub.this.maxTotal = 9 - position;
                    ActivityFireApproveSub.this.showPopwindow(mContext, mFlowGridView, maxTotal);
                } else {
                    // Tapping a picture opens the browser with its URL as stored, unlike the
                    // read-only grids, which prefix the file server base.
                    List<String> strList = new ArrayList<String>();
                    if (position >= 0 && position < list.size()) {
                        FileDetail filedetail = list.get(position);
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


    /**
     * One model per editable row, in creation order; setFlowGridView fills it.
     */
    private List<FireFormPicturesModel> fireFormPicturesModelList = new ArrayList<FireFormPicturesModel>();

    /**
     * 生成与一个处罚点相对应的复选与详情等
     *
     * @param ffp
     * @param ll_item_point_list
     */
    @SuppressLint("InflateParams")
    private void setItem(final FireFightPoint ffp, LinearLayout ll_item_point_list) {
        // 备注内容
        ffp.setRemark("");

        // The row holds a checkbox, a label and a remark area that is visible only while the box
        // is ticked; the row is added to the target layout at the end of the method.
        LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_cbox, null);
        TextView tv_name = (TextView) ll_item_list.findViewById(R.id.tv_name);
        final LinearLayout ll_remark = (LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
        CheckBox cbox = (CheckBox) ll_item_list.findViewById(R.id.cbox);

        String content = ffp.getContent();
        // Only point items (type "1") show their value, in full-width parentheses after the text.
        if ("1".equals(ffp.getType())) {
            content = content + "（" + ffp.getPoint() + "分）";
        }
        tv_name.setText(content);

        // 默认勾选
        if ("1".equals(ffp.getIsCheck())) {
            // Items already ticked in the loaded record adjust point and flag as the row is built,
            // just as a tick by hand would. setChecked runs before the listener is attached, so
            // this tick is not counted a second time.
            if ("1".equals(ffp.getType())) {
                point = point - ObjectUtil.strToInt(ffp.getPoint(), 0);
            } else {
                flag++;
            }
            cbox.setChecked(true);
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            ll_remark.setVisibility(View.GONE);
        }

        // 已有的检查记录
        if (ObjectUtil.isNotEmpty(ffp.getFfhpList())) {
            // Each earlier record becomes a read-only block with its remark and pictures; a blank
            // remark or an empty picture list hides that part.
            for (FireFightHousePoint ffhp : ffp.getFfhpList()) {
                final List<FileDetail> list = ffhp.getFileList();
                LinearLayout ll_picture = (LinearLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.item_fire_inspection_detail_tv, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 10, 0, 0);
                ll_picture.setLayoutParams(lp);
                ll_remark.addView(ll_picture);
                FlowGridView mFlowGridView = (FlowGridView) ll_picture
                        .findViewById(R.id.mFlowGridView);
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
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Taps past the last picture are ignored; a tapped picture opens in
                            // ActivityPictureBrowse with the file server base from Constant
                            // prefixed.
                            if (position != list.size()) {
                                List<String> strList = new ArrayList<String>();
                                if (position >= 0 && position < list.size()) {
                                    FileDetail filedetail = list.get(position);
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

        // 显示可编辑备注
        LinearLayout ll_check_handle = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_fire_inspection_detail_et, null);
        // Below the earlier records comes the editable block: a remark field and a picture grid
        // for new photos.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 0, 0);
        ll_check_handle.setLayoutParams(lp);
        ll_remark.addView(ll_check_handle);
        EditText et_remark = (EditText) ll_check_handle.findViewById(R.id.et_remark);
        FlowGridView mFlowGridView = (FlowGridView) ll_check_handle.findViewById(R.id.mFlowGridView);

        // The picture model takes the check point id, which later links uploaded files back to
        // this point through ModelFile and UploadImageThread.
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
                // Every edit is written straight into ffp, so the remark sent on submit is
                // whatever the field holds; it starts empty because the method clears the remark
                // first.
                String remark = s.toString();
                ffp.setRemark(remark);
            }
        });

        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps point, flag, the isCheck of both the model and ffp, and remark visibility
                // in step with the box. Example: unticking a 10-point item after point has fallen
                // to 85 brings it back to 95.
                if (isChecked) {
                    if ("1".equals(ffp.getType())) {
                        point = point - ObjectUtil.strToInt(ffp.getPoint(), 0);
                    } else {
                        flag++;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.YES.getKey());
                    ll_remark.setVisibility(View.VISIBLE);
                    ffp.setIsCheck(YesNoEnums.YES.getKey());
                } else {
                    if ("1".equals(ffp.getType())) {
                        point = point + ObjectUtil.strToInt(ffp.getPoint(), 0);
                    } else {
                        flag--;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.NO.getKey());
                    ll_remark.setVisibility(View.GONE);
                    ffp.setIsCheck(YesNoEnums.NO.getKey());
                }
                // Same colour rule as the first load.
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
     * 照片返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 with RESULT_OK adds one picture whose location is the inherited path
        // field; code 71 with result code 71 adds the list passed under "list". Both go only to
        // the grid whose model id equals tag, and failures are only printed.
        switch (requestCode) {
            case 4:
                try {
                    if (resultCode == Activity.RESULT_OK && ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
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
            case 71:
                try {
                    if (resultCode == 71 && ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
                        for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                            // The extras must hold the list; a failed cast or a missing list
                            // throws, and the exception is caught below.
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
    }

    /**
     * 上传图片 获取返回的filepath
     */
    class UploadImageThread implements Runnable {
        /**
         * Set before the task is queued: the file to send and the check point id that its result
         * belongs to.
         */
        public File mFile;
        public String exampleId;

        public void run() {
            try {
                // A failed upload sets uploadFailed, and the approval is then not sent.
                RequestBase rb = new RequestBase();
                // Request code 0000006 uploads the file; the status and result fields are then
                // read from the JSON reply.
                Map<String, String> map = createRequestMap("0000006", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // Only status "200" with a parsable result counts as success. The returned file
                // record is appended to every check point whose id matches exampleId, and these
                // records travel with ffpList in the approval. Every other path, exceptions
                // included, falls through to set uploadFailed.
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) BaseActivity.stringToJsonObject(result,
                            new TypeToken<FileDetail>() {
                            }.getType());
                    if (imageFile != null) {
                        // 添加到原始数据
                        for (FireFightPoint ffp : ffpList) {
                            if (ffp.getId().equals(exampleId)) {
                                // 处罚点id
                                ffp.getFileList().add(imageFile);
                            }
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            uploadFailed = true;
        }
    }

    /**
     * Loads the house with request 400201 to fill in the owner's name and phone; like the detail
     * load, it sends nothing without a stored user.
     */
    class HouseDetailThread implements Runnable {
        public String id;

        public void run() {
            try {
                Userdata userdata = ActivityFireApproveSub.this.getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {

                    HouseDetailBean requestBase = new HouseDetailBean();
                    requestBase.setId(id);

                    StringBuilder parameter = createRequestParameter("400201", requestBase);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(houseDetailThread, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles only what=200 and ignores other codes, so a failed house load leaves the name and
     * phone blank.
     */
    Handler houseDetailThread = new Handler() {
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    HouseDetailBean houseDetailBean = (HouseDetailBean) BaseActivity.stringToJsonObject(result, new TypeToken<HouseDetailBean>() {
                    }.getType());
                    if (houseDetailBean != null) {
                        tv_name.setText(houseDetailBean.getHouseOwner());
                        tv_mobile.setText(houseDetailBean.getMobile());
                    }
                    break;
            }
        }
    };
}
