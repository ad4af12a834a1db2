/*
 * Shows the details of one camera alarm and a list of people to contact about it, and lets the
 * user dial them, view the camera or map location, and mark the alarm handled or cancelled. The
 * alarm ID arrives as an intent extra. initView uses it to fetch the alarm detail, and
 * handlerCameraInfoData then shows the detail, puts the alarm's own contact first in mList and
 * requests tenant rows. Pull-to-refresh and load-more both go through onLoad, which moves the
 * shared page counter and repeats the tenant request. Each network call reports back through a
 * Handler whose msg.what carries the outcome.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.SmokeAlarmPeopleAdapter;
import com.zendetra.landlordmanage.bean.CameraAlarmInfo;
import com.zendetra.landlordmanage.bean.RoomRentMsg;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.bean.response.ResRoomRentMsg;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the list listener so the pull-down and pull-up gestures on the people list call
 * onRefresh and onLoadMore.
 */
public class CameraAlarmActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Backs the adapter directly: index 0 is the alarm contact and tenant rows follow, so every
     * change must be followed by notifyDataSetChanged.
     */
    private List<RoomRentMsg> mList = new ArrayList<>();
    private SmokeAlarmPeopleAdapter adapter;
    /**
     * Extra key that getIntentData reads the alarm ID from.
     */
    public static final String ID = "ID";

    /**
     * Created in the constructor, so it posts to the thread that builds the activity; the refresh
     * and load-more delays run on it.
     */
    private Handler mHandler;
    private TextView timeView, fireDescribeView, wordDescribeView;

    private CameraAlarmInfo cameraAlarmInfo;
    /**
     * Kept apart from mList so onRefresh can put the contact back at the top after clearing the
     * list.
     */
    private RoomRentMsg alarmContact;
    private String id, houseId, roomId;

    private Activity mContext;
    private PullToRefreshSwipeMenuListView peopleListView;

    public CameraAlarmActivity() {
        mHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm);
        BaseApplication.getInstance().addActivity(this);
        mContext = this;
        initTitle("摄像头报警信息");
        getIntentData();
        baiduInit();
        initView();
    }

    /**
     * Leaves id null when there are no extras, and initView then skips the detail request
     * entirely.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            id = bundle.getString(ID);
        }
    }

    public void onCloseEvent(View view) {
        this.finish();
    }

    /**
     * 查看摄像头
     *
     * @param view
     */
    public void onCheckCameraEvent(View view) {
        // houseId is only filled once the detail response has been handled, so taps before then do
        // nothing.
        if (StringUtils.isNotBlank(houseId)) {
            Bundle bundle = new Bundle();
            bundle.putString("HOUSE_ID", houseId);
            bundle.putBoolean("SMOKE_ALARM", true);
            ChangeActivityFunc.enter_activity_slide(mContext, CameraListActivity.class, bundle);
        }
    }

    /**
     * 查看位置信息
     *
     * @param view
     */
    public void onCheckAddressEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, AlarmMapActivity.class);
        // Before the detail response arrives this object holds only the ID, and it stays null if
        // no ID extra was given.
        intent.putExtra("CAMERA_ALARM_INFO", cameraAlarmInfo);
        startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    private void initView() {
        peopleListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.people_list);
        timeView = (TextView) findViewById(R.id.tv_time);
        fireDescribeView = (TextView) findViewById(R.id.tv_fire_describe);
        wordDescribeView = (TextView) findViewById(R.id.tv_word_describe);

        adapter = new SmokeAlarmPeopleAdapter(mContext, mList);
        peopleListView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        peopleListView.setPullRefreshEnable(true);
        peopleListView.setPullLoadEnable(true);
        peopleListView.setXListViewListener(this);
        // The loading dialog shown here is dismissed by this handler and again by the tenant
        // request's handler.
        if (StringUtils.isNotBlank(id)) {
            LoadDialog.show(mContext);
            cameraAlarmInfo = new CameraAlarmInfo();
            cameraAlarmInfo.setId(id);
            startNetworkRequest("600008", cameraAlarmInfo, new Handler() {
                @Override
                @SuppressLint("InflateParams")
                public void handleMessage(Message msg) {
                    LoadDialog.dismiss();
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        // sendMessage发送过来的结果
                        case 200:
                            String result = bundle.getString("result");
                            // A 200 message carries the JSON text under "result"; any other code
                            // only closes the dialog.
                            cameraAlarmInfo = (CameraAlarmInfo) stringToJsonObject(result, new TypeToken<CameraAlarmInfo>() {
                            }.getType());
                            // If parsing yields null, nothing is displayed and no tenant request
                            // is made.
                            if (null != cameraAlarmInfo) {
                                handlerCameraInfoData();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 拨打电话
     */
    public void onCallEvent(View v) {
        // The row view's tag holds its position in mList, so position 0 dials the alarm contact.
        Integer pos = (Integer) v.getTag();
        RoomRentMsg model = mList.get(pos);
        if (StringUtils.isNotBlank(model.getMobile())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getMobile()));
            startActivity(intent);
        }
    }

    /**
     * 处理
     *
     * @param view
     */
    public void onConfirmEvent(View view) {
        SmokeAlarmInfo smokeAlarmInfo = new SmokeAlarmInfo();
        // Relies on cameraAlarmInfo having been set in initView, which only happens when an ID
        // extra was present.
        smokeAlarmInfo.setId(cameraAlarmInfo.getId());
        smokeAlarmInfo.setStatus("02");
        startNetworkRequest("500009", smokeAlarmInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // sendMessage发送过来的结果
                    case 200:
                        toast("处理成功");
                        finish();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        });
    }

    /**
     * 取消
     *
     * @param view
     */
    @SuppressLint("HandlerLeak")
    public void onCancelEvent(View view) {
        SmokeAlarmInfo smokeAlarmInfo = new SmokeAlarmInfo();
        smokeAlarmInfo.setId(cameraAlarmInfo.getId());
        smokeAlarmInfo.setStatus("01");
        // Uses a different API ID and status code from onConfirmEvent; both close the screen on
        // 200 and show the server's "msg" on 300.
        startNetworkRequest("003009", smokeAlarmInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    // sendMessage发送过来的结果
                    case 200:
                        toast("解除报警成功");
                        finish();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        });
    }

    @Override
    public void onRefresh() {
        // Waits 1000 ms before resetting, then finishes through onLoad like a load-more.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                // Resetting to 0 lets onLoad increment back to page 1: 0 becomes 1 and the tenant
                // request runs again.
                page = 0;
                mList.clear();
                // Puts the alarm contact back at the top so a refresh does not drop it.
                if (null != alarmContact) {
                    mList.add(alarmContact);
                }
                adapter.notifyDataSetChanged();
                maxPage = false;
                peopleListView.setPullLoadEnable(true);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Only advances the page through onLoad, so nothing is fetched while maxPage is
                // true.
                onLoad();
            }
        }, 1000);
    }

    /**
     * 更新刷新时间并加载下一页
     */
    private void onLoad() {
        peopleListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        // Before the detail has loaded there is nothing to query, so only the pull indicators are
        // stopped.
        if (null == cameraAlarmInfo) {
            peopleListView.stopRefresh();
            peopleListView.stopLoadMore();
            return;
        }
        if (!maxPage) {
            page++;
            requestTenantsData();
        }
    }

    /**
     * 处理摄像头的信息
     */
    private void handlerCameraInfoData() {
        // Both description lines show the same getInfoRemark value under different labels.
        timeView.setText("时间：" + cameraAlarmInfo.getAddDate());
        fireDescribeView.setText("火情描述:" + cameraAlarmInfo.getInfoRemark());
        wordDescribeView.setText("文字描述:" + cameraAlarmInfo.getInfoRemark());
        // houseId must be set before requestTenantsData runs, because the request model copies it.
        houseId = cameraAlarmInfo.getHouseId();
        RoomRentMsg roomRentMsg = new RoomRentMsg();
        roomRentMsg.setOwer(cameraAlarmInfo.getName());
        roomRentMsg.setMobile(cameraAlarmInfo.getMobile());
        alarmContact = roomRentMsg;
        // The contact row goes in before any tenant rows, which keeps it at index 0.
        mList.add(roomRentMsg);
        requestTenantsData();
    }

    @SuppressLint("HandlerLeak")
    private void requestTenantsData() {
        String apiId = "600301";
        // When this condition holds, the other API ID is used and the room ID is taken from
        // getExampleId, so that request also carries a room.
        if (StringUtils.isNotBlank(cameraAlarmInfo.getSmokeType()) || "01".equals(cameraAlarmInfo.getSmokeType())) {
            apiId = "600303";
            roomId = cameraAlarmInfo.getExampleId();
        }
        RoomRentMsg model = new RoomRentMsg();
        // The check reads cameraAlarmInfo but the value copied is the houseId field set in
        // handlerCameraInfoData.
        if (StringUtils.isNotBlank(cameraAlarmInfo.getHouseId()))
            model.setHouseId(houseId);
        if (StringUtils.isNotBlank(roomId))
            model.setRoomId(roomId);
        startNetworkRequest(apiId, model, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    // sendMessage发送过来的结果
                    case 200:
                        String result = bundle.getString("result");
                        ResRoomRentMsg resRoomRentMsg = (ResRoomRentMsg) stringToJsonObject(result, new TypeToken<ResRoomRentMsg>() {
                        }.getType());
                        if (null != resRoomRentMsg && ObjectUtil.isNotEmpty(resRoomRentMsg.getData())) {
                            mList.addAll(resRoomRentMsg.getData());
                            adapter.notifyDataSetChanged();
                            // A short page means no more rows: with pagesize 10 and 4 rows
                            // returned, pull-to-load is turned off. An empty or unparsable
                            // response turns it off as well.
                            if (resRoomRentMsg.getData().size() < pagesize) {
                                peopleListView.setPullLoadEnable(false);
                            }
                        } else {
                            peopleListView.setPullLoadEnable(false);
                        }
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        // A failed load rolls the counter back so the same page is asked for next
                        // time: page 3 fails and becomes 2, while page 1 stays at 1.
                        if (page > 1) {
                            page--;
                        }
                        break;
                    default:
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
                // Runs for every outcome, so the refresh and load-more indicators always stop once
                // a response arrives.
                peopleListView.stopRefresh();
                peopleListView.stopLoadMore();
            }
        });
    }

}
