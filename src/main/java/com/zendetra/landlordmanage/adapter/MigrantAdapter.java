package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.MigrantBean;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.util.List;

/**
 * Rows of the unregistered residents of a house (LGTMigrantActivity): name, masked ID number, the
 * phone number calling the screen's handler_mobile(View) and a 登记 button calling its
 * handler_register(View); both carry the row position (Integer) as tag.
 */
public class MigrantAdapter extends SimpleBaseAdapter<MigrantBean> {

    public MigrantAdapter(Context context, List<MigrantBean> data) {
        super(context, data);
    }

    /**
     * Removes the row at position (the caller's list too, as the adapter keeps it) and redraws;
     * does nothing for a position outside the list.
     */
    public void remove(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_migrant;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        MigrantBean migrant = data.get(position);
        holder.setText(R.id.tv_migrant_name, migrant.getName() == null ? "" : migrant.getName());
        holder.setText(R.id.tv_migrant_id_card,
                TextUtils.isEmpty(migrant.getIdCard()) ? "" : "身份证：" + StringUtil.formartIdCard(migrant.getIdCard()));
        TextView mobile = holder.getView(R.id.tv_migrant_mobile);
        mobile.setText(migrant.getMobile() == null ? "" : migrant.getMobile());
        mobile.setTag(Integer.valueOf(position));
        holder.getView(R.id.tv_migrant_register).setTag(Integer.valueOf(position));
        return convertView;
    }
}
