package com.zendetra.landlordmanage.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A date picker dialog for choosing a month: year and month wheels only (the day wheel is
 * hidden), with the chosen month as its title, e.g. "2024年3月". The listener gets the picked year
 * and month (0-based, as DatePicker gives them) with the day the dialog was opened with.
 */
public class YearMonthDatePickerDialog extends DatePickerDialog {

    /**
     * @param monthOfYear 0-based month shown first
     * @param dayOfMonth  day kept in the date handed to the listener
     */
    public YearMonthDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth) {
        // The spinner (holo) style shows wheels, one of which is the day's that can be hidden.
        super(context, AlertDialog.THEME_HOLO_LIGHT, listener, year, monthOfYear, dayOfMonth);
        getDatePicker().setCalendarViewShown(false);
        hideDayWheel(getDatePicker());
        setTitle(title(year, monthOfYear));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        setTitle(title(year, month));
    }

    private static String title(int year, int monthOfYear) {
        return year + "年" + (monthOfYear + 1) + "月";
    }

    /** Hides the picker's day wheel, when the picker has one. */
    private static void hideDayWheel(DatePicker picker) {
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View day = dayId != 0 ? picker.findViewById(dayId) : null;
        if (day != null) {
            day.setVisibility(View.GONE);
        }
    }
}
