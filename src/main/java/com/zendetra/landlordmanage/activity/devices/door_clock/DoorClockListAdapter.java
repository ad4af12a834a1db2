/*
 * Binds each DeviceInfo to an item_door_clock row, labelling the address, device number, remark
 * and add date, and turning the type code into a controller name.
 */
package com.zendetra.landlordmanage.activity.devices.door_clock;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceInfo;

public class DoorClockListAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {
    public DoorClockListAdapter() {
        super(R.layout.item_door_clock);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        // Registers these views so that taps reach the activity's OnItemChildClickListener with
        // the row position.
        helper.addOnClickListener(R.id.tv_open_record)
                .addOnClickListener(R.id.tv_open_door).addOnClickListener(R.id.item_view);
        helper.setText(R.id.tv_address, "地址："+item.getAddress())
                .setText(R.id.tv_sn, "设备号："+item.getSn())
                .setText(R.id.tv_remark, "备注："+ (TextUtils.isEmpty(item.getRemark())?"":item.getRemark()))
                .setText(R.id.tv_time, item.getAddDate());
        // Codes 61, 62 and 64 map to single-door two-way, two-door two-way and four-door one-way
        // controllers, and any other code leaves tv_type untouched.
        switch (item.getType()) {
            case "61":
                helper.setText(R.id.tv_type, "单门双向控制器");
                break;
            case "62":
                helper.setText(R.id.tv_type, "双门双向控制器");
                break;
            case "64":
                helper.setText(R.id.tv_type, "四门单向控制器");
                break;
        }
    }
}
