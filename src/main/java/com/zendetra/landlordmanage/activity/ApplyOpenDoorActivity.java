/*
 * Shows an open-door request for review and sends the reviewer's verdict. onCreate starts
 * queryDetail, which loads the record named by the "id" extra through request 600017, stores it in
 * info and fills the form. The pass and reject buttons do nothing but warn until info is set.
 * After that, confirmStatus posts the record id with status "1" or "2" to request 500010 and
 * closes the screen on success.
 */
package com.zendetra.landlordmanage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.NotifyInfoDetail;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.StringUtil;
import com.zendetra.landlordmanage.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ApplyOpenDoorActivity extends BaseActivity {
    /**
     * Stays null until the detail reply parses; both button handlers check it before use.
     */
    NotifyInfoDetail info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opendoor_apply);
        initTitle("审核开门申请");
        queryDetail();
    }

    /**
     * 通过/确定
     */
    public void onConfirmEvent(View view) {
        // Tapping before the detail arrives, or after its request failed, only shows a wait
        // message.
        if (info == null) {
            toast("数据加载中，请稍后...");
        } else
            confirmStatus("1");
    }

    /**
     * 不通过/取消
     */
    public void onCancelEvent(View view) {
        if (info == null) {
            toast("数据加载中，请稍后...");
        } else
            confirmStatus("2");
    }

    /***
     * 提交开门申请审核结果
     */
    private void confirmStatus(String status) {
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("id", info.getId());
        map.put("confirmStatus", status);
        // Replies 200 and 300 both show the server's msg, but only 200 finishes the activity, so a
        // failed submission can be retried.
        startNetworkRequest("500010", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        toast(bundle.getString("msg"));
                        finish();
                        break;

                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /***
     * 查询开门信息详情
     */
    private void queryDetail() {
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        // The launching intent must supply the record id as a string extra named "id".
        map.put("id", getIntent().getExtras().getString("id"));
        startNetworkRequest("600017", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        info = (NotifyInfoDetail) BaseActivity.stringToJsonObject(result, new TypeToken<NotifyInfoDetail>() {
                        }.getType());
                        // A reply that parses to null leaves info null and the form empty.
                        if (info != null) {
                            fillData2UI(info);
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
     * Copies the detail into the form fields, formatting the ID card number through
     * StringUtil.formartIdCard. The photo is loaded only when a url is present, with the file
     * server base from Constant put in front of it.
     */
    private void fillData2UI(NotifyInfoDetail info) {
        ((EditText) findViewById(R.id.edit_name)).setText(info.getName());
        ((EditText) findViewById(R.id.edit_idcard)).setText(StringUtil.formartIdCard(info.getIdCard()));
        ((EditText) findViewById(R.id.edit_mobile)).setText(info.getMobile());
        ((EditText) findViewById(R.id.edit_remark)).setText(info.getRemark());
        if (!TextUtils.isEmpty(info.getUrl())) {
            ImageLoader imageLoader = new ImageLoader(this);
            imageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + info.getUrl(), (ImageView) findViewById(R.id.iv_people), this, true, false);
        }
    }
}
