/*
 * Lets an inspector review a fire-safety investigation record and submit the result: tick the veto
 * and scored items that fail, add remarks and photos, pick the inspector names and set a deadline.
 * In onCreate, two background threads fetch the record and the house owner from the server, and
 * their handlers build the checklist rows on the main thread. Each row writes its tick and remark
 * straight into the shared FireFightPoint objects held in ffpList. The red and yellow counters
 * kept by the rows colour tv_point. handler_submit recomputes the level from ffpList, prepares the
 * photos and asks through a dialog whether the landlord is notified. submit then runs every photo
 * upload and, last, the approval request on one single-thread executor, so uploaded files are
 * attached to ffpList before it is sent.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import com.zendetra.landlordmanage.enums.FirePointOptionVersionEnums;
import com.zendetra.landlordmanage.enums.HouseLevelEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.view.FlowGridView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ActivityFireWorkApproveSub extends BaseActivity {
    /**
     * Activity reference used as the Context inside the anonymous listeners, dialogs and worker
     * threads below.
     */
    ActivityFireWorkApproveSub mContext = this;
    /**
     * Investigation record id taken from the launching Intent; it is fetched in init and sent back
     * as the record id by ApproveThread.
     */
    private String id;
    private TextView tv_name;
    private TextView tv_mobile;
    private TextView tv_address;
    private TextView tv_term_time;
    /**
     * Row containers: setVetoItem adds veto rows to ll_item_veto, and setPointItem adds scored
     * rows to ll_item_point.
     */
    private LinearLayout ll_item_veto;
    private LinearLayout ll_item_point;
    /**
     * Last record parsed by approveDetailHandler; it stays null until that response arrives, or if
     * the response cannot be parsed.
     */
    private InvestigationDetail mInvestigationDetail;
    /**
     * Flat list of every check point from the server. The tree in vetoList and pointList and every
     * checklist row hold these same objects. Ticks, remarks and uploaded files made through the
     * rows therefore end up in this list, which ApproveThread sends whole.
     */
    private List<FireFightPoint> ffpList = new ArrayList<FireFightPoint>();
    /**
     * Top-level points (pid "0") whose type is "0", rendered by setVetoItem.
     */
    private List<FireFightPoint> vetoList = new ArrayList<FireFightPoint>();
    /**
     * Top-level points whose type is "1", rendered by setPointItem.
     */
    private List<FireFightPoint> pointList = new ArrayList<FireFightPoint>();
    /**
     * Resized photo files built by handler_submit and consumed by submit. It is cleared at the
     * start of each handler_submit, so pressing submit again does not queue the same photos twice.
     */
    private List<ModelFile> modelFileList = new ArrayList<ModelFile>();
    /**
     * Id of the FireFormPicturesModel whose grid last asked for a picture; onActivityResult adds
     * returned pictures only to models with this id. It is empty until an add cell is tapped.
     */
    private String tag = "";
    /**
     * 是否发送至房东
     */
    private String isSendLandlord = "";
    /**
     * Created afresh by each submit and shut down once its tasks are queued; its single worker
     * runs the uploads before ApproveThread.
     */
    private ExecutorService pool;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_fire_approve_detail);
        BaseApplication.getInstance().addActivity(this);
        // The views are looked up before init, which writes the address into tv_address at once
        // and starts the threads whose handlers fill the other views.
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        ll_item_veto = (LinearLayout) findViewById(R.id.ll_item_veto);
        ll_item_point = (LinearLayout) findViewById(R.id.ll_item_point);
        tv_term_time = (TextView) findViewById(R.id.tv_term_time);
        tv_point = (TextView) findViewById(R.id.tv_point);

        initTitle("消防审核");
        baiduInit();
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The add-name dialog is built first because onAddAssessorNameEvent shows it, and it must
        // exist before any tap can reach that method.
        initAddNameDialog();

        // Without extras nothing is fetched, so the screen shows no checklist and no owner.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            String houseId = bundle.getString("houseId");
            String address = bundle.getString("address");

            if (StringUtils.isNotBlank(address)) {
                tv_address.setText(address);
            }

            // Each fetch runs on its own plain thread. The two responses fill different views, so
            // they may arrive in either order.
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

        // The notes dialog appears every time the screen opens until handler_know stores a
        // non-blank value under "check_msg" in this preferences file.
        preferences = getSharedPreferences("check_msg", MODE_PRIVATE);
        String check_msg = preferences.getString("check_msg", "");
        if (StringUtils.isBlank(check_msg)) {
            check_msg_dialog(mContext, "消防检查注意事项", getFireCheckStr());
        }
    }

    /**
     * Opens a date picker set to today and writes the picked day to tv_term_time as
     * year-month-day, with a two-digit month and day. ApproveThread later sends that text as the
     * term time.
     */
    public void handler_term_time(View v) {
        Calendar cd = Calendar.getInstance();
        DatePickerDialog dp = new DatePickerDialog(mContext,
                android.app.AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // DatePicker months count from 0, so index 2 becomes month 3, which the padding
                // below writes as "03".
                monthOfYear = monthOfYear + 1;

                String str = year + "-";

                if (monthOfYear < 10) {
                    str += "0" + monthOfYear;
                } else {
                    str += monthOfYear;
                }
                str += "-";
                // Days below 10 get a leading zero the same way: day 5 is written "05".
                if (dayOfMonth < 10) {
                    str += "0" + dayOfMonth;
                } else {
                    str += dayOfMonth;
                }
                tv_term_time.setText(str);
            }
        }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
        dp.show();
    }

    /**
     * Shows the same notes dialog on demand, whatever the stored flag says.
     */
    public void handler_help(View v) {
        check_msg_dialog(mContext, "消防检查注意事项", getFireCheckStr());
    }

    /**
     * Called from the notes dialog. When its checkbox is ticked, the flag is stored so init skips
     * the dialog next time; the dialog closes either way.
     */
    public void handler_know(View v) {
        if (cb_msg != null && cb_msg.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("check_msg", "check_msg");
            editor.commit();
        }
        dialog_check_msg.dismiss();
    }

    /**
     * First step of submitting. It requires at least one inspector name, derives the result level
     * from the ticked points and turns the chosen photos into files. It then picks the
     * confirmation dialog according to that level.
     */
    public void handler_submit(View v) {
        if (StringUtils.isBlank(selectAssessorNames)) {
            toast("请输入检查员姓名");
            return;
        }

        // Both flags start at NO; only ticked points can raise them.
        String isveto = YesNoEnums.NO.getKey();
        String ispoint = YesNoEnums.NO.getKey();

        // Walks the flat ffpList, so ticked points at any depth of the tree count. A ticked point
        // whose type key is NO marks a veto; a ticked point of any other type marks a scored
        // fault.
        for (FireFightPoint ffp : ffpList) {
            YesNoEnums yesNoEnums = YesNoEnums.getByKey(ffp.getIsCheck());
            if (yesNoEnums == YesNoEnums.YES) {
                YesNoEnums typEnums = YesNoEnums.getByKey(ffp.getType());
                if (typEnums == YesNoEnums.NO) {
                    isveto = YesNoEnums.YES.getKey();
                } else {
                    ispoint = YesNoEnums.YES.getKey();
                }
            }
        }

        // The level starts at _1, rises to _3 for a scored fault, and a veto overrides both with
        // _4. Example: one ticked veto plus two ticked scored items gives _4.
        String colorlevel = HouseLevelEnums._1.getKey();

        if (ispoint.equals(YesNoEnums.YES.getKey())) {
            colorlevel = HouseLevelEnums._3.getKey();
        }

        if (isveto.equals(YesNoEnums.YES.getKey())) {
            colorlevel = HouseLevelEnums._4.getKey();
        }

        HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey(colorlevel);
        String msg = "此次消防审核结果为" + houseLevelEnums.getValue();
        msg += "，是否确定提交。";
        // Photos are gathered from every grid, ticked or not, in the order the grids were
        // registered.
        modelFileList.clear();
        if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                if (ObjectUtil.isNotEmpty(fireFormPicturesModel.getAdapterList())) {
                    for (FileDetail fileDetail : fireFormPicturesModel.getAdapterList()) {
                        ModelFile modelFile = new ModelFile();
                        try {
                            // Each picture is resized and written to a file before upload. A
                            // picture that throws IOException stops the submission.
                            Bitmap bitmap = ReadImgToBinary.revitionImageSize(fileDetail.getUrl());
                            File mmFile = bitmapToFile(bitmap, fileDetail.getUrl());
                            modelFile.setMmFile(mmFile);
                            modelFile.setId(fireFormPicturesModel.getId());
                            modelFileList.add(modelFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            toast("图片处理失败");
                            return;
                        }
                    }
                }
            }
        }

        // A _4 result is sent to the landlord. A _3 result lets the inspector choose through
        // three_bt_dialog and returns here; the chosen answer then calls submit. A _1 result is
        // not sent.
        if (houseLevelEnums == HouseLevelEnums._4) {
            isSendLandlord = YesNoEnums.YES.getKey();
        } else {
            if (houseLevelEnums == HouseLevelEnums._3) {
                String title = "此次消防检查审核结果为" + HouseLevelEnums._3.getValue() + "，是否下发通知房东整改。";
                three_bt_dialog(mContext, title);
                return;
            } else if (houseLevelEnums == HouseLevelEnums._1) {
                isSendLandlord = YesNoEnums.NO.getKey();
            }
        }

        // Only the _4 and _1 paths reach this plain confirm dialog; handler_enter closes it and
        // calls submit.
        enter_cancel_dialog(mContext, msg);
    }

    /**
     * Closes whichever confirm dialog is open without submitting. The null checks cover a dialog
     * that was never built.
     */
    public void handler_cancel(View v) {
        if (dialog_three_bt != null) {
            dialog_three_bt.dismiss();
        }
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
    }

    /**
     * Confirms the plain dialog; handler_submit has already set isSendLandlord.
     */
    public void handler_enter(View v) {
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
        submit();
    }

    /**
     * Three-button answer: submit without notifying the landlord.
     */
    public void handler_no_enter(View v) {
        isSendLandlord = YesNoEnums.NO.getKey();
        if (dialog_three_bt != null) {
            dialog_three_bt.dismiss();
        }
        submit();
    }

    /**
     * Three-button answer: submit and notify the landlord.
     */
    public void handler_yes_enter(View v) {
        isSendLandlord = YesNoEnums.YES.getKey();
        if (dialog_three_bt != null) {
            dialog_three_bt.dismiss();
        }
        submit();
    }

    @SuppressLint("InflateParams")
    protected void three_bt_dialog(Activity ac, String title) {
        // Builds a new dialog on each call and keeps it in dialog_three_bt so the handler methods
        // can dismiss it.
        LinearLayout enter_cancel = (LinearLayout) LayoutInflater.from(ac)
                .inflate(R.layout.dialog_three_bt, null);
        dialog_three_bt = new Dialog(ac, R.style.AlertDialog);
        dialog_three_bt.setContentView(enter_cancel);

        TextView tv_title = (TextView) enter_cancel.findViewById(R.id.tv_msg);
        tv_title.setText(title);
        dialog_three_bt.show();
    }

    /**
     * 提交
     */
    private void submit() {
        // Shows the loading dialog; investigationSubHandler dismisses it when ApproveThread
        // reports back.
        LoadDialog.show(mContext);
        pool = Executors.newSingleThreadExecutor();
        // Files added by the previous submit's uploads are first taken out of each point. A retry
        // after a failed approval therefore does not send duplicates. The record of those files is
        // then reset.
        for (FireFightPoint ffp : ffpList) {
            ffp.getFileList().removeAll(uploadedFiles);
        }
        uploadedFiles.clear();
        if (ObjectUtil.isNotEmpty(modelFileList)) {
            for (ModelFile modelFile : modelFileList) {
                if (modelFile.getMmFile() != null) {
                    // One upload task per prepared file, tagged with the id of the point whose
                    // grid supplied it.
                    UploadImageThread uploadImageThread = new UploadImageThread();
                    uploadImageThread.mFile = modelFile.getMmFile();
                    uploadImageThread.exampleId = modelFile.getId();
                    pool.execute(uploadImageThread);
                }
            }
        }
        // Queued last on the single worker, so it starts only after every upload above has
        // finished or failed.
        pool.execute(new ApproveThread());
        // shutdown lets the queued tasks run to the end but accepts no new ones.
        pool.shutdown();
    }

    /**
     * 递归东西
     *
     * @param list 递归list
     * @param pid  父级id
     */
    private List<FireFightPoint> recursion(List<FireFightPoint> list, String pid) {
        // Returns the points whose pid equals the given pid, and appends to each of them its own
        // children found the same way, so the whole tree hangs from the returned list. Example: A
        // with pid "0", B with pid equal to A's id and C with pid "0" give [A, C], with B in A's
        // childList. Every call scans the whole list, and children are appended rather than
        // replaced.
        List<FireFightPoint> dataList = new ArrayList<FireFightPoint>();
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
        // Renders the top-level scored points. Versions _02 and _03 show each top-level point as
        // one tickable row. Any other version shows it as a heading whose children become the
        // tickable rows, with their scores in the text.
        if (ObjectUtil.isNotEmpty(pointList)) {
            // version must be set by approveDetailHandler before this runs.
            FirePointOptionVersionEnums versionEnums = FirePointOptionVersionEnums.getByKey(version);
            if (versionEnums == FirePointOptionVersionEnums._02 || versionEnums == FirePointOptionVersionEnums._03) {
                for (FireFightPoint ffp : pointList) {
                    setItem2(ffp, ll_item_point);
                }
            } else {
                for (FireFightPoint model : pointList) {
                    LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext)
                            .inflate(R.layout.item_fire_inspection_point, null);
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
        }
    }

    @SuppressLint("InflateParams")
    private void setVetoItem() {
        // Each top-level veto point becomes one tickable row; their children are not rendered
        // here.
        for (FireFightPoint ffp : vetoList) {
            setItem(ffp, ll_item_veto);
        }
    }

    /**
     * Opens AgreementActivity.
     */
    public void onAgreementEvent(View view) {
        startActivity(new Intent(mContext, AgreementActivity.class));
    }

    /**
     * Creates the editable photo grid for one row. The adapter and the model share one initially
     * empty picture list. The model is registered in fireFormPicturesModelList, so
     * onActivityResult can add to it and handler_submit can read it.
     */
    private void setFlowGridView(FlowGridView mFlowGridView, final FireFormPicturesModel fireFormPicturesModel) {
        final List<FileDetail> list = new ArrayList<FileDetail>();
        FireFormPicturesAdapter formPicturesAdapter = new FireFormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(formPicturesAdapter);
        formPicturesAdapter.notifyDataSetChanged();
        fireFormPicturesModel.setAdapterList(list);
        fireFormPicturesModel.setFireFormPicturesAdapter(formPicturesAdapter);
        fireFormPicturesModelList.add(fireFormPicturesModel);

        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A tap at index list.size(), one past the last picture, asks for a new picture.
                // tag remembers the row, and maxTotal is what remains of nine: 3 pictures leave 6.
                if (arg2 == list.size()) {
                    tag = fireFormPicturesModel.getId();
                    maxTotal = 9 - arg2;
                    showPopwindow(mContext, mFlowGridView, maxTotal);
                } else {
                    // Any other tap opens the tapped local picture in ActivityPictureBrowse. Its
                    // path is used as it stands, with no server prefix.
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
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class,
                                bundle);
                    }
                }
            }
        });
    }

    /**
     * Builds one tickable row for a point and adds it to the given container, showing the score
     * for type "1". Under the tick it shows each house point record read-only, with its remark and
     * server pictures. Below those come an editable remark and a photo grid for new pictures. The
     * checkbox keeps rednum and yellownum in step with the ticks and recolours tv_point.
     */
    @SuppressLint("InflateParams")
    private void setItem(final FireFightPoint ffp, LinearLayout ll_item_point_list) {
        // The remark sent with the point starts empty, so only text typed here is sent.
        ffp.setRemark("");

        LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_fire_inspection_cbox, null);
        TextView tv_name = (TextView) ll_item_list.findViewById(R.id.tv_name);
        final LinearLayout ll_remark = (LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
        CheckBox cbox = (CheckBox) ll_item_list.findViewById(R.id.cbox);
        String content = ffp.getContent();
        // Example: content "X" with point 5 is shown as "X（5分）".
        if ("1".equals(ffp.getType())) {
            content += "（" + ffp.getPoint() + "分）";
        }
        tv_name.setText(content);

        // A point already ticked on the server is counted and shown ticked before the listener is
        // attached, so this setChecked does not count it a second time.
        if ("1".equals(ffp.getIsCheck())) {
            if ("1".equals(ffp.getType())) {
                yellownum += 1;
            } else {
                rednum += 1;
            }
            cbox.setChecked(true);
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            ll_remark.setVisibility(View.GONE);
        }

        // One read-only block per merged house point record attached by approveDetailHandler.
        if (ObjectUtil.isNotEmpty(ffp.getFfhpList())) {
            for (final FireFightHousePoint ffhp : ffp.getFfhpList()) {
                List<FileDetail> list = ffhp.getFileList();
                LinearLayout ll_picture = (LinearLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.item_fire_inspection_detail_tv, null);
                ll_picture.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                ((LinearLayout.LayoutParams) ll_picture.getLayoutParams()).setMargins(0, 10, 0, 0);
                ll_remark.addView(ll_picture);
                final FlowGridView mFlowGridView = (FlowGridView) ll_picture.findViewById(R.id.mFlowGridView);
                TextView tv_remark = (TextView) ll_picture.findViewById(R.id.tv_remark);

                if (StringUtils.isNotBlank(ffhp.getRemark())) {
                    tv_remark.setText(ffhp.getRemark());
                } else {
                    tv_remark.setVisibility(View.GONE);
                }

                // The picture grid is hidden when the record has no files.
                if (ObjectUtil.isNotEmpty(list)) {
                    mFlowGridView.setVisibility(View.VISIBLE);
                    final List<FileDetail> finalList = list;
                    GridPicturesAdapter gridPicturesAdapter = new GridPicturesAdapter(mContext, list);
                    mFlowGridView.setAdapter(gridPicturesAdapter);
                    gridPicturesAdapter.notifyDataSetChanged();
                    mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            if (arg2 != finalList.size()) {
                                List<String> strList = new ArrayList<String>();
                                if (arg2 >= 0 && arg2 < finalList.size()) {
                                    FileDetail filedetail = finalList.get(arg2);
                                    if (StringUtils.isNotBlank(filedetail.getUrl())) {
                                        // Server picture paths get the file host prefix before
                                        // they are browsed.
                                        strList.add(Constant.getHTTP_FILE_URL() + filedetail.getUrl());
                                    }
                                }
                                if (ObjectUtil.isNotEmpty(strList)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", (Serializable) strList);
                                    ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class,
                                            bundle);
                                }
                            }
                        }
                    });
                } else {
                    mFlowGridView.setVisibility(View.GONE);
                }
            }
        }

        LinearLayout ll_check_handle = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_fire_inspection_detail_et, null);
        ll_check_handle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ll_check_handle.getLayoutParams()).setMargins(0, 10, 0, 0);
        ll_remark.addView(ll_check_handle);
        final EditText et_remark = (EditText) ll_check_handle.findViewById(R.id.et_remark);
        FlowGridView mFlowGridView = (FlowGridView) ll_check_handle.findViewById(R.id.mFlowGridView);

        // The grid's model carries this point's id, which UploadImageThread later uses to attach
        // the uploaded files back to the same point.
        final FireFormPicturesModel fireFormPicturesModel = new FireFormPicturesModel();
        fireFormPicturesModel.setId(ffp.getId());
        setFlowGridView(mFlowGridView, fireFormPicturesModel);

        // Every edit is written straight into the point, so nothing has to be read back from the
        // views at submit time.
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

        // Unticking subtracts exactly what ticking added, so each counter stays equal to the
        // number of ticked rows of its type.
        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if ("1".equals(ffp.getType())) {
                        yellownum += 1;
                    } else {
                        rednum += 1;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.YES.getKey());
                    ll_remark.setVisibility(View.VISIBLE);
                    ffp.setIsCheck(YesNoEnums.YES.getKey());
                } else {
                    if ("1".equals(ffp.getType())) {
                        yellownum -= 1;
                    } else {
                        rednum -= 1;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.NO.getKey());
                    ll_remark.setVisibility(View.GONE);
                    ffp.setIsCheck(YesNoEnums.NO.getKey());
                }

                // Same ranking as handler_submit: any red gives _4, otherwise any yellow gives _3,
                // otherwise _1.
                String colorlevel = HouseLevelEnums._1.getKey();
                if (yellownum > 0) {
                    colorlevel = HouseLevelEnums._3.getKey();
                }
                if (rednum > 0) {
                    colorlevel = HouseLevelEnums._4.getKey();
                }
                HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey(colorlevel);

                if (houseLevelEnums == HouseLevelEnums._4) {
                    tv_point.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (houseLevelEnums == HouseLevelEnums._3) {
                    tv_point.setBackgroundColor(getResources().getColor(R.color.yellow));
                } else {
                    tv_point.setBackgroundColor(getResources().getColor(R.color.green));
                }
            }
        });
        ll_item_point_list.addView(ll_item_list);
    }

    /**
     * Same row as setItem except that the text is the content alone, without a score suffix;
     * setPointItem uses it for versions _02 and _03.
     */
    @SuppressLint("InflateParams")
    private void setItem2(final FireFightPoint ffp, LinearLayout ll_item_point_list) {
        ffp.setRemark("");

        LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_fire_inspection_cbox, null);
        TextView tv_name = (TextView) ll_item_list.findViewById(R.id.tv_name);
        final LinearLayout ll_remark = (LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
        CheckBox cbox = (CheckBox) ll_item_list.findViewById(R.id.cbox);
        String content = ffp.getContent();
        tv_name.setText(content);

        // Counted before the listener exists, as in setItem, so the initial tick is not counted
        // twice.
        if ("1".equals(ffp.getIsCheck())) {
            if ("1".equals(ffp.getType())) {
                yellownum += 1;
            } else {
                rednum += 1;
            }
            cbox.setChecked(true);
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            ll_remark.setVisibility(View.GONE);
        }


        // Read-only blocks for the earlier house point records, built the same way as in setItem.
        if (ObjectUtil.isNotEmpty(ffp.getFfhpList())) {
            for (final FireFightHousePoint ffhp : ffp.getFfhpList()) {
                List<FileDetail> list = ffhp.getFileList();
                LinearLayout ll_picture = (LinearLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.item_fire_inspection_detail_tv, null);
                ll_picture.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                ((LinearLayout.LayoutParams) ll_picture.getLayoutParams()).setMargins(0, 10, 0, 0);
                ll_remark.addView(ll_picture);
                final FlowGridView mFlowGridView = (FlowGridView) ll_picture.findViewById(R.id.mFlowGridView);
                TextView tv_remark = (TextView) ll_picture.findViewById(R.id.tv_remark);

                if (StringUtils.isNotBlank(ffhp.getRemark())) {
                    tv_remark.setText(ffhp.getRemark());
                } else {
                    tv_remark.setVisibility(View.GONE);
                }

                if (ObjectUtil.isNotEmpty(list)) {
                    mFlowGridView.setVisibility(View.VISIBLE);
                    final List<FileDetail> finalList = list;
                    GridPicturesAdapter gridPicturesAdapter = new GridPicturesAdapter(mContext, list);
                    mFlowGridView.setAdapter(gridPicturesAdapter);
                    gridPicturesAdapter.notifyDataSetChanged();
                    mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            if (arg2 != finalList.size()) {
                                List<String> strList = new ArrayList<String>();
                                if (arg2 >= 0 && arg2 < finalList.size()) {
                                    FileDetail filedetail = finalList.get(arg2);
                                    if (StringUtils.isNotBlank(filedetail.getUrl())) {
                                        strList.add(Constant.getHTTP_FILE_URL() + filedetail.getUrl());
                                    }
                                }
                                if (ObjectUtil.isNotEmpty(strList)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", (Serializable) strList);
                                    ChangeActivityFunc.enter_activity_slide(mContext, ActivityPictureBrowse.class,
                                            bundle);
                                }
                            }
                        }
                    });
                } else {
                    mFlowGridView.setVisibility(View.GONE);
                }
            }
        }

        LinearLayout ll_check_handle = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_fire_inspection_detail_et, null);
        ll_check_handle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) ll_check_handle.getLayoutParams()).setMargins(0, 10, 0, 0);
        ll_remark.addView(ll_check_handle);
        final EditText et_remark = (EditText) ll_check_handle.findViewById(R.id.et_remark);
        FlowGridView mFlowGridView = (FlowGridView) ll_check_handle.findViewById(R.id.mFlowGridView);

        // Registered like setItem's grid, so handler_submit and onActivityResult see its pictures.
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

        // Keeps the shared counters and the tv_point colour in step with the ticks, exactly as in
        // setItem.
        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if ("1".equals(ffp.getType())) {
                        yellownum += 1;
                    } else {
                        rednum += 1;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.YES.getKey());
                    ll_remark.setVisibility(View.VISIBLE);
                    ffp.setIsCheck(YesNoEnums.YES.getKey());
                } else {
                    if ("1".equals(ffp.getType())) {
                        yellownum -= 1;
                    } else {
                        rednum -= 1;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.NO.getKey());
                    ll_remark.setVisibility(View.GONE);
                    ffp.setIsCheck(YesNoEnums.NO.getKey());
                }

                String colorlevel = HouseLevelEnums._1.getKey();
                if (yellownum > 0) {
                    colorlevel = HouseLevelEnums._3.getKey();
                }
                if (rednum > 0) {
                    colorlevel = HouseLevelEnums._4.getKey();
                }
                HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey(colorlevel);

                if (houseLevelEnums == HouseLevelEnums._4) {
                    tv_point.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (houseLevelEnums == HouseLevelEnums._3) {
                    tv_point.setBackgroundColor(getResources().getColor(R.color.yellow));
                } else {
                    tv_point.setBackgroundColor(getResources().getColor(R.color.green));
                }
            }
        });
        ll_item_point_list.addView(ll_item_list);
    }

    /**
     * 递归东西
     */
    private List<FireFightHousePoint> recursionFfhp(List<FireFightHousePoint> ffhpList) {
        // Merges house point records that share an id into one record per id. Every non-blank URL
        // becomes a FileDetail in the merged file list, and the other fields come from the group's
        // last record. The TreeMap returns the merged records in ascending id order. Example:
        // records with ids "2", "1", "2" give two records, "1" then "2", the second holding up to
        // two files.
        TreeMap<String, List<FireFightHousePoint>> hashMap = new TreeMap<String, List<FireFightHousePoint>>();
        for (FireFightHousePoint ffhp : ffhpList) {
            String key = ffhp.getId();
            List<FireFightHousePoint> list = hashMap.get(key);

            // A group not yet in the map comes back null, so a new list is started.
            if (ObjectUtil.isEmpty(list)) {
                list = new ArrayList<FireFightHousePoint>();
            }
            list.add(ffhp);
            hashMap.put(key, list);
        }

        List<FireFightHousePoint> list = new ArrayList<FireFightHousePoint>();
        for (Map.Entry<String, List<FireFightHousePoint>> entry : hashMap.entrySet()) {
            FireFightHousePoint model = new FireFightHousePoint();

            if (ObjectUtil.isNotEmpty(entry.getValue())) {
                for (FireFightHousePoint ffhp : entry.getValue()) {
                    if (StringUtils.isNotBlank(ffhp.getUrl())) {
                        FileDetail file = new FileDetail();
                        // File ids are taken from the clock at merge time.
                        file.setId("" + System.currentTimeMillis());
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
     * Adds returned pictures to the grid of the row named in tag. Request 4 with RESULT_OK adds
     * one FileDetail built from the path field. Request 71 needs result code 71 and adds the
     * FileDetail list from the "list" extra. Errors are logged and the picture is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                try {
                    if (resultCode == RESULT_OK) {
                        if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
                            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                                // tag is compared with each model id, so every grid with that id
                                // receives the picture.
                                if (tag.equals(fireFormPicturesModel.getId())) {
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
                    if (resultCode == 71) {
                        if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
                            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                                if (tag.equals(fireFormPicturesModel.getId())) {
                                    if (data != null && data.getExtras() != null) {
                                        List<FileDetail> rList = (List<FileDetail>) data.getExtras().getSerializable("list");
                                        fireFormPicturesModel.getAdapterList().addAll(rList);
                                        fireFormPicturesModel.getFireFormPicturesAdapter().notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Offers the stored inspector names, kept comma-joined under "assessor" in the "data"
     * preferences, as a multi-choice list; with none stored it opens the add-name dialog instead.
     * Ticking edits selectAssessorNames in place, and the positive button shows it in
     * tv_assessor_name.
     */
    public void onAddAssessorNameEvent(View view) {
        String inspectors = SharedPreferenceUtils.getString(mContext, "data", "assessor", "");

        if (StringUtils.isBlank(inspectors)) {
            addAssessprNameDialog.show();
        } else {
            String[] inspectorItem;
            String[] traStr = new String[1];

            // A value without a comma becomes a one-item array.
            if (!inspectors.contains(",")) {
                traStr[0] = inspectors;
            }

            if (!inspectors.contains(",")) {
                inspectorItem = traStr;
            } else {
                inspectorItem = inspectors.split(",");
            }

            final String[] ss = inspectorItem;
            boolean[] checkedItems = new boolean[ss.length];
            // A name is preselected when it is one of the names in the current selection
            // string.
            if (StringUtils.isNotBlank(selectAssessorNames)) {
                for (int i = 0; i < inspectorItem.length; i++) {
                    String name = inspectorItem[i];
                    // Wrapping both strings in commas matches whole names only: ",ab," is not
                    // found in ",abc,cd,".
                    checkedItems[i] = ("," + selectAssessorNames + ",").contains("," + name + ",");
                }
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("选择审核员姓名");
            alertDialogBuilder.setMultiChoiceItems(inspectorItem, checkedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            String inspectorName = ss[which];
                            // Ticking appends the name, preceded by a comma unless the selection
                            // was empty.
                            if (isChecked) {
                                if (StringUtils.isEmpty(selectAssessorNames)) {
                                    selectAssessorNames += inspectorName;
                                } else {
                                    selectAssessorNames += ("," + inspectorName);
                                }
                            } else {
                                // Unticking cuts the first whole-name match out of
                                // selectAssessorNames; a name not in the selection changes
                                // nothing.
                                if (("," + selectAssessorNames + ",").contains("," + inspectorName + ",")) {
                                    // indexOf finds the first place the whole name occurs in the
                                    // joined string.
                                    int position = ("," + selectAssessorNames + ",").indexOf("," + inspectorName + ",");
                                    int inspectorNameLength = inspectorName.length();
                                    int inspectorNamesLength = selectAssessorNames.length();
                                    // At index 0 the name leads the string, so its text and the
                                    // comma after it are dropped: removing "ab" from "ab,cd,ef"
                                    // leaves "cd,ef". If the name is the whole string, the
                                    // selection becomes empty.
                                    if (position == 0) {
                                        if (inspectorNameLength < inspectorNamesLength) {
                                            String change = selectAssessorNames.substring(inspectorNameLength + 1,
                                                    inspectorNamesLength);
                                            selectAssessorNames = change;
                                        } else {
                                            selectAssessorNames = "";
                                        }
                                    } else {
                                        // Otherwise position is the index of the comma before the
                                        // name in the wrapped string. In the plain string,
                                        // position - 1 is that comma and position + length is just
                                        // past the name. Example: removing "cd" from "ab,cd,ef"
                                        // finds position 3, keeps "ab" and ",ef", and gives
                                        // "ab,ef".
                                        String change = selectAssessorNames.substring(0, position - 1) +
                                                selectAssessorNames.substring(position + inspectorNameLength,
                                                        inspectorNamesLength);
                                        selectAssessorNames = change;
                                    }
                                }
                            }
                        }
                    });

            alertDialogBuilder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ((TextView) findViewById(R.id.tv_assessor_name)).setText(selectAssessorNames);
                            selectAssessorNameDialog.dismiss();
                        }
                    });

            alertDialogBuilder.setNeutralButton("添加姓名",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectAssessorNameDialog.dismiss();
                            addAssessprNameDialog.show();
                        }
                    });

            alertDialogBuilder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            selectAssessorNameDialog.dismiss();
                        }
                    });
            // The built dialog is kept so the button listeners can dismiss it.
            selectAssessorNameDialog = alertDialogBuilder.create();
            selectAssessorNameDialog.setCancelable(true);
            selectAssessorNameDialog.show();
        }
    }

    /**
     * Builds the add-name dialog once, around a single EditText whose text stays between showings.
     */
    private void initAddNameDialog() {
        final EditText et = new EditText(this);
        addAssessprNameDialog = new AlertDialog.Builder(this)
                .setTitle("添加审核员姓名")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputName = et.getText().toString();
                        // A blank entry only shows a toast; the dialog still closes, as
                        // AlertDialog buttons do.
                        if (StringUtils.isBlank(inputName)) {
                            toast("请输入姓名");
                        } else {
                            // A new name is both added to the selection and appended to the stored
                            // list; the choice dialog then reopens with it ticked.
                            if (StringUtils.isBlank(selectAssessorNames)) {
                                selectAssessorNames += inputName;
                            } else {
                                selectAssessorNames += ("," + inputName);
                            }
                            String hadNames = SharedPreferenceUtils.getString(mContext, "data", "assessor", "");
                            if (StringUtils.isBlank(hadNames)) {
                                SharedPreferenceUtils.saveString(mContext, "data", "assessor", inputName);
                            } else {
                                SharedPreferenceUtils.saveString(mContext, "data", "assessor", hadNames + "," + inputName);
                            }
                            onAddAssessorNameEvent(null);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also returns to the choice dialog; with no stored names, that
                        // reopens this dialog.
                        onAddAssessorNameEvent(null);
                    }
                })
                .create();
    }

    /**
     * Fetches the investigation record with request code "500102" off the main thread and passes
     * the response to approveDetailHandler through handlerCallback. Nothing is fetched without a
     * logged-in user id. Exceptions are only logged, which leaves the checklist empty.
     */
    class ApproveDetailThread implements Runnable {
        public String id;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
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
     * Fetches the house with request code "400201" and passes the response to the
     * houseDetailThread handler, which shows the owner and mobile.
     */
    class HouseDetailThread implements Runnable {
        public String id;

        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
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
     * Uploads one photo with request code "0000006". On status "200" the returned FileDetail is
     * added to the file list of every point in ffpList whose id equals exampleId. It is also
     * recorded in uploadedFiles so the next submit can take it out again. A failed upload is only
     * logged, and ApproveThread still runs after it.
     */
    class UploadImageThread implements Runnable {

        /**
         * Resized photo file written by handler_submit.
         */
        public File mFile;

        /**
         * Id of the point whose grid supplied the photo.
         */
        public String exampleId;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                Map<String, String> map = createRequestMap("0000006", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(),
                        map, mFile);
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result,
                            new TypeToken<FileDetail>() {
                            }.getType());
                    if (imageFile != null) {
                        for (FireFightPoint ffp : ffpList) {
                            if (ffp.getId().equals(exampleId)) {
                                ffp.getFileList().add(imageFile);
                                uploadedFiles.add(imageFile);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the approval with request code "500008". The request carries the approver and
     * organisation from the stored user, the landlord choice, and the whole ffpList with its
     * ticks, remarks and uploaded files. It also carries the record id, the inspector names and
     * the term time. Any failure, including no logged-in user, posts code 300, so the loading
     * dialog is dismissed and a message shown.
     */
    class ApproveThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    InvestigationDetail investigationDetail = new InvestigationDetail();
                    investigationDetail.setApproveUserId(userdata.getUserid());
                    investigationDetail.setApproveOrgId(userdata.getOrgId());
                    investigationDetail.setIsSendLandlord(isSendLandlord);
                    investigationDetail.setFfpList(ffpList);
                    investigationDetail.setId(id);
                    investigationDetail.setCheckName(selectAssessorNames);
                    investigationDetail.setTermTime(tv_term_time.getText().toString());
                    // The location is sent only when mLatLng has been set.
                    if (mLatLng != null) {
                        investigationDetail.setLng("" + mLatLng.longitude);
                        investigationDetail.setLat("" + mLatLng.latitude);
                    }
                    StringBuilder parameter = createRequestParameter("500008", investigationDetail);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(investigationSubHandler, result);
                } else {
                    sendFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendFailed();
            }
        }

        /**
         * Builds the code 300 message that investigationSubHandler expects, with its text in the
         * "msg" extra.
         */
        private void sendFailed() {
            Message failMsg = investigationSubHandler.obtainMessage(300);
            Bundle failBundle = new Bundle();
            failBundle.putString("msg", "提交失败");
            failMsg.setData(failBundle);
            failMsg.sendToTarget();
        }
    }

    /**
     * Runs on the main thread with ApproveThread's result. Each message dismisses the loading
     * dialog. Code 200 sets result code 69 and closes the screen; code 300 shows the message.
     */
    Handler investigationSubHandler = new Handler() {
        public void handleMessage(Message msg) {
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    setResult(69);
                    finish();
                    toast("审核成功！");
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * Shows the owner followed by the mobile in tv_name and the mobile alone in tv_mobile; codes
     * other than 200 are ignored.
     */
    @SuppressLint("InflateParams")
    Handler houseDetailThread = new Handler() {
        public void handleMessage(Message msg) {
            final Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    HouseDetailBean houseDetailBean = (HouseDetailBean) stringToJsonObject(result,
                            new TypeToken<HouseDetailBean>() {
                            }.getType());
                    if (houseDetailBean != null) {
                        tv_name.setText(houseDetailBean.getHouseOwner() + "      " +
                                (StringUtils.isNotBlank(houseDetailBean.getMobile()) ? houseDetailBean.getMobile() : ""));
                        tv_mobile.setText(houseDetailBean.getMobile());
                    }
                    break;
            }
        }
    };

    /**
     * Builds the checklist from the record on the main thread. It sets version and the term time
     * and attaches the merged house point records to their points. It then builds the tree from
     * pid "0", splits the top level into veto and scored lists and renders them. Finally it
     * colours tv_point from the counters the rows have just filled.
     */
    @SuppressLint("InflateParams")
    Handler approveDetailHandler = new Handler() {
        public void handleMessage(Message msg) {
            final Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    ffpList.clear();
                    mInvestigationDetail = (InvestigationDetail) stringToJsonObject(result,
                            new TypeToken<InvestigationDetail>() {
                            }.getType());

                    if (mInvestigationDetail != null) {
                        // version must be stored before setPointItem reads it below.
                        version = mInvestigationDetail.getVersion();
                        if (StringUtils.isNotBlank(mInvestigationDetail.getTermTime())) {
                            tv_term_time.setText(mInvestigationDetail.getTermTime());
                        } else {
                            tv_term_time.setText(DateUtil.getAfterDateByDay(7));
                        }
                        if (ObjectUtil.isNotEmpty(mInvestigationDetail.getFfpList())) {
                            ffpList.clear();
                            ffpList.addAll(mInvestigationDetail.getFfpList());
                            List<FireFightHousePoint> ffhpList = mInvestigationDetail.getFfhpList();
                            if (ObjectUtil.isNotEmpty(ffhpList)) {
                                // Each merged record is attached to every point whose id matches
                                // its fireFightPointId.
                                List<FireFightHousePoint> list = recursionFfhp(ffhpList);
                                for (FireFightPoint ffp : ffpList) {
                                    for (FireFightHousePoint ffhp : list) {
                                        if (ffp.getId().equals(ffhp.getFireFightPointId())) {
                                            ffp.getFfhpList().add(ffhp);
                                        }
                                    }
                                }
                            }
                            // Points with pid "0" are the roots; only roots are sorted into
                            // vetoList and pointList, by type "0" or "1".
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

                                // Runs after rendering, because setItem and setItem2 raise rednum
                                // and yellownum for points already ticked on the server.
                                String colorlevel = HouseLevelEnums._1.getKey();
                                if (yellownum > 0) {
                                    colorlevel = HouseLevelEnums._3.getKey();
                                }
                                if (rednum > 0) {
                                    colorlevel = HouseLevelEnums._4.getKey();
                                }
                                HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey(colorlevel);

                                if (houseLevelEnums == HouseLevelEnums._4) {
                                    tv_point.setBackgroundColor(getResources().getColor(R.color.red));
                                } else if (houseLevelEnums == HouseLevelEnums._3) {
                                    tv_point.setBackgroundColor(getResources().getColor(R.color.yellow));
                                } else {
                                    tv_point.setBackgroundColor(getResources().getColor(R.color.green));
                                }
                            }
                        }
                    }
                    break;
                // Code 300 carries the error text in "msg".
                case 300:
                    String msg2 = bundle.getString("msg");
                    toast(msg2);
                    break;
            }
        }
    };

    /**
     * One entry per rendered row's photo grid, added by setFlowGridView.
     */
    private List<FireFormPicturesModel> fireFormPicturesModelList = new ArrayList<FireFormPicturesModel>();

    /**
     * Files attached to points by the uploads of the latest submit; the next submit removes them
     * from the points before uploading again.
     */
    private List<FileDetail> uploadedFiles = new ArrayList<FileDetail>();

    /**
     * Number of ticked rows whose type is not "1"; any value above zero shows red.
     */
    private int rednum = 0;

    /**
     * Number of ticked rows of type "1"; above zero shows yellow unless rednum is also above zero.
     */
    private int yellownum = 0;

    /**
     * 多个审核员姓名
     */
    private String selectAssessorNames = "";

    /**
     * 添加审核员姓名对话框
     */
    private AlertDialog addAssessprNameDialog;

    /**
     * 选择审核员姓名对话框
     */
    private AlertDialog selectAssessorNameDialog;

    /**
     * Option version key from the record; it selects the row layout in setPointItem.
     */
    private String version;

    /**
     * The "check_msg" preferences file, read in init and written by handler_know.
     */
    private SharedPreferences preferences;

    /**
     * Null until three_bt_dialog first runs, hence the null checks in the handlers.
     */
    public Dialog dialog_three_bt;

    /**
     * Level indicator that the rows and approveDetailHandler recolour red, yellow or green.
     */
    private TextView tv_point;
}
