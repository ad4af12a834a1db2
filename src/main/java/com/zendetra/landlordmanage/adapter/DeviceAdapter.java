/*
 * Feeds a ListView with device rows, each inflated from list_item_device and holding address,
 * IMEI, add date, an online or offline badge and two action views. getView builds a ViewHolder
 * once per new row and reuses it through the row's tag, then rebinds each field from the
 * DeviceBean at that position. The two public flags are read while rows are bound, so they must be
 * set before the list draws. Each action view carries its DeviceBean as a tag, so a click handler
 * elsewhere can find the device without the position.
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
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.utils.TextUtils;
import com.zendetra.landlordmanage.view.SwipeMenuLayout;

import java.util.List;

/**
 * 设备列表
 */
public class DeviceAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<DeviceBean> list;
	/**
	 * Points only at the holder of the row being bound; every getView call overwrites it, so it
	 * carries no state between rows.
	 */
	private ViewHolder mViewholder;
	/** False where the screen has no onUnBindSmokeEvent: the rows then hide the unbind button. */
	public boolean unbindShown = true;
	/** True only where the screen has onQXEvent: elsewhere no row shows the cancel-issue button. */
	public boolean cancelIssueShown = false;

	/**
	 * The list is kept by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public DeviceAdapter(Context context, List<DeviceBean> tempList) {
		listContainer = LayoutInflater.from(context);
		list = tempList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list == null ? null : list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an id belongs to a place in the list and not to a
		// device.
		return arg0;
	}

	/**
	 * ListView Item设置
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewholder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.list_item_device, null);
			mViewholder.swipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenuLayout);
			mViewholder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			mViewholder.imeiView = (TextView) convertView.findViewById(R.id.tv_imei);
			mViewholder.offlineStatusView = (TextView) convertView.findViewById(R.id.tv_status_offline);
			mViewholder.onlineStatusView = (TextView) convertView.findViewById(R.id.tv_status_online);
			mViewholder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			mViewholder.ubBindEvent = (TextView) convertView.findViewById(R.id.btn_quit);
			mViewholder.ubBindEvent.setVisibility(unbindShown ? View.VISIBLE : View.GONE);
			mViewholder.qxxfEvent = (TextView) convertView.findViewById(R.id.tv_menu2);
			convertView.setTag(mViewholder);
		} else {
			mViewholder = (ViewHolder) convertView.getTag();
		}

		DeviceBean tempDeviceBean = list.get(position);
		// The cancel-issue view shows only when the flag is on and the device's factory equals the
		// literal below. Both branches set visibility, so a recycled row never keeps the state of
		// an earlier device.
		if (cancelIssueShown && TextUtils.equals(tempDeviceBean.getFactory(),"zilliz"))
		{
			mViewholder.qxxfEvent.setVisibility(View.VISIBLE);
		}
		else
		{
			mViewholder.qxxfEvent.setVisibility(View.GONE);
		}
		mViewholder.addressView.setText(tempDeviceBean.getAddress());
		mViewholder.dateView.setText(tempDeviceBean.getAddDate());
		mViewholder.imeiView.setText(tempDeviceBean.getImei());

		// A device counts as online if either status value is 在线. For example, a status that is
		// not 在线 together with a smoke status of 在线 still shows the online badge. Exactly one of
		// the two badges is visible afterwards.
		if("在线".equals(tempDeviceBean.getStatusVal()) || "在线".equals(tempDeviceBean.getSmorkStatusVal())){
			mViewholder.onlineStatusView.setVisibility(View.VISIBLE);
			mViewholder.offlineStatusView.setVisibility(View.GONE);
		}else{
			mViewholder.onlineStatusView.setVisibility(View.GONE);
			mViewholder.offlineStatusView.setVisibility(View.VISIBLE);
		}
		// Tags are set on every bind, not only at inflation, so a recycled row's buttons point at
		// the current device.
		mViewholder.ubBindEvent.setTag(tempDeviceBean);
		mViewholder.qxxfEvent.setTag(tempDeviceBean);
		return convertView;
	}

	public final class ViewHolder {
		public SwipeMenuLayout swipeMenuLayout;
		public TextView imeiView;
		public TextView addressView;
		public TextView offlineStatusView;
		public TextView onlineStatusView;
		public TextView dateView;
		public TextView ubBindEvent;
		public TextView qxxfEvent;
	}
}
