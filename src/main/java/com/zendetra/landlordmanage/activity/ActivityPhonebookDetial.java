/*
 * Shows one contact's details passed in the launching Intent and offers texting or dialling that
 * contact's mobile number. onCreate binds the six text views and then calls init. init fills them
 * from the serialized Userdata under "data" and the org name under "orgName". handler_sms and
 * handler_phone read the same mUserInfo, so they do nothing when the extras were absent or the
 * mobile number is blank.
 */
package com.zendetra.landlordmanage.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.enums.SexEnums;

/**
 * 通讯录-详细信息
 */
public class ActivityPhonebookDetial extends BaseActivity {

    private TextView tv_name_round, tv_address, tv_mobile, tv_sex, tv_duty, tv_mail;
    private String orgName;
    /**
     * Stays null when the extras lack "data", which turns both action handlers into no-ops.
     */
    private Userdata mUserInfo;

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonebook_detail);
        BaseApplication.getInstance().addActivity(this);
        tv_name_round = (TextView) findViewById(R.id.tv_name_round);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_duty = (TextView) findViewById(R.id.tv_duty);
        tv_mail = (TextView) findViewById(R.id.tv_mail);

        initTitle("通讯录");

        init();
    }

    /**
     * With no extras, or no Userdata under "data", every view keeps its layout text.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserInfo = (Userdata) bundle.getSerializable("data");
            orgName = bundle.getString("orgName");
            if (mUserInfo != null) {

                tv_name_round.setText(mUserInfo.getName());

                tv_mail.setText(mUserInfo.getEmail());
                tv_mobile.setText(mUserInfo.getMobile());
                // The stored sex key is mapped to its display text; a key SexEnums does not know
                // gives null, and tv_sex is then left unchanged.
                SexEnums sexEnums = SexEnums.getByKey(mUserInfo.getSex());
                if (sexEnums != null) {
                    tv_sex.setText(sexEnums.getValue());
                }

                tv_duty.setText(mUserInfo.getDuty());

                // The address row shows the organization name passed next to the user, not a field
                // of Userdata.
                tv_address.setText(orgName);
            }

        }

    }

    public void handler_sms(View v) {
        if (mUserInfo != null && StringUtils.isNotBlank(mUserInfo.getMobile())) {
            // The smsto: scheme opens a messaging app with this number as recipient and an empty
            // message.
            Uri uri = Uri.parse("smsto:" + mUserInfo.getMobile());
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        }
    }

    public void handler_phone(View v) {
        if (mUserInfo != null && StringUtils.isNotBlank(mUserInfo.getMobile())) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mUserInfo.getMobile()));
            startActivity(intent);
        }
    }

}
