/*
 * Shows one MAC device's details, loaded by the id in the launching intent, and offers unbind,
 * edit and record actions. onCreate hides unused buttons and calls queryDetail. On success it
 * stores the parsed MacDeviceInfo in mDetail and calls fillData to write it into a shared info
 * layout. The edit and record screens are started with request code 0, and a RESULT_OK from either
 * triggers queryDetail again so the labels refresh. Each action returns early until mDetail is
 * loaded, and a confirmed unbind finishes with RESULT_OK.
 */
package com.zendetra.landlordmanage.activity.mac;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.MacDeviceInfo;
import com.zendetra.landlordmanage.tools.LoadDialog;

import java.util.HashMap;
import java.util.Map;

public class MacDeviceInfoActivity extends BaseActivity {
    /**
     * Taken from the "id" extra and sent as the only key of the detail query.
     */
    String curDeviceId;
    /**
     * Stays null until the first successful query; the action handlers check it before acting.
     */
    MacDeviceInfo mDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // this screen has neither card action, whatever the detail answer
        findViewById(R.id.btn1).setVisibility(View.GONE);
        findViewById(R.id.btn2).setVisibility(View.GONE);
        curDeviceId = getIntent().getStringExtra("id");

        initTitle("设备信息");
        queryDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use request code 0, so a RESULT_OK from either one reloads the
        // details.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            queryDetail();
        }
    }

    private void fillData() {
        // The shared layout's views are reused with other meanings: tv_sn shows the manufacturer,
        // tv_remark the device number, tv_name the remark and tv_mobile the bind time. A blank
        // manufacturer shows only the label, while the other blank fields show 无.
        if (StringUtils.isNotBlank(mDetail.getFactoryName())) {
            ((TextView) findViewById(R.id.tv_sn)).setText("厂商:" + mDetail.getFactoryName());
        } else {
            ((TextView) findViewById(R.id.tv_sn)).setText("厂商:");
        }
        if (StringUtils.isNotBlank(mDetail.getMac())) {
            ((TextView) findViewById(R.id.tv_remark)).setText("设备号:" + mDetail.getMac());
        } else {
            ((TextView) findViewById(R.id.tv_remark)).setText("设备号:无");
        }
        if (StringUtils.isNotBlank(mDetail.getRemark())) {
            ((TextView) findViewById(R.id.tv_name)).setText("备注:" + mDetail.getRemark());
        } else {
            ((TextView) findViewById(R.id.tv_name)).setText("备注:无");
        }
        if (StringUtils.isNotBlank(mDetail.getAddDate())) {
            ((TextView) findViewById(R.id.tv_mobile)).setText("绑定时间:" + mDetail.getAddDate());
        } else {
            ((TextView) findViewById(R.id.tv_mobile)).setText("绑定时间:无");
        }

        // tv_bind is reused as the unbind button, labelled and made visible here.
        TextView btnUnbind = ((TextView) findViewById(R.id.tv_bind));
        btnUnbind.setVisibility(View.VISIBLE);
        btnUnbind.setText("解绑");
        // Hides the other buttons of the shared layout that this screen does not use (btn1 and btn2
        // are hidden in onCreate).
        findViewById(R.id.btn3).setVisibility(View.GONE);
        findViewById(R.id.btn4).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.btn_3)).setText("信息修改");
        ((TextView) findViewById(R.id.btn_4)).setText("记录");
        // The fifth action is not used on this screen.
        findViewById(R.id.btn_5).setVisibility(View.GONE);
    }

    public void onOpenGZRYEvent(View view) {
        if (mDetail == null) {
            return;
        }
        // The whole mDetail object is handed over as "data" so the edit screen starts from the
        // current values.
        Intent intent = new Intent(this, MacDeviceInfoEditActivity.class);
        intent.putExtra("data", mDetail);
        startActivityForResult(intent, 0);
    }

    public void onFaceLiseEvent(View view) {
        if (mDetail == null) {
            return;
        }
        // The record screen receives only the device id.
        Intent intent = new Intent(this, MaceRecorActivity2.class);
        intent.putExtra("id", mDetail.getId());
        startActivityForResult(intent, 0);
    }

    public void onBindEvent(View view) {
        if (mDetail != null) {
            // Only the confirm button unbinds; cancel just closes the dialog.
            new AlertDialog.Builder(this).setMessage("是否解绑该设备")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unbind(mDetail);
                        }
                    })
                    .setNeutralButton("取消", null)
                    .create().show();
        }
    }

    private void unbind(MacDeviceInfo deviceInfo) {
        LoadDialog.show(this);
        // Sends the MacDeviceInfo object itself as the request, whereas queryDetail sends a map.
        // On 200 it finishes with RESULT_OK so the caller can refresh.
        startNetworkRequest("610002", deviceInfo, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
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

    private void queryDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", curDeviceId);
        // No loading dialog is shown. A parse that yields null leaves the screen unchanged, and a
        // 300 only shows the server message.
        startNetworkRequest("610005", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        mDetail = stringToJsonObject(result, new TypeToken<MacDeviceInfo>() {
                        }.getType());
                        if (mDetail != null) {
                            fillData();
                        }
                        break;
                    case 300:
                        String resultStr = bundle.getString("msg");
                        toast(resultStr);
                        break;
                }
            }
        });

    }
}
