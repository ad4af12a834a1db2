/*
 * Shows a drill-down table of statistics fetched from the server, one level at a time. Intent
 * extras choose the statistic type, date mode, title, statistics id and label. onCreate reads
 * them, then initView takes the user's org code, runs the first request in getData() and builds
 * the date picker. Each successful reply is wrapped in a HistoryCountBean, inserted into
 * historyCountBeanList at index oldLevel and drawn by setContentView. A cell click there either
 * opens a detail screen or calls getData(String) one level deeper. onBackEvent redraws the
 * previous stored level, and a date pick re-requests with the stored apiId and the new dates.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.google.gson.reflect.TypeToken;
import com.idjmao.library.TableView;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CountBean;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.HistoryCountBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.enums.SystemUserInfoEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends BaseActivity {
    /**
     * Keys of the Intent extras read in getIntentData; TITLE and TYPE are also reused as extra
     * keys when opening the type 109 detail screen.
     */
    public static final String TITLE = "TITLE";
    public static final String TYPE = "TYPE";
    public static final String STATISTICS_ID = "STATISTICS_ID";
    public static final String DATE_TYPE = "DATE_TYPE";
    public static final String STATISTICS_NAME = "STATISTICS_NAME";

    private Activity mContext;
    /**
     * type selects the statistic and changes on each drill-down. dateType "01" means month mode
     * and anything else means week mode. beginTime and endTime hold the shown month range as
     * yyyy-MM-dd.
     */
    private String type, title, dateType, beginTime, endTime, statisticsName;
    private TextView orgNameView;
    private int width;
    /**
     * nextOrgName is the label for the table being loaded, set on drill-down and on back. apiId is
     * assigned only in getData() and is what a date pick re-requests with. code is the org code
     * sent with the current query.
     */
    private String nextOrgName = "", userType, apiId, code;
    private TableView countView;
    private List<String> oldOrgNames = new ArrayList<>();//各级显示的组织机构名称
    /**
     * Count of tables stacked so far, and the index where the next reply is inserted; 1 means only
     * the first table is showing.
     */
    private int oldLevel = 0;
    /**
     * Each loaded table with its type and org code, so onBackEvent can redraw it without a new
     * request.
     */
    private List<HistoryCountBean> historyCountBeanList = new ArrayList<>();
    private boolean isMergeTitle;//是否合并标题
    private Userdata userData;
    private DatePicker datePickerDialog;
    /**
     * Date sent together with dateType by getData(String). It is set by type 108 and by week picks
     * or type-108 month picks; while it stays null, no date is sent.
     */
    private String dateStr;
    /**
     * Column widths passed to refreshTable for type 120; a nonzero specialWidth1 also turns on the
     * touch-swallowing listener in setContentView.
     */
    private int specialWidth1 = 0;
    private int specialWidth2 = 0;
    /**
     * Statistics id added to requests once non-blank; it starts as the STATISTICS_ID extra or
     * empty.
     */
    private String statisticsid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        BaseApplication.getInstance().addActivity(StatisticsActivity.this);
        mContext = this;
        // Extras must be read before initView, since the first request depends on type and
        // dateType.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // type has no default, so it stays null when the extra is absent.
            type = bundle.getString(TYPE);
            dateType = bundle.getString(DATE_TYPE, "");
            title = bundle.getString(TITLE, "");
            statisticsid = bundle.getString(STATISTICS_ID, "");
            statisticsName = bundle.getString(STATISTICS_NAME, "");
        }
    }

    private void initView() {
        width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        userData = getUserDataForSharedPreferences(mContext);
        orgNameView = (TextView) findViewById(R.id.tv_orgname);
        countView = (TableView) findViewById(R.id.tb_count);
        //设置组织机构name
        if (userData != null) {
            userType = userData.getUserType();
        }
        SystemUserInfoEnums systemUserInfoEnums = SystemUserInfoEnums.getByKey(userType);
        // A passed-in statistics name replaces the org label and is never pushed onto oldOrgNames;
        // otherwise area managers see the org name followed by their own name.
        if (StringUtils.isNotBlank(statisticsName)) {
            orgNameView.setText(statisticsName);
        } else {
            if (systemUserInfoEnums == SystemUserInfoEnums.AREAMANAGER) {
                orgNameView.setText(userData.getOrgName() + userData.getName());
            } else {
                orgNameView.setText(userData.getOrgName());
            }
            // Index 0 holds the top-level label that later levels are stored after.
            oldOrgNames.add(0, orgNameView.getText().toString());
        }
        //设置组织机构的编码
        if (StringUtils.isBlank(code)) {
            code = userData.getOrgCode();
        }
        // getData runs first because types 107, 250 and 300 force dateType to "01", which decides
        // the picker mode built next.
        getData();
        initDatePicker();
    }

    /**
     * Builds the picker opened by onCheckMonthWeekDataEvent. When dateType is "01" it is a month
     * picker from 2015-01 to the current month. Otherwise it is a day picker ending at last week's
     * Sunday, and the picked day is widened to its Monday-to-Sunday week.
     */
    private void initDatePicker() {
        if ("01".equals(dateType)) {
            datePickerDialog = new DatePicker(this, 1);//年月选择模式
            datePickerDialog.setRangeStart(2015, 1, 1);
            String[] thisMonthStr = getThisMonth();
            // getThisMonth returns [year, month, day] strings; only year and month are used, so
            // the newest choice is the current month.
            datePickerDialog.setRangeEnd(Integer.parseInt(thisMonthStr[0]), Integer.parseInt(thisMonthStr[1]), 1);
            datePickerDialog.setSelectedItem(Integer.parseInt(thisMonthStr[0]), Integer.parseInt(thisMonthStr[1]));
            datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
                @Override
                public void onDatePicked(String year, String month) {
                    // Type 108 sends a month as its first day in dateStr, while 107, 250 and 300
                    // send the range through beginTime and endTime; other types keep their labels
                    // and just reload.
                    if ("108".equals(type)) {
                        ((TextView) findViewById(R.id.tv_begin_time)).setText(year + "-" + month + "-01");
                        beginTime = ((TextView) findViewById(R.id.tv_begin_time)).getText().toString();
                        ((TextView) findViewById(R.id.tv_end_time)).setText(getMonthLastDay(Integer.parseInt(year), Integer.parseInt(month)));//最后一天
                        endTime = ((TextView) findViewById(R.id.tv_end_time)).getText().toString();
                        dateStr = year + "-" + month + "-" + "01";
                    } else if ("107".equals(type) || "250".equals(type) || "300".equals(type)) {
                        ((TextView) findViewById(R.id.tv_begin_time)).setText(year + "-" + month + "-01");
                        beginTime = ((TextView) findViewById(R.id.tv_begin_time)).getText().toString();
                        ((TextView) findViewById(R.id.tv_end_time)).setText(getMonthLastDay(Integer.parseInt(year), Integer.parseInt(month)));//最后一天
                        endTime = ((TextView) findViewById(R.id.tv_end_time)).getText().toString();
                    }
                    // Re-requests with the stored apiId; getData(String) reads the new range from
                    // the fields set above.
                    getData(apiId);
                    // Runs right after the request starts and before its reply arrives.
                    // getData(String) has already captured the old level for the failure case, and
                    // the reply is inserted at the lowered index, the current table's position,
                    // instead of one deeper. Example: with oldLevel 2, the reply goes in at index
                    // 1 and oldLevel returns to 2.
                    oldLevel--;
                }
            });
        } else {
            // Day mode: the range ends at last week's Sunday, so only finished weeks can be
            // chosen, and tapping outside the dialog closes it.
            datePickerDialog = new DatePicker(this);
            datePickerDialog.setCanceledOnTouchOutside(true);
            datePickerDialog.setUseWeight(true);
            datePickerDialog.setTopPadding(ConvertUtils.toPx(this, 10));
            String[] lastWeekStr = getLastWeek();
            datePickerDialog.setRangeEnd(Integer.parseInt(lastWeekStr[0]), Integer.parseInt(lastWeekStr[1]), Integer.parseInt(lastWeekStr[2]));
            datePickerDialog.setRangeStart(2015, 1, 1);
            datePickerDialog.setSelectedItem(Integer.parseInt(lastWeekStr[0]), Integer.parseInt(lastWeekStr[1]), Integer.parseInt(lastWeekStr[2]));
            datePickerDialog.setResetWhileWheel(false);
            datePickerDialog.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    ((TextView) findViewById(R.id.tv_begin_time)).setText(getBeginWeekDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)));
                    ((TextView) findViewById(R.id.tv_end_time)).setText(getEndWeekDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)));
                    GSONBean gsonBean = new GSONBean();
                    gsonBean.setDate(year + "-" + month + "-" + day);
                    // The picked day itself, not the week's Monday, is sent as the date; only the
                    // labels show the week bounds, and beginTime and endTime are left unchanged.
                    dateStr = year + "-" + month + "-" + day;
                    getData(apiId);
                    oldLevel--;
                }
            });
        }

    }

    /**
     * Initial load. It maps type to its title, api id and default date range and shows the date
     * bar for dated types. It then sends one request whose reply becomes level 0. A failed or
     * empty reply closes the screen.
     */
    private void getData() {
        LoadDialog.show(mContext);
        GSONBean gsonBean = new GSONBean();
        switch (type) {
            case "101":
                initTitle("消防排查率统计");
                gsonBean.setOrgCode(code);
                // Types 101 and 102 also fetch their fixed check period separately to fill a
                // read-only date bar.
                getFireCheckTimeData();
                apiId = "200011";
                break;
            case "102":
                initTitle("消防排查率统计");
                gsonBean.setOrgCode(code);
                getFireCheckTimeData();
                apiId = "200012";
                break;
            case "103":
                initTitle("自主申报审批统计");
                gsonBean.setOrgCode(code);
                apiId = "200013";//自主申报审批统计
                break;
            case "104":
                initTitle("出租房注销申请统计");
                gsonBean.setOrgCode(code);
                apiId = "200014";//出租房注销申请
                break;
            case "105":
                initTitle("五星评定统计");
                gsonBean.setOrgCode(code);
                apiId = "200015";//五星评定
                break;
            case "106":
                initTitle("消防待审核统计");
                gsonBean.setOrgCode(code);
                apiId = "200016";//消防待审核
                break;
            case "107":
                initTitle("出租房颜色变更统计");
                findViewById(R.id.ll_select).setVisibility(android.view.View.VISIBLE);
                gsonBean.setOrgCode(code);
                // Forcing "01" makes initDatePicker, which runs after this method, build the month
                // picker.
                dateType = "01";
                apiId = "200017";//租房颜色变更统计
                gsonBean.setFirst(getFirstOrLastDayOfMonth("first"));
                ((TextView) findViewById(R.id.tv_begin_time)).setText(getFirstOrLastDayOfMonth("first"));
                // last is sent as the month's final day at 23:59:59 so the whole last day is
                // included; the label shows only the date.
                gsonBean.setLast(getFirstOrLastDayOfMonth("last") + " 23:59:59");
                ((TextView) findViewById(R.id.tv_end_time)).setText(getFirstOrLastDayOfMonth("last"));
                beginTime = gsonBean.getFirst();
                endTime = getFirstOrLastDayOfMonth("last");
                break;
            case "108":
                initTitle("消防隐患整改率统计");
                findViewById(R.id.ll_select).setVisibility(android.view.View.VISIBLE);
                gsonBean.setOrgCode(code);
                gsonBean.setType(dateType);
                // dateType comes from the Intent. "00" starts on last week: its Sunday is sent as
                // the date and Monday to Sunday is shown. Any other value starts on last month,
                // with its first day sent.
                if ("00".equals(dateType)) {
                    String[] lastWeekStr = getLastWeek();
                    ((TextView) findViewById(R.id.tv_begin_time)).setText(getBeginWeekDate(Integer.parseInt(lastWeekStr[0]), Integer.parseInt(lastWeekStr[1]), Integer.parseInt(lastWeekStr[2])));
                    ((TextView) findViewById(R.id.tv_end_time)).setText(getEndWeekDate(Integer.parseInt(lastWeekStr[0]), Integer.parseInt(lastWeekStr[1]), Integer.parseInt(lastWeekStr[2])));
                    gsonBean.setDate(lastWeekStr[0] + "-" + lastWeekStr[1] + "-" + lastWeekStr[2]);
                    dateStr = lastWeekStr[0] + "-" + lastWeekStr[1] + "-" + lastWeekStr[2];
                } else {
                    // getLastMonth keeps today's day number, so only its year and month are used
                    // here.
                    String[] lastMonthStr = getLastMonth();
                    ((TextView) findViewById(R.id.tv_begin_time)).setText(lastMonthStr[0] + "-" + lastMonthStr[1] + "-1");
                    ((TextView) findViewById(R.id.tv_end_time)).setText(getMonthLastDay(Integer.parseInt(lastMonthStr[0]), Integer.parseInt(lastMonthStr[1])));//最后一天
                    gsonBean.setDate(lastMonthStr[0] + "-" + lastMonthStr[1] + "-01");
                    dateStr = lastMonthStr[0] + "-" + lastMonthStr[1] + "-01";
                }


                apiId = "200018";//消防隐患整改率统计
                break;
            case "109":
                initTitle("隐患整改统计");
                gsonBean.setOrgCode(code);
                apiId = "200019";//隐患整改统计
                break;
            case "120":
                initTitle("消防隐患数统计");
                ((TextView) findViewById(R.id.tv_orgname)).setText("不合格项");
                gsonBean.setOrgCode(code);
                apiId = "200020";//消防隐患数统计
                // Integer division: a width of 1080 gives 1080 / 7 = 154, times 6 is 924, minus 10
                // is 914, leaving 166 for specialWidth2. setContentView recomputes the same
                // values.
                specialWidth1 = width / 7 * 6 - 10;
                specialWidth2 = width - specialWidth1;
                break;
            case "121":
                initTitle("消防隐患数统计");
                ((TextView) findViewById(R.id.tv_orgname)).setText("不合格项");
                gsonBean.setOrgCode(code);
                // Type 121 also narrows the query by statisticsid.
                gsonBean.setStatisticsid(statisticsid);
                apiId = "200021";//消防隐患数统计
                break;
            case "250":
                initTitle("APP用户数");
                gsonBean.setOrgCode(code);
                dateType = "01";
                findViewById(R.id.ll_select).setVisibility(android.view.View.VISIBLE);
                gsonBean.setFirst(getFirstOrLastDayOfMonth("first"));
                gsonBean.setLast(getFirstOrLastDayOfMonth("last") + " 23:59:59");
                beginTime = gsonBean.getFirst();
                endTime = getFirstOrLastDayOfMonth("last");
                ((TextView) findViewById(R.id.tv_begin_time)).setText(getFirstOrLastDayOfMonth("first"));
                ((TextView) findViewById(R.id.tv_end_time)).setText(getFirstOrLastDayOfMonth("last"));
                apiId = "200025";//APP用户统计
                break;
            case "290":
                initTitle("信息补全统计");
                gsonBean.setOrgCode(code);
                apiId = "200029";//信息补全统计
                break;
            case "300":
                initTitle("扫码覆盖率统计");
                gsonBean.setOrgCode(code);
                dateType = "01";
                findViewById(R.id.ll_select).setVisibility(android.view.View.VISIBLE);
                gsonBean.setFirst(getFirstOrLastDayOfMonth("first"));
                gsonBean.setLast(getFirstOrLastDayOfMonth("last") + " 23:59:59");
                beginTime = gsonBean.getFirst();
                endTime = getFirstOrLastDayOfMonth("last");
                ((TextView) findViewById(R.id.tv_begin_time)).setText(getFirstOrLastDayOfMonth("first"));
                ((TextView) findViewById(R.id.tv_end_time)).setText(getFirstOrLastDayOfMonth("last"));
                apiId = "200030";//出租房扫码覆盖率
                break;
        }
        // A non-blank TITLE extra overrides the title chosen in the switch.
        if (StringUtils.isNotBlank(title)) {
            initTitle(title);
        }

        // The reply arrives as a Message: what 200 carries a JSON array in "result", and what 300
        // carries an error text in "msg".
        startNetworkRequest(apiId, gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200://成功
                        String result = bundle.getString("result");
                        List<CountBean> countBeanList = (List<CountBean>) ObjectUtil.stringToJsonObject(result, new TypeToken<List<CountBean>>() {
                        }.getType());
                        // A null parse result is handled like a failure.
                        if (countBeanList != null) {
                            HistoryCountBean historyCountBean = new HistoryCountBean(type);
                            historyCountBean.setHistoryCode(code);
                            historyCountBean.setCountBeanList(countBeanList);
                            // oldLevel is 0 on this first load, so the table goes to index 0 and
                            // oldLevel becomes 1, which onBackEvent reads as the top level.
                            historyCountBeanList.add(oldLevel, historyCountBean);
                            oldLevel++;
                            setContentView(historyCountBean);
                        } else {
                            LoadDialog.dismiss();
                            String msgs = bundle.getString("msg");
                            toast(msgs);
                            finish();
                        }
                        break;
                    // On the first load, a failure also closes the screen after showing the server
                    // message.
                    case 300://失败获取错误msg
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        finish();
                        break;
                }
            }
        });
    }


    /**
     * Fetches the start and end of the fire-check period (api 200027) for types 101 and 102. It
     * shows them in the date bar, makes the begin-time row unclickable and hides its arrow. It
     * runs alongside the main request and never touches the level stack; a failure only shows the
     * message, and a malformed result is just printed.
     */
    private void getFireCheckTimeData() {
        final GSONBean gsonBean = new GSONBean();
        gsonBean.setOrgCode(code);
        startNetworkRequest("200027", gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200://成功
                        try {
                            String startTime = new JSONObject(bundle.getString("result")).getString("startTime");
                            String endTime = new JSONObject(bundle.getString("result")).getString("endTime");
                            findViewById(R.id.ll_select).setVisibility(android.view.View.VISIBLE);
                            findViewById(R.id.rl_begin_time).setClickable(false);
                            findViewById(R.id.iv_right1).setVisibility(View.INVISIBLE);
                            ((TextView) findViewById(R.id.tv_begin_time)).setText(startTime);
                            ((TextView) findViewById(R.id.tv_end_time)).setText(endTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 300://失败获取错误msg
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    /**
     * 根据apiID查询内容
     */
    private void getData(String apiId) {
        // Later loads for drill-downs and date picks; the request is rebuilt from the current
        // fields instead of from the first load's bean.
        LoadDialog.show(mContext);
        // Level at call time, restored when the reply fails or is empty, so a date pick's early
        // decrement is undone.
        final int requestLevel = oldLevel;
        final GSONBean gsonBean = new GSONBean();
        // Date and dateType are sent only once dateStr holds a date.
        if (StringUtils.isNotBlank(dateStr)) {
            gsonBean.setDate(dateStr);
            gsonBean.setType(dateType);
        }
        // Month-range types send both ends, with last extended to 23:59:59 as on the first load.
        if (("107".equals(type) || "250".equals(type) || "300".equals(type)) && StringUtils.isNotBlank(beginTime) && StringUtils.isNotBlank(endTime)) {
            gsonBean.setFirst(beginTime);
            gsonBean.setLast(endTime + " 23:59:59");
        }
        if (StringUtils.isNotBlank(statisticsid)) {
            gsonBean.setStatisticsid(statisticsid);
        }
        // Falls back to the user's org code when no row code has been chosen.
        if (StringUtils.isNotBlank(code)) {
            gsonBean.setOrgCode(code);
        } else {
            gsonBean.setOrgCode(userData.getOrgCode());
        }
        startNetworkRequest(apiId, gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200://成功
                        String result = bundle.getString("result");
                        List<CountBean> countBeanList = (List<CountBean>) ObjectUtil.stringToJsonObject(result, new TypeToken<List<CountBean>>() {
                        }.getType());
                        if (countBeanList != null) {
                            HistoryCountBean historyCountBean = new HistoryCountBean(type);
                            historyCountBean.setHistoryCode(code);
                            historyCountBean.setCountBeanList(countBeanList);
                            // Inserts at oldLevel: one level deeper after a drill-down, or at the
                            // current index after a date pick.
                            historyCountBeanList.add(oldLevel, historyCountBean);
                            oldLevel++;
                            setContentView(historyCountBean);
                        } else {
                            // Unlike the first load, an empty reply keeps the screen and the
                            // current table.
                            oldLevel = requestLevel;
                            LoadDialog.dismiss();
                        }

                        break;
                    case 300://失败获取错误msg
                        // Failure keeps the current table, restores the level and shows the
                        // message.
                        oldLevel = requestLevel;
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });

    }

    /**
     * 设置列表的展示数据
     */
    private void setContentView(final HistoryCountBean historyCountBean) {
        // Redraws countView from one stored level: header or merged colour title, widths,
        // underlined columns and rows, then the label and click handling. It is called for new
        // replies and by onBackEvent, and it closes the load dialog at the end.
        final List<CountBean> countBeanList = historyCountBean.getCountBeanList();
        countView.removeAllViews();
        countView.cleanData();
        // A non-blank colour title makes the table draw a merged title, so no separate header is
        // set.
        if (StringUtils.isNotBlank(historyCountBean.getColorTitle())) {
            isMergeTitle = true;
        } else {
            isMergeTitle = false;
            countView.setHeader(historyCountBean.getHeaders());//表格的标题设置
        }
        countView.setMergeTitle(isMergeTitle);
        countView.setWidth(historyCountBean.getWidth(width));//检查类别项设置数据
        // Underlined columns are the clickable ones; the click listener checks against this same
        // set.
        countView.setUnderLinePosition(historyCountBean.getUnderLinePosition());
        for (CountBean countBean : historyCountBean.getCountBeanList()) {
            countView.addRowContent(historyCountBean.getArrowData(countBean));
        }
        // Only type 120 gets fixed column widths; other types reset specialWidth1 to 0 so the
        // listener below is cleared.
        if ("120".equals(type)) {
            specialWidth1 = width / 7 * 6 - 10;
            specialWidth2 = width - specialWidth1;
            countView.refreshTable(specialWidth1, specialWidth2);
        } else {
            specialWidth1 = 0;
            countView.refreshTable(0, 0);
        }

        // Only a type-120 table gets this listener. Returning true consumes all touches on
        // hsv_data, so other tables clear it.
        if (specialWidth1 != 0) {
            findViewById(R.id.hsv_data).setOnTouchListener(new android.view.View.OnTouchListener() {
                @Override
                public boolean onTouch(android.view.View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            findViewById(R.id.hsv_data).setOnTouchListener(null);
        }

        // The label takes the passed statistics name first. Otherwise it takes nextOrgName, which
        // is also stored at oldLevel - 1 so its index matches this table's index. Example: after
        // the first drill-down oldLevel is 2, so the name goes to index 1.
        if (StringUtils.isNotBlank(statisticsName)) {
            orgNameView.setText(statisticsName);
        } else if (StringUtils.isNotBlank(nextOrgName)) {
            orgNameView.setText(nextOrgName);
            oldOrgNames.add(oldLevel - 1, nextOrgName);
        }
        countView.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {
            @Override
            public void itemClickListener(String content, int row, int column) {
                // The last data row is never clickable, and without a merged title neither is the
                // header row, -1.
                if (isMergeTitle) {
                    if (row == countView.data.size() - 1) {
                        return;
                    }
                } else {
                    if (row == -1 || row == countView.data.size() - 1) {
                        return;
                    }
                }
                // Only underlined columns react; the column number is matched as a string.
                if (!historyCountBean.getUnderLinePosition().contains(column + "")) {
                    return;
                }
                // The clicked row's org code goes to the detail screen, or becomes code for the
                // next level's query.
                String rowCode = countBeanList.get(row).getOrgCode();//获取当前行的组织机构编码
                // A non-blank org code longer than 12 characters with no comma marks a
                // bottom-level row, which opens a detail screen instead of another table level.
                // Column 0 of such a row does nothing.
                if (StringUtils.isNotBlank(rowCode) && rowCode.length() > 12 && !rowCode.contains(",")) {//是页面的最后展示页面
                    if (column == 0) {
                        return;
                    }
                    Intent intent = new Intent();
                    // The type decides the target screen and its extras; the row code is added
                    // below for every target.
                    if ("101".equals(type) || "102".equals(type)) {
                        intent.setClass(mContext, ActivityFireInspectionList.class);
                    }
                    if ("103".equals(type)) {
                        intent.setClass(mContext, ActivityApplyList.class);
                        // Columns 1, 2 and 3 pass "0", "1" and "" as the "type" extra.
                        if (column == 1) {
                            intent.putExtra("type", "0");
                        }
                        if (column == 2) {
                            intent.putExtra("type", "1");
                        }
                        if (column == 3) {
                            intent.putExtra("type", "");
                        }
                    }
                    if ("105".equals(type)) {//五星认定
                        intent.putExtra("title", historyCountBean.getTitle(column));
                        intent.setClass(mContext, ActivityStarsHouseList.class);
                    }
                    if ("106".equals(type) || "1061".equals(type)) {//待审核
                        intent.setClass(mContext, ActivityFireApproveList.class);
                        intent.putExtra("selectColorType", historyCountBean.getChangeColor(column));
                    }
                    if ("109".equals(type)) {//隐患整改统计
                        intent.putExtra(TITLE, historyCountBean.getTitle(column));
                        // The detail type is the column shifted to start at 0, so column 1 sends
                        // 0.
                        intent.putExtra(TYPE, column - 1);
                        intent.setClass(mContext, ActivityFireHazard.class);
                    }
                    if ("121".equals(type)) {//消防隐患数统计
                        intent.putExtra("statisticsid", statisticsid);
                        intent.putExtra("title", historyCountBean.getTitle(column));
                        intent.setClass(mContext, ActivityPersonalFireInspectionList.class);
                    }
                    if ("290".equals(type)) {//信息补全统计
                        intent.setClass(mContext, ActivityHouseSupplementList.class);//信息补全统计
                    }

                    intent.putExtra("code", rowCode);//传递参数
                    startActivity(intent);
                } else {//不是最后展示页面，进入下一级
                    // Drill-down: the row code and the column's next type become current before
                    // the request, so the reply and its history entry carry them.
                    code = rowCode;
                    type = historyCountBean.getNextType(column);
                    if ("121".equals(type)) {
                        nextOrgName = "不合格项";
                    } else {
                        // The area name is preferred when present; otherwise the org name is used.
                        nextOrgName = StringUtils.isNotBlank(countBeanList.get(row).getAreaName()) ? countBeanList.get(row).getAreaName() : countBeanList.get(row).getOrgName();
                    }
                    // statisticsid is taken from a row when entering 121 from another type or while
                    // still blank, so the value found is kept for all deeper 121 levels.
                    if (("121").equals(type) && (StringUtils.isBlank(statisticsid) || !"121".equals(historyCountBean.getType()))) {
                        statisticsid = countBeanList.get(row).getStatisticsid();
                    }
                    // The next api id comes from the clicked column, not from the stored apiId
                    // field.
                    getData(historyCountBean.getNextApiId(column));
                }
            }

        });
        // Closes the dialog opened by whichever request produced this table.
        LoadDialog.dismiss();
    }

    /**
     * 返回页面上一级
     */
    public void onBackEvent(android.view.View view) {
        // oldLevel 1 means only the first table is showing, so back leaves the screen.
        if (oldLevel == 1) {
            finish();
        } else {
            if (StringUtils.isBlank(statisticsName)) {
                // The table being returned to sits at oldLevel - 2, since the current one is at
                // oldLevel - 1. Example: with oldLevel 3, index 1 is redrawn and oldLevel becomes
                // 2.
                nextOrgName = oldOrgNames.get(oldLevel - 2);
            }
            // code and type are restored first, so further clicks and reloads act on the shown
            // level.
            code = historyCountBeanList.get(oldLevel - 2).getHistoryCode();
            type = historyCountBeanList.get(oldLevel - 2).getType();
            setContentView(historyCountBeanList.get(oldLevel - 2));
            // Decremented after setContentView, so inside that call oldLevel still counts the
            // level being left.
            oldLevel--;
        }
    }

    /**
     * 获取本月的第一天或最后一天
     */
    private String getFirstOrLastDayOfMonth(String type) {
        // Uses the device's current month. "first" moves to day 1, "last" to the month's actual
        // length (29 in a leap February), and any other value leaves today. The parameter shadows
        // the type field.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        switch (type) {
            case "first":
                cal.set(Calendar.DAY_OF_MONTH, 1);
                break;

            case "last":
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
                break;

        }
        return dateFormat.format(cal.getTime());
    }

    /**
     * Shows the picker built in initDatePicker, which exists once onCreate has run.
     */
    public void onCheckMonthWeekDataEvent(View view) {
        datePickerDialog.show();
    }

    /**
     * Today minus one month as [yyyy, MM, dd]. add clamps the day, so day 31 stepping back into a
     * 30-day month yields day 30 of that month.
     */
    private String[] getLastMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime()).split("-");
    }


    /**
     * 获得上周星期日的日期
     *
     * @return
     */
    private String[] getLastWeek() {
        // Returns [yyyy, MM, dd]; the result bounds and preselects the day picker and seeds type
        // 108's week mode.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);//设定周一为周首日
        calendar.add(Calendar.DATE, -7);//减一个星期，回到上一个星期

        // With Monday as the first day of the week, Sunday (value 1) is the last day of that week,
        // so after stepping back 7 days this lands on the Sunday that ends last week.
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime()).split("-");
    }

    /**
     * Today's date as [yyyy, MM, dd].
     */
    private String[] getThisMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime()).split("-");
    }

    /**
     * Last day of the given 1-based month as yyyy-MM-dd: go to day 1, add a month, then step back
     * one day. For month 2 of a leap year this gives day 29.
     */
    private String getMonthLastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // Setting day 1 before the month step keeps a current day such as 31 from overflowing into
        // the next month when the target month is shorter.
        calendar.set(Calendar.DATE, 1);//设置天数为1
        // These time fields do not affect the result, since only the date is formatted.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns the Monday of the Monday-to-Sunday week containing the day. A Sunday is first moved
     * back to Saturday, because Calendar numbers it 1 and it must count as the week's end. Then it
     * adds MONDAY (2) minus the weekday: Wednesday (4) adds -2, and a Sunday, now Saturday (7),
     * adds -5, landing on the Monday six days before it.
     */
    private String getBeginWeekDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);//获取周几
        if (Calendar.SUNDAY == dayWeek) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.setFirstDayOfWeek(Calendar.MONDAY);//设置每周的第一个日为星期一
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int day1 = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - day1);
        return sdf.format(calendar.getTime());
    }

    /**
     * Uses the same steps as getBeginWeekDate to reach Monday, then adds 6 days to reach that
     * week's Sunday; a Sunday input returns itself.
     */
    private String getEndWeekDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);//获取周几
        if (Calendar.SUNDAY == dayWeek) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.setFirstDayOfWeek(Calendar.MONDAY);//设置每周的第一个日为星期一
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int day1 = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - day1);
        calendar.add(Calendar.DATE, 6);//加6天，获取当前周的星期天就是一周的最后一天
        return sdf.format(calendar.getTime());
    }
}
