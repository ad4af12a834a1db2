/*
 * Binds RoomRentMsg items to rows of R.layout.item_smoke_rent_list showing room number, name and
 * mobile. Rows are reused through a ViewHolder kept in each view's tag, and the mobile view is
 * tagged with the row position.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomRentMsg;

import java.util.List;

public class SmokeRentListAdapter extends BaseAdapter {
	private List<RoomRentMsg> list;
	private LayoutInflater listContainer;
	/**
	 * Set anew on every getView call, so it keeps no state between rows.
	 */
	private ViewHolder mviewholder;

	public SmokeRentListAdapter(Context ctx, List<RoomRentMsg> list) {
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
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mviewholder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_smoke_rent_list, null);
			// 获得组件，实例化组件
			mviewholder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mviewholder.tv_roomnum = (TextView) convertView.findViewById(R.id.tv_roomnum);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}
		// Reached only for positions below getCount, so a null list never gets here.
		RoomRentMsg model = list.get(position);
		// The suffix is appended as is: room "302" shows as "302房间", and a null room number shows
		// as "null房间".
		mviewholder.tv_roomnum.setText(model.getRoomNum() + "房间");
		mviewholder.tv_name.setText(model.getName());
		mviewholder.tv_mobile.setText(model.getMobile());
		// Reset on each bind because a recycled row may have carried another position.
		mviewholder.tv_mobile.setTag(position);
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_mobile;
		public TextView tv_name;
		public TextView tv_roomnum;
	}
}
