/*
 * Edits a probe. The screen fills its fields from the MacDeviceInfo passed as "data", lets the
 * WiFi row's button pick an SSID from the last WiFi scan, and submits code 610006 with the id, the
 * edited fields, lat and lng, then finishes with RESULT_OK. The submitted lat and lng are expected
 * to match the standin.location properties the test sets, which the @After method clears.
 */
package com.zendetra.landlordmanage.activity.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.MacDeviceInfo;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MacDeviceInfoEditTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void clearLocation() {
        // Clearing after each test keeps the properties set here from reaching other tests in the
        // same JVM.
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    @Test
    public void showsTheProbeAndSendsTheEditedSettingsWithTheChosenWifi() throws Exception {
        System.setProperty("standin.location.lat", "30.5");
        // These are expected in the body as the numbers lat 30.5 and lng 120.25.
        System.setProperty("standin.location.lng", "120.25");
        backend.answer("610006", "{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacDeviceInfoEditActivity.class);
        intent.putExtra("data", new Gson().fromJson("{\"id\":\"M1\",\"factoryName\":\"探针厂\",\"mac\":\"AA:BB:CC\",\"remark\":\"大堂\","
                + "\"ssid\":\"home\",\"startDistance\":\"1\",\"endDistance\":\"20\",\"checkTime\":\"60\"}", MacDeviceInfo.class));
        MacDeviceInfoEditActivity screen = Robolectric.buildActivity(MacDeviceInfoEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 修改 is the submit button's label.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("探针厂", "AA:BB:CC", "大堂", "home", "1", "20", "60", "修改")));

        // The WiFi row's button lists the networks of the last scan (with location granted).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A scan result whose SSID is "office"; the permissions are granted first, since the list
        // is read only when the button is pressed.
        ScanResult office = new ScanResult();
        office.SSID = "office";
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Arrays.asList(office));
        ((EditTextLinearLayout) screen.findViewById(R.id.tvll_wifi)).btnCode.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();

        ((EditTextLinearLayout) screen.findViewById(R.id.etl_endDistance)).setText("30");
        ((EditTextLinearLayout) screen.findViewById(R.id.etl_bz)).setText("侧门");
        // Only endDistance, remark and ssid were changed; the untouched fields go out with their
        // loaded values, and factoryName and mac are not sent.
        screen.onSubmitEvent(null);
        Backend.waitUntil(screen::isFinishing);

        assertEquals(JsonParser.parseString("{\"id\":\"M1\",\"lng\":120.25,\"lat\":30.5,\"remark\":\"侧门\",\"startDistance\":\"1\","
                + "\"endDistance\":\"30\",\"ssid\":\"office\",\"checkTime\":\"60\"}"), JsonParser.parseString(backend.server.lastRequest("610006").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
