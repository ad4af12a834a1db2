/*
 * Lists house quality inspection records added by the stored user, with an address keyword search,
 * pull-to-refresh and load-more. Every fetch runs HouseQualityThread on a new thread. Its reply
 * goes to houseQualityHandler, which appends records to mList (the list the adapter shows) and
 * turns load-more off once a reply is empty or shorter than pagesize. Search and refresh clear the
 * list and reset page and maxPage before fetching again. Tapping a row opens the detail page with
 * that record's id and address.
 */
package com.zendetra.landlordmanage.activity;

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

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.HouseQualityListAdapter;
import com.zendetra.landlordmanage.bean.HouseQuality;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResHouseQuality;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 房屋质量检查记录列表
 */
public class ActivityHouseQualityRecodeList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener{
	
	ActivityHouseQualityRecodeList mContext = this;
	private PullToRefreshSwipeMenuListView mListView;
	private HouseQualityListAdapter mHouseQualityListAdapter;
	/**
	 * Shared with the adapter and changed in place, so every change is followed by
	 * notifyDataSetChanged.
	 */
	private List<HouseQuality> mList = new ArrayList<>();
	private Handler mHandler;
	private EditText ed_keyword;
	private RelativeLayout rl_top;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_list_view);
		BaseApplication.getInstance().addActivity(this);
		initTitle("房屋质量检查");
		mHandler = new Handler();
		mListView = (PullToRefreshSwipeMenuListView)findViewById(R.id.house_list);
		ed_keyword = (EditText)findViewById(R.id.et_keyword);
		rl_top = (RelativeLayout)findViewById(R.id.rl_top);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
		// The header's height follows the screen width in a fixed ratio. For example, a width of
		// 1080 gives 1080 * 524 / 1920 = 294, after integer division.
		params.height = width * 524 / 1920;
		rl_top.setLayoutParams(params);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		mHouseQualityListAdapter  = new HouseQualityListAdapter(mContext, mList);
		mListView.setAdapter(mHouseQualityListAdapter);
		mHouseQualityListAdapter.notifyDataSetChanged();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are offset by one: position 0 maps to no record, and position 1 maps
				// to mList index 0.
				int count = position - 1;
				if (count >= 0) {  
					Bundle bundle = new Bundle();
					HouseQuality model = mList.get(count);
					bundle.putString("id", model.getId());
					bundle.putString("address", model.getAddress());
					ChangeActivityFunc.enter_activity_slide(mContext,ActivityHouseQualityDetail.class,bundle);
				}
			}
		});
		
		ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the search IME action starts a query; returning true marks the action as
				// handled.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					maxPage = false;
					page = 1;
					mList.clear();
					mHouseQualityListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(true);
					LoadDialog.show(mContext);
					new Thread(new HouseQualityThread()).start();
					flag = true;
				}
				return flag;
			}
		});
		LoadDialog.show(mContext);
		new Thread(new HouseQualityThread()).start();
	}
	
	/**
	 * Takes a View so it can serve as a click callback. It runs the same reset-and-fetch sequence
	 * as the keyword search.
	 */
	public void handler_search(View v){
		maxPage = false;
		page = 1;
		mList.clear();
		mHouseQualityListAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		LoadDialog.show(mContext);
		new Thread(new HouseQualityThread()).start();
	}
	
	/**
	 * 房屋质量检查记录查询线程
	 */
	class HouseQualityThread implements Runnable{
		@Override
		public void run() {
			try {
				Userdata userData = getUserDataForSharedPreferences(mContext);
				// A missing user, or an exception below, sends what 0. The handler's switch has no
				// case for it, so it only dismisses the loading dialog.
				if(userData != null && StringUtils.isNotBlank(userData.getUserid())){
					HouseQuality model = new HouseQuality();
					String keyword = ed_keyword.getText().toString();
					if(StringUtils.isNotBlank(keyword)){
						model.setAddress(keyword);
					}
					model.setAddUser(userData.getUserid());
					// The request carries the adding user's id and, if one was typed, the address
					// keyword.
					StringBuilder parameter = createRequestParameter("400302",model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),parameter);
					handlerCallback(houseQualityHandler, result);
				}else{
					houseQualityHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				houseQualityHandler.sendEmptyMessage(0);
			}
		}
	}
	
	Handler houseQualityHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {   
            Bundle bundle = msg.getData(); 
            // Dismissed before the switch, so every reply closes the dialog, including error and
            // what-0 replies.
            LoadDialog.dismiss();
        	switch (msg.what) {
            case 200:
            	String result = bundle.getString("result");
            	ResHouseQuality resHouse = (ResHouseQuality) stringToJsonObject(result,new TypeToken<ResHouseQuality>() {}.getType());
            	if(resHouse != null && resHouse.getData() != null && resHouse.getData().size() > 0){
            		mList.addAll(resHouse.getData());
            		mHouseQualityListAdapter.notifyDataSetChanged();
            		// A page shorter than pagesize is treated as the last one, so pull-to-load is
            		// turned off.
            		if(resHouse.getData().size() < pagesize){
            			mListView.setPullLoadEnable(false);
            		}
            	}else{
        			mListView.setPullLoadEnable(false);
    			}
            	break;
            case 300:
            	String msgs = bundle.getString("msg");
            	toast(msgs);
            	break;
        	}
        }
	};
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				// Set to 0 because onLoad increments page before fetching, so the refreshed query
				// asks for page 1.
				page = 0;
				mList.clear();
				mHouseQualityListAdapter.notifyDataSetChanged();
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
		// The one-second delay lets the load-more footer show before onLoad moves on to the next
		// page.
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
		// Once maxPage is true, onLoad only stops the refresh and load indicators and starts no
		// fetch.
		if(!maxPage){
			page ++ ;
			new Thread(new HouseQualityThread()).start();
		}
	}
}
