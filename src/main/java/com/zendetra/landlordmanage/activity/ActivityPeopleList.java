/*
 * Lists tenant check-in records in a pull-to-refresh list, filtered by a check-in type taken from
 * tapped views and by a name keyword, and lets the user dial a tenant or owner, open a record's
 * detail screen, or register a tenant as leaving. Each search path resets the paging fields
 * inherited from the base activity, clears mList and starts RoomRentListThread off the main
 * thread; the thread hands the server reply to roomRentListHandler, which appends rows on the main
 * thread. Checkout follows the same pattern: handler_checkout stores a row index in location,
 * handler_enter starts CheckoutThread, and checkoutHandler removes that row on success. mList is
 * shared by the adapter, the click handlers and both handlers.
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
import com.zendetra.landlordmanage.adapter.CpeopleListAdapter;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResRoomRentMsg;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 租客入住查询 
 */
public class ActivityPeopleList extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener{
	
	ActivityPeopleList mContext = ActivityPeopleList.this;
	
	private PullToRefreshSwipeMenuListView mListView;
	private CpeopleListAdapter mCpeopleListAdapter;
	private EditText et_keyword;
	
	/**
	 * Never reassigned; rows are only added, cleared or removed in place, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<RoomRentMsg> mList = new ArrayList<RoomRentMsg>();
	
	/**
	 * Check-in type sent with every list request; it stays empty until onSelectPeopleTypeEvent
	 * sets it from the tapped view's tag.
	 */
	private String selectPeopleType = "";
	
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_people_list);
		BaseApplication.getInstance().addActivity(this);
		initTitle("租客入住查询");
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.people_list);
		et_keyword = (EditText)findViewById(R.id.et_keyword);
		init();
	}

	/**
	 * The tapped view's tag must hold a String check-in type, or the cast throws. The query
	 * restarts at page 1 with an empty list, so rows from the old filter are not mixed with the
	 * new ones.
	 */
	public void onSelectPeopleTypeEvent(View view){
		selectPeopleType = (String)view.getTag();
		maxPage = false;
		mListView.setPullLoadEnable(true);
		page = 1;
		mList.clear();
		mCpeopleListAdapter.notifyDataSetChanged();
		LoadDialog.show(mContext);
		new Thread(new RoomRentListThread()).start();
	}
	
	// 初始化
	private void init(){
		baiduInit();
		mCpeopleListAdapter = new CpeopleListAdapter(mContext,mList);
		mListView.setAdapter(mCpeopleListAdapter);
        mCpeopleListAdapter.notifyDataSetChanged();
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions are offset by one against mList: position 3 opens mList.get(2), and
				// position 0 gives -1 and opens nothing. This writes the same location field that
				// checkout uses.
				location = arg2 - 1;
				if(location >= 0){
					RoomRentMsg roomRentMsg = mList.get(location);
					Bundle bundle = new Bundle();
					bundle.putString("id", roomRentMsg.getId());
					bundle.putString("roomId", roomRentMsg.getRoomId());
					bundle.putString("roomNum", roomRentMsg.getRoomNum());
					bundle.putString("houseId", roomRentMsg.getHouseId());
					ChangeActivityFunc.enter_activity_slide(mContext, ActivityPeopleDetail.class, bundle);
			}
		}
		});
        
        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
        	@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        	{
        		boolean flag = false;
                // Only the keyboard's search action triggers a reload; returning false for other
                // actions leaves them to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                	maxPage = false;
            		mListView.setPullLoadEnable(true);
            		page = 1;
            		mList.clear();
            		mCpeopleListAdapter.notifyDataSetChanged();
            		LoadDialog.show(mContext);
            		new Thread(new RoomRentListThread()).start();
                	flag = true;
                }
                return flag;
            }
        });
        
        // The first load runs with an empty check-in type.
        LoadDialog.show(mContext);
        new Thread(new RoomRentListThread()).start();
        
	}
	
	/**
	 * Runs off the main thread and passes the reply to roomRentListHandler. When no stored user or
	 * user id exists, it returns without posting anything.
	 */
	class RoomRentListThread implements Runnable{
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if(userdata !=null && StringUtils.isNotBlank(userdata.getUserid())){
					RoomRentMsg model = new RoomRentMsg();
					model.setCheckinType(selectPeopleType);
					
					// A blank keyword leaves name unset, so the request is filtered by check-in
					// type only.
					String name = et_keyword.getText().toString();
					if(StringUtils.isNotBlank(name)){
						model.setName(name);
					}
					StringBuilder parameter = createRequestParameter("600401", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(roomRentListHandler, result);
					}
			} catch (Exception e) {
				// Any exception, including one thrown by doPost, is reported to
				// roomRentListHandler with a network error message.
				e.printStackTrace();
				sendFailure(roomRentListHandler, "网络异常，请稍后重试");
			}
		}
	}
	
	/**
	 * Runs on the main thread. Code 200 carries the JSON reply under result and code 300 carries
	 * an error under msg; both close the loading dialog first.
	 */
	Handler roomRentListHandler = new Handler(){
		public void handleMessage(Message msg) {
			final Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				ResRoomRentMsg resHouse = (ResRoomRentMsg) stringToJsonObject(result, new TypeToken<ResRoomRentMsg>(){}.getType());
				if(resHouse != null && ObjectUtil.isNotEmpty(resHouse.getData())){
					mList.addAll(resHouse.getData());
					mCpeopleListAdapter.notifyDataSetChanged();
					// A short page ends paging. If pagesize were 10, a reply of 7 rows would
					// disable pull-to-load-more, while a reply of 10 rows would leave it on.
					if(resHouse.getData().size() < pagesize){
						mListView.setPullLoadEnable(false);
					}
				}else{
					// A missing or empty data list is also treated as the end of the results.
					mListView.setPullLoadEnable(false);
					mCpeopleListAdapter.notifyDataSetChanged();
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				// Undoes the increment made by onLoad, so the next load-more asks for the same
				// page again; page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				break;
			}
		}
	};
	
	/**
	 * Button counterpart of the keyboard search, with the same reset-and-reload steps.
	 */
	public void handler_search(View v){
		maxPage = false;
		mListView.setPullLoadEnable(true);
		page = 1;
		mList.clear();
		mCpeopleListAdapter.notifyDataSetChanged();
		LoadDialog.show(mContext);
		new Thread(new RoomRentListThread()).start();
	}
	
	public void handler_mobile(View v){
		// The view's tag must be an Integer index into mList. ACTION_DIAL only fills the number
		// into the dialer and does not place the call, and a blank number opens nothing.
		Integer tag = (Integer)v.getTag();
		RoomRentMsg model =  mList.get(tag);
		if(StringUtils.isNotBlank(model.getMobile()))
		{
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
			startActivity(intent);
		}
	}
	
	public void handler_owermobile(View v){
		int tag = (Integer)v.getTag();
		RoomRentMsg model =  mList.get(tag);
		if(StringUtils.isNotBlank(model.getOwerMobile()))
		{
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getOwerMobile()));
			startActivity(intent);
		}
	}

	/**
	 * Index of the row a pending checkout refers to; list item clicks also overwrite it.
	 */
	private int location;
	public void handler_checkout(View v){
		location = (Integer)v.getTag();
		// Only a tag within mList's bounds opens the confirmation dialog; handler_enter later
		// reads the row at this index.
		if(location >= 0 && mList.size() > location)
		{
			enter_cancel_dialog(mContext, "是否登记该用户离开");
		}
	}
	
	public void handler_cancel(View v){
		dialog_enter_cancel.dismiss();
	}
	
	public void handler_enter(View v){
		dialog_enter_cancel.dismiss();
		CheckoutThread checkoutThread = new CheckoutThread();
		// The row object itself is handed to the thread, which writes coordinates and the updating
		// user onto it before sending.
		checkoutThread.model = mList.get(location);
		LoadDialog.show(mContext,"正在提交...");
		new Thread(checkoutThread).start();
	}
	
	
	class CheckoutThread implements Runnable{
		public RoomRentMsg model;
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if(userdata !=null && StringUtils.isNotBlank(userdata.getUserid()))
				{
					// Coordinates are attached only when mLatLng is set; otherwise the request
					// carries none.
					if(mLatLng != null){
						model.setLat(mLatLng.latitude+"");
						model.setLng(mLatLng.longitude+"");
					}
					model.setUpdateUser(userdata.getUserid());
					StringBuilder parameter = createRequestParameter("600003", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(checkoutHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(checkoutHandler, "网络异常，请稍后重试");
			}
		}
	}
	
	/**
	 * On code 200 this removes the mList entry at location, the index stored before the dialog was
	 * confirmed.
	 */
	Handler checkoutHandler = new Handler(){
		public void handleMessage(Message msg) {
			final Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("处理成功");
				mList.remove(location);
				mCpeopleListAdapter.notifyDataSetChanged();
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};
	
	@Override
    public void onRefresh() {
        // After a one-second delay this stamps the refresh time, sets page to 0 and clears the
        // list. onLoad then increments page, so the reload asks for page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                        Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(),
                        df.format(new Date()));
                page = 0;
                mList.clear();
                mCpeopleListAdapter.notifyDataSetChanged();
                maxPage = false;
                mListView.setPullLoadEnable(true);
                onLoad();

            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Delayed by one second, like onRefresh. onLoad increments page, for example from 2 to 3,
        // and fetches that page, whose rows are appended.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    /**
     * Stops both pull animations before the fetch, so no loading dialog or indicator is shown
     * during these reloads. The fetch starts only while maxPage is false.
     */
    private void onLoad() {
        mListView.setRefreshTime(RefreshTime
                .getRefreshTime(getApplicationContext()));
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (!maxPage) {
            page++;
            new Thread(new RoomRentListThread()).start();
        }
    }
}
