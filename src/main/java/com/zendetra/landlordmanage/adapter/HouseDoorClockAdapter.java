/*
 * Lists the door controllers for one house. Each DoorClockInfoBean becomes a
 * list_item_for_door_clock row showing the address, the SN with an optional door number, the
 * remark, the date part of addDate and a controller type name. Tapping a row sends the bean and
 * the house given to setHouseDetail to DoorClockInfoActivity, started for a result with request
 * code 1, so the context must be an Activity. The open-record and open-door views carry the bean
 * as their tag for their click handlers.
 */
package com.zendetra.landlordmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.DoorClockInfoActivity;
import com.zendetra.landlordmanage.bean.DoorClockInfoBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;

import java.util.List;

public class HouseDoorClockAdapter extends SimpleBaseAdapter {

    /**
     * Must be set before a row is tapped; otherwise the "HOUSE_DETAIL" extra carries null.
     */
    private HouseDetailBean houseDetail;

    public void setHouseDetail(HouseDetailBean houseDetail) {
        this.houseDetail = houseDetail;
    }

    public HouseDoorClockAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.list_item_for_door_clock;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final DoorClockInfoBean bean = (DoorClockInfoBean) getItem(position);
        holder.setText(R.id.tv_address, "地址：" + bean.getAddress());
        if (StringUtils.isNotBlank(bean.getDoorNo())) {
            // With door "2" and SN "X", the row shows "SN：X     房门:2".
            holder.setText(R.id.tv_sn, "SN：" + bean.getSn() + "     房门:" + bean.getDoorNo());
        } else {
            holder.setText(R.id.tv_sn, "SN：" + bean.getSn());
        }

        if (StringUtils.isNotBlank(bean.getRemark())) {
            holder.setText(R.id.tv_remark, "备注：" + bean.getRemark());
        } else {
            holder.setText(R.id.tv_remark, "备注：无");
        }
        holder.setText(R.id.tv_time, bean.getAddDate().split(" ")[0]);
        if (StringUtils.isBlank(bean.getType())) {
            // A blank type is written back into the bean as "61", so the row shows it, and passes
            // it to the detail screen, as a single-door controller.
            bean.setType("61");
        }
        // Codes other than 61, 62 and 64 clear tv_type, so a recycled row does not keep the
        // previous row's type.
        switch (bean.getType()) {
        case "61":
            holder.setText(R.id.tv_type, "单门双向控制器");
            break;
        case "62":
            holder.setText(R.id.tv_type, "双门双向控制器");
            break;
        case "64":
            holder.setText(R.id.tv_type, "四门单向控制器");
            break;
        default:
            holder.setText(R.id.tv_type, "");
            break;
        }
        // Rebound on every bind, so a recycled row opens its current bean.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DoorClockInfoActivity.class);
                intent.putExtra("DOOR_CLOCK", bean);
                intent.putExtra("HOUSE_DETAIL", houseDetail);
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });
        holder.getView(R.id.tv_open_record).setTag(bean);
        holder.getView(R.id.tv_open_door).setTag(bean);
        return convertView;
    }
}
