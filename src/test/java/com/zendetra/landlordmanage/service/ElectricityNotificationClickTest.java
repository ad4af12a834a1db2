/*
 * Checks that sending the electricity alarm notification's broadcast makes
 * ElectricityNotificationClickReceiver open the alarm screen. The intent carries an
 * ElectricityAlarmInfoBean under data. The receiver starts ElectricityAlarmActivity in a new task,
 * with the bean's id under ElectricityAlarmActivity.ID and the bean itself passed on.
 */
package com.zendetra.landlordmanage.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.activity.ElectricityAlarmActivity;
import com.zendetra.landlordmanage.bean.ElectricityAlarmInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElectricityNotificationClickTest {
    @Test
    public void tapOpensTheAlarmScreenWithTheAlarmsId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As MqttService.handlerElectricityAlarm builds the notification's intent.
        Intent intent = new Intent(app, ElectricityNotificationClickReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", new Gson().fromJson("{\"id\":\"A1\",\"address\":\"城东路1号\"}", ElectricityAlarmInfoBean.class));
        intent.putExtras(bundle);
        // The PendingIntent uses request code 1 and FLAG_UPDATE_CURRENT. send queues the broadcast
        // for the receiver on the main looper, and idle then runs it.
        PendingIntent.getBroadcast(app, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ElectricityAlarmActivity.class.getName(), started.getComponent().getClassName());
        // The receiver starts the activity from a non-activity context, which Android only allows
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The id A1 is read from the bean and passed on its own, alongside the whole bean under
        // data.
        assertEquals("A1", started.getStringExtra(ElectricityAlarmActivity.ID));
        assertEquals("城东路1号", ((ElectricityAlarmInfoBean) started.getSerializableExtra("data")).getAddress());
    }
}
