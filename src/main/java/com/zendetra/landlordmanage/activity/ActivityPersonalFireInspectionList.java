/*
 * Lists fire inspection records in a pull-to-refresh list, optionally narrowed by an organisation
 * code and statistics id passed in the intent. onCreate sizes the header banner from the screen
 * width, reads the intent extras, then runs init, which binds FireCheckListAdapter to mList and
 * starts the first FirecheckListThread. Each fetch sends the keyword as an address filter and
 * picks request "500016" or "500101", depending on whether a code was passed. firecheckListHandler
 * appends results and disables load-more on a short or empty batch. Tapping a row opens
 * ActivityFireInspectionDetail with that record's id, house id and address.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.FireCheckListAdapter;
import com.zendetra.landlordmanage.bean.InvestigationDetail;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResInvestigation;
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
 * 消防检查列表页面
 */
public class ActivityPersonalFireInspectionList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	/**
	 * The activity itself, passed as the Context to the adapter, the dialog, the prefs lookup and
	 * the detail-screen launcher.
	 */
	ActivityPersonalFireInspectionList mContext = this;

	private FireCheckListAdapter mFireCheckListAdapter;
	private PullToRefreshSwipeMenuListView mListView;
	/**
	 * Backing list shared by the adapter, the click listener and firecheckListHandler; it is only
	 * changed on the UI thread.
	 */
	private List<InvestigationDetail> mList = new ArrayList<InvestigationDetail>();
	private Handler mHandler = new Handler();
	public static final String CODE = "CODE";
	/**
	 * Organisation code from the intent; it defaults to an empty string when extras exist but
	 * carry no "code", which selects the department-based request.
	 */
	private String code;
	/**
	 * Only sent together with a non-blank code.
	 */
	private String statisticsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list);
		BaseApplication.getInstance().addActivity(this);
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.apply_list);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		
		RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int screenWidth = mDisplay.getWidth();
		// The cast requires rl_top's parent to be a LinearLayout; any other parent layout makes
		// this throw a ClassCastException.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rl_top.getLayoutParams();
		// Keeps the banner at a 524:1920 height-to-width ratio with integer division; for example,
		// a 1080 px wide screen gives 1080*524/1920 = 294 px.
		linearParams.height = (screenWidth*524)/1920;
		rl_top.setLayoutParams(linearParams);
		
		initTitle("我的消防检查");
		getIntentData();
		init();
	}

	private EditText et_keyword;
    
    /**
     * Runs after the default title is set, so a non-blank "title" extra replaces it.
     */
    private void getIntentData(){
    	Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			code=bundle.getString("code","");
			statisticsid=bundle.getString("statisticsid");
			String title = bundle.getString("title","");
			if(StringUtils.isNotBlank(title))
				initTitle(title);
		}
    }

	private void init() {
		mFireCheckListAdapter = new FireCheckListAdapter(mContext, mList);
		mListView.setAdapter(mFireCheckListAdapter);
		mFireCheckListAdapter.notifyDataSetChanged();

		/** 设置是否能下拉刷新 **/
		mListView.setPullRefreshEnable(true);
		/** 设置是否能上拉获取更多 **/
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
				int pos = position - 1;
				// Positions run one ahead of mList indexes, and both bounds are checked before
				// mList.get, so a header or footer row opens nothing.
				if (pos < 0 || pos >= mList.size())
					return;
				InvestigationDetail model = mList.get(pos);
				String id = model.getId();				
				Bundle bundle = new Bundle();				
				bundle.putString("id", id);
				bundle.putString("houseId",model.getHouseId());
				bundle.putString("address", model.getAddress());
				// The detail screen receives only these three extras.
				ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionDetail.class, bundle);
			}
		});

		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					page = 1;
					mList.clear();
					mFireCheckListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(true);
					LoadDialog.show(mContext);
					new Thread(new FirecheckListThread()).start();
					return true;
				}
				return false;
			}
		});

		// No loading dialog is shown for this first fetch, though firecheckListHandler still calls
		// dismiss when the reply arrives.
		new Thread(new FirecheckListThread()).start();
	}
	
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat(
						"MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(),df.format(new Date()));
				// Set to 0 so that onLoad's increment makes the refreshed fetch request page 1.
				page = 0;
				mList.clear();
				mFireCheckListAdapter.notifyDataSetChanged();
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
	 * Ends both list animations, then fetches the next page only while maxPage is false.
	 */
	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		
		if (!maxPage) {
			++page;
			new Thread(new FirecheckListThread()).start();
		}
	}

	/**
	 * Click-handler form of the search action, with the same reset to page 1, an empty list and
	 * load-more enabled.
	 */
	public void handler_search(View v) {
		maxPage = false;
		page = 1;
		mList.clear();
		mFireCheckListAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		LoadDialog.show(mContext);
		new Thread(new FirecheckListThread()).start();
	}

	class FirecheckListThread implements Runnable {
		@Override
		public void run() {
			try {
				// If no user with a non-blank id is stored, nothing is sent and no message is
				// posted, so an open dialog is never dismissed.
				Userdata mUserData = getUserDataForSharedPreferences(mContext);
				if (mUserData != null && StringUtils.isNotBlank(mUserData.getUserid())) {
					InvestigationDetail model = new InvestigationDetail();
					String text = ActivityPersonalFireInspectionList.this.et_keyword.getText().toString();
					if(StringUtils.isNotBlank(text)){
						model.setAddress(text);
					}
					String fun="";
					// With a code, the query is scoped to that organisation and statistics id and
					// uses "500016". Otherwise it falls back to the signed-in user's own org code
					// as the department, using "500101".
					if(StringUtils.isNotBlank(code)){
						model.setOrgCode(code);
						model.setStatisticsid(statisticsid);
						fun="500016";
					}else{
						model.setDepartmentCode(mUserData.getOrgCode());
						fun="500101";
					}

					StringBuilder postDataParams = createRequestParameter(fun, model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), postDataParams);
					handlerCallback(firecheckListHandler, result);
				}
			} catch (Exception e) {
				// Failures are printed and reported to firecheckListHandler as a 300 reply.
				e.printStackTrace();
				Message msg = firecheckListHandler.obtainMessage(300);
				Bundle data = new Bundle();
				data.putString("msg", "网络请求失败");
				msg.setData(data);
				firecheckListHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Built on the UI thread with the activity, so results are applied there; every message first
	 * dismisses the loading dialog.
	 */
	Handler firecheckListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				ResInvestigation res = (ResInvestigation) stringToJsonObject(result,new TypeToken<ResInvestigation>() {}.getType());
				if (res != null && res.getData() != null && res.getData().size() > 0) {
					mList.addAll(res.getData());
					mFireCheckListAdapter.notifyDataSetChanged();
					
					// Fewer rows than pagesize means no further page; for example, with pagesize
					// at 10, a batch of 4 disables load-more after appending.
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
