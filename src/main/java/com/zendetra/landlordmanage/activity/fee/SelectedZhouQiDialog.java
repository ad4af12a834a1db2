package com.zendetra.landlordmanage.activity.fee;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 日期选择 (收费期限 / 最后交租日): a day of the month, 1 to 31. The result is the day as a String
 * without unit, e.g. "5"; the caller adds "日".
 */
public class SelectedZhouQiDialog extends FeeSelectDialog {

    public static final int MIN_DAY = 1;
    public static final int MAX_DAY = 31;

    private NumberPicker dayPicker;

    public static SelectedZhouQiDialog newInstance() {
        return new SelectedZhouQiDialog();
    }

    @Override
    protected String getTitle() {
        return "请选择日期（每月）";
    }

    @Override
    protected void createContent(Context context, LinearLayout content) {
        dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(MIN_DAY);
        dayPicker.setMaxValue(MAX_DAY);
        dayPicker.setValue(MIN_DAY);
        dayPicker.setWrapSelectorWheel(false);
        content.addView(dayPicker);
    }

    /** The picked day, e.g. "5". */
    @Override
    protected Object getResult() {
        return String.valueOf(dayPicker.getValue());
    }
}
