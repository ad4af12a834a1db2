/*
 * Shows a tenant's move-in application and lets the landlord accept or reject it. onCreate builds
 * the views, and initView ends by calling queryDetail, which fetches the record for the intent's
 * "id" with request "400015". On success it stores the record in zuKeDetail and fills the views
 * through fillData2View. onBindEvent asks for a decision and passes "1" or "2" to
 * postTenantConfirm, which reads the id from zuKeDetail, so a decision made before the detail has
 * loaded is dropped.
 */
package com.zendetra.landlordmanage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.ZuKeDetail;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.tools.LoadDialog;
import com.zendetra.landlordmanage.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ApplyRuZhuActivity extends BaseActivity {
    TextView mRoomNumTV;
    EditText mNameET;
    EditText mMobileET;
    EditText mIdCardET;
    TextView mBtnMenu;
    ImageView mIdCardIV;
    ImageView mHeaderIV;
    ImageLoader imageLoader;
    ZuKeDetail zuKeDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zuke_detail);
        initView();
    }

    private void initView() {
        initTitle("审核入住申请");
        mBtnMenu = findViewById(R.id.tv_bind);
        mBtnMenu.setVisibility(View.VISIBLE);
        mBtnMenu.setText("提交");
        mIdCardIV = findViewById(R.id.iv_card);
        mHeaderIV = findViewById(R.id.iv_people);
        mRoomNumTV = findViewById(R.id.tv_room_num);
        // The images and the room number are display-only on this screen, so click handling is
        // turned off for them.
        mIdCardIV.setClickable(false);
        mHeaderIV.setClickable(false);
        mRoomNumTV.setClickable(false);
        mNameET = findViewById(R.id.et_name);
        mMobileET = findViewById(R.id.et_mobile);
        mIdCardET = findViewById(R.id.et_id_card);

        queryDetail();
    }


    /**
     * The dialog offers three choices: the positive button sends confirm status "1", the negative
     * button sends "2", and the neutral button only closes the dialog without sending a request.
     */
    public void onBindEvent(View view) {
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("同意该入住申请？")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        postTenantConfirm("1");
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postTenantConfirm("2");
                    }
                })
                .setNeutralButton("取消", null)
                .show();

    }

    private void postTenantConfirm(String status) {
        // zuKeDetail is set only after queryDetail succeeds; until then there is no id to send, so
        // the method returns without a request or a loading dialog.
        if (zuKeDetail == null) {
            return;
        }
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        map.put("id", zuKeDetail.getId());
        map.put("confirmStatus", status);
        startNetworkRequest("400011", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loading dialog is closed first so it goes away for any code that comes back,
                // including codes other than 200 and 300, which are otherwise ignored.
                LoadDialog.dismiss();
                Bundle bundle;
                bundle = msg.getData();
                switch (msg.what) {
                    // On 200 the server message is shown and the screen closes because the
                    // application has been decided; on 300 the screen stays open so the landlord
                    // can try again.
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

    private void queryDetail() {
        LoadDialog.show(this);
        Map<String, Object> map = new HashMap<>();
        // The activity must be started with extras holding "id"; with no extras at all,
        // getExtras() returns null and this line throws.
        map.put("id", getIntent().getExtras().getString("id"));//租客Id
        startNetworkRequest("400015", map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadDialog.dismiss();
                Bundle bundle;
                bundle = msg.getData();
                switch (msg.what) {
                    case 200:
                        String result = bundle.getString("result");
                        // If the result parses to null, the form stays empty and postTenantConfirm
                        // later ignores any decision.
                        zuKeDetail = (ZuKeDetail) BaseActivity.stringToJsonObject(result, new TypeToken<ZuKeDetail>() {
                        }.getType());
                        if (zuKeDetail != null) {
                            fillData2View();
                        }
                        break;
                    case 300:
                        toast(bundle.getString("msg"));
                        break;
                }
            }
        });
    }

    private void fillData2View() {
        // A non-empty URL containing "http" is used as it is; any other value is treated as a
        // server-relative path and prefixed with Constant.getHTTP_FILE_URL(), so "a.jpg" becomes
        // that base followed by "a.jpg".
        imageLoader = new ImageLoader(this);
        if (!TextUtils.isEmpty(zuKeDetail.getPhotoUrl())) {
            if (zuKeDetail.getPhotoUrl().contains("http")) {
                imageLoader.DisplayImage(zuKeDetail.getPhotoUrl(), mHeaderIV, this, true, false);
            } else {
                imageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + zuKeDetail.getPhotoUrl(), mHeaderIV, this, true, false);

            }
        }
        if (!TextUtils.isEmpty(zuKeDetail.getIdCardUrl())) {
            if (zuKeDetail.getIdCardUrl().contains("http")) {
                imageLoader.DisplayImage(zuKeDetail.getIdCardUrl(), mIdCardIV, this, true, false);
            } else {
                imageLoader.DisplayImage(Constant.getHTTP_FILE_URL() + zuKeDetail.getIdCardUrl(), mIdCardIV, this, true, false);

            }
        }
        // Each text field is written only when its gating value is non-empty, so missing values
        // leave the layout's default text in place.
        if (!TextUtils.isEmpty(zuKeDetail.getRoomId())) {
            mRoomNumTV.setText(zuKeDetail.getRoomNum());
        }
        if (!TextUtils.isEmpty(zuKeDetail.getName())) {
            mNameET.setText(zuKeDetail.getName());
        }
        if (!TextUtils.isEmpty(zuKeDetail.getMobile())) {
            mMobileET.setText(zuKeDetail.getMobile());
        }
        if (!TextUtils.isEmpty(zuKeDetail.getIdCard())) {
            mIdCardET.setText(StringUtil.replaceIdcard(StringUtil.formartIdCard(zuKeDetail.getIdCard())));
        }
    }

}
