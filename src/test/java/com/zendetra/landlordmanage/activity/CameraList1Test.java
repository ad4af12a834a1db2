/*
 * Drives the device list screen through Robolectric in its smoke-detector and camera modes, with
 * the Backend rule giving the server's answers for each request code. Each test starts the screen
 * through launch, waits with Backend.waitUntil until an awaited text or request appears, then
 * checks the rendered texts, the request bodies the server recorded and the intents the screen
 * started. The devices helper checks that a started intent targets DeviceMapActivity in smoke mode
 * and returns the devices it carries. The list-click, map-button and refresh tests all rely on
 * that one check of the map hand-off.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraList1Test {
    @Rule
    public Backend backend = new Backend();

    /**
     * Two devices wrapped in a data array. The tests wait for the second imei, 8600002, as the
     * sign that the whole answer was drawn.
     */
    private static final String SMOKES = "{\"data\":[{\"id\":\"S1\",\"address\":\"东海路12号\",\"imei\":\"8600001\",\"addDate\":\"2024-05-01\",\"smorkStatusVal\":\"在线\"},"
            + "{\"id\":\"S2\",\"address\":\"西湖路3号\",\"imei\":\"8600002\",\"addDate\":\"2024-05-02\",\"statusVal\":\"离线\","
            + "\"factory\":\"zilliz\"}]}";

    private CameraList1Activity launch(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraList1Activity.class);
        intent.putExtra(CameraList1Activity.DEVICE_TYPE, type);
        // setup drives the activity through create, start and resume before it is returned, so the
        // screen's first request is already made when the tests start waiting.
        return Robolectric.buildActivity(CameraList1Activity.class, intent).setup().get();
    }

    private static List<DeviceBean> devices(Intent map) {
        assertEquals(DeviceMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(CameraList1Activity.DEVICE_SMOKE, map.getStringExtra(DeviceMapActivity.DEVICE_TYPE));
        // The cast is unchecked and returns whatever list the screen put under DATA, in that
        // order.
        return (List<DeviceBean>) map.getSerializableExtra(DeviceMapActivity.DATA);
    }

    @Test
    public void listsTheSmokeDetectorsAndOpensOneOnTheMap() throws Exception {
        backend.answer("003010", SMOKES);
        CameraList1Activity screen = launch(CameraList1Activity.DEVICE_SMOKE);

        Backend.waitUntil(() -> Backend.texts(screen).contains("8600002"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("烟感", "东海路12号", "2024-05-02")));
        // In smoke mode the rows carry neither the 解绑 nor the 取消下发 button text.
        assertFalse(Backend.texts(screen).contains("解绑") || Backend.texts(screen).contains("取消下发"));
        // An empty JSON object is the whole body of the first list request.
        assertEquals("{}", backend.server.lastRequest("003010").data);

        ((ListView) screen.findViewById(R.id.pflv_device)).performItemClick(null, 2, 2);
        // The item click just before picks position 2, which turns out to be S2, so the first
        // device sits at position 1. Only the clicked device goes to the map, hence a list of one.
        List<DeviceBean> shown = devices(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, shown.size());
        assertEquals("S2", shown.get(0).getId());
    }

    @Test
    public void theMapViewAsksForAllDevicesAndShowsThemOnTheMap() throws Exception {
        backend.answer("003010", "{\"data\":[]}");
        backend.answer("003002", SMOKES);
        CameraList1Activity screen = launch(CameraList1Activity.DEVICE_SMOKE);
        // Waiting for the first list request makes sure the initial load has been sent before the
        // map button is pressed.
        Backend.waitUntil(() -> backend.server.lastRequest("003010") != null);

        assertTrue(Backend.texts(screen).contains("地图"));
        screen.findViewById(R.id.tv_map).performClick();
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The map button asks for every device with code 003002 instead of the list's code. That
        // is why both ids arrive even though the list itself came back empty.
        List<DeviceBean> shown = devices(shadowOf(screen).getNextStartedActivity());
        assertEquals(Arrays.asList("S1", "S2"), Arrays.asList(shown.get(0).getId(), shown.get(1).getId()));
    }

    @Test
    public void showsTheServersError() throws Exception {
        backend.error("005001", "无权限");
        // Camera mode makes its first request with code 005001, so the error set for that code is
        // what the toast must show.
        launch(CameraList1Activity.DEVICE_CAMERA);

        Backend.waitUntil(() -> "无权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRefreshAfterTheMapRefillsTheList() throws Exception {
        backend.answer("003010", SMOKES);
        backend.answer("003002", SMOKES);
        CameraList1Activity screen = launch(CameraList1Activity.DEVICE_SMOKE);
        Backend.waitUntil(() -> Backend.texts(screen).contains("8600002"));
        screen.findViewById(R.id.tv_map).performClick();
        // getNextStartedActivity inside the wait consumes the map intent. The final null check
        // therefore sees only what the refresh starts.
        Backend.waitUntil(() -> shadowOf(screen).getNextStartedActivity() != null);

        // A new answer for the list code lets the refresh be told apart from the first load by its
        // imei, 8600009.
        backend.answer("003010", "{\"data\":[{\"id\":\"S9\",\"imei\":\"8600009\"}]}");
        screen.onRefresh();
        // Runs main-looper work queued within the next second, so a refresh posted with a delay
        // also goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> Backend.texts(screen).contains("8600009"));

        // The refresh must not reopen the map, even though the map button was the last thing
        // pressed.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
