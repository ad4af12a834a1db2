/*
 * Shows a drill-down statistics table whose report kind comes from the TYPE intent extra, starting
 * at the signed-in user's organization. getData() picks the endpoint and filters for the type, and
 * each successful response becomes a HistoryCountBean. That bean is inserted into
 * historyCountBeanList at index oldLevel before oldLevel is incremented, then drawn by
 * setContentView(HistoryCountBean). Tapping an underlined cell either opens a house list screen
 * for a single long org code, or sets code, type and nextOrgName and calls the three-argument
 * getData() to push the next level. onBackEvent() walks back through historyCountBeanList and
 * oldOrgNames using the shared oldLevel counter.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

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
import com.zendetra.landlordmanage.view.MergeTitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HouseCountActivity extends BaseActivity {

    //显示统计内容的表格
    private TableView countView;
    //是否合并title
    private boolean isMergeTitle;
    private TableView TitleView;
    //层级
    private String nextOrgName = "";
    /**
     * Organization names indexed like historyCountBeanList, so onBackEvent can restore the heading
     * of an earlier level.
     */
    private List<String> oldOrgNames = new ArrayList<String>();
    /**
     * Number of levels loaded so far, and the index where the next HistoryCountBean is inserted;
     * after the first load it is 1 and the entry sits at index 0.
     */
    private int oldLevel = 0;
    //记录历史数据
    private List<HistoryCountBean> historyCountBeanList = new ArrayList<HistoryCountBean>();
    private String titleName;
    private TextView orgNameView;
    private Activity mContext;
    /**
     * Intent extra keys read by getIntentData.
     */
    public static final String TYPE = "TYPE";
    public static final String LGT_CHECK_IN_NUM = "LGT_CHECK_IN_NUM";
    private String type;
    /**
     * Org code sent with every request; it starts as the user's organization and is replaced by
     * the tapped row's code.
     */
    private String code;
    private String lgtCheckInNum;
    private String userType;
    private Userdata userData;

    /**
     * Screen width in pixels, passed to HistoryCountBean.getWidth to size the table and merged
     * title cells.
     */
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString(TYPE);
            lgtCheckInNum = bundle.getString(LGT_CHECK_IN_NUM);
        }
    }

    private void initView() {
        //获取屏幕的宽
        width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        userData = getUserDataForSharedPreferences(mContext);
        //机构名称
        orgNameView = (TextView) findViewById(R.id.tv_orgname);
        //统计表格
        countView = (TableView) findViewById(R.id.tb_count);
        if (userData != null) {
            userType = userData.getUserType();
        }
        SystemUserInfoEnums systemUserInfoEnums = SystemUserInfoEnums.getByKey(userType);
        // Area managers see the organization name followed by their own name; other users see only
        // the organization name.
        if (systemUserInfoEnums == SystemUserInfoEnums.AREAMANAGER) {
            orgNameView.setText(userData.getOrgName() + userData.getName());
        } else {
            orgNameView.setText(userData.getOrgName());
        }
        // Seeds level 0 of the name stack so going back can restore the starting heading.
        oldOrgNames.add(0, orgNameView.getText().toString());
        // code has not been set yet when onCreate reaches here, so the first request always uses
        // the user's own org code.
        if (StringUtils.isBlank(code)) {
            code = userData.getOrgCode();
        }
        getData();
    }

    private void getData() {
        LoadDialog.show(mContext);
        // Stays empty if type matches none of the cases below, and the request is still sent with
        // it.
        String apiId = "";//根据类型获取不同的接口
        GSONBean gsonBean = new GSONBean();
        switch (type) {
            case "1":
                initTitle("租客入住数");
                gsonBean.setOrgCode(code);
                apiId = "200007";
                break;
            case "2":
                initTitle("本月入住数");
                gsonBean.setOrgCode(code);
                // first is sent as a bare date, and last gets " 23:59:59" so the range covers the
                // whole final day; in a 30-day month this gives "yyyy-MM-01" to "yyyy-MM-30
                // 23:59:59".
                gsonBean.setFirst(getFirstOrLastDayOfMonth("first"));
                gsonBean.setLast(getFirstOrLastDayOfMonth("last") + " 23:59:59");
                apiId = "200007";
                break;
            case "3":
                initTitle("房屋出租数");
                gsonBean.setOrgCode(code);
                apiId = "200010";
                break;
            case "4":
                initTitle("绿色房屋数统计");
                gsonBean.setOrgCode(code);
                // Types 4 to 7 share one endpoint and differ only in the colorLevel value sent.
                gsonBean.setColorLevel("1");
                apiId = "200008";
                break;
            case "5":
                initTitle("黄色房屋数统计");
                gsonBean.setOrgCode(code);
                gsonBean.setColorLevel("3");
                apiId = "200008";
                break;
            case "6":
                initTitle("红色房屋数统计");
                gsonBean.setOrgCode(code);
                gsonBean.setColorLevel("4");
                apiId = "200008";
                break;
            case "7":
                initTitle("灰色房屋数统计");
                gsonBean.setOrgCode(code);
                gsonBean.setColorLevel("0");
                apiId = "200008";
                break;
            case "8":
                initTitle("二维码绑定统计");
                gsonBean.setOrgCode(code);
                apiId = "200009";
                break;
            case "36":
                initTitle("10人上出租房四色统计");
                gsonBean.setOrgCode(code);
                // Types 36 and 37 share one endpoint and pass along the check-in number taken from
                // the intent.
                gsonBean.setLgtCheckInNum(lgtCheckInNum);
                apiId = "200023";
                break;
            case "37":
                initTitle("30人上出租房四色统计");
                gsonBean.setOrgCode(code);
                gsonBean.setLgtCheckInNum(lgtCheckInNum);
                apiId = "200023";
                break;
            default:
                break;
        }


        // A 200 result pushes the first history level; a 300 shows the server message and closes
        // the screen, since there is no earlier level to fall back to.
        startNetworkRequest(apiId, gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<CountBean> countBeanList = (List<CountBean>) ObjectUtil.stringToJsonObject(result, new TypeToken<List<CountBean>>() {
                        }.getType());
                        if (countBeanList != null) {
                            HistoryCountBean historyCountBean = new HistoryCountBean(type);
                            historyCountBean.setCountBeanList(countBeanList);
                            historyCountBeanList.add(oldLevel, historyCountBean);
                            oldLevel++;
                            // setContentView dismisses the loading dialog at its end, so only the
                            // null-list branch has to dismiss it here.
                            setContentView(historyCountBean);
                        } else {
                            LoadDialog.dismiss();
                        }

                        break;
                    case 300:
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
     * Drill-down request: the caller has already set code and type, blank colorLevel or
     * lgtCheckInNum are left out of the body, and a failure only shows a toast, keeping the
     * current level on screen.
     */
    private void getData(String apiId, String colorLevel, String lgtCheckInNum) {
        LoadDialog.show(mContext);
        GSONBean gsonBean = new GSONBean();
        if (StringUtils.isNotBlank(colorLevel)) {
            gsonBean.setColorLevel(colorLevel);
        }
        if (StringUtils.isNotBlank(lgtCheckInNum)) {
            gsonBean.setLgtCheckInNum(lgtCheckInNum);
        }
        gsonBean.setOrgCode(code);
        startNetworkRequest(apiId, gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<CountBean> countBeanList = (List<CountBean>) ObjectUtil.stringToJsonObject(result, new TypeToken<List<CountBean>>() {
                        }.getType());
                        if (countBeanList != null) {
                            // type already holds the next level's type here, so the new history
                            // entry records it for later back navigation.
                            HistoryCountBean historyCountBean = new HistoryCountBean(type);
                            historyCountBean.setCountBeanList(countBeanList);
                            historyCountBeanList.add(oldLevel, historyCountBean);
                            oldLevel++;
                            setContentView(historyCountBean);
                        } else {
                            LoadDialog.dismiss();
                        }

                        break;
                    case 300:
                        LoadDialog.dismiss();
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }


    /**
     * Redraws the table from one history entry and wires up cell taps; both getData handlers and
     * onBackEvent go through it.
     */
    private void setContentView(final HistoryCountBean historyCountBean) {
        final List<CountBean> countBeanList = historyCountBean.getCountBeanList();
        //清空表格内容重新显示
        countView.removeAllViews();
        countView.cleanData();
        historyCountBean.getHeaders();
        // Merged-title reports get a separate title row built by setMergeTitleView; plain reports
        // use the table's own header instead.
        if (historyCountBean.isMergeTitle()) {
            isMergeTitle = true;
            findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
            setMergeTitleView(historyCountBean);
        } else {
            isMergeTitle = false;
            findViewById(R.id.ll_title).setVisibility(View.GONE);
            countView.setHeader(historyCountBean.getHeaders());
        }

        countView.setMergeTitle(isMergeTitle);
        countView.setWidth(historyCountBean.getWidth(width));
        countView.setUnderLinePosition(historyCountBean.getUnderLinePosition());
        // One table row is added per CountBean, converted by the bean's getArrowData.
        for (CountBean countBean : historyCountBean.getCountBeanList()) {
            countView.addRowContent(historyCountBean.getArrowData(countBean));
        }
        //刷新表格
        countView.refreshTable(0, 0);
        //设置当前机构标题
        if (StringUtils.isNotBlank(nextOrgName)) {
            orgNameView.setText(nextOrgName);
            oldOrgNames.add(oldLevel - 1, nextOrgName);
        }

        if (StringUtils.isNotBlank(titleName)) {
            initTitle(titleName);
        }
        countView.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {

            @Override
            public void itemClickListener(String content, int row, int column) {
                boolean isClick = true;
                // The last row is never clickable; row -1 is rejected only when the table draws
                // its own header.
                if (isMergeTitle) {
                    if (row == countView.data.size() - 1) {
                        isClick = false;
                    }
                } else {
                    if (row == -1
                            || row == countView.data.size() - 1) {
                        isClick = false;
                    }
                }
                if (isClick) {
                    //下划线点击
                    if (historyCountBean.getUnderLinePosition().contains(column + "")) {
                        // code is overwritten before branching, so it also keeps the tapped row's
                        // code after a list screen is opened.
                        code = countBeanList.get(row).getOrgCode();
                        // A single code longer than 12 characters opens a house list screen; a
                        // code of 12 characters or fewer, or one containing a comma, loads the
                        // next statistics level instead.
                        if (code.length() > 12 && !code.contains(",")) {
                            //直接跳转机构的list界面
                            if (column == 0) {
                                return;
                            }
                            //8是特殊的二维码绑定统计
                            if ("8".equals(type)) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, ActivityHouseBindList.class);
                                intent.putExtra("title", "未绑定二维码房屋");
                                intent.putExtra("code", code);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(mContext, ActivityHouseListView.class);
                                intent.putExtra("code", code);
                                if (StringUtils.isNotBlank(historyCountBean.getNextColorLevel(column))) {
                                    intent.putExtra("colorLevel", historyCountBean.getNextColorLevel(column));
                                }
                                //类型6和34特殊处理
                                if ("6".equals(type) || "34".equals(type)) {
                                    if (column == 3) {
                                        intent.putExtra("lgtCheckInNum", historyCountBean.getLGTCheckInNum(column));
                                    }
                                    if (column == 2) {
                                        intent.putExtra("isZero", "1");
                                    }
                                } else {
                                    if (StringUtils.isNotBlank(historyCountBean.getLGTCheckInNum(column))) {
                                        intent.putExtra("lgtCheckInNum", historyCountBean.getLGTCheckInNum(column));
                                    }
                                }
                                if (StringUtils.isNotBlank(historyCountBean.getTitle(column))) {
                                    intent.putExtra("title", historyCountBean.getTitle(column));
                                }

                                startActivity(intent);
                            }
                        } else {
                            //走接口
                            nextOrgName = StringUtils.isNotBlank(countBeanList.get(row).getAreaName()) ? countBeanList.get(row).getAreaName() : countBeanList.get(row).getOrgName();
                            // type must change before getData so the response is stored and drawn
                            // as the next level's type.
                            type = historyCountBean.getNextType(column);
                            getData(historyCountBean.getNextApiId(column), historyCountBean.getNextColorLevel(column), historyCountBean.getLGTCheckInNum(column));
                        }
                    }
                }
            }
        });
        LoadDialog.dismiss();
    }


    /**
     * 计算本月第一天或最后一天
     *
     * @param flag first表示第一天,last表示最后一天
     */
    private String getFirstOrLastDayOfMonth(String flag) {
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd"); //设置时间格式
        Calendar ca = Calendar.getInstance();
        switch (flag) {
            case "first":
                ca.set(Calendar.DAY_OF_MONTH, 1);
                break;
            // getActualMaximum gives the month's real length, for example 29 in a leap-year
            // February; any other flag leaves the current date.
            case "last":
                ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        return myFmt.format(ca.getTime());
    }


    /**
     * 返回事件
     */
    public void onBackEvent(View view) {
        // Level 0 (nothing loaded) and level 1 (only the first report) have no earlier level, so
        // the screen closes.
        if (oldLevel == 0 || oldLevel == 1) {
            finish();
        } else {
            // The current level is at index oldLevel - 1, so oldLevel - 2 is the previous one;
            // with oldLevel 3, entry 1 is shown and oldLevel becomes 2. Entries above the new
            // level stay in the list, and the next drill-down inserts at oldLevel, shifting them
            // up.
            type = historyCountBeanList.get(oldLevel - 2).getType();
            nextOrgName = oldOrgNames.get(oldLevel - 2);
            setContentView(historyCountBeanList.get(oldLevel - 2));
            oldLevel--;
        }
    }

    /**
     * Rebuilds the title row each time: a first cell at single column width, then one cell per
     * merged title at twice that width.
     */
    private void setMergeTitleView(HistoryCountBean historyCountBean) {

        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.ll_title);
        viewGroup.removeAllViews();
        MergeTitleView cityTitleView = new MergeTitleView(mContext, historyCountBean.getWidth(width), true);
        cityTitleView.setTitleText("县市区");
        viewGroup.addView(cityTitleView);
        for (String mergeTitleStr : historyCountBean.getMergeTitles()) {
            MergeTitleView mergeTitleView = new MergeTitleView(mContext, historyCountBean.getWidth(width) * 2, false);
            mergeTitleView.setTitleText(mergeTitleStr);
            viewGroup.addView(mergeTitleView);
        }


    }
}
