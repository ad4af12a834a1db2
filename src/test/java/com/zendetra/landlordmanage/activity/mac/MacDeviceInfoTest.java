/*
 * Drives the probe detail screen, which loads code 610005 for the "id" extra and shows labelled
 * fields, with 无 for a missing remark or bind time. From there onFaceLiseEvent opens the records
 * and onOpenGZRYEvent opens the editor, and a RESULT_OK edit makes the screen load the detail
 * again. onBindEvent unbinds with code 610002 once its dialog is confirmed.
 */
package com.zendetra.landlordmanage.activity.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.bean.MacDeviceInfo;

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
public class MacDeviceInfoTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Primes the detail answer and returns only after the given text appears, so each test starts
     * from a loaded screen.
     */
    private MacDeviceInfoActivity launch(String detail, String shown) throws Exception {
        backend.answer("610005", detail);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacDeviceInfoActivity.class).putExtra("id", "M1");
        MacDeviceInfoActivity screen = Robolectric.buildActivity(MacDeviceInfoActivity.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains(shown));
        return screen;
    }

    @Test
    public void showsTheProbeOpensEditAndRecordsAndReloadsAfterAnEdit() throws Exception {
        MacDeviceInfoActivity screen = launch("{\"id\":\"M1\",\"factoryName\":\"探针厂\",\"mac\":\"AA:BB:CC\",\"remark\":\"大堂\","
                + "\"addDate\":\"2024-05-01\"}", "设备号:AA:BB:CC");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("设备信息", "厂商:探针厂", "备注:大堂", "绑定时间:2024-05-01",
                "解绑", "信息修改", "记录")));
        // The detail request carries only the id.
        assertEquals("{\"id\":\"M1\"}", backend.server.lastRequest("610005").data);

        screen.onFaceLiseEvent(null);
        Intent records = shadowOf(screen).getNextStartedActivity();
        // The records screen gets just the id, while the editor gets the whole MacDeviceInfo as
        // "data".
        assertEquals(MaceRecorActivity2.class.getName(), records.getComponent().getClassName());
        assertEquals("M1", records.getStringExtra("id"));
        screen.onOpenGZRYEvent(null);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(MacDeviceInfoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("AA:BB:CC", ((MacDeviceInfo) edit.getSerializableExtra("data")).getMac());

        // The new detail is primed before the result is delivered, because a RESULT_OK edit
        // triggers the reload.
        backend.answer("610005", "{\"id\":\"M1\",\"mac\":\"AA:BB:CC\",\"remark\":\"侧门\"}");
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("备注:侧门"));
    }

    @Test
    public void unbindsTheProbeAfterConfirming() throws Exception {
        backend.answer("610002", "{}");
        MacDeviceInfoActivity screen = launch("{\"id\":\"M1\",\"mac\":\"AA:BB:CC\"}", "设备号:AA:BB:CC");
        // A missing factoryName leaves 厂商: empty, while a missing remark and addDate show 无.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("厂商:", "备注:无", "绑定时间:无")));

        // Unbinding asks through an AlertDialog; confirming sends the id and mac, toasts the
        // answer's message and finishes with RESULT_OK.
        screen.onBindEvent(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(screen::isFinishing);
        assertEquals(JsonParser.parseString("{\"id\":\"M1\",\"mac\":\"AA:BB:CC\"}"),
                JsonParser.parseString(backend.server.lastRequest("610002").data));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aFailedDetailShowsNoCardActions() throws Exception {
        backend.error("610005", "设备不存在");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacDeviceInfoActivity.class).putExtra("id", "M1");
        MacDeviceInfoActivity screen = Robolectric.buildActivity(MacDeviceInfoActivity.class, intent).setup().get();
        // A failed detail shows the error as a toast and leaves no permission actions on the
        // screen.
        Backend.waitUntil(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(Backend.texts(screen).contains("权限下发") || Backend.texts(screen).contains("权限删除"));
    }
}
