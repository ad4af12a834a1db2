/*
 * Covers the nearby-houses map, the list of houses at one point and the devices entry screen
 * against a scripted backend. openMap sets the fix properties, builds BaiduMapActivity and waits
 * until the 120012 nearby request was sent and the latest dialog is no longer showing, so markers
 * exist before any tap. tap sends a down and up pair at the map's horizontal centre, offset
 * vertically by dy, then idles the main looper so the click is handled. clearLocation removes the
 * lat, lng and adCode properties after each test.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The map of nearby houses (BaiduMapActivity), the houses at one point and the devices entry. */
@RunWith(RobolectricTestRunner.class)
public class NearbyHousesAndDevicesTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void clearLocation() {
        for (String part : Arrays.asList("lat", "lng", "adCode")) {
            System.clearProperty("standin.location." + part);
        }
    }

    private BaiduMapActivity openMap(String lat, String lng) throws Exception {
        System.setProperty("standin.location.lat", lat);
        System.setProperty("standin.location.lng", lng);
        BaiduMapActivity screen = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
        Backend.waitUntil(() -> {
            Dialog loading = ShadowDialog.getLatestDialog();
            // A sent request alone is not enough: the loading dialog must exist and be hidden,
            // which happens once the reply has been handled.
            return backend.server.lastRequest("120012") != null && loading != null && !loading.isShowing();
        });
        Backend.texts(screen);
        return screen;
    }

    private static void tap(View map, float dy) {
        long now = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f + dy;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapMarksTheNearbyHousesAndOpensTheListAtAHousesPoint() throws Exception {
        // With an adCode in the fix, the request's orgCode is that code.
        System.setProperty("standin.location.adCode", "331002");
        backend.answer("120012", "[{\"id\":\"H1\",\"address\":\"东海路1号\",\"lat\":\"28.5\",\"lng\":\"121.25\"}]");
        BaiduMapActivity screen = openMap("28.5", "121.25");
        // The nearby request sends the fix's lat and lng as strings along with the area code.
        assertEquals(JsonParser.parseString("{\"lat\":\"28.5\",\"lng\":\"121.25\",\"orgCode\":\"331002\"}"),
                JsonParser.parseString(backend.server.lastRequest("120012").data));

        View map = screen.findViewById(R.id.map);
        tap(map, -20); // the house's marker, at the fix the map is centred on
        tap(map, -105); // the address bubble above it
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(LatlngHouseListActivity.class.getName(), list.getComponent().getClassName());
        // The list screen gets the tapped house's coordinates as string extras.
        assertEquals("28.5", list.getStringExtra("lat"));
        assertEquals("121.25", list.getStringExtra("lng"));
    }

    @Test
    public void mapWithoutAreaCodeSendsTheUsersAndSaysWhenNothingIsNear() throws Exception {
        // A plain Activity serves only as the Context for storing user data.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // With no adCode property set, the orgCode sent comes from this stored user, as the
        // assertion below shows.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgCode\":\"331003\"}", Userdata.class));
        backend.answer("120012", "[]");
        openMap("28.5", "121.25");
        assertEquals("331003", JsonParser.parseString(backend.server.lastRequest("120012").data).getAsJsonObject().get("orgCode").getAsString());
        // An empty reply array leads to the toast saying nothing is for rent nearby.
        assertEquals("附近暂无可出租的出租房", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void housesAtAPointAreListedAndOpenTheirDetail() throws Exception {
        // The second house has no room or price fields, so its price line reads "0-0/元"; the first
        // shows rooms let and free and its price range.
        backend.answer("120013", "[{\"id\":\"H1\",\"address\":\"东海路1号\",\"room\":\"3\",\"croom\":\"1\",\"price\":\"800\",\"maxprice\":\"1200\"},"
                + "{\"id\":\"H2\",\"address\":\"东海路2号\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LatlngHouseListActivity.class)
                .putExtra("lat", "28.5").putExtra("lng", "121.25");
        LatlngHouseListActivity screen = Robolectric.buildActivity(LatlngHouseListActivity.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路2号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("房屋列表", "东海路1号", "出租3间/空余1间", "800-1200/元", "0-0/元")));
        // 120013 carries only the point's lat and lng.
        assertEquals(JsonParser.parseString("{\"lat\":\"28.5\",\"lng\":\"121.25\"}"), JsonParser.parseString(backend.server.lastRequest("120013").data));

        ((ListView) screen.findViewById(R.id.lv_house)).performItemClick(null, 1, 1);
        // Position 1 is H2, whose bean is passed as the HOUSE_DETAIL serializable extra.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TenantHouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("H2", ((HouseDetailBean) detail.getSerializableExtra("HOUSE_DETAIL")).getId());
    }

    @Test
    public void devicesEntryOpensFlowCardsCamerasAndSmokeDetectors() {
        DevicesActivity screen = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        assertEquals(FlowListActivity.class.getName(), open(screen, "流量卡").getComponent().getClassName());
        Intent cameras = open(screen, "摄像头");
        // Cameras and smoke detectors open the same DevicesListActivity and are told apart by
        // DEVICE_TYPE.
        assertEquals(DevicesListActivity.class.getName(), cameras.getComponent().getClassName());
        assertEquals(DevicesListActivity.DEVICE_CAMERA, cameras.getStringExtra("DEVICE_TYPE"));
        assertEquals(DevicesListActivity.DEVICE_SMOKE, open(screen, "烟感").getStringExtra("DEVICE_TYPE"));
    }

    /** Taps the cell showing text; the screen it starts. */
    private static Intent open(Activity screen, String text) {
        // Every touchable TextView with exactly this text is clicked; with no match nothing starts
        // and getNextStartedActivity returns null, and with several only the first intent is
        // returned.
        for (View view : screen.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aFailedFirstFixIsSkippedUntilAPositionComes() throws Exception {
        backend.answer("120012", "[]");
        Robolectric.buildActivity(BaiduMapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the first fix has no position

        // The position is set only after the first fix was handled without one, so any request
        // must come from a later fix.
        System.setProperty("standin.location.lat", "28.5");
        System.setProperty("standin.location.lng", "121.25");
        // Advancing the main looper two seconds of virtual time runs what is scheduled in that
        // window, after which the request is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitUntil(() -> backend.server.lastRequest("120012") != null);

        // The request uses the later position's latitude.
        assertEquals("28.5", JsonParser.parseString(backend.server.lastRequest("120012").data).getAsJsonObject().get("lat").getAsString());
    }
}
