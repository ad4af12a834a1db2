/*
 * Runs the screen where a fire inspection of one house is filled in and submitted. onCreate starts
 * a background request for the house's checkpoints; pointListHandler turns the flat reply into a
 * tree and builds one checkbox row for each root point, splitting them into veto and basic lists.
 * Each row carries a remark box and a picture grid, and ticking a row recolours the hazard level.
 * Inspector names are picked from a list stored in shared preferences and are kept as one
 * comma-separated string. On submit, the chosen pictures are written to files; after confirmation,
 * a single-thread executor uploads each picture and then posts the whole checkpoint list, and the
 * result comes back through investigationSubHandler.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import com.zendetra.landlordmanage.bean.FileDetail;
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
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.view.FlowGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 消防检查-提交
 */
@SuppressLint("InflateParams")
public class ActivityFireInspectionSub extends BaseActivity {
    /**
     * Holds the activity itself so the inner Runnable classes, dialogs and listeners can pass it
     * wherever a context is needed.
     */
    ActivityFireInspectionSub mContext = this;

    // 检查点-否决项
    private LinearLayout ll_item_veto;

    // 检查点-基本项
    private LinearLayout ll_item_point;

    // 姓名、手机号码、地址
    private TextView tv_name, tv_mobile, tv_address;

    /**
     * Taken from the layout's remark field and hidden at once in onCreate, so it is never shown on
     * this screen.
     */
    private EditText et_content;

    // 期限时间、隐患等级
    private TextView tv_term_time, tv_point;

    /**
     * The flat checkpoint list parsed from the server reply. recursion links its entries into
     * trees in place, so this same list, with its child lists and the remarks, check flags and
     * uploaded files set on it, is what InvestigationSubThread submits.
     */
    private List<FireFightPoint> mList = new ArrayList<FireFightPoint>();

    /**
     * Root checkpoints of type "0". Each one becomes a row in ll_item_veto, and when it is ticked
     * it raises rednum.
     */
    private List<FireFightPoint> vetoList = new ArrayList<FireFightPoint>();

    /**
     * Root checkpoints of type "1". Each one becomes a row in ll_item_point, and when it is ticked
     * it raises yellownum.
     */
    private List<FireFightPoint> pointList = new ArrayList<FireFightPoint>();

    /**
     * Filled by handler_submit with one entry per picture, each pairing a written file with the id
     * of the checkpoint whose grid held it. handler_enter reads it to queue the uploads.
     */
    private List<ModelFile> modelFileList = new ArrayList<ModelFile>();

    // 图片上传及提交的线程池
    private ExecutorService pool;
    /**
     * Cleared by handler_enter before any upload is queued, and set by any UploadImageThread that
     * fails. It is volatile because the executor thread writes it, while handler_enter resets it
     * on the main thread.
     */
    private volatile boolean uploadFailed;

    /**
     * The house id passed in through the intent extras. It is sent both when loading checkpoints
     * and when submitting.
     */
    private String houseId;

    // 上传图片标识，便于找到对应的gridview
    private String tag = "";

    /**
     * The chosen inspector names joined by commas, with no spaces added, for example "ab,cd".
     * handler_submit refuses to go on while it is blank.
     */
    private String selectInspectorNames = "";

    /**
     * Opened on the "check_msg" preferences file. A non-blank "check_msg" entry there stops the
     * notice dialog from opening by itself in init.
     */
    private SharedPreferences preferences;

    /**
     * Read from the intent extras and sent as numUp with both the checkpoint request and the
     * submit request.
     */
    private String checkFirePeopleNumType;

