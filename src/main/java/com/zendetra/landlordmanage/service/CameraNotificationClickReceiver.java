/*
 * Opens CameraAlarmActivity when a camera alarm notification is clicked, forwarding the
 * broadcast's extras plus the alarm's id under "ID"; it does nothing if the extras or the "data"
 * CameraAlarmInfo are missing.
 */
package com.zendetra.landlordmanage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendetra.landlordmanage.activity.CameraAlarmActivity;
import com.zendetra.landlordmanage.bean.CameraAlarmInfo;
import com.zendetra.landlordmanage.bean.Userdata;

public class CameraNotificationClickReceiver extends BroadcastReceiver {
	private Userdata data;

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		if (null != bundle) {
			CameraAlarmInfo info = (CameraAlarmInfo) bundle.getSerializable("data");
			if (null != info) {
				// A receiver's context is not an Activity, so the new-task flag is required to
				// start one from here.
				Intent in = new Intent(context, CameraAlarmActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// "ID" is added to the received bundle itself, so the activity gets the original
				// "data" entry alongside it.
				bundle.putString("ID", info.getId());
				in.putExtras(bundle);
				context.startActivity(in);
			}
		}

	}
}
