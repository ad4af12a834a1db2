/*
 * Sends a door's opening-delay setting to the server. The door id comes from the launching
 * intent's extras under DOOR_ID. onSettingEvent posts that id together with the seek bar's value,
 * showing a loading dialog until the handler receives a reply.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.xw.repo.BubbleSeekBar;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

public class DoorSettingActivity extends BaseActivity {

    private Activity mContext;

    public static final String DOOR_ID = "DOOR_ID";
    private BubbleSeekBar timeView;
    /**
     * Null when the intent has no extras or no DOOR_ID entry; the request then carries a null "id"
     * value.
     */
    private String doorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_setting);
        BaseApplication.getInstance().addActivity(this);

        mContext = this;

        // Must run before any click can reach onSettingEvent, so that doorId is already set when
        // the request map is built.
        getIntentData();

        initView();
    }

    /**
     * 接收传递的数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doorId = bundle.getString(DOOR_ID);
        }
    }

    private void initView() {
        initTitle("开门延迟设置");
        timeView = findViewById(R.id.sb_time);
    }

    public void onSettingEvent(View view) {
        // The bar's current integer progress is sent as the delay, turned into a decimal string,
        // so 5 becomes "5".
        int time = timeView.getProgress();
        Map<String, String> map = new HashMap<>();
        map.put("id", doorId);
        map.put("doorTime", time + "");
        LoadDialog.show(mContext);
        startNetworkRequest("900015", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Dismissed before the switch so the dialog closes for every reply code, including
                // codes that are neither 200 nor 300.
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200: {
                        toast("设置成功");
                        // On success the screen closes and control returns to whatever launched
                        // it.
                        finish();
                        break;
                    }
                    case 300: {
                        // 请求失败
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    }
                }
            }
        });
    }
}
