/*
 * Shows the alarm records of smoke detectors as a paged pull-to-refresh list, filtered by a house
 * id or a smoke detector id taken from the launching intent. Each load runs SmokeAlarmRecordThread
 * on a new thread, and that thread posts the server reply to smokeAlarmRecordHandler on the main
 * thread. The handler appends rows to mList and decides whether load-more stays enabled. onRefresh
 * and onLoadMore both reach onLoad after a one-second delay, and onLoad advances page only while
 * maxPage is false.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.SmokeAlarmRecordAdapter;
import com.zendetra.landlordmanage.bean.SmokeAlarmRecordBean;
import com.zendetra.landlordmanage.bean.SmokeInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 烟感报警记录列表
 */
public class ActivityHouseSmokeAlarmRecord extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    public static final String SMOKE_INFO_ID = "SMOKE_INFO_ID";
    ActivityHouseSmokeAlarmRecord mContext = this;
    private PullToRefreshSwipeMenuListView mListView;
    private SmokeAlarmRecordAdapter adapter;
    private List<SmokeAlarmRecordBean> mList = new ArrayList<>();
    private String houseId = "";
    private String smokeInfoId = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_house_smoke_alarm_record);
        BaseApplication.getInstance().addActivity(this);

        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.plv_alarm_record);
        RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_top.getLayoutParams();
        // The header keeps a 1920:524 width-to-height ratio; on a 1080-pixel-wide display that is
        // 1080 * 524 / 1920 = 294 after integer division.
        params.height = width * 524 / 1920;
        rl_top.setLayoutParams(params);
        initTitle("烟感报警记录");

        init();
    }

    private void init() {
        // If an extra is absent, getString leaves the field null, and StringUtils.isNotBlank
        // treats null as blank, so the checks below still hold.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.houseId = bundle.getString("houseId");
            smokeInfoId = bundle.getString(SMOKE_INFO_ID);
        }

        adapter = new SmokeAlarmRecordAdapter(mContext, mList);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        // The first load starts only when at least one id is present; with neither, the list stays
        // empty until the user pulls to refresh.
        if (StringUtils.isNotBlank(houseId) || StringUtils.isNotBlank(smokeInfoId)) {
            Thread thread = new Thread(new SmokeAlarmRecordThread());
            thread.start();
        }
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat(
                        "MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(),
                        df.format(new Date()));

                // When a smokeInfoId is present, houseId is emptied from here on, so this request
                // and later ones carry only smokeInfoId.
                if (StringUtils.isNotBlank(smokeInfoId)) {
                    houseId = "";
                }
                // page goes back to 0 because onLoad increments it before starting the request, so
                // the request after a refresh runs with page 1.
                page = 0;
                mList.clear();
                adapter.notifyDataSetChanged();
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
        // The refresh time that onRefresh stored is shown in the header before the next request is
        // started.
        mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        if (!maxPage) {
            page++;
            Thread thread = new Thread(new SmokeAlarmRecordThread());
            thread.start();
        }
    }

    private Handler mHandler = new Handler();
    Handler smokeAlarmRecordHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            String msgs = "";
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    // The reply is a JSON object whose "data" member is an array, and that array
                    // is turned back into a string so stringToJsonObject can map it to a list of
                    // SmokeAlarmRecordBean.
                    String data = new JsonParser().parse(result).getAsJsonObject().get("data").getAsJsonArray().toString();
                    List<SmokeAlarmRecordBean> list = (List) BaseActivity.stringToJsonObject(data, new TypeToken<List<SmokeAlarmRecordBean>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // A page with fewer than ten rows is taken as the last one. Seven rows turn
                    // load-more off, while ten rows, or a null list, leave it on.
                    if (null != list && list.size() < 10) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    break;
                case 300:
                    msgs = bundle.getString("msg");
                    toast(msgs);
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    // A failed load-more gives back its page step: if page 3 fails, page returns
                    // to 2 and the next load-more raises it to 3 again. Page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    break;
                default:
                    // Any other code gets the same page rollback, but the refresh and load-more
                    // indicators are not stopped on this path.
                    if (page > 1) {
                        page--;
                    }
                    break;
            }
        }
    };

    class SmokeAlarmRecordThread implements Runnable {
        @Override
        public void run() {
            try {
                SmokeInfo model = new SmokeInfo();
                // Each id goes on the request model only when it is non-blank, so an absent extra
                // leaves that field unset.
                if (StringUtils.isNotBlank(houseId)) {
                    model.setHouseId(houseId);
                }
                if (StringUtils.isNotBlank(smokeInfoId)) {
                    model.setSmorkInfoId(smokeInfoId);
                }
                StringBuilder parameter = createRequestParameter("500006", model);
                String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                handlerCallback(smokeAlarmRecordHandler, result);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a failed post, becomes a 300 message, so the handler
                // shows a toast and stops both list indicators.
                Message message = smokeAlarmRecordHandler.obtainMessage(300);
                message.getData().putString("msg", "网络请求失败");
                smokeAlarmRecordHandler.sendMessage(message);
            }
        }
    }
}
