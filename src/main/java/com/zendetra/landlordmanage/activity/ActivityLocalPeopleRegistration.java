/*
 * Shows the residence records of one rental house and lets the user register, move and check out
 * residents. The house detail and id come from the starting intent. Each server call runs on a
 * plain Thread whose reply reaches a Handler field that updates the shared list mList, then asks
 * mainHandler to refresh the adapter. The fields roomId, roomNum, mode and location carry the
 * user's picks between the click handlers, so each must be set before the submit handler that
 * reads it runs. Check-ins done in other activities end in onActivityResult, which clears and
 * reloads the whole list.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地人口登记
 * 
 * @ClassName: ActivityLocalPeopleRegistration
 */
public class ActivityLocalPeopleRegistration extends BaseActivity {

	/**
	 * Kept as a field so anonymous listeners and inner runnables can pass the activity wherever a
	 * Context is needed.
	 */
	ActivityLocalPeopleRegistration mContext = this;
	private NfcAdapter m_NfcAdpater;
	private ListView mListView;
	private NewRoomRentAdapter mRoomRentAdapter;

	/**
	 * mRoomRentMsg is filled by the check-in form and read later by CheckinThread; checkOutMsg
	 * remembers the row being checked out so checkoutHandler can remove it after success.
	 */
	private RoomRentMsg mRoomRentMsg, checkOutMsg;
	/**
	 * The adapter's backing list. It is cleared before each full reload and refilled by
	 * roomRentListHandler, so a refresh shows whatever it holds at that moment.
	 */
	private List<RoomRentMsg> mList = new ArrayList<RoomRentMsg>();
	/**
	 * Rooms of the house. init replaces it with the list from the intent's house detail, and
	 * houseDetailHandler refills it in place.
	 */
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();
	private String houseId;
	/**
	 * mode picks which view handler_list_item_select writes the chosen room into; checkInType is
	 * the key passed to every check-in activity.
	 */
	private String mode, checkInType;
	/**
	 * Room picked in the room list; a blank roomId means nothing has been picked yet.
	 */
	private String roomId, roomNum;
	/**
	 * Row index into mList, taken from the tapped view's tag; a tag of 2 makes the dialogs act on
	 * the third record.
	 */
	private int location = 0;
	private RelativeLayout rl_prompet;
	private LinearLayout rl_show_roomchange;
	private LinearLayout rl_show_checkin;

	private Dialog dialog_show_roomchange;
	private Dialog dialog_show_checkin;
	private Dialog prompet_dialog;

