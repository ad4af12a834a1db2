/*
 * Shows a two-column fire-hazard table for the logged-in user's organisation. initView opens a
 * loading dialog, takes the org code from the stored user data and requests report 200020 with it.
 * The reply handler merges the veto list and the general list into one row list with caption rows
 * and a closing total row. setContentView(List) then draws that list with fixed column widths and
 * closes the dialog. Tapping an ordinary item row opens StatisticsActivity with type 121 and that
 * row's id and name, while a failed reply shows the server message and closes the screen.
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

import com.google.gson.reflect.TypeToken;
import com.idjmao.library.TableView;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.GSONBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.enums.SystemUserInfoEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消防隐患统计 页面
 */
public class StatisticsFireTroubleActivity extends BaseActivity {

    /**
     * Intent extra key under which the item click passes the statistics type to
     * StatisticsActivity.
     */
    public static final  String TYPE = "TYPE";
    public static final  String DATE_TYPE = "DATE_TYPE";
    public static final  String TITLE = "TITLE";
    private Activity mContext;
    /**
     * Column widths in pixels, recomputed from the screen width each time the table is drawn.
     */
    private  int specialWidth1 = 0;
    private  int specialWidth2 = 0;
    private TextView orgNameView;
    private Userdata userData;
    private String userType;
    private String code;
    private TableView detailView;
    /**
     * Id of the most recently tapped row, kept after the detail screen has been started.
     */
    private String statisticsid = "";

    private int width;

