/*
 * Shows the signed-in user's population registration requests in a pull-to-refresh list. Each
 * batch is fetched on a worker thread and applied on the UI thread. init binds the adapter to
 * mList, wires search, pull-to-refresh and load-more, and starts the first fetch. Every fetch path
 * starts an ApplyListThread, which posts request "600001" and hands the reply to applyListHandler.
 * The handler appends rows to mList and turns off load-more once a batch comes back short or
 * empty, while search and refresh clear mList before fetching again.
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
import com.zendetra.landlordmanage.adapter.MyApplyListAdapter;
import com.zendetra.landlordmanage.bean.ApplyDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResApply;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 人口登记页面
 */
public class ActivityPersonalApplyList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	/**
	 * The activity itself, used as the Context for the adapter, the loading dialog and the
	 * stored-user lookup inside ApplyListThread.
	 */
	ActivityPersonalApplyList mContext = this;

	private MyApplyListAdapter mApplyListAdapter;
	private PullToRefreshSwipeMenuListView mListView;
	/**
	 * The single list the adapter renders; search, refresh and applyListHandler change it, all on
	 * the UI thread.
	 */
	private List<ApplyDetail> mList = new ArrayList<ApplyDetail>();
	/**
	 * Only used to delay the refresh and load-more callbacks by 1000 ms on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Optional filter taken from the intent extras; it stays null when no extras are passed, and
	 * then no type is set on the request.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_apply_list);
		BaseApplication.getInstance().addActivity(this);
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.apply_list);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		
		initTitle("我的流动人口登记处理");
		init();
	}

	private void init() {
		Bundle b = this.getIntent().getExtras();
		if(b!=null)
			type = b.getString("type");
		// The adapter must exist before any fetch starts, because applyListHandler calls
		// notifyDataSetChanged on it.
		mApplyListAdapter = new MyApplyListAdapter(mContext, mList);
		mListView.setAdapter(mApplyListAdapter);
		mApplyListAdapter.notifyDataSetChanged();

		/** 设置是否能下拉刷新 **/
		mListView.setPullRefreshEnable(true);
		/** 设置是否能上拉获取更多 **/
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// List positions run one ahead of mList indexes, so position 0 has no entry and is
				// ignored; other positions currently trigger nothing.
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

				// Only the keyboard's search action is handled; returning false for other actions
				// leaves them to the default editor behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					page = 1;
					mList.clear();
					mApplyListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(true);
					LoadDialog.show(mContext);
					new Thread(new ApplyListThread()).start();
					return true;
				}
				return false;
			}
		});

		// The dialog opened here is dismissed by applyListHandler when either a 200 or a 300
		// message arrives.
		LoadDialog.show(mContext);
		new Thread(new ApplyListThread()).start();
	}

	private EditText et_keyword;

	/**
	 * Takes a View so it can serve as a click handler, and does the same reset as the search key:
	 * page 1, empty list, load-more re-enabled, then a fresh fetch.
	 */
	public void handler_search(View v) {
		maxPage = false;
		page = 1;
		mList.clear();
		mApplyListAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		LoadDialog.show(mContext);
		new Thread(new ApplyListThread()).start();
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
				// page is set to 0 because onLoad increments it before fetching, so the refreshed
				// fetch runs with page 1.
				page = 0;
				mList.clear();
				mApplyListAdapter.notifyDataSetChanged();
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
	 * Stops both list animations first so the header and footer settle, then fetches the next page
	 * only while maxPage is false.
	 */
	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		
		if (!maxPage) {
			++page;
			new Thread(new ApplyListThread()).start();
		}
	}

	class ApplyListThread implements Runnable {
		@Override
		public void run() {
			try {
				// Without a stored user or with a blank user id, no request is made and no message
				// is sent, so a dialog opened by search stays up.
				Userdata mUserData = getUserDataForSharedPreferences(mContext);
				if (mUserData != null && StringUtils.isNotBlank(mUserData.getUserid())) {
					ApplyDetail model = new ApplyDetail();
					if(StringUtils.isNotBlank(type))
						model.setType(type);
					// A typed keyword filters the list; a blank one sends none.
					String keyword = et_keyword.getText().toString();
					if(StringUtils.isNotBlank(keyword))
						model.setKeyWord(keyword);
					
					// The reply string goes to handlerCallback together with applyListHandler,
					// whose 200 branch reads it back from the bundle key "result".
					StringBuilder postDataParams = createRequestParameter("600001", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), postDataParams);
					
					handlerCallback(applyListHandler, result);
				}
			} catch (Exception e) {
				// Failures are printed and reported to applyListHandler as a 300 reply.
				e.printStackTrace();
				Message msg = applyListHandler.obtainMessage(300);
				Bundle data = new Bundle();
				data.putString("msg", "数据加载失败");
				msg.setData(data);
				applyListHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created together with the activity on the UI thread, so handleMessage runs there and may
	 * touch mList and the list view.
	 */
	Handler applyListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				ResApply res = (ResApply) stringToJsonObject(result,new TypeToken<ResApply>() {}.getType());
				if (res != null && res.getData() != null && res.getData().size() > 0) {
					mList.addAll(res.getData());
					mApplyListAdapter.notifyDataSetChanged();
					// A short batch marks the last page; for example, with pagesize at 10, a reply
					// of 7 rows is appended and load-more is switched off.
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
