/*
 * Fills a ListView with house inspection records, showing the address, the inspected content and
 * the time of each record. Row views are reused through the convertView and ViewHolder tag
 * pattern, and a null list shows as empty.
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
import com.zendetra.landlordmanage.bean.HouseQuality;

import java.util.List;

public class HouseQualityListAdapter extends BaseAdapter {

    private LayoutInflater listContainer;//视图容器
    /**
     * Reassigned on every getView call, so it refers only to the holder of the row being built at
     * that moment.
     */
    private ViewHolder mviewholder;
    private List<HouseQuality> list;

    public HouseQualityListAdapter(Context context, List<HouseQuality> list) {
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
        // Inflates a row and looks up its three text views only when no recycled view is passed
        // in; otherwise the holder stored in the recycled view's tag is reused.
        if (convertView == null) {
            mviewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_quality_list, null);
            mviewholder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            mviewholder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            mviewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        HouseQuality model = list.get(position);
        // The date is shown exactly as the record holds it, with no formatting.
        String time = model.getAddDate();
        mviewholder.tv_address.setText(model.getAddress());
        // The content is shown after the fixed label "检查内容：".
        mviewholder.tv_content.setText("检查内容："+model.getContent());

        mviewholder.tv_time.setText(time);

        return convertView;
    }

    public final class ViewHolder {
        public TextView tv_address;
        public TextView tv_content;
        public TextView tv_time;
    }
}
