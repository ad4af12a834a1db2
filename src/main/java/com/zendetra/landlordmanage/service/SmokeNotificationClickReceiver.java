/*
 * Turns a tapped notification broadcast into a screen launch. It reads a SmokeAlarmInfo from the
 * "data" extra and maps its type through SmokeAlarmEnums.getByKey. It then starts the matching
 * activity, passing along the incoming extras plus an id entry. Types that match none of the six
 * compared constants start nothing.
 */
package com.zendetra.landlordmanage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendetra.landlordmanage.activity.ApplyOpenDoorActivity;
import com.zendetra.landlordmanage.activity.ApplyRuZhuActivity;
import com.zendetra.landlordmanage.activity.RuZHuAuditingActivity;
import com.zendetra.landlordmanage.activity.SmokeAlarmActivity;
import com.zendetra.landlordmanage.activity.TenantLeaveDetailActivity;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.enums.SmokeAlarmEnums;

public class SmokeNotificationClickReceiver extends BroadcastReceiver {

    private Userdata data;

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras is null when the intent carries no extras, and then the receiver does nothing.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            SmokeAlarmInfo smokeAlarmInfo = (SmokeAlarmInfo) bundle.getSerializable("data");
            if (smokeAlarmInfo != null) {
                // Each branch below is a separate if on ==, and one enum value equals at most one
                // constant, so at most one activity starts per broadcast.
                SmokeAlarmEnums smokeAlarmEnums = SmokeAlarmEnums.getByKey(smokeAlarmInfo.getType());
                if (smokeAlarmEnums == SmokeAlarmEnums._0011) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
                    // Activity, and Android refuses startActivity from such a context without it.
                    Intent intent1 = new Intent(context, SmokeAlarmActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The incoming bundle itself is extended and forwarded, so the new screen
                    // receives every original extra as well as the added keys. The two alarm
                    // branches use the key "DOOR_ID", while the other four use "id".
                    bundle.putString("DOOR_ID", smokeAlarmInfo.getId());
                    // Only the _0011 branch sets IS_REALLY_SMOKE. The _0100 branch opens the same
                    // activity without this key.
                    bundle.putBoolean("IS_REALLY_SMOKE", true);
                    bundle.putSerializable("data", smokeAlarmInfo);
                    intent1.putExtras(bundle);
                    context.startActivity(intent1);
                }
                if (smokeAlarmEnums == SmokeAlarmEnums._0100) {
                    Intent intent1 = new Intent(context, SmokeAlarmActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bundle.putString("DOOR_ID", smokeAlarmInfo.getId());
                    bundle.putSerializable("data", smokeAlarmInfo);
                    intent1.putExtras(bundle);
                    context.startActivity(intent1);
                }
                if (smokeAlarmEnums == SmokeAlarmEnums._1112) {//开门申请
                    Intent intent1 = new Intent(context, ApplyOpenDoorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The id of the SmokeAlarmInfo is passed under "id" here and in the three
                    // branches below, which is the key those screens read.
                    bundle.putString("id", smokeAlarmInfo.getId());
                    intent1.putExtras(bundle);
                    context.startActivity(intent1);
                }
                if (smokeAlarmEnums == SmokeAlarmEnums._1113) {//入住审核
                    Intent intent1 = new Intent(context, ApplyRuZhuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bundle.putString("id", smokeAlarmInfo.getId());
                    intent1.putExtras(bundle);
                    context.startActivity(intent1);
                }
                if (smokeAlarmEnums == SmokeAlarmEnums._1114) {//租户离开详情
                    Intent intent1 = new Intent(context, TenantLeaveDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bundle.putString("id", smokeAlarmInfo.getId());
                    intent1.putExtras(bundle);
                    context.startActivity(intent1);
                }
                if (smokeAlarmEnums == SmokeAlarmEnums._1115) {//入住审核进度
                    Intent intent1 = new Intent(context, RuZHuAuditingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bundle.putString("id", smokeAlarmInfo.getId());
                    intent1.putExtras(bundle);
                    context.startActivity(intent1);
                }
            }
        }

    }
}
