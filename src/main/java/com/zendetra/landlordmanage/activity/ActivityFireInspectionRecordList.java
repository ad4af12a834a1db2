/*
 * Shows a paged, searchable list of fire inspection records and opens the detail screen for a
 * tapped record. Filters come from the launching intent's extras (department code, status, house
 * id) plus the keyword field. A RecordListThread builds the request, posts it over HTTP off the
 * main thread, and hands the response to recordListHandler, which appends the page to mList or
 * toasts the error. Search, pull-to-refresh and load-more all go through the inherited page and
 * maxPage fields: search and refresh clear the list and restart at page 1, and load-more moves to
 * the next page.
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
 * 防火检查列表
 */
public class ActivityFireInspectionRecordList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener{
	/**
	 * Activity reference passed as the context to the adapter, the loading dialog, navigation and
	 * the shared-preferences lookup.
	 */
	ActivityFireInspectionRecordList mContext = ActivityFireInspectionRecordList.this;
	
	private PullToRefreshSwipeMenuListView mListView;
	/**
	 * Backing list shared with the adapter; pages are appended to it, and it is cleared before a
	 * new search or refresh. It is changed only in main-thread callbacks.
	 */
	private List<InvestigationDetail> mList = new ArrayList<InvestigationDetail>();
	private FireCheckListAdapter mFireCheckListAdapter;
	private Handler mHandler = new Handler();
	private EditText ed_keyword;
	/**
	 * Filter values copied from the intent extras; they stay null when there are no extras, and
	 * blank ones are left off the request model.
	 */
	private String departmentCode;
	private String status;
	private String houseId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firecheck_record_list);
		
		BaseApplication.getInstance().addActivity(this);
        
		initTitle("检查记录");
		
		mListView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.record_list);
		ed_keyword = (EditText) findViewById(R.id.et_keyword);
		
		init();
	}
	
	private void init(){
		Bundle bundle = this.getIntent().getExtras();
        
		if(bundle!=null){
			departmentCode = bundle.getString("departmentCode");
			status = bundle.getString("status");
			houseId = bundle.getString("houseId");
		}
		
		// The first request, started at the end of init, loads page 1.
		page = 1;
		mFireCheckListAdapter = new FireCheckListAdapter(mContext, mList);
	    	
    	mListView.setAdapter(mFireCheckListAdapter);
    	mFireCheckListAdapter.notifyDataSetChanged();

    	mListView.setPullRefreshEnable(true);
    	mListView.setPullLoadEnable(true);
    	mListView.setXListViewListener(this);
    	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Positions are shifted by one relative to mList: position 1 maps to mList.get(0),
				// and position 0 or any index past the list end is ignored.
				int count = position - 1;
				
				if(count>=0 && count < mList.size()){				
					InvestigationDetail model = mList.get(count);
					String inspectionId = model.getId();
					
					Bundle bundle = new Bundle();
					bundle.putString("id", inspectionId);
					
					bundle.putString("houseId", model.getHouseId());
					bundle.putString("address", model.getAddress());
					
			        ChangeActivityFunc.enter_activity_slide(mContext, ActivityFireInspectionDetail.class,bundle);
				}
			}
		});
    	
		ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action, so the listener consumes that action
				// and leaves every other editor action unhandled.
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					mListView.setPullLoadEnable(true);
					page = 1;
					mList.clear();
					LoadDialog.show(mContext);
					new Thread(new RecordListThread()).start();
					flag = true;
				}
				return flag;
			}
		});
		
		new Thread(new RecordListThread()).start();
	}
	
	// 查询
	public void handler_search(View v){
		// Same reset as the keyboard search action: page 1, empty list, load-more re-enabled, and
		// a loading dialog until the response arrives.
		maxPage = false;
		mListView.setPullLoadEnable(true);
		page = 1;
		mList.clear();
		LoadDialog.show(mContext);
		new Thread(new RecordListThread()).start();
	}
	
	public void handler_mobile(View v){
	}
	
	/**
	 * Delivers results on the thread that created the activity. What 200 carries the raw response
	 * under "result", and what 300 carries an error text under "msg".
	 */
	Handler recordListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			// Dismissed for every message, success or failure.
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				ResInvestigation resHouse = (ResInvestigation)BaseActivity.stringToJsonObject(result, new TypeToken<ResInvestigation>() {}.getType());
				
				if(resHouse!=null && resHouse.getData()!=null && resHouse.getData().size()>0){
					mList.addAll(resHouse.getData());
					mFireCheckListAdapter.notifyDataSetChanged();
					
					// A short page means the last page was reached: with pagesize 10, a reply with
					// 7 records turns load-more off.
					if(resHouse.getData().size()<pagesize){
						mListView.setPullLoadEnable(false);
					}
				}else{
					mFireCheckListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(false);
				}
				
				break;
			case 300:
				mFireCheckListAdapter.notifyDataSetChanged();
				String msgs = bundle.getString("msg");
				toast(msgs);
				// Moves the counter back so the next load-more asks for the failed page again;
				// page 1 is never decremented.
				if (page > 1) {
					page--;
				}
				break;
			}
		}
	};
	
	@Override
	public void onRefresh() {
		// Runs on the main thread after one second; page is set to 0 so that the increment in
		// onLoad requests page 1.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	
        		final SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        		RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
            	
            	page = 0;
            	mList.clear();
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
	
	/**
	 * Ends both the refresh and load-more indicators, then requests the next page unless maxPage
	 * is set.
	 */
	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		
		if(!maxPage){
			page++;
			new Thread(new RecordListThread()).start();
		}
	}
	
	//检查记录
	class RecordListThread implements Runnable{
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
	            // The request is sent only when a stored user with a non-blank user id exists.
	            if(userdata!=null && StringUtils.isNotBlank(userdata.getUserid())){
	            	InvestigationDetail model = new InvestigationDetail();
	            	
	            	String keyword = ed_keyword.getText().toString();
					if(StringUtils.isNotBlank(keyword)){
						model.setAddress(keyword);
					}
					
					if(StringUtils.isNotBlank(status)){
						model.setStatus(status);
					}
					
					if(StringUtils.isNotBlank(houseId)){
						model.setHouseId(houseId);
					}

					if(StringUtils.isNotBlank(departmentCode)){
						model.setDepartmentCode(departmentCode);
					}
					
	            	// Builds the parameters from the filter model with the request code "500005"
	            	// and posts them. The response is then passed to recordListHandler.
	            	StringBuilder parameter = createRequestParameter("500005", model);
	            	String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
	    			handlerCallback(recordListHandler, result);
	            }
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while building or posting the request reaches the handler as a
				// what-300 message with a failure text, which the handler shows as a toast.
				Message errMsg = recordListHandler.obtainMessage(300);
				Bundle errData = new Bundle();
				errData.putString("msg", "查询失败");
				errMsg.setData(errData);
				recordListHandler.sendMessage(errMsg);
			}
		}
	}
}
