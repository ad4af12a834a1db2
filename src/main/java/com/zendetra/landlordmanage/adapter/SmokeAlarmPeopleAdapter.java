/*
 * Binds RoomRentMsg items to rows of R.layout.list_item_for_room_rent showing a type label, a name
 * and a phone number. A new row caches its three TextViews in a ViewHolder kept as the view's tag,
 * and a recycled row reads that holder back. A non-blank tenant name marks the row as a tenant.
 * Otherwise the row shows the owner name from getOwer.
 */
package com.zendetra.landlordmanage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomRentMsg;

import java.util.List;

public class SmokeAlarmPeopleAdapter extends BaseAdapter {
    private List<RoomRentMsg> list;
    private LayoutInflater listContainer;
    /**
     * Reassigned at the start of each getView, so it refers only to the holder of the row being
     * bound.
     */
    private ViewHolder viewHolder;

    public SmokeAlarmPeopleAdapter(Context ctx, List<RoomRentMsg> list) {
        listContainer = LayoutInflater.from(ctx); //初始化视图容器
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
        // The position doubles as the id, so ids do not stay with an item if the list changes.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.list_item_for_room_rent, null);
            //获得组件，实例化组件
            viewHolder.mobileView = (TextView) convertView.findViewById(R.id.tv_mobile);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.peopleTypeView = (TextView) convertView.findViewById(R.id.tv_people_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null list makes getCount return 0, so getView is never asked for a row and this get is
        // not reached.
        RoomRentMsg model = list.get(position);
        //有租客姓名为租客信息，否则为房东信息
        if (StringUtils.isNotBlank(model.getName())) {
            viewHolder.peopleTypeView.setText("租客信息");
            viewHolder.nameView.setText("姓名："+model.getName());
            // The phone is shown in both branches. The position tag lets a reader of the mobile
            // view find this row's item, and it is reset on each bind because recycled views
            // change rows.
            viewHolder.mobileView.setText("电话："+model.getMobile());
            viewHolder.mobileView.setTag(position);
        } else {
            viewHolder.peopleTypeView.setText("房东信息");
            // A null owner is concatenated as "null" after the prefix.
            viewHolder.nameView.setText("姓名："+model.getOwer());
            viewHolder.mobileView.setText("电话："+model.getMobile());
            viewHolder.mobileView.setTag(position);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView mobileView;
        public TextView nameView;
        public TextView peopleTypeView;
    }
}
