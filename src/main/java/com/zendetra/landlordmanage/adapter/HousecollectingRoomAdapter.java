/*
 * Lays out a flat list of rooms in a ListView as rows of five. getCount turns the room count into
 * a row count, and getView maps each row to a block of five rooms. Slots beyond the end of the
 * list are left blank.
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
import com.zendetra.landlordmanage.bean.HousecollectingRoom;

import java.util.List;

public class HousecollectingRoomAdapter extends BaseAdapter {

    private LayoutInflater listContainer;//视图容器
    /**
     * Points only at the holder of the row currently being built, because every getView call
     * reassigns it.
     */
    private ViewHolder mviewholder;
    private List<HousecollectingRoom> list;

    public HousecollectingRoomAdapter(Context context, List<HousecollectingRoom> list) {
        this.listContainer = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // Rounds up when dividing by five. For example, 12 rooms give (12 + 4) / 5 = 3 rows, and
        // 10 rooms give exactly 2.
        return list == null ? 0 : (list.size()+4) / 5;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the first room of the row; the other four rooms in that row are not
        // reachable through getItem.
        return list == null ? null : list.get(position * 5);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mviewholder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_housecollecting_room, null);
            mviewholder.tv_room_1 = (TextView) convertView.findViewById(R.id.tv_room_1);
            mviewholder.tv_room_2 = (TextView) convertView.findViewById(R.id.tv_room_2);
            mviewholder.tv_room_3 = (TextView) convertView.findViewById(R.id.tv_room_3);
            mviewholder.tv_room_4 = (TextView) convertView.findViewById(R.id.tv_room_4);
            mviewholder.tv_room_5 = (TextView) convertView.findViewById(R.id.tv_room_5);
            convertView.setTag(mviewholder);
        } else {
            mviewholder = (ViewHolder) convertView.getTag();
        }

        // each row shows five rooms; the last row may be only partly filled
        int tra = position * 5;
        // The first slot always exists, because the row count is rounded up: row 2 of 12 rooms
        // starts at index 10, which is still in range.
        HousecollectingRoom model_1 = list.get(tra);
        mviewholder.tv_room_1.setText(model_1.getRoomName());
        // Each later slot is checked against the list size before it is read. In row 2 of 12
        // rooms, indexes 10 and 11 are filled and slots 3 to 5 are cleared to "", which also
        // removes names left over from a recycled view.
        HousecollectingRoom model_2 = tra + 1 < list.size() ? list.get(tra + 1) : null;
        mviewholder.tv_room_2.setText(model_2 == null ? "" : model_2.getRoomName());
        HousecollectingRoom model_3 = tra + 2 < list.size() ? list.get(tra + 2) : null;
        mviewholder.tv_room_3.setText(model_3 == null ? "" : model_3.getRoomName());
        HousecollectingRoom model_4 = tra + 3 < list.size() ? list.get(tra + 3) : null;
        mviewholder.tv_room_4.setText(model_4 == null ? "" : model_4.getRoomName());
        HousecollectingRoom model_5 = tra + 4 < list.size() ? list.get(tra + 4) : null;
        mviewholder.tv_room_5.setText(model_5 == null ? "" : model_5.getRoomName());


        return convertView;
    }

    public final class ViewHolder {
        public TextView tv_room_1;
        public TextView tv_room_2;
        public TextView tv_room_3;
        public TextView tv_room_4;
        public TextView tv_room_5;
    }
}