    /**
     * Receives PointListThread's result on the main thread, which is why the views can be built
     * here.
     */
    Handler pointListHandler = new Handler() {
        public void handleMessage(Message msg) {
            final Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    // For a 200 message, the "result" string is parsed as a JSON array of
                    // checkpoints and replaces mList.
                    String result = bundle.getString("result");
                    mList.clear();
                    modelFileList.clear();
                    mList = (List<FireFightPoint>) stringToJsonObject(result,
                            new TypeToken<List<FireFightPoint>>() {
                            }.getType());
                    if (!ObjectUtil.isEmpty(mList)) {
                        // Only the roots (pid "0") are sorted into the two lists. Child points
                        // stay reachable through each root's child list and through the flat
                        // mList.
                        List<FireFightPoint> rList = recursion(mList, "0");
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
                        // Rows are only built when a list is non-empty. A root whose type is
                        // neither "0" nor "1" gets no row.
                        if (!ObjectUtil.isEmpty(vetoList)) {
                            setVetoItem();
                        }
                        if (!ObjectUtil.isEmpty(pointList)) {
                            setPointItem();
                        }
                    }
                    break;
                case 300:
                    // For a 300 message, the bundle's "msg" text is shown as a toast.
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the submit outcome. The loading dialog is dismissed before the switch, so it closes
     * for every message code, including unknown ones.
     */
    Handler investigationSubHandler = new Handler() {
        public void handleMessage(Message msg) {
            final Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    toast("提交成功！");
                    // Finishes with result code 69 so the calling screen can tell that an
                    // inspection was submitted.
                    setResult(69);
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
     * Asks the server for the checkpoints of houseId using request code "500031". When no
     * logged-in user with a non-blank id is found, nothing is sent and pointListHandler gets no
     * message.
     */
    class PointListThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null
                        && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean requestBase = new HouseDetailBean();
                    requestBase.setId(houseId);
                    requestBase.setNumUp(checkFirePeopleNumType);
                    StringBuilder parameter = createRequestParameter(
                            "500031", requestBase);
                    String result = HttpUtil.doPost(
                            Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(pointListHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a network failure inside HttpUtil.doPost, is reported
                // to pointListHandler as a failure message.
                sendFailure(pointListHandler, "检查点加载失败，请检查网络");
            }
        }
    }

    /**
     * Posts the whole inspection using request code "500002". It runs as the last task on
     * handler_enter's single-thread executor, so every queued upload has already finished by the
     * time it runs.
     */
    class InvestigationSubThread implements Runnable {
        @Override
        public void run() {
            try {
                // If any upload failed, nothing is submitted and the loading dialog is closed with
                // an error toast.
                if (uploadFailed) {
                    sendFailure(investigationSubHandler, "图片上传失败");
                    return;
                }
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null
                        && StringUtils.isNotBlank(userdata.getUserid())) {
                    InvestigationDetail investigationDetail = new InvestigationDetail();
                    // mList is the flat list, so child points are sent both as entries of their
                    // own and inside their parents' child lists.
                    investigationDetail.setFfpList(mList);
                    investigationDetail.setAddOrgId(userdata.getOrgId());
                    investigationDetail.setAddUser(userdata.getUserid());
                    investigationDetail.setHouseId(houseId);
                    // The term time is taken as the text shown on screen, either the default set
                    // in init or the yyyy-MM-dd value chosen in handler_term_time.
                    investigationDetail.setTermTime(tv_term_time.getText()
                            .toString());
                    investigationDetail.setCheckName(selectInspectorNames);
                    investigationDetail.setNumUp(checkFirePeopleNumType);

                    // Coordinates are only attached when a location fix is present; otherwise lng
                    // and lat stay unset.
                    if (mLatLng != null) {
                        investigationDetail.setLng(mLatLng.longitude + "");
                        investigationDetail.setLat(mLatLng.latitude + "");
                    }

                    StringBuilder parameter = createRequestParameter(
                            "500002",
                            investigationDetail);
                    String result = HttpUtil.doPost(
                            Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(investigationSubHandler, result);
                } else {
                    // A missing user or user id ends the submit with a message asking the user to
                    // log in again, instead of leaving the loading dialog open.
                    sendFailure(investigationSubHandler, "提交失败，请重新登录");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure(investigationSubHandler, "提交失败，请检查网络");
            }
        }
    }

    /**
     * Uploads one picture file with request code "0000006" and, on success, attaches the returned
     * file record to the matching checkpoints. mFile and exampleId must be set before the task is
     * queued.
     */
    class UploadImageThread implements Runnable {
        public File mFile;

        public String url;

        public String exampleId;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                Map<String, String> map = createRequestMap(
                        "0000006", rb);
                String resultStr = HttpUtil.uploadFile(
                        Constant.getHTTP_POST_URL(), map, mFile);
                // The reply must be JSON with "status" and "result" keys. A missing key makes
                // getString throw, which is caught and ends in a failed upload.
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                if ("200".equals(status)) {

                    FileDetail imageFile = (FileDetail) stringToJsonObject(result,
                            new TypeToken<FileDetail>() {
                            }.getType());
                    if (imageFile != null) {
                        // mList is the flat list from the server, so every point is here,
                        // including child points. The picture is attached to each point whose id
                        // equals exampleId. If the status is not 200, or an exception is thrown,
                        // uploadFailed is set and the queued submit is not sent.
                        for (FireFightPoint ffp : mList) {
                            if (ffp.getId().equals(exampleId)) {
                                ffp.getFileList().add(imageFile);
                            }
                        }
                        return;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after a non-200 status, a null parsed file, or any exception. A successful
            // attach returns before this line.
            uploadFailed = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_inspection_sub);
        // Registers the activity with the application object.
        BaseApplication.getInstance().addActivity(this);
        ll_item_veto = (LinearLayout) findViewById(R.id.ll_item_veto);
        ll_item_point = (LinearLayout) findViewById(R.id.ll_item_point);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_address = (TextView) findViewById(R.id.tv_address);
        et_content = (EditText) findViewById(R.id.et_remark);
        et_content.setVisibility(View.GONE);
        tv_term_time = (TextView) findViewById(R.id.tv_term_time);
        tv_point = (TextView) findViewById(R.id.tv_point);

        initTitle(R.string.title_investigation);
        // init must run before the checkpoint thread starts, because it reads houseId and
        // checkFirePeopleNumType from the intent, and the thread sends both.
        init();
        baiduInit();

        // Loads the checkpoints off the main thread. The rows appear later, when pointListHandler
        // receives the reply.
        new Thread(new PointListThread()).start();
    }

    public void handler_img_delete(View v) {

    }

    public void onAgreementEvent(View view) {
        startActivity(new Intent(mContext, AgreementActivity.class));
    }

    /**
     * Opens a date picker that starts on the current day and writes the chosen date into
     * tv_term_time as zero-padded yyyy-MM-dd.
     */
    public void handler_term_time(View v) {

        Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at zero, so month index 2 becomes 3. Together
                        // with day 5, the padding below yields "-03-05" after the year.
                        monthOfYear += 1;
                        String s = year + "-";
                        if (monthOfYear < 10) {
                            s += "0" + monthOfYear;
                        } else {
                            s += monthOfYear;
                        }

                        s += "-";

                        if (dayOfMonth < 10) {
                            s += "0" + dayOfMonth;
                        } else {
                            s += dayOfMonth;
                        }

                        tv_term_time.setText(s);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Builds the add-name dialog, fills the house details from the intent, and opens the
     * inspection notice unless it was dismissed earlier with its checkbox ticked.
     */
    private void init() {
        initAddNameDialog();

        // Seeds the term time from DateUtil.getAfterDateByDay(7), so a value is sent even if the
        // picker is never opened.
        tv_term_time.setText(DateUtil.getAfterDateByDay(7));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            checkFirePeopleNumType = bundle.getString("checkFirePeopleNumType");
            houseId = bundle.getString("houseId");
            String address = bundle.getString("address");
            String name = bundle.getString("name");
            String mobile = bundle.getString("mobile");
            tv_address.setText(address);
            // Name and mobile share one TextView, separated by spaces. A blank mobile leaves only
            // the name and the spaces, and tv_mobile is never set.
            tv_name.setText(name + "      "
                    + (StringUtils.isNotBlank(mobile) ? mobile : ""));
        }

        preferences = getSharedPreferences("check_msg", MODE_PRIVATE);
        String check_msg = preferences.getString("check_msg", "");

        if (StringUtils.isBlank(check_msg)) {
            check_msg_dialog(mContext, "消防检查注意事项", getFireCheckStr());
        }
    }

    public void handler_help(View v) {
        check_msg_dialog(mContext, "消防检查注意事项", getFireCheckStr());
    }

    /**
     * Closes the notice dialog. Only when its checkbox is ticked is the "check_msg" flag saved,
     * which stops init from showing the notice on later visits.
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
     * Checks that at least one inspector is chosen, converts every picture in every grid into a
     * file, and then asks for confirmation. The uploads themselves start in handler_enter.
     */
    public void handler_submit(View v) {
        if (StringUtils.isBlank(selectInspectorNames)) {
            toast("请输入检查员姓名");
            return;
        }

        // Cleared first so that pressing submit again, after a cancel, does not queue the same
        // pictures twice.
        modelFileList.clear();
        if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                if (ObjectUtil.isNotEmpty(fireFormPicturesModel.getAdapterList())) {
                    for (FileDetail fileDetail : fireFormPicturesModel.getAdapterList()) {
                        ModelFile modelFile = new ModelFile();
                        try {
                            // Each grid entry, whether a camera path or a gallery pick, is loaded
                            // as a bitmap and written as a new jpg named by the current time in
                            // milliseconds. A picture that fails to load or write is skipped with
                            // no message to the user.
                            Bitmap bitmap = ReadImgToBinary
                                    .getBitmapFromUrl(fileDetail.getUrl());

                            String url = Constant.SDCARD_BASE_PATH
                                    + System.currentTimeMillis() + ".jpg";
                            File mmFile = bitmapToFile(bitmap, url);
                            modelFile.setMmFile(mmFile);
                            // The file is tagged with the grid's model id, which is the checkpoint
                            // id set in setItem. That lets UploadImageThread find the point to
                            // attach the uploaded file to.
                            modelFile.setId(fireFormPicturesModel.getId());
                            modelFileList.add(modelFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        enter_cancel_dialog(mContext, "是否确定提交此次消防检查");

    }

    public void handler_cancel(View v) {
        dialog_enter_cancel.dismiss();
    }

    /**
     * Starts the upload and submit sequence once the user confirms.
     */
    public void handler_enter(View v) {
        dialog_enter_cancel.dismiss();

        LoadDialog.show(mContext);

        // A single-thread executor runs the tasks one at a time, in the order they are queued.
        // This order is what lets the submit task see every upload's result and the uploadFailed
        // flag.
        pool = Executors.newSingleThreadExecutor();
        uploadFailed = false;

        for (ModelFile modelFile : modelFileList) {
            // Entries without a file are skipped, so a submit with no pictures queues only the
            // submit task.
            if (modelFile.getMmFile() != null) {
                ActivityFireInspectionSub.UploadImageThread uploadImageThread = new ActivityFireInspectionSub.UploadImageThread();
                uploadImageThread.mFile = modelFile.getMmFile();
                uploadImageThread.exampleId = modelFile.getId();
                pool.execute(uploadImageThread);
            }
        }
        pool.execute(new InvestigationSubThread());
        // shutdown accepts no new tasks but still lets the queued ones run to the end.
        pool.shutdown();
    }

    // Returns the start of name as a whole comma-separated entry in names, or -1.
    private int indexOfName(String names, String name) {
        // Whole-entry matching stops "ab" from matching inside "abc". For names "abc,ab" and name
        // "ab": index 0 is found, but the next character is 'c', so the search goes on from 1 and
        // finds index 4. There the character before is ',' and the end is 6, the full length, so 4
        // is returned.
        int from = 0;
        while (from <= names.length()) {
            int i = names.indexOf(name, from);
            if (i < 0) {
                return -1;
            }
            int end = i + name.length();
            if ((i == 0 || names.charAt(i - 1) == ',')
                    && (end == names.length() || names.charAt(end) == ',')) {
                return i;
            }
            // Moving on by one position lets overlapping candidates be tried as well.
            from = i + 1;
        }
        return -1;
    }

    /**
     * Returns the points whose pid equals the given pid, and fills each one's child list with its
     * own children, going down the tree depth first. Example: A(id 1, pid 0), B(id 2, pid 1), C(id
     * 3, pid 0) with pid "0" gives [A, C], and A's child list gains B. Child lists are appended
     * to, not replaced.
     */
    private List<FireFightPoint> recursion(List<FireFightPoint> list, String pid) {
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

    // ---------------------------------------------------------------------------
    // 点击上传按钮后，在调用原生相机或者相册的回调函数中，将选择的图片插入到gridview中

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // tag holds the id of the grid whose add cell was tapped last, so the returned pictures go
        // only into that grid.
        switch (requestCode) {

            // 原生相机返回
            case 4:

                try {
                    // The camera result adds a single entry whose url is the path the camera was
                    // told to write to.
                    if (resultCode == RESULT_OK) {
                        if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
                            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                                if (tag.equals(fireFormPicturesModel.getId())) {
                                    FileDetail fileDetail = new FileDetail();
                                    fileDetail.setUrl(path);
                                    fireFormPicturesModel.getAdapterList()
                                            .add(fileDetail);
                                    fireFormPicturesModel
                                            .getFireFormPicturesAdapter()
                                            .notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // 原生图库返回
            case 71:
                try {
                    // The gallery screen reports success with result code 71, not RESULT_OK, and
                    // returns the picked pictures as a Serializable list under "list".
                    if (resultCode == 71) {
                        if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
                            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                                if (tag.equals(fireFormPicturesModel.getId())) {
                                    if (data != null
                                            && data.getExtras() != null) {
                                        @SuppressWarnings("unchecked")
                                        List<FileDetail> rList = (List<FileDetail>) data
                                                .getExtras().getSerializable(
                                                        "list");
                                        fireFormPicturesModel.getAdapterList()
                                                .addAll(rList);
                                        fireFormPicturesModel
                                                .getFireFormPicturesAdapter()
                                                .notifyDataSetChanged();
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

    // ---------------------------------------------------------------------------

    private void setPointItem() {
        for (final FireFightPoint ffp : pointList) {
            setItem(ffp, ll_item_point);
        }
    }

    /**
     * One model for each checkpoint row, holding that row's picture list and adapter.
     * handler_submit and onActivityResult walk this list to find pictures by checkpoint id.
     */
    List<FireFormPicturesModel> fireFormPicturesModelList = new ArrayList<FireFormPicturesModel>();

    /**
     * Binds a fresh empty picture list to the grid, registers the model, and handles taps.
     */
    private void setFlowGridView(final FlowGridView mFlowGridView,
                                 final FireFormPicturesModel fireFormPicturesModel) {
        // This same list object is stored in the model and given to the adapter, so adding to the
        // model's list and calling notifyDataSetChanged updates the grid.
        final List<FileDetail> list = new ArrayList<>();
        final FireFormPicturesAdapter formPicturesAdapter = new FireFormPicturesAdapter(
                mContext, list);
        mFlowGridView.setAdapter(formPicturesAdapter);
        formPicturesAdapter.notifyDataSetChanged();
        fireFormPicturesModel.setAdapterList(list);
        fireFormPicturesModel.setFireFormPicturesAdapter(formPicturesAdapter);
        fireFormPicturesModelList.add(fireFormPicturesModel);

        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap at index list.size(), one past the last picture, is taken as the add cell.
                // With 3 pictures, a tap at 3 sets maxTotal to 6, which caps each grid at 9
                // pictures.
                if (position == list.size()) {
                    tag = fireFormPicturesModel.getId();
                    maxTotal = 9 - position;
                    showPopwindow(mContext, mFlowGridView, maxTotal);
                } else {
                    // A tap on an existing picture opens the browser with just that one url; blank
                    // urls open nothing.
                    List<String> strList = new ArrayList<>();
                    if (position >= 0 && position < list.size()) {
                        FileDetail filedetail = list.get(position);
                        if (StringUtils.isNotBlank(filedetail.getUrl())) {
                            strList.add(filedetail.getUrl());
                        }
                    }
                    if (ObjectUtil.isNotEmpty(strList)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data",
                                (Serializable) strList);
                        ChangeActivityFunc.enter_activity_slide(mContext,
                                ActivityPictureBrowse.class, bundle);
                    }
                }
            }
        });
    }

    private void setVetoItem() {
        for (final FireFightPoint ffp : vetoList) {
            setItem(ffp, ll_item_veto);
        }
    }

    /**
     * rednum and yellownum count the ticked rows of all checkpoints together. Any type other than
     * "1" counts as red.
     */
    private int rednum = 0;

    private int yellownum = 0;

    /**
     * Inflates one checkbox row for a checkpoint, with a remark box and a picture grid that are
     * shown only while the row is ticked. Edits to the remark and to the tick are written straight
     * back into the checkpoint object.
     */
    @SuppressLint("InflateParams")
    private void setItem(final FireFightPoint ffp,
                         LinearLayout ll_item_point_list) {
        LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.item_fire_inspection_cbox, null);
        TextView tv_name = (TextView) ll_item_list.findViewById(R.id.tv_name);
        final LinearLayout ll_remark = (LinearLayout) ll_item_list
                .findViewById(R.id.ll_remark);
        CheckBox cbox = (CheckBox) ll_item_list.findViewById(R.id.cbox);
        String content = ffp.getContent();

        tv_name.setText(content);
        // The initial checked state is set before the change listener is attached, so items that
        // arrive already checked are counted in yellownum or rednum here.
        if ("1".equals(ffp.getIsCheck())) {
            cbox.setChecked(true);
            if ("1".equals(ffp.getType()))
                yellownum++;
            else
                rednum++;
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            ll_remark.setVisibility(View.GONE);
        }
        LinearLayout ll_check_handle = (LinearLayout) LayoutInflater.from(
                mContext).inflate(R.layout.item_fire_inspection_detail_et, null);
        // The remark and picture grid are added even to unticked rows, only hidden. Every row
        // therefore registers a picture model, whether it is ticked or not.
        ll_remark.addView(ll_check_handle);
        final EditText et_remark = (EditText) ll_check_handle
                .findViewById(R.id.et_remark);
        FlowGridView mFlowGridView = (FlowGridView) ll_check_handle
                .findViewById(R.id.mFlowGridView);
        final FireFormPicturesModel fireFormPicturesModel = new FireFormPicturesModel();
        fireFormPicturesModel.setId(ffp.getId());
        setFlowGridView(mFlowGridView, fireFormPicturesModel);
        // Each edit stores the full remark text on the checkpoint, so the submit always sends the
        // latest text.
        et_remark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String remark = s.toString();
                ffp.setRemark(remark);
            }
        });
        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Starts from level _1 (green) and is raised by the counts below. Example: one
                // basic row and one veto row ticked gives yellownum 1 and rednum 1, so red.
                // Unticking the veto row drops rednum to 0, which leaves yellow.
                String colorlevel = HouseLevelEnums._1.getKey();
                if (isChecked) {
                    if ("1".equals(ffp.getType()))
                        yellownum++;
                    else
                        rednum++;

                    fireFormPicturesModel.setIsCheck(YesNoEnums.YES.getKey());
                    ll_remark.setVisibility(View.VISIBLE);
                    ffp.setIsCheck(YesNoEnums.YES.getKey());
                } else {
                    if ("1".equals(ffp.getType()))
                        yellownum--;
                    else
                        rednum--;
                    fireFormPicturesModel.setIsCheck(YesNoEnums.NO.getKey());
                    ll_remark.setVisibility(View.GONE);
                    ffp.setIsCheck(YesNoEnums.NO.getKey());
                }

                if (yellownum > 0)
                    colorlevel = HouseLevelEnums._3.getKey();

                // This is checked after yellow so that any ticked red-counted row wins over
                // yellow.
                if (rednum > 0)
                    colorlevel = HouseLevelEnums._4.getKey();

                HouseLevelEnums houseLevelEnums = HouseLevelEnums
                        .getByKey(colorlevel);

                // The colour for the level is painted on tv_point. It only changes when a checkbox
                // changes, not when rows are first built.
                if (houseLevelEnums == HouseLevelEnums._4) {
                    tv_point.setBackgroundColor(getResources().getColor(
                            R.color.red));
                } else if (houseLevelEnums == HouseLevelEnums._3) {
                    tv_point.setBackgroundColor(getResources().getColor(
                            R.color.yellow));
                } else {
                    tv_point.setBackgroundColor(getResources().getColor(
                            R.color.green));
                }
            }
        });

        ll_item_point_list.addView(ll_item_list);
    }

    private AlertDialog addInspectorNameDialog;

    private AlertDialog selectInspectorNameDialog;

    /**
     * Builds, once, the dialog for typing a new inspector name. Both of its buttons reopen the
     * selection dialog, so the user always returns to the list.
     */
    private void initAddNameDialog() {
        final EditText et = new EditText(this);
        addInspectorNameDialog = new AlertDialog.Builder(this)
                .setTitle("添加检查员姓名").setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputName = et.getText().toString();
                        if (StringUtils.isBlank(inputName)) {
                            toast("请输入姓名");
                        } else {
                            // The new name is added to the current selection and also to the
                            // stored list under the "data" file's "inspector" key, with commas
                            // between names. Duplicates are not checked.
                            if (StringUtils.isBlank(selectInspectorNames)) {
                                selectInspectorNames += inputName;
                            } else {
                                selectInspectorNames += ("," + inputName);
                            }

                            String hadNames = SharedPreferenceUtils.getString(
                                    mContext, "data", "inspector", "");
                            if (StringUtils.isBlank(hadNames)) {
                                SharedPreferenceUtils.saveString(mContext,
                                        "data", "inspector", inputName);
                            } else {
                                SharedPreferenceUtils.saveString(mContext,
                                        "data", "inspector", (hadNames + ","
                                                + inputName));
                            }
                            onAddInspectorNameEvent(null);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAddInspectorNameEvent(null);
                    }
                }).create();
    }

    /**
     * Shows the stored inspector names as a multi-choice list whose ticks match
     * selectInspectorNames. When none are stored yet, it opens the add dialog instead.
     */
    public void onAddInspectorNameEvent(View view) {

        String inspectors = SharedPreferenceUtils.getString(mContext, "data",
                "inspector", "");

        if (StringUtils.isBlank(inspectors)) {
            addInspectorNameDialog.show();
        } else {
            // With no comma, the whole stored string is the single entry. Otherwise it is split on
            // commas into one entry per name.
            String[] traStr = new String[1];
            if (!inspectors.contains(",")) {
                traStr[0] = inspectors;
            }
            final String[] inspectorItem = !inspectors.contains(",") ? traStr
                    : inspectors.split(",");

            boolean[] checkedItems = new boolean[inspectorItem.length];

            // A name is shown as checked when it equals one of the comma-separated selected names.
            if (StringUtils.isNotBlank(selectInspectorNames)) {
                for (int i = 0; i < inspectorItem.length; i++) {
                    String name = inspectorItem[i];
                    checkedItems[i] = indexOfName(selectInspectorNames, name) >= 0;
                }
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("选择检查员姓名");

            alertDialogBuilder.setMultiChoiceItems(inspectorItem, checkedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            // Ticking appends the name. Unticking removes the first whole-entry
                            // match along with one neighbouring comma.
                            String inspectorName = inspectorItem[which];
                            if (isChecked) {
                                if (StringUtils.isEmpty(selectInspectorNames)) {
                                    selectInspectorNames += inspectorName;
                                } else {
                                    selectInspectorNames += ("," + inspectorName);
                                }
                            } else {
                                if (indexOfName(selectInspectorNames,
                                        inspectorName) >= 0) {
                                    int position = indexOfName(
                                            selectInspectorNames, inspectorName);
                                    int inspectorNameLength = inspectorName
                                            .length();
                                    int inspectorNamesLength = selectInspectorNames
                                            .length();
                                    // At position 0, the name and the comma after it are cut off.
                                    // For "ab,cd", removing "ab" leaves "cd"; when the name is the
                                    // whole string, the result is empty.
                                    if (position == 0) {
                                        if (inspectorNameLength < inspectorNamesLength) {
                                            String change = selectInspectorNames
                                                    .substring(inspectorNameLength + 1,
                                                            inspectorNamesLength);
                                            selectInspectorNames = change;
                                        } else {
                                            selectInspectorNames = "";
                                        }

                                    } else {
                                        // Elsewhere, the comma before the name and the name itself
                                        // are cut. For "ab,cd,ef", removing "cd" at position 3
                                        // joins "ab" with ",ef" to give "ab,ef".
                                        String change = selectInspectorNames
                                                .substring(0, position - 1)
                                                + selectInspectorNames
                                                .substring(
                                                        position
                                                                + inspectorNameLength,
                                                        inspectorNamesLength);
                                        selectInspectorNames = change;
                                    }
                                }
                            }
                        }
                    });
            alertDialogBuilder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectInspectorNameDialog.dismiss();
                        }
                    });
            alertDialogBuilder.setNeutralButton("添加姓名",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectInspectorNameDialog.dismiss();
                            addInspectorNameDialog.show();
                        }
                    });
            alertDialogBuilder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button copies the selection into the visible
                            // inspector field. Ticks already changed selectInspectorNames, so
                            // cancelling does not undo them.
                            TextView tv_inspector_name = (TextView) findViewById(R.id.tv_inspector_name);
                            tv_inspector_name.setText(selectInspectorNames);
                            selectInspectorNameDialog.dismiss();
                        }
                    });

            // A new dialog is built on every call so the list reflects the names stored at that
            // moment.
            selectInspectorNameDialog = alertDialogBuilder.create();
            selectInspectorNameDialog.setCancelable(true);
            selectInspectorNameDialog.show();
        }
    }
}
