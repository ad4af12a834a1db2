/*
 * Shows daily flow-count logs, one FlowDayLogs per ListView row, with total, in and out counts and
 * the creation day formatted as yyyy-MM-dd. Rows reuse a ViewHolder kept in the view tag. getItem
 * returns null and getItemId returns 0 for every position, so entries can only be read from the
 * list the caller passed in.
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
import com.zendetra.landlordmanage.bean.FlowDayLogs;

import java.text.SimpleDateFormat;
import java.util.List;

public class FlowLogsAdapter extends BaseAdapter {
    private LayoutInflater listContainer;
    private List<FlowDayLogs> list;
    /**
     * Holder for the row being bound; reassigned by every getView call.
     */
    private ViewHolder mViewholder;

    public FlowLogsAdapter(Context context, List<FlowDayLogs> list) {
        this.listContainer = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // Precondition: the list given to the constructor is non-null, since size() is called on
        // it directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mViewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_flow_logs, null);
            mViewholder.totalTextView = (TextView) convertView.findViewById(R.id.item_flow_logs_total);
            mViewholder.inTextView = (TextView) convertView.findViewById(R.id.item_flow_logs_in);
            mViewholder.outTextView = (TextView) convertView.findViewById(R.id.item_flow_logs_out);
            mViewholder.timeTextView = (TextView) convertView.findViewById(R.id.item_flow_logs_time);
            convertView.setTag(mViewholder);
        } else {
            // A recycled row already carries its holder, so the four lookups run only once per
            // inflated view.
            mViewholder = (ViewHolder) convertView.getTag();
        }

        FlowDayLogs model = list.get(position);
        mViewholder.totalTextView.setText(model.getTotalCount());
        mViewholder.inTextView.setText(model.getInCount());
        mViewholder.outTextView.setText(model.getOutCount());

        // SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds, so
        // getCreateTime must return one of those; any other type throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sDateTime = sdf.format(model.getCreateTime());
        mViewholder.timeTextView.setText(sDateTime);


        return convertView;
    }

    public final class ViewHolder {
        public TextView totalTextView;
        public TextView inTextView;
        public TextView outTextView;
        public TextView timeTextView;
    }
}
