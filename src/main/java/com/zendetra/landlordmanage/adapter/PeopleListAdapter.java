/*
 * Shows RoomRentMsg residents as rows of item_roomrent_list, with room number, name, id card,
 * mobile and check-in date. getCount and getItem treat a null list as empty. getView builds each
 * row once, caching its views in a ViewHolder kept as the row tag and taken back from it on reuse.
 * It hides the register and change-room buttons on every row.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.utils.DateUtil;

import java.util.List;

/*人员管理列表适配器*/
public class PeopleListAdapter extends BaseAdapter {

	// 填充数据的list
	private List<RoomRentMsg> list;
	// 布局装载器对象
	private LayoutInflater listContainer;
	/**
	 * Scratch slot overwritten on each getView call; each row's own holder is kept in its tag.
	 */
	private ViewHolder mviewholder;

	public PeopleListAdapter(Context context, List<RoomRentMsg> list) {
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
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
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mviewholder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_roomrent_list, null);
			mviewholder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mviewholder.tv_roomnum = (TextView) convertView.findViewById(R.id.tv_roomnum);
			mviewholder.tv_idcard = (TextView) convertView.findViewById(R.id.tv_idcard);
			mviewholder.bt_register = (Button) convertView.findViewById(R.id.bt_register);
			mviewholder.bt_changeroom = (Button) convertView.findViewById(R.id.bt_changeroom);
			mviewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}

		RoomRentMsg model = list.get(position);
		// The room number is followed by the 房间 suffix; by string concatenation, a null number
		// shows as the text null.
		mviewholder.tv_roomnum.setText(model.getRoomNum()+"房间");
		// Both buttons are hidden on every bind, so rows from this adapter never offer those
		// actions, whatever the record.
		mviewholder.bt_register.setVisibility(View.GONE);
		mviewholder.bt_changeroom.setVisibility(View.GONE);
		// Reduces the check-in time from the full timestamp pattern to year-month-day.
		String time = DateUtil.stringToStr(model.getCheckinDate(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
		mviewholder.tv_time.setText(time);

		mviewholder.tv_name.setText(model.getName());
		// A blank id card writes an empty string, so a recycled row does not keep the previous
		// resident's number.
		if(StringUtils.isNotBlank(model.getIdCardValue())){
			mviewholder.tv_idcard.setText(model.getIdCardValue());
		}else{
			mviewholder.tv_idcard.setText("");
		}
		mviewholder.tv_mobile.setText(model.getMobile());
		// Stores the row position on the mobile view, so code that receives that view can read
		// back which record it shows.
		mviewholder.tv_mobile.setTag(Integer.valueOf(position));

		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_roomnum;
		public TextView tv_name;
		public TextView tv_mobile;
		public TextView tv_type;
		public TextView tv_idcard;
		public TextView tv_time;
		public Button bt_register;
		public Button bt_changeroom;
	}
}
