/*
 * Lists the smoke detectors of a house, opens a detector's detail screen on tap and unbinds a
 * detector after confirmation. SmokeListThread posts the reply to smokeListHandler, which appends
 * the rows to mList. The list is fetched once per refresh, because a successful reply turns
 * load-more off. Unbinding runs in order: handler_unbind records the row position and opens the
 * dialog, handler_enter captures that row and starts SmokeUnbindThread, and smokeunbindHandler
 * removes the row when the server answers 200. Both background threads skip the request when no
 * user id is stored.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.SmokeListAdapter;
import com.zendetra.landlordmanage.bean.SmokeInfo;
import com.zendetra.landlordmanage.bean.Userdata;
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

/**
 * 烟感列表
 */
public class ActivityHouseSmokeList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    ActivityHouseSmokeList mContext = this;
    private PullToRefreshSwipeMenuListView mListView;
    private SmokeListAdapter mSmokeListAdapter;
    private List<SmokeInfo> mList = new ArrayList<SmokeInfo>();
    private String houseId = "";
    private String exampleId = "";
    /**
     * Position in mList of the row chosen for unbinding. It is set from the row view's tag and
     * read when the user confirms.
     */
    private int location = 0;
    /** Row sent for unbinding; removed by reference when the server confirms. */
    private SmokeInfo unbindInfo;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_house_smoke_list);
        BaseApplication.getInstance().addActivity(this);

        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.smoke_list);
        RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_top
                .getLayoutParams();
        // The header height is 524/1920 of the display width; on a 720-pixel-wide display that is
        // 720 * 524 / 1920 = 196 pixels after integer division.
        params.height = width * 524 / 1920;
        rl_top.setLayoutParams(params);
        initTitle("烟感查看");

        init();
    }

    public void handler_unbind(View v) {
        // The tapped view's tag must be an Integer holding the row's position in mList.
        location = (Integer) v.getTag();
        enter_cancel_dialog(mContext, "是否确定解绑该烟感");
    }

    public void handler_cancel(View v) {
        // Closing without confirming sends nothing and leaves location as it is; the next unbind
        // tap overwrites it.
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
    }

    public void handler_enter(View v) {
        if (dialog_enter_cancel != null) {
            dialog_enter_cancel.dismiss();
        }
        // smokeunbindHandler dismisses the load dialog shown here, whichever message arrives.
        LoadDialog.show(mContext);
        SmokeInfo smokeInfo = mList.get(location);
        unbindInfo = smokeInfo;

        SmokeUnbindThread smokeUnbindThread = new SmokeUnbindThread();
        // The id is copied onto the runnable before the thread starts, so the background request
        // does not read mList, which the main thread may clear during a refresh.
        smokeUnbindThread.id = smokeInfo.getId();

        Thread thread = new Thread(smokeUnbindThread);
        thread.start();
    }

    private void init() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing extra leaves the field null, and isNotBlank treats null as blank.
            this.houseId = bundle.getString("houseId");
            exampleId = bundle.getString("exampleId");
        }
        mSmokeListAdapter = new SmokeListAdapter(mContext, mList);
        mListView.setAdapter(mSmokeListAdapter);
        mSmokeListAdapter.notifyDataSetChanged();

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // the first row is the pull-to-refresh header
                int position = arg2 - 1;
                if (position >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mList.get(position).getId());
                    ChangeActivityFunc.enter_activity_slide(mContext,
                            HouseSmokeDetailActivity.class, bundle);
                }
            }
        });

        // Only houseId triggers the first load; an exampleId on its own is sent only with a later
        // refresh.
        if (StringUtils.isNotBlank(houseId)) {
            Thread thread = new Thread(new SmokeListThread());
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

                // page returns to 0 and onLoad raises it to 1 before starting the request, so a
                // refresh starts again from the first page with an emptied list.
                page = 0;
                mList.clear();
                mSmokeListAdapter.notifyDataSetChanged();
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
        // The pull indicators are stopped as soon as the request is started rather than when the
        // reply comes, so neither handler below touches them.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (!maxPage) {
            page++;
            Thread thread = new Thread(new SmokeListThread());
            thread.start();
        }
    }

    private Handler mHandler = new Handler();
    Handler smokeListHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            String msgs = "";
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    // The whole result string is mapped directly to a list of SmokeInfo, without
                    // unwrapping any member.
                    List<SmokeInfo> list = (List) BaseActivity.stringToJsonObject(result, new TypeToken<List<SmokeInfo>>() {
                    }.getType());
                    if (ObjectUtil.isNotEmpty(list)) {
                        mList.addAll(list);
                    }
                    // The adapter is notified even when nothing was added. Load-more is turned off
                    // after every successful page, so later rows arrive only through a refresh.
                    mSmokeListAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(false);
                    break;
                case 300:
                    // A 300 message only shows its text; mList and page are left unchanged.
                    msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
                default:
                    break;
            }

        }
    };

    Handler smokeunbindHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            // Every reply dismisses the load dialog first, and only 200 changes the list.
            switch (msg.what) {
                case 200:
                    // Removal is by reference, so a refresh before this reply cannot remove another
                    // row.
                    mList.remove(unbindInfo);
                    mSmokeListAdapter.notifyDataSetChanged();
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    break;
                default:
                    break;
            }
        }
    };

    class SmokeUnbindThread implements Runnable {
        /**
         * handler_enter sets this before the thread starts; it is the only field set on the unbind
         * request model.
         */
        public String id;

        @Override
        public void run() {
            try {
                // Without a stored user id, no request is sent and the handler is told it
                // failed.
                Userdata ud = getUserDataForSharedPreferences(mContext);
                if (ud != null && StringUtils.isNotBlank(ud.getUserid())) {
                    SmokeInfo model = new SmokeInfo();
                    model.setId(id);

                    StringBuilder parameter = createRequestParameter("003007", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(smokeunbindHandler, result);
                } else {
                    sendFailure(smokeunbindHandler, "解绑失败");
                }
            } catch (Exception e) {
                // Failures are printed and reported to the handler.
                e.printStackTrace();
                sendFailure(smokeunbindHandler, "解绑失败");
            }
        }
    }

    class SmokeListThread implements Runnable {
        @Override
        public void run() {
            try {
                Userdata ud = getUserDataForSharedPreferences(mContext);
                // With no stored user id, nothing is sent and no message is posted, so the list
                // keeps its current rows and the refresh gets no reply.
                if (ud != null && StringUtils.isNotBlank(ud.getUserid())) {
                    SmokeInfo model = new SmokeInfo();
                    // Each id is put on the model only when it is non-blank, so an absent
                    // exampleId leaves that filter unset.
                    if (StringUtils.isNotBlank(houseId)) {
                        model.setHouseId(houseId);
                    }
                    if (StringUtils.isNotBlank(exampleId)) {
                        model.setExampleId(exampleId);
                    }
                    StringBuilder parameter = createRequestParameter("003002", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(smokeListHandler, result);
                }
            } catch (Exception e) {
                // Failures are printed and reported to the handler; the list stays as it was.
                e.printStackTrace();
                sendFailure(smokeListHandler, "加载失败");
            }
        }
    }
}
