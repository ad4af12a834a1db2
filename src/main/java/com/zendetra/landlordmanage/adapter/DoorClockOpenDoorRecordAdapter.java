package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorClockOpenDoorRecordBean;

import java.util.List;

public class DoorClockOpenDoorRecordAdapter extends SimpleBaseAdapter {

	public DoorClockOpenDoorRecordAdapter(Context context, @SuppressWarnings("rawtypes") List data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.list_item_for_open_door_record;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getItemView(int position, View convertView, SimpleBaseAdapter.ViewHolder holder) {
		final DoorClockOpenDoorRecordBean bean = (DoorClockOpenDoorRecordBean) getItem(position);
		/**初始化界面*/
		if (StringUtils.isNotBlank( bean.getName())){
			holder.setText(R.id.tv_name, "姓名:"+ bean.getName());

		}else{
			holder.setText(R.id.tv_name, "姓名:空");
		}
		if (StringUtils.isNotBlank( bean.getMobile())){
			holder.setText(R.id.tv_mobile, "电话:"+ bean.getMobile());
		}else{
			holder.setText(R.id.tv_mobile, "电话:空");
		}
		holder.setText(R.id.tv_status_value, "");
		if (StringUtils.isNotBlank( bean.getStatus())){
			// Only status "0" and "1" set a result. Any other value leaves the result view
			// empty.
			if (("0").equals(bean.getStatus()) ) {
				holder.setText(R.id.tv_status_value, "结果:不通过");
			}
			if (("1").equals(bean.getStatus()) ) {
				holder.setText(R.id.tv_status_value, "结果:通过");
			}
		}

		holder.setText(R.id.tv_time, "操作时间:"+ bean.getAddDate());
		// A null getType() is treated as empty, because a switch on a null String throws
		// NullPointerException. Unknown types leave the type view empty.
		switch (StringUtils.defaultString(bean.getType())){
			case "1":
				holder.setText(R.id.tv_type, "类型:刷卡记录");
				break;
			case "2":
				holder.setText(R.id.tv_type, "类型:远程开门记录");
				break;
			case "3":
				holder.setText(R.id.tv_type, "类型:报警记录");
				break;
			default:
				holder.setText(R.id.tv_type, "");
				break;
		}
		return convertView;
	}
}
