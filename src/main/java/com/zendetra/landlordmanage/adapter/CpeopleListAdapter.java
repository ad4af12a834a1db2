/*
 * Fills rows of RoomRentMsg records for the population list: room, check-in date, tenant, phone,
 * address, population type, landlord and ID number. getView inflates item_cpeople_list only when
 * no recycled view is given and keeps the child views in a ViewHolder tag. Every bind resets each
 * conditional view, so recycled rows never show leftover data. The button and phone views carry
 * the row position as tag for click handlers elsewhere.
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

/**
 * 流动人口模块适配器
 */
public class CpeopleListAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private ViewHolder mviewholder;
	private List<RoomRentMsg> list;


	public CpeopleListAdapter (Context context, List<RoomRentMsg> list) {
		listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows, so getView's list.get is not reached with a null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mviewholder = new ViewHolder();
			// Inflating with a null parent ignores the root layout parameters; the lint check is
			// suppressed on the method.
			convertView = listContainer.inflate(R.layout.item_cpeople_list, null);
			mviewholder.tv_ower = (TextView) convertView.findViewById(R.id.tv_ower);
			mviewholder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
			mviewholder.tv_owerMobile = (TextView) convertView.findViewById(R.id.tv_owerMobile);
			mviewholder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mviewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			mviewholder.bt_apply = (TextView) convertView.findViewById(R.id.bt_apply);
			mviewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mviewholder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			mviewholder.peopleTypeView = (TextView) convertView.findViewById(R.id.tv_people_type);

			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}

		RoomRentMsg model = list.get(position);
		mviewholder.tv_address.setText(model.getAddress());
		mviewholder.bt_apply.setTag(position);
		// The room number is followed by the room suffix, so a room number of 301 shows as
		// "301房间".
		mviewholder.tv_type.setText(model.getRoomNum()+"房间");
		// The check-in value is parsed with the full date-time pattern and written with the
		// date-only pattern, which drops the time.
		String time= DateUtil.stringToStr(model.getCheckinDate(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
		mviewholder.tv_time.setText(time);
		mviewholder.tv_name.setText("租客："+model.getName());
		mviewholder.tv_mobile.setText(model.getMobile());
		mviewholder.tv_mobile.setTag(position);
		// The type is cleared first. "0" and "2" each set a label, and any other value, including
		// null, leaves it blank. The constant-first equals calls cannot fail on a null value.
		mviewholder.peopleTypeView.setText("");
		if("0".equals(model.getIsHouseOwner())){
			mviewholder.peopleTypeView.setText("流动人口");
		}
		if("2".equals(model.getIsHouseOwner())){
			mviewholder.peopleTypeView.setText("本地人口");

		}
		// Visibility is set in both branches because a recycled row may still carry the previous
		// landlord's state.
		if(StringUtils.isNotBlank(model.getOwer())){
			mviewholder.tv_ower.setVisibility(View.VISIBLE);
			mviewholder.tv_owerMobile.setVisibility(View.VISIBLE);
			mviewholder.tv_ower.setText("房东："+model.getOwer());
			mviewholder.tv_owerMobile.setText(model.getOwerMobile());
			mviewholder.tv_owerMobile.setTag(position);
		}else{
			mviewholder.tv_ower.setVisibility(View.GONE);
			mviewholder.tv_owerMobile.setVisibility(View.GONE);
		}
		// A blank ID keeps the label with nothing after it, which also replaces a number left by a
		// recycled row.
		if(StringUtils.isNotBlank(model.getIdCardValue())){
			mviewholder.tv_idcard.setText("身份证号："+model.getIdCardValue());
		}else{
			mviewholder.tv_idcard.setText("身份证号：");
		}

		return convertView;
	}

	/**
	 * tv_idcard is private but still reachable from getView, because the holder is an inner class
	 * of the adapter.
	 */
	public final class ViewHolder {

		public TextView tv_ower;
		private TextView tv_idcard;
		public TextView peopleTypeView;
		public TextView tv_owerMobile;
		public TextView tv_mobile;
		public TextView tv_name;
		public TextView tv_address;
		public TextView tv_type;
		public TextView tv_time;
		public TextView bt_apply;

	}
}
