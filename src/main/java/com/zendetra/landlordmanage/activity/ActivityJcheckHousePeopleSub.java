/*
 * Lists the rental residents of one house for an occupant check, filtered by a name keyword, and
 * submits the inspector's head count. The house id and a system check-in count arrive as intent
 * extras. Background Runnables post the requests and pass each reply to a Handler built on the
 * main thread, which updates the shared mList and the list view. Keyboard search, the search
 * button, pull-down refresh and pull-up load each reset or advance the page and maxPage fields
 * before starting another list request.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.zendetra.landlordmanage.adapter.PeopleListAdapter;
import com.zendetra.landlordmanage.bean.JcheckRecord;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResRoomRentMsg;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityJcheckHousePeopleSub extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	ActivityJcheckHousePeopleSub mContext = this;
	
	private PullToRefreshSwipeMenuListView mListView;
	/**
	 * Only the main thread changes mList: handlers append to it and search or refresh clear it.
	 * The adapter renders it directly, so each change is followed by notifyDataSetChanged.
	 */
	private List<RoomRentMsg> mList = new ArrayList<RoomRentMsg>();
	private PeopleListAdapter mPeopleListAdapter;
	private Handler mHandler = new Handler();
	
	private EditText et_keyword;
	private EditTextLinearLayout my_checkinnum;
	private TextViewLinearLayoutLeft my_syscheckinnum;
	
	private String houseId;
	/**
	 * Set by handler_submit just before JpeolpeSubThread starts, which then reads it for the
	 * request.
	 */
	private int npeoplenum;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_jcheck_house_people_sub);
		BaseApplication.getInstance().addActivity(this);
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.checkin_list);
		et_keyword = (EditText)findViewById(R.id.et_keyword);
		my_checkinnum = (EditTextLinearLayout)findViewById(R.id.my_checkinnum);
		my_syscheckinnum = (TextViewLinearLayoutLeft)findViewById(R.id.my_syscheckinnum);

		initTitle("流动人口检查");

		init();
	}

	private void init() {
		mPeopleListAdapter = new PeopleListAdapter(mContext, mList);
		mListView.setAdapter(mPeopleListAdapter);
		mPeopleListAdapter.notifyDataSetChanged();

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int count = arg2-1;
			}
		});
		
		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;  
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
                	// Paging is reset so the keyword search starts from the first page on an empty
                	// list; re-enabling pull-up undoes any earlier end-of-data disable.
                	maxPage = false;
    	    		page =1;
    	    		mList.clear();
    	    		mPeopleListAdapter.notifyDataSetChanged();
    	    		mListView.setPullLoadEnable(true);
                	LoadDialog.show(mContext);
					new Thread(new RoomRentListThread()).start();
                    handled = true;  
                } 
				return handled;
			}
		});
		
		// Without extras no first list load starts, so the list stays empty until a search.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			houseId = bundle.getString("houseId");
			String lgtCheckInNum = bundle.getString("lgtCheckInNum");
			if(StringUtils.isNotBlank(lgtCheckInNum)){
				my_syscheckinnum.setText(lgtCheckInNum);
			}
			// The initial load runs without showing the loading dialog.
			LoadDialog.dismiss();
			new Thread(new RoomRentListThread()).start();
		}	
	}
	
	public void handler_submit(View v){
		String checkinnum = my_checkinnum.getText();
		if(StringUtils.isBlank(checkinnum)){
			toast("请填写检查人数");
			return;
		}
		// isNumeric accepts only digits, so "12" passes while "-1", "1.5" and " 12" are rejected
		// before parsing.
		if(!StringUtils.isNumeric(checkinnum)){
			toast("请填写数字");
			return;
		}
		npeoplenum = ObjectUtil.strToInt(checkinnum, 0);
		LoadDialog.show(mContext);
		new Thread(new JpeolpeSubThread()).start();
	}
	
	public void handler_mobile(View v){
		// The tapped view's tag must hold that row's index in mList as an Integer.
		Integer tag = (Integer)v.getTag();
		RoomRentMsg model = mList.get(tag);
		if(StringUtils.isNotBlank(model.getMobile())){
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
	        startActivity(intent);
		}
	}

	public void handler_search(View v){
		maxPage = false;
		page =1;
		mList.clear();
		mPeopleListAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		LoadDialog.show(mContext);
		new Thread(new RoomRentListThread()).start();
	}

	/**
	 * Reports a network failure as what 300 with the text under "msg", the form both handlers read
	 * in their 300 branch.
	 */
	private void sendError(Handler handler) {
		Message message = handler.obtainMessage(300);
		Bundle data = new Bundle();
		data.putString("msg", "网络异常，请稍后重试");
		message.setData(data);
		handler.sendMessage(message);
	}
	
	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// After a one-second delay, page is set to 0 and the list cleared; onLoad then raises page
		// to 1 and fetches, so a refresh reloads from the first page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				page = 0;
				mList.clear();
				mPeopleListAdapter.notifyDataSetChanged();
				maxPage = false;
				mListView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000L);
	}

	/** 上拉加载 */
	@Override
	public void onLoadMore() {
		// Pull-up only waits a second and lets onLoad advance page, for example from 1 to 2,
		// unless maxPage is set.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000L);
	}

	/**
	 * Stops both list animations, then, unless maxPage is true, advances page and starts a list
	 * request.
	 */
	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();

		if (!maxPage) {
			page += 1;
			LoadDialog.dismiss();
			new Thread(new RoomRentListThread()).start();
		}
	}
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views and mList.
	 */
	Handler roomRentListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Bundle bundle = msg.getData();
        	// Any what, including the 0 sent when no user is stored, dismisses the loading dialog;
        	// only 200 and 300 do more.
        	LoadDialog.dismiss();
        	switch(msg.what){
	        	case 200:
	        		String result =  bundle.getString("result");
	        		ResRoomRentMsg resRoomRentMsg = (ResRoomRentMsg)stringToJsonObject(result,new TypeToken<ResRoomRentMsg>() {}.getType());
	        		// Rows are appended, so paging grows the list; a null or empty reply disables
	        		// pull-up loading.
	        		if(resRoomRentMsg != null && ObjectUtil.isNotEmpty(resRoomRentMsg.getData())){
	        			mList.addAll(resRoomRentMsg.getData());
	        			mPeopleListAdapter.notifyDataSetChanged();
	        			// A short page marks the end: with a pagesize of 10, a reply of 7 rows
	        			// disables pull-up loading.
	        			if(resRoomRentMsg.getData().size() < pagesize){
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
     * Posts houseId, plus the keyword as name when it is not blank, under code "600301". With no
     * stored user id it returns without a request. Exceptions are printed and reported to the
     * handler as code 300.
     */
    class RoomRentListThread implements Runnable {
    	@Override
    	public void run() {
    		try {
    			Userdata userdata = getUserDataForSharedPreferences(mContext);
    			// The negated isNotBlank means a blank user id also counts as no user.
    			if (userdata == null || !StringUtils.isNotBlank(userdata.getUserid())) {
    				roomRentListHandler.sendEmptyMessage(0);
    				return;
    			}
    			RoomRentMsg model = new RoomRentMsg();
    			model.setHouseId(houseId);
    			String keyword = et_keyword.getText().toString();
    			if(StringUtils.isNotBlank(keyword)){
    				model.setName(keyword);
    			}
    			StringBuilder parameter = createRequestParameter("600301", model);
    			String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
    			handlerCallback(roomRentListHandler,result);
    		} catch (Exception e) {
    			e.printStackTrace();
    			sendError(roomRentListHandler);
    		}
    	}
    }
    
    /**
     * Success returns result code 69 to the caller and closes the screen; a 300 only shows the
     * message, leaving the form open for another try.
     */
    Handler juniversalSubHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	LoadDialog.dismiss();
        	Bundle bundle = msg.getData();
        	switch(msg.what){
	        	case 200:
	        		toast("提交成功！");
	        		setResult(69);
	            	finish();
	        		break;
	        	case 300:
	        		String msgs = bundle.getString("msg");
	        		toast(msgs);
	        		break;
        	}
        }
    };
    
    /**
     * Sends houseId and npeoplenum under code "002002". With no stored user it sends what 0, which
     * only dismisses the dialog; exceptions become what 300.
     */
    class JpeolpeSubThread implements Runnable {
    	@Override
    	public void run() {
    		try {
    			Userdata userdata = getUserDataForSharedPreferences(mContext);
    			if (userdata == null || !StringUtils.isNotBlank(userdata.getUserid())) {
    				juniversalSubHandler.sendEmptyMessage(0);
    				return;
    			}
    			JcheckRecord jcheckRecord = new JcheckRecord();
    			jcheckRecord.setHouseId(houseId);
    			jcheckRecord.setNpeoplenum(npeoplenum);
    			StringBuilder parameter = createRequestParameter("002002", jcheckRecord);
    			String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
    			handlerCallback(juniversalSubHandler,result);
    		} catch (Exception e) {
    			e.printStackTrace();
    			sendError(juniversalSubHandler);
    		}
    	}
    }

}
