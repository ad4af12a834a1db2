/*
 * Fills rows of ApplyDetail records with request type and room, tenant, landlord, address, date
 * and landlord-confirmation text. getView inflates item_apply_list only when no recycled view is
 * offered. It stores the looked-up child views in a ViewHolder set as that view's tag, and later
 * binds read them back from the tag. The mviewholder field only holds the holder of the row being
 * bound at that moment. The button and phone views get the row position as their tag, so click
 * handlers elsewhere can map a tapped view back to its list entry.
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
import com.zendetra.landlordmanage.bean.ApplyDetail;
import com.zendetra.landlordmanage.utils.DateUtil;

import java.util.List;

public class ApplyListAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private ViewHolder mviewholder;
	private List<ApplyDetail> list;


	public ApplyListAdapter (Context context, List<ApplyDetail> list) {
		listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the framework never asks for a row and getView's
		// unguarded list.get is not reached.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}


	@Override
	@SuppressLint("InflateParams") public View getView(int position, View convertView, ViewGroup parent) {

		// Inflating with a null parent means the layout's root layout parameters are not applied;
		// the lint warning about this is suppressed on the method.
		if (convertView == null) {
			mviewholder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.item_apply_list, null);
			mviewholder.tv_ower = (TextView) convertView.findViewById(R.id.tv_ower);
			mviewholder.tv_owerMobile = (TextView) convertView.findViewById(R.id.tv_owerMobile);
			mviewholder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			mviewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mviewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			mviewholder.bt_apply = (Button) convertView.findViewById(R.id.bt_apply);
			mviewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mviewholder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			mviewholder.confirmStatusView = (TextView)convertView.findViewById(R.id.tv_confirm_status);
			convertView.setTag(mviewholder);
		} else {
			mviewholder = (ViewHolder) convertView.getTag();
		}

		ApplyDetail model = list.get(position);
		mviewholder.tv_address.setText(model.getAddress());
		// Storing the position lets a click on the button find its record with list.get on the
		// tag.
		mviewholder.bt_apply.setTag(position);
		mviewholder.tv_type.setText(model.getTypeName() + "申请："+model.getRoomNum()+"房间");
		// The date is parsed with the full date-time pattern and re-formatted with the date-only
		// pattern, so the time of day is dropped from the row.
		String time= DateUtil.stringToStr(model.getAddDate(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
		mviewholder.tv_time.setText(time);
		mviewholder.tv_name.setText("租客："+model.getName());
		mviewholder.tv_mobile.setText(model.getMobile());
		mviewholder.tv_mobile.setTag(position);
		// Both branches set visibility because a recycled row may still be hidden or shown from
		// its previous item. A blank landlord hides the name and phone together.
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
		// 房东确认状态，0未确认,1同意, 2不同意
		mviewholder.confirmStatusView.setText("");
		// The status was cleared just above, so a blank code, or any code other than "0", "1" or
		// "2", leaves the row empty instead of showing a stale status from a recycled view.
		if(StringUtils.isNotBlank(model.getConfirmStatus())){
			switch (model.getConfirmStatus()){
				case "0":
					mviewholder.confirmStatusView.setText("房东未确认");
					break;
				case "1":
					mviewholder.confirmStatusView.setText("房东已同意");
					break;
				case "2":
					mviewholder.confirmStatusView.setText("房东不同意");
					break;
				default:
					break;
			}

		}
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation, so rebinding a recycled row needs no further
	 * findViewById calls.
	 */
	public final class ViewHolder {

		public TextView tv_ower;
		public TextView tv_owerMobile;
		public TextView tv_mobile;
		public TextView tv_name;
		public TextView tv_address;
		public TextView tv_type;
		public TextView tv_time;
		public Button bt_apply;
		public TextView confirmStatusView;
	}
}
