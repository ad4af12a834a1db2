/*
 * Binds each tenant declaration record into a list row, and lets the user dial the record's mobile
 * number or approve or reject the declaration. Text comes from the TenatntDeclareBean at the row
 * position, and an empty value leaves only the label prefix. A decision leaves the adapter through
 * requestConfirm, which hands the bean and a decision code to the hosting ApplicationActivity.
 */
package com.zendetra.landlordmanage.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ApplicationActivity;
import com.zendetra.landlordmanage.bean.TenatntDeclareBean;

import java.util.List;

public class DeclareTenantRecordAdapter extends SimpleBaseAdapter {

	public DeclareTenantRecordAdapter(Context context, @SuppressWarnings("rawtypes") List data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.list_item_for_declare_tentant_record;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getItemView(int position, View convertView, SimpleBaseAdapter.ViewHolder holder) {
		// The cast assumes every element of the raw list given to the constructor is a
		// TenatntDeclareBean; any other element type throws ClassCastException here.
		final TenatntDeclareBean bean = (TenatntDeclareBean) getItem(position);
		/**初始化界面*/
		holder.setText(R.id.tv_address, "地址："+ (TextUtils.isEmpty(bean.getAddress())? "" : bean.getAddress()));
		holder.setText(R.id.tv_name, "姓名："+ (TextUtils.isEmpty(bean.getName())? "" : bean.getName()));
		holder.setText(R.id.tv_idcard, (TextUtils.isEmpty(bean.getMobile())? "" : bean.getMobile()));
		holder.setText(R.id.tv_room, "房号："+ (TextUtils.isEmpty(bean.getRoomNum())? "" : bean.getRoomNum()));
		holder.setText(R.id.tv_time, "申报时间:"+ (TextUtils.isEmpty(bean.getAddDate())? "" : bean.getAddDate()));
		holder.getView(R.id.tv_idcard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and places no call;
				// the number is taken from the bean captured for this row when the listener was
				// set.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+bean.getMobile()));
				context.startActivity(intent);
			}
		});
		holder.getView(R.id.tv_status).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog has three choices: the neutral button only closes it, the negative
				// button sends decision code 2 and the positive button sends decision code 1.
				new AlertDialog.Builder(context).setMessage("是否同意？").setNeutralButton("取消", null)
						.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestConfirm(bean,2);
							}
						}).setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestConfirm(bean,1);
					}
				}).show();
			}
		});
		return convertView;
	}

	public void  requestConfirm( TenatntDeclareBean bean,int type){
		// When the adapter's context is not an ApplicationActivity, the decision is dropped and
		// nothing is sent.
		if(context instanceof ApplicationActivity) {
			 ((ApplicationActivity)context).requestConfirm(bean,type);
		}
	}
}
