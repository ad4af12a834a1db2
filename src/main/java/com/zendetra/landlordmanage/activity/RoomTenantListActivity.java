/*
 * Shows the tenants of one house, which arrives as a serialized bean in the launching intent, and
 * lets the landlord search them by name, ask for a tenant to leave, check a tenant's health code,
 * open permission editing, and move a tenant to another room. Each reload goes through
 * requestTenantData, which clears the shared tenantInfoList the adapter displays and refills it
 * from the "400001" response. Departures, room changes and OK results from the screens this one
 * launches all end by calling it. The room-change dialog is built once and reused, and it shares
 * my_newroom and selectedRoomId with the room picker and the submit handler, so a room can only be
 * picked after the dialog has been opened. Network replies reach Handlers with what 200 for
 * success, with data under "result", or 300 for failure, with text under "msg".
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.AddOrDelAuthActivity;
import com.zendetra.landlordmanage.adapter.RoomTenantInfoAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.RoomTenantInfoBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.enums.JKMEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 租客信息
 */
public class RoomTenantListActivity extends BaseActivity {

	/**
	 * Key under which the launching intent's extras carry the HouseDetailBean that getIntentData
	 * reads.
	 */
	public static final String HOUSE_DETAIL = "HOUSE_DETAIL";

	private Activity mContext;

	private ListView tenantView;

	private List<RoomTenantInfoBean> tenantInfoList;

	private RoomTenantInfoAdapter adapter;

	private HouseDetailBean mHouseDetail;

