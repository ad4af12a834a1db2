/*
 * Opens ElectricityAlarmActivity when an electricity alarm notification is clicked, but only if
 * User.getUserdate returns stored user data. The broadcast's "data" bean travels on to the
 * activity together with its id under "ID".
 */
package com.zendetra.landlordmanage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendetra.landlordmanage.activity.ElectricityAlarmActivity;
import com.zendetra.landlordmanage.bean.ElectricityAlarmInfoBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

public class ElectricityNotificationClickReceiver extends BroadcastReceiver {
	private Userdata data;

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		if (null != bundle) {
			data = User.getUserdate(context);
			// With no user data the click is dropped, even when the alarm bean is present.
			if (data == null) {
				return;
			}
			ElectricityAlarmInfoBean bean = (ElectricityAlarmInfoBean) bundle
					.getSerializable("data");
			if (null != bean) {
				// New-task flag is needed because this context is a receiver's, not an Activity's.
				Intent in = new Intent(context, ElectricityAlarmActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putString("ID", bean.getId());
				bundle.putSerializable("data",bean);
				in.putExtras(bundle);
				context.startActivity(in);
			}
		}

	}
}
