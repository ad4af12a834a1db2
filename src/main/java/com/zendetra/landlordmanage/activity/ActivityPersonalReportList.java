/*
 * Displays the signed-in user's problem reports in a pull-to-refresh list, loading batches on a
 * worker thread and applying them on the UI thread. init binds ReportListAdapter to mList, wires
 * search, refresh and load-more, and starts the first ReportListThread. Each thread posts request
 * "700002" with the keyword as an address filter and hands the reply to reportListHandler. The
 * handler appends rows and disables load-more when a batch is shorter than pagesize or empty.
 * Search and refresh clear mList and re-enable load-more before fetching again.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ReportListAdapter;
import com.zendetra.landlordmanage.bean.ProblemReport;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResReport;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 问题上报页面
 */
public class ActivityPersonalReportList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	/**
	 * The activity itself, used as the Context for the adapter, the dialog and the stored-user
	 * lookup.
	 */
	ActivityPersonalReportList mContext = this;

	private ReportListAdapter mReportListAdapter;
	private PullToRefreshSwipeMenuListView mListView;
	/**
	 * Backing list for the adapter; it is cleared by search and refresh and extended by
	 * reportListHandler, all on the UI thread.
	 */
	private List<ProblemReport> mList = new ArrayList<ProblemReport>();
	/**
	 * Delays refresh and load-more handling by 1000 ms on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_list);
		BaseApplication.getInstance().addActivity(this);
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.apply_list);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		initTitle("我的问题上报");
		
		init();
	}

	private void init() {
		mReportListAdapter = new ReportListAdapter(mContext, mList);
		mListView.setAdapter(mReportListAdapter);
		mReportListAdapter.notifyDataSetChanged();

		/** 设置是否能下拉刷新 **/
		mListView.setPullRefreshEnable(true);
		/** 设置是否能上拉获取更多 **/
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions are one ahead of mList indexes, so position 0 is skipped; other rows
				// currently do nothing when tapped.
				int pos = position - 1;
				if (pos < 0) {
					return;
				}
			}

		});
		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the search action starts a new query; other editor actions return false and
				// keep their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					page = 1;
					mList.clear();
					mReportListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(true);
					LoadDialog.show(mContext);
					new Thread(new ReportListThread()).start();
					return true;
				}
				return false;
			}
		});

		// The first load opens no dialog, yet reportListHandler still calls dismiss on reply.
		new Thread(new ReportListThread()).start();
	}

	private EditText et_keyword;

	/**
	 * Same reset as the keyboard search, usable as a click handler: page 1, empty list, load-more
	 * on, dialog shown, fetch started.
	 */
	public void handler_search(View v) {
		maxPage = false;
		page = 1;
		mList.clear();
		mReportListAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		LoadDialog.show(mContext);
		new Thread(new ReportListThread()).start();
	}

	/**
	 * 重新获取页面的数据
	 */
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat(
						"MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(),df.format(new Date()));
				// onLoad increments page before fetching, so starting from 0 makes the refreshed
				// request page 1.
				page = 0;
				mList.clear();
				mReportListAdapter.notifyDataSetChanged();
				maxPage = false;
				mListView.setPullLoadEnable(true); /** 下拉更新后允许上拉刷新 */
				onLoad();
			}
		}, 1000);
	}

	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Stops the header and footer animations first, then fetches the next page only while maxPage
	 * is false.
	 */
	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		
		if (!maxPage) {
			++page;
			new Thread(new ReportListThread()).start();
		}
		
		
	}

	class ReportListThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata mUserData = getUserDataForSharedPreferences(mContext);
				// When no user with a non-blank id is stored, no request is made and no message is
				// sent, so a dialog opened by search remains visible.
				if (mUserData != null && StringUtils.isNotBlank(mUserData.getUserid())) {
					ProblemReport model = new ProblemReport();
					// The keyword is read when the request is built; a blank field sends no
					// address filter.
					String address = et_keyword.getText().toString();
					if(StringUtils.isNotBlank(address))
						model.setAddress(address);

					StringBuilder postDataParams = createRequestParameter("700002", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),postDataParams);
					
					// reportListHandler's 200 branch reads this reply back from the bundle key
					// "result".
					handlerCallback(reportListHandler, result);
				}
			} catch (Exception e) {
				// Failures are printed and passed to reportListHandler as a 300 reply.
				e.printStackTrace();
				Message errMsg = reportListHandler.obtainMessage(300);
				Bundle errData = new Bundle();
				errData.putString("msg", "网络请求失败");
				errMsg.setData(errData);
				// sendToTarget delivers to reportListHandler, the handler the message was obtained
				// from.
				errMsg.sendToTarget();
			}
		}
	}

	/**
	 * Created with the activity on the UI thread, so list and adapter changes in handleMessage
	 * happen there; each message first dismisses the dialog.
	 */
	Handler reportListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				ResReport res = (ResReport) stringToJsonObject(result,new TypeToken<ResReport>() {}.getType());
				if (res != null && res.getData() != null && res.getData().size() > 0) {
					mList.addAll(res.getData());
					mReportListAdapter.notifyDataSetChanged();
					// A batch shorter than pagesize is treated as the last one; for example, with
					// pagesize at 10, a reply of 3 rows is appended and load-more is turned off.
					if(res.getData().size()<pagesize){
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
		};
	};
}
