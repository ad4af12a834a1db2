/*
 * Shows the fire-inspection records of one house, whose id comes in the launching intent, in a
 * pull-to-refresh list and opens a record's detail screen on tap. RoomRentListThread posts request
 * "500007" for that house on a worker thread, and roomRentListHandler appends the parsed rows to
 * mList on the UI thread. Pull-down and pull-up both go through onLoad, which advances page and
 * starts a new fetch. page, maxPage and pagesize are shared with the base class.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FireCheckListAdapter;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResInvestigation;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityHouseFireRecordList extends BaseActivity implements
        PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Keeps a reference to the activity so the anonymous listeners and runnables below can pass it
     * where a Context or this activity is needed.
     */
    ActivityHouseFireRecordList mContext = this;

    private PullToRefreshSwipeMenuListView mListView;
    private FireCheckListAdapter mFireCheckListAdapter;
    private List<InvestigationDetail> mList = new ArrayList<InvestigationDetail>();

    /**
     * Used only to delay the refresh and load-more callbacks by one second on the UI thread.
     */
    private Handler mHandler = new Handler();

    private String houseId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_house_fire_list);
        BaseApplication.getInstance().addActivity(this);

        initTitle("消防检查记录");

        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.fire_list);
        init();

    }

    // 初始化控件
    private void init() {

        // houseId stays null without extras, and every fetch path checks it, so a screen opened
        // without "houseId" never sends a request and the list stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            houseId = bundle.getString("houseId");
        }

        // The adapter is given mList itself, so the handler only has to mutate mList and call
        // notifyDataSetChanged.
        mFireCheckListAdapter = new FireCheckListAdapter(mContext, mList);
        mListView.setAdapter(mFireCheckListAdapter);
        mFireCheckListAdapter.notifyDataSetChanged();

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Row positions here are one ahead of mList indices: position 1 maps to mList[0],
                // and a tap at position 0 is ignored by the check below.
                position -= 1;
                if (position >= 0) {

                    InvestigationDetail model = mList.get(position);
                    String id = model.getId();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("houseId", model.getHouseId());
                    bundle.putString("address", model.getAddress());
                    // The detail screen receives the record id plus its house id and address.
                    ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionDetail.class, bundle);
                }
            }
        });

        if (StringUtils.isNotBlank(houseId)) {
            LoadDialog.show(mContext);
            new Thread(new RoomRentListThread()).start();
        }

    }

    @Override
    public void onRefresh() {
        // After the one-second delay the refresh time label is stamped and the list is emptied.
        // page is set to 0 so that onLoad's increment makes the first request page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                        Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(),
                        df.format(new Date()));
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
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        // The refresh and load-more indicators are stopped here, before the request goes out,
        // rather than when the response arrives.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // No new request is started once maxPage is true. Otherwise page is incremented, for
        // example from 2 to 3, before the thread runs.
        if (!maxPage) {
            page++;
            new Thread(new RoomRentListThread()).start();
        }
    }

    /**
     * Runs on a worker thread and hands the raw response to roomRentListHandler. If houseId is
     * blank, nothing is sent and the handler is never called. If the user id is blank, the
     * handler gets a bare message that only dismisses the loading dialog; if the request fails, it
     * gets 300 with the network error message.
     */
    class RoomRentListThread implements Runnable {
        @Override
        public void run() {
            String result = "";
            try {

                if (StringUtils.isNotBlank(houseId)) {

                    Userdata userdata = getUserDataForSharedPreferences(mContext);
                    if (userdata != null&&StringUtils.isNotBlank(userdata.getUserid())) {
                        InvestigationDetail model = new InvestigationDetail();
                        model.setHouseId(houseId);

                        // Only houseId is set on the request model, which is sent under request
                        // code "500007".
                        StringBuilder parameter = createRequestParameter("500007", model);
                        result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                        handlerCallback(roomRentListHandler, result);
                    } else {
                        // Message 0 matches no case in the handler, so its only effect is
                        // dismissing the loading dialog.
                        roomRentListHandler.sendEmptyMessage(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown exception is reported as what 300 with the network-error text, the same
                // shape the handler uses for a failed call.
                Message message = roomRentListHandler.obtainMessage(300);
                Bundle bu = new Bundle();
                bu.putString("msg", getString(R.string.http_exception));
                message.setData(bu);
                roomRentListHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch the list and adapter.
     */
    Handler roomRentListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The dialog is dismissed for every message, including 0 and any unrecognised code.
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    ResInvestigation resHouse = (ResInvestigation) stringToJsonObject(result, new TypeToken<ResInvestigation>() {
                    }.getType());
                    if (resHouse != null && ObjectUtil.isNotEmpty(resHouse.getData())) {
                        mList.addAll(resHouse.getData());
                        mFireCheckListAdapter.notifyDataSetChanged();
                        // A page shorter than pagesize is taken to be the last one, so pull-up
                        // loading is switched off. An empty or null result does the same.
                        if (resHouse.getData().size() < pagesize) {
                            mListView.setPullLoadEnable(false);
                        }
                    } else {
                        mListView.setPullLoadEnable(false);
                        mFireCheckListAdapter.notifyDataSetChanged();
                    }
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    // On failure the page counter is rolled back so the next pull-up asks for the
                    // same page again. For example, a failed page 3 returns page to 2, and onLoad
                    // then requests 3. Page 1 is never decremented.
                    if (page > 1) {
                        page--;
                    }
                    break;
            }
        }
    };

}
