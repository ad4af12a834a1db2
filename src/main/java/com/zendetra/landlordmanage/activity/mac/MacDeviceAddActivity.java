/*
 * Collects the fields needed to register a MAC device and submits them, together with the current
 * location and the house and room passed in the launching intent. The manufacturer comes from a
 * list fetched from the server, and the serial code is typed or scanned. Distances are entered in
 * metres, the leave time in seconds, and the Wi-Fi SSID is typed, prefilled or picked. The
 * manufacturer and Wi-Fi pickers share one row handler, handler_list_item_select, which reads
 * clickMode to know which dialog the tapped row came from, so each picker sets clickMode before
 * its dialog opens. Wi-Fi access waits on the location permission: request code 1 prefills the
 * connected SSID and code 0 opens the scan list. A successful submit returns RESULT_OK to the
 * caller.
 */
package com.zendetra.landlordmanage.activity.mac;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LockTypeBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.DialogUtil;
import com.zendetra.landlordmanage.utils.ObjectUtil;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class MacDeviceAddActivity extends BaseActivity {
    /**
     * Wi-Fi list dialog, kept so the row handler can dismiss it after a pick.
     */
    Dialog listDialog;
    /**
     * Either "wifi" or "cs", set by whichever picker opened last; handler_list_item_select
     * switches on it.
     */
    String clickMode;
    HouseDetailBean mHouseDetail;
    RoomDetailBean mRoomDetail;

    /**
     * The picked LockTypeBean is stored as this view's tag, and onSubmitEvent reads it back from
     * there.
     */
    TextViewLinearLayoutLeft mTvllCS;//厂商

    EditTextLinearLayout mEtllSN;

    EditTextLinearLayout mEtllBZ;

    EditTextLinearLayout mEtllStartD;

    EditTextLinearLayout mEtllEenD;

    EditTextLinearLayout mEtllLeaveT;

    /**
     * Although it is named like the text-view fields, this is an editable field, so the SSID can
     * also be typed by hand.
     */
    EditTextLinearLayout mTvllWiFi;
    /**
     * Last Wi-Fi scan result picked from the list; only its SSID is used.
     */
    ScanResult mScanResult;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is treated as a scan result whatever the request code; onScanEvent is the
        // only launcher here and reads the "result" extra into the serial field.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            mEtllSN.setText(scanResult);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either extra may be absent, leaving the field null; the submit then leaves out houseId
        // or exampleId.
        mHouseDetail = (HouseDetailBean) getIntent().getSerializableExtra("HOUSE_DETAIL");
        mRoomDetail = (RoomDetailBean) getIntent().getSerializableExtra("room");
        setContentView(R.layout.activity_add_mac_device);

        initTitle("添加MAC设备");
        mTvllCS = (TextViewLinearLayoutLeft) findViewById(R.id.tvll_cs);
        mEtllSN = (EditTextLinearLayout) findViewById(R.id.etl_SN);
        mEtllBZ = (EditTextLinearLayout) findViewById(R.id.etl_bz);
        mEtllStartD = (EditTextLinearLayout) findViewById(R.id.etl_startDistance);
        mEtllEenD = (EditTextLinearLayout) findViewById(R.id.etl_endDistance);
        mEtllLeaveT = (EditTextLinearLayout) findViewById(R.id.etl_leavetime);
        mTvllWiFi = (EditTextLinearLayout) findViewById(R.id.tvll_wifi);
        // Distances accept decimal numbers, while the leave-time field is given no input type
        // here.
        mEtllStartD.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEtllStartD.setUnit("米");
        mEtllEenD.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEtllEenD.setUnit("米");
        mEtllLeaveT.setUnit("秒");

        baiduInit();

        // Request code 1 maps to the prefill branch in onPermissionsGranted once the user grants
        // access.
        if (EasyPermissions.hasPermissions(MacDeviceAddActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            setDefaultWifiName();
        } else {
            EasyPermissions.requestPermissions(
                    MacDeviceAddActivity.this,
                    "获取WIFI信息需要使用地理位置信息，请授权",
                    1, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // The field's action button opens the Wi-Fi picker, which checks the permission again
        // itself.
        mTvllWiFi.setCodeEvent("选择WIFI", 12, new EditTextLinearLayout.CodeClickListener() {
            @Override
            public boolean onCodeClick(View view) {
                onSelectedWifiEvent();
                return false;
            }
        });
    }

    //获取当前wifi名称
    public void setDefaultWifiName() {
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            WifiInfo winfo = mWifiManager.getConnectionInfo();
            if (winfo != null) {
                String s = winfo.getSSID();
                // getSSID returns a quoted name such as "\"HomeNet\"", which becomes HomeNet.
                // Unquoted values, or a length of 2 or less such as an empty "\"\"", leave the
                // field unchanged.
                if (s.length() > 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
                    mTvllWiFi.setText(s.substring(1, s.length() - 1));
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Code 0 comes from onSelectedWifiEvent and reopens the list; code 1 comes from onCreate
        // and prefills the SSID.
        if (requestCode == 0) {
            onSelectedWifiEvent();
        } else if (requestCode == 1) {
            setDefaultWifiName();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // A denial of code 1 shows nothing and just leaves the SSID field as it is.
        if (requestCode == 0) {
            toast("WIFI选择需要使用地理信息，请授权后查看");
        }
    }

    public void onSelectedWifiEvent() {
        if (EasyPermissions.hasPermissions(MacDeviceAddActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Must be set before the dialog appears so that the tapped row is routed to the Wi-Fi
            // branch.
            clickMode = "wifi";
            WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Returns the results of the last scan the system made; no new scan is started here.
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            listDialog = DialogUtil.showWiFiListDialog(MacDeviceAddActivity.this, "请选择WiFi", scanResults);

        } else {
            EasyPermissions.requestPermissions(
                    MacDeviceAddActivity.this,
                    "获取WIFI信息需要使用地理位置信息，请授权",
                    0, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    public void onScanEvent(View view) {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        // Opened with request code 0; the scanned text comes back through onActivityResult into
        // the serial field.
        intent.putExtra("SHOW_INPUT_NUM_VIEW", true);
        startActivityForResult(intent, 0);
    }

    public void onSubmitEvent(View view) {
        // The tag is set only by handler_list_item_select, so null means no manufacturer has been
        // chosen yet.
        LockTypeBean cs = (LockTypeBean) mTvllCS.getTag();
        if (cs == null) {
            toast("请选择厂商");
            return;
        }
        String imei = mEtllSN.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            toast("请输入设备的SN码");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // Without a location this only warns; the request still goes out without lng and lat.
        if (mLatLng != null) {
            map.put("lng", mLatLng.longitude);
            map.put("lat", mLatLng.latitude);
        } else {
            toast("请先打开定位功能");
        }
        map.put("mac", imei);
        map.put("factory", cs.getCode());
        if (mHouseDetail != null) {
            map.put("houseId", mHouseDetail.getId());
        }
        if (mRoomDetail != null) {
            map.put("exampleId", mRoomDetail.getId());
        }
        // Optional fields are sent as returned by getText, including when they are empty.
        map.put("remark", mEtllBZ.getText());
        // ctype is passed straight through from the launching intent.
        map.put("ctype", getIntent().getStringExtra("ctype"));
        map.put("startDistance", mEtllStartD.getText());
        map.put("endDistance", mEtllEenD.getText());
        map.put("ssid", mTvllWiFi.getText());
        map.put("checkTime", mEtllLeaveT.getText());
        LoadDialog.show(this);
        // 200 shows the server message and finishes with RESULT_OK. 300 shows the message and
        // keeps the form open. Any other code only closes the loading dialog.
        startNetworkRequest("610001", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    public void onCSSelectEvent(View view) {
        // Set before the request so the later row tap is read as a manufacturer pick.
        clickMode = "cs";
        Map<String, String> map = new HashMap<>();
        map.put("type", "08");
        // On 200 the "result" JSON is parsed as a list of LockTypeBean, and the picker opens only
        // if that list is non-empty.
        startNetworkRequest("000013", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        List<LockTypeBean> lockTypeListList = stringToJsonObject(result, new TypeToken<List<LockTypeBean>>() {
                        }.getType());
                        if (ObjectUtil.isNotEmpty(lockTypeListList)) {
                            showDeviceTypeDialog(mContext, "请选择类型", lockTypeListList);
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    public void handler_list_item_select(View view) {
        // Both dialogs are dismissed because either one may be the one open.
        if (deviceTypeDialog != null) {
            deviceTypeDialog.dismiss();
        }
        if (listDialog != null) {
            listDialog.dismiss();
        }
        switch (clickMode) {
            case "wifi":
                // Each Wi-Fi row carries its ScanResult as the view tag.
                mScanResult = (ScanResult) view.getTag();
                mTvllWiFi.setText(mScanResult.SSID);
                break;
            case "cs":
                LockTypeBean deviceType = (LockTypeBean) view.getTag();
                // A row with no bean tag changes nothing, so the earlier manufacturer choice
                // stays.
                if (deviceType != null) {
                    mTvllCS.setText(deviceType.getName());
                    mTvllCS.setTag(deviceType);
                }
                break;
        }
    }

    private void showDeviceTypeDialog(Context context, String title, List<LockTypeBean> list) {
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout tenantListView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
            LinearLayout ll_show_part = tenantListView.findViewById(R.id.ll_list_item);
            TextView tv_temp = tenantListView.findViewById(R.id.tv_list_title);
            tv_temp.setText(title);
            // Null entries are skipped, and each row keeps its bean as a tag for
            // handler_list_item_select to read.
            for (int i = 0; i < list.size(); i++) {
                LockTypeBean bean = list.get(i);
                if (bean != null) {
                    RelativeLayout rl_part_once = (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);
                    tv_temp = rl_part_once.findViewById(R.id.tv_content);
                    tv_temp.setText(bean.getName());
                    rl_part_once.setTag(bean);
                    tv_temp.setTextSize(18);
                    tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
                    tv_temp.setPadding(8, 8, 8, 8);
                    ll_show_part.addView(rl_part_once);
                }
            }
            // Stored in deviceTypeDialog so that handler_list_item_select can dismiss it after a
            // pick.
            deviceTypeDialog = new Dialog(context, R.style.AlertDialog);
            deviceTypeDialog.setContentView(tenantListView);
            deviceTypeDialog.show();
        }
    }
}
