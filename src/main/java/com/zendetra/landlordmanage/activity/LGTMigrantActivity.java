/*
 * Lists the migrants attached to the house record passed under HOUSE_DETAIL, each row offering to
 * dial the person or start a registration. Registering opens LGTCheckInActivity with the house,
 * the matching room and the person's name, id card and phone prefilled, under request 1. A result
 * of 1 removes that row and marks the data as changed, and back then reports result 1 to the
 * caller.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.MigrantAdapter;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.MigrantBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;

import java.util.List;

/**
 * 流管通数据的列表
 */
public class LGTMigrantActivity extends BaseActivity{
	
	/**
	 * Extra key under which the house detail, including its migrant and room lists, arrives.
	 */
	public static final String HOUSE_DETAIL="HOUSE_DETAIL";
	private Context mContext;
	private List<MigrantBean> migrantList;
	private MigrantAdapter adapter;
	/**
	 * Set once any registration completes; it decides whether leaving the screen reports result 1.
	 */
	private boolean hadChangeData;//数据是否发生了改变
	/**
	 * Row index of the last registration started, read when its result returns.
	 */
	private int currentPosition;//当前点击的位置
	
	/** 对应房屋信息 */
	private HouseDetailBean mHouseDetailBean;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The row at currentPosition is the one just registered, so it is removed from the
		// adapter.
		if(requestCode == 1 && resultCode == 1){
			adapter.remove(currentPosition);
			adapter.notifyDataSetChanged();
			hadChangeData = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_migrant);
		BaseApplication.getInstance().addActivity(LGTMigrantActivity.this);
		
		mContext = LGTMigrantActivity.this;
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mHouseDetailBean = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
		}
	}

	
	private void initView(){
		initTitle("流管通登记");
		
		ListView migrantView = (ListView) findViewById(R.id.lv_migrant);
		
		migrantList = mHouseDetailBean.getUnrrmList();
		adapter = new MigrantAdapter(mContext, migrantList);
		
		migrantView.setAdapter(adapter);
	}
	
	/** 获取房间详情 */
	private RoomDetailBean getRoomDetail(String roomId){
		// A blank room id, or a house with no rooms, yields null with no search.
		if(StringUtils.isBlank(roomId) || mHouseDetailBean.getRooms() == null || mHouseDetailBean.getRooms().size() == 0){
			return null;
		}
		for(RoomDetailBean model:mHouseDetailBean.getRooms()){
			// Returns the first non-null room whose id equals roomId, or null when none matches.
			if(model != null && roomId.equals(model.getId())){
				return model;
			}
		}
		return null;
	}

	
	/** 电话号码点击，实现拨打电话 */
	public void handler_mobile(View v){
		// The tapped view's tag is read as the row index.
		Integer tag = (Integer) v.getTag();
		MigrantBean model = migrantList
				.get(tag);
		if (StringUtils.isNotBlank(model.getMobile())) {
			// The dial action opens the dialer with the number filled in; a blank number does
			// nothing.
			Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + model.getMobile()));
			startActivity(intent);
		}
	}
	
	/** 前往登记 */
	public void handler_register(View view){
		Integer position = (Integer) view.getTag();
		currentPosition = position.intValue();
		MigrantBean migrantBean = mHouseDetailBean.getUnrrmList().get(position);
		
		Intent intent = new Intent();
		intent.setClass(mContext, LGTCheckInActivity.class);
		intent.putExtra("HOUSE_DETAIL", mHouseDetailBean);
		intent.putExtra("OPERATION_ADD", true);
		// This may be null when the room id is blank or matches no room.
		intent.putExtra("ROOM_DETAIL", getRoomDetail(migrantBean.getRoomId()));
		intent.putExtra("NAME", migrantBean.getName());
		intent.putExtra("ID_CARD", migrantBean.getIdCard());
		intent.putExtra("PHONE_NUM", migrantBean.getMobile());
		
		startActivityForResult(intent, 1);
		
	}
	
	@Override
	public void handler_back(View view){

		// Result 1 is set only after a registration has completed; otherwise the activity finishes
		// with no result set.
		if(hadChangeData){
			setResult(1);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if(hadChangeData){
			setResult(1);
		}
		finish();
	}
}
