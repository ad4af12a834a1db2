/*
 * Shows a bound device's details and lets the user unbind it or open follow-up screens. The device
 * arrives as the serialized device extra and must be present, because fillData reads it directly.
 * Type "2" devices get a reduced layout with most buttons hidden. Unbinding asks for confirmation
 * and sends the whole DeviceInfo as request "410003", returning RESULT_OK to the caller on
 * success. The other handlers pass the device or its id to AddOrDelPersonActivity,
 * GZRYListActivity or GuiJiListActivity.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.sxt.GZRYListActivity;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.tools.LoadDialog;

public class FaceDeviceInfoActivity extends BaseActivity {

    DeviceInfo curClickDevice;
    String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        curClickDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
        houseId = getIntent().getStringExtra("house_id");
        initTitle("设备信息");
        fillData();
    }

    private void fillData() {
        TextView btnUnbind = findViewById(R.id.tv_bind);
        btnUnbind.setVisibility(View.VISIBLE);
        btnUnbind.setText("解绑");

        // Type "2" shows the add date where other types show the remark, and it hides btn1 to btn4
        // plus btn_3 and btn_4. Other types relabel btn1, btn2 and btn_4 and hide only btn3 and
        // btn4.
        if (TextUtils.equals("2", curClickDevice.getType())) {
            ((TextView) findViewById(R.id.tv_sn)).setText("SN：" + curClickDevice.getSn());

            if (StringUtils.isNotBlank(curClickDevice.getAddDate())) {
                ((TextView) findViewById(R.id.tv_mobile)).setText("绑定时间：" + curClickDevice.getAddDate());
            } else {
                ((TextView) findViewById(R.id.tv_mobile)).setText("绑定时间：");
            }

            ((TextView) findViewById(R.id.tv_remark)).setText("名称：" + curClickDevice.getName());

            ((TextView) findViewById(R.id.tv_name)).setText("厂商：" + curClickDevice.getFactoryZw());

            findViewById(R.id.btn1).setVisibility(View.GONE);
            findViewById(R.id.btn2).setVisibility(View.GONE);
            findViewById(R.id.btn3).setVisibility(View.GONE);
            findViewById(R.id.btn4).setVisibility(View.GONE);
            findViewById(R.id.btn_3).setVisibility(View.GONE);
            findViewById(R.id.btn_4).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.btn_5)).setText("设备解绑");

        } else {
            ((TextView) findViewById(R.id.tv_sn)).setText("SN：" + curClickDevice.getSn());

            if (StringUtils.isNotBlank(curClickDevice.getRemark())) {
                ((TextView) findViewById(R.id.tv_mobile)).setText("备注：" + curClickDevice.getRemark());
            } else {
                ((TextView) findViewById(R.id.tv_mobile)).setText("备注：无");
            }

            ((TextView) findViewById(R.id.tv_remark)).setText("名称：" + curClickDevice.getName());

            ((TextView) findViewById(R.id.tv_name)).setText("厂商：" + curClickDevice.getFactoryZw());

            ((TextView) findViewById(R.id.btn1)).setText("人脸权限下发");
            ((TextView) findViewById(R.id.btn2)).setText("人脸权限删除");

            findViewById(R.id.btn3).setVisibility(View.GONE);
            findViewById(R.id.btn4).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.btn_4)).setText("人脸记录");

            ((TextView) findViewById(R.id.btn_5)).setText("设备解绑");
        }

        // btn_5 ends up hidden for every device type, whichever branch set its label.
        findViewById(R.id.btn_5).setVisibility(View.GONE);

    }


    /**
     * Unbinds only after the positive button is pressed; the neutral button just closes the
     * dialog.
     */
    public void onBindEvent(View view) {
        if (curClickDevice != null) {
            new AlertDialog.Builder(this)
                    .setMessage("是否解绑该设备")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            unBindDevice(curClickDevice);
                        }
                    })
                    .setNeutralButton("取消", null)
                    .create()
                    .show();
        }
    }


    /**
     * The loading dialog stays up until the response arrives. With what 200 the caller gets
     * RESULT_OK and the screen closes; with 300 the message is toasted and the screen stays open.
     */
    private void unBindDevice(DeviceInfo dev) {
        LoadDialog.show(this);
        startNetworkRequest("410003", dev, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoadDialog.dismiss();
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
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


    /**
     * This handler and onUnbindCardEvent both open AddOrDelPersonActivity with the device and the
     * tapped view's tag. Only the mode extra differs: false here, true there.
     */
    public void onOpenCardEvent(View view) {
        if (curClickDevice != null) {
            Intent intent = new Intent(FaceDeviceInfoActivity.this, AddOrDelPersonActivity.class);
            intent.putExtra("device", curClickDevice);
            intent.putExtra("tag", (String) view.getTag());
            intent.putExtra("mode", false);
            startActivityForResult(intent, 11);
        }
    }

    public void onUnbindCardEvent(View view) {
        if (curClickDevice != null) {
            Intent intent = new Intent(FaceDeviceInfoActivity.this, AddOrDelPersonActivity.class);
            intent.putExtra("device", curClickDevice);
            intent.putExtra("tag", (String) view.getTag());
            intent.putExtra("mode", true);
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Passes the device id and this screen's house_id. onFaceLiseEvent passes only the id; both
     * use request code 12.
     */
    public void onOpenGZRYEvent(View view) {
        if (curClickDevice != null) {
            Intent intent = new Intent(FaceDeviceInfoActivity.this, GZRYListActivity.class);
            intent.putExtra("id", curClickDevice.getId());
            intent.putExtra("house_id", houseId);
            startActivityForResult(intent, 12);
        }
    }

    public void onFaceLiseEvent(View view) {
        if (curClickDevice != null) {
            Intent intent = new Intent(FaceDeviceInfoActivity.this, GuiJiListActivity.class);
            intent.putExtra("id", curClickDevice.getId());
            startActivityForResult(intent, 12);
        }
    }


}
