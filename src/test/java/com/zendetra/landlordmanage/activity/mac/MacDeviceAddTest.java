/*
 * Adds a MAC probe to a room. The user picks a vendor from a list fetched with code 000013, fills
 * the MAC by scanning or typing into etl_SN, and sets distances, leave time and remark. The submit
 * goes to code 610001 with the house, room, ctype and the connected WiFi's SSID, and the screen
 * finishes with RESULT_OK. A missing vendor or MAC stops the submit with a toast and no request.
 */
package com.zendetra.landlordmanage.activity.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MacDeviceAddTest {
    @Rule
    public Backend backend = new Backend();

    /** Opened as MacDeviceListActivity.onBindEvent opens it, with location granted and WiFi "home" connected. */
    private MacDeviceAddActivity launch() {
        // Location permissions and a connected WiFi named "home" must be in place before the
        // screen is built, because it shows the SSID right after launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacDeviceAddActivity.class);
        intent.putExtra("HOUSE_DETAIL", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        intent.putExtra("room", new Gson().fromJson("{\"id\":\"R2\"}", RoomDetailBean.class));
        intent.putExtra("ctype", "2");
        MacDeviceAddActivity screen = Robolectric.buildActivity(MacDeviceAddActivity.class, intent).setup().get();
        // Idling runs the startup work posted to the main looper before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void chooseVendor(MacDeviceAddActivity screen) throws Exception {
        // The vendor answer is primed just before the click that asks for it; each row carries a
        // display name and the code that gets submitted.
        backend.answer("000013", "[{\"name\":\"探针厂\",\"code\":\"tz\"}]");
        screen.findViewById(R.id.tvll_cs).performClick();
        // Waits for the vendor dialog to be showing before picking its first row.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
    }

    private void type(MacDeviceAddActivity screen, int id, String text) {
        ((EditTextLinearLayout) screen.findViewById(id)).setText(text);
    }

    @Test
    public void addsTheScannedProbeWithItsSettingsAndTheCurrentWifi() throws Exception {
        backend.answer("610001", "{}");
        MacDeviceAddActivity screen = launch();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("添加MAC设备", "home")));
        chooseVendor(screen);
        // The vendor list is requested with type "08".
        assertEquals("{\"type\":\"08\"}", backend.server.lastRequest("000013").data);
        assertTrue(Backend.texts(screen).contains("探针厂"));

        // btn_scan starts the scanner, and the "result" extra that comes back becomes the mac.
        screen.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "AA:BB:CC"));
        type(screen, R.id.etl_startDistance, "1");
        type(screen, R.id.etl_endDistance, "20");
        type(screen, R.id.etl_leavetime, "60");
        type(screen, R.id.etl_bz, "大堂");
        screen.onSubmitEvent(null);
        // The location toast appears on submit, yet the submit still goes through, as the wait
        // below shows.
        assertTrue(ShadowToast.showedToast("请先打开定位功能"));
        Backend.waitUntil(screen::isFinishing);

        // factory sends the vendor's code tz rather than its name, exampleId is room R2, ctype
        // passes through from the intent, and checkTime comes from the leave time field.
        assertEquals(JsonParser.parseString("{\"mac\":\"AA:BB:CC\",\"factory\":\"tz\",\"houseId\":\"H1\",\"exampleId\":\"R2\",\"remark\":\"大堂\","
                + "\"ctype\":\"2\",\"startDistance\":\"1\",\"endDistance\":\"20\",\"ssid\":\"home\",\"checkTime\":\"60\"}"),
                JsonParser.parseString(backend.server.lastRequest("610001").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void asksForTheVendorAndTheMacBeforeSending() throws Exception {
        MacDeviceAddActivity screen = launch();
        // The vendor is checked before the MAC, so a filled MAC still gets the vendor toast.
        type(screen, R.id.etl_SN, "AA:BB:CC");
        screen.onSubmitEvent(null);
        assertEquals("请选择厂商", ShadowToast.getTextOfLatestToast());

        chooseVendor(screen);
        type(screen, R.id.etl_SN, "");
        screen.onSubmitEvent(null);
        // Once a vendor is chosen, the cleared SN moves the refusal on to the MAC.
        assertEquals("请输入设备的SN码", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("610001"));
    }
}
