/*
 * Binds a list of electricity alarm records to ListView rows, one ElectricityAlarmInfoBean per
 * row. getCount and getItem treat a null list as empty. getView inflates the row layout only when
 * no recycled view is offered, and caches its five TextViews in a ViewHolder stored as the view's
 * tag. It then copies IMEI, remark, alarm type, time and handling status text from the bean at
 * that position.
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
import com.zendetra.landlordmanage.bean.ElectricityAlarmInfoBean;

import java.util.List;

public class ElectricityAlarmRecordAdapter extends BaseAdapter{
	private LayoutInflater listContainer;
	private List<ElectricityAlarmInfoBean> list;
	/**
	 * Holder of the row currently being bound; it is reassigned on every getView call, so it is
	 * only meaningful within that call.
	 */
	private ViewHolder mviewholder;
	
	public ElectricityAlarmRecordAdapter(Context context, List<ElectricityAlarmInfoBean> list) {  
    	this.listContainer = LayoutInflater.from(context);	
    	this.list = list;
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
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
			// Inflating with a null parent means the root layout parameters from the XML are not
			// applied, which is why the lint warning is suppressed above.
			convertView = listContainer.inflate(R.layout.item_smoke_alram_record, null);
			mviewholder.IMEIView = (TextView) convertView.findViewById(R.id.tv_imei);
			mviewholder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
			mviewholder.alarmTypeView = (TextView) convertView.findViewById(R.id.tv_alarm_type);
			mviewholder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			mviewholder.operationStatusView = (TextView) convertView.findViewById(R.id.tv_operation_status);
            convertView.setTag(mviewholder);
        } else {
        	// A recycled row already carries the holder created when it was first inflated, so the
        	// findViewById lookups are not repeated.
        	mviewholder = (ViewHolder) convertView.getTag();
        }
		
		// This reads the list directly; with a null list getCount returns 0, so the ListView never
		// asks for a row.
		ElectricityAlarmInfoBean model = list.get(position);
		mviewholder.IMEIView.setText(model.getImei());
		mviewholder.remarkView.setText(model.getRemark());
		mviewholder.alarmTypeView.setText(model.getTypeVal());
		mviewholder.timeView.setText(model.getAdddate());
		mviewholder.operationStatusView.setText(model.getStatusVal());
		return convertView;
	}

	 public final class ViewHolder{
		 public TextView IMEIView;
		 public TextView remarkView;
		 public TextView alarmTypeView;
		 public TextView timeView;
		 public TextView operationStatusView;
	}
}
