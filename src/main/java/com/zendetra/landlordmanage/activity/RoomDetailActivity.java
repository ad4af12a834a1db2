/*
 * Shows one room of a rental house and lets the landlord act on it. onCreate reads the room id,
 * house id and house detail from the intent extras. It then starts background threads that fetch
 * the room details, the room's tenants, the house's rooms, the room's photos and the equipment
 * options. Each thread hands its response to a matching Handler, which parses it and draws it on
 * the main thread, so the order in which responses arrive decides what is drawn at each moment.
 * Button methods named in the layout open related screens, move a tenant to another room, record a
 * tenant leaving or delete the room. The fields mode and tag remember which confirm dialog and
 * which tenant row are active.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.door_lock.DoorLockListActivity;
import com.zendetra.landlordmanage.activity.fee.ShouFeiListActivity;
import com.zendetra.landlordmanage.activity.mac.MacDeviceListActivity;
import com.zendetra.landlordmanage.adapter.ImagePagerAdapter;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.enums.CheckInTypeEnums;
import com.zendetra.landlordmanage.enums.FileTypeEnums;
import com.zendetra.landlordmanage.enums.YesNoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomDetailActivity extends BaseActivity{
	/**
	 * This activity, kept in a field so anonymous listeners and handlers can use it as a Context.
	 */
	RoomDetailActivity mContext = this;
	private UserBean user;
	/**
	 * Room id from the extras; RoomDetailThread and RoomRentListThread send it, and init starts
	 * them only when it is non-blank.
	 */
	private String id;
	/**
	 * Stays null until roomDetailHandler parses a successful detail response, so methods that read
	 * it check for null first.
	 */
	private RoomDetailBean mRoomDetailBean;
	private List<CommonSort> mDecorationList = new ArrayList<CommonSort>();
	private List<CommonSort> mLeaseTypeList = new ArrayList<CommonSort>();
	/**
	 * Equipment options drawn by initConfiguration; an option is shown checked when its isCheck
	 * key equals YesNoEnums.YES.
	 */
	private List<CommonSort> mConfigurationList = new ArrayList<CommonSort>();
	private Dialog dialog_show_roomchange;
	private LinearLayout rl_show_roomchange;
	private TextViewLinearLayoutLeft my_newroom;
	/**
	 * Rooms of the same house offered in the change-room picker; filled by roomListHandler.
	 */
	private List<RoomDetailBean> roomList = new ArrayList<RoomDetailBean>();
	/**
	 * Target room picked in the change-room dialog; showRoomChange resets it to null, so
	 * submitting without a pick just closes the dialog.
	 */
	private String roomId;
	/**
	 * Index into mList of the tenant row whose button was last pressed; change-room and register
	 * both use it.
	 */
	private int tag;
	/**
	 * One of "changeroom", "register" or "delete"; handler_enter and handler_list_item_select act
	 * on this value.
	 */
	private String mode;
	private LinearLayout ll_roomrent;
	/**
	 * Runs parallel to the children of ll_roomrent: the row at index i shows mList.get(i), and the
	 * row's views carry i as their tag.
	 */
	private List<RoomRentMsg> mList = new ArrayList<RoomRentMsg>();
	private String houseId;
	private List<FileDetail> fileList = new ArrayList<FileDetail>();
	private RadioGroup rg_nav_content;
	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	private LinearLayout ll_structure;
	/**
	 * Left edge of the last checked radio button, used as the start x of the next indicator
	 * animation.
	 */
	private int currentIndicatorLeft = 0;
	/**
	 * Selected photo index, reapplied with rg_nav_content.check whenever the photo list is
	 * rebuilt.
	 */
	private int mCheckedId;
	private HouseDetailBean mHouseDetailBean;
	@Override
	protected void onCreate(Bundle arg0) {
		// The views must be found before initImage attaches listeners to them and before init
		// starts threads whose handlers draw into them.
		super.onCreate(arg0);
		setContentView(R.layout.activity_room_detail);
		BaseApplication.getInstance().addActivity(this);

		ll_structure = (LinearLayout) findViewById(R.id.ll_structure);
		mViewPager = (ViewPager) findViewById(R.id.image_pager);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		ll_roomrent = (LinearLayout) findViewById(R.id.ll_roomrent);

		initTitle("房间详情");
		baiduInit();
		initImage();
		init();
	}
	
	/**
	 * Links the photo pager and the radio-button strip in both directions. Selecting a page clicks
	 * the matching button, and checking a button moves the pager. This works because the handlers
	 * give each button an id equal to its position, so a checked id doubles as a page index.
	 */
	private void initImage() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The strip can hold fewer buttons than the pager has pages, for example before
				// the photos have loaded, so a missing button is skipped.
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > position) {
					mCheckedId = position;
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A cleared group reports -1, and getChildAt(-1) returns null, so that case is
				// ignored.
				if (rg_nav_content.getChildAt(checkedId) != null) {
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					// Clicking a RadioButton that is already checked leaves it checked, and moving
					// the pager to its current page selects nothing new, so the two listeners do
					// not keep calling each other.
					mViewPager.setCurrentItem(checkedId);
					currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
				}
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private void initConfiguration() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll_structure.removeAllViews();
		if (ObjectUtil.isNotEmpty(mConfigurationList)) {
			for (int index=0; index<(mConfigurationList.size()+3)/4; ++index) {
				int i = index * 4;
				LinearLayout linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				for(int j = 0; j < 4; j++){
					// Weight 1 on every cell makes the four cells of a row share its width
					// equally, including the invisible ones.
					LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			        View root = mInflater.inflate(R.layout.configuration_checkbox_item, null);
			        root.setLayoutParams(rlayoutParams);
			        CheckedTextView ctv = (CheckedTextView) root.findViewById(R.id.icon);
			        CheckedTextView tvName = (CheckedTextView) root.findViewById(R.id.name);
			        if (i + j < mConfigurationList.size()) {
				        CommonSort model = mConfigurationList.get(i + j);
				        int re = 0;
						if (StringUtils.isNotBlank(model.getSpell())) {
							// The option's spell value is looked up as a drawable name;
							// getIdentifier returns 0 when no such drawable exists.
							re = getResources().getIdentifier(model.getSpell(), "drawable", getPackageName());
						}
						// Options without an icon are hidden rather than removed, so the remaining
						// cells keep their columns.
						if (re <= 0) {
							root.setVisibility(View.INVISIBLE);
						} else {
							ctv.setChecked(false);
							Drawable drawable = getResources().getDrawable(re);
							ctv.setBackgroundDrawable(drawable);
							tvName.setText(model.getName());
							// Both the icon and the label take the checked state, so their checked
							// styling stays in step.
							YesNoEnums yesNoEnums = YesNoEnums.getByKey(model.getIsCheck());
							if (yesNoEnums == YesNoEnums.YES) {
								ctv.setChecked(true);
								tvName.setChecked(true);
							} else {
							    ctv.setChecked(false);
							    tvName.setChecked(false);
							}
						}
			        } else {
			        	root.setVisibility(View.INVISIBLE);
			        }
			        linearLayout.addView(root);
				}
				ll_structure.addView(linearLayout);
			}
		}
	}
	/**
	 * Starts the detail and tenant fetches only when the room id is non-blank, and the room-list
	 * fetch only when the house id is non-blank; without extras none of them run. Equipment
	 * options come from the CommonInfo cache when present and otherwise from the server.
	 */
	private void init() {
		user = BaseApplication.getInstance().getUser_2();
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			houseId = bundle.getString("houseId");
			mHouseDetailBean = (HouseDetailBean) bundle.getSerializable("houseDetail");
			id = bundle.getString("id");
			if (StringUtils.isNotBlank(id)) {
				new Thread(new RoomDetailThread()).start();
				new Thread(new RoomRentListThread()).start();
			}
			if (StringUtils.isNotBlank(houseId)) {
				new Thread(new RoomListThread()).start();
			}
		}
		mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");
		if (ObjectUtil.isEmpty(mConfigurationList)) {
			new Thread(new ConfigurationThread()).start();
		} else {
			// The room's own selections are marked later, when roomDetailHandler receives the
			// details and redraws the grid.
			initConfiguration();
		}
	}
	
	//跳转到门锁列表页
	public void onDoorLockEvent(View view) {
		Intent intent = new Intent(this, DoorLockListActivity.class);
		intent.putExtra("HOUSE_DETAIL", mHouseDetailBean);
		intent.putExtra("room", mRoomDetailBean);
		startActivity(intent);
	}
	
	//智能设备列表页
	public void onMacDeviceEvent(View view){
		Intent intent = new Intent(this, MacDeviceListActivity.class);
		intent.putExtra("HOUSE_DETAIL", mHouseDetailBean);
		intent.putExtra("room", mRoomDetailBean);
		intent.putExtra("ctype", "01");
		startActivity(intent);
	}
	
	/**
	 * Opens the edit screen with request code 66; onActivityResult reloads the details only when
	 * that screen also returns result code 66.
	 */
	public void handler_editinfo(View v) {
		 Bundle bundle = new Bundle();
		 bundle.putSerializable("data", mRoomDetailBean);
		 bundle.putString("title", "房间信息修改");
		 bundle.putString("houseId", houseId);
		 Intent intent = new Intent(mContext, RoomInfoActivity.class);
		 intent.putExtras(bundle);
		 startActivityForResult(intent, 66);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 66 pairs with result 66 from the edit screen. Request 10 comes from the tenant
		// detail screen, and only RESULT_OK from it reloads the tenant list.
		if (requestCode == 66) {
			if (resultCode == 66) {
				new Thread(new RoomDetailThread()).start();
			}
		} else {
			if (Activity.RESULT_OK == resultCode) {
				switch (requestCode) {
				case 10:
					new Thread(new RoomRentListThread()).start();
					break;
				}
			}
		}
	}

	public void handler_mobile(View view) {
		// The row index comes from the view tag set when the row was built or renumbered by
		// roomrentReset.
		int index = (Integer) view.getTag();
		RoomRentMsg model = mList.get(index);
		if (StringUtils.isNotBlank(model.getMobile())) {
			// ACTION_DIAL opens the dialer with the number filled in and leaves the call to the
			// user.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
			startActivity(intent);
		}
	}
	
	public void handler_changeroom(View v) {
		// The tag is the tenant's row index, which showRoomChange and handler_roomchange_submit
		// read through the tag field.
		tag = (Integer) v.getTag();
		mode = "changeroom";
		showRoomChange();
	}
	
	@SuppressLint("InflateParams") 
	private void showRoomChange() {
		mode = "changeroom";
		roomId = null;
		RoomRentMsg roomRentMsg = mList.get(tag);
		rl_show_roomchange = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_roomchange,null);	
		my_newroom = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_room);
		TextViewLinearLayoutLeft my_name = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_name);
		TextViewLinearLayoutLeft my_mobile = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_mobile);
		TextViewLinearLayoutLeft my_idcard = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_idcard);
		TextViewLinearLayoutLeft my_checkindate = (TextViewLinearLayoutLeft) rl_show_roomchange.findViewById(R.id.my_checkindate);
		my_newroom.setText(roomRentMsg.getRoomNum());
		my_name.setText(roomRentMsg.getName());
		my_mobile.setText(roomRentMsg.getMobile());
		my_idcard.setText(roomRentMsg.getIdCardValue());
		// Keeps only the date part of the check-in time.
		String time = DateUtil.stringToStr(roomRentMsg.getCdate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		my_checkindate.setText(time);
		dialog_show_roomchange = new Dialog(mContext, R.style.AlertDialog);	
		dialog_show_roomchange.setContentView(rl_show_roomchange);
		dialog_show_roomchange.show();			
	}

	/**
	 * Covers three cases: no room picked, or the picked room equal to the tenant's current room,
	 * just closes the dialog. Any other room sends a new RoomRentMsg that carries the target room
	 * id with the tenant's id, house id and ctype. In that case the dialog stays open until
	 * roomChangeHandler closes it on success.
	 */
	public void handler_roomchange_submit(View v) {
		RoomRentMsg roomRentMsg = mList.get(tag);
		if (StringUtils.isNotBlank(roomId)) {
			if (roomId.equals(roomRentMsg.getRoomId())) {
				dialog_show_roomchange.dismiss();
			} else {
				RoomChangeThread roomChangeThread = new RoomChangeThread();
				RoomRentMsg model = new RoomRentMsg();
				model.setRoomId(roomId);
				model.setId(roomRentMsg.getId());
				model.setHouseId(roomRentMsg.getHouseId());
				model.setCtype(roomRentMsg.getCtype());
				roomChangeThread.model = model;
				new Thread(roomChangeThread).start();
			}
		} else {
			dialog_show_roomchange.dismiss();
		}
	}
	
	/**
	 * The model field must be set before the thread starts. The thread adds the location when
	 * mLatLng is known and the current user as updater, posts the request and passes the reply to
	 * roomChangeHandler. Exceptions are only printed.
	 */
	class RoomChangeThread implements Runnable {
		public RoomRentMsg model;
		@Override
		public void run() {
			try {
				if (mLatLng != null) {
					model.setLat(mLatLng.latitude + "");
					model.setLng(mLatLng.longitude + "");
				}
				model.setUpdateUser(user.getUserId());
				StringBuilder parameter = createRequestParameter("400007", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(roomChangeHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from a row of the room picker; the row tag is an index into roomList, and an
	 * out-of-range index is ignored. The pick is recorded only in change-room mode.
	 */
	public void handler_list_item_select(View v) {
		dialog_show_roomlist.dismiss();
		int tag = (Integer) v.getTag();
		if (tag >= 0 && tag < roomList.size()){
			RoomDetailBean model = roomList.get(tag);
			if ("changeroom".equals(mode)) {
				roomId = model.getId();
				String roomNum = model.getRoomNum();
				my_newroom.setText(roomNum);
			} 
		}
	}

	@SuppressLint("HandlerLeak")
	Handler roomChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
					dialog_show_roomchange.dismiss();
					toast("处理成功");
					ll_roomrent.removeViewAt(tag);
	            	mList.remove(tag);
	            	roomrentReset();
	            	setResult(Activity.RESULT_OK);
	            	break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};
	
	/**
	 * Rewrites the tags of each row and of its phone, register and change-room views to the row's
	 * current position, so clicks again index mList correctly after a removal.
	 */
	private void roomrentReset() {
        if (ll_roomrent != null) {
            int count = ll_roomrent.getChildCount();
            if (count > 0) {
                for (int position = 0; position < count; position++) {
	            	LinearLayout convertView = (LinearLayout) ll_roomrent
							.getChildAt(position);
					if (convertView != null) {
						TextView tv_mobile = (TextView) convertView
								.findViewById(R.id.tv_mobile);
						Button bt_register = (Button) convertView
								.findViewById(R.id.bt_register);
						Button bt_changeroom = (Button) convertView
								.findViewById(R.id.bt_changeroom);
						bt_changeroom.setTag(position);
						bt_register.setTag(position);
			            tv_mobile.setTag(position);
			            convertView.setTag(position);
					}
                }
            }
        }
    }
	
	@SuppressLint("HandlerLeak")
	Handler roomListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
					String result = bundle.getString("result");
					List<RoomDetailBean> list = (List) stringToJsonObject(result,
							new TypeToken<List<RoomDetailBean>>() {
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

	public void handler_room(View v) {
		if (ObjectUtil.isEmpty(roomList)) {
			toast("该出租房暂无房间...");
		} else {
			// Opens the shared picker, whose rows call handler_list_item_select.
			showRoomList(mContext, "请选择房间", roomList);
		}
	}
	
	public void handler_register(View v) {
		// The index is checked against mList before the confirm dialog opens, so handler_enter can
		// use it directly.
		tag = (Integer) v.getTag();
		if (tag >= 0 && tag < mList.size()) {
			mode = "register";
			enter_cancel_dialog(mContext, "是否登记该用户离开");
		}
	}

	public void handler_cancel(View v) {
		dialog_enter_cancel.dismiss();
	}

	/**
	 * Shared by every confirm dialog; the mode set before the dialog opened decides whether a
	 * tenant leaves or the room is deleted.
	 */
	public void handler_enter(View v) {
		dialog_enter_cancel.dismiss();
		if(mode.equals("register")){
			 RoomRentMsg model = mList.get(tag);
			 postTenantLeave(model);
		}
		if (TextUtils.equals(mode, "delete")) {
			LoadDialog.show(mContext, "正在删除...");
			DeleteRoomThread deleteRoomThread = new DeleteRoomThread();
			// handler_delete sets delete mode only when this id is non-blank.
			deleteRoomThread.roomId = mRoomDetailBean.getId();
			new Thread(deleteRoomThread).start();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void postTenantLeave(RoomRentMsg rentMsg) {
		LoadDialog.show(mContext);
		Map<String, String> map = new HashMap<String, String>();
		map.put("roomId", rentMsg.getRoomId());
		map.put("houseId", houseId);
		map.put("id", rentMsg.getId());
		map.put("ctype", rentMsg.getCtype());
		startNetworkRequest("400002", map, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 200:
					toast("申请离开成功");
					LoadDialog.dismiss();
					setResult(Activity.RESULT_OK);
					// 删除掉已离开客户信息
					new Thread(new RoomRentListThread()).start();
					break;
				case 300:
					LoadDialog.dismiss();
					String msgs = bundle.getString("msg");
					toast(msgs);
					break;
				}
				return false;
			}
		}));
	}
	
	/**
	 * Asks the server for the rooms of houseId so the change-room picker has choices.
	 */
	class RoomListThread implements Runnable {
		@Override
		public void run() {
			try {
				RoomDetailBean model = new RoomDetailBean();
				model.setHouseId(houseId);
				StringBuilder parameter = createRequestParameter("300001", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(roomListHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler roomRentListHandler = new Handler() {
		@SuppressLint("InflateParams") 
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
					String result = bundle.getString("result");
					List<RoomRentMsg> list = (List) stringToJsonObject(result,
							new TypeToken<List<RoomRentMsg>>() {
							}.getType());
					// A successful response replaces the current rows and mList. An empty or
					// unparsable list leaves no rows.
					ll_roomrent.removeAllViews();
					mList.clear();
					if (ObjectUtil.isNotEmpty(list)) {
						mList.addAll(list);
						if (ObjectUtil.isNotEmpty(mList)) {
							ll_roomrent.setVisibility(View.VISIBLE);
							for(int position = 0; position < mList.size(); position++) {
								RoomRentMsg roomRentMsg = mList.get(position);
								LinearLayout convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_room_roomrent_list, null);
								TextView c_type = (TextView) convertView.findViewById(R.id.c_type);
								TextView tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
								TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
								Button bt_register = (Button) convertView.findViewById(R.id.bt_register);
								Button bt_changeroom = (Button) convertView.findViewById(R.id.bt_changeroom);
								TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
								TextView tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
								TextView tv_peoplenum = (TextView) convertView.findViewById(R.id.tv_peoplenum);

								bt_register.setTag(position);
								bt_changeroom.setTag(position);
					            convertView.setTag(position);
					            String time = DateUtil.stringToStr(roomRentMsg.getCdate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
								tv_time.setText(time);
					            CheckInTypeEnums checkInTypeEnum = CheckInTypeEnums.getByKey(roomRentMsg.getIsHouseOwner());
					            // The house owner's name gets the owner suffix so owner and
					            // tenants can be told apart in the list.
					            if (checkInTypeEnum == CheckInTypeEnums.HOUSEOWNER) {
					            	tv_name.setText(roomRentMsg.getName() + "（房东）");
					            } else {
					            	tv_name.setText(roomRentMsg.getName());
					            }
					            
					            tv_idcard.setText(roomRentMsg.getIdCardValue());
					            // A ctype of "1" shows no status; any other value, null included,
					            // shows the not-yet-reviewed label.
					            c_type.setText(TextUtils.equals("1", roomRentMsg.getCtype()) ? "": "未审核");
					            tv_mobile.setText(roomRentMsg.getMobile());
					            tv_mobile.setTag(position);	
					            // The people count is shown only when the server sent a non-blank
					            // value; otherwise the field is cleared.
					            if (StringUtils.isNotBlank(roomRentMsg.getPeopleNum())) {
									tv_peoplenum.setText("登记人数：" + roomRentMsg.getPeopleNum());
								} else {
									tv_peoplenum.setText("");
					            }

					            // The row index is read from the tag at click time, so renumbering
					            // by roomrentReset is honoured. The owner's row opens the owner
					            // detail screen; other rows open ZuKeDetailActivity with request
					            // 10, so returning RESULT_OK reloads this list.
					            convertView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int count = (Integer) v.getTag();
										if (count >= 0) {
											 RoomRentMsg roomRentMsg = mList.get(count);
											 Bundle bundle = new Bundle();
							                 bundle.putString("id", roomRentMsg.getId());
							                 bundle.putString("roomId", roomRentMsg.getRoomId());
							                 // Prefers the loaded room's number and falls back to
							                 // the number on the tenant record while the details
							                 // are missing.
							                 bundle.putString("roomNum", mRoomDetailBean != null ? mRoomDetailBean.getRoomNum() : roomRentMsg.getRoomNum());
							                 bundle.putString("houseId", houseId);
							                 CheckInTypeEnums checkInTypeEnums = CheckInTypeEnums.getByKey(roomRentMsg.getIsHouseOwner());
							                 if (checkInTypeEnums == CheckInTypeEnums.HOUSEOWNER) {
							                	 ChangeActivityFunc.enter_activity_slide(mContext, ActivityHouseOwnerDetail.class, bundle);
							                 } else {
							                	 if (roomRentMsg != null && !TextUtils.isEmpty(roomRentMsg.getId())) {
							                		 Intent intent = new Intent(RoomDetailActivity.this, ZuKeDetailActivity.class);
							                	     intent.putExtra("id", roomRentMsg.getId());
							                	     intent.putExtra("house_detail", mHouseDetailBean);
							                	     startActivityForResult(intent, 10);
							                	 } else {
							                		 toast("租客信息有误");
							                	 }
							                 }
										}
									}
								});
					            ll_roomrent.addView(convertView);
							}
						}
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
	 * Fetches the tenants of the room with the id from the extras; the reply goes to
	 * roomRentListHandler.
	 */
	class RoomRentListThread implements Runnable {
		@Override
		public void run() {
			try {
				RoomRentMsg model = new RoomRentMsg();
				model.setRoomId(id);
				StringBuilder parameter = createRequestParameter("300004", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(roomRentListHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void handler_delete(View v) {
		// Delete is offered only once the room details have loaded with an id, which handler_enter
		// later sends.
		if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getId())) {
			mode = "delete";
			enter_cancel_dialog(mContext, "是否删除当前房间");
		}
	}
	
	/**
	 * On success it returns result code 70 to the caller and closes this screen; on failure it
	 * shows the server's message.
	 */
	Handler roomDeleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				toast("删除成功");
				setResult(70);
				finish();
				break;
			case 300:
				toast(bundle.getString("msg"));
				break;
			}
		}
	};
	/**
	 * Unlike the other threads, a failure here still posts a 300 message, so the loading dialog
	 * shown by handler_enter is dismissed and a toast explains the failure.
	 */
	class DeleteRoomThread implements Runnable {
		public String roomId;

		@Override
		public void run() {
			try {
				RoomDetailBean room = new RoomDetailBean();
				room.setId(roomId);
				if (mLatLng != null) {
					room.setLat(mLatLng.latitude + "");
					room.setLng(mLatLng.longitude + "");
				}
				StringBuilder parameter = createRequestParameter("300006", room);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(roomDeleteHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = roomDeleteHandler.obtainMessage(300);
				Bundle data = new Bundle();
				data.putString("msg", "删除失败");
				message.setData(data);
				message.sendToTarget();
			}
		}
	}
	
	public void handler_zufei(View v) {
		// The fee screens need the house and room ids from the loaded details, so the tap is
		// refused until they arrive.
		if (mRoomDetailBean == null) {
			toast("房间信息获取中，请稍后");
			return;
		}
		Intent intent = new Intent(this, ZuFeiSetActivity.class);
		intent.putExtra("houseId", mRoomDetailBean.getHouseId());
		intent.putExtra("roomId", mRoomDetailBean.getId());
		startActivity(intent);
	}
	
	/**
	 * Same guard as handler_zufei, opening the fee list for this room.
	 */
	public void handler_shoufei(View view) {
		if (mRoomDetailBean == null) {
			toast("房间信息获取中，请稍后");
			return;
		}
		Intent intent = new Intent(this, ShouFeiListActivity.class);
		intent.putExtra("houseId", mRoomDetailBean.getHouseId());
		intent.putExtra("roomId", mRoomDetailBean.getId());
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	Handler roomDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				mRoomDetailBean = (RoomDetailBean) stringToJsonObject(result,
						new TypeToken<RoomDetailBean>() {}.getType());
				if (mRoomDetailBean != null) {
					if (StringUtils.isNotBlank(mRoomDetailBean.getId())) {
						new Thread(new FileListThread()).start();
					}
					if (StringUtils.isNotBlank(mRoomDetailBean.getAddress())) {
						((TextView) findViewById(R.id.tv_address)).setText(mRoomDetailBean.getAddress());
					}
					if (StringUtils.isNotBlank(mRoomDetailBean.getRoomNum())) {
						((TextView) findViewById(R.id.tv_room_num)).setText(mRoomDetailBean.getRoomNum() + "房间");
					}
					if (mRoomDetailBean.getRoomSize() != null) {
						((TextView) findViewById(R.id.tv_room_size)).setText(mRoomDetailBean.getRoomSize() + "");
					}
					if (StringUtils.isNotBlank(mRoomDetailBean.getRoomGalleryFul())) {
						((TextView) findViewById(R.id.tv_room_people_num)).setText(mRoomDetailBean.getRoomGalleryFul());
					}
					if (mRoomDetailBean.getPrice() != null) {
						((TextView) findViewById(R.id.tv_price)).setText(mRoomDetailBean.getPrice() + "");
					}
					
					LinearLayout macLay = (LinearLayout) findViewById(R.id.layout_mac);
					TextView macNum = (TextView) findViewById(R.id.tv_macNum);
					if (mRoomDetailBean.getMacNum() != null) {
						macLay.setVisibility(View.VISIBLE);
						macNum.setText(mRoomDetailBean.getMacNum() + "");
					} else {
						macLay.setVisibility(View.GONE);
					}
					
					// If the cache is empty, ConfigurationThread fetches the options and
					// configurationHandler applies the room's selections. Otherwise every option
					// whose id appears in the comma-separated configurateOption is marked; for
					// example "3,7" checks the options with ids "3" and "7". When
					// configurateOption is blank, the grid drawn by init stays as it is.
					mConfigurationList = CommonInfo.getCommonSortList(mContext, "configuration");	
					if (ObjectUtil.isEmpty(mConfigurationList)) {
						new Thread(new ConfigurationThread()).start();
					} else {
						if (StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption())) {
							String[] array = mRoomDetailBean.getConfigurateOption().split(",");
							if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
								for (CommonSort commonsort : mConfigurationList) {
									for (int i = 0; i < array.length; i++) {
										if (commonsort.getId().equals(array[i])) {
											commonsort.setIsCheck(YesNoEnums.YES.getKey());
										}
									}
								}
								initConfiguration();
							}
						}
					}
					// Builds one radio button per photo with ids 0 to n-1, which match the pager's
					// page indices.
					if (ObjectUtil.isNotEmpty(mRoomDetailBean.getPhotoList())) {
						rg_nav_content.removeAllViews();
						mViewPager.removeAllViews();
						for (int i=0; i<mRoomDetailBean.getPhotoList().size(); i++) {
							RadioButton rb = (RadioButton) mInflater.inflate(
									R.layout.image_radiogroup_item, null);
							rb.setId(i);
							int width = getResources().getDimensionPixelSize(
									R.dimen.radiogroup_width);
							int height = getResources().getDimensionPixelSize(
									R.dimen.radiogroup_height);
							rb.setLayoutParams(new ViewGroup.LayoutParams(width,
									height));
							rg_nav_content.addView(rb);
						}
						fileList.clear();
						fileList.addAll(mRoomDetailBean.getPhotoList());
						ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mRoomDetailBean.getPhotoList());
						mViewPager.setAdapter(imagePagerAdapter);
						// Reapplies the last selected index so the strip and the pager agree after
						// the rebuild.
						rg_nav_content.check(mCheckedId);
					}
				}
				break;
			case 300:
				String msgs = bundle.getString("msg");
				toast(msgs);
				break;
			}
		}
	};
	class RoomDetailThread implements Runnable {
		@Override
		public void run() {
			try {
				RoomDetailBean model = new RoomDetailBean();
				model.setId(id);
				StringBuilder parameter = createRequestParameter("300002", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(roomDetailHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler fileListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<FileDetail> list = (List) stringToJsonObject(result,
						new TypeToken<List<FileDetail>>() {}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mRoomDetailBean.setFileList(list);
					if (ObjectUtil.isNotEmpty(mRoomDetailBean.getFileList())) {
						rg_nav_content.removeAllViews();
						mViewPager.removeAllViews();
						for (int i=0; i<mRoomDetailBean.getFileList().size(); i++) {
							RadioButton rb = (RadioButton) mInflater.inflate(
									R.layout.image_radiogroup_item, null);
							rb.setId(i);
							int width = getResources().getDimensionPixelSize(
									R.dimen.radiogroup_width);
							int height = getResources().getDimensionPixelSize(
									R.dimen.radiogroup_height);
							rb.setLayoutParams(new ViewGroup.LayoutParams(width,
									height));
							rg_nav_content.addView(rb);
						}
						ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mRoomDetailBean.getFileList());
						mViewPager.setAdapter(imagePagerAdapter);
						rg_nav_content.check(mCheckedId);
					}
				}
				break;
			}
		}
	};
	/**
	 * Requests the files of type ROOMFILE attached to the loaded room; roomDetailHandler starts it
	 * once the details are set.
	 */
	class FileListThread implements Runnable {
		@Override
		public void run() {
			try {
				FileDetail model = new FileDetail();
				model.setExampleId(mRoomDetailBean.getId());
				model.setType(FileTypeEnums.ROOMFILE.getKey());
				StringBuilder parameter = createRequestParameter("900004", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(fileListHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler configurationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			LoadDialog.dismiss();
			switch (msg.what) {
			case 200:
				String result = bundle.getString("result");
				List<CommonSort> list = (List) stringToJsonObject(result,
						new TypeToken<List<CommonSort>>() {}.getType());
				if (ObjectUtil.isNotEmpty(list)) {
					mConfigurationList.clear();
					mConfigurationList.addAll(list);
					// the room details may not have arrived yet
					if (mRoomDetailBean != null && StringUtils.isNotBlank(mRoomDetailBean.getConfigurateOption())) {
						String[] array = mRoomDetailBean.getConfigurateOption().split(",");
						if (ObjectUtil.isNotEmpty(mConfigurationList) && array != null && array.length > 0) {
							for (CommonSort commonsort : mConfigurationList) {
								for (int i = 0; i < array.length; i++) {
									if (commonsort.getId().equals(array[i])) {
										commonsort.setIsCheck(YesNoEnums.YES.getKey());
									}
								}
							}
						}
					}
					initConfiguration();
				}
				break;
			}
		}
	};
	
	/**
	 * Fetches the equipment options of type "configuration"; init or roomDetailHandler starts it
	 * when the CommonInfo cache is empty.
	 */
	class ConfigurationThread implements Runnable {
		@Override
		public void run() {
			try {
				CommonSort model = new CommonSort();
				model.setType("configuration");
				StringBuilder parameter = createRequestParameter("0000001", model);
				String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
				handlerCallback(configurationHandler, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
