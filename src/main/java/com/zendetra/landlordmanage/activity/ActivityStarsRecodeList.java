/*
 * Shows a paged, searchable list of star-rating records added by the signed-in user and opens
 * ActivityStarsDetail for a tapped record. Searching, refreshing and loading more adjust the
 * shared page counter and start StarsListThread, which posts the keyword and user id off the main
 * thread. starsListHandler then applies the reply on the main thread, appending rows to mList for
 * the adapter and disabling load-more after a short or empty page. Failures in the thread are
 * reported through sendLoadError as a 300 message, so the dialog is dismissed and a toast is
 * shown.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.StarsListAdapter;
import com.zendetra.landlordmanage.bean.StarsCheckResult;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResStars;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityStarsRecodeList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Holds this activity for use as a context inside anonymous listeners and the worker thread.
     */
    ActivityStarsRecodeList mContext = this;
    private PullToRefreshSwipeMenuListView mListView;
    private RelativeLayout rl_top;
    private EditText ed_keyword;
    private StarsListAdapter mStarsListAdapter;
    /**
     * Rows shown by StarsListAdapter; starsListHandler appends to it, and the search and refresh
     * paths clear it.
     */
    private List<StarsCheckResult> mList = new ArrayList<>();
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list_view);
        BaseApplication.getInstance().addActivity(this);
        // Fixed title; unlike the house list, this screen reads no intent extras.
        initTitle("五星评定");
        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.house_list);
        ed_keyword = (EditText) findViewById(R.id.et_keyword);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
        // Header height is 524/1920 of the screen width, computed before division so it does not
        // truncate; e.g. a width of 1920 gives 524 pixels.
        params.height = 524 * width / 1920;
        rl_top.setLayoutParams(params);

        init();
    }

    private void init() {
        mStarsListAdapter = new StarsListAdapter(mContext, mList);
        mListView.setAdapter(mStarsListAdapter);
        mStarsListAdapter.notifyDataSetChanged();
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not an mList row, so the tapped position is shifted down by one,
                // and only the record id is passed on to the detail screen.
                int count = position - 1;
                if (count >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mList.get(count).getId());
                    ChangeActivityFunc.enter_activity_slide(mContext, ActivityStarsDetail.class, bundle);
                }

            }
        });
        ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is EditorInfo.IME_ACTION_SEARCH; the search key restarts from page 1 with an
                // emptied list, and any other action returns false.
                if (actionId == 3) {
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    mListView.setPullLoadEnable(true);
                    mStarsListAdapter.notifyDataSetChanged();
                    LoadDialog.show(mContext);
                    new Thread(new StarsListThread()).start();
                    return true;
                }
                return false;
            }
        });
        LoadDialog.show(mContext);
        new Thread(new StarsListThread()).start();
    }

    /**
     * View-click counterpart of the keyboard search: resets paging and reloads from page 1.
     */
    public void handler_search(View v) {
        maxPage = false;
        page = 1;
        mList.clear();
        mListView.setPullLoadEnable(true);
        mStarsListAdapter.notifyDataSetChanged();
        LoadDialog.show(mContext);
        new Thread(new StarsListThread()).start();
    }

    public void handler_mobile(View v) {
        // The view's tag must carry the Integer row index into mList; a blank mobile opens
        // nothing, otherwise the dialer opens with the number filled in.
        int position = (Integer) v.getTag();
        StarsCheckResult model = mList.get(position);
        if (StringUtils.isNotBlank(model.getMobile())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
            startActivity(intent);
        }
    }

    /**
     * Runs on the main thread and dismisses the load dialog for every message, so an error sent by
     * sendLoadError also closes the dialog opened by a search.
     */
    Handler starsListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
            case 200:
                String result = bundle.getString("result");
                Type type = new TypeToken<ResStars>() {
                }.getType();
                ResStars resHouse = (ResStars) stringToJsonObject(result, type);
                if (resHouse != null && resHouse.getData() != null && resHouse.getData().size() > 0) {
                    mList.addAll(resHouse.getData());
                    mStarsListAdapter.notifyDataSetChanged();
                    // A short page ends paging; with a pagesize of 10, a reply of 4 rows is shown
                    // and load-more is turned off.
                    if (resHouse.getData().size() < pagesize) {
                        mListView.setPullLoadEnable(false);
                    }
                } else {
                    // An empty or unparsable reply disables load-more without notifying the
                    // adapter, since nothing was added.
                    mListView.setPullLoadEnable(false);
                }
                break;
            case 300:
                String msgs = bundle.getString("msg");
                toast(msgs);
                // Rolls the counter back after a failure so the next load-more retries the same
                // page; page 1 is never reduced.
                if (page > 1) {
                    page--;
                }
                break;
            default:
                if (page > 1) {
                    page--;
                }
                break;
            }
        }
    };

    class StarsListThread implements Runnable {
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // A missing user or user id skips the request and posts an error message instead.
                if (null != userdata && StringUtils.isNotBlank(userdata.getUserid())) {
                    StarsCheckResult model = new StarsCheckResult();
                    String keyword = ed_keyword.getText().toString();
                    if (StringUtils.isNotBlank(keyword)) {
                        // A blank keyword leaves the filter unset, so all of the user's records
                        // are requested.
                        model.setKeyword(keyword);
                    }
                    // Restricts results to records whose adding user is the signed-in user.
                    model.setAddUser(userdata.getUserid());

                    StringBuilder parameter = createRequestParameter("001003", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(starsListHandler, result);
                } else {
                    sendLoadError();
                }

            } catch (Exception e) {
                e.printStackTrace();
                sendLoadError();
            }
        }
    }

    /**
     * Builds a 300 message carrying a fixed failure text under "msg", the shape that the 300 case
     * of starsListHandler reads; sending it through the handler lets the worker thread call this.
     */
    private void sendLoadError() {
        Message msg = starsListHandler.obtainMessage(300);
        Bundle bundle = new Bundle();
        bundle.putString("msg", "加载失败");
        msg.setData(bundle);
        starsListHandler.sendMessage(msg);
    }

    /**
     * After a one-second delay it stamps the refresh time, clears the rows and sets page to 0, so
     * onLoad's increment requests page 1.
     */
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                page = 0;
                mList.clear();
                mStarsListAdapter.notifyDataSetChanged();
                maxPage = false;
                mListView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);

    }

    /**
     * Waits one second, then lets onLoad advance to and fetch the next page.
     */
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }

        }, 1000);
    }

    /**
     * Stops both pull animations, then, while maxPage is false, increments page before the thread
     * starts, so the request always uses the advanced page number.
     */
    private void onLoad() {
        mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (!maxPage) {
            page++;
            new Thread(new StarsListThread()).start();
        }
    }

}
