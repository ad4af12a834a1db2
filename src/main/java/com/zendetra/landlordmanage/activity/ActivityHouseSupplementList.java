/*
 * Shows a paged, searchable list of houses for completing their details, and lets the user narrow
 * it by district, town and village when the user's organisation code has at most nine characters.
 * Each house load runs HouseListThread on a worker thread, and the reply goes to houseListHandler
 * on the main thread, which appends rows and turns off pull-to-load once a short or empty page
 * arrives. Search, refresh, load-more and a village pick each reset or advance the inherited page
 * counter before starting that thread. The area pickers work the same way: init_area or a pick
 * sets orgType and a parent code, OrgListThread fetches that code's children, and orgListHandler
 * stores them in the list that matches orgType.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.HouseListAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResHouse;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.enums.TzareaEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 信息补全
 */
public class ActivityHouseSupplementList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Self reference used as the Context from anonymous inner classes, where plain this would mean
     * the inner object.
     */
    ActivityHouseSupplementList mContext = this;
    private PullToRefreshSwipeMenuListView mListView;
    private HouseListAdapter mHouseListAdapter;
    private List<HouseDetailBean> mList = new ArrayList<>();
    private EditText ed_keyword;
    /**
     * Tapped position shifted down by one; a negative result means the tap is ignored.
     */
    private int location;
    private RelativeLayout rl_top;
    /**
     * Created with the activity, so the delayed refresh and load tasks and the error UI posted
     * from worker threads all run on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Department code sent with house queries. It comes from the launching intent's "code" extra
     * and is replaced by a village pick; when blank, the user's own org code is sent instead.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_house_list);
        BaseApplication.getInstance().addActivity(this);
        this.initTitle("信息补全");

        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.house_list);
        /* 搜索布局 */
        ed_keyword = (EditText) findViewById(R.id.et_keyword);
        // 修改头部的长度
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
        // The header height scales with screen width by 524/1920 in integer math; a
        // 1080-pixel-wide display gives 1080*524/1920 = 294.75, truncated to 294.
        params.height = width * 524 / 1920;
        rl_top.setLayoutParams(params);

        // init reads the incoming code and starts the first house load; init_area sets up the area
        // pickers and starts its own organisation fetch.
        this.init();
        this.init_area();
    }

    private void init() {
        // 接收传过来的参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            code = bundle.getString("code");
        }

        // Every later change to mList is followed by notifyDataSetChanged on this adapter so the
        // rows stay in step.
        mHouseListAdapter = new HouseListAdapter(mContext, mList);
        mListView.setAdapter(mHouseListAdapter);
        mHouseListAdapter.notifyDataSetChanged();

        /*
         * 设置刷新和加载的监听
         */
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        /*
         * 绑定单击监听
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // Tapped position 0 gives -1 and is ignored; position 3 opens mList.get(2) in the
                // detail screen, passed as a serialized bean under "data".
                location = index - 1;
                if (location >= 0) {
                    getUserDataForSharedPreferences(mContext);
                    Bundle bundle = new Bundle();
                    HouseDetailBean model = mList.get(location);
                    bundle.putSerializable("data", model);

                    Intent intent = new Intent(mContext, ActivityHouseDetail.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            }
        });

        /*
         * 监听键盘事件
         */
        ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, so other editor actions keep their
                // default handling.
                boolean handled = true;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Same reset as handler_search: back to page 1, rows cleared, load-more
                    // enabled again, loader shown, then a fresh request.
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    mHouseListAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(true);
                    LoadDialog.show(mContext);
                    new Thread(new HouseListThread()).start();
                }else{
                    handled = false;
                }
                return handled;
            }
        });

        // First load, shown with the loading dialog that houseListHandler or the error path
        // dismisses.
        LoadDialog.show(mContext);
        new Thread(new HouseListThread()).start();
    }

    /**
     * 搜索
     *
     */
    public void handler_search(View v) {
        // Starting again from page 1 with cleared rows keeps results for the new keyword from
        // being appended to the old ones, and clearing maxPage lets onLoad advance pages again.
        maxPage = false;
        page = 1;
        mList.clear();
        mHouseListAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);
        LoadDialog.show(mContext);
        new Thread(new HouseListThread()).start();
    }

    /**
     * 拨打电话
     *
     */
    public void handler_mobile(View v) {
        // The view's tag must hold an Integer index into mList; a blank mobile number opens no
        // dialer.
        int index = (Integer) v.getTag();
        HouseDetailBean model = mList.get(index);
        if (StringUtils.isNotBlank(model.getMobile())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // After a one-second delay this stores the refresh time as month-day hour:minute, then
        // sets page to 0 because onLoad adds one before requesting, so a refresh fetches page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                page = 0;
                mList.clear();
                mHouseListAdapter.notifyDataSetChanged();
                maxPage = false;
                mListView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After a one-second delay, onLoad advances to the next page unless maxPage is set.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    /**
     * Stops both the refresh and load-more indicators first; then, if maxPage is false, it
     * increments page and fetches. For example, after page 2 is shown, a load-more requests page
     * 3.
     */
    private void onLoad() {
        mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (!maxPage) {
            page++;
            new Thread(new HouseListThread()).start();
        }
    }

    /**
     * 获取房屋列表
     *
     */
    class HouseListThread implements Runnable {
        @Override
        public void run() {
            try {
                // With no stored user id, no request is sent; message 0 reaches the handler's
                // default branch, which rolls back the page number.
                Userdata user = getUserDataForSharedPreferences(mContext);
                if (user != null && StringUtils.isNotBlank(user.getUserid())) {
                    HouseDetailBean model = new HouseDetailBean();
                    /*key*/
                    String key = ed_keyword.getText().toString();
                    // A non-blank keyword is sent as the address filter; a blank one sends no
                    // address.
                    if (StringUtils.isNotBlank(key)) {
                        model.setAddress(key);
                    }
                    /*code*/
                    if (StringUtils.isNotBlank(code)){
                        model.setDepartmentCode(code);
                    }else {
                        model.setDepartmentCode(user.getOrgCode());
                    }
                    StringBuilder parameter = createRequestParameter("400501", model);
                    // Blocking POST, run here on the worker thread; the reply text is handed to
                    // houseListHandler.
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(houseListHandler, result);
                } else {
                    houseListHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is handled on the main thread: the loader is hidden, a toast is
                // shown and the page increment is undone, so the next load asks for the same page.
                // Page 1 is never decremented below 1.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadDialog.dismiss();
                        toast("获取数据失败");
                        if (page > 1) {
                            page--;
                        }
                    }
                });
            }
        }
    }

    /**
     * Created during construction on the main thread, so its messages are handled where the views
     * can be changed.
     */
    Handler houseListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // 关闭加载提示
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:// 获取房屋列表
                    String result = bundle.getString("result");
                    ResHouse resHouse = (ResHouse) stringToJsonObject(result, new TypeToken<ResHouse>() {
                    }.getType());
                    // Rows are appended, not replaced, so pages accumulate. A page shorter than
                    // pagesize (for example 7 rows when pagesize is larger), or an empty or
                    // unparsable reply, disables pull-to-load.
                    if (resHouse != null && resHouse.getData() != null && resHouse.getData().size() > 0) {
                        mList.addAll(resHouse.getData());
                        mHouseListAdapter.notifyDataSetChanged();
                        if (resHouse.getData().size() < pagesize) {
                            mListView.setPullLoadEnable(false);
                        }
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                    break;
                case 300:// 获取数据失败
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    // A server failure shows its message and undoes the page increment, so the
                    // same page is requested again.
                    if (page > 1) {
                        page--;
                    }
                    break;
                default:
                    // Covers message 0, sent when no user is stored, and any other code; only the
                    // page rollback happens.
                    if (page > 1) {
                        page--;
                    }
                    break;
            }
        }
    };

    // ********************************以下是区域选择***************************************//
    private LinearLayout ll_org;
    private TextView tv_area;
    private TextView tv_district;
    private TextView tv_town;
    private String cityCode;
    private String districtCode;
    private String townCode;
    private String orgCode;
    private String orgType = "";// 组织类型：district-- 区县/ town-- 乡镇/ area--村居
    private List<OrgDetail> mDistrictList = new ArrayList<OrgDetail>();
    private List<OrgDetail> mTownList = new ArrayList<OrgDetail>();
    private List<OrgDetail> mAreaList = new ArrayList<OrgDetail>();
    /**
     * Sent only with village list requests.
     */
    private String userType;
    /**
     * Stored user snapshot read once here for the org code, user type and org name.
     */
    private Userdata data;

    private void init_area() {
        ll_org = (LinearLayout) findViewById(R.id.ll_org);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_district = (TextView) findViewById(R.id.tv_district);
        tv_town = (TextView) findViewById(R.id.tv_town);

        data = User.getUserDataForSharedPreferences(mContext);
        if (data != null) {
            // 获取机构编号
            orgCode = data.getOrgCode();
            // 获取用户类型
            userType = data.getUserType();
        }
        // 机构编号不超过9位时显示组织
        if (StringUtils.isNotBlank(orgCode) && orgCode.length() <= 9) {
            // 控制显示
            ll_org.setVisibility(View.VISIBLE);
            // 市
            if (orgCode.length() == 4) {
                // Code length marks the level: 4 is a city, 6 a district and 9 a town. Only the
                // variable for the matching level is set.
                cityCode = orgCode;
            }
            // 区县
            if (orgCode.length() == 6) {
                districtCode = orgCode;
            }
            // 显示区县
            if (orgCode.length() >= 6) {
                // The district name is looked up from the first six characters, so a 9-character
                // town code still fills the district label.
                TzareaEnums tzareaEnums = TzareaEnums.getByKey(orgCode.substring(0, 6));
                if (tzareaEnums != null) {
                    tv_district.setText(tzareaEnums.getValue());
                }

            }
            // 乡镇
            if (orgCode.length() == 9) {
                townCode = orgCode;
            }
            // 显示乡镇
            if (orgCode.length() >= 9) {
                // For a 9-character code, the town label shows the user's own org name.
                tv_town.setText(data.getOrgName());
            }
            // 要取区县的类型
            if (StringUtils.isNotBlank(cityCode)) {
                // Only one of the three codes can be set here, so orgType becomes district for
                // length 4, town for 6 and area for 9. It stays empty for lengths 5, 7 and 8, and
                // no parent code is sent then.
                orgType = "district";
            }
            // 要取乡镇的类型
            if (StringUtils.isNotBlank(districtCode)) {
                orgType = "town";
            }
            // 要取村居的类型
            if (StringUtils.isNotBlank(townCode)) {
                orgType = "area";
            }
            // 调取数据
            new Thread(new OrgListThread()).start();

        } else {
            // Hidden when the org code is blank or longer than nine characters.
            ll_org.setVisibility(View.GONE);
        }
    }

    /**
     * 区县选择
     *
     */
    public void handler_district(View v) {
        // A picker opens only when its parent code is known and its list has been fetched;
        // otherwise the tap does nothing. selectmode records which list the dialog shows.
        if (StringUtils.isNotBlank(cityCode) && ObjectUtil.isNotEmpty(mDistrictList)) {
            selectmode = "district";
            showAreaList(mContext, "请选择县市区", mDistrictList);
        }
    }

    /**
     * 乡镇选择
     *
     */
    public void handler_town(View v) {
        // The town list fills only after a district is known, either from a 6-character org code
        // or from a district pick.
        if (StringUtils.isNotBlank(districtCode) && ObjectUtil.isNotEmpty(mTownList)) {
            selectmode = "town";
            showAreaList(mContext, "请选择乡镇街道", mTownList);
        }
    }

    /**
     * 村居选择
     *
     */
    public void handler_area(View v) {
        // The village list fills only after a town is known, from a 9-character org code or a town
        // pick.
        if (StringUtils.isNotBlank(townCode) && ObjectUtil.isNotEmpty(mAreaList)) {
            selectmode = "area";
            showAreaList(mContext, "请选择村居", mAreaList);
        }
    }

    /**
     * 区域列表项选择
     *
     */
    public void handler_list_item_select(View v) {
        // 取消窗口
        dialog_show_areaList.dismiss();
        // 选中项的位置
        int index = (Integer) v.getTag();
        // selectmode tells which list the tapped index refers to; an empty value only closes the
        // dialog.
        switch (selectmode) {
            case "area":
                OrgDetail model = mAreaList.get(index);
                tv_area.setText(model.getName());
                // 设置数据来源
                if (!model.getCode().equals(code)) {
                    code = model.getCode();
                    page = 1;
                    maxPage = false;
                    mListView.setPullLoadEnable(true);
                    mList.clear();
                    mHouseListAdapter.notifyDataSetChanged();
                    LoadDialog.show(mContext);
                    new Thread(new HouseListThread()).start();
                }
                break;
            case "town":
                model = mTownList.get(index);
                tv_town.setText(model.getName());
                // 初始化数据
                tv_area.setText("村居选择");
                // 设置数据来源
                orgType = "area";
                townCode = model.getCode();
                // 清空列表
                mAreaList.clear();
                new Thread(new OrgListThread()).start();
                break;
            case "district":
                model = mDistrictList.get(index);
                tv_district.setText(model.getName());
                // 初始化数据
                tv_town.setText("乡镇街道");
                tv_area.setText("村居选择");
                // 清空列表
                mTownList.clear();
                mAreaList.clear();
                // 设置数据来源
                orgType = "town";
                districtCode = model.getCode();
                new Thread(new OrgListThread()).start();
                break;
            default:
                break;
        }
    }

    /**
     * 获取组织机构列表
     */
    class OrgListThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userData = getUserDataForSharedPreferences(mContext);
                if (userData != null && StringUtils.isNotBlank(userData.getUserid())) {
                    OrgDetail model = new OrgDetail();
                    // 区县列表
                    if ("district".equals(orgType)) {
                        // Each orgType sends the code of the parent level; only village requests
                        // also carry userType.
                        model.setCode(cityCode);
                    }
                    // 乡镇列表
                    if ("town".equals(orgType)) {
                        model.setCode(districtCode);
                    }
                    // 村居列表
                    if ("area".equals(orgType)) {
                        model.setUserType(userType);
                        model.setCode(townCode);
                    }
                    StringBuilder parameter = createRequestParameter("200002", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    // Failures are only printed, and with no stored user nothing is sent, so the
                    // lists keep their previous contents.
                    handlerCallback(orgListHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads orgType when the reply is delivered, so the result fills the list for the level that
     * is current at that moment.
     */
    Handler orgListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // 关闭加载提示
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:// 获取组织机构列表
                    String result = bundle.getString("result");
                    List<OrgDetail> orgList = (List) stringToJsonObject(result, new TypeToken<List<OrgDetail>>() {
                    }.getType());
                    // An empty or unparsable reply leaves all three lists unchanged.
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
                case 300:// 获取数据失败
                    String msg_error = bundle.getString("msg");
                    toast(msg_error);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by the three picker handlers before the area dialog opens, and read when an item is
     * chosen.
     */
    private String selectmode = "";

}
