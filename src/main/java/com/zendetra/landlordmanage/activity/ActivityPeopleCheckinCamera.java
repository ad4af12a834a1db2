/*
 * Runs a guest check-in screen. On start it reads the check-in type, house and room from the
 * intent extras, fetches the house's room list on a background thread, and opens the ID-card scan
 * activity at once. The scan result arrives in onActivityResult, is packed into a SidContent, and
 * CreateDomesticGuests copies it into the shared mRoomRentMsg and the form fields. The sex,
 * nation, room and date pickers write into the same mRoomRentMsg. handler_submit validates the
 * form, CheckInThread posts the record, and checkinHandler reports back on the main thread,
 * clearing the form after a success.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.intsig.idcardscan.sdk.ResultData;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.SidContent;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.CheckInTypeEnums;
import com.zendetra.landlordmanage.enums.NationEnums;
import com.zendetra.landlordmanage.enums.SelectItemEnums;
import com.zendetra.landlordmanage.enums.SexEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.tools.ReadImgToBinary;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.IdCardValidator;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @description： 入住登记（拍照）
 * 
 */
public class ActivityPeopleCheckinCamera extends BaseActivity {

	/**
	 * Self reference used wherever a Context is needed, including inside the inner Runnable
	 * classes.
	 */
	ActivityPeopleCheckinCamera mContext = this;
	private String roomId, roomNum; // 房间基本信息
	public TextView tv_checkintype, tv_checkindate, tv_volk, tv_fh; // 入住类型、入住时间、民族、房号
	public EditText et_address, et_name, et_idcard, et_mobile, et_peoplenum; // 现住址、姓名、身份证号码、手机号码、入住人数
	public ImageView iv_delete, iv_idcard; // 删除按钮、身份证头像
	public LinearLayout ll_sex, ll_volk; // 性别、民族
	private String checkInType; // 登记类型
	private String checkindate; // 入住时间
	private LinearLayout ll_domestic; // 内宾区域
	private String houseId; // 出租房屋编号
	/**
	 * Shared by the UI thread and CheckInThread, which sets the submitter fields on it before
	 * posting.
	 */
	private RoomRentMsg mRoomRentMsg; // 入住登记对象
	/**
	 * Holds the SelectItemEnums key of the list dialog opened last, so handler_list_item_select
	 * knows whether a tapped item is a nation or a room.
	 */
	private String select_list_mode; // 列表选择标识
	/**
	 * Becomes "1" after the first successful submit and stays so; the back handlers then set
	 * result code 81 for the calling screen.
	 */
	private String ischeckin = "0"; // 是否成功登记,1:是，0：否
	public TextView tv_birth, tv_sex; // 出生年月日，性别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_camera);
		BaseApplication.getInstance().addActivity(ActivityPeopleCheckinCamera.this);
		initTitle("入住登记");
		findview();
		init();
	}

	// 视图控件定义
	private void findview() {
		ll_domestic = (LinearLayout) findViewById(R.id.ll_domestic);
		// The form row is inflated from item_domestic_list without a parent, so every field lookup
		// goes through rl rather than the activity, and rl is then added to ll_domestic.
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_domestic_list, null);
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
		iv_delete = (ImageView) rl.findViewById(R.id.iv_delete);
		tv_fh = (TextView) rl.findViewById(R.id.tv_fh);
		et_mobile = (EditText) rl.findViewById(R.id.et_mobile);
		et_peoplenum = (EditText) rl.findViewById(R.id.et_peoplenum);
		ll_domestic.addView(rl);
	}

	// 初始化操作
	private void init() {
		// Created before the extras are read so the house and room ids can be stored on it.
		mRoomRentMsg = new RoomRentMsg();
		// 获取页面传值
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			checkInType = bundle.getString("checkInType");
			houseId = bundle.getString("houseId");
			roomId = bundle.getString("roomId");
			roomNum = bundle.getString("roomNum");
		}
		// 根据房屋编号获取楼栋房间信息
		if (StringUtils.isNotBlank(houseId)) {
			mRoomRentMsg.setHouseId(houseId); // 出租房屋编号
			// The room-list request runs off the main thread; roomList stays empty until
			// roomListHandler gets a result, so an early room tap shows the no-rooms toast.
			RoomListThread roomListThread = new RoomListThread();
			new Thread(roomListThread).start();
		}
		// 当房号不为空，设置房号展示，及入住对象中的房号
		if (StringUtils.isNotBlank(roomNum) && StringUtils.isNotBlank(roomId)) {
			tv_fh.setText(roomNum);
			mRoomRentMsg.setRoomId(roomId); // 出租房间编号
		}
		// 初始化入住类型显示
		CheckInTypeEnums checkInTypeEnums = CheckInTypeEnums.getByKey(checkInType);
		if (checkInTypeEnums != null) {
			tv_checkintype.setText(checkInTypeEnums.getValue());
		}
		baiduInit(); // 百度地图初始化
		// Called last because init_list writes the default check-in time into mRoomRentMsg and
		// launches the scanner.
		init_list(); // 初始化数据，执行拍摄页面
	}

	// 初始化内宾明细列表
	private void init_list() {
		// The default check-in time is now, shaped as yyyy-MM-dd HH:mm:ss; the date picker later
		// stores only yyyy-MM-dd.
		checkindate = DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
		mRoomRentMsg.setCheckInTime(checkindate); // 入住时间：
		tv_checkindate.setText(checkindate);
		// 入住人数，默认为1
		et_peoplenum.setText("1");
		// 拍摄身份证
		Intent intent = new Intent(this, ISCardScanActivity.class);
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/"); // 拍摄的图片在SD卡的存储路径

		intent.putExtra("EXTRA_KEY_COLOR_MATCH", 0xFFFF0000); // 匹配的颜色值
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL", 0xFF00FF00); // 未匹配的颜色值

		intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY"); // 识别服务的appkey
		intent.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别"); // 下方的提示语句
		// The result comes back to onActivityResult under the same request code 112, as it does
		// for a rescan from handler_rphoto.
		startActivityForResult(intent, 112);
	}

	// 删除按钮
	public void handler_delete(View v) {
		clear();
	}

	/**
	 * 内容清空
	 */
	private void clear() {
		tv_birth.setText(""); // 出生年月日
		tv_checkindate.setText(""); // 入住时间
		et_mobile.setText(""); // 入住人联系方式
		et_name.setText(""); // 姓名
		tv_sex.setText(""); // 性别
		tv_volk.setText(""); // 民族
		et_address.setText(""); // 现住址
		et_idcard.setText(""); // 身份证号码
		iv_idcard.setImageBitmap(null); // 身份证头像
		// Only roomId and houseId are carried into the new object; every other field, including
		// check-in time, sex and nation, starts empty, so submit asks for a check-in time again.
		mRoomRentMsg = new RoomRentMsg();
		mRoomRentMsg.setRoomId(roomId);
		mRoomRentMsg.setHouseId(houseId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 112 is handled; a cancelled scan with no data or no ResultData leaves the
		// form unchanged.
		switch (requestCode) {
		case 112: // 证件识别结果，生成对象，设置对象
			if (data != null) {
				// 获取到的证件照图像
				String imagePath = data.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
				// 获取到的头像图像
				String avatarPath = data.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
				// 获取到的证件内容
				ResultData result = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
				System.out.print("");
				if (result != null) {
					String birthday = result.getBirthday(); // 出生年月日
					String zz = result.getAddress(); // 住址
					String mz = result.getNational(); // 民族
					String xb = result.getSex(); // 性别
					String zjhm = result.getId(); // 身份证号码
					String xm = result.getName(); // 姓名
					String headPath = avatarPath; // 图片路径
					String picString = imagePath;
					SidContent sidContent = new SidContent();
					if (StringUtils.isNotBlank(birthday)) {
						// Converts the scanned date text from the yyyy年MM月dd日 pattern to an
						// eight-digit yyyyMMdd string, which CreateDomesticGuests later splits.
						String csrq = DateUtil.stringToStr(birthday, "yyyy年MM月dd日", "yyyyMMdd");
						sidContent.setCsrq(csrq);
					}
					sidContent.setHeadPath(headPath);
					sidContent.setPicString(picString);
					sidContent.setMz(mz);
					sidContent.setXb(xb);
					sidContent.setXm(xm);
					sidContent.setZjhm(zjhm);
					sidContent.setZz(zz);
					CreateDomesticGuests(sidContent);
				}
			}
			break;
		}
	}

	// 重新拍摄，由于第一次是自动拍摄，所以这里只要和第一次一样就行
	public void handler_rphoto(View v) {
		Intent intent = new Intent(this, ISCardScanActivity.class);
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/"); // 拍摄的图片在SD卡的存储路径
		intent.putExtra("EXTRA_KEY_COLOR_MATCH", 0xFFFF0000); // 匹配的颜色值
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL", 0xFF00FF00); // 未匹配的颜色值
		intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY"); // 识别服务的appkey
		intent.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别"); // 下方的提示语句
		startActivityForResult(intent, 112);
	}

	// 下户：房间选择
	public void handler_room_select(View v) {
		// The list is also empty while the request started in init is still running.
		if (ObjectUtil.isEmpty(roomList)) {
			toast("该出租房暂无房间...");
			return;
		}
		select_list_mode = SelectItemEnums.ROOM.getKey();
		showRoomList(mContext, "请选择房间", roomList);
	}

	// 下户：民族选择
	public void handler_volk(View v) {
		tv_volk = (TextView) v.findViewById(R.id.tv_volk);
		select_list_mode = SelectItemEnums.NATION.getKey();
		show_volk_item("请选择民族");
	}

	// 列表选择后执行
	public void handler_list_item_select(View v) {
		if (null != dialog_show_volk) {
			dialog_show_volk.dismiss();
		}

		// The nation dialog is dismissed above for both modes; the room dialog is dismissed only
		// in the room branch.
		SelectItemEnums selectItemEnums = SelectItemEnums.getByKey(select_list_mode);
		if (SelectItemEnums.NATION == selectItemEnums) {
			String key = (String) v.getTag();
			NationEnums cenum = NationEnums.getByKey(key);
			if (cenum != null) {
				tv_volk.setText(cenum.getValue());
				// The record stores the nation key, while the label shows its display value.
				mRoomRentMsg.setNational(key);
			}
		}
		if (SelectItemEnums.ROOM == selectItemEnums) {
			dialog_show_roomlist.dismiss();
			// The tag is the item's index in roomList; an index outside the list is ignored after
			// the dialog closes.
			int tag = (Integer) v.getTag();
			if (tag < 0 || tag >= roomList.size()) {
				return;
			}
			RoomDetailBean model = roomList.get(tag);
			// Only the fields change here; handler_submit copies roomId into mRoomRentMsg before
			// sending.
			roomId = model.getId();
			roomNum = model.getRoomNum();
			tv_fh.setText(roomNum);
		}

	}

	/**
	 * 选择性别
	 * 
	 * @param v
	 */
	public void handler_sex(View v) {
		showSex();
	}

	/**
	 * 性别选择后确定执行
	 * 
	 * @param v
	 *            集合编号
	 */
	public void handle_sex_enter(View v) {
		// The tag holds a SexEnums key; an unknown key closes the dialog without changing the
		// record.
		String tag = (String) v.getTag();
		dialog_show_sex.dismiss();
		SexEnums sexEnums = SexEnums.getByKey(tag);
		if (sexEnums != null) {
			mRoomRentMsg.setSex(tag);
			tv_sex.setText(sexEnums.getValue());
		}
	}

	/**
	 * 二进制转十六进制输出
	 * 
	 * @param b
	 * @return
	 */

	public String byte2hex(byte[] b) {
		// Each byte is masked with 0xFF so negatives become 0 to 255, then written as two
		// lower-case hex digits: byte -1 gives ff, byte 10 gives a and is padded to 0a. The output
		// is twice the input length, and an empty array gives an empty string.
		StringBuffer sb = new StringBuffer();
		String tmp = "";
		for (int n = 0; n < b.length; n++) {
			tmp = Integer.toHexString(b[n] & 0xFF);
			if (tmp.length() == 1) {
				sb.append(("0" + tmp));
			} else {
				sb.append(tmp);
			}
		}
		return sb.toString();
	}

	/**
	 * 内宾登记：根据证件识别内容填充页面
	 * 
	 * @param sidContent
	 */
	private void CreateDomesticGuests(SidContent sidContent) {
		String path = sidContent.getHeadPath();
		String path2 = sidContent.getPicString();

		// If reading or converting the head image throws IOException, the remaining image steps,
		// including deleting both temporary files, are skipped, but the text fields below are
		// still filled.
		try {
			Bitmap bitmap = ReadImgToBinary.revitionImageSize(path);
			byte[] headImage = ReadImgToBinary.imgToByte(bitmap);
			// 清空存储在手机上的临时图片
			deleteImageFile(path);
			deleteImageFile(path2);
			iv_idcard.setImageBitmap(bitmap);
			// The head image is stored on the record as hex text produced by byte2hex.
			mRoomRentMsg.setPicString(byte2hex(headImage));
		} catch (IOException e) {
			e.printStackTrace();
		}
		String y, m, r;
		// Only an eight-character csrq is split, so 19900512 becomes 1990-05-12; otherwise the
		// birthday on the record is left as it was.
		if (StringUtils.isNotBlank(sidContent.getCsrq()) && sidContent.getCsrq().length() == 8) {
			y = sidContent.getCsrq().substring(0, 4);
			m = sidContent.getCsrq().substring(4, 6);
			r = sidContent.getCsrq().substring(6, 8);
			mRoomRentMsg.setBirthDay(y + "-" + m + "-" + r);
		}
		mRoomRentMsg.setName(sidContent.getXm());
		mRoomRentMsg.setIdCard(sidContent.getZjhm());
		mRoomRentMsg.setAddress(sidContent.getZz());
		// The scan gives sex and nation as display text, so lookup is by value and the record gets
		// the enum key; unmatched text leaves the earlier selection in place.
		SexEnums sexEnums = SexEnums.getByValue(sidContent.getXb());
		if (sexEnums != null) {
			mRoomRentMsg.setSex(sexEnums.getKey());
			tv_sex.setText(sexEnums.getValue());
		}
		NationEnums nationEnums = NationEnums.getByValue(sidContent.getMz());
		if (nationEnums != null) {
			String volk = nationEnums.getKey();
			mRoomRentMsg.setNational(volk);
			tv_volk.setText(nationEnums.getValue());
		}
		tv_birth.setText(mRoomRentMsg.getBirthDay());
		et_name.setText(mRoomRentMsg.getName());
		et_address.setText(mRoomRentMsg.getAddress());
		et_idcard.setText(mRoomRentMsg.getIdCard());
		// The mobile number is not read from the card, so this shows whatever the record already
		// holds.
		et_mobile.setText(mRoomRentMsg.getMobile());
	}

	// 选择出生年月日
	public void handler_birth(View v) {
		String[] todayStr = getToday();
		createDateDialog(Integer.parseInt(todayStr[0]), Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
		datePickerDialog.show();
		datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {

			@Override
			public void onDatePicked(String year, String month, String day) {
				String str = year + "-" + month + "-" + day;
				// The picked birthday is stored with a midnight time suffix but shown without it.
				mRoomRentMsg.setBirthDay(str + " 00:00:00");
				tv_birth.setText(str);
			}
		});
	}

	// 选择入住时间（年、月、日）
	public void handler_checkindate(View v) {
		String[] todayStr = getToday();
		createDateDialog(Integer.parseInt(todayStr[0]), Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
		datePickerDialog.show();
		datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {

			@Override
			public void onDatePicked(String year, String month, String day) {
				String str = year + "-" + month + "-" + day;
				// Only the date part is stored here, replacing the full timestamp set by
				// init_list.
				mRoomRentMsg.setCheckInTime(str);
				tv_checkindate.setText(str);
			}
		});
	}

	// 下户：内宾登记提交
	public void handler_submit(View v) {

		// The checks run in screen order and stop at the first failure with a toast; nothing is
		// sent until all of them pass.
		if (StringUtils.isBlank(roomId)) {
			toast("请选择入住房间！");
			return;
		}
		mRoomRentMsg.setRoomId(roomId);
		if (StringUtils.isBlank(mRoomRentMsg.getCheckInTime())) {
			toast("请选择入住时间！");
			return;
		}
		String name = et_name.getText().toString();
		if (StringUtils.isBlank(name)) {
			toast("请输入名字！");
			return;
		}
		mRoomRentMsg.setName(name);

		String mobile = et_mobile.getText().toString();
		if (StringUtils.isBlank(mobile)) {
			toast("请填写入住人联系电话");
			return;
		}
		// Only the length is checked: an 11-digit number passes, and 14 or more characters are
		// rejected.
		if (mobile.length() > 13) {
			toast("入住人联系电话过长");
			return;
		}
		mRoomRentMsg.setMobile(mobile);

		String peoplenum = et_peoplenum.getText().toString();
		// Only blankness is checked; the text is stored as entered.
		if (StringUtils.isBlank(peoplenum)) {
			toast("请填写入住人数！");
			return;
		}
		mRoomRentMsg.setPeopleNum(peoplenum);

		String idcard = et_idcard.getText().toString();
		if (StringUtils.isBlank(idcard)) {
			toast("请输入身份证号码！");
			return;
		}
		IdCardValidator idcardValidator = new IdCardValidator();
		if (!idcardValidator.isValidatedAllIdcard(idcard)) {
			toast("身份证号码错误！");
			return;
		}
		mRoomRentMsg.setIdCard(idcard);

		String address = et_address.getText().toString();
		// The address is optional and may be stored empty.
		mRoomRentMsg.setAddress(address);

		// The loading dialog is dismissed at the start of checkinHandler's handleMessage.
		LoadDialog.show(mContext);
		CheckInThread checkInThread = new CheckInThread();
		new Thread(checkInThread).start();

	}

	// 登记提交结果处理
	Handler checkinHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for messages posted by CheckInThread, so it may touch views.
			LoadDialog.dismiss();
			String result = msg.getData().getString("msg"); // 获取数据 
			// Code 200 marks success; any other code shows the text carried under the msg key.
			if (msg.what == 200) { // 为成功
				toast("登记成功！");
				ischeckin = "1";
				clear(); // 提交成功后，清空数据
			} else {
				toast(result);
			}
		}
	};

	/**
	 * 
	 * 登记发送线程
	 * 
	 */
	class CheckInThread implements Runnable {
		/**
		 * Fills the submitter fields on mRoomRentMsg from the stored login, then posts it with
		 * code 600002; a missing login or any exception is sent to checkinHandler as code 300 with
		 * a message.
		 */
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
					Message failMsg = checkinHandler.obtainMessage(300);
					failMsg.getData().putString("msg", "请先登录！");
					checkinHandler.sendMessage(failMsg);
					return;
				}
				mRoomRentMsg.setAddOrgId(userdata.getOrgId());
				// Coordinates are added only when mLatLng has been set; otherwise they stay unset
				// on the record.
				if(mLatLng!=null){
					mRoomRentMsg.setLat(mLatLng.latitude+"");
					mRoomRentMsg.setLng(mLatLng.longitude+"");
				}
				// checkInType comes from the intent extras and may be null if none was passed.
				mRoomRentMsg.setCheckinType(checkInType);
				mRoomRentMsg.setAddUser(userdata.getUserid());
				StringBuilder parameter = createRequestParameter("600002", mRoomRentMsg);
				// httpPost请求
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(checkinHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
				Message failMsg = checkinHandler.obtainMessage(300);
				failMsg.getData().putString("msg", "登记失败，请检查网络！");
				checkinHandler.sendMessage(failMsg);
			}
		}
	}

	/**
	 * 返回
	 */
	@Override
	public void handler_back(View v) {
		// Result 81 tells the caller that at least one guest was registered; otherwise the default
		// result is left.
		if ("1".equals(ischeckin)) {
			setResult(81);
		}
		finish();
	}

	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("1".equals(ischeckin)) {
				setResult(81);
			}
			// The back key is consumed after the same result handling as handler_back.
			super.onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// --房间信息
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();

	/**
	 * A 200 result is parsed as a JSON array of RoomDetailBean and replaces roomList, which is
	 * cleared first so an empty response leaves no rooms; 300 shows the error text.
	 */
	Handler roomListHandler = new Handler() {
		public void handleMessage(Message msg) { // handle message
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200: // 成功，处理方法
				String result = bundle.getString("result");
				List<RoomDetailBean> list = (List<RoomDetailBean>) stringToJsonObject(result, new TypeToken<List<RoomDetailBean>>() {
				}.getType());
				roomList.clear();
				if (ObjectUtil.isNotEmpty(list)) {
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

	/**
	 * 
	 * 房间列表请求线程
	 * 
	 */
	class RoomListThread implements Runnable {
		/**
		 * Does nothing when no user is logged in, and exceptions are only printed, so roomList
		 * then stays empty.
		 */
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				if (userdata == null || StringUtils.isBlank(userdata.getUserid())) {
					return;
				}
				RoomDetailBean model = new RoomDetailBean();
				model.setHouseId(houseId);
				StringBuilder parameter = createRequestParameter("400101", model);
				// httpPost请求
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(roomListHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
