/*
 * Shows room tenants through SimpleBaseAdapter: getItemResource names the row layout, and
 * getItemView fills a row through the supplied holder. Consecutive tenants with the same room
 * number share one visible room heading, because a row hides its heading when the previous item
 * has the same room number. Each labelled field shows "" in place of an empty value, and the
 * action views and the row itself are tagged with the bean.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomTenantInfoBean;

import java.util.List;

public class RoomTenantInfoAdapter extends SimpleBaseAdapter<RoomTenantInfoBean> {
	
    public RoomTenantInfoAdapter(Context context,List<RoomTenantInfoBean> data) {
		super(context,data);
	}

	@Override
	public int getItemResource() {
		return R.layout.list_item_for_room_tenant_info;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		RoomTenantInfoBean tenantInfo = (RoomTenantInfoBean) getItem(position);

		// Only the previous item is compared, so room numbers 101, 101, 102 give show, hide, show.
		// Same-room tenants separated by another room each get a heading. TextUtils.equals treats
		// two null room numbers as equal.
		if (position > 0) {
			RoomTenantInfoBean lastTenantInfo = (RoomTenantInfoBean) getItem(position - 1);
			boolean isShowed = TextUtils.equals(lastTenantInfo.getRoomNum(), tenantInfo.getRoomNum());
			// Visibility is set in every branch because a recycled row may still carry the state
			// of its earlier item.
			if (isShowed) {
				holder.getView(R.id.tv_room_num).setVisibility(View.GONE);//item第一个位置，房间号
			} else {
				holder.getView(R.id.tv_room_num).setVisibility(View.VISIBLE);//item第一个位置，房间号
				holder.setText(R.id.tv_room_num, "房间号："+(TextUtils.isEmpty(tenantInfo.getRoomNum())? "" : tenantInfo.getRoomNum()));
			}
		} else {
			holder.getView(R.id.tv_room_num).setVisibility(View.VISIBLE);//item第一个位置，房间号
			holder.setText(R.id.tv_room_num, "房间号："+(TextUtils.isEmpty(tenantInfo.getRoomNum())? "" : tenantInfo.getRoomNum()));
		}

		holder.setText(R.id.tv_name, "姓名:"+(TextUtils.isEmpty(tenantInfo.getName())? "":tenantInfo.getName()));//租客姓名
		holder.setText(R.id.tv_phone_num,"电话:"+ (TextUtils.isEmpty(tenantInfo.getMobile())? "" : tenantInfo.getMobile()));//电话号码
		holder.setText(R.id.tv_time,"入住时间:"+ (TextUtils.isEmpty(tenantInfo.getCdate()) ? "" : tenantInfo.getCdate()));//入住时间
		holder.setText(R.id.tv_id_card,"身份证:"+ (TextUtils.isEmpty(tenantInfo.getIdCardValue()) ? "" : tenantInfo.getIdCardValue()));//身份证号
		holder.getView(R.id.bt_jkm).setTag(tenantInfo);
		holder.getView(R.id.tv_tenant_leave).setTag(tenantInfo);
		holder.getView(R.id.bt_changeroom).setTag(tenantInfo);
		holder.getView(R.id.bt_auth).setTag(tenantInfo);
		holder.getView(R.id.itemview).setTag(tenantInfo);
		return convertView;
	}

}
