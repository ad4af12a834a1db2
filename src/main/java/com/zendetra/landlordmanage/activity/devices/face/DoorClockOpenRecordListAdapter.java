/*
 * Binds each door-opening record to one row of list_item_for_open_door_record2, filling name,
 * phone, ID card, result and time as label-prefixed texts.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorClockOpenDoorRecordBean;
import com.zendetra.landlordmanage.utils.StringUtil;

public class DoorClockOpenRecordListAdapter extends BaseQuickAdapter<DoorClockOpenDoorRecordBean, BaseViewHolder> {
    public DoorClockOpenRecordListAdapter() {
        super(R.layout.list_item_for_open_door_record2);
    }

    @Override
    protected void convert(BaseViewHolder helper, DoorClockOpenDoorRecordBean item) {
        // Empty name, phone or ID card fields show the label alone; a non-empty ID card is passed
        // through StringUtil.formartIdCard before display.
        helper.setText(R.id.tv_name, "姓名：" + (TextUtils.isEmpty(item.getName()) ? "" : item.getName()))
                .setText(R.id.tv_mobile, "电话：" + (TextUtils.isEmpty(item.getMobile()) ? "" : item.getMobile()))
                .setText(R.id.tv_status_value, "身份证：" + (TextUtils.isEmpty(item.getIdCard()) ? "" : StringUtil.formartIdCard(item.getIdCard())));
        // Only "1" and "2" set a result text in tv_type. For any other value it shows only its
        // label.
        helper.setText(R.id.tv_type, "结果:");
        // The label is written first so a recycled row never keeps the result text of a previously
        // bound record.
        if (!TextUtils.isEmpty(item.getResult())) {
            if ("2".equals(item.getResult())) {
                helper.setText(R.id.tv_type, "结果:开门失败");
            }
            if ("1".equals(item.getResult())) {
                helper.setText(R.id.tv_type, "结果:开门成功");
            }
        }
        // A null date shows only its label.
        helper.setText(R.id.tv_time, "开门时间:" + (item.getAddDate() == null ? "" : item.getAddDate()));
    }
}
