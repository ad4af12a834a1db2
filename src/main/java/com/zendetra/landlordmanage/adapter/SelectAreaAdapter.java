/*
 * Lists OrgDetail entries by name in rows of R.layout.list_item_for_area. The row at
 * selectPosition is coloured #EEEEEE and all others #FFFFFF.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.OrgDetail;

import java.util.List;

public class SelectAreaAdapter extends SimpleBaseAdapter {
    /**
     * Starts at -1, which no position equals, so nothing is highlighted at first.
     */
    private int selectPosition = -1;

    public SelectAreaAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_area;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        // The data list is raw, so each element must be an OrgDetail or this cast throws
        // ClassCastException.
        OrgDetail area = (OrgDetail) data.get(position);
        holder.setText(R.id.tv_name, area.getName());
        if(selectPosition == position){
            holder.getView(R.id.rl_item).setBackgroundColor(Color.parseColor("#EEEEEE"));
        }else{
            holder.getView(R.id.rl_item).setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }

    /**
     * Rows on screen pick up the new background only when they are next bound.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
