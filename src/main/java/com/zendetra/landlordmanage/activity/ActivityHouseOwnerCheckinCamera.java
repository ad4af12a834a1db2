/*
 * Registers an occupant for a rented room in a single form. The form is filled from an ID-card
 * scan, from pickers and from typed input, then posted to the server. On start the activity reads
 * houseId, roomId and roomNum from the intent extras, fetches the room list in the background and
 * opens the card scanner at once. A scan result comes back through onActivityResult and
 * CreateDomesticGuests, which fill mRoomRentMsg and the views. handler_submit validates the fields
 * and starts CheckInThread. Its reply reaches checkinHandler on the main thread, which clears the
 * form and sets ischeckin so that leaving the screen reports a result to the caller.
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
 * 房东登记
 * 
 */
public class ActivityHouseOwnerCheckinCamera extends BaseActivity {
	/**
	 * Used as the context for inflating the form and showing dialogs, and by the background
	 * runnables to read the stored user data.
	 */
	ActivityHouseOwnerCheckinCamera mContext = this;

	private LinearLayout ll_domestic;
	public LinearLayout ll_sex, ll_volk;
	public TextView tv_birth, tv_checkindate, tv_sex, tv_volk, tv_fh;
	public EditText et_name, et_address, et_idcard, et_mobile, et_peoplenum;
	public ImageView iv_idcard, iv_delete;
	public LinearLayout ll_checkintype;
	private String checkindate;

	private String houseId,roomId,roomNum;// 出租房编号、房间编号、房间号

