/*
 * Lists strings in rows of R.layout.list_item_for_area. The row at selectPosition gets background
 * #EEEEEE and every other row gets #FFFFFF.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zendetra.landlordmanage.R;

import java.util.List;

public class SelectAddDateAdapter extends SimpleBaseAdapter {
    /**
     * No position equals -1, since positions start at 0, so no row is highlighted until
     * setSelectPosition is called.
     */
    private int selectPosition = -1;

    public SelectAddDateAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_area;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        String time = (String) data.get(position);
        holder.setText(R.id.tv_name, time);
        if(selectPosition == position){
            holder.getView(R.id.rl_item).setBackgroundColor(Color.parseColor("#EEEEEE"));
        }else{
            holder.getView(R.id.rl_item).setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }

    /**
     * Only stores the index. Rows already drawn keep their old background until the adapter binds
     * them again.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
