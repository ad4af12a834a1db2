/*
 * Lists the charging piles for one house. It reads the house from the intent, sizes the top
 * picture to the screen width, and requests the piles by the house address. The server answer
 * arrives in an anonymous Handler, which parses its "data" field into ChargingPileBean objects and
 * appends them to the list that backs the adapter.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.ChargingPileAdapter;
import com.zendetra.landlordmanage.bean.ChargingPileBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充电桩列表
 */

public class ChargingPileListActivity extends BaseActivity {
    private Activity mContext;
    /**
     * Intent extra key for the HouseDetailBean whose address is sent in the request.
     */
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";

    private ListView chargingPileView;
    /**
     * Shared with the adapter; new results are appended to this same list, so the adapter shows
     * them after notifyDataSetChanged.
     */
    private List<ChargingPileBean> chargingPileList;
    private ChargingPileAdapter adapter;

    private HouseDetailBean houseDetail;
    private String scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_pile);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        getIntentData();
        initView();
    }

    // 获取intent参数
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            houseDetail = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
        }
    }

    // 初始化界面控件
    private void initView() {
        initTitle("充电桩列表");
        RelativeLayout topPicView = ((RelativeLayout) findViewById(R.id.rl_top));
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPicView.getLayoutParams();
        // Keeps the top area at a 1920:520 ratio of the screen width, and multiplying before
        // dividing limits integer rounding: a width of 1080 gives 561600 / 1920 = 292 pixels.
        params.height = 520 * width / 1920;
        topPicView.setLayoutParams(params);

        chargingPileView = (ListView) findViewById(R.id.lv_charging_pile);
        findViewById(R.id.tv_bind).setVisibility(View.GONE);
        chargingPileList = new ArrayList<ChargingPileBean>();
        adapter = new ChargingPileAdapter(mContext, chargingPileList);
        chargingPileView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // requestData reads houseDetail, so it has to run after getIntentData.
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @SuppressLint("HandlerLeak")
    private void requestData() {
        LoadDialog.show(mContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("address", houseDetail.getAddress());
        // Request code "120001" carries the address as its only parameter; the Handler, created on
        // the main thread, handles what 200 and 300 there.
        startNetworkRequest("120001", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        JSONObject json = null;
                        try {
                            json = new JSONObject(bundle.getString("result"));
                            String result = json.getString("data");
                            List<ChargingPileBean> list = (List<ChargingPileBean>) stringToJsonObject(result, new TypeToken<List<ChargingPileBean>>() {
                            }.getType());
                            // A null or empty list leaves the shown list unchanged; the loading
                            // dialog is dismissed on every path, including a parse failure.
                            if (list != null && list.size() != 0) {
                                chargingPileList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            LoadDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadDialog.dismiss();
                            toast("数据解析失败");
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
}
