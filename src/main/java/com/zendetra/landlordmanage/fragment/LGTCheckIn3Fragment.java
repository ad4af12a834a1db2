/*
 * Holds the check-in date page. On creation, it fills the check-in date with today and the due
 * date with the same day one year later. setCheckInDataAndShow replaces either date from a stored
 * record when the record has a usable value. Each date field shows yyyy-MM-dd as text and keeps
 * the same date plus " 00:00:00" as its tag. Two coded fields are resolved through the base-class
 * setViewTag.
 */
package com.zendetra.landlordmanage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class LGTCheckIn3Fragment extends LGTBaseFragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lgt_check_in_3, null);
        initView();
        return view;
    }

    private void initView() {
        initDate();
    }

    public void initDate() {
        String[] todayStr = getToday();
        ((TextView) view.findViewById(R.id.tv_registrar_check_in_date)).setText(todayStr[0] + "-" + todayStr[1] + "-" + todayStr[2]);
        // The tag repeats the date with a zero time, matching the form of stored values read by
        // setCheckInDataAndShow.
        view.findViewById(R.id.tv_registrar_check_in_date).setTag(todayStr[0] + "-" + todayStr[1] + "-" + todayStr[2] + " 00:00:00");
        String[] nextYearTodayStr = getNextYearToday();
        ((TextView) view.findViewById(R.id.tv_registrar_due_to_date)).setText(nextYearTodayStr[0] + "-" + nextYearTodayStr[1] + "-" + nextYearTodayStr[2]);
        view.findViewById(R.id.tv_registrar_due_to_date).setTag(nextYearTodayStr[0] + "-" + nextYearTodayStr[1] + "-" + nextYearTodayStr[2] + " 00:00:00");
    }

    private String[] getToday() {
        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        // Formatting as yyyy-MM-dd and splitting on the dash yields year, month and day, each zero
        // padded, which initDate joins back together.
        return sdf.format(calendar.getTime()).split("-");
    }

    private String[] getNextYearToday() {
        Calendar calendar=Calendar.getInstance();
        // Calendar.add on the year keeps month and day, except that a leap day moves to the last
        // day of February when the next year is not a leap year.
        calendar.add(Calendar.YEAR, 1);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime()).split("-");
    }

    public void setCheckInDataAndShow(LGTCheckInBean data, Map<String, Object> typeDataMap) {
        // A value without a space is ignored, so the defaults from initDate remain. Otherwise, the
        // whole value goes into the tag and the part before the first space into the text.
        if (StringUtils.isNotBlank(data.getDjrq()) && data.getDjrq().contains(" ")) {
            view.findViewById(R.id.tv_registrar_check_in_date).setTag(data.getDjrq());
            ((TextView) view.findViewById(R.id.tv_registrar_check_in_date)).setText(data.getDjrq().split(" ")[0]);
        }
        if (StringUtils.isNotBlank(data.getDqrq()) && data.getDqrq().contains(" ")) {
            view.findViewById(R.id.tv_registrar_due_to_date).setTag(data.getDqrq());
            ((TextView) view.findViewById(R.id.tv_registrar_due_to_date)).setText(data.getDqrq().split(" ")[0]);
        }
        setViewTag(view, R.id.tv_registrar_live_reason, "zzsy", data.getZzsy(), typeDataMap);
        setViewTag(view, R.id.tv_registrar_live_house_type, "zzcs", data.getZzcs(), typeDataMap);
    }

    public void setIsEnable(boolean isEnable) {
        view.findViewById(R.id.tv_registrar_check_in_date).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_due_to_date).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_live_reason).setClickable(isEnable);
        view.findViewById(R.id.tv_registrar_live_house_type).setClickable(isEnable);
    }

}
