/*
 * Covers the two alarm screens opened by tapping a notification, CameraAlarmActivity and
 * SmokeAlarmActivity. notified calls the receiver as a tap would and then builds the activity from
 * the intent the receiver started, so the screen gets exactly what the receiver put in that
 * intent. Each screen loads its alarm by id, with 600008 for cameras and 500008 for smoke. The
 * camera screen then loads the room's tenants. Cancel and confirm send the alarm id with status 01
 * or 02. assertSent compares request bodies as parsed JSON, so key order does not matter.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CameraAlarmInfo;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.service.CameraNotificationClickReceiver;
import com.zendetra.landlordmanage.service.SmokeNotificationClickReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraAndSmokeAlarmTest {
    @Rule
    public Backend backend = new Backend();

    // As the tapped notification's receiver opens it.
    private static <T extends Activity> T notified(BroadcastReceiver receiver, Class<T> screen, Serializable info) {
        Application app = RuntimeEnvironment.getApplication();
        receiver.onReceive(app, new Intent().putExtra("data", info));
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private CameraAlarmActivity camera() {
        return notified(new CameraNotificationClickReceiver(), CameraAlarmActivity.class, new Gson().fromJson(
                "{\"id\":\"A1\"}", CameraAlarmInfo.class));
    }

    /**
     * Waits for the address text, which appears only once the 500008 answer is shown, so callers
     * start from a loaded screen.
     */
    private SmokeAlarmActivity smoke(String type) throws Exception {
        backend.answer("500008", "{\"id\":\"S1\",\"addDate\":\"2024-05-02\",\"address\":\"东海路1号\",\"houseId\":\"H2\",\"lat\":\"28.65\",\"lng\":\"121.42\"}");
        SmokeAlarmActivity screen = notified(new SmokeNotificationClickReceiver(), SmokeAlarmActivity.class,
                new Gson().fromJson("{\"id\":\"S1\",\"type\":\"" + type + "\"}", SmokeAlarmInfo.class));
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：东海路1号"));
        return screen;
    }

    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void cameraAlarmShowsTheAlarmAndRoomTenantsCancelErrsConfirmCloses() throws Exception {
        // This answer carries smokeType 01 and exampleId R1, and the tenants come from 600303; the
        // refresh test's answer has neither, and there the tenants come from 600301.
        backend.answer("600008", "{\"id\":\"A1\",\"addDate\":\"2024-05-01 10:00\",\"infoRemark\":\"厨房起火\",\"houseId\":\"H1\","
                + "\"name\":\"王房东\",\"mobile\":\"13900000001\",\"smokeType\":\"01\",\"exampleId\":\"R1\"}");
        backend.answer("600303", "{\"data\":[{\"name\":\"张三\",\"mobile\":\"13800000002\"}]}");
        CameraAlarmActivity screen = camera();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("时间：2024-05-01 10:00", "火情描述:厨房起火",
                "房东信息", "姓名：王房东", "电话：13900000001", "租客信息")));
        assertSent("600008", "{\"id\":\"A1\"}");
        // roomId is the alarm's exampleId.
        assertSent("600303", "{\"houseId\":\"H1\",\"roomId\":\"R1\"}");

        screen.onCheckCameraEvent(null);
        // Checking the cameras opens a screen for H1, the house of the loaded alarm.
        assertEquals("H1", shadowOf(screen).getNextStartedActivity().getStringExtra("HOUSE_ID"));

        // Cancel goes out as 003009; an error answer shows its message as the toast and leaves the
        // screen open.
        backend.error("003009", "报警已解除");
        screen.onCancelEvent(null);
        Backend.waitUntil(() -> "报警已解除".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("003009", "{\"id\":\"A1\",\"status\":\"01\"}");
        assertFalse(screen.isFinishing());

        // The confirm answer is a JSON empty string, which is enough for success.
        backend.answer("500009", "\"\"");
        screen.onConfirmEvent(null);
        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("500009", "{\"id\":\"A1\",\"status\":\"02\"}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void smokeAlarmMapsTheFireAndConfirmOpensTheAlarmInfo() throws Exception {
        SmokeAlarmActivity screen = smoke("0011");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("时间：2024-05-02", "确认报警")));
        assertSent("500008", "{\"id\":\"S1\"}");
        // lat arrives as the string "28.65" and becomes the map centre's latitude; the compare
        // uses a small tolerance because the value is a double.
        assertEquals(28.65, ((MapView) screen.findViewById(R.id.map_view)).getMap().getMapStatus().target.latitude, 1e-9);

        screen.onConfirmEvent(null);
        // AlarmInfoActivity gets the loaded SmokeAlarmInfo, which carries the address, not the
        // bare info from the notification.
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlarmInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("东海路1号", ((SmokeAlarmInfo) info.getSerializableExtra("SMOKE_ALARM_INFO")).getAddress());
        assertTrue(screen.isFinishing());
        // The 500009 request can arrive after the screen has begun finishing, so the test waits
        // for it before checking the body.
        Backend.waitUntil(() -> backend.server.lastRequest("500009") != null);
        assertSent("500009", "{\"id\":\"S1\",\"status\":\"02\"}");
    }

    @Test
    public void cancellingASmokeAlarmWhoseDetailsDidNotLoadSendsItsId() throws Exception {
        // An array instead of an object, so the details do not load; the screen must still work
        // from the notified id.
        backend.answer("500008", "[]");
        SmokeAlarmActivity screen = notified(new SmokeNotificationClickReceiver(), SmokeAlarmActivity.class,
                new Gson().fromJson("{\"id\":\"S1\",\"type\":\"0011\"}", SmokeAlarmInfo.class));
        // The loading dialog closing marks that the 500008 answer has been handled.
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the alarm's answer has come

        backend.answer("500009", "\"\"");
        screen.onCancelEvent(null);
        Backend.waitUntil(() -> "解除报警成功".equals(ShadowToast.getTextOfLatestToast()));
        // The id S1 comes from the notification, since no details loaded.
        assertSent("500009", "{\"id\":\"S1\",\"status\":\"01\"}");
    }

    @Test
    public void trialSmokeAlarmIsViewOnlyAndOpensTheCameras() throws Exception {
        // Type 0100 here, against 0011 above: this type shows no 确认报警 button.
        SmokeAlarmActivity screen = smoke("0100");
        assertFalse(Backend.texts(screen).contains("确认报警"));
        screen.onCheckCameraEvent(null);
        // H2 is the houseId from the 500008 answer.
        assertEquals("H2", shadowOf(screen).getNextStartedActivity().getStringExtra("HOUSE_ID"));
    }

    @Test
    public void aRefreshKeepsTheAlarmsContactAboveTheReloadedTenants() throws Exception {
        backend.answer("600008", "{\"id\":\"A1\",\"houseId\":\"H1\",\"name\":\"王房东\",\"mobile\":\"13900000001\"}");
        backend.answer("600301", "{\"data\":[{\"name\":\"张三\",\"mobile\":\"13800000002\"}]}");
        CameraAlarmActivity screen = camera();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));

        backend.answer("600301", "{\"data\":[{\"name\":\"李四\",\"mobile\":\"13800000003\"}]}");
        screen.onRefresh();
        // Runs main-looper tasks due within the next second, so refresh work posted with a delay
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李四"));

        // The landlord contact 王房东 from the alarm stays above the list, while the old tenant 张三 is
        // replaced by 李四.
        assertTrue(Backend.texts(screen).contains("姓名：王房东"));
        assertFalse(Backend.texts(screen).contains("姓名：张三"));
    }

    @Test
    public void aRefreshWhenTheAlarmDidNotLoadAsksForNothing() throws Exception {
        backend.answer("600008", "[]");
        CameraAlarmActivity screen = camera();
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the alarm's answer has come

        screen.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With the alarm not loaded, a refresh sends neither tenant request.
        assertNull(backend.server.lastRequest("600301"));
        assertNull(backend.server.lastRequest("600303"));
    }
}
