/*
 * Lists the tenant check-in records of one rental house and lets the user search, page, check in,
 * change room and check out. onCreate reads houseId from the intent and starts two background
 * Runnables: one pages the record list and the other loads the house's rooms for the room picker.
 * Each network Runnable builds a request from a bean, posts it with HttpUtil and passes the
 * response to handlerCallback with a matching Handler, whose handleMessage updates mList, the
 * adapter and the dialogs on the UI thread. The fields location, mode, roomId and roomNum carry
 * state from a click or dialog open to the later submit and result handlers, so a dialog must be
 * opened before its submit handler runs.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zendetra.landlordmanage.adapter.RoomRentListAdapter;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.response.ResRoomRentMsg;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Function: 房东信息登记管理
 **/
public class ActivityHouseOwnerRegistration extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	
	/**
	 * Self reference used as the Context for the adapter, dialogs and intents, including inside
	 * anonymous and inner classes where this would mean the inner object.
	 */
	ActivityHouseOwnerRegistration mContext = this;
	private PullToRefreshSwipeMenuListView mListView;
	private RoomRentListAdapter mRoomRentListAdapter;
	private EditText et_keyword;
	
	private RelativeLayout rl_prompet;
	private LinearLayout rl_show_checkin;
	private LinearLayout rl_show_roomchange;
	
	private Dialog prompet_dialog;
	private Dialog dialog_show_checkin;
	private Dialog dialog_show_roomchange;
	
	private EditTextLinearLayout my_workunit,my_mobile,my_name,my_idcard,my_peoplenum;
	private TextViewLinearLayoutLeft my_checkindate,my_room,my_newroom;
	
	/**
	 * Backing list shared with the adapter; the integer tags on the row buttons are used as
	 * indexes into it, so it must not change between a row click and the handler that reads that
	 * index.
	 */
	private List<RoomRentMsg> mList = new ArrayList<RoomRentMsg>();
	/**
	 * Rooms of the current house, filled by roomListHandler and shown by the room picker;
	 * handler_list_item_select indexes it by the tapped item's tag.
	 */
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();
	
	private RoomRentMsg mRoomRentMsg;
	
	/**
	 * mode is "register" or "changeroom" and decides which dialog a room pick in
	 * handler_list_item_select fills; roomId and roomNum keep the pick made since that dialog opened.
	 */
	private String mode,houseId,roomId,roomNum;
	/**
	 * Index into mList of the row being changed or checked out; handler_changeroom and
	 * handler_register set it, and the submit, confirm and checkout result handlers read it later.
	 */
	private int location = 0;
	private NfcAdapter m_NfcAdpater;
	/**
	 * Created on the UI thread, so runnables posted to it from worker threads or with a delay run
	 * there.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_people_registration);
		BaseApplication.getInstance().addActivity(this);
		mListView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.checkin_list);
		et_keyword = (EditText) this.findViewById(R.id.et_keyword);
		initTitle("房东信息登记");
		baiduInit();
		// Must run after mListView and et_keyword are found, because init attaches the adapter and
		// listeners to them.
		init();
	}

	private void init() {
		mRoomRentListAdapter = new RoomRentListAdapter(mContext, mList);
	    mListView.setAdapter(mRoomRentListAdapter);
	    mRoomRentListAdapter.notifyDataSetChanged();
	    
	    mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are offset by one against mList, so position 0 maps to index -1
				// and is ignored, and position 3 opens the record at index 2.
				int index = arg2 - 1;
				if (index >= 0) {
					RoomRentMsg roomRentMsg = mList.get(index);
					Bundle bundle = new Bundle();
					bundle.putString("id", roomRentMsg.getId());
					bundle.putString("roomId", roomRentMsg.getRoomId());
					bundle.putString("roomNum", roomRentMsg.getRoomNum());
					bundle.putString("houseId", roomRentMsg.getHouseId());
					ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseOwnerDetail.class, bundle);
				}
			}
		});
		//搜索文本框监听事件
		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
			     // Only the keyboard's search action triggers a query; returning false for other
			     // actions leaves them to the default handling.
			     if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	// Paging goes back to page 1 and the list is emptied before the query, so
			    	// results for a new keyword are not appended to the old ones;
			    	// RoomRentListThread reads the keyword from et_keyword itself.
			    	maxPage = false;
			 		page = 1;
					mList.clear();
					mRoomRentListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(true);
			 		//搜索事件执行逻辑
			 		LoadDialog.show(mContext);
			 		new Thread(new RoomRentListThread()).start();
			 		isSearch = true;
			     }
			     return isSearch;
			}
		});
		//获取参数
		Bundle bundle = this.getIntent().getExtras();
		// Without extras houseId stays null and neither the record list nor the room list is
		// loaded.
		if(bundle != null){
			houseId = bundle.getString("houseId");
			LoadDialog.dismiss();
			new Thread(new RoomRentListThread()).start();
			new Thread(new RoomListThread()).start();
		}
	}
	
	/**
	 * 换房处理
	 * @param v
	 */
	public void handler_changeroom(View v){
		// The tapped view's tag is the row index; clearing roomId and roomNum means a submit
		// without a new pick only closes the dialog.
		location = (Integer) v.getTag();
		this.mode = "changeroom";
		roomId = null;
		roomNum = null;
		this.showRoomChange();
	}
	
	/**
	 * 换房提交处理
	 * @param v
	 */
	public void handler_roomchange_submit(View v){
		// A request is sent only when a room was picked and it differs from the row's current
		// room; it carries just the new roomId and the record id, and picking the same room again
		// just closes the dialog.
		RoomRentMsg roomRentMsg = mList.get(location);
		if(StringUtils.isNotBlank(roomId)){
			if(roomId.equals(roomRentMsg.getRoomId())){
				this.dialog_show_roomchange.dismiss();
			}else{
				RoomChangeThread roomChangeThread = new RoomChangeThread();	
				RoomRentMsg model = new RoomRentMsg();
				model.setRoomId(roomId);
				model.setId(roomRentMsg.getId());
				roomChangeThread.model = model;
				new Thread(roomChangeThread).start();
			}
		}else{
			this.dialog_show_roomchange.dismiss();
		}
	}
	
	
	/**
	 * 显示换房
	 */
	@SuppressLint("InflateParams")
	private void showRoomChange(){
		// Shows the row's current data as read-only text; my_newroom is kept in a field because
		// handler_list_item_select later replaces its text with the picked room.
		RoomRentMsg roomRentMsg = mList.get(location);
		rl_show_roomchange = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_roomchange, null);
		my_newroom = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_room);
		TextViewLinearLayoutLeft my_name = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_name);
		TextViewLinearLayoutLeft my_mobile = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_mobile);
		TextViewLinearLayoutLeft my_peoplenum = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_peoplenum);
		TextViewLinearLayoutLeft my_idcard = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_idcard);
		TextViewLinearLayoutLeft my_checkindate = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_checkindate);
		TextViewLinearLayoutLeft my_workunit = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_workunit);
		
		my_newroom.setText(roomRentMsg.getRoomNum());
		my_name.setText(roomRentMsg.getName());
		my_mobile.setText(roomRentMsg.getMobile());
		my_peoplenum.setText(roomRentMsg.getPeopleNum());
		my_idcard.setText(roomRentMsg.getIdCardValue());
		
		// The stored check-in value carries a time part; it is reparsed from yyyy-MM-dd HH:mm:ss
		// and only its yyyy-MM-dd part is shown.
		String time = DateUtil.stringToStr(roomRentMsg.getCheckinDate(), "yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
		my_checkindate.setText(time);
		
		if(StringUtils.isNotBlank(roomRentMsg.getWorkunit())){
			my_workunit.setText(roomRentMsg.getWorkunit());
		}else{
			my_workunit.setText("");
		}
		dialog_show_roomchange = new Dialog(mContext, R.style.AlertDialog);
		dialog_show_roomchange.setContentView(rl_show_roomchange);
		dialog_show_roomchange.show();
	}
	
	
	
	/**
	 * 手机处理
	 * @param v
	 */
	public void handler_mobile(View v){
		// Does nothing when the record has no mobile; ACTION_DIAL only opens the dialer with the
		// number filled in, so no call is placed without the user.
		Integer tag = (Integer) v.getTag();
		RoomRentMsg model = mList.get(tag);
		if(StringUtils.isNotBlank(model.getMobile())){
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+model.getMobile()));
		    startActivity(intent);
		}
	}
	
	/**
	 * 搜索
	 * @param v
	 */
	public void handler_search(View v){
		// Same reset as the keyboard search action: paging restarts at page 1 with an empty list
		// before the query.
		maxPage = false;
		page = 1;
		mList.clear();
		mRoomRentListAdapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
 		//搜索事件执行逻辑
 		LoadDialog.show(mContext);
 		new Thread(new RoomRentListThread()).start();
 	}
	
	/**
	 * 入住登记处理
	 * @param v
	 */
	public void handler_checkin(View v){
		this.showPrompetDialog();
	}
	
	/**
	 * 房间处理
	 * @param v
	 */
	public void handler_room(View v){
		// roomList is filled by the single RoomListThread request started in init, so it stays
		// empty until that reply arrives.
		if(ObjectUtil.isEmpty(roomList)){
			toast("该出租房暂无房间...");
		}else{
			this.showRoomList(mContext, "请选择房间", roomList);
		}
	}
	
	/**
	 * 列表选择数据
	 */
	public void handler_list_item_select(View v){
		// The list dialog is dismissed before the tag is checked, so an out-of-range tag just
		// closes it without changing the pick.
		this.dialog_show_roomlist.dismiss();
		int tag = (Integer) v.getTag();
		if(tag >= 0 && tag < roomList.size()){
			RoomDetailBean model = roomList.get(tag);
			//入住登记处理流程
			if("register".equals(this.mode)){
				roomId = model.getId();
				roomNum = model.getRoomNum();
				my_room.setText(roomNum);
			}
			//换房处理
			if("changeroom".equals(mode)){
				roomId = model.getId();
				roomNum = model.getRoomNum();
				my_newroom.setText(roomNum);
			}
		}
	}
	
	/**
	 * 显示入住登记弹出框
	 */
	@SuppressLint("InflateParams")
	protected void showCheckin(){
		// Resetting mode and the pick here ties later room picks to this new check-in dialog; the
		// form views are stored in fields because handler_checkin_submit and checkinHandler read
		// them later.
		mode = "register";
		roomId = null;
		roomNum = null;
		rl_show_checkin = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_checkin, null);
		my_room = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_room);
		my_name = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_name);
		my_mobile = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_mobile);
		my_peoplenum = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_peoplenum);
		my_idcard = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_idcard);
		my_checkindate = (TextViewLinearLayoutLeft) rl_show_checkin.findViewById(R.id.my_checkindate);
		my_workunit = (EditTextLinearLayout) rl_show_checkin.findViewById(R.id.my_workunit);
		
		// Defaults the check-in date to today, which the date picker can replace.
		String time = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
		my_checkindate.setText(time);
		my_checkindate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Calendar cd = Calendar.getInstance();                                 
				 DatePickerDialog dp = new DatePickerDialog(mContext,
				 DatePickerDialog.THEME_HOLO_LIGHT,  
				 new DatePickerDialog.OnDateSetListener() {
				 @Override
				 public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
				 {
					// DatePicker months are zero-based, so the month is raised by one before
					// padding; month index 2 becomes "03" and day 7 becomes "07", giving the
					// yyyy-MM-dd form used elsewhere.
					monthOfYear ++;
					String month = "";
					String day = "";
					String dateStr = year+"-";
					if(monthOfYear < 10){
						month = "0"+monthOfYear;
						dateStr+=month;
					}else{
						dateStr+=monthOfYear;
					}
					dateStr += "-";
					if(dayOfMonth < 10){
						day = "0"+dayOfMonth;
						dateStr+=day;
					}else{
						dateStr+=dayOfMonth;
					}
					my_checkindate.setText(dateStr);
				 }}, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),cd.get(Calendar.DAY_OF_MONTH));                 
				 dp.show();
			}
		});
		// Defaults the people count to one so the required field is not blank.
		my_peoplenum.setText("1");
		my_room.setVisibility(View.VISIBLE);
		dialog_show_checkin = new Dialog(mContext, R.style.AlertDialog);
		dialog_show_checkin.setContentView(rl_show_checkin);
		dialog_show_checkin.show();
	}
	
	/**
	 * 登记离开操作
	 * @param v
	 */
	public void handler_register(View v){
		// location is kept for handler_enter, which reads the row only after the user confirms; an
		// out-of-range tag opens no dialog.
		location = (Integer) v.getTag();
		if(location >= 0 && location < mList.size()){
			this.enter_cancel_dialog(mContext, "是否登记该用户离开");
		}
	}
	
	/**
	 * 取消处理
	 * @param v
	 */
	public void handler_cancel(View v){
		this.dialog_enter_cancel.dismiss();
	}
	
	/**
	 * 确定处理
	 * @param v
	 */
	public void handler_enter(View v){
		// Sends the row object itself from mList; CheckoutThread adds the update user and, when
		// known, the coordinates before posting.
		this.dialog_enter_cancel.dismiss();
		CheckoutThread checkoutThread = new CheckoutThread();
		checkoutThread.model = mList.get(location);
		LoadDialog.show(mContext, "正在提交...");
		new Thread(checkoutThread).start();
	}
	
	/**
	 * 弹出框点击确定
	 * @param v
	 */
	public void handler_checkin_submit(View v){
		// Validation stops at the first failure with a toast and leaves the dialog open; only a
		// fully valid form starts CheckinThread. The order is room, people count, name, ID card
		// format, then mobile present and at most 13 characters, while work unit may be empty.
		mRoomRentMsg = new RoomRentMsg();
		if(StringUtils.isBlank(roomId)){
			toast("请选择入住房间");
		}else if(StringUtils.isBlank(roomNum)){
			toast("请选择入住房间");
		}else{
			mRoomRentMsg.setRoomId(roomId);
			mRoomRentMsg.setRoomNum(roomNum);
			// A blank date falls back to today in yyyy-MM-dd form.
			String checkindate = this.my_checkindate.getText();
			if(StringUtils.isBlank(checkindate)){
				checkindate = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
			}
			mRoomRentMsg.setCheckInTime(checkindate);
			String peoplenum = this.my_peoplenum.getText();
			if(StringUtils.isBlank(peoplenum)){
				toast("请填写入住人数");
			}else{
				mRoomRentMsg.setPeopleNum(peoplenum);
				String name = this.my_name.getText();
				if(StringUtils.isBlank(name)){
					toast("请填写入住人姓名");
				}else{
					mRoomRentMsg.setName(name);
					String idcard = this.my_idcard.getText();
					if(StringUtils.isBlank(idcard)){
						toast("请输入身份证号码");
					}else{
						IdCardValidator idcardValidator = new IdCardValidator();
						if(!idcardValidator.isValidatedAllIdcard(idcard)){
							toast("身份证格式不正确");
						}else{
							mRoomRentMsg.setIdCard(idcard);
							String mobile = my_mobile.getText();
							if(StringUtils.isBlank(mobile)){
								toast("请填写入住人联系电话");
							}else{
								// A 14-character number is rejected and a 13-character one passes.
								if(mobile.length() > 13){
									toast("入住人联系电话过长");
								}else{
									mRoomRentMsg.setMobile(mobile);
									String workunit = this.my_workunit.getText();
									mRoomRentMsg.setWorkunit(workunit);
									LoadDialog.show(mContext);
									new Thread(new CheckinThread()).start();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 下拉更新事件处理
	 */
	@Override
	public void onRefresh() {
		// After a one-second delay page is set to 0, so onLoad's increment requests page 1 of a
		// fresh list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault());
				RefreshTime.setRefreshTime(getApplicationContext(),
						df.format(new Date()));
				page = 0;
				mList.clear();
				maxPage = false;
				mListView.setPullLoadEnable(true);
				onLoad();
			}
		}, 1000);
	}

	/**
	 * 上拉加载事件处理
	 */
	@Override
	public void onLoadMore() {
		// Load-more only waits and lets onLoad advance page by one and fetch it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	/**
	 * 上拉或下拉之后调用的函数
	 */
	private void onLoad() {
		mListView.setRefreshTime(RefreshTime.getRefreshTime(
				getApplicationContext()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Requests the next page unless maxPage is set; the loading dialog is dismissed because
		// pulling shows its own indicator.
		if (!maxPage) {
			page++;
			LoadDialog.dismiss();
			new Thread(new RoomRentListThread()).start();
		}
	}
	
	//-------------------------------------------弹出框---------------------------------------------//
	
	/**
	 * 提示弹出框
	 */
	@SuppressLint("InflateParams")
	private void showPrompetDialog(){
		// The NFC option and its divider are hidden when getDefaultAdapter returns null, meaning
		// the device has no NFC.
		m_NfcAdpater = NfcAdapter.getDefaultAdapter(mContext);
		rl_prompet = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_prompt, null);
		LinearLayout ll_nfc = (LinearLayout) rl_prompet.findViewById(R.id.ll_nfc);
		LinearLayout ll_read = (LinearLayout) rl_prompet.findViewById(R.id.ll_read);
		LinearLayout ll_other = (LinearLayout) rl_prompet.findViewById(R.id.ll_other);
		LinearLayout ll_lgt = (LinearLayout) rl_prompet.findViewById(R.id.ll_lgt);
		ImageView iv_close = (ImageView) rl_prompet.findViewById(R.id.iv_close);
		View line_nfc = rl_prompet.findViewById(R.id.line_nfc);
		if(m_NfcAdpater==null){
			ll_nfc.setVisibility(View.GONE);
			line_nfc.setVisibility(View.GONE);
		}
		prompet_dialog = new Dialog(mContext, R.style.AlertDialog);
		prompet_dialog.setContentView(rl_prompet);
		// The NFC and camera options start their check-in screens with request code 81;
		// onActivityResult reloads the list when either returns result code 81.
		ll_nfc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("houseId", houseId);
				Intent intent = new Intent(mContext, ActivityHouseOwnerCheckinNfc.class);
				intent.putExtras(bundle);
				ActivityHouseOwnerRegistration.this.startActivityForResult(intent, 81);
			}
		});
		ll_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("houseId", houseId);
				Intent intent = new Intent(mContext, ActivityHouseOwnerCheckinCamera.class);
				intent.putExtras(bundle);
				ActivityHouseOwnerRegistration.this.startActivityForResult(intent, 81);
			}
		});
		// The manual option opens the check-in form dialog built by showCheckin.
		ll_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
				showCheckin();
			}
		});
		ll_lgt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
				
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
			}
		});

		// ll_lgt is hidden before the dialog is shown, so its listener is not reachable from the
		// screen.
		ll_lgt.setVisibility(View.GONE);
		prompet_dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 81 returning result 81 triggers a reload from page 1; any other result
		// leaves the list as it is.
		switch (requestCode) {
		case 81:
			//入住人列表数据刷新
			if(resultCode == 81){
				this.mList.clear();
				this.page = 1;
				new Thread(new RoomRentListThread()).start();
			}
			break;
		default:
			break;
		}
	}
	
	//--------------------------------------------------消息处理--------------------------------------------------//
	
	/**
	 * 入住人列表处理
	 */
	Handler roomRentListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// The loading dialog is dismissed for every message code before the branch is chosen.
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String listJson = b.getString("result");
				// An empty or unparsable page disables pull-to-load; a page shorter than pagesize
				// is taken as the last one, so 7 rows with a pagesize of 10 ends paging.
				ResRoomRentMsg resRoomRentMsg = (ResRoomRentMsg) stringToJsonObject(listJson,new TypeToken<ResRoomRentMsg>() {}.getType());
				if(resRoomRentMsg == null || ObjectUtil.isEmpty(resRoomRentMsg.getData())){
					mRoomRentListAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(false);
				}else{
					mList.addAll(resRoomRentMsg.getData());
					mRoomRentListAdapter.notifyDataSetChanged();
					if(resRoomRentMsg.getData().size() < pagesize){
						mListView.setPullLoadEnable(false);
					}
				}
				break;
			case 300:
				String msg300 = b.getString("msg");
				toast(msg300);
				// On failure the page counter steps back so the next load-more retries the same
				// page, but it never goes below 1.
				if (page > 1) {
					page--;
				}
				break;
			default:
				if (page > 1) {
					page--;
				}
				break;
			}
		}
	};
	
	/**
	 * 房间列表处理
	 */
	Handler roomListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			switch (msg.what) {
			case 200:
				String listJson = b.getString("result");
				// roomList is replaced rather than appended, so a repeated load does not duplicate
				// rooms, and an empty reply leaves it empty.
				List<RoomDetailBean> list = (List<RoomDetailBean>) stringToJsonObject(listJson,new TypeToken<List<RoomDetailBean>>() {}.getType());
				roomList.clear();
				if(ObjectUtil.isNotEmpty(list)){
					roomList.addAll(list);
				}
				break;
			case 300:
				String msg300 = b.getString("msg");
				toast(msg300);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts through mHandler because callers run on worker threads, while the dialog, adapter and
	 * toast must be used on the UI thread.
	 */
	private void postRequestFailure() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LoadDialog.dismiss();
				mRoomRentListAdapter.notifyDataSetChanged();
				toast("网络异常，请稍后重试");
			}
		});
	}
	
	class RoomRentListThread implements Runnable {
		@Override
		public void run() {
	        try {
	        	// Runs off the UI thread and reads houseId and the search text at request time, so
	        	// the current keyword filters records by name.
	        	Userdata userdata = getUserDataForSharedPreferences(mContext);
	    		// Without a stored user id no request is sent and the failure is shown.
	    		if(userdata != null && StringUtils.isNotBlank(userdata.getUserid())){
	    			RoomRentMsg model = new RoomRentMsg();
	    			model.setHouseId(houseId);
	    			String keyword = et_keyword.getText().toString();
	    			if(StringUtils.isNotBlank(keyword)){
	    				model.setName(keyword);
	    			}
		            StringBuilder parameter =  createRequestParameter("600010",model);
		            String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
		            handlerCallback(roomRentListHandler, result);
	            } else {
	            	postRequestFailure();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            postRequestFailure();
	        }
		}
	}
	
	class RoomListThread implements Runnable {
		@Override
		public void run() {
	        try {
	        	Userdata userdata = getUserDataForSharedPreferences(mContext);
	    		// With no stored user id this request is not sent and nothing is shown, leaving
	    		// roomList empty.
	    		if(userdata != null && StringUtils.isNotBlank(userdata.getUserid())){
	    			RoomDetailBean model = new RoomDetailBean();
	    			model.setHouseId(houseId);
		            StringBuilder parameter =  createRequestParameter("400101",model);
		            String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
		            handlerCallback(roomListHandler, result);
	            } 
	        } catch (Exception e) {
	            e.printStackTrace();
	            postRequestFailure();
	        }
		}
	}
	
	Handler checkinHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				// On success the form is cleared and closed, and the list reloads from page 1 so
				// the new tenant appears.
				my_mobile.setText("");
				my_name.setText("");
				dialog_show_checkin.dismiss();
				toast("处理成功");
				mList.clear();
				page = 1;
				new Thread(new RoomRentListThread()).start();
				break;
			case 300:
				String msg300 = b.getString("msg");
				toast(msg300);
				break;
			default:
				break;
			}
		}
	};
	
	class CheckinThread implements Runnable {
		@Override
		public void run() {
	        try {
	        	Userdata userdata = getUserDataForSharedPreferences(mContext);
	    		if(userdata != null && StringUtils.isNotBlank(userdata.getUserid())){
	    			// mRoomRentMsg was filled by handler_checkin_submit on the UI thread; here the
	    			// org id and user id are added, and latitude and longitude only when mLatLng
	    			// is set.
	    			mRoomRentMsg.setAddOrgId(userdata.getOrgId());
	    			if (mLatLng!=null) {
	    				mRoomRentMsg.setLat(mLatLng.latitude+"");
	    				mRoomRentMsg.setLng(mLatLng.longitude+"");
	    			}
	    			mRoomRentMsg.setAddUser(userdata.getUserid());
		            StringBuilder parameter =  createRequestParameter("600007",mRoomRentMsg);
		            String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
		            handlerCallback(checkinHandler, result);
	            } else {
	            	postRequestFailure();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            postRequestFailure();
	        }
		}
	}

	/**
	 * 出租房换房处理
	 */
	Handler roomChangeHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				// On success the dialog closes and the list reloads from page 1 so the row shows
				// its new room.
				dialog_show_roomchange.dismiss();
				toast("处理成功");
				mList.clear();
				page = 1;
				new Thread(new RoomRentListThread()).start();
				break;
			case 300:
				String msg300 = b.getString("msg");
				toast(msg300);
				break;
			default:
				break;
			}
		}
	};
	
	class RoomChangeThread implements Runnable {
		/**
		 * Set by handler_roomchange_submit before the thread starts; it holds only the record id
		 * and new roomId, and run adds the update user and coordinates.
		 */
		public RoomRentMsg model;
		
		@Override
		public void run() {
	        try {
	        	Userdata userdata = getUserDataForSharedPreferences(mContext);
	    		if(userdata != null && StringUtils.isNotBlank(userdata.getUserid())){
	    			if (mLatLng!=null) {
	    				model.setLat(mLatLng.latitude+"");
	    				model.setLng(mLatLng.longitude+"");
	    			}
	    			model.setUpdateUser(userdata.getUserid());
		            StringBuilder parameter =  createRequestParameter("600011",model);
		            String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
		            handlerCallback(roomChangeHandler, result);
	            } 
	        } catch (Exception e) {
	            e.printStackTrace();
	            postRequestFailure();
	        }
		}
	}

	/**
	 * 退房处理结果
	 */
	Handler checkoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("处理成功");
				// Removes the row at location instead of reloading, so location and mList must be
				// unchanged since handler_enter started the request.
				mList.remove(location);
				mRoomRentListAdapter.notifyDataSetChanged();
				break;
			case 300:
				String msg300 = b.getString("msg");
				toast(msg300);
				break;
			default:
				break;
			}
		}
	};
	
	class CheckoutThread implements Runnable {
		/**
		 * Set by handler_enter to the list's own row object, so the fields added in run are also
		 * set on that row.
		 */
		public RoomRentMsg model;
		
		@Override
		public void run() {
	        try {
	        	Userdata userdata = getUserDataForSharedPreferences(mContext);
	    		if(userdata != null && StringUtils.isNotBlank(userdata.getUserid())){
	    			if (mLatLng!=null) {
	    				model.setLat(mLatLng.latitude+"");
	    				model.setLng(mLatLng.longitude+"");
	    			}
	    			model.setUpdateUser(userdata.getUserid());
		            StringBuilder parameter =  createRequestParameter("600008",model);
		            String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
		            handlerCallback(checkoutHandler, result);
	            } 
	        } catch (Exception e) {
	            e.printStackTrace();
	            postRequestFailure();
	        }
		}
	}
	
}
