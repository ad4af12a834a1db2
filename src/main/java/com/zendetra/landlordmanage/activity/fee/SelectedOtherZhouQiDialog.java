package com.zendetra.landlordmanage.activity.fee;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 收费周期: a count (1 to 12) and a unit (天, 周, 个月, 年). The result is a String of the two joined
 * by a comma, e.g. "3,个月"; the caller drops the comma ("3个月").
 */
public class SelectedOtherZhouQiDialog extends FeeSelectDialog {

    public static final String[] UNITS = {"天", "周", "个月", "年"};
    public static final int MAX_COUNT = 12;

    private NumberPicker countPicker;
    private NumberPicker unitPicker;

    public static SelectedOtherZhouQiDialog newInstance() {
        return new SelectedOtherZhouQiDialog();
    }

    @Override
    protected String getTitle() {
        return "请选择收费周期";
    }

    @Override
    protected void createContent(Context context, LinearLayout content) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        countPicker = new NumberPicker(context);
        countPicker.setMinValue(1);
        countPicker.setMaxValue(MAX_COUNT);
        countPicker.setValue(1);
        countPicker.setWrapSelectorWheel(false);
        unitPicker = new NumberPicker(context);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(UNITS.length - 1);
        unitPicker.setDisplayedValues(UNITS);
        // 默认按月
        unitPicker.setValue(2);
        unitPicker.setWrapSelectorWheel(false);
        row.addView(countPicker);
        row.addView(unitPicker);
        content.addView(row);
    }

    /** Count and unit joined by a comma, e.g. "1,个月". */
    @Override
    protected Object getResult() {
        return countPicker.getValue() + "," + UNITS[unitPicker.getValue()];
    }
}
