/*
 * Shows a paged, searchable list of houses for star rating and opens ActivityStarsSub for a tapped
 * house. Every load path (first open, keyboard search, search button, pull-to-refresh and
 * load-more) resets or advances the shared page counter and starts HouseListThread. That thread
 * posts the filter to the server off the main thread and hands the reply to houseListHandler. The
 * handler runs on the main thread, appends each page to mList for the adapter to render, and turns
 * off load-more when a page comes back short or empty. Intent extras are read before the first
 * request because the thread filters by the passed code.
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
import com.zendetra.landlordmanage.adapter.HouseListAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResHouse;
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

public class ActivityStarsHouseList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Holds this activity so anonymous listeners and the worker thread can pass it wherever a
     * context is needed.
     */
    ActivityStarsHouseList mContext = this;
    private PullToRefreshSwipeMenuListView mListView;
    private RelativeLayout rl_top;
    private EditText ed_keyword;
    private HouseListAdapter mHouseListAdapter;
    /**
     * Backing list shared with the adapter; only the main-thread handler appends to it and the
     * search and refresh paths clear it, each followed by notifyDataSetChanged.
     */
    private List<HouseDetailBean> mList = new ArrayList<>();
    /**
     * Created on the main thread, so the one-second delayed refresh and load-more runnables run
     * there.
     */
    private Handler mHandler = new Handler();
    /**
     * Department code from the intent extras; it is empty when absent, and the request then falls
     * back to the user's organisation code.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list_view);
        BaseApplication.getInstance().addActivity(this);
        // Default title; getIntentData replaces it when a non-blank title extra is present.
        initTitle("五星评定");
        mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.house_list);
        ed_keyword = (EditText) findViewById(R.id.et_keyword);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
        // Keeps the header at a 524:1920 height-to-width ratio; multiplying before dividing avoids
        // integer truncation to zero, e.g. a width of 1080 gives 565920 / 1920 = 294 pixels.
        params.height = 524 * width / 1920;
        rl_top.setLayoutParams(params);
        // Must run before init, because init starts the first request and the thread reads code.
        getIntentData();
        init();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            code = bundle.getString("code", "");
            String title = bundle.getString("title", "");
            if (StringUtils.isNotBlank(title)) {
                initTitle(title);
            }
        }

    }

    private void init() {
        mHouseListAdapter = new HouseListAdapter(mContext, mList);
        mListView.setAdapter(mHouseListAdapter);
        mHouseListAdapter.notifyDataSetChanged();
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the list view is not an mList entry, so positions shift down by
                // one: tapping position 1 opens mList index 0, and position 0 is ignored.
                int count = position - 1;
                if (count >= 0) {
                    Bundle bundle = new Bundle();
                    HouseDetailBean model = mList.get(count);
                    bundle.putString("houseId", model.getId());
                    bundle.putString("address", model.getAddress());
                    bundle.putString("houseOwner", model.getHouseOwner());
                    bundle.putString("mobile", model.getMobile());
                    ChangeActivityFunc.enter_activity_slide(mContext, ActivityStarsSub.class, bundle);
                }

            }
        });
        ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is the value of EditorInfo.IME_ACTION_SEARCH, so only the keyboard's search
                // key restarts the list; other actions return false and keep their default
                // handling.
                if (actionId == 3) {
                    // Resets to page 1 and empties the list so the new keyword's results replace
                    // the old ones instead of being appended to them.
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    mHouseListAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(true);
                    LoadDialog.show(mContext);
                    new Thread(new HouseListThread()).start();
                    return true;
                }
                return false;
            }
        });
        LoadDialog.show(mContext);
        new Thread(new HouseListThread()).start();
    }

    /**
     * Same reset-and-reload as the keyboard search action, triggered by a view click.
     */
    public void handler_search(View v) {
        maxPage = false;
        mListView.setPullLoadEnable(true);
        page = 1;
        mList.clear();
        mHouseListAdapter.notifyDataSetChanged();
        LoadDialog.show(mContext);
        new Thread(new HouseListThread()).start();
    }

    public void handler_mobile(View v) {
        // The clicked view's tag must hold the Integer row index into mList; ACTION_DIAL opens the
        // dialer with the number filled in, and a blank mobile does nothing.
        int position = (Integer) v.getTag();
        HouseDetailBean model = mList.get(position);
        if (StringUtils.isNotBlank(model.getMobile())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
            startActivity(intent);
        }
    }

    /**
     * Created on the main thread, so replies posted from HouseListThread change mList and the
     * views on the UI thread; the load dialog is dismissed for every message, whatever its status.
     */
    Handler houseListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            LoadDialog.dismiss();
            switch (msg.what) {
            case 200:
                String result = bundle.getString("result");
                Type type = new TypeToken<ResHouse>() {
                }.getType();
                ResHouse resHouse = (ResHouse) stringToJsonObject(result, type);
                if (resHouse != null && resHouse.getData() != null && resHouse.getData().size() > 0) {
                    mList.addAll(resHouse.getData());
                    mHouseListAdapter.notifyDataSetChanged();
                    // A page shorter than pagesize is treated as the last one: with a pagesize of
                    // 10, a reply of 7 houses is shown and load-more is switched off.
                    if (resHouse.getData().size() < pagesize) {
                        mListView.setPullLoadEnable(false);
                    }
                } else {
                    // An empty or unparsable reply adds nothing and also ends paging.
                    mHouseListAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(false);
                }
                break;
            case 300:
                String msgs = bundle.getString("msg");
                toast(msgs);
                // Steps the counter back after a failed load so the next load-more asks for the
                // same page again; a failed page 3 leaves page at 2, and the next pull increments
                // it back to 3, while page 1 is never reduced.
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

    class HouseListThread implements Runnable {
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // With no stored user id no message is sent to houseListHandler; an exception
                // reaches it as a 300 reply.
                if (null != userdata && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean model = new HouseDetailBean();
                    String keyword = ed_keyword.getText().toString();
                    if (StringUtils.isNotBlank(keyword)) {
                        // The search keyword is sent as an address filter; a blank box leaves the
                        // address unset.
                        model.setAddress(keyword);
                    }
                    // An explicit code from the intent takes precedence over the signed-in user's
                    // organisation code.
                    if (StringUtils.isNotBlank(code)) {
                        model.setDepartmentCode(code);
                    } else {
                        model.setDepartmentCode(userdata.getOrgCode());
                    }
                    // Builds the request body from the filter model, and the raw result string is
                    // passed to handlerCallback together with houseListHandler.
                    StringBuilder parameter = createRequestParameter("001006", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(houseListHandler, result);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Message msg = houseListHandler.obtainMessage(300);
                msg.getData().putString("msg", getString(R.string.http_exception));
                houseListHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Pull-to-refresh: after a one-second delay on the main thread it records the refresh time,
     * empties the list and sets page to 0, so the increment in onLoad requests page 1.
     */
    public void onRefresh() {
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

    /**
     * Load-more waits one second, then onLoad advances page and fetches the next page, whose rows
     * the handler appends.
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
     * Ends both pull animations and, while maxPage is false, increments page before starting
     * HouseListThread, so the counter already names the page being requested.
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
}
