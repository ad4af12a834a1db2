/*
 * Shows the user's own declaration records as rows of list_item_for_declare_my_self_record with
 * address, application time and status text. getItemResource supplies the layout and getItemView
 * fills the three fields through the holder.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeclareMySelfRecordBean;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.util.List;

/**
 * 基础信息自申请列表
 */
public class DeclareMySelfRecordAdapter extends SimpleBaseAdapter{

    public DeclareMySelfRecordAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_declare_my_self_record;
    }

    @Override
    public View getItemView(int position, View convertView, SimpleBaseAdapter.ViewHolder holder) {
        final DeclareMySelfRecordBean bean = (DeclareMySelfRecordBean) getItem(position);
        // This TextUtils is the project's own utility class. When it reports a value as empty, the
        // label is shown with nothing after it in place of the raw value. The status field below
        // gets no label.
        holder.setText(R.id.tv_address,"地址："+(TextUtils.isEmpty(bean.getAddress())? "": bean.getAddress()));
        holder.setText(R.id.tv_time,"申请时间："+(TextUtils.isEmpty(bean.getAddDate())? "": bean.getAddDate()));
        holder.setText(R.id.tv_status,TextUtils.isEmpty(bean.getStatutVal())? "": bean.getStatutVal());
        return convertView;
    }
}
