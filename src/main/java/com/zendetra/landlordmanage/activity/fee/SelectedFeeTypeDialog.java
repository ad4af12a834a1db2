package com.zendetra.landlordmanage.activity.fee;

import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zendetra.landlordmanage.bean.OtherFYInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他费用类型: one check box per fee type ({@link #FEE_TYPES} with {@link #FEE_NAMES}), ticked for
 * the types the room already has (the list given to {@link #newInstance(ArrayList)}). The result is
 * a List&lt;OtherFYInfo&gt; with one new entry per type, in type order, each carrying its type, its
 * name and whether its box is ticked ({@link OtherFYInfo#isSelected()}); the caller adds the rows
 * of newly ticked types and removes those of unticked ones.
 */
public class SelectedFeeTypeDialog extends FeeSelectDialog {

    public static final int[] FEE_TYPES = {1, 2, 3, 4, 5, 6};
    public static final String[] FEE_NAMES = {"水费", "电费", "网费", "物业费", "燃气费", "垃圾处理费"};

    private static final String ARG_CURRENT = "current";

    private final List<CheckBox> boxes = new ArrayList<>();

    /**
     * @param current the fees the room has now (only their types are read); null for none
     */
    public static SelectedFeeTypeDialog newInstance(ArrayList<OtherFYInfo> current) {
        SelectedFeeTypeDialog dialog = new SelectedFeeTypeDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_CURRENT, current != null ? current : new ArrayList<OtherFYInfo>());
        dialog.setArguments(args);
        return dialog;
    }

    /** How many fee types the dialog offers (6). */
    public int getFeeListCount() {
        return FEE_TYPES.length;
    }

    @Override
    protected String getTitle() {
        return "请选择收费项目";
    }

    @Override
    protected void createContent(Context context, LinearLayout content) {
        List<OtherFYInfo> current = getArguments() != null
                ? getArguments().<OtherFYInfo>getParcelableArrayList(ARG_CURRENT) : null;
        boxes.clear();
        for (int i = 0; i < FEE_TYPES.length; i++) {
            CheckBox box = new CheckBox(context);
            box.setText(FEE_NAMES[i]);
            box.setTextSize(16);
            box.setChecked(hasType(current, FEE_TYPES[i]));
            boxes.add(box);
            content.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private static boolean hasType(List<OtherFYInfo> fees, int type) {
        if (fees != null) {
            for (OtherFYInfo fee : fees) {
                if (fee != null && fee.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One OtherFYInfo per type, marked selected when its box is ticked. */
    @Override
    protected Object getResult() {
        List<OtherFYInfo> result = new ArrayList<>();
        for (int i = 0; i < FEE_TYPES.length; i++) {
            OtherFYInfo fee = new OtherFYInfo(FEE_TYPES[i], FEE_NAMES[i], null);
            fee.setSelected(boxes.get(i).isChecked());
            result.add(fee);
        }
        return result;
    }
}
