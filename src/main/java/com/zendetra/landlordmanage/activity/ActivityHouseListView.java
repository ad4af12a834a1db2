/*
 * Shows a paged, searchable list of houses fetched from the server, and either opens a house's
 * detail screen or, in select mode, returns the chosen house to the caller. Intent extras set the
 * mode, title and filters, and init wires up the list and starts the first fetch. Each fetch runs
 * HouseListThread on a background thread, which hands the server reply to houseListHandler on the
 * main thread. There the rows are appended to mList, and pull-up loading is switched off once a
 * page comes back short or empty. Search, pull-to-refresh and pull-up share page, maxPage and
 * mList, and every reset clears the list before the next fetch.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityHouseListView extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener{
    ActivityHouseListView mContext = this;
    private PullToRefreshSwipeMenuListView mListView;
    private HouseListAdapter mHouseListAdapter;
    /**
     * Backing list shared with the adapter; row indexes in it are what item clicks and
     * handler_mobile tags refer to, so it is cleared before every new search or refresh.
     */
    private List<HouseDetailBean> mList = new ArrayList<>();
    private EditText ed_keyword;
    private String mode;// 模式 select 选择 其它
    private String colorLevel;// 颜色等级
    private String title;//标题
    private String isewm; //是否生成二维码
    private String isRegister;//是否已注册
    private RelativeLayout rl_top;

    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list_view);
        BaseApplication.getInstance().addActivity(this);
        initTitle(R.string.title_house);
        mListView = (PullToRefreshSwipeMenuListView)findViewById(R.id.house_list);
        ed_keyword = (EditText)findViewById(R.id.et_keyword);
        rl_top = (RelativeLayout)findViewById(R.id.rl_top);
        Display display = this.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        RelativeLayout.LayoutParams params=  (RelativeLayout.LayoutParams)rl_top.getLayoutParams();
        // Keeps the header at a 1920:524 ratio of the screen width, e.g. width 1080 gives
        // 1080*524/1920 = 294 px after integer division.
        params.height = width*524/1920;
        rl_top.setLayoutParams(params);

        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // With a 1000 ms scan span the client keeps requesting fixes about once a second while
        // started, which is why onDestroy stops it.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.requestLocation();
        mLocClient.start();

        init();
    }

    protected void onDestroy() {
        mLocClient.stop();
        super.onDestroy();
    }

    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || location.getAddress() == null)
                return;
        }
    }

    /**
     * Created on the main thread, so the delayed refresh and load-more runnables run there and may
     * touch the list and adapter directly.
     */
    private Handler mHandler = new Handler();

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            mode = bundle.getString("mode");
            colorLevel = bundle.getString("colorLevel");
            title = bundle.getString("title");
            isewm = bundle.getString("isewm");
            isRegister = bundle.getString("isRegister");
            if(StringUtils.isNotBlank(title))
                initTitle(title);
        }

        // The adapter is given mList itself, so later addAll and clear calls only need
        // notifyDataSetChanged to show up.
        mHouseListAdapter = new HouseListAdapter(mContext,mList);
        mListView.setAdapter(mHouseListAdapter);
        mHouseListAdapter.notifyDataSetChanged();

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Clicked positions are one ahead of mList, so position 0 is skipped and the rest
                // are shifted down to index the list.
                position--;
                if(position>=0){
                    Bundle bundle = new Bundle();
                    HouseDetailBean model = mList.get(position);

                    // In select mode the tapped house is handed back under "model" with result
                    // code 64 and this screen closes; otherwise it opens the detail screen under
                    // the key "data".
                    if("select".equals(mode)){
                        bundle.putSerializable("model", model);
                        Intent it = new Intent();
                        it.putExtras(bundle);
                        setResult(64, it);
                        ActivityHouseListView.this.finish();
                    }else{
                        bundle.putSerializable("data", model);
                        // 加载房屋详情信息
                        ChangeActivityFunc.enter_activity_slide(mContext,
                                ActivityHouseDetailView.class, bundle);
                    }

                }
            }
        });

        ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 键盘搜索键触发重新查询
                boolean handled = false;
                // Only the keyboard's search action restarts the query from page 1; other editor
                // actions are left unhandled for the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    mHouseListAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(true);
                    LoadDialog.show(mContext);
                    new Thread(new HouseListThread()).start();
                    handled = true;
                }
                return handled;
            }
        });

        LoadDialog.show(mContext);
        new Thread(new HouseListThread()).start();
    }

    Handler houseListHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle;
            bundle = msg.getData();
            // The dialog is dismissed for every message, including what=0 when no user is stored,
            // which has no case and so only hides the dialog.
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    ResHouse resHouse = (ResHouse) stringToJsonObject(result,
                            new TypeToken<ResHouse>(){}.getType());
                    if(resHouse!=null && resHouse.getData()!=null && resHouse.getData().size()>0){
                        mList.addAll(resHouse.getData());
                        mHouseListAdapter.notifyDataSetChanged();
                        // A page shorter than pagesize is taken as the last one, e.g. if pagesize
                        // were 10, a reply of 7 rows appends them and disables pull-up.
                        if(resHouse.getData().size()<pagesize)
                            mListView.setPullLoadEnable(false);
                    }else{
                        // A null or empty response also ends paging. A refresh or a new search
                        // turns it back on.
                        mListView.setPullLoadEnable(false);
                    }
                    break;
                case 300:
                    String msgs = bundle.getString("msg");
                    toast(msgs);
                    // Rolls back the page number advanced by onLoad, so the next pull-up asks for
                    // the same page again; page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                    break;
            }
        };
    };

    /**
     * Button-triggered search, with the same reset as the keyboard search: page 1, empty list,
     * pull-up re-enabled.
     */
    public void handler_search(View view) {
        maxPage = false;
        page = 1;
        mList.clear();
        mHouseListAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);
        LoadDialog.show(mContext);
        new Thread(new HouseListThread()).start();
    }

    public void handler_mobile(View view) {
        // The row's view tag must hold its Integer index into mList.
        int position = (Integer)view.getTag();
        HouseDetailBean model = mList.get(position);
        if(StringUtils.isNotBlank(model.getMobile())){
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+model.getMobile()));
            startActivity(intent);
        }
    }

    class HouseListThread implements Runnable {
        public void run() {
            try {
                Userdata userdata = getUserDataForSharedPreferences(mContext);
                // Without a stored user id no request is sent, and message 0 just closes the
                // loading dialog.
                if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
                    HouseDetailBean model = new HouseDetailBean();
                    if(StringUtils.isNotBlank(colorLevel))
                        model.setColorLevel(colorLevel);

                    // The search box text is sent as the address filter, and only when it is not
                    // blank.
                    String keyword = ed_keyword.getText().toString();
                    if(StringUtils.isNotBlank(keyword)){
                        model.setAddress(keyword);
                    }
                    if(StringUtils.isNotBlank(isewm))
                        model.setIsewm(isewm);

                    model.setDepartmentCode(userdata.getOrgCode());
                    // The filter model carries only the fields set above plus the department code
                    // from the stored user's org code.
                    StringBuilder parameter = createRequestParameter("400001", model);
                    String jm = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
                            parameter);
                    handlerCallback(houseListHandler,jm);
                } else {
                    houseListHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or sending the request is reported as message 300
                // with a generic network error text, which the handler shows as a toast.
                Message msg = houseListHandler.obtainMessage(300);
                Bundle data = new Bundle();
                data.putString("msg", getString(R.string.http_exception));
                msg.setData(data);
                houseListHandler.sendMessage(msg);
            }

        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                // Set to 0 rather than 1 because onLoad increments it before fetching; maxPage is
                // cleared just below, so the refresh always loads page 1.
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
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // After the same one-second delay, onLoad moves to the next page and fetches it unless
        // maxPage is set.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Each fetch is started only when more pages are allowed, and page is advanced first so
        // the thread requests the new page.
        if(!maxPage){
            page++;
            new Thread(new HouseListThread()).start();
        }
    }
}
