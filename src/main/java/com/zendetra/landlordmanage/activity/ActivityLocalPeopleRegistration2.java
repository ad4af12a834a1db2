/*
 * Lets a landlord view and manage residence registrations for one rental house. It lists the
 * current room rentals, marks a tenant as having left, moves a tenant to another room and submits
 * new check-ins. The house and its rooms arrive in the launching intent. The rental list is
 * fetched on a background thread and handed back through Handlers that read code 200 with a
 * "result" string or code 300 with an error "msg". Row buttons carry their list position as a view
 * tag, which is stored in location and read again by the follow-up dialog callbacks. Screens
 * started for result cause a clear-and-reload of the list when they return their matching result
 * code.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.NewRoomRentAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.CheckInTypeEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.utils.TextUtils;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 居住登记
 */
public class ActivityLocalPeopleRegistration2 extends BaseActivity {

	/**
	 * Activity reference kept so inner runnables and anonymous listeners can reach the activity,
	 * where this would mean the inner object.
	 */
	ActivityLocalPeopleRegistration2 mContext = this;
	private String houseId;
	private NfcAdapter m_NfcAdpater;
	private HouseDetailBean mHouseDetail;
	/**
	 * Rental records backing the list adapter; the adapter is built on this same list, so it is
	 * cleared and refilled in place and never reassigned.
	 */
	private List<RoomRentMsg> mList = new ArrayList<RoomRentMsg>();
	/**
	 * Rooms of the house offered by the room picker; it starts as the rooms of the passed house
	 * detail and is later refilled in place after a room is added.
	 */
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();
	private NewRoomRentAdapter mRoomRentAdapter;
	private ListView mListView;
	private RelativeLayout rl_prompet;
	private Dialog prompet_dialog;
	private Dialog dialog_show_roomchange;
	private Dialog dialog_show_checkin;
	/**
	 * Decides which field a room picked from the list updates: "register" fills the check-in form,
	 * "changeroom" fills the new-room field of the change dialog.
	 */
	private String mode;
	/**
	 * Pending room selection; it is cleared when a room change starts, so submitting without a new
	 * pick only closes the dialog.
	 */
	private String roomId;
	private String roomNum;
	/**
	 * Key of the chosen check-in type, forwarded to whichever check-in screen is opened from the
	 * prompt dialog.
	 */
	private String checkInType;
	private LinearLayout rl_show_roomchange;
	private LinearLayout rl_show_checkin;
	private RoomRentMsg checkOutMsg;
	private EditTextLinearLayout my_mobile;
	private EditTextLinearLayout my_name;
	private EditTextLinearLayout my_workunit;
	private EditTextLinearLayout my_idcard;
	private EditTextLinearLayout my_peoplenum;
	private TextViewLinearLayoutLeft my_room;
	private TextViewLinearLayoutLeft my_newroom;
	private TextViewLinearLayoutLeft my_checkindate;
	/**
	 * Built and validated on the main thread by handler_checkin_submit, then completed with user
	 * and location data and sent by CheckinThread.
	 */
	private RoomRentMsg mRoomRentMsg;
	/**
	 * Position of the row whose leave or room-change button was tapped; set before the dialog
	 * opens and read again when that dialog is confirmed.
	 */
	private int location = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_people_local_registration);
		BaseApplication.getInstance().addActivity(mContext);
		mListView = (ListView) this.findViewById(R.id.lv_check_in);
		initTitle("居住登记");
		baiduInit();
		// init needs mListView, so it runs after the view lookup above.
		init();
	}

	private void init() {
		// The adapter wraps mList itself, so later additions to mList appear after
		// notifyDataSetChanged.
		mRoomRentAdapter = new NewRoomRentAdapter(mContext, mList);
		mListView.setAdapter(mRoomRentAdapter);
		mRoomRentAdapter.notifyDataSetChanged();
		Bundle bundle = this.getIntent().getExtras();
		// Without extras nothing is loaded and the list stays empty; with extras the house detail
		// must be present, because its rooms are read right away.
		if(bundle != null){
			mHouseDetail = (HouseDetailBean) bundle
					.getSerializable("houseDetail");
			houseId = bundle.getString("houseId");
			roomList = mHouseDetail.getRooms();
			querryRoomRenData();
		}
	}

	/**
	 * 房间列表选择点击事件
	 * @param v
	 */
	public void handler_list_item_select(View v) {
		// The picker closes first, so it also closes when the tag is out of range.
		dialog_show_roomlist.dismiss();
		// The tag is the row index into roomList; tapping the third row gives 2 and selects
		// roomList.get(2).
		int tag = (Integer) v.getTag();
		if (tag >= 0 && tag < roomList.size()) {
			RoomDetailBean model = roomList.get(tag);
			// When mode is neither "register" nor "changeroom", the picked room is ignored.
			if ("register".equals(mode)) {
				roomId = model.getId();
				roomNum = model.getRoomNum();
				my_room.setText(roomNum);
			}
			if ("changeroom".equals(mode)) {
				roomId = model.getId();
				roomNum = model.getRoomNum();
				my_newroom.setText(roomNum);
			}
		}
	}

	/**
	 * 登记退出点击事件
	 * @param v
	 */
	public void handler_register(View v) {
		// Saved so handler_enter knows which rental to mark as left once the user confirms.
		location = (Integer) v.getTag();
		if (location >= 0 && location < mList.size()) {
			enter_cancel_dialog(mContext, "是否登记该用户离开");
		}
	}

	/**
	 * 取消点击事件
	 * @param v
	 */
	public void handler_cancel(View v) {
		dialog_enter_cancel.dismiss();
	}

	/**
	 * 确认点击事件
	 * @param v
	 */
	public void handler_enter(View v) {
		dialog_enter_cancel.dismiss();
		// Uses the position saved by handler_register to send that row's rental record id.
		postTenantLeave(mList.get(location).getId());
	}
	
	/**
	 * 申请离开
	 */
	@SuppressLint("HandlerLeak")
	private void postTenantLeave(final String renId) {
		LoadDialog.show(mContext);
		// The checkout time is today's date in year-month-day form.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String checkOutTime = sdf.format(calendar.getTime());
		Map<String, String> map = new HashMap<>();
		map.put("houseId", houseId);
		map.put("type", "1");
		map.put("status", "1");
		map.put("roomRentId", renId);
		map.put("checkOutTime", checkOutTime);
		// The Handler is created here on the main thread, so its callback can show toasts; 200
		// reports success, 300 shows the server message, and other codes are ignored.
		startNetworkRequest("400002", map, new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 200:
					toast("申请离开成功");
					LoadDialog.dismiss();
					break;
				case 300:
					LoadDialog.dismiss();
					String msgs = bundle.getString("msg");
					toast(msgs);
					break;
				default:
					break;
				}
				return false;
			}
		}));
	}

	/**
	 * 换房点击事件
	 * @param v
	 */
	public void handler_changeroom(View v) {
		location = (Integer) v.getTag();
		// Setting the mode makes the room picker write to the new-room field, and the cleared
		// roomId makes a submit without a new pick a no-op.
		mode = "changeroom";
		roomId = null;
		showRoomChange();
	}

	/**
	 * 房间变动点击事件
	 * @param v
	 */
	public void handler_roomchange_submit(View v) {
		RoomRentMsg roomRentMsg = mList.get(location);
		// There are three outcomes. With no room picked, or the picked room equal to the current
		// one, the dialog just closes. A different room sends a change request.
		if (StringUtils.isNotBlank(roomId)) {
			if (TextUtils.equals(roomId, roomRentMsg.getRoomId())) {
				dialog_show_roomchange.dismiss();
			} else {
				LoadDialog.show(mContext);
				RoomChangeThread roomChangeThread = new RoomChangeThread();
				// The request carries only the new room id and the rental record id;
				// RoomChangeThread adds the location and the updating user.
				RoomRentMsg model = new RoomRentMsg();
				model.setRoomId(roomId);
				model.setId(roomRentMsg.getId());
				roomChangeThread.model = model;
				new Thread(roomChangeThread).start();
			}
		} else {
			dialog_show_roomchange.dismiss();
		}
	}

	/**
	 * 房间列表变动显示
	 */
	@SuppressLint("InflateParams")
	private void showRoomChange() {
		// Nothing opens when the rental list is empty. The dialog is inflated fresh each time, and
		// the my_newroom field is rebound to this dialog's room view so the room picker updates
		// it.
		if (!ObjectUtil.isEmpty(mList)) {
			RoomRentMsg roomRentMsg = mList.get(location);
			rl_show_roomchange = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.dialog_roomchange, null);
			my_newroom = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(
					R.id.my_room);
			// These read-only locals shadow the form fields of the same names; only the my_newroom
			// field is reassigned here.
			TextViewLinearLayoutLeft my_name = (TextViewLinearLayoutLeft) rl_show_roomchange
					.findViewById(R.id.my_name);
			TextViewLinearLayoutLeft my_mobile = (TextViewLinearLayoutLeft) rl_show_roomchange
					.findViewById(R.id.my_mobile);
			TextViewLinearLayoutLeft my_peoplenum = (TextViewLinearLayoutLeft) rl_show_roomchange
					.findViewById(R.id.my_peoplenum);
			TextViewLinearLayoutLeft my_idcard = (TextViewLinearLayoutLeft) rl_show_roomchange
					.findViewById(R.id.my_idcard);
			TextViewLinearLayoutLeft my_checkindate = (TextViewLinearLayoutLeft) rl_show_roomchange
					.findViewById(R.id.my_checkindate);
			TextViewLinearLayoutLeft my_workunit = (TextViewLinearLayoutLeft) rl_show_roomchange
					.findViewById(R.id.my_workunit);
			my_newroom.setText(roomRentMsg.getRoomNum());
			my_name.setText(roomRentMsg.getName());
			my_mobile.setText(roomRentMsg.getMobile());
			my_peoplenum.setText(roomRentMsg.getPeopleNum());
			my_idcard.setText(roomRentMsg.getIdCardValue());
			// The stored check-in timestamp has a time part and is reduced to the date alone for
			// display.
			String time = DateUtil.stringToStr(roomRentMsg.getCheckinDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			my_checkindate.setText(time);
			// A blank work unit is shown as empty text rather than as its raw value.
			if(StringUtils.isNotBlank(roomRentMsg.getWorkunit())){
				my_workunit.setText(roomRentMsg.getWorkunit());
			}else{
				my_workunit.setText("");
			}
			dialog_show_roomchange = new Dialog(mContext, R.style.AlertDialog);
			dialog_show_roomchange.setContentView(rl_show_roomchange);
			dialog_show_roomchange.show();
		}
	}

	/**
	 * 手机号码点击事件
	 * @param v
	 */
	public void handler_mobile(View v) {
		Integer tag = (Integer) v.getTag();
		// The tag is an index into mList. The dialer opens only when the mobile number is
		// non-blank, and ACTION_DIAL only prefills the number without placing a call.
		RoomRentMsg model = mList.get(tag);
		if (StringUtils.isNotBlank(model.getMobile())) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + model.getMobile()));
			startActivity(intent);
		}
	}

	/**
	 * 处理列表类型选择点击事件
	 * @param v
	 */
	public void handler_checkintype_select(View v) {
		dialog_show_checkintype.dismiss();
		String key = (String) v.getTag();
		// Key "0" opens a separate check-in list screen instead of the prompt dialog; its result
		// code 1 reloads the list.
		if("0".equals(key)){
			Intent intent = new Intent(mContext,LGTCheckInListActivity.class);
			// Copies the current rooms into the detail so the next screen also sees rooms added
			// here.
			if(mHouseDetail!=null){
				mHouseDetail.setRooms(roomList);
			}
			intent.putExtra("HOUSE_DETAIL",mHouseDetail);
			startActivityForResult(intent, 1);
		}else{
			// Other keys must match a known check-in type; an unknown key closes the picker and
			// does nothing else.
			CheckInTypeEnums checkInTypeEnums = CheckInTypeEnums.getByKey(key);
			if(checkInTypeEnums!=null){
				checkInType = key;
				showPrompetDialog();
			}
		}
	}

	/**
	 * 房间列表点击事件
	 * @param v
	 */
	public void handler_room(View v) {
		// With no rooms, the user is offered to add one; RoomInfoActivity returning 66 for request
		// 3 refreshes the rooms.
		if (ObjectUtil.isEmpty(roomList)) {
			new AlertDialog.Builder(mContext).setTitle("提示")
					.setMessage("该出租房暂无房间，请先新增房间")
					.setPositiveButton("新增房间", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext, RoomInfoActivity.class);
							intent.putExtra("title", "房间添加");
							intent.putExtra("houseId", houseId);
							startActivityForResult(intent, 3);
						}
					}).setCancelable(true).setNegativeButton("取消", null).show();
		} else {
			showRoomList(mContext, "请选择房间", roomList);
		}
	}

	/**
	 * 调用房屋接口
	 */
	class HouseDetailThread implements Runnable {
		
		/**
		 * Runs off the main thread and only for a stored user with a non-blank id. It fetches the
		 * house by houseId and passes the raw response to houseDetailHandler; exceptions are only
		 * printed.
		 */
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null) {
					if (StringUtils.isNotBlank(userdata.getUserid())) {
						HouseDetailBean model = new HouseDetailBean();
						model.setId(houseId);
						StringBuilder parameter = createRequestParameter("120002",
								model);
						String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
								parameter);
						handlerCallback(houseDetailHandler, result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 新增登记
	 * @param v
	 */
	public void handler_checkin_submit(View v) {
		// Fields are checked in order, and the first missing or invalid one shows a toast and
		// returns without a request. A fresh record is built on each submit.
		mRoomRentMsg = new RoomRentMsg();
		if(StringUtils.isBlank(roomId)){
			toast("请选择入住房间");
			return;
		}
		if(StringUtils.isBlank(roomNum)){
			toast("请选择入住房间");
			return;
		}
		mRoomRentMsg.setRoomId(roomId);
		mRoomRentMsg.setRoomNum(roomNum);
		String checkindate = my_checkindate.getText();
		// An empty check-in date defaults to today.
		if (StringUtils.isBlank(checkindate)) {
			checkindate = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
		}
		mRoomRentMsg.setCheckInTime(checkindate);
		String peoplenum = my_peoplenum.getText();
		if (StringUtils.isBlank(peoplenum)) {
			toast("请填写入住人数");
			return;
		}
		mRoomRentMsg.setPeopleNum(peoplenum);
		String name = my_name.getText();
		if (StringUtils.isBlank(name)) {
			toast("请填写入住人姓名");
			return;
		}
		mRoomRentMsg.setName(name);
		String idcard = my_idcard.getText();
		if (StringUtils.isBlank(idcard)) {
			toast("请输入身份证号码");
			return;
		}
		// The ID card number must pass the validator before the mobile number is checked.
		IdCardValidator idcardValidator = new IdCardValidator();
		boolean result = idcardValidator.isValidatedAllIdcard(idcard);
		if (!result) {
			toast("身份证格式不正确");
			return;
		}
		mRoomRentMsg.setIdCard(idcard);
		String mobile = my_mobile.getText();
		if (StringUtils.isBlank(mobile)) {
			toast("请填写入住人联系电话");
			return;
		}
		// Mobile numbers are limited to 13 characters, so a 14-character entry is rejected and 13
		// is accepted.
		if (mobile.length() > 13) {
			toast("入住人联系电话过长");
			return;
		}
		mRoomRentMsg.setMobile(mobile);
		// The work unit is optional and is sent as entered, even when blank.
		String workunit = my_workunit.getText();
		mRoomRentMsg.setWorkunit(workunit);
		// The loading dialog stays up until checkinHandler receives a response.
		LoadDialog.show(mContext);
		new Thread(new CheckinThread()).start();
	}

	/**
	 * 调入住登记接口
	 */
	class CheckinThread implements Runnable {
		
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null) {
					if (StringUtils.isNotBlank(userdata.getUserid())) {
						// Adds the organisation and user id. Latitude and longitude are set as
						// decimal strings only when a location is known.
						mRoomRentMsg.setAddOrgId(userdata.getOrgId());
						if (mLatLng != null) {
							mRoomRentMsg.setLat(mLatLng.latitude + "");
							mRoomRentMsg.setLng(mLatLng.longitude + "");
						}
						mRoomRentMsg.setAddUser(userdata.getUserid());
						StringBuilder parameter = createRequestParameter("600002",
								mRoomRentMsg);
						String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
								parameter);
						handlerCallback(checkinHandler, result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On an exception a failure message is sent, so the handler hides the loader and
				// shows the error.
				sendFailure(checkinHandler, "登记失败");
			}
		}
	}

	/**
	 * 调房间注销接口
	 */
	class CheckoutThread implements Runnable {
		/**
		 * Set by the caller before the thread starts; run fills in location and updating user.
		 */
		public RoomRentMsg model;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null) {
					if (mLatLng != null) {
						model.setLat(mLatLng.latitude + "");
						model.setLng(mLatLng.longitude + "");
					}
					model.setUpdateUser(userdata.getUserid());
					StringBuilder parameter = createRequestParameter("400008", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
							parameter);
					handlerCallback(checkoutHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 调房间变动接口
	 */
	class RoomChangeThread implements Runnable {
		/**
		 * Set by handler_roomchange_submit before the thread starts; run adds location and the
		 * updating user.
		 */
		public RoomRentMsg model;

		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null) {
					if (mLatLng != null) {
						model.setLat(mLatLng.latitude + "");
						model.setLng(mLatLng.longitude + "");
					}
					model.setUpdateUser(userdata.getUserid());
					StringBuilder parameter = createRequestParameter("400007", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
							parameter);
					handlerCallback(roomChangeHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(roomChangeHandler, "换房失败");
			}
		}
	}

	/**
	 * 调登记列表接口
	 */
	private void querryRoomRenData() {
		LoadDialog.show(mContext);
		// A new single-thread executor is made per call; shutdown after execute still lets the
		// queued task run, and then the thread ends.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		pool.execute(new RoomRentListThread());
		pool.shutdown();
	}

	/**
	 * Requests the rentals of houseId and passes the response to roomRentListHandler, or a failure
	 * message if an exception occurs.
	 */
	class RoomRentListThread implements Runnable {
		
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null) {
					RoomRentMsg model = new RoomRentMsg();
					model.setHouseId(houseId);
					StringBuilder parameter = createRequestParameter("600304", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(),
							parameter);
					handlerCallback(roomRentListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(roomRentListHandler, "获取登记列表失败");
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 0 is how the response handlers and reload paths refresh the list and hide
			// the loader on the main thread.
			switch (msg.what) {
			case 0:
				LoadDialog.dismiss();
				mRoomRentAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("InflateParams")
	private void showPrompetDialog() {
		// The NFC option and its divider are hidden when the device has no NFC adapter, where
		// getDefaultAdapter returns null.
		m_NfcAdpater = NfcAdapter.getDefaultAdapter(mContext);
		rl_prompet = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_prompt, null);
		LinearLayout ll_nfc = (LinearLayout) rl_prompet.findViewById(R.id.ll_nfc);
		LinearLayout ll_read = (LinearLayout) rl_prompet.findViewById(R.id.ll_read);
		LinearLayout ll_other = (LinearLayout) rl_prompet.findViewById(R.id.ll_other);
		LinearLayout ll_lgt = (LinearLayout) rl_prompet.findViewById(R.id.ll_lgt);
		ImageView iv_close = (ImageView) rl_prompet.findViewById(R.id.iv_close);
		View line_nfc = rl_prompet.findViewById(R.id.line_nfc);
		if (m_NfcAdpater == null) {
			ll_nfc.setVisibility(View.GONE);
			line_nfc.setVisibility(View.GONE);
		}
		prompet_dialog = new Dialog(mContext, R.style.AlertDialog);
		prompet_dialog.setContentView(rl_prompet);
		// All three check-in options pass houseId and checkInType and use request code 81;
		// onActivityResult reloads the list when 81 comes back.
		ll_nfc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("houseId", houseId);
				bundle.putString("checkInType", checkInType);
				Intent intent = new Intent(mContext, ActivityPeopleCheckinNfc.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 81);
			}
		});
		ll_read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("houseId", houseId);
				bundle.putString("checkInType", checkInType);
				Intent intent = new Intent(mContext, ActivityPeopleCheckinCamera.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 81);
			}
		});
		ll_other.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("houseId", houseId);
				bundle.putString("checkInType", checkInType);
				Intent intent = new Intent(mContext, ActivityPeopleCheckinEdit.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 81);
			}
		});
		ll_lgt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
				doStartApplicationWithPackageName();
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				prompet_dialog.dismiss();
			}
		});
		prompet_dialog.show();
	}
	
	/**
	 * Checks for the other app with getPackageInfo, which throws NameNotFoundException when it is
	 * missing and so leaves packageinfo null and shows a toast; otherwise it launches a fixed
	 * LoginActivity component in that package.
	 */
	private void doStartApplicationWithPackageName() {  
		// 通过包名获取此APP信息，判断是否已安装
		String packagename = "com.zjjcnt.zk.sx";
		PackageInfo packageinfo = null;
		try {
			packageinfo = getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			toast("请安装流管通APP");
		} else {  
			// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent  
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);  
			ComponentName cn = new ComponentName(packagename, packagename + ".LoginActivity");
			intent.setComponent(cn);  
			startActivity(intent);  
		}    
	}   
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Each reload path clears the list and the adapter counts, refreshes, resets page to 1 and
		// refetches, because roomRentListHandler appends rather than replaces.
		case 1:
			if(resultCode==1){
				mList.clear();
				mRoomRentAdapter.setCountList(null);
				mainHandler.sendEmptyMessageDelayed(0, 0);
				LoadDialog.show(mContext);
				page = 1;
				querryRoomRenData();
			}
			break;
		// After a room is added, the house detail is refetched to refresh the room picker; the
		// rental list is left as it is.
		case 3:
			if(resultCode == 66){
				new Thread(new HouseDetailThread()).start();
			}
			break;
		case 68:
			if(resultCode == 68){
				mList.clear();
				mRoomRentAdapter.setCountList(null);
				mainHandler.sendEmptyMessageDelayed(0, 0);
				LoadDialog.show(mContext);
				page = 1;
				querryRoomRenData();
			}
			break;
		case 81:
			if(resultCode == 81){
				mList.clear();
				mRoomRentAdapter.setCountList(null);
				mainHandler.sendEmptyMessageDelayed(0, 0);
				LoadDialog.show(mContext);
				page = 1;
				querryRoomRenData();
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler houseDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				// This local shadows the field, so only houseId and roomList are updated; roomList
				// is refilled in place.
				HouseDetailBean mHouseDetail = (HouseDetailBean) stringToJsonObject(result,
						new TypeToken<HouseDetailBean>() {
						}.getType());
				if(mHouseDetail!=null){
					houseId = mHouseDetail.getId();
					roomList.clear();
					roomList.addAll(mHouseDetail.getRooms());
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler roomRentListHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<RoomRentMsg> roomRentMsgList = (List<RoomRentMsg>) stringToJsonObject(result,
						new TypeToken<List<RoomRentMsg>>() {
						}.getType());
				// Results are appended, so callers clear mList first. An empty or null result
				// leaves the list unchanged and sends no refresh.
				if (ObjectUtil.isNotEmpty(roomRentMsgList) && roomRentMsgList.size() > 0) {
					mList.addAll(roomRentMsgList);
					mainHandler.sendEmptyMessageDelayed(0, 0);
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler checkinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				// On success the contact fields are cleared, the form closes and the list is
				// reloaded from page 1.
				my_mobile.setText("");
				my_name.setText("");
				dialog_show_checkin.dismiss();
				toast("处理成功");
				mList.clear();
				mRoomRentAdapter.setCountList(null);
				mainHandler.sendEmptyMessageDelayed(0, 0);
				page = 1;
				querryRoomRenData();
				break;
			case 300:
				String msg2 = bundle.getString("msg");
				toast(msg2);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler checkoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("处理成功");
				// Removes the record equal to checkOutMsg and refreshes the view.
				mList.remove(checkOutMsg);
				mainHandler.sendEmptyMessageDelayed(0, 0);
				break;
			case 300:
				String msg2 = bundle.getString("msg");
				toast(msg2);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler roomChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				// On success the change dialog closes and the rental list is cleared and fetched
				// again.
				dialog_show_roomchange.dismiss();
				toast("处理成功");
				mList.clear();
				mRoomRentAdapter.setCountList(null);
				querryRoomRenData();
				mRoomRentAdapter.notifyDataSetChanged();
				page = 1;
				break;
			case 300:
				String msg2 = bundle.getString("msg");
				toast(msg2);
				break;
			default:
				break;
			}
		}
	};
}
