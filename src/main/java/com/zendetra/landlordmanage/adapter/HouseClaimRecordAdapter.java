/*
 * Fills list_item_for_house_claim_record rows from HouseClaimRecordBean items, prefixing each text
 * field with its Chinese label.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseClaimRecordBean;

import java.util.List;

public class HouseClaimRecordAdapter extends SimpleBaseAdapter {

    public HouseClaimRecordAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_house_claim_record;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        HouseClaimRecordBean bean = (HouseClaimRecordBean) getItem(position);
        // The label stays even when the value is empty, so the row shows "地址：" alone instead of
        // dropping the line.
        holder.setText(R.id.tv_address, TextUtils.isEmpty(bean.getAddress()) ? "地址：" : "地址：" + bean.getAddress());
        if (bean.getAddDate().split(" ").length > 0) {
            // Only the text before the first space of addDate is shown, so a value holding a date
            // and a time displays just the date part.
            holder.setText(R.id.tv_time, bean.getAddDate().split(" ")[0]);
        }
        holder.setText(R.id.tv_original_name,
                TextUtils.isEmpty(bean.getOriginalName()) ? "原房东姓名：" : "原房东姓名：" + bean.getOriginalName());
        holder.setText(R.id.tv_original_mobile,
                TextUtils.isEmpty(bean.getOriginalMobile()) ? "原房东电话：" : "原房东电话：" + bean.getOriginalMobile());
        // A blank remark shows "暂无" after the label.
        holder.setText(R.id.tv_remark, "备注:" + (StringUtils.isNotBlank(bean.getRemark()) ? bean.getRemark() : "暂无"));
        holder.setText(R.id.tv_status, bean.getStatusVal());
        return convertView;
    }
}
