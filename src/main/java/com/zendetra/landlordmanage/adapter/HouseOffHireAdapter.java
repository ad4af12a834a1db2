/*
 * Shows off-hire houses through SimpleBaseAdapter. Each row shows the address and a price range,
 * and its operation view is tagged with the row position.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;

import java.util.List;

public class HouseOffHireAdapter extends SimpleBaseAdapter {

	public HouseOffHireAdapter(Context context, List<HouseDetailBean> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.list_item_for_house_off_hire;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		HouseDetailBean mHouseDetail = (HouseDetailBean) getItem(position);
		holder.setText(R.id.tv_address,mHouseDetail.getAddress());
		String price = "";
		String maxPrice = "";
		if (!TextUtils.isEmpty(mHouseDetail.getPrice())){
			price = mHouseDetail.getPrice();
		}
		if (!TextUtils.isEmpty(mHouseDetail.getMaxprice())){
			maxPrice = mHouseDetail.getMaxprice();
		}
		// Either end of the range can be missing; a price of "800" with no maximum shows as
		// "800-元".
		holder.setText(R.id.tv_price,price+"-"+maxPrice+"元");
		// The position tag lets the operation view's click handler tell which house it belongs to.
		holder.getView(R.id.tv_operation).setTag(position);
		return convertView;
	}
}
