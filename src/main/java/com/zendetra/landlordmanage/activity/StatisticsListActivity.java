/*
 * Presents the menu of statistics entries and routes each tap to the matching report screen.
 * initView reads the stored user once and shows or hides entries by organisation-code prefix and
 * by user type. Each public on...Event method is a layout click handler. Most start
 * StatisticsActivity with a TYPE code, while others open HouseCountActivity, PhoneBookActivity or
 * StatisticsFireTroubleActivity with their own extras. The rectification entry goes through a
 * dialog first: onFireDangersRectificationEvent shows it, and onSelectDateTypeEvent closes it and
 * forwards the tapped view's tag as the date type.
 */
package com.zendetra.landlordmanage.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.enums.SystemUserInfoEnums;
import com.zendetra.landlordmanage.tools.ChangeActivityFunc;

/**
 * 统计功能列表界面
 */
public class StatisticsListActivity extends BaseActivity {
    private Activity mContext;
    private Userdata userData;
    /**
     * Date-type dialog; assigned only in onFireDangersRectificationEvent and dismissed in
     * onSelectDateTypeEvent.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_list);
        BaseApplication.getInstance().addActivity(StatisticsListActivity.this);
        mContext = StatisticsListActivity.this;
        initTitle("统计");
        initView();
    }

    /**
     * With no stored user nothing is changed here, so every entry keeps the visibility set in the
     * layout.
     */
    private void initView() {
        userData = getUserDataForSharedPreferences(mContext);
        if (userData != null) {
            String orgCode = userData.getOrgCode();
            // The two fire-work entries exclude each other: org codes under the 331081 prefix get
            // the type-102 entry, and all others get the type-101 entry.
            if(orgCode.startsWith("331081")){
                findViewById(R.id.rl_fire).setVisibility(View.GONE);
                findViewById(R.id.rl_wl_fire).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.rl_fire).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_wl_fire).setVisibility(View.GONE);
            }
            // The five-star entry (type 105) is shown only for org codes starting with 331021.
            if (orgCode.startsWith("331021")) {
                findViewById(R.id.rl_five_start).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.rl_five_start).setVisibility(View.GONE);
            }
            // Grid workers, firefighters and the combined role lose the work-count entry; every
            // other user type keeps it.
            SystemUserInfoEnums systemUserInfoEnums = SystemUserInfoEnums.getByKey(userData.getUserType());
            if (systemUserInfoEnums == SystemUserInfoEnums.GRIDER || systemUserInfoEnums == SystemUserInfoEnums.FIREFIGHTER
                    || systemUserInfoEnums == SystemUserInfoEnums.FIREFIGHTERANDGRIDER) {
                findViewById(R.id.rl_word_count).setVisibility(View.GONE);
            }else{
                findViewById(R.id.rl_word_count).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The handlers below differ only in target screen and extras; the TYPE string is the only
     * thing that tells the StatisticsActivity launches apart.
     */
    public void onDeclareMyselfEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "103");
        startActivity(intent);
    }

    public void onWorkFireEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "101");
        startActivity(intent);
    }

    public void onWorkWLFireEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "102");
        startActivity(intent);
    }

    public void onDeleteHouseEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "104");
        startActivity(intent);
    }

    public void onFiveStarEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "105");
        startActivity(intent);
    }

    /**
     * HouseCountActivity is launched here with a plain Intent extra, while other entries pass a
     * Bundle through ChangeActivityFunc; both carry TYPE as a String.
     */
    public void onHouseCountEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, HouseCountActivity.class);
        intent.putExtra("TYPE", "3");
        startActivity(intent);
    }

    public void onFireCheckingEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "106");
        startActivity(intent);
    }

    public void onHouseChangeColorEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "107");
        startActivity(intent);
    }

    /**
     * Builds a fresh dialog on each tap and keeps it in the dialog field so that
     * onSelectDateTypeEvent can close it.
     */
    public void onFireDangersRectificationEvent(View view){
        View diaView = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_date_type, null);
        dialog = new Dialog(mContext, R.style.AlertDialog);
        dialog.setContentView(diaView);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Needs the dialog from onFireDangersRectificationEvent to exist already; the tapped view's
     * tag must be a String, because it is cast and sent as DATE_TYPE along with type 108.
     */
    public void onSelectDateTypeEvent(View view){
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "108");
        intent.putExtra("DATE_TYPE", (String)view.getTag());
        startActivity(intent);
    }

    public void onQRCodeStatisticsEvent(View view){
        Intent intent = new Intent();
        intent.setClass(mContext, HouseCountActivity.class);
        intent.putExtra("TYPE", "8");
        startActivity(intent);
    }

    /**
     * Opens the phone book in work-count mode for the user's own org, using the userData loaded in
     * initView.
     */
    public void onWorkCountEvent(View view){
        Bundle b = new Bundle();
        b.putString("id", userData.getOrgId());
        b.putString("orgName", userData.getOrgName());
        b.putBoolean("IS_WORK_COUNT", true);
        ChangeActivityFunc.enter_activity_slide(mContext, PhoneBookActivity.class, b);
    }

    /**
     * No extras are needed, because the fire-hazard screen takes its org code from the stored user
     * itself.
     */
    public void onFireNo60Event(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsFireTroubleActivity.class);
        startActivity(intent);
    }

    public void onRenterCheckInEvent(View view) {
        Bundle b = new Bundle();
        b.putString("TYPE", "1");
        ChangeActivityFunc.enter_activity_slide(mContext, HouseCountActivity.class, b);
    }

    public void onAppUserEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "250");
        startActivity(intent);
    }

    /**
     * Check-in threshold entries: type 36 pairs with a count of 10 and type 37 with 30, both
     * passed as strings.
     */
    public void on10PeopleEvent(View view){
        Bundle b = new Bundle();
        b.putString("TYPE", "36");
        b.putString("LGT_CHECK_IN_NUM", "10");
        ChangeActivityFunc.enter_activity_slide(mContext, HouseCountActivity.class, b);
    }

    public void on30PeopleEvent(View view){
        Bundle b = new Bundle();
        b.putString("TYPE", "37");
        b.putString("LGT_CHECK_IN_NUM", "30");
        ChangeActivityFunc.enter_activity_slide(mContext, HouseCountActivity.class, b);
    }

    public void onInformationCompletionEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "290");
        startActivity(intent);
    }

    public void onQRCodeCoverEvent(View view) {
        Intent intent = new Intent();
        intent.setClass(mContext, StatisticsActivity.class);
        intent.putExtra("TYPE", "300");
        startActivity(intent);
    }

}
