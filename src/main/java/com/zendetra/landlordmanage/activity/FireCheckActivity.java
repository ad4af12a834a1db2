/*
 * Shows the fire safety inspection for one house and lets the user submit it. The house and
 * inspection ids arrive in the launching intent, and init sends two requests: one fills the
 * inspector header, the other loads the inspection detail. The detail's flat lists of check points
 * and house records are merged, grouped by id and rebuilt into a parent/child tree. The tree is
 * then split into veto items and scored points and inflated into two containers, with the version
 * string choosing the scored-point layout. The loaded detail is kept in a field and sent back when
 * the submit handler runs.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.GridPicturesAdapter;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.FireCheckInfoBean;
import com.zendetra.landlordmanage.bean.FireFightHousePoint;
import com.zendetra.landlordmanage.bean.FireFightPoint;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.FirePointOptionVersionEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.FlowGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FireCheckActivity extends BaseActivity {

    /**
     * Activity reference used for inflating rows and starting the picture browser from inside
     * anonymous handlers and listeners, where this would mean the inner object.
     */
    FireCheckActivity mContext = this;

    /**
     * Intent extra keys. init reads the house id to decide whether to load at all, and passes the
     * inspection id straight to the detail request.
     */
    public static final String HOUSE_ID = "HOUSE_ID";
    public static final String FIRE_CHECK_INFO_ID = "fire_check_info_id";
    private String houseId;
    private String fireCheckInfoId;
    private String id;

    /**
     * Parsed detail from the 200104 response. It stays null until that response succeeds, and the
     * submit handler checks it before sending anything.
     */
    private InvestigationDetail mInvestigationDetail;

    /**
     * Flat list of every check point from the detail. After loading, each entry also carries its
     * matched house records and its children.
     */
    private List<FireFightPoint> ffpList = new ArrayList<>();

    private TextView tv_address;
    private TextView tv_name;
    private TextView tv_mobile;
    private LinearLayout ll_item_veto;
    private LinearLayout ll_item_point;

    /**
     * Version string from the detail. setPointItem maps it through FirePointOptionVersionEnums to
     * choose between the flat and grouped layouts.
     */
    private String version;

    /**
     * Root tree nodes split by type: "0" goes to vetoList, "1" to pointList, and any other type to
     * neither. Both lists are appended to on each detail response and are not cleared here.
     */
    private List<FireFightPoint> vetoList = new ArrayList<>();
    private List<FireFightPoint> pointList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_check);
        BaseApplication.getInstance().addActivity(this);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        ll_item_veto = (LinearLayout) findViewById(R.id.ll_item_veto);
        ll_item_point = (LinearLayout) findViewById(R.id.ll_item_point);
        initTitle("消防检查");
        // init must run after the views are looked up, because the request handlers write into
        // these fields.
        init();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        // 其他Activity传入数据
        if (bundle != null) {
            houseId = bundle.getString(HOUSE_ID);
            fireCheckInfoId = bundle.getString(FIRE_CHECK_INFO_ID);
            // Without a house id no request is sent and the screen keeps its layout defaults. The
            // inspection id is not checked and may be null.
            if (StringUtils.isNotBlank(houseId)) {
                requestFireCheckList();
                requestHouseDetail();
            }
        }
    }

    /**
     * Sends code 200103 with the house id and fills the inspector name, mobile, check time and
     * status from a FireCheckInfoBean response.
     */
    @SuppressLint("HandlerLeak")
    private void requestHouseDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("id", houseId);

        // The Handler is created on the main thread, so handleMessage runs there and may touch
        // views. A 200 message carries the JSON under "result", and a 300 message carries an error
        // text under "msg".
        startNetworkRequest("200103", map, new Handler() {

            @Override
            @SuppressLint("InflateParams")
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // The anonymous TypeToken subclass captures the target type for parsing. A
                        // null result leaves the header untouched.
                        FireCheckInfoBean checkInfoBean = (FireCheckInfoBean) stringToJsonObject(result,
                                new TypeToken<FireCheckInfoBean>() {
                                }.getType());
                        if (checkInfoBean != null) {
                            checkInfoBean.getId();

                            TextView tv_check_name = (TextView) findViewById(R.id.tv_check_name);
                            tv_check_name.setText(checkInfoBean.getCheckName());

                            // This local shadows the field of the same name but finds the same
                            // view. Whichever of this response and the owner-detail handler
                            // arrives last decides the mobile shown.
                            TextView tv_mobile = (TextView) findViewById(R.id.tv_mobile);
                            tv_mobile.setText(checkInfoBean.getCheckMobile());

                            TextView tv_check_time = (TextView) findViewById(R.id.tv_check_time);
                            tv_check_time.setText(checkInfoBean.getUpdateDate());

                            TextView tv_check_status = (TextView) findViewById(R.id.tv_check_status);
                            tv_check_status.setText(checkInfoBean.getColorLevelVal());

                            // A "green" grade hides the operation control. Any other grade,
                            // including null, leaves it as laid out.
                            if ("green".equals(checkInfoBean.getGrade())) {
                                findViewById(R.id.tv_operation).setVisibility(View.GONE);
                            }

                        }
                        break;
                    // Only the failure path dismisses the loading dialog here. On success, the
                    // detail handler is the one that dismisses it.
                    case 300:
                        LoadDialog.dismiss();
                        String msg2 = bundle.getString("msg");
                        toast(msg2);
                        break;
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void requestFireCheckList() {
        // Only the inspection id is sent, so the house id merely gates this call.
        requestFireCheckDetail(fireCheckInfoId);
    }

    /**
     * 请求部检查项明细
     *
     * @param id
     */
    @SuppressLint("HandlerLeak")
    private void requestFireCheckDetail(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // Sends code 200104 with the inspection id. The whole merge and rebuild runs in the
        // handler, on the main thread.
        startNetworkRequest("200104", map, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        mInvestigationDetail = (InvestigationDetail) stringToJsonObject(result,
                                new TypeToken<InvestigationDetail>() {
                                }.getType());
                        // A null parse or an empty point list skips all rendering, but the dialog
                        // is still dismissed below.
                        if (mInvestigationDetail != null) {
                            version = mInvestigationDetail.getVersion();

                            if (ObjectUtil.isNotEmpty(mInvestigationDetail.getFfpList())) {
                                // Cleared before refilling so the flat list matches this response
                                // only.
                                ffpList.clear();
                                ffpList.addAll(mInvestigationDetail.getFfpList());

                                List<FireFightHousePoint> ffhpList = mInvestigationDetail.getFfhpList();
                                if (ObjectUtil.isNotEmpty(ffhpList)) {
                                    // House records are first collapsed to one per id. Each is
                                    // then attached to every point whose id equals its
                                    // fireFightPointId, and records matching no point are dropped.
                                    // For example, a merged record with fireFightPointId "7" is
                                    // added to point "7" only.
                                    List<FireFightHousePoint> list = recursionFfhp(ffhpList);
                                    for (FireFightPoint ffp : ffpList) {
                                        for (FireFightHousePoint ffhp : list) {
                                            if (ffp.getId().equals(ffhp.getFireFightPointId())) {
                                                ffp.getFfhpList().add(ffhp);
                                            }
                                        }
                                    }
                                }

                                // Rebuilds the tree from the flat list with "0" as the root parent
                                // id. Only roots are split into the veto and point lists; their
                                // descendants hang off childList.
                                List<FireFightPoint> rList = recursion(ffpList, "0");
                                if (ObjectUtil.isNotEmpty(rList)) {
                                    for(FireFightPoint ffp : rList) {
                                        if ("0".equals(ffp.getType())) {
                                            vetoList.add(ffp);
                                        }
                                        if ("1".equals(ffp.getType())) {
                                            pointList.add(ffp);
                                        }
                                    }
                                    // setVetoItem and setPointItem repeat this emptiness check, so
                                    // these guards only skip the call.
                                    if (ObjectUtil.isNotEmpty(vetoList)) {
                                        setVetoItem();
                                    }
                                    if (ObjectUtil.isNotEmpty(pointList)) {
                                        setPointItem();
                                    }
                                }
                            }
                        }
                        // Dismissed on success whether or not anything was rendered.
                        LoadDialog.dismiss();
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**
     * Collapses house records that share an id into one record. Entries are grouped in a TreeMap,
     * so the output follows ascending id string order, and a null id makes the map throw
     * NullPointerException. Within a group, every entry with a non-blank url adds one FileDetail.
     * The other fields are overwritten by each entry, so the last entry wins. Example: three rows
     * with id "a" and urls u1, u2 and blank give one record with two files and the third row's
     * remark.
     */
    private List<FireFightHousePoint> recursionFfhp(List<FireFightHousePoint> ffhpList) {
        TreeMap<String, List<FireFightHousePoint>> hashMap = new TreeMap<>();

        for(FireFightHousePoint ffhp : ffhpList) {
            String key = ffhp.getId();

            List<FireFightHousePoint> list = hashMap.get(key);
            // get returns null for an id not seen yet, so a new group list is started.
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
            // One model is added per distinct id, even when no entry had a url and its file list
            // stays empty.
            list.add(model);
        }

        return list;
    }

    /**
     * Returns the items whose pid equals the given pid, in list order, and recursively appends
     * each one's own children to its childList. Example: A(id 1, pid 0), B(id 2, pid 1) and C(id
     * 3, pid 0) with pid "0" return [A, C] and give A the child [B]. Each call scans the whole
     * list. The ids must form a tree, because an item that is its own ancestor would recurse
     * without end. Children are appended, so a second run over the same objects adds them again.
     */
    private List<FireFightPoint> recursion(List<FireFightPoint> list, String pid) {

        List<FireFightPoint> dataList = new ArrayList<>();
        for(FireFightPoint model : list) {
            String _pid = model.getPid();
            String id = model.getId();
            // pid is the receiver, so a null _pid just fails to match. A matched item with a null
            // id, however, would pass null down, and the next call would throw here.
            if (pid.equals(_pid)) {
                dataList.add(model);
                List<FireFightPoint> childList = recursion(list, id);
                model.getChildList().addAll(childList);
            }
        }

        return dataList;
    }

    /**
     * Each veto item becomes one row in ll_item_veto. Veto items have type "0", so setItem gives
     * them no score suffix.
     */
    private void setVetoItem() {
        if (ObjectUtil.isNotEmpty(vetoList)) {
            for(FireFightPoint ffp : vetoList) {
                setItem(ffp, ll_item_veto);
            }
        }
    }

    private void setPointItem() {
        if (ObjectUtil.isNotEmpty(pointList)) {
            // When the lookup result is neither _02 nor _03, including when no key matches, the
            // grouped layout below is used.
            FirePointOptionVersionEnums versionEnums = FirePointOptionVersionEnums.getByKey(version);

            if (versionEnums == FirePointOptionVersionEnums._02
                    || versionEnums == FirePointOptionVersionEnums._03) {
                // Flat layout: each root point becomes one setItem2 row in ll_item_point, and its
                // children are not shown.
                for (FireFightPoint ffp : pointList) {
                    setItem2(ffp, ll_item_point);
                }

            } else {
                for (FireFightPoint model : pointList) {
                    // Grouped layout: each root point becomes a header block with its direct
                    // children rendered as setItem rows inside it. Deeper descendants are not
                    // rendered. Inflating with a null parent means the root's layout_ attributes
                    // are not applied.
                    LinearLayout ll_item_point_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_point, null);

                    TextView tv_point_name = (TextView) ll_item_point_list.findViewById(R.id.tv_point_name);
                    tv_point_name.setTextColor(getResources().getColor(R.color.button_color));
                    tv_point_name.setText(model.getContent());

                    if (!ObjectUtil.isEmpty(model.getChildList())) {
                        for (FireFightPoint ffp : model.getChildList()) {
                            setItem(ffp, ll_item_point_list);
                        }
                    }

                    ll_item_point.addView(ll_item_point_list);
                }
            }
        }
    }

    /**
     * Builds one row for a check point and appends it to the given container. The title is the
     * content, plus "（N分）" for type "1", plus " （未通过）" in red when isCheck is "1". For example,
     * content "Exit", point 5, type "1" and isCheck "1" give "Exit（5分） （未通过）". Each attached house
     * record adds a block under ll_remark with its remark and a photo grid.
     */
    private void setItem(FireFightPoint ffp, LinearLayout ll_item_point_list) {
        LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_tv, null);
        TextView tv_name = (TextView) ll_item_list.findViewById(R.id.tv_name);
        LinearLayout ll_remark = (LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
        String content = ffp.getContent();
        if ("1".equals(ffp.getType())) {
            content += "（" + ffp.getPoint() + "分）";
        }
        if ("1".equals(ffp.getIsCheck())) {
            content += " （未通过）";
            tv_name.setTextColor(getResources().getColor(R.color.red));
        }
        tv_name.setText(content);

        if (ObjectUtil.isNotEmpty(ffp.getFfhpList())) {
            for (FireFightHousePoint ffhp : ffp.getFfhpList()) {
                final List<FileDetail> list = ffhp.getFileList();
                // 图片信息
                // 获取要循环的view
                LinearLayout ll_picture = (LinearLayout) LayoutInflater.from(
                        mContext).inflate(R.layout.item_fire_inspection_detail_tv, null);
                // The block was inflated without a parent, so its layout params are set here: full
                // width, wrapped height and a 10-pixel top margin, since setMargins takes pixels.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 10, 0, 0);
                ll_picture.setLayoutParams(lp);
                ll_remark.addView(ll_picture);

                FlowGridView mFlowGridView = (FlowGridView) ll_picture.findViewById(R.id.mFlowGridView);

                TextView tv_remark = (TextView) ll_picture.findViewById(R.id.tv_remark);
                // A blank remark hides its text view rather than showing an empty line.
                if (StringUtils.isNotBlank(ffhp.getRemark())) {
                    tv_remark.setText(ffhp.getRemark());
                } else {
                    tv_remark.setVisibility(View.GONE);
                }

                // The list is final so the click listener can read it. A null or empty file list
                // hides the grid.
                if (ObjectUtil.isNotEmpty(list)) {
                    mFlowGridView.setVisibility(View.VISIBLE);
                    GridPicturesAdapter gridPicturesAdapter = new GridPicturesAdapter(mContext, list);
                    mFlowGridView.setAdapter(gridPicturesAdapter);
                    gridPicturesAdapter.notifyDataSetChanged();

                    mFlowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView,
                                                int position, long itemId) {
                            // A tap whose position equals the file count is ignored. Only an
                            // in-range file with a non-blank url opens the picture browser, which
                            // receives a one-element list holding Constant.getHTTP_FILE_URL()
                            // joined with the stored url.
                            if (position != list.size()) {
                                List<String> strList = new ArrayList<>();
                                if (position >= 0 && position < list.size()) {
                                    FileDetail filedetail = list.get(position);
                                    if (StringUtils.isNotBlank(filedetail.getUrl())) {
                                        strList.add(Constant.getHTTP_FILE_URL() + filedetail.getUrl());
                                    }
                                }
                                if (ObjectUtil.isNotEmpty(strList)) {
                                    Bundle bundle = new Bundle();
                                    // Cast to Serializable so it can travel in the Bundle under
                                    // "data"; ArrayList implements Serializable.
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
        ll_item_point_list.addView(ll_item_list);
    }

    /**
     * Same row as setItem, used for versions _02 and _03, except that no score suffix is added to
     * the title. The red failure marker, remark blocks and photo grids work the same way.
     */
    private void setItem2(FireFightPoint ffp, LinearLayout ll_item_point_list) {
        LinearLayout ll_item_list = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_fire_inspection_tv, null);
        TextView tv_name = (TextView) ll_item_list.findViewById(R.id.tv_name);
        LinearLayout ll_remark = (LinearLayout) ll_item_list.findViewById(R.id.ll_remark);
        String content = ffp.getContent();
        if ("1".equals(ffp.getIsCheck())) {
            content += " （未通过）";
            tv_name.setTextColor(getResources().getColor(R.color.red));
        }
        tv_name.setText(content);

        if (ObjectUtil.isNotEmpty(ffp.getFfhpList())) {
            for (FireFightHousePoint ffhp : ffp.getFfhpList()) {
                final List<FileDetail> list = ffhp.getFileList();
                // 图片信息
                // 获取要循环的view
                LinearLayout ll_picture = (LinearLayout) LayoutInflater.from(
                        mContext).inflate(R.layout.item_fire_inspection_detail_tv, null);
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
                        public void onItemClick(AdapterView<?> parent, View itemView,
                                                int position, long itemId) {
                            // Same tap rules as in setItem: the position equal to the file count,
                            // out-of-range positions and blank urls open nothing.
                            if (position != list.size()) {
                                List<String> strList = new ArrayList<>();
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
        ll_item_point_list.addView(ll_item_list);
    }

    /**
     * This is bound as a click handler from the layout. Taps before the detail response has
     * arrived do nothing, because mInvestigationDetail is null until then.
     */
    public void onVerifyCodeLoginEvent(View view) {
        if (mInvestigationDetail == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", mInvestigationDetail.getId());
        map.put("submitcontent", new Gson().toJson(mInvestigationDetail));
        startNetworkRequest("200105", mInvestigationDetail, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Dismissed before the switch, so every response code clears the dialog, including
                // codes that neither case handles.
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();

                switch (msg.what) {
                    case 200:
                        // On success the screen closes. The toast still appears because finish
                        // only schedules the close.
                        finish();
                        toast("提交成功！");
                        break;
                    case 300:
                        String msg2 = bundle.getString("msg");
                        toast(msg2);
                        break;
                }
            }
        });
    }

    /**
     * Loads the owner and mobile for the house in id, and the caller must set id before running
     * it. It reads the logged-in user from shared preferences and does nothing without a user id.
     * HttpUtil.doPost blocks, so run has to be called off the main thread, where Android forbids
     * network calls. The response goes to the houseDetailThread handler, and any exception is
     * printed and dropped.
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

                    StringBuilder parameter = createRequestParameter(
                            "400201", requestBase);

                    // 异步进行网络请求
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(houseDetailThread, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the activity on the main thread, so it can update views. On 200 it fills
     * tv_name with the owner and tv_mobile with the mobile; every other code, including 300, is
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler houseDetailThread = new Handler() {

        @Override
        @SuppressLint("InflateParams")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    HouseDetailBean houseDetailBean = (HouseDetailBean) stringToJsonObject(
                            result, new TypeToken<HouseDetailBean>() {
                            }.getType());
                    // A failed parse leaves both views as they were.
                    if (houseDetailBean != null) {
                        tv_name.setText(houseDetailBean.getHouseOwner());
                        tv_mobile.setText(houseDetailBean.getMobile());
                    }
                    break;
            }
        }
    };
}
