/*
 * Binds SXTAuthority items to rows that show the name with a role label and a checkbox, and keeps
 * each row's selection in the item's own selected flag. The activities flip that flag through
 * changeStaus or changeStausAll and read it back through getData or getIsAll.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.SXTAuthority;
import com.zendetra.landlordmanage.utils.TextUtils;

/**
 * 人员列表
 */
public class PersonAdapter extends BaseQuickAdapter<SXTAuthority, BaseViewHolder> {
    public PersonAdapter() {
        super(R.layout.item_selected_person);
    }

    /**
     * Returns true when no item is unselected, which includes an empty list.
     */
    public boolean getIsAll() {
        for (SXTAuthority kv : getData()) {
            if (!kv.isSelected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void convert(BaseViewHolder helper, SXTAuthority item) {
        // These registrations are what route row, checkbox and edit taps to the activity's
        // onItemChildClick.
        helper.addOnClickListener(R.id.itemview)
                .addOnClickListener(R.id.checkbox)
                .addOnClickListener(R.id.btn_editor);
        String type = "工作人员";
        // ctype "0" labels the entry self-declared, "1" labels it tenant, and anything else labels
        // it staff.
        if (TextUtils.equals("0", item.getCtype())) {
            type = "自主申报";
        } else if (TextUtils.equals("1", item.getCtype())) {
            type = "租客";
        }
        helper.setText(R.id.name, item.getName() + "(" + type + ")");
        helper.setChecked(R.id.checkbox, item.isSelected());
    }

    public void changeStausAll(boolean isSelect) {
        for (SXTAuthority kv : getData()) {
            kv.setSelected(isSelect);
        }
        notifyDataSetChanged();
    }

    public void changeStaus(int position) {
        SXTAuthority authority = getItem(position);
        authority.setSelected(!authority.isSelected());
        // Only the toggled row is rebound, while changeStausAll redraws every row.
        notifyItemChanged(position);
    }
}
