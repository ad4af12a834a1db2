// Stand-in for the outside library AndroidPicker (class DatePicker): a small working replacement
// written from this app's callers: an AlertDialog with three NumberPickers (year, month, day), or
// two (year, month) in the year-month mode.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year-month-day picker dialog. The range (both ends included) defaults to 1900-01-01 ..
 * 2100-12-31 and the selection to today; a selection outside the range is moved into it when
 * shown. On "确定" the listener gets the chosen date as strings: the year as is, month
 * and day zero-padded to two digits ("2024", "03", "07").
 * Months and days are 1-based everywhere in this class.
 * <p>
 * In the {@link #YEAR_MONTH} mode there is no day column: the range and the selection count by
 * month only (their days are ignored) and the listener is an {@link OnYearMonthPickListener}.
 */
public class DatePicker {

    /** Mode: year, month and day columns (the default). */
    public static final int YEAR_MONTH_DAY = 0;
    /** Mode: year and month columns only. */
    public static final int YEAR_MONTH = 1;

    /** Gets the chosen date when the user confirms. */
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    /** Gets the chosen month ({@link #YEAR_MONTH} mode) when the user confirms. */
    public interface OnYearMonthPickListener {
        void onDatePicked(String year, String month);
    }

    private final Activity mActivity;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mUseWeight;
    private int mTopPadding;
    private boolean mResetWhileWheel = true;
    private final int mMode;
    private OnYearMonthDayPickListener mListener;
    private OnYearMonthPickListener mYearMonthListener;

    private int mStartYear = 1900, mStartMonth = 1, mStartDay = 1;
    private int mEndYear = 2100, mEndMonth = 12, mEndDay = 31;
    private int mYear, mMonth, mDay;

    private AlertDialog mDialog;
    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;

    public DatePicker(Activity activity) {
        this(activity, YEAR_MONTH_DAY);
    }

    /**
     * A picker in the given mode: {@link #YEAR_MONTH_DAY} or {@link #YEAR_MONTH} (any other value
     * counts as YEAR_MONTH_DAY).
     */
    public DatePicker(Activity activity, int mode) {
        mActivity = activity;
        mMode = mode == YEAR_MONTH ? YEAR_MONTH : YEAR_MONTH_DAY;
        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        mMonth = today.get(Calendar.MONTH) + 1;
        mDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /** True: the three columns share the width equally; false: they keep their own width. */
    public void setUseWeight(boolean useWeight) {
        mUseWeight = useWeight;
    }

    /** Space in pixels above the columns. */
    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
    }

    /**
     * True: changing the year moves month and day to the first allowed ones, and changing the
     * month moves the day to the first allowed one. False: they keep their value, moved into the
     * allowed range if needed.
     */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        mResetWhileWheel = resetWhileWheel;
    }

    public void setRangeStart(int year, int month, int day) {
        mStartYear = year;
        mStartMonth = month;
        mStartDay = day;
        refresh();
    }

    public void setRangeEnd(int year, int month, int day) {
        mEndYear = year;
        mEndMonth = month;
        mEndDay = day;
        refresh();
    }

    public void setSelectedItem(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
        refresh();
    }

    /** Selects a month ({@link #YEAR_MONTH} mode; in the other mode the day is kept). */
    public void setSelectedItem(int year, int month) {
        mYear = year;
        mMonth = month;
        refresh();
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        mListener = listener;
    }

    /** The listener of the {@link #YEAR_MONTH} mode. */
    public void setOnDatePickListener(OnYearMonthPickListener listener) {
        mYearMonthListener = listener;
    }

    /** Shows the dialog (made on the first call). */
    public void show() {
        if (mDialog == null) {
            mDialog = createDialog();
        }
        refresh();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private AlertDialog createDialog() {
        LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, mTopPadding, 0, 0);

        mYearPicker = newColumn(row, "年");
        mMonthPicker = newColumn(row, "月");
        if (mMode == YEAR_MONTH_DAY) {
            mDayPicker = newColumn(row, "日");
        }

        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mYear = newVal;
                if (mResetWhileWheel) {
                    mMonth = 1;
                    mDay = 1;
                }
                refresh();
            }
        });
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMonth = newVal;
                if (mResetWhileWheel) {
                    mDay = 1;
                }
                refresh();
            }
        });
        if (mDayPicker != null) {
            mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    mDay = newVal;
                }
            });
        }

        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The columns hold the final choice (also when set without scrolling).
                        mYear = mYearPicker.getValue();
                        mMonth = mMonthPicker.getValue();
                        if (mDayPicker != null) {
                            mDay = mDayPicker.getValue();
                            if (mListener != null) {
                                mListener.onDatePicked(String.valueOf(mYear),
                                        String.format(Locale.US, "%02d", mMonth),
                                        String.format(Locale.US, "%02d", mDay));
                            }
                        } else if (mYearMonthListener != null) {
                            mYearMonthListener.onDatePicked(String.valueOf(mYear),
                                    String.format(Locale.US, "%02d", mMonth));
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return dialog;
    }

    /** Adds a number column followed by its unit label to the row. */
    private NumberPicker newColumn(LinearLayout row, String unit) {
        LinearLayout column = new LinearLayout(mActivity);
        column.setOrientation(LinearLayout.HORIZONTAL);
        column.setGravity(Gravity.CENTER);
        NumberPicker picker = new NumberPicker(mActivity);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value < 10 ? String.format(Locale.US, "%02d", value) : String.valueOf(value);
            }
        });
        column.addView(picker);
        TextView label = new TextView(mActivity);
        label.setText(unit);
        column.addView(label);
        LinearLayout.LayoutParams lp = mUseWeight
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        row.addView(column, lp);
        return picker;
    }

    /**
     * Once the dialog exists: moves the selection into the range and updates the columns. Before
     * that the values are only stored, so the setters may be called in any order.
     */
    private void refresh() {
        if (mYearPicker == null) {
            return;
        }
        int endYear = mEndYear, endMonth = mEndMonth, endDay = mEndDay;
        // Without a day column only the months count.
        int startDay = mMode == YEAR_MONTH ? 1 : mStartDay;
        if (mMode == YEAR_MONTH) {
            endDay = 1;
        }
        if (compare(endYear, endMonth, endDay, mStartYear, mStartMonth, startDay) < 0) {
            // An end before the start leaves only the start date.
            endYear = mStartYear;
            endMonth = mStartMonth;
            endDay = startDay;
        }
        mYear = clamp(mYear, mStartYear, endYear);
        int minMonth = mYear == mStartYear ? mStartMonth : 1;
        int maxMonth = mYear == endYear ? endMonth : 12;
        mMonth = clamp(mMonth, minMonth, maxMonth);
        setRange(mYearPicker, mStartYear, endYear, mYear);
        setRange(mMonthPicker, minMonth, maxMonth, mMonth);
        if (mMode == YEAR_MONTH) {
            return;
        }
        int maxDay = daysInMonth(mYear, mMonth);
        if (mYear == endYear && mMonth == endMonth) {
            maxDay = Math.min(endDay, maxDay);
        }
        int minDay = (mYear == mStartYear && mMonth == mStartMonth) ? Math.min(mStartDay, maxDay) : 1;
        mDay = clamp(mDay, minDay, maxDay);
        setRange(mDayPicker, minDay, maxDay, mDay);
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        // Widening first keeps NumberPicker from clamping against the old bounds.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int compare(int y1, int m1, int d1, int y2, int m2, int d2) {
        if (y1 != y2) {
            return y1 < y2 ? -1 : 1;
        }
        if (m1 != m2) {
            return m1 < m2 ? -1 : 1;
        }
        return d1 < d2 ? -1 : (d1 == d2 ? 0 : 1);
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
