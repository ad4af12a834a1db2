/*
 * Lists appliance records from ElectricityBean items and maps the coded type and status fields to
 * display text. Tapping a row opens ElectricityInfoActivity with the whole bean. The unbind view
 * carries the bean as its tag for a click handler outside this adapter.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ElectricityInfoActivity;
import com.zendetra.landlordmanage.bean.ElectricityBean;

import java.util.List;

/**
 * 电器列表
 */
public class ElectricityAdapter extends SimpleBaseAdapter {

	public ElectricityAdapter(Context context, @SuppressWarnings("rawtypes") List data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.list_item_for_electricity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getItemView(int position, View convertView, SimpleBaseAdapter.ViewHolder holder) {
		final ElectricityBean bean = (ElectricityBean) getItem(position);
		/**初始化界面*/
		holder.setText(R.id.tv_address,bean.getAddress());
		holder.setText(R.id.tv_time, bean.getAddDate());
		if (StringUtils.isNotBlank( bean.getType())){
			// Type 00 maps to 出租房, and any other non-blank type, such as 01, maps to 房间.
			holder.setText(R.id.tv_remark, bean.getType().equals("00")?"出租房":"房间");
		} else {
			holder.setText(R.id.tv_remark, "");
		}
		// Blank fields clear the view, so a recycled row shows no previous text.
		if (StringUtils.isNotBlank( bean.getEfairyDeviceUuid())){
			holder.setText(R.id.tv_imei, bean.getEfairyDeviceUuid());
		} else {
			holder.setText(R.id.tv_imei, "");
		}
		if (StringUtils.isNotBlank( bean.getStatus())){
			// Status 0 maps to 未知 and 1 to 在线; any other non-blank value, such as 2, maps to 离线.
			holder.setText(R.id.tv_dv_status, bean.getStatus().equals("0")?"未知":bean.getStatus().equals("1")?"在线":"离线");
		} else {
			holder.setText(R.id.tv_dv_status, "");
		}
		holder.getView(R.id.tv_unbind).setTag(bean);
		// A new listener is set on each bind, so the captured bean is the one for this position.
		// Passing the bean as an extra requires ElectricityBean to be Parcelable or Serializable.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		       intent.setClass(context, ElectricityInfoActivity.class);
				intent.putExtra("ELECTRICITY_INFO",bean);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
