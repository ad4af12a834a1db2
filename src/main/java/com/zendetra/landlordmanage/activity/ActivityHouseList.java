/*
 * Lists houses page by page, filtered by an address keyword and, once a village is picked, by that
 * village's org id. It also drives a three-level region picker (district, town, village) seeded
 * from the signed-in user's org code. HouseListThread and OrgListThread post requests "120001" and
 * "120004" on worker threads, and houseListHandler and orgListHandler apply the results on the UI
 * thread. The house list is appended to mList. Region responses replace the list named by orgType.
 * Picking a village resets paging and reloads the houses. A house opens HouseDetailActivity for
 * result, and result code 72 drops that row locally.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivityHouseList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Held so anonymous listeners and runnables can pass the activity where a Context is needed.
     */
    ActivityHouseList mContext = this;

    private PullToRefreshSwipeMenuListView mListView;
    private HouseListAdapter mHouseListAdapter;
    private List<HouseDetailBean> mList = new ArrayList<HouseDetailBean>();
    /**
     * Index in mList of the house last opened, used by onActivityResult to remove that row.
     */
    private int location;

    /**
     * 获取行政区返回的级别（district；town；area）
     */
    private String orgType = "";

    /**
     * Option lists for the district, town and village pickers. Each is filled by orgListHandler
     * and cleared when a higher level changes.
     */
    private List<OrgDetail> mDistrictList = new ArrayList<>();
    private List<OrgDetail> mTownList = new ArrayList<>();
    private List<OrgDetail> mAreaList = new ArrayList<>();

    /**
     * Codes of the currently selected city, district and town. Each level's code is the parameter
     * for fetching the level below it.
     */
    private String cityCode;
    private String districtCode;
    private String townCode;
    private String lgtCheckInNum;

    /**
     * Runs on the UI thread. For 200 it parses a list of OrgDetail and replaces whichever picker
     * list orgType names at the moment the response arrives. An empty or unparsable list leaves
     * all three lists unchanged.
     */
    @SuppressLint("HandlerLeak")
    Handler orgListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    List<OrgDetail> orgList = (List<OrgDetail>) stringToJsonObject(result, new TypeToken<List<OrgDetail>>() {}.getType());
                    if (ObjectUtil.isNotEmpty(orgList)) {
                        if ("district".equals(orgType)) {
                            mDistrictList.clear();
                            mDistrictList.addAll(orgList);
                        }
                        if ("town".equals(orgType)) {
                            mTownList.clear();
                            mTownList.addAll(orgList);
                        }
                        // The village list is replaced here as well, so responses for two towns
                        // are never mixed.
                        if ("area".equals(orgType)) {
                            mAreaList.clear();
                            mAreaList.addAll(orgList);
                        }
                    }
                    break;
                // A failed region fetch only shows a toast. No loading dialog is involved in
                // region requests.
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
            }
        }
    };

    /**
     * Used only to delay the refresh and load-more callbacks by one second on the UI thread.
     */
    private Handler mHandler = new Handler();

    private EditText ed_keyword;
    private RelativeLayout rl_top;
    private String orgCode;
    private Userdata data;
    private LinearLayout ll_org;
    private TextView tv_area;
    private TextView tv_town;
    private TextView tv_district;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list);
        BaseApplication.getInstance().addActivity(this);
        initTitle(R.string.title_house);

        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.house_list);
        ed_keyword = (EditText) findViewById(R.id.et_keyword);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
        // Keeps the top banner at a 1920:524 width-to-height ratio. For example, a 1080-pixel-wide
        // screen gives 1080*524/1920 = 294 pixels after integer division.
        layoutParams.height = width * 524 / 1920;
        rl_top.setLayoutParams(layoutParams);

        // init starts the first house fetch before init_area reads the user's org code and starts
        // the region fetch, so the two requests run independently.
        init();
        init_area();
    }

    private void init_area() {
        ll_org = (LinearLayout) findViewById(R.id.ll_org);

        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_district = (TextView) findViewById(R.id.tv_district);
        tv_town = (TextView) findViewById(R.id.tv_town);

        // userType is read here and later sent with the village-level region request.
        data = User.getUserDataForSharedPreferences(mContext);
        if (data != null) {
            orgCode = data.getOrgCode();
            userType=data.getUserType();
        }

        // 机构编码不超过9位时显示行政区划选择
        if (StringUtils.isNotBlank(orgCode) && orgCode.length() <= 9) {
            ll_org.setVisibility(View.VISIBLE);

            // The length of orgCode fixes the user's level. Length 4 is a city, 6 a district and 9
            // a town. Lengths 5, 7 and 8 set none of the three codes.
            if (orgCode.length() == 4) {
                cityCode = orgCode;
            }
            if (orgCode.length() == 6) {
                districtCode = orgCode;
            }
            // Any code of at least six characters has its first six looked up in TzareaEnums to
            // label the district. A nine-character code also shows the org name as the town label.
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

            // Only one of the three codes can be set by the exact-length checks above, so orgType
            // becomes the level just below the user's own. For example, "330102" (length 6) gives
            // orgType "town". With no code set, orgType stays empty and no response is stored.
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

    /**
     * Records which picker list the dialog is showing so handler_list_item_select knows which list
     * the tapped index refers to.
     */
    private String selectmode = "";

    /**
     * A picker opens only when the code of its parent level is known and its list has loaded. A
     * district-level user therefore cannot open the district picker but can pick a town and then a
     * village.
     */
    public void handler_district(View v) {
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

    /**
     * Shared tap handler for rows of the picker dialog opened by showAreaList. The dialog is
     * closed first, and the row's index is read from the view tag.
     */
    public void handler_list_item_select(View v) {
        dialog_show_areaList.dismiss();

        int index = (int) v.getTag();

        switch (selectmode) {
            // Choosing a district resets the town and village labels and lists, then fetches that
            // district's towns.
            case "district":
                OrgDetail orgDetailCity = mDistrictList.get(index);
                tv_district.setText(orgDetailCity.getName());

                tv_town.setText("乡镇街道");
                tv_area.setText("村居选择");
                mTownList.clear();
                mAreaList.clear();
                // Clearing orgId removes the village filter, but the houses are not reloaded here.
                // The next search or refresh runs without it.
                orgId = null;

                orgType = "town";
                districtCode = orgDetailCity.getCode();
                new Thread(new OrgListThread()).start();
                break;
            // Choosing a town resets only the village level, then fetches that town's villages.
            case "town":
                OrgDetail orgDetailDistrict = mTownList.get(index);
                tv_town.setText(orgDetailDistrict.getName());
                tv_area.setText("村居选择");
                orgId = null;

                orgType = "area";
                townCode = orgDetailDistrict.getCode();
                mAreaList.clear();
                new Thread(new OrgListThread()).start();
                break;
            case "area":
                OrgDetail orgDetailTown = mAreaList.get(index);
                tv_area.setText(orgDetailTown.getName());
                // Re-picking the village already in effect does nothing. A different village
                // becomes the filter and the house list restarts at page 1.
                if (!orgDetailTown.getId().equals(orgId)) {
                    orgId=orgDetailTown.getId();
                    page = 1;
                    mList.clear();
                    mHouseListAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(true);
                    LoadDialog.show(mContext);
                    new Thread(new HouseListThread()).start();
                }
        }
    }

    private void init() {

        Bundle bundle = getIntent().getExtras();

        mHouseListAdapter = new HouseListAdapter(mContext, mList);
        mListView.setAdapter(mHouseListAdapter);
        mHouseListAdapter.notifyDataSetChanged();

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Positions are one ahead of mList indices. location keeps the shifted value even
                // when it is -1, but only a non-negative one opens a detail screen.
                position -= 1;
                location = position;
                if (position >= 0) {

                    Bundle bundle = new Bundle();
                    HouseDetailBean model = mList.get(location);
                    bundle.putSerializable("HOUSE_DETAIL", model);
                    Intent intent = new Intent(mContext, HouseDetailActivity.class);
                    intent.putExtras(bundle);
                    // Started for result so onActivityResult can react to what happened on the
                    // detail screen.
                    startActivityForResult(intent, 0);
                }
            }
        });

        ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // The keyboard's search action resets paging and reloads from page 1 with the
                // current keyword. Returning true consumes only that action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    mHouseListAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(true);
                    LoadDialog.show(mContext);
                    new Thread(new HouseListThread()).start();
                    flag = true;
                }
                return flag;
            }
        });

        // First house load, run with an empty keyword and no village filter.
        LoadDialog.show(mContext);
        new Thread(new HouseListThread()).start();
    }

    /**
     * Search button. It runs the same reset-and-reload steps as the keyboard search action.
     */
    public void handler_search(View v) {
        maxPage = false;
        page = 1;
        mList.clear();
        mHouseListAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);
        LoadDialog.show(mContext);
        new Thread(new HouseListThread()).start();
    }

    /**
     * The button's tag holds the row index. A house without a mobile number is ignored.
     */
    public void handler_mobile(View v) {
        int index = (int) v.getTag();
        HouseDetailBean model = mList.get(index);

        if (StringUtils.isNotBlank(model.getMobile())) {
            // ACTION_DIAL only opens the dialer with the number filled in. It does not place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
            startActivity(intent);
        }

    }

    // 上、下拉功能
    @Override
    public void onRefresh() {
        // Clears the list and sets page to 0, so onLoad's increment requests page 1 with the
        // current keyword and village filter.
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
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    /**
     * Unlike a plain indicator reset, this leaves stopping the refresh and load-more indicators to
     * houseListHandler when the response arrives.
     */
    private void onLoad() {

        mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));

        if (!maxPage) {
            page++;
            new Thread(new HouseListThread()).start();
        }
    }

    /**
     * Village filter for house requests. It is null until a village is picked and reset to null
     * when a higher level changes.
     */
    private String orgId;
    private String userType;

    class HouseListThread implements Runnable {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            // The keyword and orgId are read when the thread runs, not when it was started. A
            // blank keyword or null orgId is simply left out of the request map.
            String keyword = ed_keyword.getText().toString();
            if (StringUtils.isNotBlank(keyword)) {
                map.put("address", keyword);
            }
            if (StringUtils.isNotBlank(orgId)) {
                map.put("orgId", orgId);
            }
            StringBuilder parameter = createRequestParameter("120001", map);
            String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
            handlerCallback(houseListHandler, result);
        }
    }


    /**
     * Runs on the UI thread. Each outcome dismisses the dialog and stops both list indicators.
     */
    @SuppressLint("HandlerLeak")
    Handler houseListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    ResHouse resHouse = (ResHouse) stringToJsonObject(result, new TypeToken<ResHouse>() {
                    }.getType());
                    if (resHouse != null && resHouse.getData() != null && resHouse.getData().size() > 0) {
                        mList.addAll(resHouse.getData());
                        mHouseListAdapter.notifyDataSetChanged();
                        LoadDialog.dismiss();
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        // A page shorter than pagesize is treated as the last, turning pull-up
                        // loading off. An empty or null result does the same.
                        if (resHouse.getData().size() < pagesize) {
                            mListView.setPullLoadEnable(false);
                        }
                    } else {
                        mListView.setPullLoadEnable(false);
                        LoadDialog.dismiss();
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                    }
                    break;
                case 300:
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    LoadDialog.dismiss();
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    // Rolls back a failed page so the next pull-up retries it. For example, a
                    // failed page 3 returns page to 2. Page 1 is never decremented.
                    if (page > 1) {
                        page--;
                    }
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 72 removes the house at location from the local list without refetching.
        if (resultCode == 72) {
            mList.remove(location);
            mHouseListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the children of the level named by orgType. It runs only for a signed-in user with a
     * user id. Exceptions are printed and nothing is posted to orgListHandler, so a thrown failure
     * leaves the pickers unchanged.
     */
    class OrgListThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    OrgDetail model = new OrgDetail();
                    // The parent code sent depends on orgType. Only the village-level request also
                    // carries userType. With an empty orgType the model is sent without a code.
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

                    StringBuilder parameter = createRequestParameter("120004", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(orgListHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