	/**
	 * Room field of the change-room dialog, assigned in showRoomChange and relabelled by
	 * handler_list_item_select, so it is null until that dialog has been opened once.
	 */
	private TextViewLinearLayoutLeft my_newroom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_tenant_info);
		BaseApplication.getInstance().addActivity(this);
		mContext = this;
		// getIntentData must run before initView, because initView ends with requestTenantData,
		// which reads mHouseDetail.getId().
		getIntentData();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			// Request code 10 is used for both the tenant detail screen and the permission screen,
			// so an OK result from either reloads the list.
			if (10 == requestCode) {
				requestTenantData();
			}
		}
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, mHouseDetail is left null.
			mHouseDetail = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
		}
	}

	private void initView() {
		initTitle("租客信息");

		mKeyEdit = (EditText) findViewById(R.id.et_keyword);
		mKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A keyboard search triggers the same reload as onSearchEvent; returning false
				// leaves the IME's own handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					requestTenantData();
				}
				return false;
			}
		});

		tenantView = (ListView) findViewById(R.id.lv_tenant);
		// The adapter is bound to this very list instance, so later code changes it in place with
		// clear and addAll and then calls notifyDataSetChanged, instead of replacing it.
		tenantInfoList = new ArrayList<>();
		adapter = new RoomTenantInfoAdapter(mContext, tenantInfoList);
		tenantView.setAdapter(adapter);

		requestTenantData();
	}


	@SuppressLint("HandlerLeak")
	private void requestTenantData() {
		LoadDialog.show(mContext);
		// Clearing before the request makes the list show empty while loading, and it stays empty
		// if the request fails.
		tenantInfoList.clear();
		adapter.notifyDataSetChanged();
		Map<String, String> map = new HashMap<String, String>();
		map.put("houseId", mHouseDetail.getId());
		// The keyword is sent as typed, so an empty field sends an empty name.
		map.put("name", mKeyEdit.getText().toString());
		startNetworkRequest("400001", map, new Handler() {
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					// "result" holds a JSON array of tenants; if it parses to null, the list stays
					// empty.
					case 200:
						final String result = bundle.getString("result");
						List<RoomTenantInfoBean> roomTenantList = (List<RoomTenantInfoBean>) stringToJsonObject(result, new TypeToken<List<RoomTenantInfoBean>>() {
						}.getType());
						if (roomTenantList != null) {
							tenantInfoList.addAll(roomTenantList);
							adapter.notifyDataSetChanged();
						}
						LoadDialog.dismiss();
						break;
					// On failure the server message is shown and the screen closes.
					case 300:
						toast(bundle.getString("msg"));
						LoadDialog.dismiss();

						finish();
						break;
				}
			}
		});
	}

	public void onSearchEvent(View view) {
		requestTenantData();
	}

	public void onTenantLeaveEvent(View view) {
		// The clicked view's tag is expected to hold the tenant's RoomTenantInfoBean.
		final RoomTenantInfoBean tenantInfoBean = (RoomTenantInfoBean) view.getTag();
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定申请该人员离开？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, two separate requests start, the card unbind (900009) and the leave
				// request (400002); neither waits for the other, and only the second one's outcome
				// is shown.
				postUnbindCardEvent(tenantInfoBean);
				postTenantLeave(tenantInfoBean);
			}
		}).show();
	}

	public void onItemClick(View view) {
		RoomTenantInfoBean tenantInfoBean = (RoomTenantInfoBean) view.getTag();
		// A missing tag or empty tenant id stops here before the detail screen is opened.
		if (tenantInfoBean == null || TextUtils.isEmpty(tenantInfoBean.getId())) {
			toast("租客信息有误");
			return;
		}
		Intent intent = new Intent(this, ZuKeDetailActivity.class);
		intent.putExtra("id", tenantInfoBean.getId());
		intent.putExtra("house_detail", mHouseDetail);
		startActivityForResult(intent, 10);
	}

	@SuppressLint("HandlerLeak")
	private void postUnbindCardEvent(RoomTenantInfoBean tenantInfoBean) {
		// Sends the tenant id with the logged-in landlord's user id; both reply codes are ignored.
		UserBean user = BaseApplication.getInstance().getUser_2();
		Map<String, String> map = new HashMap<>();
		map.put("id", tenantInfoBean.getId());
		map.put("landlordId", user.getUserId());
		startNetworkRequest("900009", map, new Handler() {
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 200:
						break;
					case 300:
						break;
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void postTenantLeave(RoomTenantInfoBean tenantInfoBean) {
		LoadDialog.show(mContext);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(calendar.getTime());

		Map<String, String> map = new HashMap<>();
		map.put("houseId", mHouseDetail.getId());
		map.put("roomId", tenantInfoBean.getRoomId());
		map.put("id", tenantInfoBean.getId());
		map.put("ctype",tenantInfoBean.getCtype());
		startNetworkRequest("400002", map, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
					case 200:
						toast("申请离开成功");
						LoadDialog.dismiss();
						// The list reloads, and RESULT_OK is set so the activity that started this
						// one receives OK when this one finishes.
						requestTenantData(); //刷新列表
						setResult(RESULT_OK);
						break;
					case 300:
						LoadDialog.dismiss();
						String msgs = bundle.getString("msg");
						toast(msgs);
						break;
				}
				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing extra here.
				return false;
			}
		}));
	}

	public void handler_showJKM(View view) {
		RoomTenantInfoBean infoBean = (RoomTenantInfoBean) view.getTag();
		// Looks up the tenant's health-code record with request "710002" using the tenant id.
		showJKM(infoBean.getId());
	}

	public void showJKM(String id) {
		LoadDialog.show(this);
		Map<String, Object> map = new HashMap<>();
		map.put("id", id);
		startNetworkRequest("710002", map, new Handler() {
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// The loading dialog is closed before the switch, so it closes on any reply code.
				LoadDialog.dismiss();
				switch (msg.what) {
					case 200:
						String result = bundle.getString("result");
						RoomTenantInfoBean jkmInfo = (RoomTenantInfoBean) stringToJsonObject(result, new TypeToken<RoomTenantInfoBean>() {
						}.getType());
						// Returns silently if parsing failed or the activity is finishing, so no
						// dialog is shown over a closing window.
						if (result == null || jkmInfo == null || isFinishing()) {
							return;
						}
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("姓名：");
						stringBuilder.append(TextUtils.isEmpty(jkmInfo.getName()) ? "" : jkmInfo.getName());
						stringBuilder.append("\n");
						stringBuilder.append("身份证：");
						stringBuilder.append(TextUtils.isEmpty(jkmInfo.getIdCardValue()) ? "" : jkmInfo.getIdCardValue());
						stringBuilder.append("\n");
						stringBuilder.append("联系电话：");
						stringBuilder.append(TextUtils.isEmpty(jkmInfo.getMobile()) ? "" : jkmInfo.getMobile());
						stringBuilder.append("\n");
						stringBuilder.append("健康码状态：");
						// The status field is a key looked up in JKMEnums; an unknown key leaves
						// the status text empty.
						JKMEnums jkmEnums = JKMEnums.getByKey(jkmInfo.getMzt());
						stringBuilder.append(jkmEnums == null ? "" : jkmEnums.getValue());
						new AlertDialog.Builder(mContext)
								.setTitle("查验结果")
								.setMessage(stringBuilder.toString())
								.setPositiveButton("关闭", null)
								.show();
						break;
					case 300:
						String msgs = bundle.getString("msg");
						toast(msgs);
						break;
				}
			}
		});
	}

	public void handler_apenAuth(View view) {
		RoomTenantInfoBean infoBean = (RoomTenantInfoBean) view.getTag();
		Intent intent = new Intent(this, AddOrDelAuthActivity.class);
		// Passes both the whole bean and its id; request code 10 makes an OK result reload the
		// list.
		intent.putExtra("data", infoBean);
		intent.putExtra("id", infoBean.getId());
		startActivityForResult(intent, 10);
	}

	/**
	 * 更换房间
	 */
	public void handler_changeroom(View view) {
		RoomTenantInfoBean infoBean = (RoomTenantInfoBean) view.getTag();
		showRoomChange(infoBean);
	}

	/**
	 *展示更换房间
	 */
	View rl_show_roomchange;
	/**
	 * Created on the first showRoomChange with the inflated layout, reused on later calls, and
	 * dismissed after a successful room change.
	 */
	Dialog changeRoomDialog;

	@SuppressLint("InflateParams")
	private void showRoomChange(RoomTenantInfoBean roomTenantInfoBean) {
		if(roomTenantInfoBean != null){
			// Inflated only once; later calls refill the same views, so the dialog always shows
			// the most recently chosen tenant.
			if (rl_show_roomchange == null) {
				rl_show_roomchange = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.dialog_roomchange, null);
			}
			my_newroom = (TextViewLinearLayoutLeft)rl_show_roomchange.findViewById(R.id.my_room);
			TextViewLinearLayoutLeft my_name = (TextViewLinearLayoutLeft)rl_show_roomchange.findViewById(R.id.my_name);
			TextViewLinearLayoutLeft my_mobile = (TextViewLinearLayoutLeft)rl_show_roomchange.findViewById(R.id.my_mobile);
			TextViewLinearLayoutLeft my_idcard = (TextViewLinearLayoutLeft)rl_show_roomchange.findViewById(R.id.my_idcard);
			TextViewLinearLayoutLeft my_checkindate = (TextViewLinearLayoutLeft)rl_show_roomchange.findViewById(R.id.my_checkindate);
			my_newroom.setText(roomTenantInfoBean.getRoomNum());
			my_name.setText(roomTenantInfoBean.getName());
			my_mobile.setText(roomTenantInfoBean.getMobile());
			my_idcard.setText(roomTenantInfoBean.getIdCardValue());
			// Converts the check-in timestamp from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", dropping
			// the time of day.
			String time = DateUtil.stringToStr(roomTenantInfoBean.getCdate(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
			my_checkindate.setText(time);

			TextView btn_submit = (TextView)rl_show_roomchange.findViewById(R.id.btn_submit);
			// The submit button's tag carries the tenant, so handler_roomchange_submit knows whom
			// to move.
			btn_submit.setTag(roomTenantInfoBean);
			// Clearing the pick stops a room chosen for an earlier tenant from being submitted for
			// this one.
			selectedRoomId = null;

			if (changeRoomDialog ==null){
				changeRoomDialog = new Dialog(mContext,R.style.AlertDialog);
				changeRoomDialog.setContentView(rl_show_roomchange);
			}

			// The dialog is shown only if it is not already showing.
			if (!changeRoomDialog.isShowing()){
				changeRoomDialog.show();
			}
		}
	}

	/**
	 * 房间列表item点击监听
	 */
	String selectedRoomId;
	public void handler_list_item_select(View v){
		// The room list dialog opened by handler_room is closed first, even when the tag turns out
		// to be out of range.
		dialog_show_roomlist.dismiss();
		int tag = (Integer) v.getTag();
		// The tag is an index into mHouseDetail.getRooms(); with 3 rooms, tags 0 to 2 are accepted
		// and 3 is ignored.
		if (tag<0 || tag >=mHouseDetail.getRooms().size()){
			return;
		}
		RoomDetailBean model = mHouseDetail.getRooms().get(tag);
		selectedRoomId = model.getId();
		String roomNum = model.getRoomNum();
		// Only the label changes here; selectedRoomId is what gets submitted.
		my_newroom.setText(roomNum);
	}


    public void handler_room(View v){
	    // With no rooms in the house, the picker is not opened.
	    if (ObjectUtil.isEmpty(mHouseDetail.getRooms())){
			toast("该出租房暂无房间...");
			return;
		}

    	showRoomList(mContext,"请选择房间", mHouseDetail.getRooms());
	}

	// 输入搜索框
	EditText mKeyEdit;
	/**
	 * 更换房间确定
	 */
	public void handler_roomchange_submit(View v){
		LoadDialog.show(this);
		RoomTenantInfoBean roomTenantInfoBean = (RoomTenantInfoBean) v.getTag();
		Map<String, Object> map = new HashMap<>();
		map.put("houseId", mHouseDetail.getId());
		// If no room was picked, the tenant's current room id is sent; a tenant in room A with no
		// pick is submitted for room A.
		if (TextUtils.isEmpty(selectedRoomId)){
			selectedRoomId = roomTenantInfoBean.getRoomId();
		}
		map.put("roomId", selectedRoomId);
		map.put("id", roomTenantInfoBean.getId());
		map.put("ctype",roomTenantInfoBean.getCtype());
		startNetworkRequest("400007", map, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				// Closed before the switch so the loading dialog goes away on any reply code.
				LoadDialog.dismiss();
				switch (msg.what) {
					case 200:
						// On success the change dialog closes and the list reloads; RESULT_OK
						// reaches the activity that started this one when this one finishes.
						setResult(RESULT_OK);
						changeRoomDialog.dismiss();
						toast("处理成功");
						requestTenantData();
						break;
					case 300:
						String msgs = bundle.getString("msg");
						toast(msgs);
						break;
				}
			}
		});
	}
}
