/*
 * Binds charging-facility records into rows of list_item_for_charging_pile and opens
 * ElectricityInfoActivity with the tapped record. getItemResource supplies the layout, and
 * getItemView fills address, date, organisation, price and construction unit, then attaches the
 * tap handler. The view with id tv_status shows the construction unit.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ElectricityInfoActivity;
import com.zendetra.landlordmanage.bean.ChargingPileBean;

import java.util.List;

/**
 * 充电设施列表适配器
 */
public class ChargingPileAdapter extends SimpleBaseAdapter{

    public ChargingPileAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_charging_pile;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        // The bean is final so the click listener can capture it, and each bind replaces the
        // listener, so a recycled row opens its current record.
        final ChargingPileBean bean = (ChargingPileBean) getItem(position);
        holder.setText(R.id.tv_address,bean.getAddress());
        // Address and date are set with no blank check, unlike the three fields below.
        holder.setText(R.id.tv_time,bean.getAddDate());
        // A blank organisation, price or construction-unit value clears that view's text.
        if(StringUtils.isNotBlank(bean.getOrgName())){
            holder.setText(R.id.tv_org_name,bean.getOrgName());
        }else{
            holder.setText(R.id.tv_org_name,"");
        }
        if(StringUtils.isNotBlank(bean.getPrice())){
            holder.setText(R.id.tv_price,bean.getPrice());
        }else{
            holder.setText(R.id.tv_price,"");
        }
        if(StringUtils.isNotBlank(bean.getUnitConstruction())){
            holder.setText(R.id.tv_status,bean.getUnitConstruction());
        }else{
            holder.setText(R.id.tv_status,"");
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ElectricityInfoActivity.class);
                // The detail screen must read the record from the "ELECTRICITY_INFO" extra, and
                // ChargingPileBean must be Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("ELECTRICITY_INFO",bean);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
