/*
 * Loads one owner record and lets the user edit it. onCreate inflates a form into ll_domestic.
 * init then reads id, roomId, houseId and roomNum from the launching intent and starts two
 * background threads: one fetches the record, the other fetches the house's room list. Each thread
 * hands its server reply to handlerCallback together with a Handler created on the main thread,
 * which fills the form or roomList. handler_submit copies the validated form into mRoomRentMsg and
 * starts RoomRentMsgChangeThread; its handler closes the screen on success. Submitting has no
 * effect until the detail fetch has filled mRoomRentMsg.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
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
import java.util.List;

public class ActivityHouseOwnerDetail extends BaseActivity {

	/**
	 * The activity itself, passed wherever a Context is needed, including from the worker
	 * Runnables.
	 */
	ActivityHouseOwnerDetail mContext = this;
	/**
	 * Stays null until roomRentMsgDetailHandler parses a 200 reply; handler_submit edits and
	 * resends this same object, so fields the form never shows keep their loaded values.
	 */
	private RoomRentMsg mRoomRentMsg;
	
	public LinearLayout ll_sex;
	public LinearLayout ll_volk;
	
	public TextView tv_birth;
	public TextView tv_sex;
	public TextView tv_volk;
	public TextView tv_checkindate;
	public TextView tv_peoplenum;
	private TextView tv_adddate;
	public TextView tv_fh;
	
	public EditText et_name;
	public EditText et_address;
	public EditText et_idcard;
	public EditText et_mobile;
	
	public ImageView iv_idcard;
	public ImageView iv_delete;
	
	private String id;// 业主信息主键
	private String roomId;
	private String houseId;
	private String roomNum;
	private String select_list_mode;
	
	private LinearLayout ll_domestic;
	private LinearLayout ll_checkintype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_detail);
		BaseApplication.getInstance().addActivity(this);
		initTitle("房东信息");
		findview();
		init();
	}
	
	
	/**
	 * 查找视图
	 */
	private void findview(){
		ll_domestic = (LinearLayout)findViewById(R.id.ll_domestic);
		// Inflated with no parent and attached only at the end of this method, so every field
		// lookup goes through rl rather than through the activity.
		RelativeLayout rl = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.item_people_detail, null);
		ll_sex = (LinearLayout)rl.findViewById(R.id.ll_sex);
		ll_volk = (LinearLayout)rl.findViewById(R.id.ll_volk);
		tv_birth = (TextView)rl.findViewById(R.id.tv_birth);
		tv_checkindate = (TextView)rl.findViewById(R.id.tv_checkindate);
		et_name = (EditText)rl.findViewById(R.id.et_name);
		tv_sex = (TextView)rl.findViewById(R.id.tv_sex);
		tv_volk = (TextView)rl.findViewById(R.id.tv_volk);
		et_address = (EditText)rl.findViewById(R.id.et_address);
		et_idcard = (EditText)rl.findViewById(R.id.et_idcard);
		iv_idcard = (ImageView)rl.findViewById(R.id.iv_idcard);
		tv_fh = (TextView)rl.findViewById(R.id.tv_fh);
		tv_adddate = (TextView)rl.findViewById(R.id.tv_adddate);
		et_mobile = (EditText)rl.findViewById(R.id.et_mobile);
		tv_peoplenum = (TextView)rl.findViewById(R.id.tv_peoplenum);
		
		ll_checkintype = (LinearLayout)rl.findViewById(R.id.ll_checkintype);
		// The check-in type row from the shared form layout is hidden on this screen.
		ll_checkintype.setVisibility(View.GONE);
		
		ll_domestic.addView(rl);
	}
	
	/**
	 * 初始化方法
	 */
	private void init(){
		baiduInit();
		// With no extras, no fetch starts and mRoomRentMsg stays null, so handler_submit does
		// nothing.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			id = bundle.getString("id");
			roomId = bundle.getString("roomId");
			houseId = bundle.getString("houseId");
			roomNum = bundle.getString("roomNum");
			if(StringUtils.isNotBlank(roomNum)){
				tv_fh.setText(roomNum);
			}
			// Without a record id there is nothing to load, so the form stays blank.
			if(StringUtils.isNotBlank(id)){
				new Thread(new RoomRentMsgDetailThread()).start();
			}
			// Runs alongside the detail thread, so the two handlers may run in either order.
			if(StringUtils.isNotBlank(houseId)){
				new Thread(new RoomListThread()).start();
			}
		}
	}
	
	public void handler_birth(View v){}
	
	public void handler_room_select(View v){}
	
	public void handler_volk(View v) {}

	/**
	 * The clicked view's tag has a different type per mode: a String nation key in NATION mode, an
	 * Integer index into roomList in ROOM mode.
	 */
	public void handler_list_item_select(View v) {
		if(dialog_show_volk!=null){
			dialog_show_volk.dismiss();
		}
		// If the key in select_list_mode matches neither NATION nor ROOM, neither branch runs and
		// only the nation dialog is dismissed.
		SelectItemEnums selectItemEnums = SelectItemEnums.getByKey(select_list_mode);
		if(SelectItemEnums.NATION==selectItemEnums){
			String key = (String) v.getTag();
			NationEnums cenum = NationEnums.getByKey(key);
			if(cenum != null){
				tv_volk.setText(cenum.getValue());
				mRoomRentMsg.setNational(key);
			}
		}
		if(SelectItemEnums.ROOM==selectItemEnums){
			dialog_show_roomlist.dismiss();
			int tag = (Integer) v.getTag();
			// Guards against a stale index; for example, index 3 with three rooms loaded is
			// ignored and roomId stays unchanged.
			if(tag >= 0 && tag < roomList.size()){
				RoomDetailBean model = roomList.get(tag);
				// Replaces the room loaded with the record; handler_submit later writes this value
				// back into mRoomRentMsg.
				roomId = model.getId();
				roomNum = model.getRoomNum();
				tv_fh.setText(roomNum);
			}
		}
	}

	public void handler_sex(View v) {}

	@SuppressLint("HandlerLeak")
	Handler roomRentMsgDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				mRoomRentMsg = (RoomRentMsg) stringToJsonObject(result,new TypeToken<RoomRentMsg>() {}.getType());
				if(mRoomRentMsg != null){
					// The record's room replaces the roomId taken from the intent.
					roomId = mRoomRentMsg.getRoomId();
					if(StringUtils.isNotBlank(mRoomRentMsg.getPicString())){
						iv_idcard.setImageBitmap(BitmapUtils.base64ToBitmap(mRoomRentMsg.getPicString()));
					}
					String checkinDate = mRoomRentMsg.getCheckinDate();
					if(StringUtils.isNotBlank(checkinDate)){
						// Drops the time part and keeps only the day, in the yyyy-MM-dd pattern.
						checkinDate = DateUtil.stringToStr(checkinDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");						
					}
					tv_checkindate.setText(checkinDate);
					tv_peoplenum.setText(mRoomRentMsg.getPeopleNum());
					tv_adddate.setText(mRoomRentMsg.getAddDate());
					String birthDay = mRoomRentMsg.getBirthDay();
					if(StringUtils.isNotBlank(birthDay)){
						birthDay = DateUtil.stringToStr(birthDay, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
					}
					tv_birth.setText(birthDay);
					et_name.setText(mRoomRentMsg.getName());
					et_mobile.setText(mRoomRentMsg.getMobile());
					et_address.setText(mRoomRentMsg.getHomeAddress());
					// This loaded value is what handler_submit compares the edited number against.
					et_idcard.setText(mRoomRentMsg.getIdCardValue());
					SexEnums sexEnums = SexEnums.getByKey(mRoomRentMsg.getSex());
					if(sexEnums != null){
						tv_sex.setText(sexEnums.getValue());
					}
					NationEnums nationEnums = NationEnums.getByKey(mRoomRentMsg.getNational());
					if(nationEnums != null){
						tv_volk.setText(nationEnums.getValue());
					}
				}
				break;
			case 300:
				String msg1 = bundle.getString("msg");
				toast(msg1);
				break;
			default:
				break;
			}
		}
	};


	public void handle_sex_enter(View v) {
	}

	/**
	 * 保存提交
	 * @param v
	 */
	public void handler_submit(View v){
		// The room, name, mobile and ID card checks run in that order; the first failure shows a
		// toast and stops the submit.
		if(mRoomRentMsg!=null){	
			if(StringUtils.isBlank(roomId)){
				toast("请选择入住房间！");
				return;
			}else{
				mRoomRentMsg.setRoomId(roomId);
			}
			String name = et_name.getText().toString();
			if(StringUtils.isBlank(name)){
				toast("请输入名字！");
				return;
			}else{
				mRoomRentMsg.setName(name);
			}
			
			String mobile = et_mobile.getText().toString();
			if(StringUtils.isBlank(mobile)){
				toast("请填写入住人联系电话");
				return;
			}else if(mobile.length()>13){
				toast("入住人联系电话过长");
				return;
			}else{
				mRoomRentMsg.setMobile(mobile);
			}
			String idcard = et_idcard.getText().toString();
			if(StringUtils.isBlank(idcard)){
				toast("请输入身份证号码！");
				return;
			}else{
				String idCardValue = mRoomRentMsg.getIdCardValue();
				// The validator runs only when the number was edited, so an unchanged loaded
				// number is resent without being checked.
				if(!idcard.equals(idCardValue)){
					IdCardValidator idcardValidator = new IdCardValidator();
					if(!idcardValidator.isValidatedAllIdcard(idcard)){
						toast("身份证号码错误！");
						return;
					}
				}
				// The number is stored through setIdCard, not through the setIdCardValue field it
				// was compared against.
				mRoomRentMsg.setIdCard(idcard);
			}
			String address = et_address.getText().toString();
			mRoomRentMsg.setHomeAddress(address);
			
			// The tag holds a path only after a successful scan in onActivityResult; otherwise the
			// picture string is sent empty, even if a loaded picture was displayed.
			String cardPicPath = (String) iv_idcard.getTag();
			if(StringUtils.isBlank(cardPicPath)){
				mRoomRentMsg.setPicString("");
			}else{
				// The scanned file goes through getSmallBitmap, then compressImage, then
				// bitmapToBase64, in that order.
				mRoomRentMsg.setPicString(BitmapUtils
						.bitmapToBase64(BitmapUtils.compressImage(BitmapUtils
								.getSmallBitmap(cardPicPath))));
			}
			
			// The loading dialog is dismissed at the top of roomRentMsgChangeHandler, whatever
			// reply it receives.
			LoadDialog.show(mContext);
			new Thread(new RoomRentMsgChangeThread()).start();
		}
	}
	
	/**
	 * 拍照
	 */
	public void onTakingPictureEvent(View view){
		Intent intent = new Intent(this, ISCardScanActivity.class);
		
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");
		intent.putExtra("EXTRA_KEY_COLOR_MATCH", 0xFFFF0000);
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL", 0xFF00FF00);
		intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_ISCARDSCAN_APP_KEY");
		intent.putExtra("EXTRA_KEY_TIPS", "请将身份证放在框内识别");
		// Request code 112 is the value onActivityResult matches to recognise this scan.
		startActivityForResult(intent, 112);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 112:
			// The result code is not checked; only null data, such as from a cancelled scan,
			// leaves the form unchanged.
			if (data != null) {
				String imagePath = data
						.getStringExtra("EXTRA_KEY_RESULT_IMAGE");
				String avatarPath = data
						.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
				Bitmap bitmap;
				try {
					// If reading the avatar throws, the tag is not set, so a later submit sends an
					// empty picture string.
					bitmap = ReadImgToBinary.revitionImageSize(avatarPath);
					// The full scan image is removed; only the avatar path is kept, in the tag.
					deleteImageFile(imagePath);
					iv_idcard.setImageBitmap(bitmap);
					iv_idcard.setTag(avatarPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 * On 200 it confirms and closes the activity; on any other code it shows the "msg" text, which
	 * sendFailed fills in for local failures.
	 */
	Handler roomRentMsgChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			Bundle bundle = msg.getData();
			String result = bundle.getString("msg");
			if (msg.what == 200) {
				toast("修改成功！");
				finish();
			} else {
				toast(result);
			}
		}
	};
	
	/**
	 * 提交房东信息修改
	 *
	 */
	class RoomRentMsgChangeThread implements Runnable {  
		@Override  
        public void run() {   
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a stored user id no request is made and the failure reaches the handler.
				if(userdata!=null&&StringUtils.isNotBlank(userdata.getUserid())){
					// The organisation, the coordinates and the adding user are set on the record
					// just before sending. The coordinates are set only when mLatLng exists;
					// otherwise the loaded values are kept.
					mRoomRentMsg.setAddOrgId(userdata.getOrgId());
					if(mLatLng != null){
						mRoomRentMsg.setLat(mLatLng.latitude+"");
						mRoomRentMsg.setLng(mLatLng.longitude+"");	
					}
					mRoomRentMsg.setAddUser(userdata.getUserid());
					// The record is sent with its edits under request code "600009".
					StringBuilder parameter = createRequestParameter("600009",mRoomRentMsg);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);		    
					handlerCallback(roomRentMsgChangeHandler, result);
				}else{
					sendFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendFailed();
			}
        }

		/**
		 * Builds a 300 message with a fixed text so the handler still dismisses the dialog and
		 * shows a toast.
		 */
		private void sendFailed() {
			Message message = roomRentMsgChangeHandler.obtainMessage(300);
			Bundle data = new Bundle();
			data.putString("msg", "修改失败！");
			message.setData(data);
			roomRentMsgChangeHandler.sendMessage(message);
		}
		
	}
	
	
	/**
	 * Filled by roomListHandler and read by index in the ROOM branch; it starts empty, so a room
	 * picked before the list loads is ignored by the bounds check.
	 */
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();
	
	Handler roomListHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<RoomDetailBean> list = (List<RoomDetailBean>) stringToJsonObject(result,new TypeToken<List<RoomDetailBean>>() {}.getType());
				// The list is replaced as a whole; an empty or unparsable reply leaves it empty
				// rather than keeping the previous rooms.
				roomList.clear();
				if(ObjectUtil.isNotEmpty(list)){
					roomList.addAll(list);
				}
				break;
			case 300:
				String msg1 = bundle.getString("msg");
				toast(msg1);
				break;
			default:
				break;
		}
	}};
	

	/**
	 * 房间情况List
	 *
	 */
	class RoomListThread implements Runnable {  
		@Override  
        public void run() {   
			try {
				// The request carries only houseId. Exceptions are printed and no message is
				// posted, so a failed load leaves roomList empty without a toast.
				RoomDetailBean model = new RoomDetailBean();
				model.setHouseId(houseId);
				StringBuilder parameter = createRequestParameter("400101",model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);		    
				handlerCallback(roomListHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * 查询房东信息详情
	 *
	 */
	class RoomRentMsgDetailThread implements Runnable {  
		@Override  
        public void run() {   
			try {
				Userdata userdata = getUserDataForSharedPreferences(mContext);
				// Without a stored user id nothing is sent and no message is posted, so the form
				// stays blank.
				if(userdata!=null&&StringUtils.isNotBlank(userdata.getUserid())){
					RoomDetailBean model = new RoomDetailBean();
					model.setId(id);
					StringBuilder parameter = createRequestParameter("400006",model);
					String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);		    
					handlerCallback(roomRentMsgDetailHandler, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
}
