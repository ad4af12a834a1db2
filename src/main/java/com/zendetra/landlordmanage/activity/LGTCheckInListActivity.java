/*
 * Shows the rental-registration records of one house in a pull-to-refresh, load-more list, and
 * lets the user search them by ID-card number, open a record to edit it, register a new person by
 * room, or mark a person as having left. The house and optional room come in the launch extras,
 * and the house's rooms are copied into roomList. RequestLGTCheckInData posts the list query on a
 * worker thread, and lgtCheckInListHandler appends the results on the UI thread. Inherited paging
 * state (page, maxPage, pagesize) is advanced before each fetch and rolled back on failure. Child
 * screens report back through onActivityResult, which reloads the list, records a departure or
 * re-fetches the house's rooms.
 */
package com.zendetra.landlordmanage.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import com.zendetra.landlordmanage.adapter.LGTCheckInAdapter;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：    流管通登记人员列表
 */
public class LGTCheckInListActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	/**
	 * Extra keys also used by the child screens below when passing the house and room on.
	 */
	public final static String HOUSE_DETAIL = "HOUSE_DETAIL";
	public final static String ROOM_DETAIL = "ROOM_DETAIL";
	
	LGTCheckInListActivity mContext = this;
	private PullToRefreshSwipeMenuListView mListView;
	private List<LGTCheckInBean> mList = new ArrayList<LGTCheckInBean>();
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();
	private LGTCheckInAdapter adapter;
	
	private EditText et_keyword;
	private String houseId;
	private Handler mHandler = new Handler();
	private HouseDetailBean houseDetailBean;
	/**
	 * Room passed in at launch; when set, onIdentityCheckEvent skips the room picker and goes
	 * straight to that room.
	 */
	private RoomDetailBean roomDetailBean;
    /**
     * Index into mList of the person chosen in onLeftEvent, kept across the confirm dialog and the
     * reason picker until leftPeopleEvent uses it.
     */
    private int selectPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lgt_people_registration);
		BaseApplication.getInstance().addActivity(this);
		
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.checkin_list);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		
		initTitle("流管通登记");
		getIntentData();
		init();
	}
	
	@SuppressWarnings("unchecked")
	private void getIntentData(){
		// A missing bundle leaves houseDetailBean null without finishing, and finish() does not
		// stop onCreate from going on to init, which is why init null-checks the house.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			houseDetailBean = (HouseDetailBean)bundle.getSerializable(HOUSE_DETAIL);
			roomDetailBean = (RoomDetailBean)bundle.getSerializable(ROOM_DETAIL);
			if(houseDetailBean==null){
				toast("请重新获取房间信息");
				finish();
			}
		}
	}
	
	@Override
	public void handler_back(View view) {
		// Result code 1 is returned to the launching screen on back navigation.
		setResult(1);
		finish();
	}

	private void init() {
		adapter = new LGTCheckInAdapter(mContext, mList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List view positions are one ahead of mList here, so row position 1 maps to mList
				// index 0.
				String id2 = mList.get(position-1).getId();
				LoadDialog.show(mContext);
				GSONBean model = new GSONBean();
				model.setId(id2);
				// Request 007006 fetches the full record by id before the edit screen opens,
				// rather than passing the list row as is.
				startNetworkRequest("007006", model, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						Bundle bundle;
						bundle = msg.getData();
						LoadDialog.dismiss();
						switch (msg.what) {
						case 200:
							String jsonStr = bundle.getString("result");
							LGTCheckInBean bean = (LGTCheckInBean) stringToJsonObject(jsonStr,new TypeToken<LGTCheckInBean>() {}.getType());
							if (bean != null) {
								Intent intent = new Intent();
								intent.setClass(mContext, LGTCheckInActivity.class);
								intent.putExtra("CHECK_IN_DATA", bean);
								intent.putExtra("HOUSE_DETAIL", houseDetailBean);
								intent.putExtra("OPERATION_MODIFY", true);
								// Looks up the room by the record's roomId in this house's rooms,
								// and passes null if it is not found.
								intent.putExtra("ROOM_DETAIL", getRoomDetail(bean.getRoomId()));
								startActivityForResult(intent,1);
							}
							break;
						case 300:
							String msg_error = bundle.getString("msg");
							toast(msg_error);
							break;
						}
					}
				});
			}
		});
		et_keyword.setHint("请输入要查询的身份证号");
		et_keyword.setKeyListener(TextUtils.getIDCardKeyListener());
		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// A search starts from page 1 with an empty list and re-enables load-more; the
				// keyword itself is read from et_keyword inside RequestLGTCheckInData.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					maxPage = false;
					mListView.setPullLoadEnable(true);
					page = 1;
					mList.clear();
					LoadDialog.show(mContext);
					new Thread(new RequestLGTCheckInData()).start();
					flag = true;
				}
				return flag;
			}
		});
		
		// These null checks cover launches where getIntentData found no house.
		if(houseDetailBean!=null){
			houseId = houseDetailBean.getId();
		}
		if(houseDetailBean!=null && houseDetailBean.getRooms()!=null){
			roomList.addAll(houseDetailBean.getRooms());
		}
		// Initial load runs without touching page, so it uses whatever value page already has.
		LoadDialog.show(mContext);
		new Thread(new RequestLGTCheckInData()).start();
	}
	
	
	public void handler_mobile(View v){
		String mobile = ((TextView)v).getText().toString();
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)); 
        startActivity(intent);
	}
	
	/** 选择房间点击事件 */
	public void handler_list_item_select(View v){
		// Tag is the room's index in roomList; the range check drops a tag that does not point
		// into the current list.
		dialog_show_roomlist.dismiss();
		Integer tag = (Integer) v.getTag();
		if(tag>=0 && tag<roomList.size()){
			RoomDetailBean roomDetailBean = roomList.get(tag);
			Intent intent = new Intent(mContext, LGTIdentityCheckActivity.class);
			intent.putExtra("ROOM_DETAIL", roomDetailBean);
			intent.putExtra("HOUSE_DETAIL", houseDetailBean);
			startActivityForResult(intent, 1);
		}
	}

	/** 按房间ID在房间列表中查找房间，找不到返回null */
	private RoomDetailBean getRoomDetail(String roomId){
		RoomDetailBean roomDetailBean = null;
		// Blank id or no rooms gives null at once; otherwise this is a linear scan that returns
		// the first room whose id matches, skipping null entries.
		if(StringUtils.isBlank(roomId) || roomList==null || roomList.size()==0){
			return null;
		}
		for (RoomDetailBean  bean : roomList ) {
			if(bean!=null && roomId.equals(bean.getId())){
				roomDetailBean = bean;
				break;
			}
		}
		return roomDetailBean;
	}
	
	@Override
	public void onRefresh() {
		// The one-second delay posts to the UI thread, so the list and paging state change on the
		// same thread that the handler uses.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
				// Page is set to 0 because onLoad increments before fetching, so a refresh
				// requests page 1.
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
		// Load-more only goes through onLoad, which increments page and fetches unless maxPage is
		// set.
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
			// The dialog is dismissed, not shown, because the pull header already shows progress.
			LoadDialog.dismiss();
			new Thread(new RequestLGTCheckInData()).start();
		}
	}
	
	class RequestLGTCheckInData implements Runnable{
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (null != userdata && !StringUtils.isBlank(userdata.getUserid())) {
					// 查询登记人员列表，可按身份证号筛选
					GSONBean model  = new GSONBean();
					// The query carries the house id and, when typed, the ID-card number; the page
					// counter is not written into the model here.
					model.setHouseId(houseId);
					String sfzh = et_keyword.getText().toString();
					if (StringUtils.isNotBlank(sfzh)) {
						model.setSfzh(sfzh);
					}
					StringBuilder parameter = createRequestParameter("007005",model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					// Passes the raw response to lgtCheckInListHandler, which runs on the UI
					// thread because it was created there.
					handlerCallback(lgtCheckInListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A thrown request becomes a 300 message, so the UI still hides the dialog, stops
				// refresh and rolls back the page.
				Message errorMsg = lgtCheckInListHandler.obtainMessage(300);
				Bundle errorData = new Bundle();
				errorData.putString("msg", "数据加载失败");
				errorMsg.setData(errorData);
				errorMsg.sendToTarget();
			}
		}
	}
	
	Handler lgtCheckInListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			mListView.stopRefresh();
			mListView.stopLoadMore();
			switch (msg.what) {
			case 200:
				try {
					// Result JSON holds the records as an array under "data"; a missing key throws
					// JSONException and rolls the page back.
					String jsonStr = new JSONObject(bundle.getString("result")).getString("data");
					List<LGTCheckInBean> list = (List<LGTCheckInBean>)stringToJsonObject(jsonStr,new TypeToken<List<LGTCheckInBean>>() {}.getType());
					if (list != null) {
						mList.addAll(list);
						adapter.notifyDataSetChanged();
						// A short page marks the end: with pagesize 10, a page of 7 disables
						// pull-to-load.
						if (list.size() < pagesize) {
							mListView.setPullLoadEnable(false);
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					} else {
						mListView.setPullLoadEnable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Undoes onLoad's increment so the next load retries the same page; page 1 is
					// never lowered, so it stays at least 1.
					if (page > 1) {
						page--;
					}
				}
				break;
			case 300:
				String msg_error = bundle.getString("msg");
				toast(msg_error);
				if (page > 1) {
					page--;
				}
				break;
			default:
				// Any other status code also rolls back the page without a message.
				if (page > 1) {
					page--;
				}
				break;
			}
		}
	};
	
	Handler houseDetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String jsonStr = bundle.getString("result");
				HouseDetailBean bean = (HouseDetailBean) stringToJsonObject(jsonStr,new TypeToken<HouseDetailBean>() {}.getType());
				if(bean!=null){
					houseDetailBean = bean;
					roomList.clear();
					// Replaces rather than appends, so re-fetching after a room is added leaves no
					// duplicate rooms.
					roomList.addAll(houseDetailBean.getRooms());
				}
				break;
			case 300:
				String msg_error = bundle.getString("msg");
				toast(msg_error);
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is used both by the edit screen and by the identity check; either one reporting 1
		// reloads from page 1.
		if(requestCode==1 && resultCode==1){
			page = 1;
			mList.clear();
			new Thread(new RequestLGTCheckInData()).start();
		}
		// Code 2 is the leaving-reason picker started in handler_enter; its chosen item arrives
		// under "data".
		if(requestCode==2 && resultCode==1){
			Bundle bundle = data.getExtras();
			if(bundle!=null){
				LGTTypeDataBean bean = (LGTTypeDataBean) bundle.get("data");
				leftPeopleEvent(bean);
			}
		}
		
		// Code 3 is the add-room screen; result 66 makes the house be re-fetched so roomList
		// includes the new room.
		if(requestCode==3 && resultCode==66){
			new Thread(new HouseDetailThread()).start();
		}
		
	}
	
	public void onLeftEvent(View v){
		// Tag is the row's index in mList; the dialog only opens for an index inside the list.
		selectPosition = (Integer) v.getTag();
		if(selectPosition>=0 && selectPosition<mList.size()){
			enter_cancel_dialog(mContext, "是否登记该用户离开");
		}
	}
	
	public void handler_cancel(View v){
		dialog_enter_cancel.dismiss();
	}
	
	public void handler_enter(View v){
		dialog_enter_cancel.dismiss();
		Intent intent = new Intent();
		intent.setClass(mContext, LGTSelectItemTypeDataActivity.class);
		intent.putExtra("TYPE", "zxyy");
		// Asks for a reason of type "zxyy"; the choice comes back as request code 2.
		startActivityForResult(intent,2);
	}
	
	private void leftPeopleEvent(final LGTTypeDataBean bean){
		// 登记选中人员离开
		GSONBean model = new GSONBean();
		model.setZxyy(bean.getCode());
		// Uses selectPosition saved by onLeftEvent, so that call must come before this one.
		model.setLpwId(mList.get(selectPosition).getId());
		startNetworkRequest("007010", model, new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle;
				bundle = msg.getData();
				LoadDialog.dismiss();
				switch (msg.what) {
				case 200:
					toast("该人员注销成功");
					// Removes the row locally after success instead of reloading the list.
					mList.remove(selectPosition);
					adapter.notifyDataSetChanged();
					break;
				case 300:
					String msg_error = bundle.getString("msg");
					toast(msg_error);
					break;
				}
			}
		});
	}
	
	public void onIdentityCheckEvent(View view){
		if(roomDetailBean==null){
			// With no fixed room, a house without rooms offers to add one (request 3), and
			// otherwise the user picks from roomList.
			if(ObjectUtil.isEmpty(roomList)){
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("该出租房暂无房间，请先新增房间") .setPositiveButton("新增房间", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, RoomInfoActivity.class);
						intent.putExtra("title", "房间添加");
						intent.putExtra("houseId", houseId);
						startActivityForResult(intent, 3);
					}
				}).setCancelable(true).setNegativeButton("取消", null).show();
			}else{
				showRoomList(mContext, "请选择房间", roomList);
			}
		}else{
			Intent intent = new Intent(mContext, LGTIdentityCheckActivity.class);
			intent.putExtra("ROOM_DETAIL", roomDetailBean);
			intent.putExtra("HOUSE_DETAIL", houseDetailBean);
			startActivityForResult(intent, 1);
		}
	}
	
	class HouseDetailThread implements Runnable{
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (null != userdata && !StringUtils.isBlank(userdata.getUserid())) {
					HouseDetailBean model = new HouseDetailBean();
					// Reads houseDetailBean's id, so this thread is only started after a house is
					// known, from the request 3 result.
					model.setId(houseDetailBean.getId());
					StringBuilder parameter = createRequestParameter("400002",model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(houseDetailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
