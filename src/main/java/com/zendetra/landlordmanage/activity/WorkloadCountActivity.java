/*
 * Shows a user's workload statistics for one month. onCreate reads the user and account flag from
 * the intent, init sets the current month's range, and the month picker can replace it; each time,
 * a WorkloadCountThread posts request "200004" with the user id and range. Its reply comes back
 * through handlerCallback to workloadCountHandler on the main thread, which parses a Statistics
 * object and fills six counters. The first and last fields carry the range from the UI thread to
 * the worker.
 */
package com.zendetra.landlordmanage.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Statistics;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.bean.Workload;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DateUtil;
import com.zendetra.landlordmanage.utils.HttpUtil;
import com.zendetra.landlordmanage.view.YearMonthDatePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class WorkloadCountActivity extends BaseActivity {
    public static final String IS_WGY_ACCOUNT = "IS_WGY_ACCOUNT";
    public static final String USER_DATA = "USER_DATA";
    WorkloadCountActivity mContext = this;
    private TextView tv_month;
    private TextView tv_bind;
    private TextView tv_inspect;
    private TextView tv_check_out;
    private TextView tv_house;
    private TextView tv_room;
    private TextView tv_check_in;
    private Userdata userData;
    /**
     * Start of the queried range as a day string; a blank value is left out of the request.
     */
    private String first;
    /**
     * End of the range with " 23:59:59" appended, so the whole last day is included.
     */
    private String last;
    private boolean isWGYAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workload_count);
        BaseApplication.getInstance().addActivity(this);
        tv_month = (TextView) this.findViewById(R.id.tv_month);
        tv_bind = (TextView) this.findViewById(R.id.tv_bind);
        tv_inspect = (TextView) this.findViewById(R.id.tv_inspect);
        tv_check_out = (TextView) this.findViewById(R.id.tv_check_out);
        tv_house = (TextView) this.findViewById(R.id.tv_house);
        tv_room = (TextView) this.findViewById(R.id.tv_room);
        tv_check_in = (TextView) this.findViewById(R.id.tv_check_in);
        initTitle("工作量查询");
        getIntentData();
        init();
    }

    /**
     * 获取上一个Activity的跳转参数
     */
    private void getIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // When no user is passed here, the worker thread later falls back to the user saved in
            // shared preferences.
            userData = (Userdata) bundle.get(USER_DATA);
            isWGYAccount = bundle.getBoolean(IS_WGY_ACCOUNT, false);
        }
    }

    private void init() {
        first = "";
        last = "";
        first = DateUtil.getMonthFirstDay();
        // The time suffix extends the end of the range to the final second of the month's last
        // day.
        last = DateUtil.getMonthLastDay() + " 23:59:59";
        new Thread(new WorkloadCountThread()).start();
    }

    public void handler_month(View v) {
        Calendar cd = Calendar.getInstance();
        YearMonthDatePickerDialog dp = new YearMonthDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from 0, so monthOfYear 2 gives i = 3 and the key
                // "<year>-03", while monthOfYear 10 gives "<year>-11"; the zero padding matches
                // the "yyyy-MM" pattern parsed next.
                int i = monthOfYear + 1;
                String cStr = year + "年" + i + "月";
                String str = year + "-";
                if (i < 10) {
                    str += "0" + i;
                } else {
                    str += i;
                }
                first = "";
                last = "";
                Date date = DateUtil.stringToDate(str, "yyyy-MM");
                first = DateUtil.getCurrMonthFirst(date, "yyyy-MM-dd");
                last = DateUtil.getCurrMonthLast(date, "yyyy-MM-dd");
                last += " 23:59:59";
                tv_month.setText(cStr);
                new Thread(new WorkloadCountThread()).start();
            }
        }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DATE));

        dp.show();
    }

    /**
     * 工作量查询
     */
    Handler workloadCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Any message ends the loading dialog, but only code 200 updates the view; a null
            // parse result leaves the previous numbers shown.
            LoadDialog.dismiss();
            switch (msg.what) {
                case 200:
                    String result = bundle.getString("result");
                    Statistics resHouse = (Statistics) stringToJsonObject(result, new TypeToken<Statistics>() {
                    }.getType());
                    if (resHouse != null) {
                        tv_check_out.setText(resHouse.getCheckout() + "人");
                        tv_check_in.setText(resHouse.getCheckin() + "人");
                        tv_room.setText(resHouse.getRoom() + "间");
                        tv_house.setText(resHouse.getHouse() + "房");
                        tv_bind.setText(resHouse.getBindcount() + "房");
                        tv_inspect.setText(resHouse.getInspectcount() + "房");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 工作量查询
     */
    class WorkloadCountThread implements Runnable {
        @Override
        public void run() {
            try {
                // Runs off the main thread, so the views are touched only by the handler that
                // handlerCallback posts to.
                if (userData == null) {
                    userData = getUserDataForSharedPreferences(mContext);
                }
                // Without a non-blank user id no request is sent and the handler gets no message.
                if (userData != null && StringUtils.isNotBlank(userData.getUserId())) {
                    Workload model = new Workload();
                    model.setUserid(userData.getUserId());
                    if(StringUtils.isNotBlank(first)){model.setFirst(first);}
                    if(StringUtils.isNotBlank(last)){model.setLast(last);}
                    // The request is built from "200004" and the model; any exception from
                    // building, posting or the callback is printed and swallowed, so the screen
                    // keeps its old values.
                    StringBuilder parameter = createRequestParameter("200004", model);
                    String result = HttpUtil.doPost(Constant.getHTTP_POST_URL(), parameter);
                    handlerCallback(workloadCountHandler, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
