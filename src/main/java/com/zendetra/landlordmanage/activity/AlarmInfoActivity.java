/*
 * Shows the people linked to one smoke alarm's house in a pull-to-refresh list and lets the user
 * dial a listed person or 119. The alarm arrives as an intent extra, and its house id filters the
 * tenant request. initView fills the list once, and pulling down or up goes through onRefresh or
 * onLoadMore to onLoad, which advances the inherited page counter and calls requestTenantsData
 * again. Every response appends to mList, the single list that the adapter also reads, so a
 * refresh must clear it first. Paging stops once a page comes back shorter than pagesize or empty.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.SmokeAlarmPeopleAdapter;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 烟雾报警信息
 *
 */
public class AlarmInfoActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Bundle key under which callers must put the SmokeAlarmInfo this screen reads.
     */
    public static final String SMOKE_ALARM_INFO = "SMOKE_ALARM_INFO";
    private PullToRefreshSwipeMenuListView peopleListView;
    private SmokeAlarmPeopleAdapter adapter;
    /**
     * Backing list shared with the adapter; pages are appended here and the adapter is notified
     * after each change.
     */
    private List<RoomRentMsg> mList = new ArrayList<>();
    private SmokeAlarmInfo smokeAlarmInfo;
    private Context mContext;
    /**
     * Posts the 1-second delays for pull-to-refresh and load-more on the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_info);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        // Must run before initView, because the first request built there reads smokeAlarmInfo.
        getIntentData();
        initView();

    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stays null when the extra is absent; requestTenantsData then sends a model without a
            // house id.
            smokeAlarmInfo = (SmokeAlarmInfo) bundle.get(SMOKE_ALARM_INFO);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        peopleListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.people_list);
        // The adapter gets the same mList instance, so appending to mList and notifying is enough
        // to show new rows.
        adapter = new SmokeAlarmPeopleAdapter(mContext, mList);
        peopleListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        peopleListView.setPullRefreshEnable(true);
        peopleListView.setPullLoadEnable(true);
        peopleListView.setXListViewListener(this);
        // First load, sent with whatever the page counter starts at; later loads go through
        // onLoad, which increments it.
        requestTenantsData();
    }

    @SuppressLint("HandlerLeak")
    private void requestTenantsData() {
        RoomRentMsg model = new RoomRentMsg();
        // A missing alarm or a blank house id leaves the house id unset, so the request carries none.
        if (smokeAlarmInfo != null && StringUtils.isNotBlank(smokeAlarmInfo.getHouseId())) {
            model.setHouseId(smokeAlarmInfo.getHouseId());
        }

        // The response comes back on this handler: what 200 carries the JSON array in "result",
        // and what 300 carries an error text in "msg".
        startNetworkRequest("300004", model, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // Parses the result as a JSON array of RoomRentMsg.
                        List<RoomRentMsg> data = stringToJsonObject(result, new TypeToken<List<RoomRentMsg>>() {
                        }.getType());
                        if (ObjectUtil.isNotEmpty(data)) {
                            mList.addAll(data);
                            adapter.notifyDataSetChanged();
                            // A short page means the end is reached, for example 7 rows when
                            // pagesize is 10, so load-more is turned off.
                            if (data.size() < pagesize) {
                                peopleListView.setPullLoadEnable(false);
                            }


                            peopleListView.stopRefresh();
                            peopleListView.stopLoadMore();
                        } else {
                            // An empty or unparsed result is also treated as the last page.
                            peopleListView.setPullLoadEnable(false);
                            peopleListView.stopRefresh();
                            peopleListView.stopLoadMore();
                        }
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        peopleListView.stopRefresh();
                        peopleListView.stopLoadMore();
                        // Rolls back the increment from onLoad so the next pull asks for the same
                        // page again, for example 3 goes to 2 and onLoad takes it back to 3; page
                        // 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }

            }
        });
    }

    @Override
    public void onRefresh() {
        // The 1-second delay keeps the refresh header visible before the reload starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                // Stores the refresh time as "MM-dd HH:mm", which onLoad then shows in the header.
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));

                // Resetting to 0 makes onLoad's increment ask for page 1 again, and clearing mList
                // stops the old rows from being shown twice.
                page = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
                maxPage = false;
                peopleListView.setPullLoadEnable(true);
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
     * Shared path for refresh and load-more: it updates the header time, then asks for the next
     * page only while maxPage is false.
     */
    private void onLoad() {
        peopleListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));

        if (!maxPage) {
            page++;
            requestTenantsData();
        }
    }

    /**
     * Bound from the layout; each row's view must carry its Integer position in mList as its tag.
     */
    public void onCallEvent(View v) {
        Integer tag = (Integer) v.getTag();
        RoomRentMsg model = mList.get(tag);
        if (StringUtils.isNotBlank(model.getMobile())) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed; a blank mobile number does nothing.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
            startActivity(intent);
        }
    }

    /**
     * 拨打119
     *
     * @param view
     */
    public void onCall119Event(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:119"));
        startActivity(intent);
    }


}
