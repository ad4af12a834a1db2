/*
 * Lists smart-electricity alarm records with pull-to-refresh and page-by-page loading. init reads
 * houseId and the record id, binds the adapter to mList, and starts the first request when either
 * id is non-blank. Pull-down and pull-up are each delayed by one second on mHandler and both end
 * in onLoad. Unless maxPage is set, onLoad raises page and starts an ElectricityAlarmRecordThread.
 * Each thread posts the request off the main thread, and its handler appends the parsed rows and
 * decides whether more pages can be loaded.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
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
import com.zendetra.landlordmanage.adapter.ElectricityAlarmRecordAdapter;
import com.zendetra.landlordmanage.bean.ElectricityAlarmInfoBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 智慧用电报警记录
 */
public class ElectricityAlarmRecordListActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

	/**
	 * Set at construction to the activity itself, so the adapter, dialogs and intents all use this
	 * instance.
	 */
	ElectricityAlarmRecordListActivity mContext = this;
	private PullToRefreshSwipeMenuListView mListView;
	/**
	 * Shared by the adapter and the request handler; rows are appended on each successful page and
	 * are cleared only on refresh.
	 */
	private List<ElectricityAlarmInfoBean> mList = new ArrayList<>();
	private ElectricityAlarmRecordAdapter adapter;
	private String houseId = "";
	public static final String ID = "ID";
	/**
	 * Sent as the "id" field of every page request.
	 */
	private String electricityId = "";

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
		// Keeps the header at a 524:1920 ratio of the screen width. With a width of 1080,
		// 1080*524=565920, and dividing by 1920 gives 294 after integer division; multiplying
		// first keeps the ratio from truncating to 0.
		params.height = width * 524 / 1920;
		rl_top.setLayoutParams(params);
		initTitle("智慧用电报警记录");
		init();
	}
	/**
	 * 接收上个页面传递的参数
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			houseId = bundle.getString("houseId");
			electricityId = bundle.getString(ID);
		}
		adapter = new ElectricityAlarmRecordAdapter(mContext, mList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not a data row. Position n maps to mList index n-1, so position 1
				// opens the first record.
				if (position - 1 >= 0) {
					ElectricityAlarmInfoBean model = mList.get(position - 1);
					Intent intent = new Intent();
					intent.setClass(mContext, ElectricityAlarmRecordDetailActivity.class);
					intent.putExtra(ElectricityAlarmRecordDetailActivity.ID, model.getId());
					startActivity(intent);
				}
			}
		});
		adapter.notifyDataSetChanged();
		// 开始下拉刷新
		mListView.setPullRefreshEnable(true);
		// 开始上拉加载
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// With neither id present, no request starts until the user pulls to refresh or to load
		// more.
		if (StringUtils.isNotBlank(houseId)||StringUtils.isNotBlank(electricityId)) {
			new Thread(new ElectricityAlarmRecordThread()).start();
		}
	}

	/**
	 * Created on the main thread during construction, so the delayed runnables and their list
	 * resets run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 设置更新时间
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				houseId = "";
				// Setting page to 0 here, plus the increment in onLoad, makes the refreshed
				// request page 1.
				page = 0;
				// Cleared before reloading so the new first page is not appended after the old
				// rows.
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
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		if (!maxPage) {
			page++;
			new Thread(new ElectricityAlarmRecordThread()).start();
		}
	}
	//智慧用电报警消息记录列表请求
	class ElectricityAlarmRecordThread implements Runnable {
		@Override
		public void run() {
			// The dialog is shown through runOnUiThread because run executes on the worker thread.
			runOnUiThread(new Runnable() { public void run() { LoadDialog.show(mContext); } });
			Map<String, String> map = new HashMap<>();
			map.put("id", electricityId);
			StringBuilder parameter = createRequestParameter("008010", map);
			// Blocking HTTP call, kept here off the main thread.
			String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
			handlerCallback(electricityAlarmRecordHandler, result);
		}

		/**
		 * Built as a field of the runnable, and the runnable is created on the main thread in init
		 * or onLoad, so messages are handled on the main looper and may touch views.
		 */
		@SuppressLint("HandlerLeak")
		Handler electricityAlarmRecordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				LoadDialog.dismiss();
				switch (msg.what) {
				case 200: //请求成功
					String result = bundle.getString("result");
					// Expects the result to be a JSON object with a "data" array; the array is
					// re-serialized and then mapped to beans.
					String data = new JsonParser().parse(result).getAsJsonObject().get("data").getAsJsonArray()
							.toString();
					List<ElectricityAlarmInfoBean> list = (List<ElectricityAlarmInfoBean>) stringToJsonObject(data,
							new TypeToken<List<ElectricityAlarmInfoBean>>() {
							}.getType());
					if (ObjectUtil.isNotEmpty(list)) {
						mList.addAll(list);
						adapter.notifyDataSetChanged();
					}
					// A page with fewer than 10 rows is taken as the last one and turns off
					// pull-up loading; a null list takes the else branch and leaves loading on.
					if (list != null && list.size() < 10) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					mListView.stopRefresh();
					mListView.stopLoadMore();
					break;
				case 300: //请求失败
					String msgs = bundle.getString("msg");
					toast(msgs);
					mListView.stopRefresh();
					mListView.stopLoadMore();
					// Undoes the increment from onLoad so the next pull retries the same page,
					// without letting page go below 1.
					if (page > 1) {
						page--;
					}
					break;
				}
			}
		};
	}
}
