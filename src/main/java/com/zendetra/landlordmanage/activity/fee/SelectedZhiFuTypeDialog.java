package com.zendetra.landlordmanage.activity.fee;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 支付方式: one of {@link #TYPES}, the first checked at start. The result is the chosen text, e.g.
 * "押一付三".
 */
public class SelectedZhiFuTypeDialog extends FeeSelectDialog {

    public static final String[] TYPES = {"押一付一", "押一付三", "押二付一", "押二付三", "押一付六", "年付"};

    private RadioGroup typeGroup;

    public static SelectedZhiFuTypeDialog newInstance() {
        return new SelectedZhiFuTypeDialog();
    }

    @Override
    protected String getTitle() {
        return "请选择支付方式";
    }

    @Override
    protected void createContent(Context context, LinearLayout content) {
        typeGroup = new RadioGroup(context);
        typeGroup.setOrientation(RadioGroup.VERTICAL);
        for (int i = 0; i < TYPES.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids are the indexes plus one, so getResult can map the checked id back to its text.
            button.setId(i + 1);
            button.setText(TYPES[i]);
            button.setTextSize(16);
            typeGroup.addView(button);
        }
        typeGroup.check(1);
        content.addView(typeGroup);
    }

    /** The checked text, e.g. "押一付一". */
    @Override
    protected Object getResult() {
        int checked = typeGroup.getCheckedRadioButtonId();
        return checked >= 1 && checked <= TYPES.length ? TYPES[checked - 1] : TYPES[0];
    }
}
