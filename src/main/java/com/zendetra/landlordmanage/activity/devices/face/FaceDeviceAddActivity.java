/*
 * Lets the user bind a device to a house. The caller's launch type picks the layout, the title,
 * the request code sent on submit and the manufacturer category. Manufacturers are fetched over
 * the network and shown in a list dialog whose rows each carry a DeviceTypeBean as their tag; the
 * picked bean is then kept as the tag of mTvllCS. For the face launch type, extra pickers store a
 * device type, a use type and a flag in string fields, and every picker reuses the single
 * deviceTypeDialog field that the selection handlers dismiss. onSubmitEvent checks these choices,
 * builds a parameter map with location, serial, manufacturer code and house id, and returns
 * RESULT_OK to the caller on success.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceTypeBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceDeviceAddActivity extends BaseActivity {
    /**
     * Launch types read from the launch_type extra. initView maps each one to a title, a request
     * code and a manufacturer category; LAUNCH_TYPE_FACE also selects its own layout and enables
     * the device-type, use-type and flag pickers.
     */
    public final static int LAUNCH_TYPE_YG = 0;
    public final static int LAUNCH_TYPE_MJ = 1;
    public final static int LAUNCH_TYPE_MS = 2;
    public final static int LAUNCH_TYPE_SXT = 3;
    public final static int LAUNCH_TYPE_ZHYD = 4;
    public final static int LAUNCH_TYPE_FACE = 5;


    TextViewLinearLayoutLeft mTvllTongYong;
    TextViewLinearLayoutLeft mTvllCS;
    EditTextLinearLayout mEtllSN;
    EditTextLinearLayout mEtllBZ;

    /**
     * Sent as the type parameter of the manufacturer query in onCSSelectEvent, so it decides which
     * manufacturers are offered.
     */
    String curDeviceCsType;
    /**
     * Request code used by onSubmitEvent for the bind call; set per launch type in initView and
     * left null for an unlisted launch type.
     */
    String appId;
    FaceDeviceAddActivity mContext;

    int curLaunchType;
    /**
     * Shared by every picker: each create or show method replaces it and each selection handler
     * dismisses it, so a selection handler relies on its own dialog having been opened first.
     */
    Dialog deviceTypeDialog;
    /**
     * Set to "10" just before the manufacturer list opens so that handler_list_item_select knows
     * the tapped row carries a DeviceTypeBean.
     */
    String clickMode = "";

    TextViewLinearLayoutLeft mTvllType;
    TextViewLinearLayoutLeft mTvllUseType;
    /**
     * Tag of the chosen device-type row. "0" shows both the use-type and flag rows, "2" shows only
     * the use-type row, and any other value shows only the flag row; onSubmitEvent runs different
     * checks for each.
     */
    String curFaceType;
    /**
     * Use type kept when the device type is "0"; the use type for type "2" goes to curRZHYUseType
     * instead, so the two never overwrite each other.
     */
    String curFaceUseType;
    String curRZHYUseType;
    /**
     * Tag from the two-button dialog, sent as isTy on submit when it is set.
     */
    String curTongYongType;


    /**
     * Starts this screen for a result with request code 10, so the caller sees RESULT_OK after a
     * successful bind. No houseId extra is added here, so the eId parameter is sent as null from
     * this overload.
     */
    public static void launch(Activity activity, int launchType) {
        Intent intent = new Intent(activity, FaceDeviceAddActivity.class);
        intent.putExtra("launch_type", launchType);
        activity.startActivityForResult(intent, 10);
    }

    public static void launch(Activity activity, int launchType, String houseId) {
        Intent intent = new Intent(activity, FaceDeviceAddActivity.class);
        intent.putExtra("launch_type", launchType);
        intent.putExtra("houseId", houseId);
        activity.startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            mEtllSN.setText(scanResult);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch type must be read before setContentView because it selects the layout, and
        // initView then looks up views that exist in that layout.
        getIntentData();

        if (curLaunchType == LAUNCH_TYPE_FACE) {
            setContentView(R.layout.activity_device_add_type_face);
        } else {
            setContentView(R.layout.activity_add_doorlock);
        }

        initView();
    }

    protected void getIntentData() {
        // A missing extra falls back to LAUNCH_TYPE_YG.
        curLaunchType = getIntent().getIntExtra("launch_type", LAUNCH_TYPE_YG);
    }


    /**
     * Sets the title, request code and manufacturer category for the launch type, then binds
     * views. An unlisted launch type leaves appId and curDeviceCsType null. In the face layout,
     * the use-type and flag rows start hidden and become visible only after a device type is
     * picked in onSelectKQDeviceTypevent.
     */
    protected void initView() {
        mContext = this;
        baiduInit();
        switch (curLaunchType) {
            case LAUNCH_TYPE_YG:
                initTitle("烟感绑定");
                appId = "004301";
                curDeviceCsType = "04";
                break;

            case LAUNCH_TYPE_MJ:
                initTitle("门禁绑定");
                curDeviceCsType = "02";
                appId = "004001";
                break;

            case LAUNCH_TYPE_MS:
                initTitle("门锁绑定");
                curDeviceCsType = "03";
                appId = "510001";
                break;

            case LAUNCH_TYPE_SXT:
                initTitle("摄像头绑定");
                curDeviceCsType = "camera";
                appId = "000007";
                break;

            case LAUNCH_TYPE_ZHYD:
                initTitle("智慧用电绑定");
                curDeviceCsType = "06";
                appId = "004501";
                break;

            case LAUNCH_TYPE_FACE:
                initTitle("设备绑定");
                curDeviceCsType = "01";
                appId = "410001";
                break;
        }

        if (curLaunchType == LAUNCH_TYPE_FACE) {
            mTvllType = findViewById(R.id.tvll_type);
            mTvllUseType = findViewById(R.id.tvll_usetype);
            mTvllTongYong = findViewById(R.id.tvll_tongyong);
            mTvllUseType.setVisibility(View.GONE);
            mTvllTongYong.setVisibility(View.GONE);
        }

        mTvllCS = findViewById(R.id.tvll_cs);

        mEtllSN = findViewById(R.id.etl_SN);
        mEtllBZ = findViewById(R.id.etl_bz);

        // A non-empty default_sn extra pre-fills the SN field; a later scan result still
        // overwrites it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("default_sn"))) {
            mEtllSN.setText(getIntent().getStringExtra("default_sn"));
        }
    }

    /**
     * Reuses a generic two-button layout with both buttons relabeled. onSelectHasOrNoEvent reads
     * the tapped view's tag, expecting "1" or "0".
     */
    public void createTongYongTypeDialog(View v) {
        View dview = LayoutInflater.from(this).inflate(R.layout.dialog_show_has_or_no, null);
        deviceTypeDialog = new Dialog(this, R.style.AlertDialog);
        ((TextView) dview.findViewById(R.id.btn_1)).setText("自动下发");
        ((TextView) dview.findViewById(R.id.btn_2)).setText("手动下发");
        deviceTypeDialog.setContentView(dview);
        deviceTypeDialog.setCancelable(true);
        deviceTypeDialog.show();
    }

    public void createDeviceTypeDialog(View v) {
        View dview = LayoutInflater.from(this).inflate(R.layout.dialog_show_face_type, null);
        deviceTypeDialog = new Dialog(this, R.style.AlertDialog);
        deviceTypeDialog.setContentView(dview);
        deviceTypeDialog.setCancelable(true);
        deviceTypeDialog.show();
    }

    /**
     * Does nothing until a device type has been picked, and opens a dialog only for types "0" and
     * "2". For "2" the same layout is reused with its three buttons relabeled; for "0" it is shown
     * as inflated.
     */
    public void createDeviceUseTypeDialog(View v) {
        if (curFaceType != null) {
            View dview = LayoutInflater.from(this).inflate(R.layout.dialog_show_face_usetype, null);
            if (TextUtils.equals("0", curFaceType)) {
                deviceTypeDialog = new Dialog(this, R.style.AlertDialog);
                deviceTypeDialog.setContentView(dview);
                deviceTypeDialog.setCancelable(true);
                deviceTypeDialog.show();
            } else if (TextUtils.equals("2", curFaceType)) {
                ((TextView) dview.findViewById(R.id.btn_1)).setText("登记租客");
                ((TextView) dview.findViewById(R.id.btn_2)).setText("登记工作人员");
                ((TextView) dview.findViewById(R.id.btn_3)).setText("通用");
                deviceTypeDialog = new Dialog(this, R.style.AlertDialog);
                deviceTypeDialog.setContentView(dview);
                deviceTypeDialog.setCancelable(true);
                deviceTypeDialog.show();
            }
        }
    }

    /**
     * Stores the tag as curTongYongType whatever its value; only "1" and "0" also update the row
     * label, so any other tag is kept with the label unchanged.
     */
    public void onSelectHasOrNoEvent(View view) {
        deviceTypeDialog.dismiss();
        String tag = (String) view.getTag();
        curTongYongType = tag;
        switch (curTongYongType) {
            case "1":
                mTvllTongYong.setText("自动下发");
                break;

            case "0":
                mTvllTongYong.setText("手动下发");
                break;
        }
    }

    /**
     * Picking a different device type clears the use types, the flag and their labels, so a choice
     * made for the previous type cannot be submitted with the new one. Example: going from "0" to
     * "2" drops curFaceUseType and curTongYongType and hides the flag row. Re-picking the same
     * type keeps them.
     */
    public void onSelectKQDeviceTypevent(View view) {
        deviceTypeDialog.dismiss();

        if (!TextUtils.equals(curFaceType, (String) view.getTag())) {
            mTvllUseType.setText("");
            mTvllTongYong.setText("");
            curFaceUseType = null;
            curRZHYUseType = null;
            curTongYongType = null;
        }

        String tag = (String) view.getTag();
        curFaceType = tag;
        if (TextUtils.equals("0", tag)) {
            mTvllType.setText("考勤");
            mTvllUseType.setVisibility(View.VISIBLE);
            mTvllTongYong.setVisibility(View.VISIBLE);

        } else if (TextUtils.equals("2", tag)) {
            mTvllType.setText("人证合一机");
            mTvllUseType.setVisibility(View.VISIBLE);
            mTvllTongYong.setVisibility(View.GONE);

        } else {
            mTvllType.setText("门禁机");
            mTvllUseType.setVisibility(View.GONE);
            mTvllTongYong.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The same tags "1" to "3" go to curFaceUseType when the type is "0" and to curRZHYUseType
     * otherwise; onSubmitEvent reads whichever field matches the current type.
     */
    public void onSelectDeviceUseTypevent(View view) {
        deviceTypeDialog.dismiss();
        if (TextUtils.equals("0", curFaceType)) {
            String tag = (String) view.getTag();
            curFaceUseType = tag;

            switch (curFaceUseType) {
                case "1":
                    mTvllUseType.setText("登记租客");
                    break;

                case "2":
                    mTvllUseType.setText("登记工作人员");
                    break;

                case "3":
                    mTvllUseType.setText("通用");
                    break;
            }

        } else {
            String tag = (String) view.getTag();
            curRZHYUseType = tag;

            switch (curRZHYUseType) {
                case "1":
                    mTvllUseType.setText("登记租客");
                    break;

                case "2":
                    mTvllUseType.setText("登记工作人员");
                    break;

                case "3":
                    mTvllUseType.setText("通用");
                    break;
            }
        }
    }

    /**
     * Request code 0 brings the scanned text back through onActivityResult.
     */
    public void onScanEvent(View view) {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        intent.putExtra("SHOW_INPUT_NUM_VIEW", true);
        startActivityForResult(intent, 0);
    }


    /**
     * Queries manufacturers with request "000013" for curDeviceCsType. With what 200 the JSON
     * result is parsed into a DeviceTypeBean list and shown only when it is not empty; with 300
     * the server message is toasted.
     */
    public void onCSSelectEvent(View view) {
        clickMode = "10";

        Map<String, String> map = new HashMap<>();
        map.put("type", curDeviceCsType);
        startNetworkRequest("000013", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<DeviceTypeBean> doorClockBindInfoList = (List<DeviceTypeBean>) stringToJsonObject(result,
                                new TypeToken<List<DeviceTypeBean>>() {
                                }.getType());
                        if (ObjectUtil.isNotEmpty(doorClockBindInfoList)) {
                            showDeviceTypeDialog(mContext, "请选择类型", doorClockBindInfoList);
                        }
                        break;

                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * Manufacturer rows arrive here with their DeviceTypeBean as tag, set in showDeviceTypeDialog.
     * The bean is stored as the tag of mTvllCS, which onSubmitEvent reads back as the chosen
     * manufacturer.
     */
    public void handler_list_item_select(View view) {
        deviceTypeDialog.dismiss();
        switch (clickMode) {
            case "10":
                DeviceTypeBean deviceType = (DeviceTypeBean) view.getTag();
                if (deviceType != null) {
                    mTvllCS.setText(deviceType.getName());
                    mTvllCS.setTag(deviceType);
                }
                break;
        }
    }


    /**
     * Checks run in order: manufacturer, non-empty trimmed SN, then, for the face launch type, a
     * device type and its dependent choices. The first gap shows a toast and stops before any
     * request is sent. Type "1" needs only the flag, and type "2" needs only its use type.
     */
    public void onSubmitEvent(View view) {
        DeviceTypeBean cs = (DeviceTypeBean) mTvllCS.getTag();
        if (cs == null) {
            toast("请选择厂商");

        } else {
            String imei = mEtllSN.getText().toString().trim();
            if (TextUtils.isEmpty(imei)) {
                toast("请输入设备的SN码");

            } else {
                if (curLaunchType == LAUNCH_TYPE_FACE && TextUtils.isEmpty(curFaceType)) {
                    toast("请选择设备类型");
                    return;
                }
                if (TextUtils.equals("0", curFaceType)) {
                    if (TextUtils.isEmpty(curFaceUseType)) {
                        toast("请选择使用类型");
                        return;
                    }
                    if (TextUtils.isEmpty(curTongYongType)) {
                        toast("请选择是否自动下发");
                        return;
                    }
                } else if (TextUtils.equals("1", curFaceType)) {
                    if (TextUtils.isEmpty(curTongYongType)) {
                        toast("请选择是否自动下发");
                        return;
                    }
                } else if (TextUtils.equals("2", curFaceType)) {
                    if (TextUtils.isEmpty(curRZHYUseType)) {
                        toast("请选择使用类型");
                        return;
                    }
                }
                // Stays "00" unless the launch type is face, where the chosen device-type tag is
                // sent instead.
                String type = "00";
                Map<String, Object> map = new HashMap<>();

                // Without a location fix, lng and lat are both sent as "0".
                if (mLatLng != null) {
                    map.put("lng", String.valueOf(mLatLng.longitude));
                    map.put("lat", String.valueOf(mLatLng.latitude));
                } else {
                    map.put("lng", "0");
                    map.put("lat", "0");
                }


                // Type "1" adds neither use-type key. isTy is added whenever a flag was picked;
                // for type "2" it stays unset, because that type's flag row is hidden and
                // switching type clears the flag.
                if (curLaunchType == LAUNCH_TYPE_FACE) {
                    type = curFaceType;
                    if (TextUtils.equals("0", curFaceType)) {
                        if (TextUtils.isEmpty(curFaceUseType)) {
                            toast("请选择使用类型");
                            return;
                        } else {
                            map.put("useType", curFaceUseType);
                        }
                    } else if (TextUtils.equals("2", curFaceType)) {
                        if (TextUtils.isEmpty(curRZHYUseType)) {
                            toast("请选择使用类型");
                            return;
                        } else {
                            map.put("rzhyType", curRZHYUseType);
                        }
                    }
                    if (!TextUtils.isEmpty(curTongYongType)) {
                        map.put("isTy", curTongYongType);
                    }
                }

                // These three launch types send the serial under the key sn; the others send it as
                // imei.
                if (curLaunchType == LAUNCH_TYPE_MS || curLaunchType == LAUNCH_TYPE_MJ || curLaunchType == LAUNCH_TYPE_FACE) {
                    map.put("sn", imei);
                } else {
                    map.put("imei", imei);
                }

                map.put("factory", cs.getCode());
                map.put("type", type);
                map.put("name", mEtllBZ.getText().toString());

                // Null when the screen was launched without a houseId extra.
                map.put("eId", getIntent().getStringExtra("houseId"));

                LoadDialog.show(this);
                // With what 200 the caller gets RESULT_OK and this screen closes; with 300 the
                // form stays filled so the user can retry.
                startNetworkRequest(appId, map, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        Bundle bundle = msg.getData();
                        LoadDialog.dismiss();
                        switch (msg.what) {
                            case 200:
                                toast(bundle.getString("msg"));
                                setResult(RESULT_OK);
                                finish();
                                break;

                            case 300:
                                toast(bundle.getString("msg"));
                                break;
                        }
                    }
                });
            }
        }
    }


    /**
     * 显示厂商选择列表
     */
    private void showDeviceTypeDialog(Context context, String title, List<DeviceTypeBean> list) {
        // Builds one row per non-null bean, each tagged with its bean for
        // handler_list_item_select, and creates the dialog only for a non-empty list.
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout tenantListView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
            LinearLayout ll_show_part = (LinearLayout) tenantListView.findViewById(R.id.ll_list_item);
            ((TextView) tenantListView.findViewById(R.id.tv_list_title)).setText(title);
            for (int index = 0; index < list.size(); index++) {
                DeviceTypeBean bean = list.get(index);
                if (bean != null) {
                    RelativeLayout rl_part_once = (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);
                    TextView tv_temp = rl_part_once.findViewById(R.id.tv_content);
                    tv_temp.setText(bean.getName());
                    rl_part_once.setTag(bean);

                    //加载控件属性
                    tv_temp.setTextSize(18);
                    tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
                    tv_temp.setPadding(8, 8, 8, 8);

                    ll_show_part.addView(rl_part_once);
                }
            }
            deviceTypeDialog = new Dialog(context, R.style.AlertDialog);
            deviceTypeDialog.setContentView(tenantListView);
            deviceTypeDialog.show();
        }
    }
}
