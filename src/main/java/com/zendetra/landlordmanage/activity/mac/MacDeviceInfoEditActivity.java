/*
 * Edits an existing MAC device record that arrives as the serializable extra "data", and sends the
 * changed fields back to the server. onCreate stores that record in mDetail and then prefills the
 * form from it, so the extra must be present. Two pickers share one selection path. The WiFi
 * picker needs location permission and lists scan results. The type picker loads its choices from
 * the server. Each sets clickMode before its dialog opens, and handler_list_item_select uses that
 * value to read the tapped row's tag. onSubmitEvent gathers the editable fields with the record id
 * and the inherited location, posts them, and closes the screen on success.
 */
package com.zendetra.landlordmanage.activity.mac;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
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
import com.zendetra.landlordmanage.bean.LockTypeBean;
import com.zendetra.landlordmanage.bean.MacDeviceInfo;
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

public class MacDeviceInfoEditActivity extends BaseActivity {
    /**
     * Kept so handler_list_item_select can dismiss the WiFi dialog; the type dialog goes into the
     * inherited deviceTypeDialog field instead.
     */
    Dialog listDialog;
    /**
     * Holds "wifi" or "cs". It is set just before the matching dialog opens, and it decides
     * whether a tapped row's tag is cast to ScanResult or to LockTypeBean.
     */
    String clickMode;
    ScanResult mScanResult;
    MacDeviceInfo mDetail;
    TextViewLinearLayoutLeft mTvllCS;
    EditTextLinearLayout mEtllSN, mEtllBZ, mEtllStartD, mEtllEenD, mEtllLeaveT, mTvllWiFi;

