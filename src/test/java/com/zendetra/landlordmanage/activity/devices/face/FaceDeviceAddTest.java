/*
 * Drives FaceDeviceAddActivity under Robolectric against the Backend rule's canned replies. It
 * checks which bind request each form sends and which toast blocks an incomplete form. Each test
 * launches with a launch type and house "H1", answers the vendor-list request "000013" and the
 * bind request, picks choices through dialogs whose rows are tagged by value, types the SN and
 * remark, then submits. The location in the request comes from two system properties, and
 * clearLocation removes them after every test, so a test that does not set them sees "0" for both.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceDeviceAddTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void clearLocation() {
        // The properties are JVM-wide, so clearing them keeps one test's coordinates out of the
        // next. The smoke-detector test relies on this, because it expects "0" for lat and lng.
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    /**
     * "launch_type" selects the face form or the smoke-detector form, and houseId "H1" comes back
     * as "eId" in the bind request. Idling the main looper runs work that setup posted before any
     * assertion reads the screen.
     */
    private FaceDeviceAddActivity launch(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDeviceAddActivity.class);
        intent.putExtra("launch_type", type);
        intent.putExtra("houseId", "H1");
        FaceDeviceAddActivity screen = Robolectric.buildActivity(FaceDeviceAddActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps the option with the given tag in the dialog that is showing. */
    private static void option(String tag) {
        // Each dialog row carries its value as the view tag, so option("1") clicks the row tagged
        // "1". It acts only on the dialog opened most recently.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /** Asks for the vendor list and picks its first vendor. */
    private void chooseVendor(FaceDeviceAddActivity screen) throws Exception {
        // Opening the vendor list first sends "000013", and the list dialog appears only after the
        // reply. That is why the helper waits for the list title before clicking the first row.
        screen.onCSSelectEvent(null);
        Backend.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_list_title) != null;
        });
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
    }

    /**
     * Text goes through the EditTextLinearLayout wrapper, which is the same path the form reads on
     * submit.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditTextLinearLayout) screen.findViewById(id)).setText(text);
    }

    @Test
    public void bindsAFaceDeviceWithItsTypeUseAndIssueMode() throws Exception {
        // Worked example: these strings come back unchanged as "lat":"30.5" and "lng":"120.25" in
        // the bind body.
        System.setProperty("standin.location.lat", "30.5");
        System.setProperty("standin.location.lng", "120.25");
        backend.answer("000013", "[{\"name\":\"海康\",\"code\":\"HK\"},{\"name\":\"大华\",\"code\":\"DH\"}]");
        backend.answer("410001", "{}");
        // Until a device type is picked, the use-type row is hidden.
        FaceDeviceAddActivity screen = launch(FaceDeviceAddActivity.LAUNCH_TYPE_FACE);
        assertTrue(Backend.texts(screen).contains("设备绑定"));
        assertFalse(Backend.texts(screen).contains("使用类型"));

        // Device type "0" reveals its label together with the use-type and issue-mode rows. Use
        // type "1" and issue mode "1" are then sent as useType and isTy.
        screen.createDeviceTypeDialog(null);
        option("0");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("考勤", "使用类型", "下发方式")));
        screen.createDeviceUseTypeDialog(null);
        option("1");
        screen.createTongYongTypeDialog(null);
        option("1");
        chooseVendor(screen);
        // The face form asks for its vendor list with type "01".
        assertEquals(JsonParser.parseString("{\"type\":\"01\"}"), JsonParser.parseString(backend.server.lastRequest("000013").data));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("登记租客", "自动下发", "海康")));
        type(screen, R.id.etl_SN, "SN01");
        type(screen, R.id.etl_bz, "前门");

        screen.onSubmitEvent(null);
        Backend.waitUntil(screen::isFinishing);
        // Mapping traced: the vendor shown as "海康" is sent as its code "HK" in factory, the remark
        // is sent as "name", and "H1" is sent as "eId".
        assertEquals(JsonParser.parseString("{\"lng\":\"120.25\",\"lat\":\"30.5\",\"type\":\"0\",\"useType\":\"1\",\"isTy\":\"1\","
                + "\"sn\":\"SN01\",\"factory\":\"HK\",\"name\":\"前门\",\"eId\":\"H1\"}"),
                JsonParser.parseString(backend.server.lastRequest("410001").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * Each submit fills one more field, so each one exposes the next check in order: vendor, SN,
     * device type, use type, issue mode.
     */
    @Test
    public void asksForEachMissingChoiceAndSendsNothing() throws Exception {
        backend.answer("000013", "[{\"name\":\"海康\",\"code\":\"HK\"}]");
        FaceDeviceAddActivity screen = launch(FaceDeviceAddActivity.LAUNCH_TYPE_FACE);

        screen.onSubmitEvent(null);
        assertEquals("请选择厂商", ShadowToast.getTextOfLatestToast());
        chooseVendor(screen);
        screen.onSubmitEvent(null);
        assertEquals("请输入设备的SN码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etl_SN, "SN01");
        screen.createDeviceTypeDialog(null);
        option("0");
        screen.onSubmitEvent(null);
        assertEquals("请选择使用类型", ShadowToast.getTextOfLatestToast());
        screen.createDeviceUseTypeDialog(null);
        option("2");
        screen.onSubmitEvent(null);
        assertEquals("请选择是否自动下发", ShadowToast.getTextOfLatestToast());
        // A face-recognition terminal ("2") needs its own use type.
        screen.createDeviceTypeDialog(null);
        // A use type chosen under type "0" does not satisfy the check after switching to type "2".
        option("2");
        screen.onSubmitEvent(null);
        assertEquals("请选择使用类型", ShadowToast.getTextOfLatestToast());

        // Idling lets any request posted by the submits reach the server, so the null below means
        // none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.server.lastRequest("410001"));
    }

    @Test
    public void aFaceDeviceWithoutATypeIsNotSent() throws Exception {
        backend.answer("000013", "[{\"name\":\"海康\",\"code\":\"HK\"}]");
        backend.answer("410001", "{}");
        FaceDeviceAddActivity screen = launch(FaceDeviceAddActivity.LAUNCH_TYPE_FACE);
        chooseVendor(screen);
        type(screen, R.id.etl_SN, "SN01");
        screen.onSubmitEvent(null);
        assertEquals("请选择设备类型", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.server.lastRequest("410001"));
    }

    @Test
    public void aSmokeDetectorIsBoundByImeiOnItsOwnRequest() throws Exception {
        backend.answer("000013", "[{\"name\":\"泰和安\",\"code\":\"THA\"}]");
        backend.answer("004301", "{}");
        FaceDeviceAddActivity screen = launch(FaceDeviceAddActivity.LAUNCH_TYPE_YG);
        assertEquals("烟感绑定", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        chooseVendor(screen);
        assertEquals(JsonParser.parseString("{\"type\":\"04\"}"), JsonParser.parseString(backend.server.lastRequest("000013").data));
        type(screen, R.id.etl_SN, "IMEI9");
        screen.onSubmitEvent(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals(JsonParser.parseString("{\"lng\":\"0\",\"lat\":\"0\",\"type\":\"00\",\"imei\":\"IMEI9\",\"factory\":\"THA\",\"name\":\"\",\"eId\":\"H1\"}"),
                JsonParser.parseString(backend.server.lastRequest("004301").data));
    }
}
