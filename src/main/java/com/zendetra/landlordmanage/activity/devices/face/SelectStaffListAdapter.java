/*
 * Adapter for a staff list whose checkbox meaning depends on the type passed in. For type "1", a
 * row counts as selected when its isBind is "1"; for other types it counts as selected when isBind
 * is anything else. Toggling, select-all, the all-selected test and the selected-list query all
 * read or write isBind through that rule, so the checkbox and the bind flag always agree.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import android.text.TextUtils;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.StaffQueryBean;

import java.util.ArrayList;
import java.util.List;

public class SelectStaffListAdapter extends BaseQuickAdapter<StaffQueryBean, BaseViewHolder> {
    String type;

    public SelectStaffListAdapter(String searchType) {
        super(R.layout.item_select_staff);
        type = searchType;
    }

    /**
     * An empty list gives true. Type "1" needs every row bound, and other types need every row
     * unbound.
     */
    public boolean isAllSelected() {
        for (StaffQueryBean item : mData) {
            if (TextUtils.equals("1", type)) {
                if (!TextUtils.equals("1", item.getIsBind())) {
                    return false;
                }
            } else {
                if (TextUtils.equals("1", item.getIsBind())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Flipping isBind flips the checkbox in either mode, because the mode only inverts how isBind
     * is shown.
     */
    public void changeStatus(StaffQueryBean item) {
        String isBind = item.getIsBind();
        if (TextUtils.equals("1", isBind))
            item.setIsBind("0");
        else item.setIsBind("1");

        // indexOf gives -1 when item is not in mData.
        notifyItemChanged(mData.indexOf(item));
    }

    /**
     * For type "2", selecting all writes "0", which convert shows as checked.
     */
    public void changeAllStatus(boolean isSelected) {
        for (StaffQueryBean item : mData) {
            if (TextUtils.equals("1", type)) {
                item.setIsBind(isSelected ? "1" : "0");
            } else item.setIsBind(isSelected ? "0" : "1");
        }
        notifyDataSetChanged();
    }

    public List<StaffQueryBean> getSelectedStaffs() {
        List<StaffQueryBean> list = new ArrayList<>();
        for (StaffQueryBean item : mData) {
            if (TextUtils.equals("1", type)) {
                if (TextUtils.equals("1", item.getIsBind())) list.add(item);
            } else {
                if (!TextUtils.equals("1", item.getIsBind())) list.add(item);
            }
        }
        return list;
    }

    @Override
    protected void convert(BaseViewHolder helper, StaffQueryBean item) {
        helper.addOnClickListener(R.id.itemview)
                .addOnClickListener(R.id.checkbox);
        helper.setText(R.id.name, item.getName());

        CheckBox checkBox = helper.getView(R.id.checkbox);
        // Only types "1" and "2" set the checkbox state here.
        if (TextUtils.equals("1", type)) {
            if (TextUtils.equals("1", item.getIsBind())) {
                checkBox.setChecked(true);
            } else checkBox.setChecked(false);
        } else if (TextUtils.equals("2", type)) {
            if (!TextUtils.equals("1", item.getIsBind())) {
                checkBox.setChecked(true);
            } else checkBox.setChecked(false);
        }
    }
}
