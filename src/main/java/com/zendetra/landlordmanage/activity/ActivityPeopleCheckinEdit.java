/*
 * Registers one tenant's check-in for a room through a single inflated form. onCreate builds the
 * form in findView, then init reads the intent extras, starts RoomListThread to load the house's
 * rooms into roomList, and sets defaults. Picker and dialog callbacks write the chosen values both
 * to their labels and to the shared mRoomRentMsg. handler_submit then validates the inputs in
 * order, fills mRoomRentMsg and starts CheckInThread, which posts it and reports back through
 * checkinHandler. A success clears the form for the next person and marks ischeckin, so leaving
 * the screen returns result code 81.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.reflect.TypeToken;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.CheckInTypeEnums;
import com.zendetra.landlordmanage.enums.NationEnums;
import com.zendetra.landlordmanage.enums.SelectItemEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.BitmapUtils;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 入住登记
 * 
 */
public class ActivityPeopleCheckinEdit extends BaseActivity {

	ActivityPeopleCheckinEdit mContext = this;

	/**
	 * Request object that collects the form's values until submit; clear() replaces it and keeps
	 * only roomId and houseId.
	 */
	private RoomRentMsg mRoomRentMsg;

	private LinearLayout ll_domestic; // 插入录入信息子布局；

	private String houseId;
	private String roomNum;
	/**
	 * The room that submit will use; it comes from the extras or from the room picker and is
	 * copied into mRoomRentMsg only in handler_submit.
	 */
	private String roomId;
	private String checkInType; // 登记类型；
	private String checkindate; // 入住时间

	/**
	 * Becomes "1" after the first successful registration and is never reset, so one success is
	 * enough for the back paths to set result 81.
	 */
	private String ischeckin = "0"; // 是否登记入住；

	/**
	 * The room and nation pickers share handler_list_item_select, which reads this key to tell
	 * which list the tapped item belongs to.
	 */
	private String select_list_mode; // 当前选择的列表模式，类似于房间，民族等；

	/* 录入列表中Item各元素定义 */
	public TextView tv_birth;
	public TextView tv_checkindate;
	public EditText et_name;
	public TextView tv_sex; // 性别
	public TextView tv_volk; // 民族
	public TextView tv_checkintype; // 类型
	public EditText et_address;// 地址
	public EditText et_idcard; // 身份证
	
	public ImageView iv_idcard; // 身份证照片
	public ImageView iv_delete; // 删除
	public TextView tv_fh; // 房号
	public EditText et_mobile; // 联系方式
	public EditText et_peoplenum; // 人数

	public LinearLayout ll_sex; // 性别选择按钮
	public LinearLayout ll_volk; // 民族选择按钮

	// 入住登记Handler，验证数据后与后台交互成功与否；
	Handler checkinHandler = new Handler() {
		// Runs on the main thread after CheckInThread finishes, and dismisses the loading dialog
		// that handler_submit showed. On code 200 the form is cleared for another entry; any other
		// code shows the "msg" text.
		public void handleMessage(android.os.Message msg) {
			LoadDialog.dismiss();
			Bundle b = msg.getData();
			String result = b.getString("msg");
			if (msg.what == 200) {
				toast("登记成功！");
				ischeckin = "1";
				clear();
			} else {
				toast(result);
			}
		};
	};

	/* 房间列表Handler，获取出租房的房间列表，列表中展示房间号 */
	private List<RoomDetailBean> roomList = new ArrayList<>();
	/**
	 * Code 200 carries the JSON room array under "result" and code 300 carries an error text under
	 * "msg". Each 200 replaces the whole list, and a null or empty result leaves it empty.
	 */
	Handler roomListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<RoomDetailBean> list = (List<RoomDetailBean>) stringToJsonObject(result,
						new TypeToken<List<RoomDetailBean>>() {
						}.getType());
				roomList.clear();
				if (ObjectUtil.isNotEmpty(list)){
					roomList.addAll(list);
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_edit);
		BaseApplication.getInstance().addActivity(this);
		initTitle("入住登记");

