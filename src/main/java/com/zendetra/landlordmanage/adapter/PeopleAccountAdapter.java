package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.PeopleAccountBean;

import java.util.List;

/**
 * Rows of the 户口省县 picker (LGTSelectAccountActivity): one region's name per row. The adapter
 * wraps the list it is given, so row positions index that list.
 */
public class PeopleAccountAdapter extends SimpleBaseAdapter<PeopleAccountBean> {

    public PeopleAccountAdapter(Context context, List<PeopleAccountBean> data) {
        super(context, data);
    }

    /**
     * Shows the given entries instead of the current ones (e.g. the search results); null shows
     * none.
     */
    public void refreshData(List<PeopleAccountBean> list) {
        replaceAll(list);
    }

    @Override
    public int getItemResource() {
        return R.layout.item_people_account;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        PeopleAccountBean bean = data.get(position);
        holder.setText(R.id.tv_name, bean != null && bean.getName() != null ? bean.getName() : "");
        return convertView;
    }
}
