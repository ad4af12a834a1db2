/*
 * Shows tenant-confirmation records in rows of list_item_for_declare_confirm_info, showing a room
 * header only where the room number changes. getItemView compares each item with the one before
 * it, so rows of one room must be next to each other in the data for the grouping to look right.
 * The record is attached to the status view's tag for click handling elsewhere.
 */
package com.zendetra.landlordmanage.adapter;

import android.content.Context;
import android.view.View;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeclareConfirmInfoBean;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.util.List;

public class DeclareConfirmInfoAdapter extends SimpleBaseAdapter {

    public DeclareConfirmInfoAdapter(Context context, List<DeclareConfirmInfoBean> data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_declare_confirm_info;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        DeclareConfirmInfoBean confirmInfoBean = (DeclareConfirmInfoBean) getItem(position);

        // 与上一条房间号相同时不再重复显示房间号
        if(position>0){
            // The previous item's room number is the receiver of equals, so it must not be null.
            // With rooms 101, 101 and 102, the header shows on rows 0 and 2 only.
            DeclareConfirmInfoBean lastTenantInfo = (DeclareConfirmInfoBean) getItem(position-1);
            boolean isShowed = lastTenantInfo.getRoomNum().equals(confirmInfoBean.getRoomNum());
            if(isShowed){
               holder.getView(R.id.tv_room_num).setVisibility(View.GONE);
            }else{
                // The header is set to visible again here because a recycled view may have been
                // hidden for an earlier repeated room.
                holder.getView(R.id.tv_room_num).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_room_num,"房间号："+confirmInfoBean.getRoomNum());
            }
        }else{
            // The first row has no predecessor, so it always shows its room header.
            holder.getView(R.id.tv_room_num).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_room_num,"房间号："+confirmInfoBean.getRoomNum());
        }

        holder.setText(R.id.tv_name, "姓名:" + confirmInfoBean.getName());
        holder.setText(R.id.tv_phone_num, "电话:" + confirmInfoBean.getMobile());
        holder.setText(R.id.tv_time, "入住时间:" + confirmInfoBean.getAddDate());
        holder.setText(R.id.tv_id_card, "身份证:" + StringUtil.formartIdCard(confirmInfoBean.getIdCard()));
        // The tag hands the whole record to whatever handles a tap on the status view.
        holder.getView(R.id.tv_status).setTag(confirmInfoBean);
        return convertView;
    }

}
