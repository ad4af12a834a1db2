/*
 * Builds and immediately shows the app's pop-up dialogs: a wheel date picker whose allowed range
 * depends on a mode flag and on today's date from StringUtil.getToday, fixed-layout choice
 * dialogs, a confirm/cancel dialog with a caller-given message, and four list dialogs that fill
 * one shared list layout with a row per non-null item. Every method calls show() before returning,
 * so callers receive a dialog already on screen and attach listeners or dismiss it themselves. The
 * methods share no state, and each call inflates fresh views.
 */
package com.zendetra.landlordmanage.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.bean.DeviceTypeBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;

import java.util.List;

public class DialogUtil {

    /**
     * Values for the startEndMode argument of createDateDialog; any other value skips every range
     * branch and leaves the picker's own default range in place.
     */
    public static final int DATE_MODE_NORMAL = 0;  //默认，1850-2999
    public static final int DATE_MODE_ENDNOW = 1;  //结束为当前
    public static final int DATE_MODE_STARTNOW = 2;//开始为当前，结束晚于开始

    /**
     * 外部调用此方法显示日期
     *
     * @param context
     */
    public static DatePicker createDateDialog(final Activity context, int year, int month, int day, int startEndMode) {
        // todayStr holds zero-padded year, month and day strings, e.g. a month of "07", which
        // Integer.parseInt turns into 7 for the range and selection calls below.
        String[] todayStr = StringUtil.getToday();
        DatePicker datePickerDialog = new DatePicker(context);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.setUseWeight(true);
        datePickerDialog.setTopPadding(ConvertUtils.toPx(context, 10));
        // NORMAL allows 1850-01-01 to 2999-12-31; STARTNOW starts at today with the same far end,
        // so past days cannot be picked; ENDNOW ends at today, so future days cannot be picked.
        if (startEndMode == DATE_MODE_NORMAL) {
            datePickerDialog.setRangeStart(1850, 01, 01);
            datePickerDialog.setRangeEnd(2999, 12, 31);
        } else if (startEndMode == DATE_MODE_STARTNOW) {
            datePickerDialog.setRangeStart(Integer.parseInt(todayStr[0]), Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
            datePickerDialog.setRangeEnd(2999, 12, 31);
        } else if (DATE_MODE_ENDNOW == startEndMode) {
            datePickerDialog.setRangeEnd(Integer.parseInt(todayStr[0]), Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
            datePickerDialog.setRangeStart(1850, 1, 1);
        }
        // A year of 0 means no preset date, so the picker opens on today and the month and day
        // arguments are ignored; any non-zero year is passed on with its month and day as given.
        if (year != 0) {
            datePickerDialog.setSelectedItem(year, month, day);
        } else {
            datePickerDialog.setSelectedItem(Integer.parseInt(todayStr[0]), Integer.parseInt(todayStr[1]), Integer.parseInt(todayStr[2]));
        }
        datePickerDialog.setResetWhileWheel(false);
        // The picker is already visible when returned, so the caller only adds its listeners to
        // the returned object.
        datePickerDialog.show();
        return datePickerDialog;
    }

    /**
     * 选择性别
     *
     * @param context
     * @return
     */
    public static Dialog createSexDialog(Context context) {
        // No listeners are attached here; the caller reaches the option views in dialog_select_sex
        // through the returned dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_sex,
                null);
        Dialog dialog = new Dialog(context, R.style.AlertDialog);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * 选择收费依据
     *
     * @param context
     * @return
     */
    public static Dialog createShouFeiTypeDialog(Context context) {
        // Same pattern as createSexDialog, inflating the fee-basis layout instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_shoufeitype,
                null);
        Dialog dialog = new Dialog(context, R.style.AlertDialog);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * 显示有或没有
     *
     * @param context
     * @return
     */
    public static Dialog createHasOrNoDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_has_or_no, null);
        final Dialog showHasOrNoDialog = new Dialog(context, R.style.AlertDialog);
        showHasOrNoDialog.setContentView(view);
        // Back press may close this dialog; Dialog is cancelable by default, so the other dialogs
        // here behave the same way.
        showHasOrNoDialog.setCancelable(true);
        showHasOrNoDialog.show();
        return showHasOrNoDialog;
    }

