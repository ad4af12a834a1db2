/*
 * Date helpers built on SimpleDateFormat and Calendar in the device's default time zone and
 * locale. They cover month boundaries, parsing and formatting, differences in whole units, weekday
 * names, and start dates counted back or forward from now. Every method creates its own formatter.
 * Most methods catch parse failures, print them, and return null (or "" in stringToStr) instead of
 * throwing.
 */
package com.zendetra.landlordmanage.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * 默认日期时间格式
     */
    public static String datepattern = "yyyy-MM-dd HH:mm:ss";

    @SuppressLint("SimpleDateFormat")
    public static String getMonthFirstDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Adding zero months leaves the date unchanged. Only the next line moves it, to day 1 of
        // the current month.
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return format.format(calendar.getTime());
    }

    /**
     * 获取当前月最后一天
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getMonthLastDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cale = Calendar.getInstance();
        // getActualMaximum gives the real length of this month, for example 29 for February in a
        // leap year.
        cale.set(Calendar.DAY_OF_MONTH, cale.getActualMaximum(Calendar.DATE));
        return format.format(cale.getTime());
    }

    /**
     * @param today  日期字符串，格式同format
     * @param format 返回格式
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrMonthFirst(String today, String format) {
        // The same pattern both parses today and formats the result, so a pattern without a day
        // field cannot show the change. Input that does not parse yields null.
        SimpleDateFormat df = new SimpleDateFormat(format);
        String time = null;
        try {
            Date date = df.parse(today);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.DATE, 1);
            date = cal.getTime();
            time = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * @param format 返回格式
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrMonthLast(String today, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        String time = null;
        try {
            Date date = df.parse(today);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.DATE, 1);
            // roll wraps within the month without changing it, so from day 1 a roll of -1 lands on
            // the month's last day, for example day 30 in a 30-day month.
            cal.roll(Calendar.DATE, -1);
            date = cal.getTime();
            time = df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * @param format 返回格式
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrMonthFirst(Date today, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        String time = null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            cal.set(Calendar.DATE, 1);
            time = df.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * @param format 返回格式
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrMonthLast(Date today, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        String time = null;
        try {
            Calendar cal = Calendar.getInstance();
            // A null date makes setTime throw, and that is caught, so the result is null.
            cal.setTime(today);
            cal.set(Calendar.DATE, 1);
            cal.roll(Calendar.DATE, -1);
            time = df.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 日期转换为字符串
     *
     * @param date
     * @param pattern
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateToString(Date date, String pattern) {

        // Unlike its neighbours this method has no try block, so an invalid pattern or a null date
        // throws to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String str = sdf.format(date);

        return str;
    }

    /**
     * 日期字符串转换格式
     *
     * @param str
     * @param pattern
     * @param pattern2
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String stringToStr(String str, String pattern, String pattern2) {
        // Returns an empty string, not null, when parsing fails.
        String date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date date2 = sdf.parse(str);
            SimpleDateFormat sdf2 = new SimpleDateFormat(pattern2);
            date = sdf2.format(date2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 字符串转换为日期
     *
     * @param str
     * @return date
     */
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String str) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // parse reads from the start of the text and ignores anything after the date, so a
            // trailing time part is dropped.
            date = sdf.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 字符串转换为日期
     *
     * @param str
     * @param sdfStr
     * @return date
     */
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDate(String str, String sdfStr) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(sdfStr);
            date = sdf.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 判断两个日期之间相差多少天
     *
     * @param fDate
     * @param oDate
     * @return
     */
    public static int getIntervalDays(Date fDate, Date oDate) {
        // Returns -1 when either date is null. Otherwise the result is oDate minus fDate, which is
        // negative when oDate is earlier.
        if (null == fDate || null == oDate) {
            return -1;
        }
        long intervalMilli = oDate.getTime() - fDate.getTime();
        // Integer division truncates toward zero: a gap of 47 hours gives 1 day, and minus 47
        // hours gives -1.
        return (int) (intervalMilli / (24 * 60 * 60 * 1000));
    }

    /**
     * 判断两个日期之间相差多少时
     *
     * @param fDate
     * @param oDate
     * @return
     */
    public static int getIntervalhours(Date fDate, Date oDate) {
        if (null == fDate || null == oDate) {
            return -1;
        }
        long intervalMilli = oDate.getTime() - fDate.getTime();
        return (int) (intervalMilli / (60 * 60 * 1000));
    }


    /**
     * 判断两个日期之间相差多少分钟
     *
     * @param fDate
     * @param oDate
     * @return
     */
    public static int getIntervalminutes(Date fDate, Date oDate) {
        if (null == fDate || null == oDate) {
            return -1;
        }
        long intervalMilli = oDate.getTime() - fDate.getTime();
        return (int) (intervalMilli / (60 * 1000));
    }

    /**
     * 判断两个日期之间相差多少秒
     *
     * @param fDate
     * @param oDate
     * @return
     */
    public static int getIntervalseconds(Date fDate, Date oDate) {
        if (null == fDate || null == oDate) {
            return -1;
        }
        long intervalMilli = oDate.getTime() - fDate.getTime();
        // The int cast wraps for gaps longer than about 68 years, since 2^31 seconds is roughly
        // that span.
        return (int) (intervalMilli / (1000));
    }


    /**
     * Ordered Monday first, so index 0 is Monday and index 6 is Sunday.
     */
    public static String[] week = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};

    /**
     * 根据yyyy-MM-dd格式的日期返回星期几
     *
     * @param pTime
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String dayForWeek(String pTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(pTime));
            int dayForWeek = 0;
            // Calendar numbers Sunday as 1 through Saturday as 7. This maps Sunday to 7 and the
            // others down by one, so Tuesday (3) becomes 2, which is index 1.
            if (c.get(Calendar.DAY_OF_WEEK) == 1) {
                dayForWeek = 7;
            } else {
                dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            }
            return week[dayForWeek - 1];
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null when pTime does not parse.
            return null;
        }

    }

    /**
     * 根据日期往前推算days天
     *
     * @param days
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getBeforeDateByDay(int days) {
        Date date = new Date();
        // days=1 gives today and days=7 gives six days before today. The steps are fixed 24-hour
        // blocks subtracted from the current instant.
        long intervalMilli = date.getTime() - (days - 1) * (24 * 60 * 60 * 1000L);
        Date beforedate = new Date(intervalMilli);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(beforedate);
    }

    /**
     * 根据日期往后推天数 days
     *
     * @param days
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getAfterDateByDay(int days) {
        Date date = new Date();
        // days=1 gives today and days=3 gives two days after today.
        long intervalMilli = date.getTime() + (days - 1) * (24 * 60 * 60 * 1000L);
        Date afterdate = new Date(intervalMilli);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(afterdate);
    }

    /**
     * 根据日期往前推算weeks周
     *
     * @param weeks
     * @return
     */
    public static String getBeforeDateByWeeks(int weeks) {
        Date date = new Date();
        // w is 1 on Monday through 7 on Sunday.
        int w = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // Steps back to the Monday of the week weeks-1 weeks ago. On a Wednesday (w=3), weeks=1
        // subtracts 2 days, and weeks=2 subtracts 9. On a Sunday (w=7), weeks=1 subtracts 6
        // days.
        long intervalMilli = date.getTime() - ((weeks - 1) * 7 + w - 1) * (24 * 60 * 60 * 1000L);
        Date beforedate = new Date(intervalMilli);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(beforedate);
    }

    /**
     * 根据日期往前推算months月
     *
     * @param months
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getBeforeDateByMonths(int months) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // months=1 stays in the current month and months=3 goes two months back. Calendar.add
        // clamps the day, so day 31 moved into a 30-day month becomes 30.
        calendar.add(Calendar.MONTH, -(months - 1));
        Date dBefore = calendar.getTime();
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        // Subtracting d-1 days from the clamped day lands on day 1 of the target month. For
        // example, day 30 minus 29 days gives day 1.
        long intervalMilli = dBefore.getTime() - (d - 1) * (24 * 60 * 60 * 1000L);
        Date beforedate = new Date(intervalMilli);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(beforedate);
    }

}
