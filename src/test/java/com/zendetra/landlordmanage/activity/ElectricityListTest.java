/*
 * Tests the smart-electricity device list of house H1, which is passed in as a house bean. The
 * list loads from code 008006 using the house id. Unbinding sends 008007 and then reloads the
 * list. Binding first loads the device kinds from 004303 into a dialog, then starts the scanner
 * and sends the scanned code with 008005. A successful bind opens the info screen for the id the
 * backend returns, and an empty scan sends no bind request.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.ElectricityBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zxing.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ElectricityListTest {
    @Rule
    public Backend backend = new Backend();

    private ElectricityListActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectricityListActivity.class);
        intent.putExtra("HOUSE_DETAIL", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        return Robolectric.buildActivity(ElectricityListActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheHousesDevicesAndUnbindsOne() throws Exception {
        // Type 00 and status 1 must show as the labels 出租房 and 在线.
        backend.answer("008006", "{\"data\":[{\"id\":\"E1\",\"address\":\"城东路1号\",\"addDate\":\"2024-05-01 08:00:00\","
                + "\"type\":\"00\",\"efairyDeviceUuid\":\"860100\",\"status\":\"1\"}]}");
        ElectricityListActivity screen = launch();

        Backend.waitUntil(() -> Backend.texts(screen).contains("860100"));
        assertEquals(JsonParser.parseString("{\"houseid\":\"H1\"}"), JsonParser.parseString(backend.server.lastRequest("008006").data));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("智慧用电", "城东路1号", "2024-05-01 08:00:00", "出租房", "在线", "绑定")));

        // Both answers are primed before the click: one for the unbind call, and one for the
        // reload, which now returns an empty list and so removes the device's row.
        backend.answer("008007", "{}");
        backend.answer("008006", "{\"data\":[]}");
        screen.findViewById(R.id.tv_unbind).performClick();
        Backend.waitUntil(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()) && !Backend.texts(screen).contains("860100"));
        assertEquals(JsonParser.parseString("{\"id\":\"E1\"}"), JsonParser.parseString(backend.server.lastRequest("008007").data));
    }

    @Test
    public void bindingScansTheDeviceSendsItsCodeAndOpensTheNewDevice() throws Exception {
        backend.answer("008006", "{\"data\":[]}");
        backend.answer("004303", "[{\"name\":\"易电\",\"code\":\"01\"}]");
        backend.answer("008005", "{\"id\":\"E9\"}");
        ElectricityListActivity screen = launch();

        screen.findViewById(R.id.tv_bind).performClick();
        // The kinds dialog is filled only after the answer arrives, so the wait is on its list
        // container, not on the dialog itself.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null);
        // The kinds are asked for with the fixed type wisdomelec.
        assertEquals(JsonParser.parseString("{\"type\":\"wisdomelec\"}"), JsonParser.parseString(backend.server.lastRequest("004303").data));
        Dialog types = ShadowDialog.getLatestDialog();
        ((ViewGroup) types.findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
        // Clicking the first kind must close the dialog and start the scanner with the
        // manual-entry extra set to true.
        assertFalse(types.isShowing());

        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("SHOW_INPUT_NUM_VIEW", false));
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ABC"));

        Backend.waitUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The scan result ABC is joined with the chosen kind's code 01 as ABC;01. houseid and
        // exampleId both take the house id H1.
        assertEquals(JsonParser.parseString("{\"qrCode\":\"ABC;01\",\"houseid\":\"H1\",\"exampleId\":\"H1\",\"type\":\"00\"}"),
                JsonParser.parseString(backend.server.lastRequest("008005").data));
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(ElectricityInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("E9", ((ElectricityBean) info.getSerializableExtra(ElectricityInfoActivity.ELECTRICITY_INFO)).getId());
    }

    @Test
    public void anEmptyScanBindsNothing() throws Exception {
        backend.answer("008006", "{\"data\":[]}");
        backend.answer("004303", "[{\"name\":\"易电\",\"code\":\"01\"}]");
        ElectricityListActivity screen = launch();
        screen.findViewById(R.id.tv_bind).performClick();
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();

        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", ""));
        // When nothing is sent there is no event to wait for, so the test sleeps briefly and then
        // checks that 008005 was never requested.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("008005"));
    }
}
