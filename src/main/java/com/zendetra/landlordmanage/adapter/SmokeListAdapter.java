/*
 * Binds SmokeInfo items to rows of R.layout.item_smoke_list showing address, remark and IMEI, plus
 * an unbind view. New rows cache their TextViews in a ViewHolder stored as the view's tag.
 * Recycled rows read the holder back and are refilled.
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
import com.zendetra.landlordmanage.bean.SmokeInfo;

import java.util.List;

public class SmokeListAdapter extends BaseAdapter {
	private List<SmokeInfo> list;
	private LayoutInflater listContainer;
	/**
	 * Reassigned by each getView call, so it holds only the holder of the current row.
	 */
	private ViewHolder mviewholder;

	public SmokeListAdapter(Context ctx, List<SmokeInfo> list) {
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
		// The id is the position, so it moves when items are added or removed.
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mviewholder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_smoke_list, null);
			// 获得组件，实例化组件
			mviewholder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			mviewholder.tv_imei = (TextView) convertView.findViewById(R.id.tv_imei);
			mviewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			mviewholder.tv_unbind = (TextView) convertView.findViewById(R.id.tv_unbind);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}
		SmokeInfo model = list.get(position);
		mviewholder.tv_address.setText(model.getAddress());
		mviewholder.tv_remark.setText(model.getRemark());
		mviewholder.tv_imei.setText(model.getImei());
		// Only the unbind view carries the position, which lets code that reads its tag map a tap
		// to the list index. The tag is reset on every bind because a recycled row may have held
		// another position.
		mviewholder.tv_unbind.setTag(position);
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_remark;
		public TextView tv_imei;
		public TextView tv_address;
		public TextView tv_unbind;
	}
}
