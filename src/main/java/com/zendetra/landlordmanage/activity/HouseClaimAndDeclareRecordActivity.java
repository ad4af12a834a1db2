/*
 * Shows the user's declaration records and claim records as two tabs, each a pull-to-refresh list
 * with its own adapter, with only one visible at a time. The isDeclare flag records the visible
 * tab and decides whether onLoad calls requestDeclareData or requestClaimData. Both lists share
 * this one listener and the page and maxPage fields. Switching tab or refreshing empties both
 * lists before reloading. Each response handler appends rows to its own list and disables
 * load-more when fewer than 10 come back.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.DeclareMySelfRecordAdapter;
import com.zendetra.landlordmanage.adapter.HouseClaimRecordAdapter;
import com.zendetra.landlordmanage.bean.DeclareMySelfRecordBean;
import com.zendetra.landlordmanage.bean.HouseClaimRecordBean;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 我的认领和申报的记录页面显示 两个页面通过tab切换显示
 */
public class HouseClaimAndDeclareRecordActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

	private Context mContext;
	// 申报View
	private PullToRefreshSwipeMenuListView declareView;
	// 认领view
	private PullToRefreshSwipeMenuListView claimView;
	private List<DeclareMySelfRecordBean> declareMySelfRecordBeanList;
	// 申报adapter
	private DeclareMySelfRecordAdapter declareConfirmInfoAdapter;
	// 认领houseAdapter
	private HouseClaimRecordAdapter houseClaimRecordAdapter;
	// 认领数据
	private List<HouseClaimRecordBean> houseClaimRecordBeanList;
	// 当前请求是否为申报数据
	private boolean isDeclare=true;

	/**
	 * Used only to delay refresh and load-more by one second.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_claim_and_declare_record);
		BaseApplication.getInstance().addActivity(this);
		mContext = this;
		getIntentData();
		initView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
	}

	private void initView() {
		initTitle("申报认领记录");
		// 初始化时候默认显示的是申报页面
		findViewById(R.id.tv_declare).setBackgroundColor(Color.parseColor("#EEEEEE"));
		// 认领和申报列表
		claimView = (PullToRefreshSwipeMenuListView) findViewById(R.id.plv_claim);
		declareView = (PullToRefreshSwipeMenuListView) findViewById(R.id.plv_declare);
		// The declare tab is shown first, matching isDeclare and the first request sent below.
		declareView.setVisibility(View.VISIBLE);
		claimView.setVisibility(View.GONE);

		// 认领list数据
		houseClaimRecordBeanList=new ArrayList<>();
		//认领adapter
		houseClaimRecordAdapter=new HouseClaimRecordAdapter(mContext,houseClaimRecordBeanList);
		//设置Adapter
		claimView.setAdapter(houseClaimRecordAdapter);
		houseClaimRecordAdapter.notifyDataSetChanged();
		claimView.setPullRefreshEnable(true);
		claimView.setPullLoadEnable(true);
		claimView.setXListViewListener(this);

		// 申报list数据加载
		declareMySelfRecordBeanList = new ArrayList<>();

		declareConfirmInfoAdapter = new DeclareMySelfRecordAdapter(mContext, declareMySelfRecordBeanList);
		
		declareView.setAdapter(declareConfirmInfoAdapter);
		declareConfirmInfoAdapter.notifyDataSetChanged();
		declareView.setPullRefreshEnable(true);
		declareView.setPullLoadEnable(true);
		// Both lists report to this activity, so onRefresh and onLoadMore rely on isDeclare rather
		// than on which list fired.
		declareView.setXListViewListener(this);
		
		//请求申报信息
		isDeclare=true;
		requestDeclareData();

	}

	/**
	 * Clears both tab highlights; callers then highlight the selected tab.
	 */
	private void resetView(){
		findViewById(R.id.tv_house_claim).setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.tv_declare).setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * 点击认领记录切换tab
	 * @param view
	 */
	public void onClaimRecordEvent(View view){
		resetView();
		// 高亮认领记录tab
		findViewById(R.id.tv_house_claim).setBackgroundColor(Color.parseColor("#EEEEEE"));
		isDeclare=false;
		// Both lists are emptied, not just the one being hidden, so neither keeps rows from an
		// earlier load.
		declareMySelfRecordBeanList.clear();
		houseClaimRecordBeanList.clear();
		declareConfirmInfoAdapter.notifyDataSetChanged();
		houseClaimRecordAdapter.notifyDataSetChanged();
		claimView.setVisibility(View.VISIBLE);
		declareView.setVisibility(View.GONE);
		// page is set to 0 and the request is sent directly, without onLoad's increment, while a
		// pull refresh goes through onLoad and requests with page 1.
		page=0;
		maxPage=false;
		requestClaimData();
	}

	/**
	 * 点击申报记录切换tab
	 * @param view
	 */
	public void onDeclareRecordEvent(View view){
		resetView();
		// 高亮申报记录tab
		findViewById(R.id.tv_declare).setBackgroundColor(Color.parseColor("#EEEEEE"));
		isDeclare=true;
		houseClaimRecordBeanList.clear();
		declareMySelfRecordBeanList.clear();
		houseClaimRecordAdapter.notifyDataSetChanged();
		declareConfirmInfoAdapter.notifyDataSetChanged();
		declareView.setVisibility(View.VISIBLE);
		claimView.setVisibility(View.GONE);
		page=0;
		maxPage=false;
		requestDeclareData();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Also re-enables load-more on both lists, which the response handlers may have turned
		// off.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat  df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				page = 0;
				declareMySelfRecordBeanList.clear();
				houseClaimRecordBeanList.clear();
				declareConfirmInfoAdapter.notifyDataSetChanged();
				houseClaimRecordAdapter.notifyDataSetChanged();
				maxPage = false;
				declareView.setPullLoadEnable(true);
				claimView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}

	// 上拉加载更多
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
		// Nothing is requested when maxPage is true; otherwise page advances before the request,
		// e.g. from 1 to 2 on load-more.
		if (maxPage) {
		} else {
			page++;
			// 根据当前tab区分请求类型
			if (isDeclare) {
				declareView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
				//申报信息请求
				requestDeclareData();
			}else{
				claimView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
				//认领数据请求
				requestClaimData();
			}
		}
	}

	/**
	 * 请求认领的数据
	 */
	@SuppressLint("HandlerLeak") 	private void requestClaimData(){
		Map<String, String> map=new HashMap<>();
		startNetworkRequest("200204", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 200:
						String result = bundle.getString("result");
						// 解析出数据进行显示
						List<HouseClaimRecordBean> list = (List) stringToJsonObject(result, new TypeToken<List<HouseClaimRecordBean>>() {
						}.getType());
						if (ObjectUtil.isNotEmpty(list)) {
							houseClaimRecordBeanList.addAll(list);
							houseClaimRecordAdapter.notifyDataSetChanged();
							// Fewer than 10 rows marks the last page; e.g. 6 rows are appended and
							// load-more is disabled.
							if (list.size()<10){
								claimView.setPullLoadEnable(false);
							}
						}else{
							claimView.setPullLoadEnable(false);
						}
						// The indicators are stopped whether or not rows came back.
						claimView.stopLoadMore();
						claimView.stopRefresh();
						break;
					case 300:
						String msg1 = bundle.getString("msg");
						toast(msg1);
						claimView.stopLoadMore();
						claimView.stopRefresh();
						// A failed request steps page back, e.g. from 3 to 2, so the next
						// load-more asks for the same page; page never goes below 0.
						if (page > 0) {
							page--;
						}
						break;
				}
			}
		});
	}

	/**
	 * 请求申报信息的管理的数据
	 */
	@SuppressLint("HandlerLeak")  private void requestDeclareData(){
		Map<String, String> map=new HashMap<>();
		// Handled the same way as requestClaimData but against the declaration list and view, so a
		// response only touches its own tab.
		startNetworkRequest("200008", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 200:
						String result = bundle.getString("result");
						//解析出数据进行显示
						List<DeclareMySelfRecordBean> list = (List) stringToJsonObject(result, new TypeToken<List<DeclareMySelfRecordBean>>() {
						}.getType());
						if (ObjectUtil.isNotEmpty(list)) {
							declareMySelfRecordBeanList.addAll(list);
							declareConfirmInfoAdapter.notifyDataSetChanged();
							if(list.size()<10){
								declareView.setPullLoadEnable(false);
							}
						}else{
							declareView.setPullLoadEnable(false);
						}
						declareView.stopLoadMore();
						declareView.stopRefresh();
						break;
					case 300:
						toast(bundle.getString("msg"));
						declareView.stopLoadMore();
						declareView.stopRefresh();
						if (page > 0) {
							page--;
						}
						break;
				}
			}
		});
	}
}
