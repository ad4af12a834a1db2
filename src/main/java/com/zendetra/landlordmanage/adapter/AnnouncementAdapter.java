/*
 * Shows announcement records as list rows and opens a detail screen when a row is tapped.
 * getItemResource names the row layout, and getItemView fills a row through the holder it
 * receives, then attaches the tap handler.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.AnnouncementsInfoActivity;
import com.zendetra.landlordmanage.bean.AnnouncementBean;

import java.util.List;

/**
 * 企业广播adapter
 *
 */
public class AnnouncementAdapter extends SimpleBaseAdapter{

    public AnnouncementAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_announcement;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        // The bean is final so the anonymous listener can capture it. Because each bind installs a
        // new listener, a recycled row opens the announcement it shows now, not an earlier one.
        final AnnouncementBean bean = (AnnouncementBean) getItem(position);
        holder.setText(R.id.tv_title,bean.getTitle());
        holder.setText(R.id.tv_time,bean.getSendTime());
        holder.setText(R.id.tv_status,bean.getImportanceName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, AnnouncementsInfoActivity.class);
                // The whole bean is passed under the key "ANNOUNCEMENT_DETAIL", so the detail
                // screen must read that exact key, and the bean must be Serializable or Parcelable
                // for putExtra to accept it.
                intent.putExtra("ANNOUNCEMENT_DETAIL",bean);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
