/*
 * Shows one camera device passed in the intent, together with its house, and offers actions on it.
 * The "device" and "house" extras are read in onCreate before fillData labels the screen from
 * them. Each action button starts another screen, passing the device and house beans or their ids.
 * Unbinding asks for confirmation, sends a request, and on success closes with RESULT_OK.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.TextUtils;

/**
 * Desc 摄像头相关操作
 */
public class SXTInfoActivity extends BaseActivity {
    /**
     * Both beans are read once from the intent. fillData uses curClickDevice without a null check,
     * while each event handler checks it first.
     */
    DeviceBean curClickDevice;
    HouseDetailBean houseDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        curClickDevice = (DeviceBean) getIntent().getSerializableExtra("device");
        houseDetail = (HouseDetailBean) getIntent().getSerializableExtra("house");
        initTitle("设备信息");
        fillData();
    }

    private void fillData() {
        // The tv_bind view is made visible and relabeled as the unbind button.
        TextView btnUnbind = (TextView) findViewById(R.id.tv_bind);
        btnUnbind.setVisibility(View.VISIBLE);
        btnUnbind.setText("解绑");

        ((TextView) findViewById(R.id.tv_sn)).setText("SN:" + curClickDevice.getImei());
        // A blank remark shows a fixed placeholder instead of an empty label.
        if (StringUtils.isNotBlank(curClickDevice.getRemark())) {
            ((TextView) findViewById(R.id.tv_remark)).setText("备注:" + curClickDevice.getRemark());
        } else {
            ((TextView) findViewById(R.id.tv_remark)).setText("备注:无");
        }
        ((TextView) findViewById(R.id.tv_name)).setText("姓名:" + curClickDevice.getName());
        ((TextView) findViewById(R.id.tv_mobile)).setText("电话:" + curClickDevice.getMobile());

        // The four action buttons appear only for two factory values, compared with the project's
        // TextUtils. btn_5 is hidden in every case.
        if (TextUtils.equals(curClickDevice.getFactory(), "zilliz") || TextUtils.equals(curClickDevice.getFactory(), "maolin")) {
            findViewById(R.id.btn1).setVisibility(View.VISIBLE);
            findViewById(R.id.btn2).setVisibility(View.VISIBLE);
            findViewById(R.id.btn3).setVisibility(View.VISIBLE);
            findViewById(R.id.btn4).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn1).setVisibility(View.GONE);
            findViewById(R.id.btn2).setVisibility(View.GONE);
            findViewById(R.id.btn3).setVisibility(View.GONE);
            findViewById(R.id.btn4).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_5).setVisibility(View.GONE);
    }

    public void onOpenCardEvent(View view) {
        if (curClickDevice != null) {
            Intent intent = new Intent(this, PersonListActivity.class);
            intent.putExtra("device", curClickDevice);
            intent.putExtra("house", houseDetail);
            // Starts with request code 0x0b (11). The other screens use 0x0c (12).
            startActivityForResult(intent, 0x0b);
        }
    }

    public void onUnbindCardEvent(View view) {
        if (curClickDevice != null) {
            Intent intent = new Intent(this, Person2DelListActivity.class);
            intent.putExtra("device", curClickDevice);
            intent.putExtra("house", houseDetail);
            startActivityForResult(intent, 0x0c);
        }
    }

    public void onOpenGZRYEvent(View view) {
        if (curClickDevice != null) {
            Intent intent = new Intent(this, GZRYListActivity.class);
            intent.putExtra("id", curClickDevice.getId());
            // Only the device is null-checked, so houseDetail must be non-null before this runs.
            intent.putExtra("house_id", houseDetail.getId());
            startActivityForResult(intent, 0x0c);
        }
    }

    public void onFaceLiseEvent(View view) {
        if (curClickDevice != null) {
            Intent intent = new Intent(this, ComparisonResultsActivity.class);
            intent.putExtra("id", curClickDevice.getId());
            intent.putExtra("house_id", houseDetail.getId());
            startActivityForResult(intent, 0x0c);
        }
    }


    public void onBindEvent(View view) {
        if (curClickDevice != null) {
            // The neutral button has no listener, so it only closes the dialog. Confirming runs
            // sxtUnbind.
            final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
            normalDialog.setMessage("是否解绑该设备")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sxtUnbind(curClickDevice);
                        }
                    })
                    .setNeutralButton("取消", null)
                    .create().show();
        }

    }

    private void sxtUnbind(DeviceBean deviceInfo) {
        LoadDialog.show(this);
        // Sends the whole DeviceBean as the parameters of request "600004". A 200 reply toasts the
        // server message, sets RESULT_OK and closes. A 300 reply only toasts.
        startNetworkRequest("600004", deviceInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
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


}
