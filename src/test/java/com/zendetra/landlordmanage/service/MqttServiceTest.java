package com.zendetra.landlordmanage.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.activity.ApplyRuZhuActivity;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.utils.DeviceUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPendingIntent;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {
    @After
    public void tearDown() {
        // The export-flag check is a JVM-wide system property, so it is cleared after every test
        // to keep the first test's setting out of the others.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    @Test
    public void pushedCheckInApplicationPostsANotificationThatOpensTheApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String clientId = DeviceUtils.getUniqueId(app);
        // The test publishes to the topic with this same id, so the service has to be given it
        // before it starts.
        BaseApplication.getInstance().setClientId(clientId);
        // Android 14's check that a runtime receiver says whether it is exported.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        Intent start = new Intent("com.zendetra.landlordmanage.mqttservice").setPackage(app.getPackageName());
        Robolectric.buildService(MqttService.class, start).create().startCommand(0, 1);

        // Retained, so it reaches the service whenever its subscription lands.
        MqttClient broker = new MqttClient("tcp://127.0.0.1:1883", "test-" + clientId, new MemoryPersistence());
        broker.connect();
        byte[] message = "{\"type\":\"1\",\"id\":\"T9\",\"content\":\"张三申请入住101室\"}".getBytes(StandardCharsets.UTF_8);
        broker.publish(clientId, message, 1, true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Backend.waitUntil(() -> shadowOf(nm).size() > 0);
        } finally {
            // An empty retained payload removes the broker's retained message on this topic; being
            // in finally, it runs even when the wait times out, so no stale alert reaches a later
            // run.
            broker.publish(clientId, new byte[0], 1, true);
            broker.disconnect();
            broker.close();
        }

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("入住申请", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("张三申请入住101室", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification opens nothing directly: its content intent is a broadcast to
        // SmokeNotificationClickReceiver carrying a SmokeAlarmInfo under "data", whose type is
        // expected to be "1113" for a message of type "1".
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isBroadcast());
        Intent sent = tap.getSavedIntent();
        assertEquals(SmokeNotificationClickReceiver.class.getName(), sent.getComponent().getClassName());
        SmokeAlarmInfo info = (SmokeAlarmInfo) sent.getSerializableExtra("data");
        assertEquals("T9", info.getId());
        assertEquals("1113", info.getType());

        n.contentIntent.send();
        // Idling the main looper delivers the broadcast, so the receiver has started
        // ApplyRuZhuActivity with id "T9" before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplyRuZhuActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("T9", opened.getStringExtra("id"));
    }

    @Test
    public void aSecondSmokeAlarmIsShownBesideTheFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The prefix gives this test a topic of its own, apart from the first test's retained
        // message.
        String clientId = "alarms-" + DeviceUtils.getUniqueId(app);
        BaseApplication.getInstance().setClientId(clientId);
        Intent start = new Intent("com.zendetra.landlordmanage.mqttservice").setPackage(app.getPackageName());
        ServiceController<MqttService> service = Robolectric.buildService(MqttService.class, start).create().startCommand(0, 1);

        MqttClient broker = new MqttClient("tcp://127.0.0.1:1883", "test-" + clientId, new MemoryPersistence());
        broker.connect();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            broker.publish(clientId, smokeAlarm("S1", "东海路1号"), 1, true);
            // Waiting for the first notification before the second publish matters: a topic keeps
            // only its last retained message, so a service subscribing after both publishes would
            // get only S2.
            Backend.waitUntil(() -> shadowOf(nm).size() == 1);
            broker.publish(clientId, smokeAlarm("S2", "西湖路3号"), 1, true);
            Backend.waitUntil(() -> shadowOf(nm).size() == 2);
        } finally {
            broker.publish(clientId, new byte[0], 1, true);
            broker.disconnect();
            broker.close();
            service.destroy();
        }
        // Texts go into a set so the check holds whatever order the notifications come back in;
        // each text is expected to be the alarm's address.
        Set<String> shown = new HashSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            shown.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(new HashSet<>(Arrays.asList("东海路1号", "西湖路3号")), shown);
    }

    /**
     * Builds a smoke alarm whose content is an object, e.g. ("S1", "东海路1号") gives
     * {"type":"000","id":"S1","content":{"id":"S1","type":"0011","address":"东海路1号"}}.
     */
    private static byte[] smokeAlarm(String id, String address) {
        return ("{\"type\":\"000\",\"id\":\"" + id + "\",\"content\":{\"id\":\"" + id + "\",\"type\":\"0011\",\"address\":\"" + address + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
    }
}