	private TextViewLinearLayoutLeft my_newroom;
	private TextViewLinearLayoutLeft my_room;
	private TextViewLinearLayoutLeft my_checkindate;
	private EditTextLinearLayout my_peoplenum;
	private EditTextLinearLayout my_name;
	private EditTextLinearLayout my_idcard;
	private EditTextLinearLayout my_mobile;
	private EditTextLinearLayout my_workunit;
	/**
	 * House handed in by the caller; its rooms are replaced with roomList before it is passed on
	 * to the list activity.
	 */
	private HouseDetailBean mHouseDetail;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_people_local_registration);
		BaseApplication.getInstance().addActivity(this);
		mListView = (ListView) findViewById(R.id.lv_check_in);

		initTitle("居住登记");
		baiduInit();
		// init runs after findViewById because it attaches the adapter to mListView.
		init();
	}

	private void init() {
		mRoomRentAdapter = new NewRoomRentAdapter(mContext, mList);
		mListView.setAdapter(mRoomRentAdapter);
		mRoomRentAdapter.notifyDataSetChanged();

		// Without extras the list stays empty and no query is sent; with extras the house detail
		// is expected to be present.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mHouseDetail = (HouseDetailBean) bundle.getSerializable("houseDetail");
			houseId = bundle.getString("houseId");
			roomList = mHouseDetail.getRooms();
			querryRoomRenData();
		}
	}

	/**
	 * 修改住宿房间，显示对话框
	 * 
	 * @Title: handler_changeroom
	 * @param v
	 */
	public void handler_changeroom(View v) {
		// The tapped view carries its row index as an Integer tag.
		location = (Integer) v.getTag();
		mode = "changeroom";
		// roomId is cleared so that submitting without picking a new room only closes the dialog.
		roomId = null;
		showRoomChange();
	}

	/**
	 * 修改住宿房间，对话框确定修改
	 * 
	 * @Title: handler_roomchange_submit
	 * @param v
	 */
	public void handler_roomchange_submit(View v) {
		RoomRentMsg roomRentMsg = mList.get(location);
		// Three outcomes: no room picked closes the dialog, the same room as now closes it, and a
		// different room sends only the record id and new room id. In that last case the dialog
		// stays open until roomChangeHandler reports success.
		if (StringUtils.isNotBlank(roomId)) {
			if (TextUtils.equals(roomId, roomRentMsg.getRoomId())) {
				dialog_show_roomchange.dismiss();
			} else {
				LoadDialog.show(mContext);
				RoomChangeThread roomChangeThread = new RoomChangeThread();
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

	@SuppressLint("InflateParams")
	private void showRoomChange() {
		// With an empty mList no dialog is built; otherwise a read-only view of the chosen record
		// is shown. my_newroom is kept as a field so the room picker can update it.
		if (!ObjectUtil.isEmpty(mList)) {
			RoomRentMsg roomRentMsg = mList.get(location);
			rl_show_roomchange = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_roomchange, null);
			my_newroom = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_room);
			TextViewLinearLayoutLeft my_name = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_name);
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
			// Turns the server's "yyyy-MM-dd HH:mm:ss" value into the date part only.
			String time = DateUtil.stringToStr(roomRentMsg.getCheckinDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			my_checkindate.setText(time);
			// A blank work unit is shown as empty text.
			if (StringUtils.isNotBlank(roomRentMsg.getWorkunit())) {
				my_workunit.setText(roomRentMsg.getWorkunit());
			} else {
				my_workunit.setText("");
			}
			dialog_show_roomchange = new Dialog(mContext, R.style.AlertDialog);
			dialog_show_roomchange.setContentView(rl_show_roomchange);
			dialog_show_roomchange.show();
		}
	}

	/***
	 * 拨打电话
	 * 
	 * @Title: handler_mobile
	 * @param v
	 */
	public void handler_mobile(View v) {
		// A blank number does nothing. ACTION_DIAL opens the dialer with the number filled in and
		// does not place the call.
		Integer tag = (Integer) v.getTag();
		RoomRentMsg model = mList.get(tag);
		if (StringUtils.isNotBlank(model.getMobile())) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
			startActivity(intent);
		}
	}

	/**
	 * 入住方式选择（流管通，NFC，照片上传，手动录入）
	 * 
	 * @Title: handler_checkintype_select
	 * @param v
	 */
	public void handler_checkintype_select(View v) {
		dialog_show_checkintype.dismiss();
		String key = (String) v.getTag();
		// Key "0" opens the list activity with request code 1. Any other key is kept only if
		// CheckInTypeEnums knows it, and is then stored in checkInType for the prompt dialog.
		// Unknown keys are ignored once the dialog has closed.
		if ("0".equals(key)) {// 流管通呼出（从流管通0）
			Intent intent = new Intent(mContext, LGTCheckInListActivity.class);
			if (mHouseDetail != null) {
				// Rooms are synced first so the next screen also sees rooms added since this
				// activity started.
				mHouseDetail.setRooms(roomList);
			}

			intent.putExtra("HOUSE_DETAIL", mHouseDetail);
			startActivityForResult(intent, 1);
		} else {
			CheckInTypeEnums checkInTypeEnums = CheckInTypeEnums.getByKey(key);
			if (checkInTypeEnums != null) {
				checkInType = key;
				showPrompetDialog();
			}
		}
	}

	/**
	 * 当前出租屋下的房间
	 * 
	 * @Title: handler_room
	 * @param v
	 */
	public void handler_room(View v) {
		// With no rooms the user is offered to add one under request code 3, whose result reloads
		// the rooms.
		if (ObjectUtil.isEmpty(roomList)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示").setMessage("该出租房暂无房间，请先新增房间").setPositiveButton("新增房间", new DialogInterface.OnClickListener() {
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

	public void handler_list_item_select(View v) {
		dialog_show_roomlist.dismiss();
		int tag = (Integer) v.getTag();
		// Tags outside roomList are ignored. Both branches store the room id and number; mode only
		// decides which view shows the number.
		if (tag >= 0 && tag < roomList.size()) {// 出租屋下的（住宿登记，修改）
			RoomDetailBean model = roomList.get(tag);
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
	 * 点击离开按钮
	 * 
	 * @Title: handler_register
	 * @param v
	 */
	public void handler_register(View v) {
		// location is stored before the confirm dialog because handler_enter reads it afterwards.
		location = (Integer) v.getTag();
		if (location >= 0 && location < mList.size()) {
			enter_cancel_dialog(mContext, "是否登记该用户离开");
		}
	}

	public void handler_cancel(View v) {
		dialog_enter_cancel.dismiss();
	}

	public void handler_enter(View v) {
		dialog_enter_cancel.dismiss();
		CheckoutThread checkoutThread = new CheckoutThread();
		// The thread's model and checkOutMsg point at the same record, so the fields the thread
		// sets on it also land on the row kept for removal.
		checkoutThread.model = mList.get(location);
		checkOutMsg = mList.get(location);
		LoadDialog.show(mContext, "正在提交...");
		new Thread(checkoutThread).start();
	}

	/*********************************************** 住宿登记 **********************************************************/

	public void handler_checkin_submit(View v) {
		mRoomRentMsg = new RoomRentMsg();
		// Fields are checked one at a time in a fixed order. The first one that is missing or
		// invalid is toasted and stops the submit, so the request is sent only when all of them
		// pass.
		if (StringUtils.isBlank(roomId)) {
			toast("请选择入住房间");
		} else if (StringUtils.isBlank(roomNum)) {
			toast("请选择入住房间");
		} else {
			mRoomRentMsg.setRoomId(roomId);
			mRoomRentMsg.setRoomNum(roomNum);

			String checkindate = my_checkindate.getText();
			if (StringUtils.isBlank(checkindate)) {
				// An empty check-in date defaults to today, formatted as yyyy-MM-dd.
				checkindate = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
			}
			mRoomRentMsg.setCheckInTime(checkindate);

			String peoplenum = my_peoplenum.getText();
			if (StringUtils.isBlank(peoplenum)) {
				toast("请填写入住人数");
			} else {
				mRoomRentMsg.setPeopleNum(peoplenum);
				String name = my_name.getText();
				if (StringUtils.isBlank(name)) {
					toast("请填写入住人姓名");
				} else {
					mRoomRentMsg.setName(name);
					String idcard = my_idcard.getText();
					if (StringUtils.isBlank(idcard)) {
						toast("请输入身份证号码");
					} else {
						IdCardValidator idcardValidator = new IdCardValidator();
						if (!idcardValidator.isValidatedAllIdcard(idcard)) {
							toast("身份证格式不正确");
						} else {
							mRoomRentMsg.setIdCard(idcard);
							String mobile = my_mobile.getText();
							if (StringUtils.isBlank(mobile)) {
								toast("请填写入住人联系电话");
							} else {
								// Numbers longer than 13 characters are refused: a 13-character
								// number passes, a 14-character one does not.
								if (mobile.length() > 13) {
									toast("入住人联系电话过长");
								} else {
									mRoomRentMsg.setMobile(mobile);
									String workunit = my_workunit.getText();
									// Work unit is optional and is stored as typed, even when
									// blank.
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
	 * 查询当前出租房入住人记录
	 * 
	 * @Title: querryRoomRenData
	 */
	private void querryRoomRenData() {
		// Results are appended to mList, so callers clear mList first to avoid duplicate rows.
		new Thread(new RoomRentListThread()).start();
	}

	/**
	 * 
	 * 房间手动录入，照片录入，NFC，扫描二维码
	 * 
	 * 
	 */
	@SuppressLint("InflateParams")
	private void showPrompetDialog() {
		// When the device has no NFC adapter, the NFC option and its divider are hidden.
		m_NfcAdpater = NfcAdapter.getDefaultAdapter(mContext);
		rl_prompet = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_prompt, null);
		LinearLayout ll_nfc = (LinearLayout) rl_prompet.findViewById(R.id.ll_nfc);// NFC
		LinearLayout ll_read = (LinearLayout) rl_prompet.findViewById(R.id.ll_read);// 照片上传
		LinearLayout ll_other = (LinearLayout) rl_prompet.findViewById(R.id.ll_other);
		LinearLayout ll_lgt = (LinearLayout) rl_prompet.findViewById(R.id.ll_lgt);// 流管通扫一扫
		ImageView iv_close = (ImageView) rl_prompet.findViewById(R.id.iv_close);
		View line_nfc = rl_prompet.findViewById(R.id.line_nfc);
		if (m_NfcAdpater == null) {
			ll_nfc.setVisibility(View.GONE);
			line_nfc.setVisibility(View.GONE);
		}

		prompet_dialog = new Dialog(mContext, R.style.AlertDialog);
		prompet_dialog.setContentView(rl_prompet);
		// The three entry options start different activities with the same houseId/checkInType
		// bundle and request code 81, so one branch in onActivityResult reloads after any of them.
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
				// 本地流管通扫一扫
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
	 * 启动package为packagename的apk
	 */
	private void doStartApplicationWithPackageName() {
		String packagename = "com.zjjcnt.zk.sx";
		PackageInfo packageinfo = null;
		try {
			// A package that is not installed throws NameNotFoundException, which leaves
			// packageinfo null and leads to the install toast.
			packageinfo = getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageinfo == null) {
			toast("请安装流管通APP");
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The activity class name is built by appending ".LoginActivity" to the package name.
			ComponentName cn = new ComponentName(packagename, packagename + ".LoginActivity");
			intent.setComponent(cn);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 3 with resultCode 66 refetches the house detail. The other handled pairs
		// each clear the list, reset the adapter's counts, refresh, show loading, reset page to 1
		// and query again.
		switch (requestCode) {
		case 3:
			if (resultCode == 66) {// 房间新增
				new Thread(new HouseDetailThread()).start();
			}
			break;
		case 1:
			if (resultCode == 1) {// 流管通数据同步成功
				mList.clear();
				mRoomRentAdapter.setCountList(null);
				mainHandler.sendEmptyMessageDelayed(0, 0);
				LoadDialog.show(mContext);
				page = 1;
				querryRoomRenData();
			}
			break;
		case 68:
			if (resultCode == 68) {// 人员录入成功
				mList.clear();
				mRoomRentAdapter.setCountList(null);
				mainHandler.sendEmptyMessageDelayed(0, 0);
				LoadDialog.show(mContext);
				page = 1;
				querryRoomRenData();
			}
			break;
		case 81:
			if (resultCode == 81) {// 人员录入成功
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
	Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LoadDialog.dismiss();
				mRoomRentAdapter.notifyDataSetChanged();
				break;
			}
		}

	};

	class CheckinThread implements Runnable {

		public CheckinThread() {

		}

		/**
		 * Sends only when the stored user has a non-blank user id. It adds the org id, the
		 * position when one is known and the user id to the form record, then posts it under
		 * request code "600002".
		 */
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					mRoomRentMsg.setAddOrgId(userdata.getOrgId());
					if (mLatLng != null) {
						mRoomRentMsg.setLat(mLatLng.latitude + "");
						mRoomRentMsg.setLng(mLatLng.longitude + "");
					}
					mRoomRentMsg.setAddUser(userdata.getUserid());
					// 封装成json格式的字符串
					StringBuilder parameter = createRequestParameter("600002", mRoomRentMsg);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(checkinHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 出租房下房间服务请求（获取所有的房间列表）
	 * 
	 * @ClassName: HouseDetailThread
	 */
	class HouseDetailThread implements Runnable {
		public HouseDetailThread() {
		}

		/**
		 * Fetches the house again by houseId so roomList picks up rooms added in the room screen.
		 */
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					HouseDetailBean model = new HouseDetailBean();
					model.setId(houseId);
					// 封装成json格式的字符串
					StringBuilder parameter = createRequestParameter("120002", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(houseDetailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@SuppressLint("HandlerLeak")
	Handler houseDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				// This local mHouseDetail shadows the field, so only houseId and roomList are
				// updated; roomList is refilled in place.
				HouseDetailBean mHouseDetail = (HouseDetailBean) stringToJsonObject(result,
						new TypeToken<HouseDetailBean>() {
						}.getType());
				if (mHouseDetail != null) {
					houseId = mHouseDetail.getId();
					roomList.clear();
					roomList.addAll(mHouseDetail.getRooms());
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};

	/************************ 修改住宿 ************************/
	class RoomChangeThread implements Runnable {
		public RoomRentMsg model;

		public RoomChangeThread() {

		}

		/**
		 * The request carries only the record id, the new room id, the position when known and the
		 * updating user.
		 */
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null) {
					if (mLatLng != null) {
						model.setLat(mLatLng.latitude + "");
						model.setLng(mLatLng.longitude + "");
					}
					model.setUpdateUser(userdata.getUserid());
					// 封装成json格式的字符串
					StringBuilder parameter = createRequestParameter("400007", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(roomChangeHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(roomChangeHandler, "提交失败");
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler roomChangeHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				// On success the dialog closes and the list is rebuilt from the server rather than
				// edited locally.
				dialog_show_roomchange.dismiss();
				toast("处理成功");
				mList.clear();
				mRoomRentAdapter.setCountList(null);
				querryRoomRenData();
				mainHandler.sendEmptyMessageDelayed(0, 0);
				page = 1;
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};

	/************************ 出租房登记离开 ************************/
	class CheckoutThread implements Runnable {
		public RoomRentMsg model;

		public CheckoutThread() {

		}

		/**
		 * Same steps as RoomChangeThread, posted under request code "400008" and applied to the
		 * full record from mList.
		 */
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null) {
					if (mLatLng != null) {
						model.setLat(mLatLng.latitude + "");
						model.setLng(mLatLng.longitude + "");
					}
					model.setUpdateUser(userdata.getUserid());
					// 封装成json格式的字符串
					StringBuilder parameter = createRequestParameter("400008", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(checkoutHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(checkoutHandler, "提交失败");
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler checkoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("处理成功");
				// The checked-out row is removed locally by equals match instead of reloading the
				// list.
				mList.remove(checkOutMsg);
				mainHandler.sendEmptyMessageDelayed(0, 0);
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};

	/************************ 查询出租房入住人记录 ************************/
	class RoomRentListThread implements Runnable {
		public RoomRentListThread() {

		}

		public void run() {
			try {
				// run executes off the main thread, so the loading dialog is shown through
				// runOnUiThread.
				runOnUiThread(new Runnable() { public void run() { LoadDialog.show(mContext); } });
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null) {
					RoomRentMsg model = new RoomRentMsg();
					// The query is keyed only by houseId.
					model.setHouseId(houseId);
					// 封装成json格式的字符串
					StringBuilder parameter = createRequestParameter("600304", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(roomRentListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(roomRentListHandler, "获取入住人记录失败");
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler roomRentListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				// The reply is parsed as a list of records; a null or empty list leaves mList
				// unchanged and posts no refresh.
				List<RoomRentMsg> roomRentMsgList = (List<RoomRentMsg>) stringToJsonObject(result,
						new TypeToken<List<RoomRentMsg>>() {
						}.getType());
				if (ObjectUtil.isNotEmpty(roomRentMsgList) && roomRentMsgList.size() > 0) {
					mList.addAll(roomRentMsgList);
					// 通知adapter更新
					mainHandler.sendEmptyMessageDelayed(0, 0);
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};

	/************************ 住宿登记结果 ************************/
	@SuppressLint("HandlerLeak")
	Handler checkinHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				// Name and mobile are cleared for the next entry, then the list is reloaded from
				// page 1.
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
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};

}
