/*
 * Binds a new device by its serial code. The caller launches the screen with a launch type, which
 * sets the title, the device class used to list types, and the request code used on save. The user
 * picks a type from a dialog that onCSSelectEvent fills, then types or scans the SN. onSubmitEvent
 * sends both with the location and a remark. A successful save sets RESULT_OK and closes the
 * screen, so the launching activity learns of it through its result.
 */
package com.zendetra.landlordmanage.activity.devices;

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
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加设备
 */

public class DeviceAddActivity extends BaseActivity {

    /**
     * Launch types are read from the "launch_type" extra. initView handles MJ and SXT, and
     * onSubmitEvent sends "sn" rather than "imei" for MS and MJ.
     */
    public static final int LAUNCH_TYPE_YG = 0;
    public static final int LAUNCH_TYPE_MJ = 1;
    public static final int LAUNCH_TYPE_MS = 2;
    public static final int LAUNCH_TYPE_SXT = 3;
    public static final int LAUNCH_TYPE_ZHYD = 4;//智慧用电

    /**
     * Opens the screen for a house, with request code 0, so the caller gets this screen's result.
     */
    public static void launch(Activity context, int launchType, HouseDetailBean mHouseDetail) {
        Intent intent = new Intent(context, DeviceAddActivity.class);
        intent.putExtra("launch_type", launchType);
        intent.putExtra("house_detail", mHouseDetail);
        context.startActivityForResult(intent, 0);
    }

    //扫码进入
    public static void launch(Activity context, int launchType, String sn) {
        // The scanned SN travels as "default_sn", and initView puts it into the SN field.
        Intent intent = new Intent(context, DeviceAddActivity.class);
        intent.putExtra("launch_type", launchType);
        intent.putExtra("default_sn", sn);
        context.startActivityForResult(intent, 0);
    }

    /**
     * Any RESULT_OK reply is taken as a scan: the request code is not checked, and the "result"
     * string of the returned extras fills the SN field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            mEtllSN.setText(scanResult);
        }
    }

    int curLaunchType;
    String curDeviceCsType;
    /**
     * The request code for the save; only initView's MJ and SXT branches set it.
     */
    String appId;
    HouseDetailBean mHouseDetail;
    TextViewLinearLayoutLeft mTvllCS;
    EditTextLinearLayout mEtllSN;
    EditTextLinearLayout mEtllBZ;
    /**
     * Tells handler_list_item_select what the tapped row means; onCSSelectEvent sets "10" for the
     * device-type list.
     */
    String clickMode = "";
    DeviceAddActivity mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        mHouseDetail = (HouseDetailBean) getIntent().getSerializableExtra("house_detail");
        // Defaults to LAUNCH_TYPE_YG when no launch type is passed.
        curLaunchType = getIntent().getIntExtra("launch_type", LAUNCH_TYPE_YG);
        initView();
    }

    protected void initView() {
        mContext = this;
        baiduInit();
        switch (curLaunchType) {
            case LAUNCH_TYPE_MJ:
                initTitle("门禁绑定");
                curDeviceCsType = "02";
                appId = "004001";
                break;
            case LAUNCH_TYPE_SXT:
                initTitle("摄像头绑定");
                curDeviceCsType = "camera";
                appId = "000007";
                break;
        }
        mTvllCS = (TextViewLinearLayoutLeft) findViewById(R.id.tvll_cs);
        mEtllSN = (EditTextLinearLayout) findViewById(R.id.etl_SN);
        mEtllBZ = (EditTextLinearLayout) findViewById(R.id.etl_bz);
        // Only a non-empty default_sn, as the scan launch passes, prefills the field.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("default_sn"))) {
            mEtllSN.setText(getIntent().getStringExtra("default_sn"));
        }
    }

    public void onScanEvent(View view) {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        intent.putExtra("SHOW_INPUT_NUM_VIEW", true);
        startActivityForResult(intent, 0);
    }

    /**
     * Asks for the device types of curDeviceCsType and shows them in a dialog; no dialog opens
     * when the list comes back empty.
     */
    public void onCSSelectEvent(View view) {
        clickMode = "10";
        Map<String, String> map = new HashMap<>();
        map.put("type", curDeviceCsType);
        startNetworkRequest("004303", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<DeviceTypeBean> doorClockBindInfoList = (List<DeviceTypeBean>) stringToJsonObject(result, new TypeToken<List<DeviceTypeBean>>() {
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
     * Dismisses the type dialog, then in mode "10" reads the DeviceTypeBean stored as the row's
     * tag. The field shows its name and keeps the bean as its own tag, where onSubmitEvent reads
     * it later.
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

    Dialog deviceTypeDialog;

    /**
     * Requires a chosen type and a non-blank SN, and shows a toast and stops otherwise.
     */
    public void onSubmitEvent(View view) {
        DeviceTypeBean cs = (DeviceTypeBean) mTvllCS.getTag();
        if (cs == null) {
            toast("请选择设备类型");
            return;
        }
        String imei = mEtllSN.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            toast("请输入设备的SN码");
            return;
        }
        String type = "00";
        Map<String, Object> map = new HashMap<>();
        // Without a location, both coordinates are sent as "0".
        if (mLatLng != null) {
            map.put("lng", String.valueOf(mLatLng.longitude));
            map.put("lat", String.valueOf(mLatLng.latitude));
        } else {
            map.put("lng", "0");
            map.put("lat", "0");
        }
        // MS and MJ devices send the code as sn; all other launch types send it as imei.
        if (curLaunchType == LAUNCH_TYPE_MS || curLaunchType == LAUNCH_TYPE_MJ) {
            map.put("sn", imei);
        } else {
            map.put("imei", imei);
        }
        // The chosen type's code goes out as factory, while type is always "00".
        map.put("factory", cs.getCode());
        map.put("type", type);
        map.put("remark", mEtllBZ.getText().toString());
        startNetworkRequest(appId, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        // RESULT_OK tells the launching activity that a device was added before
                        // this screen closes.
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

    /**
     * 弹出设备类型选择框
     *
     * @param context 上下文
     * @param title   这个是dialog弹出框的标题
     * @param list    设备类型列表
     */
    private void showDeviceTypeDialog(Context context, String title, List<DeviceTypeBean> list) {
        // A null or empty list shows nothing.
        if (list == null || list.size() <= 0) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取打气筒

        RelativeLayout tenantListView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        LinearLayout ll_show_part = (LinearLayout) tenantListView.findViewById(R.id.ll_list_item);
        TextView tv_list_title = (TextView) tenantListView.findViewById(R.id.tv_list_title);
        tv_list_title.setText(title);
        // One row is added per non-null bean, and the bean is kept as the row's tag so
        // handler_list_item_select can read it back.
        for (int index = 0; index < list.size(); index++) {
            DeviceTypeBean bean = list.get(index);
            if (bean != null) {
                RelativeLayout rl_part_once = (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);// item布局
                TextView tv_temp = (TextView) rl_part_once.findViewById(R.id.tv_content);
                tv_temp.setText(bean.getName());
                rl_part_once.setTag(bean);
                tv_temp.setTextSize(18);
                tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
                // These padding values are in pixels, not dp.
                tv_temp.setPadding(8, 8, 8, 8);
                ll_show_part.addView(rl_part_once);
            }
        }

        // Kept in the deviceTypeDialog field so that the row handler can dismiss it.
        deviceTypeDialog = new Dialog(context, R.style.AlertDialog);
        deviceTypeDialog.setContentView(tenantListView);
        deviceTypeDialog.show();
    }
}
