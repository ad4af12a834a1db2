/*
 * Lists flow-counting devices in a ListView, one FlowListBean per row. Each row shows the device
 * IMEI, total count, in and out counts, last update time and an online or offline badge. Rows
 * reuse a ViewHolder kept in the view tag, and the unbind label's tag is reset to the row position
 * on every bind.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FlowListBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FlowAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private List<FlowListBean> list;
    /**
     * Holder for the row being bound; reassigned by every getView call and meaningful only inside
     * it.
     */
    private ViewHolder mViewholder;

    public FlowAdapter(Context context, List<FlowListBean> list) {
        this.listContainer = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mViewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.list_item_flow, null);
            mViewholder.iemiTextView = (TextView) convertView.findViewById(R.id.item_flow_iemi);
            mViewholder.totalTextView = (TextView) convertView.findViewById(R.id.item_flow_total);
            mViewholder.inTextView = (TextView) convertView.findViewById(R.id.item_flow_in);
            mViewholder.tv_unbind = (TextView) convertView.findViewById(R.id.tv_unbind);
            mViewholder.outTextView = (TextView) convertView.findViewById(R.id.item_flow_out);
            mViewholder.timeTextView = (TextView) convertView.findViewById(R.id.item_flow_time);
            mViewholder.statusTextView = (TextView) convertView.findViewById(R.id.item_flow_status);
            mViewholder.statusImageView = (ImageView) convertView.findViewById(R.id.item_flow_status_ico);
            convertView.setTag(mViewholder);
        } else {
            mViewholder = (ViewHolder) convertView.getTag();
        }

        FlowListBean model = list.get(position);
        // Reset on every bind, because a recycled row would otherwise keep the position of the row
        // it showed before.
        mViewholder.tv_unbind.setTag(position);
        // The labels "Device:", "Total:" and "Updated:" prefix their values; the in and out counts
        // are shown without labels.
        mViewholder.iemiTextView.setText("设备：" + model.getImei());
        mViewholder.totalTextView.setText("总人数：" + model.getTotal());
        mViewholder.inTextView.setText(model.getInCount());
        mViewholder.outTextView.setText(model.getOutCount());
        mViewholder.timeTextView.setText("更新时间：" + model.getUpdateTime());

        // Locale.CHINA fixes the conventions used to read the timestamp regardless of the device
        // locale.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Stays 0 when parsing fails; the value goes only to the debug log next to the current
        // clock.
        long upTime = 0;
        try {
            upTime = sdr.parse(model.getUpdateTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("", "isOnline: " + upTime + "/" + System.currentTimeMillis());
        // The online state comes from the bean's isOnline flag: green "Online" text with the
        // online icon, or red "Offline" with the offline icon. Both branches set text, colour and
        // icon so a recycled row never mixes states.
        if (model.isOnline()) {
            mViewholder.statusTextView.setText("在线");
            mViewholder.statusTextView.setTextColor(Color.GREEN);
            mViewholder.statusImageView.setImageResource(R.drawable.icon_flow_online);
        } else {
            mViewholder.statusTextView.setText("离线");
            mViewholder.statusTextView.setTextColor(Color.RED);
            mViewholder.statusImageView.setImageResource(R.drawable.icon_flow_offline);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView iemiTextView;
        public TextView totalTextView;
        public TextView inTextView;
        public TextView tv_unbind;
        public TextView outTextView;
        public TextView timeTextView;
        public TextView statusTextView;
        public ImageView statusImageView;
    }
}
