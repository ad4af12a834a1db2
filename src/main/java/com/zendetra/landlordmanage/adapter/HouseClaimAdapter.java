/*
 * Binds claimed houses from a HouseDetailBean list into list_item_for_house_claim rows, showing
 * the address, organisation name and mobile.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;

import java.util.List;

/**
 * 已认领的房屋.
 */
public class HouseClaimAdapter extends SimpleBaseAdapter {

    public HouseClaimAdapter(Context context, List<HouseDetailBean> data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_house_claim;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        HouseDetailBean mHouseDetail = (HouseDetailBean) getItem(position);
        holder.setText(R.id.tv_address, mHouseDetail.getAddress());
        holder.setText(R.id.tv_org_name, mHouseDetail.getOrgName());
        holder.setText(R.id.tv_mobile, mHouseDetail.getMobile());
        // The row position is stored on the operation view, so a click handler reading its tag can
        // find which house the row shows.
        holder.getView(R.id.tv_operation).setTag(position);
        return convertView;
    }
}
