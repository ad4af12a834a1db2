/*
 * Shows the smoke detectors of one house or room as a pull-to-refresh list and lets the user bind,
 * unbind and open them. Every list load goes through requestDeviceData, which appends results to
 * mList, the list the adapter displays. onRefresh, reload and the search key start again from an
 * empty list, while onLoadMore asks for one more page. Binding is a chain: onBindEvent, then a
 * device type picked in handler_list_item_select, then a QR scan, then onActivityResult, then
 * postBindSmoke, then the detail screen, and its return triggers a reload.
 */
package com.zendetra.landlordmanage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaojin.mylistview.PullToRefreshSwipeMenuListView;
import com.xiaojin.mylistview.pulltorefresh.RefreshTime;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.adapter.DeviceAdapter;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.bean.DeviceTypeBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.SmokeInfo;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmokeListActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /**
     * Extra keys read by getIntentData; any of the three may be absent, leaving the matching field
     * null.
     */
    public static final String HOUSE_ID = "HOUSE_ID";
    public static final String HOUSE_DETAIL = "HOUSE_DETAIL";
    public static final String ROOM_DETAIL = "ROOM_DETAIL";
    private EditText ed_keyword;
    private PullToRefreshSwipeMenuListView deviceListView;
    private DeviceAdapter adapter;
    /**
     * The adapter is built over this same list, so it is only cleared and appended in place and
     * then notifyDataSetChanged is called; replacing the reference would detach the adapter.
     */
    private List<DeviceBean> mList = new ArrayList<>();
    /**
     * Posts the pull-refresh and load-more work one second after the gesture.
     */
    private Handler mHandler = new Handler();
    private Activity mContext;
    private String houseId;
    /**
     * Set when a type is picked and read later in onActivityResult, so it is saved in the instance
     * state to survive recreation while the scanner is open.
     */
    private DeviceTypeBean currentDeviceType;
    private HouseDetailBean houseDetail;
    private RoomDetailBean roomDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentDeviceType = (DeviceTypeBean) savedInstanceState.getSerializable("CURRENT_DEVICE_TYPE");
        }
        setContentView(R.layout.activity_devices_map);
        BaseApplication.getInstance().addActivity(this);

        mContext = this;
        getIntentData();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("CURRENT_DEVICE_TYPE", currentDeviceType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is the scanner started from handler_list_item_select; a cancelled scan
        // falls through without binding.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String result = extras.getString("result");
            // The scanned text and the type code are joined with a semicolon, e.g. a scan "X1"
            // with code "C" becomes "X1;C", which is sent as the QR code.
            result += ";" + currentDeviceType.getCode();
            postBindSmoke(result);
        }
        // Request code 1 is the detail screen opened after a bind; the list is reloaded whatever
        // its result code.
        if (requestCode == 1) {
            reload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            houseId = bundle.getString(HOUSE_ID);
            houseDetail = (HouseDetailBean) bundle.getSerializable(HOUSE_DETAIL);
            roomDetail = (RoomDetailBean) bundle.getSerializable(ROOM_DETAIL);
        }
    }

    private void initView() {
        initTitle("烟感信息");
        ed_keyword = (EditText) findViewById(R.id.et_keyword);
        ed_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean b = false;
                // A search starts over: the paging flags are reset and the list is emptied before
                // requestDeviceData reads the keyword box.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    maxPage = false;
                    page = 1;
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    LoadDialog.show(mContext);
                    requestDeviceData();
                    b = true;
                }
                return b;
            }
        });

        // Shows the bind control that invokes onBindEvent.
        findViewById(R.id.tv_bind).setVisibility(View.VISIBLE);

        deviceListView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.pflv_device);
        adapter = new DeviceAdapter(mContext, mList);
        deviceListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        deviceListView.setPullRefreshEnable(true);// 设置是否可以下拉刷新
        deviceListView.setPullLoadEnable(true);// 设置是否可以上拉加载
        deviceListView.setXListViewListener(this);//注册刷新/加载回调

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The list view's positions run one ahead of mList, so position 1 opens mList
                // index 0.
                startActivity(new Intent(mContext, SmokeInfoActivity.class).putExtra("SMOKE_INFO", (Serializable) mList.get(position - 1)));
            }
        });
        adapter.notifyDataSetChanged();
        // Initial load, made without the loading dialog.
        requestDeviceData();
    }

    /**
     * 绑定设备
     */
    public void onBindEvent(View view) {
        // Without a house id the bind flow is not started.
        if (StringUtils.isNotBlank(houseId))
            getDeviceTypeData("smoke");
    }

    /**
     * 解绑烟感设备
     */
    public void onUnBindSmokeEvent(View view) {
        // The tapped view's tag must carry the DeviceBean to unbind; with no tag nothing happens.
        final DeviceBean bean = (DeviceBean) view.getTag();
        if (bean != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("提示")
                    .setMessage("确定解绑该烟感！")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postUnBindSmoke(bean);
                        }
                    }).setNeutralButton("否", null)
                    .setCancelable(true);
            builder.show();
        }
    }

    /**
     * 解绑烟感
     */
    @SuppressLint("HandlerLeak")
    private void postUnBindSmoke(DeviceBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("id", bean.getId());
        this.startNetworkRequest("500005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle bundle = msg.getData();
                // The loading dialog is dismissed before either response branch runs.
                LoadDialog.dismiss();
                switch (msg.what) {
                    // Code 200 shows the server message and reloads from page 1, so the unbound
                    // device disappears; code 300 only shows the message and stops the list
                    // indicators.
                    case 200:
                        toast(bundle.getString("msg"));
                        reload();
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        deviceListView.stopRefresh();
                        deviceListView.stopLoadMore();
                        break;
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void requestDeviceData() {

        Map<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        // The type is always "00"; the keyword is sent as an address filter only when it is not
        // blank.
        map.put("type", "00");
        String keyword = ed_keyword.getText().toString();
        if (StringUtils.isNotBlank(keyword)) {
            map.put("address", keyword);
        }
        this.startNetworkRequest("500002", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        try {
                            String result = bundle.getString("result");
                            // A response shaped as an object is unwrapped to its data field.
                            // Otherwise the whole result is parsed as the device array.
                            if (result.trim().startsWith("{")) {
                                result = new JSONObject(bundle.getString("result")).getString("data");
                            }
                            List<DeviceBean> deviceBeanList = (List<DeviceBean>) stringToJsonObject(result, new TypeToken<List<DeviceBean>>() {
                            }.getType());
                            // Results are appended, not replaced, so load-more pages accumulate in
                            // mList.
                            if (ObjectUtil.isNotEmpty(deviceBeanList)) {
                                mList.addAll(deviceBeanList);
                                adapter.notifyDataSetChanged();
                                // A page shorter than 10 items disables load-more, e.g. 7 items
                                // back means no further pull-up; an empty result does the same and
                                // shows a no-data toast.
                                if (deviceBeanList.size() < 10)
                                    deviceListView.setPullLoadEnable(false);
                            } else {
                                toast("暂无数据");
                                deviceListView.setPullLoadEnable(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (page > 1) {
                                page--;
                            }
                        }
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        // Code 300 applies the same page rollback.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
                // Runs after every response code so the refresh and load-more spinners and the
                // loading dialog never stay up.
                deviceListView.stopRefresh();
                deviceListView.stopLoadMore();
                LoadDialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {

        // Stores the current time in "MM-dd HH:mm" form as the last refresh time, then reloads
        // from page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
                reload();
            }
        }, 1 * 1000);
    }

    @Override
    public void onLoadMore() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1 * 1000);
    }

    /** Restarts the list from page 1; onLoad increments page before requesting. */
    private void reload() {
        page = 0;
        mList.clear();
        adapter.notifyDataSetChanged();
        maxPage = false;
        // Re-enables load-more, which an earlier short or empty page may have turned off.
        deviceListView.setPullLoadEnable(true);
        onLoad();
    }

    private void onLoad() {

        // Shows the last refresh time stored by onRefresh.
        deviceListView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        // While maxPage is true no request is sent and page is left unchanged.
        if (!maxPage) {
            page++;
            requestDeviceData();
        }
    }

    /**
     * 房间绑定智能烟感
     */
    @SuppressLint("HandlerLeak")
    private void postBindSmoke(String result) {

        UserBean user = BaseApplication.getInstance().getUser_2();
        SmokeInfo bean = new SmokeInfo();
        bean.setHouseId(houseId);
        // A room detail makes this a room-level bind with type "01"; otherwise the house detail id
        // is used with type "00".
        if (roomDetail != null) {//房间级设备绑定字段
            bean.setExampleId(roomDetail.getId());
            bean.setType("01");//房间类型
        } else {//独栋级设备绑定字段
            bean.setExampleId(houseDetail.getId());
            bean.setType("00");//独栋楼类型
        }
        bean.setName(user.getName());
        // houseDetail is dereferenced in both branches, so the house detail extra must be present
        // for a bind.
        bean.setOrgCode(houseDetail.getOrgCode());//房东机构编号
        bean.setOrgName(houseDetail.getOrgName());//房东机构名称
        bean.setMobile(houseDetail.getOwnerMobile());//手机号
        bean.setAddress(houseDetail.getAddress());//地址
        bean.setOrgId(houseDetail.getOrgPid());
        bean.setQrCode(result);
        // Coordinates are sent only when mLatLng is available.
        if (mLatLng != null) {
            bean.setLat(mLatLng.latitude + "");
            bean.setLng(mLatLng.longitude + "");
        }
        this.startNetworkRequest("500004", bean, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        SmokeInfo smokeInfo = (SmokeInfo) stringToJsonObject(result, new TypeToken<SmokeInfo>() {
                        }.getType());
                        // A parsed SmokeInfo opens the detail screen with request code 1, whose
                        // return reloads this list.
                        if (smokeInfo != null) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, HouseSmokeDetailActivity.class);
                            intent.putExtra("SMOKE_INFO", smokeInfo);
                            startActivityForResult(intent, 1);
                        }
                        // The toast is shown even when the result did not parse into a SmokeInfo.
                        toast("绑定成功！");
                        break;
                    case 300:
                        String msgs = bundle.getString("msg");
                        toast(msgs);
                        break;
                }
            }
        });
    }

    public void handler_list_item_select(View view) {
        // The tapped type item carries its DeviceTypeBean in the tag; the scanner starts only when
        // one is present.
        currentDeviceType = (DeviceTypeBean) view.getTag();
        deviceTypeDialogDismiss();
        if (currentDeviceType != null) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            startActivityForResult(intent, 0);
        }
    }
}
