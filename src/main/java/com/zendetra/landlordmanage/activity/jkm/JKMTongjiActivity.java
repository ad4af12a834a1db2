/*
 * Shows, for one house, how many tenants hold each health-code colour, how many have no code, and
 * when the figures were last checked. onCreate reads house_id, relabels the title bar's tv_enter
 * view as a refresh action and queries at once; handler_enter repeats the query. Tapping a count
 * opens JKMPeosonListActivity, using that view's tag as the code type.
 */
package com.zendetra.landlordmanage.activity.jkm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.JKMCount;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 健康码统计
 */
public class JKMTongjiActivity extends BaseActivity {

    TextView mGreenTv, mYellowTv, mRedTv, mNoneTv, mTimeTv;
    /**
     * Read once in onCreate and reused by every query and every list launch.
     */
    String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        houseId = getIntent().getStringExtra("house_id");
        setContentView(R.layout.activity_jkm_tongji);
        initTitle("健康码统计");
        TextView btnRefresh = (TextView) findViewById(R.id.tv_enter);
        // tv_enter is relabelled 刷新 (refresh) and made visible; handler_enter runs the query
        // again.
        btnRefresh.setText("刷新");
        btnRefresh.setVisibility(View.VISIBLE);
        mGreenTv = findViewById(R.id.green);
        mYellowTv = findViewById(R.id.yellow);
        mRedTv = findViewById(R.id.red);
        mNoneTv = findViewById(R.id.none);
        mTimeTv = findViewById(R.id.time);
        query();
    }

    private void query() {
        LoadDialog.show(this);
        Map<String, String> map = new HashMap<>();
        // The house id is sent under the key id; a missing extra sends null.
        map.put("id", houseId);
        startNetworkRequest("710005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                String result;
                switch (msg.what) {
                    case 200:
                        result = bundle.getString("result");
                        // The counts are parsed from the bundle's result field, not extra.
                        JKMCount jKMCount = (JKMCount) stringToJsonObject(result, new TypeToken<JKMCount>() {
                        }.getType());
                        if (jKMCount != null) {
                            // Every non-negative count is written, so a count of zero replaces
                            // any number left in the view by an earlier refresh.
                            if (jKMCount.getRedCount() >= 0) {
                                mRedTv.setText(jKMCount.getRedCount() + "人");
                            }
                            if (jKMCount.getGreenCount() >= 0) {
                                mGreenTv.setText(jKMCount.getGreenCount() + "人");
                            }
                            if (jKMCount.getYellowCount() >= 0) {
                                mYellowTv.setText(jKMCount.getYellowCount() + "人");
                            }
                            if (jKMCount.getZsbCount() >= 0) {
                                mNoneTv.setText(jKMCount.getZsbCount() + "人");
                            }
                            // getYjsj is put into the notice exactly as returned. The notice
                            // states that each house's tenant codes may be queried or updated only
                            // once a day.
                            mTimeTv.setText("注意：\n以上健康码最新查询时间截至" + jKMCount.getYjsj() + "每户出房租房租客健康码仅限一日一次查询或更新。");
                        }
                        break;
                    case 300:
                        // An error only shows a message; counts from an earlier successful query
                        // stay on screen.
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * 刷新
     */
    public void handler_enter(View view) {
        query();
    }

    /**
     * 人员列表
     */
    public void queryList(View view) {
        // The tag must be a String. Tags "1" to "4" pick the green, yellow, red and no-code
        // titles. Any other string leaves the title unset but still opens the list with that type.
        String tag = (String) view.getTag();
        Intent intent = new Intent(this, JKMPeosonListActivity.class);
        switch (tag) {
            case "1":
                intent.putExtra("title", "绿码人员列表");
                break;
            case "2":
                intent.putExtra("title", "黄码人员列表");
                break;
            case "3":
                intent.putExtra("title", "红码人员列表");
                break;
            case "4":
                intent.putExtra("title", "无码人员列表");
                break;
        }
        intent.putExtra("house_id", houseId);
        // The same tag is passed on as type, which the list screen sends as jkmType.
        intent.putExtra("type", tag);
        startActivity(intent);
    }
}
