/*
 * Shows one fire-check record loaded by id, lets the inspector tick hazard items, type remarks and
 * pick photos, then submits the result. init starts two background requests, one for the check
 * detail and one for the house owner, and their responses come back through Handlers on the main
 * thread. The detail handler rebuilds the item tree, merges earlier check records onto their items
 * and draws one checkbox row per item, and ticking a row updates the item and the shared red and
 * yellow counters that colour tv_point. handler_submit derives the level from the flat item list,
 * resizes the picked pictures and asks for confirmation. submit then queues each upload and
 * finally the submission on one single-thread executor, so the submission runs after every upload
 * and carries the file records the uploads attached.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.ViewGroup;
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
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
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

/**
 * Base-class helpers used here (dialogs, toasts, request building, response routing, the picture
 * popup and its maxTotal and path fields) are reached through BaseActivity.
 */
public class ActivityFireRectification extends BaseActivity {
    /**
     * Reference to the activity itself, used as the Context for dialogs and inflation, and from
     * the inner Runnables and Handlers.
     */
    ActivityFireRectification mContext = ActivityFireRectification.this;
    /**
     * Flat list of every item from the detail response. The same objects are also linked into
     * trees through their child lists and into vetoList and pointList, and this list is what the
     * submission sends, with remarks, ticks and uploaded files set on its items.
     */
    private List<FireFightPoint> ffpList = new ArrayList<>();
    /**
     * Root items of type "0", each drawn as one row in ll_item_veto.
     */
    private List<FireFightPoint> vetoList = new ArrayList<>();
    /**
     * Root items of type "1", drawn flat or in groups depending on version.
     */
    private List<FireFightPoint> pointList = new ArrayList<>();
    /**
     * id
     */
    private String id;
    /**
     * houseId
     */
    private String houseId;
    /**
     * Containers the detail handler fills with rows: veto items here, point items in
     * ll_item_point.
     */
    private LinearLayout ll_item_veto;
    private LinearLayout ll_item_point;

    private TextView tv_address;
    private TextView tv_name;
    private TextView tv_mobile;
    /**
     * Its background colour shows the current level: red, yellow or green.
     */
    private TextView tv_point;

    /**
     * Preferences file "check_msg". A non-blank value under the same key stops init from showing
     * the notes dialog on open.
     */
    private SharedPreferences preferences;
    private String address;
    private ExecutorService pool;

    /**
     * Option version from the detail response. It decides in setPointItem whether point items are
     * drawn flat or grouped.
     */
    private String version;

    /**
     * Rebuilt on every handler_submit. Each entry pairs one resized picture file with the item id
     * of the row it was picked in, and submit queues one upload per entry.
     */
    private List<ModelFile> modelFileList = new ArrayList<>();

    /**
     * File records attached to ffpList by the uploads of the last submission.
     */
    private List<FileDetail> uploadedFileList = new ArrayList<>();

    /**
     * Its text is sent as the term time. It stays empty unless the date picker sets it in
     * year-month-day form.
     */
    private TextView tv_term_time;
    /**
     * Item id of the row whose add cell was tapped last. onActivityResult appends the returned
     * pictures only to rows whose id equals it.
     */
    private String tag = "";
    /**
     * Set by handler_submit or by the yes and no handlers before submit runs, and read by
     * FireCheckSubThread when it builds the request.
     */
    private String isSendLandlord = "";

