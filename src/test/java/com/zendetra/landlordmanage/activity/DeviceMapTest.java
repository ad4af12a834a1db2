/*
 * Robolectric tests of the device map screen, each launched with a device type and a one-device
 * list, as the device lists do. openDevice taps the marker, then the info window above it, by
 * sending raw touches to the map view. What the second tap starts depends on the device type, and
 * for cameras on the factory and online status. The tests read the result through the started
 * intent, a toast, or the last backend request.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lib.DeviceVideoActivity;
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

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceMapTest {
    @Rule
    public Backend backend = new Backend();

    /** Opens the map as the device lists do: the type and a one-device list. */
    private static DeviceMapActivity launch(String type, String deviceJson) {
        // launch passes the type and a list of one DeviceBean parsed from deviceJson.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceMapActivity.class);
        intent.putExtra(DeviceMapActivity.DEVICE_TYPE, type);
        intent.putExtra(DeviceMapActivity.DATA,
                new ArrayList<>(Collections.singletonList(new Gson().fromJson(deviceJson, DeviceBean.class))));
        DeviceMapActivity screen = Robolectric.buildActivity(DeviceMapActivity.class, intent).setup().get();
        Backend.texts(screen);
        return screen;
    }

    /** Taps the device's marker (the map is centred on it), then the address window above it. */
    private static void openDevice(DeviceMapActivity screen) {
        View map = screen.findViewById(R.id.map_view);
        // The map is centred on the device, so the marker sits just above the view's centre (20 px
        // up). Its info window sits higher still (52 px up). The second tap only hits once the
        // first has opened that window.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 20);
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 52);
    }

    private static void tap(View map, float x, float y) {
        // The down and up events share one point, 50 ms apart, so the map reads them as a tap.
        // Idling the main looper then runs any click work they posted.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSmokeDetectorOpensItsInfoScreen() {
        DeviceMapActivity screen = launch(DeviceMapActivity.DEVICE_SMOKE,
                "{\"id\":\"S1\",\"address\":\"东海路12号\",\"lat\":\"28.66\",\"lng\":\"121.42\"}");
        assertEquals("设备地图展示", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        openDevice(screen);

        // For a smoke detector, the info screen receives the tapped bean under SMOKE_INFO.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SmokeInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("S1", ((DeviceBean) started.getSerializableExtra("SMOKE_INFO")).getId());
    }

    @Test
    public void anOnlineCameraPlaysTheServersStreamOrTheVendorsViewer() throws Exception {
        // The stream request is answered with a bare JSON string, and that string becomes the url
        // extra.
        backend.answer("004003", "\"rtsp://cam/1\"");
        DeviceMapActivity screen = launch(DeviceMapActivity.DEVICE_CAMERA,
                "{\"factory\":\"haikang\",\"imei\":\"C100\",\"statusVal\":\"在线\",\"lat\":\"28.66\",\"lng\":\"121.42\"}");

        openDevice(screen);
        // The video screen starts only after the stream reply arrives, so this polls instead of
        // reading the intent at once.
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityCameraVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("rtsp://cam/1", video.getStringExtra("url"));
        // The camera's imei is sent as orgCode.
        assertEquals(JsonParser.parseString("{\"orgCode\":\"C100\"}"),
                JsonParser.parseString(backend.server.lastRequest("004003").data));

        // For factory zjyc, online status is read from smorkStatusVal. The vendor viewer starts
        // straight from the tap with the imei as serial, with no wait for a reply.
        DeviceMapActivity zjyc = launch(DeviceMapActivity.DEVICE_CAMERA,
                "{\"factory\":\"zjyc\",\"imei\":\"SN77\",\"smorkStatusVal\":\"在线\",\"lat\":\"28.66\",\"lng\":\"121.42\"}");
        openDevice(zjyc);
        Intent viewer = shadowOf(zjyc).getNextStartedActivity();
        assertEquals(DeviceVideoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("SN77", viewer.getStringExtra(DeviceVideoActivity.EXTRA_DEV_SN));
    }

    @Test
    public void anOfflineCameraOnlySaysSo() {
        DeviceMapActivity screen = launch(DeviceMapActivity.DEVICE_CAMERA,
                "{\"factory\":\"haikang\",\"imei\":\"C100\",\"statusVal\":\"离线\",\"lat\":\"28.66\",\"lng\":\"121.42\"}");

        openDevice(screen);

        // An offline camera only toasts: no screen opens and no stream request is made.
        assertEquals("设备离线", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(backend.server.lastRequest("004003"));
    }
}
