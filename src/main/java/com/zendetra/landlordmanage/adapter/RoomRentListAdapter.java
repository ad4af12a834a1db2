/*
 * Binds RoomRentMsg items to rows of R.layout.item_roomrent_list with the inflate-once ViewHolder
 * pattern: a new row caches its TextViews in a holder kept in the view's tag, and a recycled row
 * reads it back. Each bind sets room number, check-in date, name, people-type label, ID card,
 * mobile and registered-people count. It also tags the register, change-room and mobile views with
 * the row position.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.utils.DateUtil;

import java.util.List;

public class RoomRentListAdapter extends BaseAdapter {
	private List<RoomRentMsg> list;
	private LayoutInflater listContainer;
	/**
	 * Reassigned at the top of every getView call, so it only carries the holder of the row being
	 * bound.
	 */
	private ViewHolder mviewholder;

	public RoomRentListAdapter(Context ctx, List<RoomRentMsg> list) {
		listContainer = LayoutInflater.from(ctx); // 初始化视图容器
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as id, so ids shift when the list changes.
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mviewholder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_roomrent_list, null);
			// 获得组件，实例化组件
			mviewholder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mviewholder.tv_roomnum = (TextView) convertView.findViewById(R.id.tv_roomnum);
			mviewholder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
			mviewholder.tv_peoplenum = (TextView) convertView.findViewById(R.id.tv_peoplenum);
			mviewholder.bt_register = (TextView) convertView.findViewById(R.id.bt_register);
			mviewholder.bt_changeroom = (TextView) convertView.findViewById(R.id.bt_changeroom);
			mviewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mviewholder.peopleTypeView = (TextView) convertView.findViewById(R.id.tv_people_type);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}
		RoomRentMsg model = list.get(position);
		// The suffix is appended directly, so room number "302" shows as "302房间" and a null one as
		// "null房间".
		mviewholder.tv_roomnum.setText(model.getRoomNum() + "房间");
		// The position tag lets code that reads these views map a tapped button back to its list
		// index. It is reset on each bind because a recycled row may have shown another position.
		mviewholder.bt_register.setTag(position);
		mviewholder.bt_changeroom.setTag(position);
		// Reformats checkinDate by passing the pattern it is stored in and a date-only output
		// pattern.
		String time = DateUtil.stringToStr(model.getCheckinDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		mviewholder.tv_time.setText(time);
		mviewholder.tv_name.setText(model.getName());
		// Only "0" and "2" set the people type label. Any other value clears it.
		if("0".equals(model.getIsHouseOwner())){
			mviewholder.peopleTypeView.setText("流动人口");
		} else if("2".equals(model.getIsHouseOwner())){
			mviewholder.peopleTypeView.setText("本地人口");
		} else {
			mviewholder.peopleTypeView.setText("");
		}
		// The explicit empty text in the else branch clears any value left by the row this
		// recycled view showed before.
		if (StringUtils.isNotBlank(model.getIdCardValue())) {
			mviewholder.tv_idcard.setText(model.getIdCardValue());
		} else {
			mviewholder.tv_idcard.setText("");
		}
		mviewholder.tv_mobile.setText(model.getMobile());
		mviewholder.tv_mobile.setTag(position);
		 // Only a non-blank count gets the prefix. Otherwise the field is cleared so no stale
		 // count remains.
		 if (StringUtils.isNotBlank(model.getPeopleNum()) ) {
			 mviewholder.tv_peoplenum.setText("登记人数：" + model.getPeopleNum());
		 }else{
			 mviewholder.tv_peoplenum.setText("");
		 }
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_mobile;
		public TextView tv_name;
		public TextView tv_idcard;
		public TextView bt_register;
		public TextView tv_time;
		public TextView tv_type;
		public TextView tv_roomnum;
		public TextView bt_changeroom;
		public TextView tv_peoplenum;
		public TextView peopleTypeView;
	}
}
