/*
 * Binds a list of ApplyDetail records to rows of the item_my_apply_list layout, showing address,
 * status, type, date, name and mobile. getCount and getItem treat a null list as empty. getView
 * reads the list directly, and the list view only asks it for positions below getCount. getView
 * inflates a row once and caches its six TextViews in a ViewHolder stored as the row's tag. When a
 * recycled row comes back, it takes the holder from the tag before filling in the texts.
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
import com.zendetra.landlordmanage.bean.ApplyDetail;
import com.zendetra.landlordmanage.utils.DateUtil;

import java.util.List;

public class MyApplyListAdapter extends BaseAdapter {

	// 填充数据的list
	private List<ApplyDetail> list;
	// 布局装载器对象
	private LayoutInflater listContainer;
	/**
	 * Holds the holder of the row bound most recently and is overwritten on every getView call;
	 * each row keeps its own holder through setTag.
	 */
	private ViewHolder mviewholder;

	public MyApplyListAdapter(Context context, List<ApplyDetail> list) {
		listContainer = LayoutInflater.from(context);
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
			// With a null parent the root's layout_* attributes are not applied against the list,
			// which is why the lint warning is suppressed.
			convertView = listContainer.inflate(R.layout.item_my_apply_list, null);
			mviewholder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mviewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			mviewholder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			mviewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mviewholder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}

		ApplyDetail mail = list.get(position);
		mviewholder.tv_address.setText(mail.getAddress());
		mviewholder.tv_status.setText(mail.getStatusName());
		mviewholder.tv_type.setText(mail.getTypeName());
		// Cuts the add date from the full timestamp pattern down to the year-month-day part.
		String time = DateUtil.stringToStr(mail.getAddDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		mviewholder.tv_time.setText(time);
		mviewholder.tv_name.setText(mail.getName());
		mviewholder.tv_mobile.setText(mail.getMobile());
		// Stores the row position on the mobile view, so code holding only that view can find
		// which record it belongs to.
		mviewholder.tv_mobile.setTag(Integer.valueOf(position));

		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_name;
		public TextView tv_mobile;
		public TextView tv_address;
		public TextView tv_time;
		public TextView tv_status;
		public TextView tv_type;
	}
}
