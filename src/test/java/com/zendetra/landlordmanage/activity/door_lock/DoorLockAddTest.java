/*
 * Robolectric tests for the door-lock binding screen. Each test launches DoorLockAddActivity with
 * a house and a room extra and lets the Backend rule answer the vendor list request (000007) and
 * the bind request (510001). It then drives the screen through view clicks and onSubmitEvent, and
 * checks the JSON the bind request carried, the toasts shown and whether the screen finished. The
 * location comes from two system properties that a test may set; clearLocation removes them after
 * every test, so coordinates set in one test never reach the next.
 */
package com.zendetra.landlordmanage.activity.door_lock;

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
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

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
public class DoorLockAddTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void clearLocation() {
        // Runs after every test, including those that never set the properties; clearing a
        // property that is not set just returns null.
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    /** Opened as DoorLockListActivity.onBindEvent opens it. */
    private DoorLockAddActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorLockAddActivity.class);
        intent.putExtra("HOUSE_DETAIL", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        intent.putExtra("room", new Gson().fromJson("{\"id\":\"R2\"}", RoomDetailBean.class));
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs any work posted during startup, before the test touches the views.
        DoorLockAddActivity screen = Robolectric.buildActivity(DoorLockAddActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The reply offers one vendor whose code is "lk", so every caller can expect "factory":"lk" in
     * the bind body once this helper returns.
     */
    private void chooseVendor(DoorLockAddActivity screen) throws Exception {
        backend.answer("000007", "{\"data\":[{\"name\":\"鹿客\",\"code\":\"lk\"}]}");
        screen.findViewById(R.id.tvll_cs).performClick();
        // The vendor list arrives asynchronously and the dialog appears only after it, so clicking
        // row 0 without this wait would find no dialog.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
    }

    @Test
    public void bindsTheLockToTheHouseAndRoom() throws Exception {
        // These two values should come back as the numbers "lat":30.5 and "lng":120.25 in the bind
        // body.
        System.setProperty("standin.location.lat", "30.5");
        System.setProperty("standin.location.lng", "120.25");
        backend.answer("510001", "{}");
        DoorLockAddActivity screen = launch();
        chooseVendor(screen);
        // The vendor request sends only the device type, as an exact string.
        assertEquals("{\"type\":\"smartlock\"}", backend.server.lastRequest("000007").data);
        assertTrue(Backend.texts(screen).contains("鹿客"));

        screen.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        // The scanned code "LOCK-9 " has a trailing space, yet the body expects "sn":"LOCK-9", so
        // the screen trims the scan result.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "LOCK-9 "));
        ((EditTextLinearLayout) screen.findViewById(R.id.etl_bz)).setText("前门");
        screen.onSubmitEvent(null);
        // The screen finishes only after a successful bind reply, so this wait also orders the
        // request check below after the send.
        Backend.waitUntil(screen::isFinishing);

        // Both sides are parsed, so key order does not matter. The house id H1 goes out as houseId
        // and the room id R2 as exampleId.
        assertEquals(JsonParser.parseString("{\"lng\":120.25,\"lat\":30.5,\"sn\":\"LOCK-9\",\"factory\":\"lk\",\"houseId\":\"H1\","
                + "\"exampleId\":\"R2\",\"remark\":\"前门\"}"), JsonParser.parseString(backend.server.lastRequest("510001").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void asksForTheVendorAndTheSnBeforeSending() throws Exception {
        DoorLockAddActivity screen = launch();
        ((EditTextLinearLayout) screen.findViewById(R.id.etl_SN)).setText("LOCK-9");
        // No vendor is chosen yet, so the vendor toast is expected even though an SN is filled in;
        // the vendor is checked first.
        screen.onSubmitEvent(null);
        assertEquals("请选择厂商", ShadowToast.getTextOfLatestToast());

        chooseVendor(screen);
        ((EditTextLinearLayout) screen.findViewById(R.id.etl_SN)).setText(" ");
        screen.onSubmitEvent(null);
        assertEquals("请输入设备的SN码", ShadowToast.getTextOfLatestToast());
        // Neither rejected submit reached the server.
        assertNull(backend.server.lastRequest("510001"));
    }

    @Test
    public void withoutALocationWarnsAndStillSendsAndShowsTheServersError() throws Exception {
        // The location properties are not set here, so the screen warns but still sends.
        backend.error("510001", "设备已绑定");
        DoorLockAddActivity screen = launch();
        chooseVendor(screen);
        ((EditTextLinearLayout) screen.findViewById(R.id.etl_SN)).setText("LOCK-9");
        screen.onSubmitEvent(null);
        assertTrue(ShadowToast.showedToast("请先打开定位功能"));

        Backend.waitUntil(() -> "设备已绑定".equals(ShadowToast.getTextOfLatestToast()));
        // Without a location the body has no lat or lng keys, and a remark left untouched goes out
        // as an empty string.
        assertEquals(JsonParser.parseString("{\"sn\":\"LOCK-9\",\"factory\":\"lk\",\"houseId\":\"H1\",\"exampleId\":\"R2\",\"remark\":\"\"}"),
                JsonParser.parseString(backend.server.lastRequest("510001").data));
        // A bind error leaves the screen open.
        assertTrue(!screen.isFinishing());
    }
}