	/**
	 * Request body built up piece by piece by the scan, the pickers and handler_submit; clear()
	 * replaces it, carrying over only roomId.
	 */
	private RoomRentMsg mRoomRentMsg;//新建房客
	/**
	 * Once this is "1", both handler_back and the back key call setResult(81) before the screen
	 * closes.
	 */
	private String ischeckin = "0";//为1时返回登记页面刷新入住人数，否则不刷新

	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread and can touch views. It dismisses the loading dialog shown by handler_submit. A
	 * what of 200 counts as success; any other value shows the text carried under "msg".
	 */
	Handler checkinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			String result = msg.getData().getString("msg");
			switch (msg.what) {
			case 200:
				toast("登记成功！");
				ischeckin = "1";//刷新登记数请求
				// Empties the form so the next occupant can be scanned straight away; roomId is
				// kept by clear().
				clear();
				break;
			default:
				toast(result);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_camera);
		BaseApplication.getInstance().addActivity(this);
		initTitle("房东登记");
		findview();
		init();
	}

	/**
	 * Inflates one form item and adds it into ll_domestic; every field reference below is taken
	 * from that inflated item, so findview must run before init writes into the views.
	 */
	private void findview() {
		ll_domestic = (LinearLayout) findViewById(R.id.ll_domestic);
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_domestic_list, null);
		ll_sex = (LinearLayout) rl.findViewById(R.id.ll_sex);
		ll_volk = (LinearLayout) rl.findViewById(R.id.ll_volk);
		tv_birth = (TextView) rl.findViewById(R.id.tv_birth);
		tv_checkindate = (TextView) rl.findViewById(R.id.tv_checkindate);
		et_name = (EditText) rl.findViewById(R.id.et_name);
		tv_sex = (TextView) rl.findViewById(R.id.tv_sex);
		tv_volk = (TextView) rl.findViewById(R.id.tv_volk);
		et_address = (EditText) rl.findViewById(R.id.et_address);
		et_idcard = (EditText) rl.findViewById(R.id.et_idcard);
		iv_idcard = (ImageView) rl.findViewById(R.id.iv_idcard);
		iv_delete = (ImageView) rl.findViewById(R.id.iv_delete);
		ll_checkintype = (LinearLayout) rl.findViewById(R.id.ll_checkintype);
		// The check-in type row is hidden on this screen.
		ll_checkintype.setVisibility(View.GONE);
		tv_fh = (TextView) rl.findViewById(R.id.tv_fh);
		et_mobile = (EditText) rl.findViewById(R.id.et_mobile);
		et_peoplenum = (EditText) rl.findViewById(R.id.et_peoplenum);
		ll_domestic.addView(rl);
	}

	/**
	 * The room list is requested only when houseId is non-blank. A room is preselected only when
	 * both roomNum and roomId are non-blank; otherwise the user must pick one before submitting.
	 */
	private void init() {
		mRoomRentMsg = new RoomRentMsg();
		Bundle bundle = getIntent().getExtras();
		houseId = bundle.getString("houseId");
		roomId = bundle.getString("roomId");
		roomNum = bundle.getString("roomNum");
		if (StringUtils.isNotBlank(houseId)) {
			mRoomRentMsg.setHouseId(houseId);
			new Thread(new RoomListThread()).start();
		}
		if (StringUtils.isNotBlank(roomNum)&&StringUtils.isNotBlank(roomId)) {
			tv_fh.setText(roomNum);
			mRoomRentMsg.setRoomId(roomId);
		}
		baiduInit();
		init_list();
	}

	private void init_list() {
		// The check-in time defaults to now, stored with seconds; a date picked later in
		// handler_checkindate replaces it with a date-only string.
		checkindate = DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
		mRoomRentMsg.setCheckInTime(checkindate);
		tv_checkindate.setText(checkindate);
		et_peoplenum.setText("1");

		// The scanner opens as soon as the screen is created, so the first thing the user sees is
		// the card frame.
		Intent it = new Intent(ActivityHouseOwnerCheckinCamera.this, ISCardScanActivity.class);
		// 扫描结果图片存放路径
		it.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");
		// 识别区域边框颜色
		it.putExtra("EXTRA_KEY_COLOR_MATCH", 0xffff0000);
		it.putExtra("EXTRA_KEY_COLOR_NORMAL", 0xff00ff00);
		it.putExtra("EXTRA_KEY_APP_KEY", "YOUR_INTSIG_APP_KEY");
		// 设置扫描窗顶部文字
		it.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别");

		// The request code 112 must match the case in onActivityResult, or the scan result is
		// dropped.
		startActivityForResult(it, 112);
	}
	public void handler_delete(View v){
		clear();
	}
	/**
	 * Clears the text fields and photo and starts a fresh request object; the people count field
	 * and houseId are not touched here.
	 */
	private void clear(){
		tv_birth.setText("");
		tv_checkindate.setText("");
		et_mobile.setText("");
		et_name.setText("");
		tv_sex.setText("");
		tv_volk.setText("");
		et_address.setText("");
		et_idcard.setText("");
		iv_idcard.setImageBitmap(null);
		mRoomRentMsg = new RoomRentMsg();
		mRoomRentMsg.setRoomId(roomId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 112:
			// When no intent or no ResultData comes back, the form is left unchanged.
			if (data != null) {
				String headPath = "", picString = "";
				// 扫描结果图片路径
				picString = data.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
				// 扫描结果裁剪人像路径
				headPath = data.getStringExtra("EXTRA_KEY_RESULT_AVATAR");

				ResultData data2 = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
				System.out.print("");
				if (data2 != null) {
					String csrq = "", mz = "", xb = "", xm = "", zjhm = "", zz = "";
					// 出生日期
					csrq = data2.getBirthday();
					// 住址
					zz = data2.getAddress();
					// 民族
					mz = data2.getNational();
					// 性别
					xb = data2.getSex();
					// 身份证号码
					zjhm = data2.getId();
					// 姓名
					xm = data2.getName();
					SidContent sidContent = new SidContent();
					if (StringUtils.isNotBlank(csrq)) {
						// The scanner gives the birthday as "yyyy年MM月dd日"; it is reformatted to
						// the eight-digit "yyyyMMdd" form that CreateDomesticGuests expects.
						csrq = DateUtil.stringToStr(csrq, "yyyy年MM月dd日", "yyyyMMdd");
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

	/**
	 * Reopens the scanner with the same extras as init_list, so a scan can be retried; the result
	 * goes through the same 112 path.
	 */
	public void handler_rphoto(View v) {
		Intent it = new Intent(ActivityHouseOwnerCheckinCamera.this, ISCardScanActivity.class);
		// 扫描结果图片存放路径
		it.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");
		// 识别区域边框颜色
		it.putExtra("EXTRA_KEY_COLOR_MATCH", 0xffff0000);
		it.putExtra("EXTRA_KEY_COLOR_NORMAL", 0xff00ff00);
		it.putExtra("EXTRA_KEY_APP_KEY", "YOUR_INTSIG_APP_KEY");
		// 设置扫描窗顶部文字
		it.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别");

		 startActivityForResult(it, 112);
	}

	/**
	 * Filled only by roomListHandler. Until the request succeeds it stays empty, and
	 * handler_room_select then shows a toast instead of the dialog.
	 */
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();
	public void handler_room_select(View v){
		if (ObjectUtil.isEmpty(roomList)) {
			toast("该出租房暂无房间...");
		}else{
			// Records which list is open, so handler_list_item_select knows whether the tapped
			// item's tag is a nation key or a room index.
			select_list_mode = SelectItemEnums.ROOM.getKey();
			showRoomList(mContext, "请选择房间", roomList);
		}
	}
	public void handler_volk(View v) {
		// Looks up tv_volk inside the tapped view, so the label updated later by
		// handler_list_item_select is the one found here.
		tv_volk = (TextView) v.findViewById(R.id.tv_volk);
		select_list_mode = SelectItemEnums.NATION.getKey();
		show_volk_item("请选择民族");
	}
	private String select_list_mode;
	/**
	 * Shared click handler for items in both selection dialogs. Nation items carry a String key;
	 * room items carry an Integer index into roomList. An unknown key or an out-of-range index
	 * leaves everything as it was.
	 */
	public void handler_list_item_select(View v) {
		if (dialog_show_volk != null)
			dialog_show_volk.dismiss();
		SelectItemEnums selectItemEnums = SelectItemEnums.getByKey(select_list_mode);
		if (SelectItemEnums.NATION	== selectItemEnums) {
			String key = (String) v.getTag();
			NationEnums cenum = NationEnums.getByKey(key);
			if (cenum != null) {
				tv_volk.setText(cenum.getValue());
				mRoomRentMsg.setNational(key);
			}
		}
		if (SelectItemEnums.ROOM == selectItemEnums ) {
			dialog_show_roomlist.dismiss();
			int tag = (Integer) v.getTag();
			if (tag>=0&&tag<roomList.size()) {
				RoomDetailBean model = roomList.get(tag);
				// Only the fields change here; mRoomRentMsg receives roomId when handler_submit
				// runs.
				roomId = model.getId();
				roomNum = model.getRoomNum();
				tv_fh.setText(roomNum);
			}
		}
	}

	public void handler_sex(View v) {
		showSex();
	}

	/**
	 * The tag is the sex key; a key that SexEnums does not recognise still closes the dialog but
	 * changes nothing.
	 */
	public void handle_sex_enter(View v) {
		String tag = (String) v.getTag();
		dialog_show_sex.dismiss();
		SexEnums sexEnums = SexEnums.getByKey(tag);
		if (sexEnums != null) {
			mRoomRentMsg.setSex(tag);
			tv_sex.setText(sexEnums.getValue());
		}
	}

	/**
	 * Masking with 0xFF stops negative bytes from sign-extending, and single digits are
	 * zero-padded, so every byte gives exactly two characters. For example, byte -1 gives "ff" and
	 * byte 10 gives "0a".
	 */
	public String byte2hex(byte[] b) // 二进制转字符串
	{
		StringBuffer sb = new StringBuffer();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				sb.append("0" + stmp);
			else
				sb.append(stmp);

		}
		return sb.toString();
	}

	/**
	 * Shrinks the scanned portrait, stores it hex-encoded as picString, deletes both scanner files
	 * and shows the image. An IOException skips only the photo; the text fields are still filled.
	 * Sex and nation are matched by their display text, so unrecognised values keep the earlier
	 * selection. The mobile field shows whatever mRoomRentMsg already holds, because the scan sets
	 * no phone number.
	 */
	private void CreateDomesticGuests(SidContent domestic) {

		String path = domestic.getHeadPath();
		String path2 = domestic.getPicString();
		byte[] headImage = null;
		try {
			Bitmap bitmap = ReadImgToBinary.revitionImageSize(path);
			headImage = ReadImgToBinary.imgToByte(bitmap);
			deleteImageFile(path);
			deleteImageFile(path2);
			iv_idcard.setImageBitmap(bitmap);
			mRoomRentMsg.setPicString(byte2hex(headImage));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only an eight-character yyyyMMdd string is used; it is split and rejoined as yyyy-MM-dd.
		// Any other length leaves the earlier birthday in place.
		if (StringUtils.isNotBlank(domestic.getCsrq()) && domestic.getCsrq().length() == 8) {
			String y = domestic.getCsrq().substring(0, 4);
			String m = domestic.getCsrq().substring(4, 6);
			String r = domestic.getCsrq().substring(6, 8);
			mRoomRentMsg.setBirthDay(y + "-" + m + "-" + r);
		}
		mRoomRentMsg.setName(domestic.getXm());
		mRoomRentMsg.setIdCard(domestic.getZjhm());
		mRoomRentMsg.setAddress(domestic.getZz());

		SexEnums sexEnums = SexEnums.getByValue(domestic.getXb());

		if (sexEnums != null) {
			mRoomRentMsg.setSex(sexEnums.getKey());
			tv_sex.setText(sexEnums.getValue());
		}

		NationEnums nationEnums = NationEnums.getByValue(domestic.getMz());
		if (nationEnums != null) {
			String volk = nationEnums.getKey();
			mRoomRentMsg.setNational(volk);
			tv_volk.setText(nationEnums.getValue());
		}

		tv_birth.setText(mRoomRentMsg.getBirthDay());
		et_name.setText(mRoomRentMsg.getName());
		et_address.setText(mRoomRentMsg.getAddress());
		et_idcard.setText(mRoomRentMsg.getIdCard());
		et_mobile.setText(mRoomRentMsg.getMobile());

	}

	/**
	 * The picker opens on today's date. The birthday is stored with " 00:00:00" appended, while
	 * the label shows only the date.
	 */
	public void handler_birth(View v) {
		String[] todayStr = getToday();
		createDateDialog(Integer.parseInt(todayStr[0]), Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
		datePickerDialog.show();
		datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				String choose_date = year + "-" + month + "-" + day;
				mRoomRentMsg.setBirthDay(choose_date + " 00:00:00");
				tv_birth.setText(choose_date);
			}
		});
	}

	/**
	 * The picked check-in date is stored without a time part.
	 */
	public void handler_checkindate(View v) {
		String[] todayStr = getToday();
		createDateDialog(Integer.parseInt(todayStr[0]), Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
		datePickerDialog.show();
		datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				String choose_date = year + "-" + month + "-" + day;
				mRoomRentMsg.setCheckInTime(choose_date);
				tv_checkindate.setText(choose_date);
			}
		});
	}

	/**
	 * 提交数据
	 * 
	 * @param v
	 */
	public void handler_submit(View v) {
		// Checks run in order and stop at the first failure with a toast, copying each accepted
		// value into mRoomRentMsg as they go. The check-in time is read from mRoomRentMsg, not
		// from the label. The mobile number may be at most 13 characters, and the address may be
		// left empty.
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
		if (mobile.length() > 13) {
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
		if (StringUtils.isBlank(idcard)) {
			toast("请输入身份证号码！");
			return;
		}
		IdCardValidator idcardValidator = new IdCardValidator();
		// The ID number must pass IdCardValidator before it is stored.
		if (!idcardValidator.isValidatedAllIdcard(idcard)) {
			toast("身份证号码错误！");
			return;
		}
		mRoomRentMsg.setIdCard(idcard);
		
		String address = et_address.getText().toString();
		mRoomRentMsg.setAddress(address);

		// 上传到服务器
		LoadDialog.show(mContext);
		// The loading dialog stays up until checkinHandler receives a reply or a failure.
		new Thread(new CheckInThread()).start();
	}

	@Override
	public void handler_back(View v) {
		// Result code 81 is sent only after at least one successful registration on this screen.
		if("1".equals(ischeckin)) {
			setResult(81);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default back handling finishes the activity, so the caller
		// receives it.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if("1".equals(ischeckin)) {
				setResult(81);
			}
			return super.onKeyDown(keyCode, event);
		}
		// Keys other than back are passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 房东登记
	 */
	class CheckInThread implements Runnable {
		@Override
		public void run() {
			try {
				// Runs off the main thread. It fills the organisation id, the adding user and,
				// when available, the location, then posts the request with code "600002". The
				// reply goes to checkinHandler through handlerCallback. Any exception is reported
				// as the generic failure message.
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a stored user id, nothing is sent and the failure goes to the handler.
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					mRoomRentMsg.setAddOrgId(userdata.getOrgId());
					// The coordinates are added only if mLatLng is already set when the request is
					// sent.
					if (mLatLng != null) {
						mRoomRentMsg.setLat(mLatLng.latitude + "");
						mRoomRentMsg.setLng(mLatLng.longitude + "");
					}
					mRoomRentMsg.setAddUser(userdata.getUserid());
					StringBuilder parameter = createRequestParameter("600002", mRoomRentMsg);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(checkinHandler, result);
				} else {
					sendFailure(checkinHandler, "登记失败，请稍后重试！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(checkinHandler, "登记失败，请稍后重试！");
			}
		}
	}

	/**
	 * 房间列表
	 */
	class RoomListThread implements Runnable {
		@Override
		public void run() {
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a stored user id nothing is sent and no message is posted, so roomList
				// stays empty.
				if (userdata != null && StringUtils.isNotBlank(userdata.getUserid())) {
					RoomDetailBean model = new RoomDetailBean();
					model.setHouseId(houseId);
					StringBuilder parameter = createRequestParameter("400101", model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
					handlerCallback(roomListHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailure(roomListHandler, "获取房间列表失败！");
			}
		}
	}

	/**
	 * On 200, the JSON under "result" replaces roomList's contents; an empty or unparsed list
	 * leaves it empty. On 300, the message is shown as a toast. Other codes are ignored.
	 */
	Handler roomListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<RoomDetailBean> list = stringToJsonObject(result, new TypeToken<List<RoomDetailBean>>() {
				}.getType());
				roomList.clear();
				if (ObjectUtil.isNotEmpty(list))
					roomList.addAll(list);
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};
}
