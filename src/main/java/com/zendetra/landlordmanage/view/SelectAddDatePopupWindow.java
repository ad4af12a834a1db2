/*
 * Shows a full-screen, two-column dropdown for picking a year and then a month, dimming the host
 * activity's window while it is open. Each showAsDropDown rebuilds the year column and empties the
 * month column. A year click fills the months for that year, and a month click closes the popup;
 * the leading "全部" year closes it at once with no month. After it closes, callers read
 * getSelectYear and getSelectMonth, where an empty string means that column was never picked.
 */
package com.zendetra.landlordmanage.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.SelectAddDateAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectAddDatePopupWindow extends PopupWindow {
    private Activity mContext;

    /**
     * Both adapters are built over these lists, which are changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<String> yearList = new ArrayList<>();
    private List<String> monthList = new ArrayList<>();

    private ListView yearView, monthView;
    private SelectAddDateAdapter yearAdapter, monthAdapter;

    /**
     * Hold the clicked item text, such as "2017年", or "" after the reset in showAsDropDown.
     */
    private String selectMonth, selectYear;

    public SelectAddDatePopupWindow(Activity mContext) {
        this.mContext = mContext;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_select_add_date, null);
        setContentView(view);
        yearView = view.findViewById(R.id.lv_year);
        yearView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        monthView = view.findViewById(R.id.lv_month);
        monthView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        yearAdapter = new SelectAddDateAdapter(mContext, yearList);
        monthAdapter = new SelectAddDateAdapter(mContext, monthList);
        yearView.setAdapter(yearAdapter);
        yearView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectYear = (String) yearAdapter.getItem(position);
                yearAdapter.setSelectPosition(position);
                yearAdapter.notifyDataSetChanged();
                // Position 0 is the "全部" entry, so the popup closes with selectYear holding that
                // text and selectMonth still empty.
                if (position == 0)
                    dismiss();
                else {
                    // setMonthList only appends, so the list must be cleared first or the new
                    // months would follow the old ones.
                    monthList.clear();
                    setMonthList(selectYear);
                    monthAdapter.notifyDataSetChanged();
                }
            }
        });
        monthView.setAdapter(monthAdapter);
        monthView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMonth = (String) monthAdapter.getItem(position);
                dismiss();
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

    }

    public String getSelectYear() {
        return selectYear;
    }

    public String getSelectMonth() {
        return selectMonth;
    }

    private void setYearList() {
        yearList.clear();
        // getToday()[0] is the four-digit year. After "全部", the list counts down from the current
        // year to 2016 inclusive, so a current year of 2018 adds three entries after it. A current
        // year before 2016 would leave only "全部".
        int thisYear = Integer.parseInt(getToday()[0]);
        yearList.add("全部");
        for (int i = thisYear; i >= 2016; i--) {
            yearList.add(i + "年");
        }
    }

    private void setMonthList(String year) {
        monthList.add("全部");
        // 2016 lists only months 7 to 12, and the current year lists 1 up to today's month. For
        // example, a month string of "04" parses to 4 and gives 1月 to 4月. Any other year lists all
        // twelve.
        if ("2016年".equals(year)) {
            for (int i = 7; i <= 12; i++) {
                monthList.add(i + "月");
            }
        } else {
            String thisYear = getToday()[0] + "年";
            int thisMonth = Integer.parseInt(getToday()[1]);
            if (year.equals(thisYear)) {
                for (int i = 1; i <= thisMonth; i++) {
                    monthList.add(i + "月");
                }
            } else {
                for (int i = 1; i <= 12; i++) {
                    monthList.add(i + "月");
                }
            }
        }
    }


    @Override
    public void showAsDropDown(View anchor) {
        // Resets both answers and both highlights before showing, so values from an earlier
        // opening do not carry over; only this overload does so.
        selectYear = "";
        selectMonth = "";
        setYearList();
        yearAdapter.setSelectPosition(-1);
        yearAdapter.notifyDataSetChanged();
        monthList.clear();
        monthAdapter.setSelectPosition(-1);
        monthAdapter.notifyDataSetChanged();
        backgroundAlpha(0.4f);
        super.showAsDropDown(anchor);
    }

    /**
     * Sets the activity window's alpha: 0.4 while the popup is open, back to 1 in dismiss.
     */
    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 复原
     */
    @Override
    public void dismiss() {
        backgroundAlpha(1f);
        super.dismiss();
    }

    /**
     * Formats the current time as yyyy-MM-dd and splits on "-", giving the year, the zero-padded
     * month and the day as strings.
     */
    public String[] getToday() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime()).split("-");
    }
}
