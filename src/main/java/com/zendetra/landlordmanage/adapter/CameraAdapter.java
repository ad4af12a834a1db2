/*
 * Lists CameraBean devices with address, remark, IMEI and an online or offline badge, using the
 * item_smoke_list row layout. Child views are looked up once per inflated view and kept in a
 * ViewHolder stored as its tag, so recycled rows skip the lookups. The unbind view carries its row
 * position as tag so a click handler can find the camera to unbind.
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
import com.zendetra.landlordmanage.bean.CameraBean;

import java.util.List;

/**
 * @describe 摄像头
 */
public class CameraAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private ViewHolder mViewholder;
	private List<CameraBean> list;


	public CameraAdapter (Context context, List<CameraBean> list) {
		listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, which keeps getView's unguarded list.get from running.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also used as the id.
		return position;
	}


	@Override
	@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			mViewholder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_smoke_list, null);
			mViewholder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			mViewholder.tv_imei = (TextView) convertView.findViewById(R.id.tv_imei);
			mViewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			mViewholder.tv_unbind = (TextView) convertView.findViewById(R.id.tv_unbind);
			mViewholder.tv_status = (TextView) convertView.findViewById(R.id.tv_dv_status);
			convertView.setTag(mViewholder);
		} else {
			mViewholder = (ViewHolder) convertView.getTag();
		}

		CameraBean model = list.get(position);
		mViewholder.tv_address.setText(model.getAddress());
		mViewholder.tv_remark.setText(model.getRemark());
		mViewholder.tv_imei.setText(model.getImei());
		// The tag is the position at bind time, so the click handler must read it from the list as
		// it is then.
		mViewholder.tv_unbind.setTag(position);
		// Both the text and the background are set in each branch, so a recycled row never keeps
		// the badge colour of its previous camera.
		if(model.isOnline()) {
			mViewholder.tv_status.setText("在线");
			mViewholder.tv_status.setBackgroundResource(R.drawable.frame_bg_5dp_checkin);
		}else{
			mViewholder.tv_status.setText("离线");
			mViewholder.tv_status.setBackgroundResource(R.drawable.frame_bg_5dp_red);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_address;
		public TextView tv_remark;
		public TextView tv_imei;
		public TextView tv_unbind;
		public TextView tv_status;
	}
}
