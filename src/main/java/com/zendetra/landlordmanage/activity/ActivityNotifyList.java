/*
 * Lists notices in a pull-to-refresh list with paging. init binds NotifyListAdapter to the shared
 * mList and starts a first NotifyListThread, which posts a 300001 request and hands the response
 * to newsListHandler. The handler appends the returned items. Pull-down clears and restarts
 * paging, and pull-up advances page; both run after a one-second delay. Tapping a row opens
 * ActivityNotifyDetail with that notice's id.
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
import com.zendetra.landlordmanage.adapter.NotifyListAdapter;
import com.zendetra.landlordmanage.bean.NotifyDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.request.RequestBase;
import com.zendetra.landlordmanage.bean.response.ResNotify;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityNotifyList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	ActivityNotifyList mContext = this;
	private PullToRefreshSwipeMenuListView mListView;
	private NotifyListAdapter mNotifyListAdapter;
	/**
	 * Owned here and shared with the adapter. It is changed only by main-thread code (the handler
	 * and the mHandler runnables), never by worker threads.
	 */
	private List<NotifyDetail> mList = new ArrayList<NotifyDetail>();
	private Handler mHandler = new Handler();
	Handler newsListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200: {
				String result = bundle.getString("result");
				ResNotify resStationInfo = (ResNotify) stringToJsonObject(result, new TypeToken<ResNotify>() {
				}.getType());
				if (resStationInfo != null && resStationInfo.getData() != null && resStationInfo.getData().size() > 0) {
					// Appends rather than replaces; onRefresh empties the list before new pages
					// arrive.
					mList.addAll(resStationInfo.getData());
					mNotifyListAdapter.notifyDataSetChanged();
					// For example, with pagesize 10 and 7 items returned, load-more is switched
					// off because no further page is expected.
					if (resStationInfo.getData().size() < pagesize) {
						mListView.setPullLoadEnable(false);
					}
				} else {
					mListView.setPullLoadEnable(false);
				}
				break;
			}
			case 300: {
				String msg_str = bundle.getString("msg");
				toast(msg_str);
				// Rolls back the increment made by onLoad so the next load reuses the same page
				// value. page never drops below 1 here.
				if (page > 1) {
					page--;
				}
				break;
			}
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_list);
		BaseApplication.getInstance().addActivity(this);
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.notify_list);
		initTitle(R.string.title_notify);
		init();
	}

	private void init() {
		// The first load in init uses page 1 without going through onLoad.
		page = 1;
		mNotifyListAdapter = new NotifyListAdapter(mContext, mList);
		mListView.setAdapter(mNotifyListAdapter);
		mNotifyListAdapter.notifyDataSetChanged();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are offset by one from mList, so position 1 maps to index 0. The bounds
				// check ignores rows outside the list.
				int pos = position - 1;
				if (pos >= 0 && pos < mList.size()) {
					Bundle bundle = new Bundle();
					bundle.putString("id", mList.get(pos).getId());
					ChangeActivityFunc.enter_activity_slide(mContext, ActivityNotifyDetail.class, bundle);
				}
			}
		});
		new Thread(new NotifyListThread()).start();
	}

	/**
	 * 上拉、下拉
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				// Set to 0 because onLoad increments it, so the refresh fetches page 1 again.
				page = 0;
				mList.clear();
				mNotifyListAdapter.notifyDataSetChanged();
				// Reset so that onLoad is allowed to start a request.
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
		// Ends both pull animations before any new request is started.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// While maxPage is false, each call advances page and starts one request thread.
		if (!maxPage) {
			page++;
			new Thread(new NotifyListThread()).start();
		}
	}

	class NotifyListThread implements Runnable {

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					// Sent with no fields set, and the thread adds no page value itself.
					RequestBase model = new RequestBase();
					StringBuilder parameter = createRequestParameter("300001", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(newsListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
