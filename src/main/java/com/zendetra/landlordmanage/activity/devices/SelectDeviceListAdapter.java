/*
 * Checklist adapter for DeviceInfo rows that keeps the selection in each item's isUse field, where
 * "1" means selected and any other value means not selected. All four selection methods read or
 * write that field, so the selection lives in the data list itself and the rows are redrawn
 * through notify calls.
 */
package com.zendetra.landlordmanage.activity.devices;

import android.text.TextUtils;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceListAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {
    /**
     * Search type fixed at construction; it decides which item field fills the name text.
     */
    String type;

    public SelectDeviceListAdapter(String searchType) {
        super(R.layout.item_select_staff);
        type = searchType;
    }

    /**
     * Also returns true for an empty list, since no item fails the check.
     */
    public boolean isAllSelected() {
        for (DeviceInfo info : this.mData) {
            if (!TextUtils.equals("1", info.getIsUse())) return false;
        }
        return true;
    }

    //切换选中状态
    public void changeStatus(DeviceInfo item) {
        String isBind = item.getIsUse();
        if (TextUtils.equals("1", isBind)) {
            //已选中
            item.setIsUse("0");
        } else {
            item.setIsUse("1");
        }
        // indexOf finds the row by equality, so only that one row is redrawn.
        this.notifyItemChanged(this.mData.indexOf(item));
    }

    public void changeAllStatus(boolean isSelected) {
        for (DeviceInfo item : this.mData) {
            item.setIsUse(isSelected?"1":"0");
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns a new list of the items whose isUse is "1", in adapter order.
     */
    public List<DeviceInfo> getSelectedStaffs() {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo item : this.mData) {
            if (TextUtils.equals("1", item.getIsUse())) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        helper.addOnClickListener(R.id.itemview).addOnClickListener(R.id.checkbox);
        CheckBox checkBox = helper.getView(R.id.checkbox);

        // Types "1" and "3" label the row with getName and type "2" with getRemark; for any other
        // type, neither the text nor the checkbox is set on this bind.
        if (TextUtils.equals("1", type) || TextUtils.equals("3", type)) {
            helper.setText(R.id.name, item.getName());
            if (TextUtils.equals("1", item.getIsUse())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else if (TextUtils.equals("2", type)) {
            helper.setText(R.id.name, item.getRemark());

            if (TextUtils.equals("1", item.getIsUse())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }
}
