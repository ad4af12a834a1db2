/*
 * Looks up one person's health-code record, either from an ID card number typed into the form or
 * from a scanned health-code QR image, and shows the name, ID number, phone and code status. Both
 * lookups decode the response's extra field into a JKMInfo, keep it in queryedJKMInfo and reveal
 * the result panel. An error response clears that record and hides the panel. The apply button
 * proceeds only while a record is held, and passes it to PeopleApplyActivity together with the
 * house data this screen received.
 */
package com.zendetra.landlordmanage.activity.jkm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.PeopleApplyActivity;
import com.zendetra.landlordmanage.bean.JKMInfo;
import com.zendetra.landlordmanage.enums.JKMEnums;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 健康码查询
 */
public class JKMQueryActivity extends BaseActivity {
    TextView mBtnApply;
    LinearLayout layout_result;
    private boolean isJKMCheck;
    /**
     * The last record that was looked up successfully. It is null before any query and after a
     * failed one, and onApplyEvent checks it.
     */
    private JKMInfo queryedJKMInfo;
    EditText mEditKey;
    TextView mzt, name, phone, idcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jkm_query);
        initTitle("健康码查询");
        mEditKey = (EditText) findViewById(R.id.edit_idcard);
        layout_result = (LinearLayout) findViewById(R.id.layout_result);
        // The result panel stays hidden until a lookup succeeds.
        layout_result.setVisibility(View.GONE);
        mzt = (TextView) findViewById(R.id.mzt);
        phone = (TextView) findViewById(R.id.phone);
        idcard = (TextView) findViewById(R.id.idcard);
        name = (TextView) findViewById(R.id.name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 291 is the request code used by onJKMScanEvent, so only scanner results are handled
        // here.
        if (requestCode == 291 && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getExtras().getString("result");
                // The scanned text is split on qrCode=. For text ending in ?qrCode=ABC#/result the
                // second part is ABC#/result, which becomes ABC once #/result is removed. Text
                // without qrCode= gives one part and is ignored. Parts after a second qrCode= are
                // dropped.
                String[] strs = result.split("qrCode=");
                if (strs != null && strs.length >= 2) {
                    String jkmQrcode = strs[1].replace("#/result", "");
                    // Both the extracted code and the full scanned text are sent.
                    queryInfoByJKM(jkmQrcode, result);
                }
            }
        }
    }

    /**
     * 查询
     */
    public void onQueryEvent(View view) {
        // TextUtils.isEmpty only catches an empty box; a box holding only spaces still passes.
        if (TextUtils.isEmpty(mEditKey.getText())) {
            toast("请输入身份证");
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("idCard", mEditKey.getText().toString());
            // Request 710003 looks up by ID card; the handler repeats the success and error
            // handling used by queryInfoByJKM.
            startNetworkRequest("710003", map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    LoadDialog.dismiss();
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case 200:
                            String extra = bundle.getString("extra");
                            // The record is read from the bundle's extra field. If parsing gives
                            // null, queryedJKMInfo stays null so applying is blocked, but the
                            // panel keeps its earlier visibility and text.
                            queryedJKMInfo = (JKMInfo) stringToJsonObject(extra, new TypeToken<JKMInfo>() {
                            }.getType());
                            if (queryedJKMInfo != null) {
                                layout_result.setVisibility(View.VISIBLE);
                                setHintJKMText(
                                        queryedJKMInfo.getName(),
                                        queryedJKMInfo.getIdcardNo(),
                                        queryedJKMInfo.getLevel(),
                                        queryedJKMInfo.getPhone());
                            } else {
                                toast("健康码获取失败");
                            }
                            break;
                        case 300:
                            // On an error the stored record is dropped, so applying cannot reuse
                            // the previous person.
                            queryedJKMInfo = null;
                            layout_result.setVisibility(View.GONE);
                            toast(bundle.getString("msg"));
                            break;
                    }
                }
            });
        }
    }

    /**
     * 申请
     */
    public void onApplyEvent(View view) {
        // Forces a successful lookup before applying.
        if (queryedJKMInfo == null) {
            toast("请先查询，再进行申报");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, PeopleApplyActivity.class);
        // Whatever arrived under house_data is forwarded under HOUSE_DETAIL; a missing extra
        // forwards null.
        intent.putExtra("HOUSE_DETAIL", getIntent().getSerializableExtra("house_data"));
        intent.putExtra("JKM_DETAIL", queryedJKMInfo);
        startActivity(intent);
    }

    public void onJKMScanEvent(View view) {
        isJKMCheck = true;
        Intent intent = new Intent(this, CaptureActivity.class);
        // The result comes back in onActivityResult under request code 291.
        startActivityForResult(intent, 291);
    }

    /**
     * 根据健康码 查询信息
     */
    private void queryInfoByJKM(String jkmQrcode, String ewm) {
        // The dialog is shown before the request and dismissed at the start of the handler,
        // whatever the response code.
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("qrCode", jkmQrcode);
        map.put("ewmUrl", ewm);
        startNetworkRequest("710001", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String extra = bundle.getString("extra");
                        queryedJKMInfo = (JKMInfo) stringToJsonObject(extra, new TypeToken<JKMInfo>() {
                        }.getType());
                        if (queryedJKMInfo != null) {
                            layout_result.setVisibility(View.VISIBLE);
                            setHintJKMText(
                                    queryedJKMInfo.getName(),
                                    queryedJKMInfo.getIdcardNo(),
                                    queryedJKMInfo.getLevel(),
                                    queryedJKMInfo.getPhone());
                        } else {
                            toast("健康码获取失败");
                        }
                        break;
                    case 300:
                        queryedJKMInfo = null;
                        layout_result.setVisibility(View.GONE);
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    /**
     * The status text comes from JKMEnums.getByKey on the level. An unknown level leaves the
     * status view showing what it held before, while name, ID number and phone are always
     * overwritten.
     */
    public void setHintJKMText(String xm, String sfzh, String mztS, String mobile) {
        JKMEnums jkmEnums = JKMEnums.getByKey(mztS);
        if (jkmEnums != null) {
            mzt.setText(jkmEnums.getValue());
        }
        name.setText(xm);
        idcard.setText(sfzh);
        phone.setText(mobile);
    }
}
