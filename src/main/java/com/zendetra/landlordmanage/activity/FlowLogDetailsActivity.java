/*
 * Shows one flow device's counts, battery level and update time from the FlowListBean passed in,
 * and lists that device's logs below them. The logs are fetched by request "700005" for the
 * device's house id and IMEI. onCreate reads the extras first, because init sends the request
 * using houseId and imei and initView reads the same bean. A refresh clears the list and requests
 * again; every successful response turns load-more off, so the logs arrive as one batch.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FlowLogsAdapter;
import com.zendetra.landlordmanage.bean.FlowDayLogs;
import com.zendetra.landlordmanage.bean.FlowListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人流量设备记录
 */
public class FlowLogDetailsActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Extras keys filled by FlowListActivity and FlowMapActivity; FLOW_DATA holds a Serializable
     * FlowListBean.
     */
    public static final String HOUSE_ID = "HOUSE_ID";
    public static final String FLOW_DATA = "FLOW_DATA";

    /**
     * 流量记录listview
     */
    private PullToRefreshSwipeMenuListView flowsView;
    /**
     * 适配器
     */
    private FlowLogsAdapter flowLogsAdapter;

    /**
     * 流量记录数据
     */
    private List<FlowDayLogs> mList = new ArrayList<>();
    private String houseId = "";
    /**
     * Copied from the passed bean in getIntentData and sent with each logs request.
     */
    private String imei = "";

    private Handler mHandler = new Handler();

    private FlowListBean flowListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_details);
        BaseApplication.getInstance().addActivity(this);

        flowsView = findViewById(R.id.plv_camera);
        initTitle("人数流量记录");
        getIntentData();
        init();
        initView();

    }

    private void initView() {
        TextView iemiTextView = findViewById(R.id.flow_logs_iemi_tv);
        TextView inTextView = findViewById(R.id.flow_logs_in_tv);
        TextView outTextView = findViewById(R.id.flow_logs_out_tv);
        TextView totalTextView = findViewById(R.id.flow_logs_total_tv);
        TextView timeTextView = findViewById(R.id.flow_logs_time_tv);
        TextView batTextView = findViewById(R.id.flow_logs_bat_tv);
        // The in, out and total counts are shown as they are. Only the device, time and battery
        // lines get a prefix or a "%" suffix, so a battery value of 80 reads "80%".
        iemiTextView.setText("设备：" + flowListBean.getImei());
        inTextView.setText(flowListBean.getInCount());
        outTextView.setText(flowListBean.getOutCount());
        totalTextView.setText(flowListBean.getTotal());
        timeTextView.setText("更新时间：" + flowListBean.getUpdateTime());
        batTextView.setText(flowListBean.getBatPercent() + "%");
    }

    /**
     * 获取流量列表传过来的参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            houseId = intent.getStringExtra(HOUSE_ID);
            flowListBean = (FlowListBean) intent.getSerializableExtra(FLOW_DATA);
            imei = flowListBean.getImei();
        }
    }

    /**
     * linstener、adpter初始化
     */
    private void init() {
        flowLogsAdapter = new FlowLogsAdapter(this, mList);
        flowsView.setAdapter(flowLogsAdapter);
        flowLogsAdapter.notifyDataSetChanged();

        flowsView.setPullRefreshEnable(true);
        flowsView.setPullLoadEnable(true);
        flowsView.setXListViewListener(this);
        requestData();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Without a house id no request is sent, so the list stays empty and a refresh only clears
        // it.
        if (StringUtils.isNotBlank(houseId)) {
            FlowDayLogs flowDayLogs = new FlowDayLogs();
            flowDayLogs.setHouseId(houseId);
            flowDayLogs.setImei(imei);
            startNetworkRequest("700005", flowDayLogs, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case 200:
                            final String result = bundle.getString("result");
                            try {
                                final String cameras = new JSONObject(result).getString("data");
                                List<FlowDayLogs> cameraBeanList = (List) stringToJsonObject(cameras, new TypeToken<List<FlowDayLogs>>() {
                                }.getType());
                                // Each successful response is appended to mList, and load-more is
                                // then turned off: the response is taken as the full log set
                                // rather than one page.
                                mList.addAll(cameraBeanList);
                                flowLogsAdapter.notifyDataSetChanged();
                                flowsView.setPullLoadEnable(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Code 300 shows the "msg" text and leaves the list unchanged.
                        case 300:
                            String msgs = bundle.getString("msg");
                            toast(msgs);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Unlike the list screen, this stops the spinners before sending the request, because the
     * response handler in requestData never stops them. page advances only while maxPage is false.
     */
    private void onLoad() {
        flowsView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        flowsView.stopRefresh();
        flowsView.stopLoadMore();
        if (!maxPage) {
            page++;
            requestData();
        }
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, a refresh stores the time as "MM-dd HH:mm", clears the logs,
        // turns load-more back on and sets page to 0 before onLoad sends the request again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                page = 0;
                mList.clear();
                flowLogsAdapter.notifyDataSetChanged();
                maxPage = false;
                flowsView.setPullLoadEnable(true);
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

}