    private String apiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_fire_trouble);
        BaseApplication.getInstance().addActivity(StatisticsFireTroubleActivity.this);
        mContext = StatisticsFireTroubleActivity.this;
        initView();
    }

    private void initView() {
        // Dismissed in setContentView(List) after a successful load, in the 300 branch, or when
        // the 200 reply is not valid JSON.
        LoadDialog.show(mContext);
        // Screen width in pixels, cached because setContentView(List) splits it into the two
        // column widths.
        width = mContext.getWindowManager().getDefaultDisplay().getWidth();//屏幕宽度
        userData = getUserDataForSharedPreferences(mContext);
		orgNameView = (TextView) findViewById(R.id.tv_orgname);
        detailView = (TableView) findViewById(R.id.tb_detail);

        if(userData != null){
            userType = userData.getUserType();
        }
        SystemUserInfoEnums systemUserInfoEnums = SystemUserInfoEnums.getByKey(userType);
        if (systemUserInfoEnums == SystemUserInfoEnums.AREAMANAGER) {
        	orgNameView.setText(userData.getOrgName() + userData.getName());
		} else {
        	orgNameView.setText(userData.getOrgName());
		}

        // code is not assigned before this point, so on this screen it is filled from the stored
        // user's org code.
        if (StringUtils.isBlank(code)) {
            code = userData.getOrgCode();
        }

        // The listener consumes every event it receives, so the container's own scroll handling
        // never runs.
        findViewById(R.id.hsv_data).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;//禁止触屏滚动
            }
        });

        GSONBean gsonBean = new GSONBean();
        // The line after this overwrites the organisation text set above with a fixed column
        // heading.
        initTitle("消防隐患数统计");
        ((TextView)findViewById(R.id.tv_orgname)).setText("不合格项");
        gsonBean.setOrgCode(code);
        apiId = "200020";
        startNetworkRequest(apiId, gsonBean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        // Both lists and the total fields are read from this one reply; a missing
                        // key throws JSONException, which closes the dialog and leaves the table
                        // empty.
                        String result = bundle.getString("result");
                        try {
                            //设置内容
                            List<PointBean> pointList = (List<PointBean>) ObjectUtil.stringToJsonObject(new JSONObject(result).getString("pointList"), new TypeToken<List<PointBean>>(){}.getType());
                            List<PointBean> totalList = (List<PointBean>) ObjectUtil.stringToJsonObject(new JSONObject(result).getString("vetoList"), new TypeToken<List<PointBean>>(){}.getType());

                            // The veto caption row goes first; its num cell holds a column title
                            // rather than a count, which is why num is a String.
                            PointBean pointBeanDecisive = new PointBean();
                            pointBeanDecisive.setStatisticsName("否决项");
                            pointBeanDecisive.setNum("当前隐患数");
                            totalList.add(0, pointBeanDecisive);

                            // The general-item caption is appended after all veto rows, so it sits
                            // between the two groups.
                            PointBean pointBeanAverage = new PointBean();
                            pointBeanAverage.setStatisticsName("一般项");
                            pointBeanAverage.setNum("当前隐患数");
                            totalList.add(pointBeanAverage);

                            // The closing row is built from the reply's top-level statisticsName
                            // and num and is placed after the general items.
                            PointBean pointBeanTitle = new PointBean();
                            pointBeanTitle.setStatisticsName(new JSONObject(result).getString("statisticsName"));
                            pointBeanTitle.setNum(new JSONObject(result).getString("num"));
                            pointList.add(pointBeanTitle);

                            // Final order, e.g. with 2 veto and 3 general items: row 0 veto
                            // caption, rows 1-2 veto items, row 3 general caption, rows 4-6
                            // general items, row 7 total, 8 rows in all.
                            totalList.addAll(pointList);

                            setContentView(totalList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadDialog.dismiss();
                        }
                        break;
                    // On a server-side failure the message is shown and the screen closes instead
                    // of staying with an empty table.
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
     * Rebuilds the table from scratch; old views and data are cleared first so that repeated calls
     * do not stack rows.
     */
    private void setContentView(final List<PointBean> pointList) {
        detailView.removeAllViews();
        detailView.cleanData();
        detailView.setMergeTitle(true);
        detailView.setUnderLinePosition("1");
        // Each element becomes one row in list order, which lets the click handler map a row
        // number straight back to pointList.
        for (PointBean pointBean : pointList) {
            detailView.addRowContent(pointBean.getStatisticsName(), pointBean.getNum());
        }
        // Integer division gives the label column five sevenths of the width minus 10 and the
        // count column the rest; e.g. width 1080: 1080/7 = 154, *5 = 770, -10 = 760, leaving 320,
        // so the two always add up to the full width.
        specialWidth1 = width / 7 * 5 - 10;
        specialWidth2 = width - specialWidth1;
        detailView.refreshTable(specialWidth1, specialWidth2);
        detailView.setOnTableItemClickListener(new TableView.OnTableItemClickListener() {
            @Override
            public void itemClickListener(String content, int row, int column) {
                // Ignores any cell whose text is one of the caption strings, which covers both
                // cells of each caption row, and ignores the last row, which is the total row; any
                // other row is used directly as an index into pointList.
                if (!"一般项".equals(content) && !"否决项".equals(content)
                        && !"当前隐患数".equals(content) && row != pointList.size() - 1) {
                    statisticsid = pointList.get(row).getStatisticsid();
                    String title = pointList.get(row).getStatisticsName();
                    Intent intent = new Intent();
                    intent.putExtra(TYPE, "121");
                    intent.putExtra("STATISTICS_ID", statisticsid);
                    intent.putExtra("STATISTICS_NAME", title);
                    intent.setClass(mContext, StatisticsActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Closing the loading dialog here ends the successful path that began in initView.
        LoadDialog.dismiss();
    }

    /**
     * Public with a single View parameter so it can be bound as an onClick handler from the
     * layout.
     */
    public void onBackEvent(View view) {
        finish();
    }

    /**
     * One table row: a label, the id forwarded on tap, and the count text, which caption rows use
     * for a column title.
     */
    private class PointBean {
        private String statisticsName;

        private String statisticsid;

        private String num;

        public String getStatisticsName() {
            return statisticsName;
        }

        public void setStatisticsName(String statisticsName) {
            this.statisticsName = statisticsName;
        }

        public String getStatisticsid() {
            return statisticsid;
        }

        public void setStatisticsid(String statisticsid) {
            this.statisticsid = statisticsid;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
