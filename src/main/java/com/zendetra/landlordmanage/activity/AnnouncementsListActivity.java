/*
 * Lists announcements in a pull-to-refresh list that pages by the inherited page counter. initView
 * makes the first request, and refresh and load-more both go through onLoad after a 1-second
 * delay. Each response is a JSON object whose "data" field holds the page as an array, and it is
 * appended to announcementList, which the adapter also reads. Load-more is turned off when a page
 * is shorter than pagesize or empty, and a failed page rolls the counter back so it can be fetched
 * again.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.AnnouncementAdapter;
import com.zendetra.landlordmanage.bean.AnnouncementBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告
 */
public class AnnouncementsListActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    private Activity mContext;
    /**
     * The same list instance is given to the adapter, so appending here and notifying updates the
     * view.
     */
    private List<AnnouncementBean> announcementList;
    private AnnouncementAdapter adapter;
    private PullToRefreshSwipeMenuListView announcementsView;

    /**
     * Posts the delayed refresh and load-more work on the main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcements);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        getIntent().getExtras();
    }

    /**
     * 初始化view
     */
    private void initView() {
        initTitle("通知公告");
        announcementsView = (PullToRefreshSwipeMenuListView) findViewById(R.id.prl_announcement);
        announcementsView.setPullRefreshEnable(true);
        announcementsView.setPullLoadEnable(true);
        announcementsView.setXListViewListener(this);
        announcementList = new ArrayList<>();
        adapter = new AnnouncementAdapter(mContext, announcementList);
        announcementsView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        requestData();
    }

    @SuppressLint("HandlerLeak")
    private void requestData() {

        LoadDialog.show(mContext);
        // An empty parameter map is sent, so the request names no page.
        Map<String, String> map = new HashMap<>();
        startNetworkRequest("800001", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Both indicators are stopped first on every response, whatever the outcome.
                announcementsView.stopRefresh();
                announcementsView.stopLoadMore();
                switch (msg.what) {
                    case 200:
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(bundle.getString("result"));
                            // The page sits in the "data" field of the result object; if that
                            // field or the object itself is missing, the code goes to the
                            // JSONException branch.
                            String data = jsonObject.getString("data");

                            List<AnnouncementBean> houseDetailList = stringToJsonObject(data, new TypeToken<List<AnnouncementBean>>() {
                            }.getType());

                            if (houseDetailList != null && houseDetailList.size() != 0) {// 判断是否是最后一页
                                // Fewer rows than pagesize, for example 4 when pagesize is 10,
                                // marks the last page and turns load-more off.
                                if (houseDetailList.size() < pagesize) {
                                    announcementsView.setPullLoadEnable(false);
                                }
                                announcementList.addAll(houseDetailList);
                                adapter.notifyDataSetChanged();
                                LoadDialog.dismiss();
                            } else {
                                announcementsView.setPullLoadEnable(false);
                                LoadDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadDialog.dismiss();
                            toast("数据解析失败");
                            // Undoes onLoad's increment after a parse failure so the same page is
                            // requested again; page 1 is never lowered.
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        // The same rollback for a server error, for example page 3 goes to 2, and
                        // the next onLoad asks for 3 again.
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
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));

                // Resetting to 0 with an emptied list makes onLoad's increment fetch page 1 and
                // start filling from scratch.
                page = 0;
                announcementList.clear();
                adapter.notifyDataSetChanged();
                maxPage = false;
                // Turns load-more back on in case an earlier short page had turned it off.
                announcementsView.setPullLoadEnable(true);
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
     * Updates the header's last-refresh time, then fetches the next page only while maxPage is
     * false.
     */
    private void onLoad() {
        announcementsView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));

        if (!maxPage) {
            page++;
            requestData();
        }
    }

}
