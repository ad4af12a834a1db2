/*
 * Shows a paged, pull-to-refresh list of fire inspection records for one status, and lets the user
 * narrow it by keyword, highlight type and organization level. Each list fetch starts
 * FireCheckListThread on a new thread. That thread posts a filter built from the current fields
 * and passes the reply to fireCheckListHandler, which appends rows on the main thread. The
 * organization pickers work the same way through OrgListThread and orgListHandler, and orgType
 * tells both sides which of the three lists a reply fills. The inherited page counter and mList
 * are shared by search, refresh, load-more and both handlers, so each new search resets them
 * before a thread starts.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FireCheckListAdapter;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResInvestigation;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.FireFightInspectionStatusEnums;
import com.zendetra.landlordmanage.enums.TzareaEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the list's pull listener in init, so pull-down gestures call onRefresh and pull-up
 * gestures call onLoadMore.
 */
public class ActivityFireApproveList extends BaseActivity implements
        PullToRefreshSwipeMenuListView.IXListViewListener {
    ActivityFireApproveList mContext = this;

    private PullToRefreshSwipeMenuListView mListView;
    /**
     * Backs mFireCheckListAdapter directly. Every change to it must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private List<InvestigationDetail> mList = new ArrayList<InvestigationDetail>();// 列表

    private String address;//地址
    private EditText et_keyword;

    protected Dialog selectChangeColorDialog;//点击关注类型的对话框
    /**
     * Sent as the colour filter on every list request. The tag "00" is never sent from the dialog;
     * it only reopens the dialog.
     */
    private String selectColorType = "";//选中的关注类型

    private FireCheckListAdapter mFireCheckListAdapter;
    /**
     * Status key that both filters the request and decides which screen an item click opens. It
     * defaults to the _0 key when no status extra is passed.
     */
    private String status;

    private LinearLayout ll_org;
    private TextView tv_area, tv_district, tv_town;
    private String userType;//当前登录人员的用户类型
    private String orgCode;
    private String cityCode;
    private String districtCode;
    private String townCode;
    /**
     * Organization code used as the department filter. When blank, FireCheckListThread falls back
     * to the logged-in user's org code.
     */
    private String code;
    /**
     * Level whose children OrgListThread fetches next ("district", "town" or "area").
     * orgListHandler reads it again when the reply arrives to pick the list to fill.
     */
    private String orgType = "";
    private List<OrgDetail> mDistrictList = new ArrayList<>();
    private List<OrgDetail> mTownList = new ArrayList<>();
    private List<OrgDetail> mAreaList = new ArrayList<>();
    private Userdata data;
    /**
     * Which org list the open picker dialog shows, so handler_list_item_select can map the tapped
     * index back to the right list.
     */
    private String selectmode = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_fire_approve_list);
        BaseApplication.getInstance().addActivity(this);//管理所有activity
        initTitle("消防审核");
        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.approve_list);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        // The dialog must exist before init runs, because init may show it when the launch extras
        // ask for colour selection.
        initChangeColorDialog();
        // init creates the adapter, so handler_search and the handlers can only run after this
        // call.
        init();
        init_area();
    }

    //点击关注状态对话框的事件
    public void onSelectColorChangeEvent(View view) {
        if (selectChangeColorDialog != null) {
            selectChangeColorDialog.dismiss();
        }
        // The tapped view's tag carries the colour type. "00" reopens the dialog and any other tag
        // becomes the filter and restarts the search from page 1.
        String colorType = (String) view.getTag();
        switch (colorType) {
            case "00":
                selectChangeColorDialog.show();
                break;
            default: //此处也刷新列表
                selectColorType = colorType;
                this.handler_search(null);
                break;
        }
    }

    //初始化点击关注的状态对话框
    protected void initChangeColorDialog() {
        View showPeopleNumView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_select_house_change_color, null);
        selectChangeColorDialog = new Dialog(mContext, R.style.AlertDialog);
        selectChangeColorDialog.setContentView(showPeopleNumView);
        selectChangeColorDialog.setCancelable(true);
    }


    /**
     * Starts a fresh search: it clears the rows, resets the inherited paging state to page 1 and
     * fetches on a background thread while the loading dialog shows.
     */
    public void handler_search(View v) {
        mList.clear();
        mFireCheckListAdapter.notifyDataSetChanged();
        maxPage = false;
        page = 1;
        mList.clear();
        LoadDialog.show(mContext);
        new Thread(new FireCheckListThread()).start();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            status = bundle.getString("status");//状态数值
            code = bundle.getString("code");//组织标识
            selectColorType = bundle.getString("selectColorType");//亮灯查询标记位
        }
        // A launch with selectColorType "00" opens the colour dialog at once. The initial fetch
        // below still runs with "00" as the filter.
        if (StringUtils.isNotBlank(selectColorType) && "00".equals(selectColorType)) {
            selectChangeColorDialog.show();
        }
        if (StringUtils.isBlank(status)) {
            status = FireFightInspectionStatusEnums._0.getKey();
        }
        mFireCheckListAdapter = new FireCheckListAdapter(mContext, mList);
        mListView.setAdapter(mFireCheckListAdapter);
        mListView.setPullRefreshEnable(true);//设置下拉刷新可用
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position is shifted down by one. Position 0 becomes -1 and is ignored,
                // and position 1 opens mList item 0.
                arg2 = arg2 - 1;
                Intent intent;
                if (arg2 >= 0) {
                    // Remembered so onActivityResult can remove this row when the approval screen
                    // reports back.
                    location = arg2;
                    InvestigationDetail model = mList.get(arg2);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", model.getId());
                    bundle.putString("houseId", model.getHouseId());//房号标识
                    bundle.putString("address", model.getAddress());//具体地址
                    FireFightInspectionStatusEnums statusEnums = FireFightInspectionStatusEnums.getByKey(status);
                    //按状态选择进入的界面
                    if (statusEnums == FireFightInspectionStatusEnums._0 || statusEnums == FireFightInspectionStatusEnums._1) {
                        intent = new Intent(mContext, ActivityFireWorkApproveSub.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 69);
                    } else if (statusEnums == FireFightInspectionStatusEnums._2) {
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionDetail.class, bundle);
                    } else {
                        ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionDetail.class, bundle);
                    }
                }
            }
        });

        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the keyboard's search action triggers a reload. Returning true marks the
                // action as handled, and any other action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    mFireCheckListAdapter.notifyDataSetChanged();
                    LoadDialog.show(mContext);
                    new Thread(new FireCheckListThread()).start();
                    flag = true;
                }
                return flag;
            }
        });
        // Initial load. The loading dialog is not shown here, and the inherited page value is used
        // as it stands.
        new Thread(new FireCheckListThread()).start();
    }

    @Override
    public void onRefresh() {
        // The one-second delay lets the pull header animation play before data is reset.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                        Locale.getDefault());
                RefreshTime.setRefreshTime(mContext.getApplicationContext(),
                        df.format(new Date()));
                // Set to 0 because onLoad increments before fetching. A refresh therefore requests
                // page 1, for example 0 → 1.
                page = 0;
                mList.clear();
                mFireCheckListAdapter.notifyDataSetChanged();
                maxPage = false;
                mListView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Load-more only advances the page. onLoad turns page 2 into 3 and starts a fetch whose
        // rows are appended to mList.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    private Handler mHandler = new Handler();


    /**
     * Shared by refresh and load-more. It shows the last refresh time, then bumps page and fetches
     * unless the inherited maxPage flag is set.
     */
    private void onLoad() {
        mListView.setRefreshTime(RefreshTime.getRefreshTime(mContext
                .getApplicationContext()));
        if (!maxPage) {
            page++;
            new Thread(new FireCheckListThread()).start();
        }
    }


    Handler fireCheckListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            // Status 200 carries the JSON reply under "result". Any other value, including the -1
            // sent when FireCheckListThread throws, takes the default branch.
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    ResInvestigation resHouse = (ResInvestigation) BaseActivity.stringToJsonObject(result, new TypeToken<ResInvestigation>() {
                    }.getType());
                    if (resHouse != null && resHouse.getData() != null && resHouse.getData().size() > 0) {
                        mList.addAll(resHouse.getData());
                        mFireCheckListAdapter.notifyDataSetChanged();
                        // A short page means no more rows. For example, if pagesize were 10 and 7
                        // rows came back, pull-up loading is turned off; exactly 10 leaves it on.
                        if (resHouse.getData().size() < pagesize) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty or unparsable reply also disables load-more, and the rows
                        // already shown stay in place.
                        mListView.setPullLoadEnable(false);
                    }
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    break;
                default:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    // A failed load-more steps page back. Failing on page 3 leaves 2, so the next
                    // onLoad asks for 3 again. Page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    break;
            }
        }
    };


    /**
     * Index of the last clicked row. It is only valid while mList is unchanged between the click
     * and the result.
     */
    private int location = 0;

    /**
     * 接收处理返回的数据，删除已经操作的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 69:
                // Result code 69 from the approval screen means the record was handled, so its row
                // is dropped locally without refetching. The bounds check guards against a list
                // that was reloaded meanwhile.
                if (resultCode == 69) {
                    if (location >= 0 && location < mList.size()) {
                        mList.remove(location);
                        mFireCheckListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 组织机构列表
     */
    private void init_area() {
        ll_org = (LinearLayout) findViewById(R.id.ll_org);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_district = (TextView) findViewById(R.id.tv_district);
        tv_town = (TextView) findViewById(R.id.tv_town);
        data = User.getUserDataForSharedPreferences(mContext);
        if (data != null) {
            orgCode = data.getOrgCode();
            userType = data.getUserType();
        }
        // The org code's length picks the user's level: 4 characters sets cityCode, 6 sets
        // districtCode and 9 sets townCode. A 9-character code such as a town shows the district
        // name from its first six characters and the org name as the town. Any other length up to
        // 9 shows the bar without setting a level code.
        if (StringUtils.isNotBlank(orgCode) && orgCode.length() <= 9) {
            ll_org.setVisibility(View.VISIBLE);
            if (orgCode.length() == 4) {
                cityCode = orgCode;
            }
            if (orgCode.length() == 6) {
                districtCode = orgCode;
            }
            if (orgCode.length() >= 6) {
                TzareaEnums tzareaEnums = TzareaEnums.getByKey(orgCode.substring(0, 6));
                if (tzareaEnums != null) {
                    tv_district.setText(tzareaEnums.getValue());
                }
            }
            if (orgCode.length() == 9) {
                townCode = orgCode;
            }
            if (orgCode.length() >= 9) {
                tv_town.setText(data.getOrgName());
            }
            // These checks run in order and at most one code is set, so orgType names the level
            // just below the user's own. Its children are fetched once here.
            if (StringUtils.isNotBlank(cityCode)) {
                orgType = "district";
            }
            if (StringUtils.isNotBlank(districtCode)) {
                orgType = "town";
            }
            if (StringUtils.isNotBlank(townCode)) {
                orgType = "area";
            }
            new Thread(new OrgListThread()).start();
        } else {
            ll_org.setVisibility(View.GONE);
        }
    }

    public void handler_district(View v) {
        // Each picker opens only when the user's level allows changing it and its list has already
        // loaded.
        if (StringUtils.isNotBlank(cityCode) && ObjectUtil.isNotEmpty(mDistrictList)) {
            selectmode = "district";
            showAreaList(mContext, "请选择县市区", mDistrictList);
        }
    }

    public void handler_town(View v) {
        if (StringUtils.isNotBlank(districtCode) && ObjectUtil.isNotEmpty(mTownList)) {
            selectmode = "town";
            showAreaList(mContext, "请选择乡镇街道", mTownList);
        }
    }

    public void handler_area(View v) {
        if (StringUtils.isNotBlank(townCode) && ObjectUtil.isNotEmpty(mAreaList)) {
            selectmode = "area";
            showAreaList(mContext, "请选择村居", mAreaList);
        }
    }


    public void handler_list_item_select(View v) {
        dialog_show_areaList.dismiss();
        // The tapped row's tag is its index in the list named by selectmode.
        int index = (Integer) v.getTag();
        switch (selectmode) {
            case "area":
                OrgDetail model = mAreaList.get(index);
                tv_area.setText(model.getName());
                // Only choosing a different village changes the department filter and reloads
                // records from page 1. Re-picking the same one does nothing.
                if (!model.getCode().equals(code)) {
                    code = model.getCode();
                    page = 1;
                    mList.clear();
                    mFireCheckListAdapter.notifyDataSetChanged();
                    LoadDialog.show(mContext);
                    new Thread(new FireCheckListThread()).start();
                }
                break;
            case "town":
                // Choosing a town resets the village label and list, then fetches that town's
                // villages. The record filter in code is left unchanged.
                model = mTownList.get(index);
                tv_town.setText(model.getName());
                tv_area.setText("村居选择");
                orgType = "area";
                townCode = model.getCode();
                mAreaList.clear();
                new Thread(new OrgListThread()).start();
                break;
            case "district":
                // Choosing a district clears both lower levels and fetches its towns. The later
                // replies land in mTownList because orgType is now "town".
                model = mDistrictList.get(index);
                tv_district.setText(model.getName());
                tv_town.setText("乡镇街道");
                tv_area.setText("村居选择");
                mTownList.clear();
                mAreaList.clear();
                orgType = "town";
                districtCode = model.getCode();
                new Thread(new OrgListThread()).start();
                break;
        }
    }


    Handler orgListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<OrgDetail> orgList = (List<OrgDetail>) BaseActivity.stringToJsonObject(result, new TypeToken<List<OrgDetail>>() {
                    }.getType());
                    // orgType is read when the reply arrives, not when the request was sent. An
                    // empty list leaves the current entries untouched.
                    if (ObjectUtil.isNotEmpty(orgList)) {
                        if ("district".equals(orgType)) {
                            mDistrictList.clear();
                            mDistrictList.addAll(orgList);
                        }
                        if ("town".equals(orgType)) {
                            mTownList.clear();
                            mTownList.addAll(orgList);
                        }
                        if ("area".equals(orgType)) {
                            mAreaList.clear();
                            mAreaList.addAll(orgList);
                        }
                    }
                    break;
                case 300:
                    // Status 300 carries a message under "msg" that is shown as a toast.
                    String msgs = bundle.getString("msg");
                    ActivityFireApproveList.this.toast(msgs);
                    break;
                default:
                    break;
            }
        }
    };

    class OrgListThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // Without a logged-in user id no request is sent and no message reaches the
                // handler.
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    OrgDetail model = new OrgDetail();
                    // Sends the parent level's code so the server returns its children. Village
                    // lookups also send the user type.
                    if ("district".equals(orgType)) {
                        model.setCode(cityCode);
                    }
                    if ("town".equals(orgType)) {
                        model.setCode(districtCode);
                    }
                    if ("area".equals(orgType)) {
                        model.setUserType(userType);
                        model.setCode(townCode);
                    }
                    // The string is the request code sent with the model. Exceptions are only
                    // printed, so a failed org fetch leaves the pickers as they were.
                    StringBuilder parameter = createRequestParameter("200002", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(orgListHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    class FireCheckListThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    InvestigationDetail model = new InvestigationDetail();
                    // The filter combines the current status, colour type, chosen org code or the
                    // user's own code, and the keyword text when it is not blank.
                    model.setStatus(status);
                    model.setColorChangeType(selectColorType);
                    if (StringUtils.isNotBlank(code)) {
                        model.setDepartmentCode(code);
                    } else {
                        model.setDepartmentCode(userdata.getOrgCode());
                    }
                    address = et_keyword.getText().toString();
                    if (StringUtils.isNotBlank(address)) {
                        model.setAddress(address);
                    }
                    StringBuilder parameter = createRequestParameter("500004", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(fireCheckListHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure posts -1, so fireCheckListHandler dismisses the loading dialog, stops
                // the pull spinners and rolls back the page.
                fireCheckListHandler.sendEmptyMessage(-1);
            }
        }
    }

}