    /**
     * 确认，取消对话框
     *
     * @param ac
     */
    public static Dialog createEnterCancelDialog(Activity ac, String title) {
        // The cast requires the root of dialog_enter_cancel to be a LinearLayout; any other root
        // type throws ClassCastException here.
        LinearLayout enter_cancel = (LinearLayout) LayoutInflater.from(ac).inflate(R.layout.dialog_enter_cancel,
                null);
        Dialog dialog_enter_cancel = new Dialog(ac, R.style.AlertDialog);
        dialog_enter_cancel.setContentView(enter_cancel);
        TextView tv_title = (TextView) enter_cancel.findViewById(R.id.tv_msg);
        // The title argument is written into the tv_msg view, so it appears as the dialog's
        // message text.
        tv_title.setText(title);
        dialog_enter_cancel.show();
        return dialog_enter_cancel;
    }

    /**
     * 显示列表
     *
     * @param mContext
     * @return
     */
    public static Dialog showListDialog2(Context mContext, String title, List<DeviceTypeBean> list) {
        // Stays null when list is null or empty, so then no dialog is shown and callers must
        // null-check the result.
        Dialog dialog = null;
        if (list != null && list.size() > 0) {
            // This inflater and LayoutInflater.from on the next line come from the same context;
            // the rows use this one and the outer frame uses the other.
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rl_show_roomlist = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);
            LinearLayout ll_show_part = (LinearLayout) rl_show_roomlist
                    .findViewById(R.id.ll_list_item);
            TextView tv_list_title = (TextView) rl_show_roomlist
                    .findViewById(R.id.tv_list_title);
            tv_list_title.setText(title);
            RelativeLayout rl_part_once;
            // Rows are added in list order; null entries are skipped, so a list holding only nulls
            // still gives a titled dialog with no rows.
            for (int index = 0; index < list.size(); index++) {
                final DeviceTypeBean data = list.get(index);
                if (data != null) {
                    rl_part_once = (RelativeLayout) inflater.inflate(
                            R.layout.item_dialog_list, null);
                    TextView tv_temp = (TextView) rl_part_once
                            .findViewById(R.id.tv_content);
                    tv_temp.setText(data.getName());
                    // The row view, not the TextView, carries the bean as its tag, so a click
                    // handler set on the row gets the whole DeviceTypeBean back through getTag().
                    rl_part_once.setTag(data);
                    // Text size 18 is in scaled pixels, while the padding of 8 below is in raw
                    // pixels and does not scale with screen density.
                    tv_temp.setTextSize(18);
                    tv_temp.setTextColor(mContext.getResources().getColor(R.color.black_black_grey));
                    tv_temp.setPadding(8, 8, 8, 8);
                    ll_show_part.addView(rl_part_once);
                }
            }
            dialog = new Dialog(mContext, R.style.AlertDialog);
            dialog.setContentView(rl_show_roomlist);
            dialog.show();
        }
        return dialog;
    }

    /**
     * Same flow as showListDialog2, for DeviceInfo rows labelled by getName(); a null or empty
     * list returns null and shows nothing.
     */
    public static Dialog showDoorListDialog(Context mContext, String title, List<DeviceInfo> list) {
        Dialog dialog = null;
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rl_show_roomlist = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);
            LinearLayout ll_show_part = (LinearLayout) rl_show_roomlist
                    .findViewById(R.id.ll_list_item);
            TextView tv_list_title = (TextView) rl_show_roomlist
                    .findViewById(R.id.tv_list_title);
            tv_list_title.setText(title);
            RelativeLayout rl_part_once;
            for (int index = 0; index < list.size(); index++) {
                final DeviceInfo data = list.get(index);
                if (data != null) {
                    rl_part_once = (RelativeLayout) inflater.inflate(
                            R.layout.item_dialog_list, null);
                    TextView tv_temp = (TextView) rl_part_once
                            .findViewById(R.id.tv_content);
                    tv_temp.setText(data.getName());
                    // The row's tag holds its DeviceInfo, readable back through getTag().
                    rl_part_once.setTag(data);
                    tv_temp.setTextSize(18);
                    tv_temp.setTextColor(mContext.getResources().getColor(R.color.black_black_grey));
                    tv_temp.setPadding(8, 8, 8, 8);
                    ll_show_part.addView(rl_part_once);
                }
            }
            dialog = new Dialog(mContext, R.style.AlertDialog);
            dialog.setContentView(rl_show_roomlist);
            dialog.show();
        }
        return dialog;
    }

    /**
     * 显示列表
     *
     * @param mContext
     * @return
     */
    public static Dialog showRoomListDialog(Context mContext, String title, List<RoomDetailBean> list) {
        // Same flow again, labelling each row with getRoomNum() instead of a name and tagging it
        // with the RoomDetailBean.
        Dialog dialog = null;
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rl_show_roomlist = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);
            LinearLayout ll_show_part = (LinearLayout) rl_show_roomlist
                    .findViewById(R.id.ll_list_item);
            TextView tv_list_title = (TextView) rl_show_roomlist
                    .findViewById(R.id.tv_list_title);
            tv_list_title.setText(title);
            RelativeLayout rl_part_once;
            for (int index = 0; index < list.size(); index++) {
                final RoomDetailBean data = list.get(index);
                if (data != null) {
                    rl_part_once = (RelativeLayout) inflater.inflate(
                            R.layout.item_dialog_list, null);
                    TextView tv_temp = (TextView) rl_part_once
                            .findViewById(R.id.tv_content);
                    tv_temp.setText(data.getRoomNum());
                    rl_part_once.setTag(data);
                    tv_temp.setTextSize(18);
                    tv_temp.setTextColor(mContext.getResources().getColor(R.color.black_black_grey));
                    tv_temp.setPadding(8, 8, 8, 8);
                    ll_show_part.addView(rl_part_once);
                }
            }
            dialog = new Dialog(mContext, R.style.AlertDialog);
            dialog.setContentView(rl_show_roomlist);
            dialog.show();
        }
        return dialog;
    }


    /**
     * 显示wifi列表
     *
     * @param mContext
     * @return
     */
    public static Dialog showWiFiListDialog(Context mContext, String title, List<ScanResult> list) {
        Dialog dialog = null;
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rl_show_roomlist = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null);
            LinearLayout ll_show_part = (LinearLayout) rl_show_roomlist
                    .findViewById(R.id.ll_list_item);
            TextView tv_list_title = (TextView) rl_show_roomlist
                    .findViewById(R.id.tv_list_title);
            tv_list_title.setText(title);
            RelativeLayout rl_part_once;
            for (int index = 0; index < list.size(); index++) {
                final ScanResult data = list.get(index);
                if (data != null) {
                    rl_part_once = (RelativeLayout) inflater.inflate(
                            R.layout.item_dialog_list, null);
                    TextView tv_temp = (TextView) rl_part_once
                            .findViewById(R.id.tv_content);
                    // Rows show the network's SSID; a hidden network can report an empty SSID,
                    // giving a blank row that is still tagged with its ScanResult.
                    tv_temp.setText(data.SSID);
                    rl_part_once.setTag(data);
                    tv_temp.setTextSize(18);
                    tv_temp.setTextColor(mContext.getResources().getColor(R.color.black_black_grey));
                    tv_temp.setPadding(8, 8, 8, 8);
                    ll_show_part.addView(rl_part_once);
                }
            }
            dialog = new Dialog(mContext, R.style.AlertDialog);
            dialog.setContentView(rl_show_roomlist);
            dialog.show();
        }
        return dialog;
    }
}
