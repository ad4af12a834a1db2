/*
 * Adapter for a staff list with checkboxes, where the selection lives in each StaffQueryBean's
 * selected flag. Row, checkbox and edit clicks are only registered here, and the caller toggles a
 * row through changeStaus with its position. The whole-list helpers set, test or collect that same
 * flag.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.StaffQueryBean;

import java.util.ArrayList;
import java.util.List;

public class SelectPerAdapter extends BaseQuickAdapter<StaffQueryBean, BaseViewHolder> {

    /**
     * Returns true for an empty list, because no row fails the check.
     */
    public boolean getIsAll() {
        for (StaffQueryBean auth : getData()) {
            if (!auth.isSelected()) return false;
        }
        return true;
    }

    public void changeStausAll(boolean isSelect) {
        for (StaffQueryBean auth : getData()) {
            auth.setSelected(isSelect);
        }
        notifyDataSetChanged();
    }


    /**
     * Flips the flag of the row at position and redraws only that row.
     */
    public void changeStaus(int position) {
        StaffQueryBean item = getItem(position);
        item.setSelected(!item.isSelected());
        notifyItemChanged(position);
    }

    public SelectPerAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, StaffQueryBean item) {
        // Clicks on these ids go to the item-child click listener the caller sets on the adapter.
        helper.addOnClickListener(R.id.itemview)
                .addOnClickListener(R.id.checkbox)
                .addOnClickListener(R.id.btn_editor);
        helper.setText(R.id.name, item.getName());

        CheckBox checkBox = helper.getView(R.id.checkbox);
        checkBox.setChecked(item.isSelected());
    }

    public List<StaffQueryBean> getSelectedList() {
        List<StaffQueryBean> list = new ArrayList<>();
        for (StaffQueryBean sqb : getData()) if (sqb.isSelected()) list.add(sqb);
        return list;
    }
}
