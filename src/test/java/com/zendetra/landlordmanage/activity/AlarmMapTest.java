/*
 * Checks AlarmMapActivity's confirm action. For a smoke alarm it posts the handled status through
 * service code 003009, closing the screen on success and staying open on a server error. For a
 * camera alarm it sends nothing. launch builds the smoke-alarm intent that the first two tests
 * share.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.bean.CameraAlarmInfo;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmMapTest {
    @Rule
    public Backend backend = new Backend();

    private AlarmMapActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmMapActivity.class);
        // The extra key is a literal string, so the test also pins the key the screen reads; the
        // status 01 is replaced by 02 when the alarm is confirmed.
        intent.putExtra("SMOKE_ALARM_INFO", new Gson().fromJson(
                "{\"id\":\"A9\",\"status\":\"01\",\"name\":\"张三\",\"lat\":\"30.55\",\"lng\":\"114.31\"}", SmokeAlarmInfo.class));
        return Robolectric.buildActivity(AlarmMapActivity.class, intent).setup().get();
    }

    @Test
    public void confirmMarksTheSmokeAlarmHandledAndCloses() throws Exception {
        // An empty JSON string is enough for a success reply.
        backend.answer("003009", "\"\"");
        AlarmMapActivity screen = launch();

        screen.onConfirmEvent(null);
        // The request is answered asynchronously, so finishing is polled instead of asserted at
        // once.
        Backend.waitUntil(screen::isFinishing);

        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // Only id and the new status are sent; name and coordinates stay out of the body.
        assertEquals(JsonParser.parseString("{\"id\":\"A9\",\"status\":\"02\"}"),
                JsonParser.parseString(backend.server.lastRequest("003009").data));
    }

    @Test
    public void aRefusedConfirmShowsTheServersMessageAndStays() throws Exception {
        backend.error("003009", "报警已处理");
        AlarmMapActivity screen = launch();

        screen.onConfirmEvent(null);
        Backend.waitUntil(() -> "报警已处理".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
    }

    @Test
    public void confirmOnACameraAlarmsMapSendsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmMapActivity.class);
        // A camera alarm travels under its own extra key, and with no smoke alarm present the
        // confirm has nothing to post.
        intent.putExtra("CAMERA_ALARM_INFO", new Gson().fromJson("{\"id\":\"C9\",\"lat\":\"30.55\",\"lng\":\"114.31\"}", CameraAlarmInfo.class));
        AlarmMapActivity screen = Robolectric.buildActivity(AlarmMapActivity.class, intent).setup().get();

        screen.onConfirmEvent(null);

        // lastRequest gives null for a code that was never called.
        assertNull(backend.server.lastRequest("003009"));
        assertFalse(screen.isFinishing());
    }
}
