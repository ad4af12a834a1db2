/*
 * Checks that each notification-click receiver turns a tap broadcast carrying an alarm bean into
 * the matching alarm activity. The tap helper sends the broadcast through a PendingIntent, runs
 * the main looper so the receiver handles it, and returns the activity intent Robolectric
 * recorded; the two tests then read that intent's component and extras.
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
import com.zendetra.landlordmanage.activity.CameraAlarmActivity;
import com.zendetra.landlordmanage.activity.SmokeAlarmActivity;
import com.zendetra.landlordmanage.bean.CameraAlarmInfo;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the tap broadcast as MqttService's alarm handlers build it; returns the started activity's intent. */
    private Intent tap(Class<?> receiver, Serializable info) throws Exception {
        Intent intent = new Intent(app, receiver);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", info);
        intent.putExtras(bundle);
        // send() only queues the broadcast; idling the main looper is what lets the receiver run
        // and start an activity.
        PendingIntent.getBroadcast(app, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // A receiver starts activities from a non-activity context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK, so every tap must set it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void smokeAlarmTapOpensTheAlarmAsARealSmoke() throws Exception {
        // Gson fills the bean with the fields a smoke alarm's content carries; the receiver is
        // expected to pass its id as SmokeAlarmActivity.ID, mark it a real smoke, and forward the
        // whole bean under "data".
        Intent started = tap(SmokeNotificationClickReceiver.class,
                new Gson().fromJson("{\"id\":\"S5\",\"type\":\"0011\",\"address\":\"城东路1号\"}", SmokeAlarmInfo.class));
        assertEquals(SmokeAlarmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("S5", started.getStringExtra(SmokeAlarmActivity.ID));
        assertTrue(started.getBooleanExtra(SmokeAlarmActivity.IS_REALLY_SMOKE, false));
        assertEquals("城东路1号", ((SmokeAlarmInfo) started.getSerializableExtra("data")).getAddress());
    }

    @Test
    public void cameraAlarmTapOpensTheAlarmWithItsId() throws Exception {
        // The camera bean has no type; only its id and the bean itself are expected to reach
        // CameraAlarmActivity.
        Intent started = tap(CameraNotificationClickReceiver.class,
                new Gson().fromJson("{\"id\":\"C3\",\"address\":\"西门摄像头\"}", CameraAlarmInfo.class));
        assertEquals(CameraAlarmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("C3", started.getStringExtra(CameraAlarmActivity.ID));
        assertEquals("西门摄像头", ((CameraAlarmInfo) started.getSerializableExtra("data")).getAddress());
    }
}
