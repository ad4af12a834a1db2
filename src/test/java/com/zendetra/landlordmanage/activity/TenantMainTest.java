/*
 * Robolectric tests of the tenant home, which lists houses from 120001 replies and opens a chosen
 * one in TenantHouseDetailActivity. launch sets location system properties, grants permissions,
 * stores a user and answers the first query. It then builds the activity under a plain parent so
 * it runs as a child screen, and waits until the first address shows. The tests check the location
 * and filters sent with each query, a house opened by a list tap and by a scan result, and a
 * refresh that empties the list. clear removes the location properties after each test.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** The tenant home: a tab page, so a child of the tab screen, which asks permissions and scans for it. */
@RunWith(RobolectricTestRunner.class)
public class TenantMainTest {
    @Rule
    public Backend backend = new Backend();

    private TenantMainActivity launch() throws Exception {
        // These values come back as lat, lng and orgCode in the 120001 body checked in the first
        // test.
        System.setProperty("standin.location.lat", "28.65");
        System.setProperty("standin.location.lng", "121.42");
        System.setProperty("standin.location.adCode", "331002");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Granted up front, so every permission the screen asks for is already held.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The user must be in the application before setup, since the first query runs while the
        // screen starts.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userGuid\":\"G1\",\"deviceToken\":\"T\"}", UserBean.class));
        backend.answer("120001", "{\"data\":[{\"id\":\"H1\",\"address\":\"幸福路1号\",\"price\":\"800\",\"maxprice\":\"1200\"}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<TenantMainActivity> controller = Robolectric.buildActivity(TenantMainActivity.class,
                new Intent(host, TenantMainActivity.class));
        // The parent is set before setup so getParent is non-null from onCreate on; the scan test
        // reads the started scanner from the parent's shadow.
        shadowOf(controller.get()).setParent(host);
        TenantMainActivity screen = controller.setup().get();
        // Moves a second of main-looper time so delayed work runs before the poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> Backend.texts(screen).contains("幸福路1号"));
        return screen;
    }

    @After
    public void clear() {
        // System properties are shared by the whole JVM, so removing every "standin." key keeps
        // one test's location out of the next.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("standin."));
    }

    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void listsHousesNearTheFixFiltersAndOpensOne() throws Exception {
        TenantMainActivity screen = launch();
        // The price reads price-maxprice/元, so 800 and 1200 give "800-1200/元".
        assertTrue(Backend.texts(screen).contains("800-1200/元"));
        assertSent("120001", "{\"lat\":\"28.65\",\"lng\":\"121.42\",\"orgCode\":\"331002\"}");

        backend.answer("120001", "{\"data\":[{\"id\":\"H2\",\"address\":\"和平路2号\"}]}");
        ((EditText) screen.findViewById(R.id.et_header_input)).setText("和平");
        screen.findViewById(R.id.tv_header_price).performClick();
        // Choosing the popup option tagged "1000-1500" sends price "1500", the upper bound,
        // together with the header text as address.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag("1000-1500").performClick();
        Backend.waitUntil(() -> Backend.texts(screen).contains("和平路2号"));
        assertSent("120001", "{\"lat\":\"28.65\",\"lng\":\"121.42\",\"orgCode\":\"331002\",\"address\":\"和平\",\"price\":\"1500\"}");

        ListView list = (ListView) screen.findViewById(R.id.lv_house);
        // Position 1 opens H2, the only house in the second reply.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertOpensHouse("H2");
    }

    @Test
    public void scannedHouseCodeOpensTheHouse() throws Exception {
        TenantMainActivity screen = launch();
        backend.answer("200010", "{\"data\":{\"id\":\"H3\"}}");
        screen.findViewById(R.id.tv_chat).performClick();
        // The scanner is started through the parent, as the screen is a child of it.
        assertEquals(CaptureActivity.class.getName(), shadowOf(screen.getParent()).getNextStartedActivity().getComponent().getClassName());
        // The scan result comes in through onTabActivityResult with the scanned text under
        // "result".
        screen.onTabActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", "http://qr/H3"));
        assertOpensHouse("H3");
        // The scanned text goes out as qrCodeUrl, and the id in the reply (H3) is the house that
        // opens.
        assertSent("200010", "{\"qrCodeUrl\":\"http://qr/H3\"}");
    }

    @Test
    public void pullToRefreshWithNoHousesLeftClearsTheList() throws Exception {
        TenantMainActivity screen = launch();
        backend.answer("120001", "{\"data\":[]}");
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits for the second 120001 request, the refresh, before checking that the old address
        // is gone.
        Backend.waitUntil(() -> backend.server.getRequests().stream().filter(r -> "120001".equals(r.code)).count() == 2);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("幸福路1号"));
    }

    private static void assertOpensHouse(String id) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The detail screen is started through the application, so the application shadow records
        // it.
        Backend.waitUntil(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        assertEquals(TenantHouseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The house travels as a Serializable HouseDetailBean under "HOUSE_DETAIL".
        assertEquals(id, ((HouseDetailBean) next.getSerializableExtra("HOUSE_DETAIL")).getId());
    }
}
