/*
 * Exercises the camera-binding screen opened in camera mode with a house. The flow is: choose a
 * vendor type from a dialog filled by request 004303, scan or type the SN, then submit request
 * 000007. Latitude and longitude come from two system properties; each test sets them and they are
 * cleared after it. The second test checks the order of validation: the type is asked for before
 * the SN, and nothing is sent while either is missing.
 */
package com.zendetra.landlordmanage.activity.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * System properties are shared by the whole JVM, so the location set by one test would
     * otherwise still be present in later tests.
     */
    @After
    public void clearLocation() {
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    /** Opened as DoorClockListActivity opens it: camera type (3) with the house. */
    private DeviceAddActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAddActivity.class);
        intent.putExtra("launch_type", DeviceAddActivity.LAUNCH_TYPE_SXT);
        intent.putExtra("house_detail", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        DeviceAddActivity screen = Robolectric.buildActivity(DeviceAddActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, so the title and fields are in place
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Queues two vendor types, taps the type row, waits for the list dialog and taps index 1. That
     * is the second vendor, code hk, which is why the submit sends factory "hk".
     */
    private void chooseType(DeviceAddActivity screen) throws Exception {
        backend.answer("004303", "[{\"name\":\"萤石\",\"code\":\"ys\"},{\"name\":\"海康\",\"code\":\"hk\"}]");
        screen.findViewById(R.id.tvll_cs).performClick();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(1).performClick();
    }

    @Test
    public void bindsTheScannedCameraWithTheChosenTypeAndLocation() throws Exception {
        System.setProperty("standin.location.lat", "30.5");
        System.setProperty("standin.location.lng", "120.25");
        backend.answer("000007", "{}");
        DeviceAddActivity screen = launch();
        assertTrue(Backend.texts(screen).contains("摄像头绑定"));

        chooseType(screen);
        // The type list is requested for cameras.
        assertEquals("{\"type\":\"camera\"}", backend.server.lastRequest("004303").data);
        assertTrue(Backend.texts(screen).contains("海康"));

        screen.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("SHOW_INPUT_NUM_VIEW", false));
        // The scanned value keeps its surrounding spaces on screen, but the submitted imei is
        // trimmed to "SN-77".
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", " SN-77 "));
        assertTrue(Backend.texts(screen).contains(" SN-77 "));

        ((EditTextLinearLayout) screen.findViewById(R.id.etl_bz)).setText("门口");
        screen.onSubmitEvent(null);
        // A successful submit ends with the activity finishing, so the test waits on that rather
        // than on the request.
        Backend.waitUntil(screen::isFinishing);

        // Both coordinates travel as strings taken from the properties, and type is "00" for this
        // camera launch.
        assertEquals(JsonParser.parseString("{\"lng\":\"120.25\",\"lat\":\"30.5\",\"imei\":\"SN-77\",\"factory\":\"hk\","
                + "\"type\":\"00\",\"remark\":\"门口\"}"), JsonParser.parseString(backend.server.lastRequest("000007").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForTheTypeAndTheSnBeforeSending() throws Exception {
        DeviceAddActivity screen = launch();
        ((EditTextLinearLayout) screen.findViewById(R.id.etl_SN)).setText("SN-77");
        // With an SN but no type, the type prompt is shown first.
        screen.onSubmitEvent(null);
        assertEquals("请选择设备类型", ShadowToast.getTextOfLatestToast());

        chooseType(screen);
        ((EditTextLinearLayout) screen.findViewById(R.id.etl_SN)).setText("  ");
        screen.onSubmitEvent(null);
        assertEquals("请输入设备的SN码", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached the backend.
        assertNull(backend.server.lastRequest("000007"));
    }
}