    /**
     * One entry per rendered item row, added by setFlowGridView. It holds the pictures picked in
     * this session, which handler_submit turns into upload files.
     */
    private List<FireFormPicturesModel> fireFormPicturesModelList = new ArrayList<>();
    /**
     * Counters of ticked rows: type "1" counts as yellow, any other type as red. Any red makes the
     * level red, otherwise any yellow makes it yellow, otherwise green. They start when rows are
     * built and change with each checkbox toggle.
     */
    private int rednum = 0;
    private int yellownum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_rectification);
        // 入栈
        BaseApplication.getInstance().addActivity(this);
        // Views are bound before init because init writes the address at once and the handlers
        // later write the owner, rows and colour into them.
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        ll_item_veto = (LinearLayout) findViewById(R.id.ll_item_veto);
        ll_item_point = (LinearLayout) findViewById(R.id.ll_item_point);
        tv_term_time = findViewById(R.id.tv_term_time);
        // The term-time row is shown only on this screen.
        tv_term_time.setVisibility(View.VISIBLE);

        tv_point = (TextView) findViewById(R.id.tv_point);
        // 标题
        initTitle("隐患整改");
        init();
    }

    /**
     * 选择整改期限
     */
    public void handler_term_time(View v) {
        // The picker opens on the current date.
        Calendar cd = Calendar.getInstance();
        DatePickerDialog dp = new DatePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added. Month and day are padded to
                // two digits: monthOfYear 2 and dayOfMonth 7 give "<year>-03-07".
                int month = monthOfYear + 1;
                String dateText = year + "-";
                if (month < 10) {
                    dateText += "0" + month;
                } else {
                    dateText += month;
                }
                dateText += "-";
                if (dayOfMonth < 10) {
                    dateText += "0" + dayOfMonth;
                } else {
                    dateText += dayOfMonth;
                }
                tv_term_time.setText(dateText);
            }
        }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
        dp.show();
    }

    private void init() {
        // With no extras nothing is loaded, the address stays empty and no rows are drawn.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            // Without a non-blank id no detail request is made, so the item lists stay empty and
            // the screen shows no items.
            if (StringUtils.isNotBlank(id)) {
                // 消防检查详情
                new Thread(new FireCheckDetailThread()).start();
            }
            // This houseId drives the owner request. The detail handler later replaces it with the
            // one from the response, and that value is what gets submitted.
            houseId = bundle.getString("houseId");
            address = bundle.getString("address");
            tv_address.setText(address);

            // 房主信息
            if (StringUtils.isNotBlank(houseId)) {
                // The id field is set before the thread starts because run reads it.
                HouseDetailThread houseDetailThread = new HouseDetailThread();
                houseDetailThread.id = houseId;
                new Thread(houseDetailThread).start();
            }
        }

        // 隐患检查说明
        preferences = getSharedPreferences("check_msg", MODE_PRIVATE);
        // The default "" counts as blank, so the notes pop up on every open until the flag is
        // saved.
        String check_msg = preferences.getString("check_msg", "");
        if (StringUtils.isBlank(check_msg)) {
            // 隐患检查说明
            check_msg_dialog(mContext, "消防检查注意事项", getFireCheckStr());
        }
    }

    /**
     * 隐患检查说明
     */
    public void handler_help(View v) {
        // 隐患检查说明
        check_msg_dialog(mContext, "消防检查注意事项", getFireCheckStr());
    }

    /**
     * 知道了
     */
    public void handler_know(View v) {
        // The flag is saved only when the checkbox exists and is ticked. After that init no longer
        // opens the notes by itself, while handler_help still can.
        if (cb_msg != null && cb_msg.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("check_msg", "check_msg");
            // commit writes synchronously, so the flag is stored before the dialog closes.
            editor.commit();
        }
        // The dialog closes whether or not the flag was saved.
        dialog_check_msg.dismiss();
    }

    /**
     * 递归把子节点加入到列表
     *
     * @param list 需要递归的列表
     * @param pid  父id
     */
    private List<FireFightPoint> recursion(List<FireFightPoint> list, String pid) {
        // Returns the items whose pid equals the given pid and, depth first, appends each one's
        // descendants to its child list. Every call scans the whole list. With A (pid "0"), B (pid
        // A) and C (pid B), calling with "0" returns [A], with A holding [B] and B holding [C].
        // Each item id becomes the pid of a deeper call, so ids must be non-null.
        List<FireFightPoint> dataList = new ArrayList<FireFightPoint>();
        for (FireFightPoint model : list) {
            String _pid = model.getPid();
            String id = model.getId();
            if (pid.equals(_pid)) {
                dataList.add(model);
                List<FireFightPoint> remList = recursion(list, id);
                model.getChildList().addAll(remList);
            }
        }
        return dataList;
    }

    /**
     * 按 id 合并检查记录，并把各条记录的图片汇总到一条里
     */
    private List<FireFightHousePoint> recursionFfhp(List<FireFightHousePoint> ffhpList) {
        // Records are grouped by their own id in a TreeMap, so the output is ordered by id string
        // and every record id must be non-null.
        TreeMap<String, List<FireFightHousePoint>> hashMap = new TreeMap<String, List<FireFightHousePoint>>();
        for (FireFightHousePoint ffhp : ffhpList) {
            String key = ffhp.getId();
            List<FireFightHousePoint> list = hashMap.get(key);
            // A new group list is made only for the first record of an id. Later records append to
            // the same list.
            if (ObjectUtil.isEmpty(list)) {
                list = new ArrayList<FireFightHousePoint>();
            }
            list.add(ffhp);
            hashMap.put(key, list);
        }
        List<FireFightHousePoint> list = new ArrayList<FireFightHousePoint>();
        for (Map.Entry<String, List<FireFightHousePoint>> entry : hashMap.entrySet()) {
            // One merged model is produced per distinct record id.
            FireFightHousePoint model = new FireFightHousePoint();
            if (ObjectUtil.isNotEmpty(entry.getValue())) {
                for (FireFightHousePoint ffhp : entry.getValue()) {
                    // Only records with a URL add a picture. Its id comes from the clock, not the
                    // server.
                    if (StringUtils.isNotBlank(ffhp.getUrl())) {
                        FileDetail file = new FileDetail();
                        file.setId("" + System.currentTimeMillis());
                        file.setUrl(ffhp.getUrl());
                        file.setThumbnailPath(ffhp.getThumbNailPath());
                        model.getFileList().add(file);
                    }
                    // The other fields are overwritten record by record, so the merged model keeps
                    // the last record's tick, remark and item id. Two records with one id and URLs
                    // u1 and u2 become one model with two files and the second record's remark.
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
     * 扣分项：02、03 版本平铺显示，其他版本按分组显示
     */
    @SuppressLint("InflateParams")
    private void setPointItem() {
        // Nothing is drawn when there are no point items.
        if (ObjectUtil.isNotEmpty(pointList)) {
            FirePointOptionVersionEnums versionEnums = FirePointOptionVersionEnums.getByKey(version);
            // For versions _02 and _03 each root point item gets its own row without a score, and
            // children are not drawn. For any other version each root becomes a titled group whose
            // children get rows with scores, and the root itself gets no checkbox.
            if (versionEnums == FirePointOptionVersionEnums._02 || versionEnums == FirePointOptionVersionEnums._03) {
                for (FireFightPoint ffp : pointList) {
                    setItem2(ffp, ll_item_point);
                }
            } else {
                for (FireFightPoint model : pointList) {
                    // 布局文件转换成视图
                    LinearLayout ll_item_list_1 = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_point, null);
                    TextView tv_point_name = (TextView) ll_item_list_1.findViewById(R.id.tv_point_name);
                    // 隐患检查项名称
                    tv_point_name.setText(model.getContent());
                    LinearLayout ll_item_point_point = (LinearLayout) ll_item_list_1.findViewById(R.id.ll_item_point_point);
                    // 子检查项
                    if (!ObjectUtil.isEmpty(model.getChildList())) {
                        for (FireFightPoint ffp : model.getChildList()) {
                            setItem(ffp, ll_item_point_point);
                        }
                    }
                    // 把单元加入视图
                    ll_item_point.addView(ll_item_list_1);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void setVetoItem() {
        // Each root veto item gets one row directly in ll_item_veto. Its children are not drawn
        // here.
        for (FireFightPoint ffp : vetoList) {
            setItem(ffp, ll_item_veto);
        }
    }

    /**
     * 整改图片列表：点最后一格添加图片，点其他格浏览图片
     */
    private void setFlowGridView(FlowGridView mFlowGridView, final FireFormPicturesModel fireFormPicturesModel) {
        // A fresh list is made for each row. The adapter and the model share it, so adding to the
        // model's adapter list and notifying the adapter updates this grid.
        List<FileDetail> list = new ArrayList<FileDetail>();
        FireFormPicturesAdapter formPicturesAdapter = new FireFormPicturesAdapter(mContext, list);
        mFlowGridView.setAdapter(formPicturesAdapter);
        formPicturesAdapter.notifyDataSetChanged();
        fireFormPicturesModel.setAdapterList(list);
        fireFormPicturesModel.setFireFormPicturesAdapter(formPicturesAdapter);
        // Registering the model is what lets handler_submit and onActivityResult find this row's
        // pictures.
        fireFormPicturesModelList.add(fireFormPicturesModel);
        mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the add cell past the last picture. Any
                // lower position is a picked picture.
                if (position == list.size()) {
                    // The row id is remembered so the picker result goes to this row.
                    tag = fireFormPicturesModel.getId();
                    // Caps each row at nine pictures: with three already picked, the add cell is
                    // at position 3 and six more are allowed.
                    maxTotal = 9 - position;
                    showPopwindow(mContext, mFlowGridView, maxTotal);
                } else {
                    // Only the tapped picture is opened, using its local path without the server
                    // file prefix, because these pictures are not uploaded yet.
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

    @SuppressLint("InflateParams")
    private void setItem(final FireFightPoint ffp, LinearLayout ll_item_point_list) {
        // The remark is reset so a row left untouched submits an empty remark rather than the one
        // from the server.
        ffp.setRemark("");
        // 布局文件转换成视图
        LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_cbox, null);
        TextView tv_name = (TextView) ll_item_list.findViewById(R.id.tv_name);
        final LinearLayout ll_remark = (LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
        final CheckBox cbox = (CheckBox) ll_item_list.findViewById(R.id.cbox);
        String content = ffp.getContent();
        // Type "1" items show their score after the name in full-width parentheses.
        if ("1".equals(ffp.getType())) {
            content = content + "（" + ffp.getPoint() + "分）";
        }
        tv_name.setText(content);
        // 是否检查
        if ("1".equals(ffp.getIsCheck())) {
            if ("1".equals(ffp.getType())) {
                yellownum++;
            } else {
                rednum++;
            }
            cbox.setChecked(true);
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            // An unticked row hides its whole remark area, both the earlier records and the new
            // input.
            ll_remark.setVisibility(View.GONE);
        }

        // Each merged earlier record gets a read-only block with its remark and pictures above the
        // input block.
        if (ObjectUtil.isNotEmpty(ffp.getFfhpList())) {
            for (FireFightHousePoint ffhp : ffp.getFfhpList()) {
                final List<FileDetail> list = ffhp.getFileList();
                LinearLayout ll_picture = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_detail_tv, null);
                // 初始化一个线性布局器
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 设置边距
                lp.setMargins(0, 10, 0, 0);
                // 设置布局器
                ll_picture.setLayoutParams(lp);

                ll_remark.addView(ll_picture);
                FlowGridView mFlowGridView = (FlowGridView) ll_picture.findViewById(R.id.mFlowGridView);
                TextView tv_remark = (TextView) ll_picture.findViewById(R.id.tv_remark);
                if (StringUtils.isNotBlank(ffhp.getRemark())) {
                    tv_remark.setText(ffhp.getRemark());
                } else {
                    // A blank remark hides its text view instead of showing an empty line.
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
                            // This grid is read-only, so a tap past the last picture does nothing.
                            // Stored paths are prefixed with the server file URL before browsing.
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
        // The input block holds the remark field and the grid for pictures picked in this session.
        LinearLayout ll_check_handle = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_detail_et, null);
        // 初始化一个线性布局器
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置边距
        lp.setMargins(0, 10, 0, 0);
        // 设置布局器
        ll_check_handle.setLayoutParams(lp);
        ll_remark.addView(ll_check_handle);
        final EditText et_remark = (EditText) ll_check_handle.findViewById(R.id.et_remark);
        FlowGridView mFlowGridView = (FlowGridView) ll_check_handle.findViewById(R.id.mFlowGridView);

        // The model carries the item id. Upload results are matched to items by this id, and
        // onActivityResult matches it against tag.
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
                // The typed remark goes straight onto the item, so the submission sends whatever
                // was typed last.
                String remark = s.toString();
                ffp.setRemark(remark);
            }
        });

        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking a row counts it by type, marks both the row model and the item as
                // checked, and shows the remark area.
                if (isChecked) {
                    if ("1".equals(ffp.getType())) {
                        yellownum++;
                    } else {
                        rednum++;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.YES.getKey());
                    ll_remark.setVisibility(View.VISIBLE);
                    ffp.setIsCheck(YesNoEnums.YES.getKey());
                } else {
                    // Unticking reverses the count and hides the area. The typed remark and picked
                    // pictures stay on the item and in the row model.
                    if ("1".equals(ffp.getType())) {
                        yellownum--;
                    } else {
                        rednum--;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.NO.getKey());
                    ll_remark.setVisibility(View.GONE);
                    ffp.setIsCheck(YesNoEnums.NO.getKey());
                }

                // The colour is recomputed from both counters, and red wins. With yellownum 2 and
                // rednum 0 it is yellow. Ticking one red row makes it red, and unticking that row
                // makes it yellow again.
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
        // 把单元加入视图
        ll_item_point_list.addView(ll_item_list);
    }

    /**
     * 与 setItem 相同，但名称后不显示分值
     */
    @SuppressLint("InflateParams")
    private void setItem2(final FireFightPoint ffp, LinearLayout ll_item_point_list) {
        // Like setItem, the remark is cleared so untouched rows submit an empty one.
        ffp.setRemark("");
        // 布局文件转换成视图
        LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_cbox, null);
        TextView tv_name = (TextView) ll_item_list.findViewById(R.id.tv_name);
        final LinearLayout ll_remark = (LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
        final CheckBox cbox = (CheckBox) ll_item_list.findViewById(R.id.cbox);
        String content = ffp.getContent();
        tv_name.setText(content);
        // 是否检查
        if ("1".equals(ffp.getIsCheck())) {
            // Items ticked on the server count here as well, before the listener is attached at
            // the end, so rows from both builders add to the same shared counters.
            if ("1".equals(ffp.getType())) {
                yellownum++;
            } else {
                rednum++;
            }
            cbox.setChecked(true);
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            ll_remark.setVisibility(View.GONE);
        }

        if (ObjectUtil.isNotEmpty(ffp.getFfhpList())) {
            for (FireFightHousePoint ffhp : ffp.getFfhpList()) {
                final List<FileDetail> list = ffhp.getFileList();
                LinearLayout ll_picture = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_detail_tv, null);
                // 初始化一个线性布局器
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 设置边距
                lp.setMargins(0, 10, 0, 0);
                // 设置布局器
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
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        LinearLayout ll_check_handle = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_detail_et, null);
        // 初始化一个线性布局器
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置边距
        lp.setMargins(0, 10, 0, 0);
        // 设置布局器
        ll_check_handle.setLayoutParams(lp);
        ll_remark.addView(ll_check_handle);
        final EditText et_remark = (EditText) ll_check_handle.findViewById(R.id.et_remark);
        FlowGridView mFlowGridView = (FlowGridView) ll_check_handle.findViewById(R.id.mFlowGridView);

        // The item id on the row model is what uploads and picker results are matched by.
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
                // The remark is kept on the item itself, which is what the submission sends.
                ffp.setRemark(remark);
            }
        });

        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle logic matches setItem and updates the same counters and the same
                // tv_point colour.
                if (isChecked) {
                    if ("1".equals(ffp.getType())) {
                        yellownum++;
                    } else {
                        rednum++;
                    }
                    fireFormPicturesModel.setIsCheck(YesNoEnums.YES.getKey());
                    ll_remark.setVisibility(View.VISIBLE);
                    ffp.setIsCheck(YesNoEnums.YES.getKey());
                } else {
                    if ("1".equals(ffp.getType())) {
                        yellownum--;
                    } else {
                        rednum--;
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
        // 把单元加入视图
        ll_item_point_list.addView(ll_item_list);
    }

    /**
     * 提交：计算审核结果，压缩待上传图片，再弹出确认框
     */
    public void handler_submit(View v) {
        // The level is taken from every ticked item in the flat list, not from the counters, so
        // ticked items that were never drawn also count. A ticked item whose type maps to
        // YesNoEnums.NO marks a veto. Any other ticked type marks a point deduction.
        String isveto = YesNoEnums.NO.getKey();
        String ispoint = YesNoEnums.NO.getKey();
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

        // A veto makes the level red, otherwise a deduction makes it yellow, otherwise it is
        // green. Example: one ticked deduction and no veto gives _3.
        String colorlevel = HouseLevelEnums._1.getKey();
        if (ispoint.equals(YesNoEnums.YES.getKey())) {
            colorlevel = HouseLevelEnums._3.getKey();
        }
        if (isveto.equals(YesNoEnums.YES.getKey())) {
            colorlevel = HouseLevelEnums._4.getKey();
        }
        HouseLevelEnums houseLevelEnums = HouseLevelEnums.getByKey(colorlevel);
        String msg = "此次消防审核结果为" + houseLevelEnums.getValue();
        msg = msg + "，是否确定提交。";

        // Cleared first so pressing submit again does not queue the same pictures twice.
        modelFileList.clear();
        if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
                if (ObjectUtil.isNotEmpty(fireFormPicturesModel.getAdapterList())) {
                    for (FileDetail fileDetail : fireFormPicturesModel.getAdapterList()) {
                        ModelFile modelFile = new ModelFile();
                        try {
                            // Each picked picture is resized and written to a file before upload.
                            // A picture that fails here stops the submission.
                            Bitmap bitmap = ReadImgToBinary.revitionImageSize(fileDetail.getUrl());
                            File mmFile = bitmapToFile(bitmap, fileDetail.getUrl());
                            modelFile.setMmFile(mmFile);
                            // Each file carries its row's item id, which UploadImageThread uses to
                            // attach the result.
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
        // Red always notifies the landlord and green never does. Yellow asks in the three-button
        // dialog and returns, and that dialog's yes and no handlers call submit directly without
        // the confirm dialog.
        if (houseLevelEnums == HouseLevelEnums._4) {
            isSendLandlord = YesNoEnums.YES.getKey();
        } else if (houseLevelEnums == HouseLevelEnums._3) {
            // 是否通知房东整改
            String title = "此次消防检查审核结果为" + HouseLevelEnums._3.getValue() + "，是否下发通知房东整改。";
            three_bt_dialog(mContext, title);
            return;
        } else if (houseLevelEnums == HouseLevelEnums._1) {
            isSendLandlord = YesNoEnums.NO.getKey();
        }
        // 是否确定提交
        enter_cancel_dialog(mContext, msg);
    }

    /**
     * Kept as a field so the yes, no and cancel handlers can close it.
     */
    public Dialog dialog_three_bt;

    /**
     * 否
     */
    public void handler_no_enter(View v) {
        // The landlord is not notified, and submission starts at once.
        isSendLandlord = YesNoEnums.NO.getKey();
        if (dialog_three_bt != null) {
            dialog_three_bt.dismiss();
        }
        submit();
    }

    /**
     * 是
     */
    public void handler_yes_enter(View v) {
        // The landlord is notified, and submission starts at once.
        isSendLandlord = YesNoEnums.YES.getKey();
        if (dialog_three_bt != null) {
            dialog_three_bt.dismiss();
        }
        submit();
    }

    /**
     * 三按钮对话框（是 / 否 / 取消）
     */
    @SuppressLint("InflateParams")
    private void three_bt_dialog(Activity activity, String title) {
        // 布局文件转换成视图
        LinearLayout enter_cancel = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_three_bt, null);
        // A new dialog is made each time. The field keeps only the latest one.
        dialog_three_bt = new Dialog(activity, R.style.AlertDialog);
        dialog_three_bt.setContentView(enter_cancel);
        TextView tv_title = (TextView) enter_cancel.findViewById(R.id.tv_msg);
        tv_title.setText(title);
        dialog_three_bt.show();
    }

    /**
     * 依次上传图片，最后提交检查结果
     */
    private void submit() {
        // The loader is closed by investigationSubHandler when the submission reports back.
        LoadDialog.show(mContext);
        // Files attached by an earlier submission are taken off again, since every picture is
        // uploaded anew.
        for (FireFightPoint ffp : ffpList) {
            ffp.getFileList().removeAll(uploadedFileList);
        }
        uploadedFileList.clear();
        // A new single-thread executor for each submission runs its tasks in queued order, so the
        // submission starts only after every upload has finished or failed.
        pool = Executors.newSingleThreadExecutor();
        if (ObjectUtil.isNotEmpty(modelFileList)) {
            for (ModelFile modelFile : modelFileList) {
                // Entries without a file are skipped.
                if (modelFile.getMmFile() != null) {
                    UploadImageThread uploadImageThread = new UploadImageThread();
                    uploadImageThread.mFile = modelFile.getMmFile();
                    uploadImageThread.exampleId = modelFile.getId();
                    pool.execute(uploadImageThread);
                }
            }
        }
        // The submission is queued last. shutdown lets every queued task run and accepts no new
        // ones.
        pool.execute(new FireCheckSubThread());
        pool.shutdown();
    }

    private void notifySubmitFailed() {
        // Sends code 300 with a fixed message to the submit handler, which closes the loader and
        // shows the message.
        Message message = investigationSubHandler.obtainMessage(300);
        Bundle data = new Bundle();
        data.putString("msg", "提交失败，请重试");
        message.setData(data);
        message.sendToTarget();
    }

    /**
     * 取消
     */
    public void handler_cancel(View v) {
        // Closes whichever dialog is open. No submission starts.
        if (dialog_three_bt != null) {
            dialog_three_bt.dismiss();
        }
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
    }

    /**
     * 确定提交
     */
    public void handler_enter(View v) {
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
        // Confirm closes the dialog and starts the uploads and submission.
        submit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both cases add pictures only to the row whose id equals tag and refresh its grid. Any
        // exception is only logged.
        switch (requestCode) {
            case 4:
                try {
                    // Request code 4 appends one picture whose path is the value in path.
                    if (resultCode == RESULT_OK) {
                        if (ObjectUtil.isNotEmpty(fireFormPicturesModelList)) {
                            for (FireFormPicturesModel fireFormPicturesModel : fireFormPicturesModelList) {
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
                    // Request code 71 expects result code 71, not RESULT_OK, and appends the list
                    // under "list". A missing list throws inside the try and is only logged.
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
     * 提交消防检查
     */
    class FireCheckSubThread implements Runnable {
        @Override
        public void run() {
            // Runs on the executor thread after all uploads. It sends the flat item list together
            // with user, org, house, record id, the notify flag and the term time.
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // Without a stored user id the request is not sent and the failure message is
                // shown.
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    InvestigationDetail investigationDetail = new InvestigationDetail();
                    investigationDetail.setFfpList(ffpList);
                    investigationDetail.setAddOrgId(userdata.getOrgId());
                    investigationDetail.setAddUser(userdata.getUserid());
                    investigationDetail.setHouseId(houseId);
                    investigationDetail.setId(id);
                    investigationDetail.setIsSendLandlord(isSendLandlord);
                    investigationDetail.setTermTime(tv_term_time.getText().toString());

                    // Coordinates are sent only when a location is available.
                    if (mLatLng != null) {
                        investigationDetail.setLng(mLatLng.longitude + "");
                        investigationDetail.setLat(mLatLng.latitude + "");
                    }

                    StringBuilder parameter = createRequestParameter("500006", investigationDetail);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    // The raw response and the submit handler are passed to handlerCallback, and
                    // that handler's 200 and 300 cases close the loader.
                    handlerCallback(investigationSubHandler, result);

                } else {
                    notifySubmitFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a network or parsing error, shows the same retry message.
                notifySubmitFailed();
            }
        }
    }

    /**
     * 提交结果
     */
    Handler investigationSubHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 关闭加载框
            LoadDialog.dismiss();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    // Result code 69 is set before finishing so the caller can tell that a
                    // submission succeeded.
                    setResult(69);
                    finish();
                    toast("提交成功！");
                    break;
                case 300:
                    // The failure text comes from the message bundle. For notifySubmitFailed that
                    // text is fixed.
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * 消防检查详情
     */
    class FireCheckDetailThread implements Runnable {
        @Override
        public void run() {
            // Failures here are only logged, so the screen stays empty without a message.
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    InvestigationDetail requestBase = new InvestigationDetail();
                    requestBase.setId(id);
                    StringBuilder parameter = createRequestParameter("500102", requestBase);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(fireCheckDetailHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 消防检查详情结果
     */
    Handler fireCheckDetailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    // The detail arrives as a JSON string under "result" and is parsed into
                    // InvestigationDetail.
                    String result = bundle.getString("result");
                    InvestigationDetail mInvestigationDetail = (InvestigationDetail) stringToJsonObject(result, new TypeToken<InvestigationDetail>() {
                    }.getType());
                    if (mInvestigationDetail != null) {
                        // Version and houseId are replaced by the response values, and the
                        // submission uses this houseId.
                        version = mInvestigationDetail.getVersion();
                        houseId = mInvestigationDetail.getHouseId();
                        // Rows are drawn only when the response has items. Otherwise the screen
                        // stays empty.
                        if (ObjectUtil.isNotEmpty(mInvestigationDetail.getFfpList())) {
                            // Cleared and refilled so ffpList holds exactly the response items in
                            // flat form.
                            ffpList.clear();
                            ffpList.addAll(mInvestigationDetail.getFfpList());
                            List<FireFightHousePoint> ffhpList = mInvestigationDetail.getFfhpList();
                            if (ObjectUtil.isNotEmpty(ffhpList)) {
                                // Merged records are attached to the items whose id equals their
                                // item id, so one item can get several, one per record id.
                                List<FireFightHousePoint> list = recursionFfhp(ffhpList);
                                for (FireFightPoint ffp : ffpList) {
                                    for (FireFightHousePoint ffhp : list) {
                                        if (ffp.getId().equals(ffhp.getFireFightPointId())) {
                                            ffp.getFfhpList().add(ffhp);
                                        }
                                    }
                                }
                            }

                            // Trees are built from pid "0". Only the roots are sorted into veto
                            // and point lists, and roots of other types are not drawn but still
                            // count at submit.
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

                                // The first colour comes from the counters that the row builders
                                // just filled from server ticks.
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
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * 房屋详情
     */
    class HouseDetailThread implements Runnable {
        /**
         * Set before the thread starts, because run reads it.
         */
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
                    // The response goes to the handler field named houseDetailThread.
                    handlerCallback(houseDetailThread, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 房主信息
     */
    Handler houseDetailThread = new Handler() {

        @Override
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Only the 200 case is handled, so any other message changes nothing.
                case 200:
                    String result = bundle.getString("result");
                    HouseDetailBean houseDetailBean = (HouseDetailBean) stringToJsonObject(result, new TypeToken<HouseDetailBean>() {
                    }.getType());
                    if (houseDetailBean != null) {
                        // Only the owner name and mobile are shown from the house detail.
                        tv_name.setText(houseDetailBean.getHouseOwner());
                        tv_mobile.setText(houseDetailBean.getMobile());
                    }
                    break;
            }
        }
    };

    /**
     * 上传图片集合
     */
    class UploadImageThread implements Runnable {
        /**
         * Both fields are set by submit before the task is queued.
         */
        public File mFile;
        public String exampleId;

        @Override
        public void run() {
            try {
                RequestBase rb = new RequestBase();
                // Each upload sends its own request map with one file.
                Map<String, String> map = createRequestMap("0000006", rb);
                String resultStr = HttpUtil.uploadFile(Constant.getHTTP_POST_URL(), map, mFile);
                // 将数据返回的json转换成JSONObject
                JSONObject jsonObject = new JSONObject(resultStr);
                String result = jsonObject.getString("result");
                String status = jsonObject.getString("status");
                // Only status "200" attaches the returned file record. Other statuses drop the
                // picture silently.
                if ("200".equals(status)) {
                    FileDetail imageFile = (FileDetail) stringToJsonObject(result, new TypeToken<FileDetail>() {
                    }.getType());
                    if (imageFile != null) {
                        // The record goes onto every item whose id matches the row's item id. It
                        // is also kept in uploadedFileList so the next submit can take it off
                        // before uploading again.
                        for (FireFightPoint ffp : ffpList) {
                            if (ffp.getId().equals(exampleId)) {
                                ffp.getFileList().add(imageFile);
                                uploadedFileList.add(imageFile);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