		findView();
		init();
	}

	/**
	 * 录入信息布局嵌套子布局，需先加载添加子控件，方可获取到相应ID
	 */
	private void findView() {
		ll_domestic = (LinearLayout) findViewById(R.id.ll_domestic);

		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.item_domestic_list, null);

		ll_sex = (LinearLayout) rl.findViewById(R.id.ll_sex);
		ll_volk = (LinearLayout) rl.findViewById(R.id.ll_volk);
		tv_birth = (TextView) rl.findViewById(R.id.tv_birth);
		tv_checkindate = (TextView) rl.findViewById(R.id.tv_checkindate);
		et_name = (EditText) rl.findViewById(R.id.et_name);
		tv_sex = (TextView) rl.findViewById(R.id.tv_sex);
		tv_volk = (TextView) rl.findViewById(R.id.tv_volk);
		tv_checkintype = (TextView) rl.findViewById(R.id.tv_checkintype);
		et_address = (EditText) rl.findViewById(R.id.et_address);
		et_idcard = (EditText) rl.findViewById(R.id.et_idcard);
		iv_idcard = (ImageView) rl.findViewById(R.id.iv_idcard);
		iv_idcard.setClickable(false); // filled by onTakingPictureEvent, not by a tap on it
		iv_delete = (ImageView) rl.findViewById(R.id.iv_delete);
		tv_fh = (TextView) rl.findViewById(R.id.tv_fh);
		et_mobile = (EditText) rl.findViewById(R.id.et_mobile);
		et_peoplenum = (EditText) rl.findViewById(R.id.et_peoplenum);

		ll_domestic.addView(rl);
	}

	/**
	 * 数据初始化，获取Activity Bundle数据，房间列表获取，日期初始化
	 */
	private void init() {
		mRoomRentMsg = new RoomRentMsg();
		
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			checkInType = bundle.getString("checkInType");
			houseId = bundle.getString("houseId");
			roomId = bundle.getString("roomId");
			roomNum = bundle.getString("roomNum");
		}

		if (StringUtils.isNotBlank(houseId)) {
			mRoomRentMsg.setHouseId(houseId);
			// The room list is only requested when a house id was passed; without one roomList
			// stays empty and the room picker only shows a toast.
			new Thread(new RoomListThread()).start();// 获取房间列表
		}
		// A room is preselected only when both the number and the id were passed; otherwise the
		// user must pick one before submitting.
		if (StringUtils.isNotBlank(roomNum) && StringUtils.isNotBlank(roomId)) {
			tv_fh.setText(roomNum);
			mRoomRentMsg.setRoomId(roomId);
		}
		// An unknown or missing checkInType key yields null, so the label keeps its layout text.
		CheckInTypeEnums checkInTypeEnums = CheckInTypeEnums
				.getByKey(checkInType);
		if (null != checkInTypeEnums) {
			tv_checkintype.setText(checkInTypeEnums.getValue());
		}

		baiduInit();
		init_list();
	}

	private void init_list() {
		// 初始化入住时间
		Date crtTime = new Date();
		// The check-in time defaults to now with seconds, while dates picked later are stored at
		// midnight.
		checkindate = DateUtil.dateToString(crtTime, "yyyy-MM-dd HH:mm:ss");
		mRoomRentMsg.setCheckInTime(checkindate);
		tv_checkindate.setText(checkindate);

		et_peoplenum.setText("1"); // 人数默认为1
	}

	public void handler_delete(View v) {
		clear();
	}

	private void clear() {
		tv_birth.setText("");
		tv_checkindate.setText("");
		et_mobile.setText("");
		et_name.setText("");
		tv_sex.setText("");
		tv_volk.setText("");
		et_address.setText("");
		et_idcard.setText("");
		iv_idcard.setImageBitmap(null);
		iv_idcard.setTag(null);
		
		// A fresh RoomRentMsg drops sex, nation, birthday and check-in time, so the next
		// registration must pick a check-in date again. roomId and houseId are carried over so
		// consecutive registrations stay in the same room. The people count and room number text
		// are left as they were.
		mRoomRentMsg = new RoomRentMsg();
		mRoomRentMsg.setRoomId(roomId);
		mRoomRentMsg.setHouseId(houseId);
	}

	/**
	 * 房号选择框显示
	 * 
	 * @param v
	 */
	public void handler_room_select(View v) {
		// An empty list means either the house has no rooms or the list request has not returned
		// yet.
		if(ObjectUtil.isEmpty(roomList)){
			toast("该出租房暂无房间...");
		}else{
			select_list_mode = SelectItemEnums.ROOM.getKey(); // select model选择，房间;
			showRoomList(mContext, "请选择房间", roomList);
		}
	}

	/**
	 * 民族选择框显示
	 * 
	 * @param v
	 */
	public void handler_volk(View v) {
		// Rebinds tv_volk to the label inside the tapped view, so the chosen nation is written to
		// that view's label.
		tv_volk = (TextView) v.findViewById(R.id.tv_volk);
		select_list_mode = SelectItemEnums.NATION.getKey(); // select model选择，nation
		show_volk_item("请选择民族");
	}

	/* 房号、民族都采用List列表方式选择 */
	public void handler_list_item_select(View v) {
		// The nation dialog is dismissed whatever the mode, because both pickers share this item
		// handler.
		if (dialog_show_volk != null)
			dialog_show_volk.dismiss();

		// select_list_mode为全局变量，标识当前选择的模式，房号、民族，选择器公用一个布局，设置不同的数据源
		SelectItemEnums selectItemEnums = SelectItemEnums
				.getByKey(select_list_mode);
		// 民族
		if (SelectItemEnums.NATION == selectItemEnums) {
			String key = (String) v.getTag(); //获取民族tag
			NationEnums cenum = NationEnums.getByKey(key);
			if (null != cenum) {
				tv_volk.setText(cenum.getValue());
				mRoomRentMsg.setNational(key);
			}
		}
		// 房间号
		if (SelectItemEnums.ROOM == selectItemEnums) {
			dialog_show_roomlist.dismiss();

			// The item tag is an index into roomList; an out-of-range index returns without
			// changing the current room.
			int tag = (int) v.getTag();
			if (tag < 0 || tag >= roomList.size())
				return;

			RoomDetailBean model = roomList.get(tag);
			roomId = model.getId();
			roomNum = model.getRoomNum();
			tv_fh.setText(roomNum);
		}
	}

	public void handler_sex(View v) {
		showSex();
	}

	/* 性别选择输入完成 */
	public void handle_sex_enter(View v) {
		// The tag is a SexEnums key; an unknown key closes the dialog and leaves the sex unset.
		String tag = (String) v.getTag();
		dialog_show_sex.dismiss();

		SexEnums sexEnums = SexEnums.getByKey(tag);
		if (null != sexEnums) {
			mRoomRentMsg.setSex(tag);
			tv_sex.setText(sexEnums.getValue());
		}
	}

	/**
	 * Each byte is masked to 0 to 255 and written as two lowercase hex digits, so {0x0A, (byte)
	 * 0xFF} gives "0a" then "ff", which is "0aff".
	 */
	public String byte2hex(byte[] b) { // 二进制转字符串
		StringBuffer sb = new StringBuffer();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
		}
		return sb.toString();
	}

	public void handler_birth(View v) {
		// getToday returns year, month and day as strings, which are parsed so the picker opens on
		// today's date.
		String[] todayStr = getToday();
		createDateDialog(Integer.parseInt(todayStr[0]),
				Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
		datePickerDialog.show();
		datePickerDialog
				.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
					@Override
					public void onDatePicked(String year, String month,
							String day) {
						String str = year + "-" + month + "-" + day;
						// The label shows only the date, but the stored birthday gets a midnight
						// time so it has the same shape as the check-in time.
						mRoomRentMsg.setBirthDay(str+" 00:00:00");
						tv_birth.setText(str);
					}
				});
	}

	/**
	 * 入住日期选择
	 * 
	 * @param v
	 */
	public void handler_checkindate(View v) {
		String[] todayStr = getToday();
		createDateDialog(Integer.parseInt(todayStr[0]),
				Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
		datePickerDialog.show();
		datePickerDialog
				.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
					@Override
					public void onDatePicked(String year, String month,
							String day) {
						String str = year + "-" + month + "-" + day;
						// Picking a date overwrites the current-time default from init_list with
						// midnight of the chosen day.
						mRoomRentMsg.setCheckInTime(str + " 00:00:00");
						tv_checkindate.setText(str);
					}
				});
	}

	/**
	 * 确认入住
	 * 
	 * @param v
	 */
	public void handler_submit(View v) {
		// The checks run in form order, each showing one toast and stopping, so the user sees only
		// the first missing or invalid field.
		if (StringUtils.isBlank(roomId)) {
			toast("请选择入住房间！");
			return;
		}
		mRoomRentMsg.setRoomId(roomId);
		
		// After a successful registration, clear() drops the check-in time, so this check forces a
		// new date to be picked.
		if (StringUtils.isBlank(mRoomRentMsg.getCheckInTime())) {
			toast("请选择入住时间！");
			return;
		}
		String name = et_name.getText().toString();
		if (StringUtils.isBlank(name)){
			toast("请输入名字！");
			return;
		}
		mRoomRentMsg.setName(name);
		
		String mobile = et_mobile.getText().toString();
		if (StringUtils.isBlank(mobile)) {
			toast("请填写入住人联系电话");
			return;
		} else if (mobile.length() > 13) {
			toast("入住人联系电话过长");
			return;
		}
		mRoomRentMsg.setMobile(mobile);
		
		String peoplenum = et_peoplenum.getText().toString();
		if (StringUtils.isBlank(peoplenum)) {
			toast("请填写入住人数！");
			return;
		}
		mRoomRentMsg.setPeopleNum(peoplenum);
		
		String idcard = et_idcard.getText().toString();
		if(StringUtils.isBlank(idcard)){
			toast("请输入身份证号码！");
			return;
		}
		IdCardValidator idcardValidator = new IdCardValidator();
		if(!idcardValidator.isValidatedAllIdcard(idcard)){
			toast("身份证号码错误！");
			return;
		}
		mRoomRentMsg.setIdCard(idcard);
		
		// The address is optional and is sent even when empty.
		String address = et_address.getText().toString();
		mRoomRentMsg.setAddress(address);
		
		// The tag holds the path to the scanned avatar set in onActivityResult. When it is
		// present, the image is downscaled, compressed and Base64-encoded into the request;
		// otherwise an empty string is sent.
		String cardPicPath = (String) iv_idcard.getTag();// 身份证照片
		if (StringUtils.isNotBlank(cardPicPath)) {
			mRoomRentMsg.setPicString(BitmapUtils.bitmapToBase64(BitmapUtils.compressImage((BitmapUtils.getSmallBitmap(cardPicPath)))));
		} else {
			mRoomRentMsg.setPicString("");
		}

		// The dialog is closed only by checkinHandler, so each path in CheckInThread must send it
		// a message.
		LoadDialog.show(mContext);
		new Thread(new CheckInThread()).start(); // 开线程提交
	}

	// 获取房间列表线程
	class RoomListThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a logged-in user the request is skipped and the room list stays empty,
				// with no message shown.
				if (userdata != null&& StringUtils.isNotBlank(userdata.getUserid())) {
					RoomDetailBean model = new RoomDetailBean();
					model.setHouseId(houseId);
					StringBuilder parameter = createRequestParameter("400101", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(roomListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 入住登记线程
	class CheckInThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata != null&& StringUtils.isNotBlank(userdata.getUserid())) {
					// These fields are added on the worker thread just before sending, so the form
					// never sets them. Coordinates are included only when mLatLng is non-null.
					mRoomRentMsg.setAddOrgId(userdata.getOrgId());
					if (null != mLatLng) {
						mRoomRentMsg.setLat(mLatLng.latitude + "");
						mRoomRentMsg.setLng(mLatLng.longitude + "");
					}
					mRoomRentMsg.setCheckinType(checkInType);
					mRoomRentMsg.setAddUser(userdata.getUserid());
					StringBuilder parameter = createRequestParameter("600002",mRoomRentMsg);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(checkinHandler, result);
				} else {
					// Message.getData creates the bundle if none exists, so the text reaches
					// checkinHandler and is shown as a toast.
					Message msg = checkinHandler.obtainMessage(300);
					msg.getData().putString("msg", "请先登录！");
					checkinHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including network failure, is reported as code 300 so that the
				// loading dialog is dismissed.
				Message msg = checkinHandler.obtainMessage(300);
				Bundle b = new Bundle();
				b.putString("msg", "登记失败，请检查网络！");
				msg.setData(b);
				checkinHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void handler_back(View v) {
		// The caller receives 81 only if at least one registration succeeded; otherwise no result
		// is set.
		if ("1".equals(ischeckin)) {
			this.setResult(81);
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("1".equals(ischeckin))
				this.setResult(81);
			// The result must be set before super handles the back key, which finishes the
			// activity.
			super.onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onTakingPictureEvent(View view) {
		// The scan screen is started with request code 112, and onActivityResult matches that
		// code.
		Intent intent = new Intent(this, ISCardScanActivity.class);
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");
		intent.putExtra("EXTRA_KEY_COLOR_MATCH", Color.RED);
		 intent.putExtra("EXTRA_KEY_COLOR_NORMAL", Color.GREEN);
		intent.putExtra("EXTRA_KEY_APP_KEY","YOUR_APP_KEY");
		 intent.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别");
		 startActivityForResult(intent, 112);
	}

	// 身份证识别回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 112:
			// The result code is not checked; any returned intent is read for the scan's two image
			// paths.
			if (null != data) {// 身份证识别得到的图片
				String imagePath = data.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
				String avatarPath = data.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
				try {
					Bitmap bitmap = ReadImgToBinary.revitionImageSize(avatarPath);
					// The full card image is deleted and only the avatar path is kept in the tag
					// for submit. If decoding the avatar throws, neither the deletion nor the
					// display update happens.
					deleteImageFile(imagePath);// 删除产生的原始图片
					iv_idcard.setImageBitmap(bitmap);
					iv_idcard.setTag(avatarPath);// 代表头像
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	};
}