    /**
     * Handles a result for any request code. With RESULT_OK it copies the "result" extra into the
     * serial field. The only launch here is onScanEvent, which starts CaptureActivity with code 0.
     */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String s = bundle.getString("result");
            mEtllSN.setText(s);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, because fillData2UI dereferences mDetail straight away.
        mDetail = (MacDeviceInfo) getIntent().getSerializableExtra("data");
        setContentView(R.layout.activity_add_mac_device);
        initTitle("添加MAC设备");
        // The scan button is hidden, and both the factory field and the serial field are disabled,
        // so this screen cannot change the MAC or the factory.
        findViewById(R.id.btn_scan).setVisibility(View.GONE);
        mTvllCS = findViewById(R.id.tvll_cs);
        mTvllCS.setEnabled(false);
        mEtllSN = findViewById(R.id.etl_SN);
        mEtllSN.setEnabled(false);
        mEtllBZ = findViewById(R.id.etl_bz);
        mEtllStartD = findViewById(R.id.etl_startDistance);
        mEtllEenD = findViewById(R.id.etl_endDistance);
        mEtllLeaveT = findViewById(R.id.etl_leavetime);
        mTvllWiFi = findViewById(R.id.tvll_wifi);
        TextView mBtnSubmit = findViewById(R.id.btn);
        mBtnSubmit.setText("修改");
        // This inherited setup runs before the form is filled; onSubmitEvent later reads the
        // inherited mLatLng.
        baiduInit();
        fillData2UI();
    }

    /**
     * The optional distance, time and SSID values are written only when non-empty. A null or empty
     * value leaves the field as it was, with just its unit label set.
     */
    private void fillData2UI() {
        mTvllCS.setText(mDetail.getFactoryName());
        mEtllSN.setText(mDetail.getMac());
        mEtllBZ.setText(mDetail.getRemark());
        mTvllWiFi.setText(mDetail.getSsid());
        mEtllStartD.setUnit("米");
        if (!TextUtils.isEmpty(mDetail.getStartDistance())) {
            mEtllStartD.setText(mDetail.getStartDistance());
        }
        mEtllEenD.setUnit("米");
        if (!TextUtils.isEmpty(mDetail.getEndDistance())) {
            mEtllEenD.setText(mDetail.getEndDistance());
        }
        mEtllLeaveT.setUnit("秒");
        if (!TextUtils.isEmpty(mDetail.getCheckTime())) {
            mEtllLeaveT.setText(mDetail.getCheckTime());
        }
        if (!TextUtils.isEmpty(mDetail.getSsid())) {
            mTvllWiFi.setText(mDetail.getSsid());
        }
        // Adds a "选择WIFI" button at text size 12 to the WiFi field; tapping it runs the
        // permission-checked WiFi picker.
        mTvllWiFi.setCodeEvent("选择WIFI", 12, new EditTextLinearLayout.CodeClickListener() {
            @Override
            public boolean onCodeClick(View view) {
                onSelectedWifiEvent();
                return false;
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        super.onPermissionsGranted(requestCode, list);
        // Request code 0 is the one onSelectedWifiEvent uses, so granting the permission reopens
        // the picker straight away.
        switch (requestCode) {
            case 0:
                onSelectedWifiEvent();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        super.onPermissionsDenied(requestCode, list);
        // For code 0, a denial only shows a toast, and the SSID field keeps its current value.
        switch (requestCode) {
            case 0:
                toast("WIFI选择需要使用地理信息，请授权后查看");
                break;
        }
    }

    public void onSelectedWifiEvent() {
        // Wifi scan results are read only when both fine and coarse location are held. Otherwise
        // it asks for them with request code 0, and the answer comes back through
        // onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            clickMode = "wifi";
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getScanResults returns the results of the most recent scan and does not start a new
            // one, so the list can be stale or empty.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            listDialog = DialogUtil.showWiFiListDialog(this, "请选择WiFi", scanResults);
        } else {
            EasyPermissions.requestPermissions(this, "WIFI选择需要使用地理位置信息，请授权", 0, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Opens the QR scanner with request code 0; the scanned text comes back through
     * onActivityResult into the serial field.
     */
    public void onScanEvent(View view) {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        intent.putExtra("SHOW_INPUT_NUM_VIEW", true);
        startActivityForResult(intent, 0);
    }

    public void onSubmitEvent(View view) {
        Map<String, Object> map = new HashMap<>();
        // The record id identifies which device the server updates. The remaining keys are read
        // fresh from the form, so unedited fields are sent with their prefilled values.
        map.put("id", mDetail.getId());
        // If there is no location, a toast is shown but the request still goes out, just without
        // the lng and lat keys.
        if (mLatLng != null) {
            map.put("lng", mLatLng.longitude);
            map.put("lat", mLatLng.latitude);
        } else {
            toast("请先打开定位功能");
        }
        map.put("remark", mEtllBZ.getText());
        map.put("startDistance", mEtllStartD.getText());
        map.put("endDistance", mEtllEenD.getText());
        map.put("ssid", mTvllWiFi.getText());
        map.put("checkTime", mEtllLeaveT.getText());
        LoadDialog.show(this);
        // The loader is dismissed for every reply. Code 200 shows the server message, returns
        // RESULT_OK and closes. Code 300 only shows the message. Any other code leaves the screen
        // open.
        startNetworkRequest("610006", map, new Handler() {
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

    public void onCSSelectEvent(View view) {
        // clickMode is set before the request so that a later row tap is read as a LockTypeBean.
        clickMode = "cs";
        Map<String, String> map = new HashMap<>();
        map.put("type", "08");
        startNetworkRequest("000013", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                LoadDialog.dismiss();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // The "result" string is parsed as a JSON array of LockTypeBean. The
                        // dialog opens only when the list is non-empty, so an empty reply shows
                        // nothing.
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
        // Whichever picker is open is dismissed first; a dialog that was never created stays null
        // and is skipped.
        if (deviceTypeDialog != null)
            deviceTypeDialog.dismiss();
        if (listDialog != null)
            listDialog.dismiss();
        switch (clickMode) {
            case "wifi":
                mScanResult = (ScanResult) view.getTag();
                mTvllWiFi.setText(mScanResult.SSID);
                break;
            case "cs":
                LockTypeBean deviceType = (LockTypeBean) view.getTag();
                if (deviceType != null) {
                    mTvllCS.setText(deviceType.getName());
                    // The chosen bean is kept as the view's tag, and its name is shown as the
                    // text.
                    mTvllCS.setTag(deviceType);
                }
                break;
        }
    }

    /**
     * 弹出类型选择列表，每一项以对应的 LockTypeBean 作为 tag
     *
     * @param title
     */
    private void showDeviceTypeDialog(Context context, String title, List<LockTypeBean> list) {
        // A null or empty list shows no dialog. Null entries are skipped, so a list of [A, null,
        // B] produces two rows.
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout tenantListView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
            RelativeLayout rl_part_once;
            LinearLayout ll_show_part = tenantListView.findViewById(R.id.ll_list_item);
            TextView tv_title = tenantListView.findViewById(R.id.tv_list_title);
            tv_title.setText(title);
            TextView tv_temp;
            LockTypeBean bean;
            for (int index = 0; index < list.size(); index++) {
                bean = list.get(index);
                if (bean != null) {
                    rl_part_once = (RelativeLayout) inflater.inflate(R.layout.item_dialog_list, null);
                    tv_temp = rl_part_once.findViewById(R.id.tv_content);
                    tv_temp.setText(bean.getName());
                    // Each row carries its bean as a tag, which handler_list_item_select reads
                    // back when the row is tapped.
                    rl_part_once.setTag(bean);
                    tv_temp.setTextSize(18);
                    tv_temp.setTextColor(getResources().getColor(R.color.black_black_grey));
                    tv_temp.setPadding(8, 8, 8, 8);
                    ll_show_part.addView(rl_part_once);
                }
            }
            // Stored in the inherited field so that handler_list_item_select can dismiss it.
            deviceTypeDialog = new Dialog(context, R.style.AlertDialog);
            deviceTypeDialog.setContentView(tenantListView);
            deviceTypeDialog.show();
        }
    }
}
