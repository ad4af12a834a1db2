/*
 * Covers the tenant's two door-opening screens. The entrance device list shows each door and opens
 * the tapped one. The one-key screen opens the first listed door, and if its first list load
 * failed it fetches the list again on the tap. It also refuses users whose stored isReal flag is
 * "0". In every test that opens a door, the open request sends only the chosen entrance id.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TenantDoorOpeningTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Two entrances on one page; the second has no sn or remark, so its row shows the
     * device-number label with an empty value.
     */
    private static final String DOORS = "{\"data\":[{\"id\":\"E1\",\"name\":\"东门\",\"sn\":\"SN001\",\"remark\":\"小区东门\",\"address\":\"幸福路1号\"},"
            + "{\"id\":\"E2\",\"name\":\"西门\",\"address\":\"幸福路2号\"}],\"recordCount\":2,\"pageSize\":10,\"pageCount\":1}";

    /**
     * Writes the isReal flag into the "userinfo" preferences the one-key screen checks; commit
     * writes synchronously, so the value is in place before the activity is built.
     */
    private static void setReal(String isReal) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("isReal", isReal).commit();
    }

    @Test
    public void deviceListShowsTheDoorsAndOpensTheTappedOne() throws Exception {
        backend.answer("130002", DOORS);
        backend.answer("130001", "\"\"");
        TenantMJDeviceListActivity screen = Robolectric.buildActivity(TenantMJDeviceListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("幸福路2号"));
        // The message argument prints the whole text list when the check fails.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList(
                "设备号：SN001", "设备名称：东门", "设备号：", "设备名称：西门")));
        assertFalse(Backend.texts(screen).contains("报警记录"));

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // Row 1 is entrance E2; tv_menu2 is its open action.
        list.getChildAt(1).findViewById(R.id.tv_menu2).performClick();
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(JsonParser.parseString("{\"entranceId\":\"E2\"}"), JsonParser.parseString(backend.server.lastRequest("130001").data));
    }

    @Test
    public void oneKeyOpensTheFirstDoor() throws Exception {
        setReal("1");
        backend.answer("500013", DOORS);
        backend.answer("130001", "\"\"");
        TenantOpenDoorActivity screen = Robolectric.buildActivity(TenantOpenDoorActivity.class).setup().get();
        // The one-key screen shows the first door's remark and address.
        Backend.waitUntil(() -> Backend.texts(screen).contains("小区东门"));
        assertTrue(Backend.texts(screen).contains("幸福路1号"));

        screen.findViewById(R.id.open).performClick();
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(JsonParser.parseString("{\"entranceId\":\"E1\"}"), JsonParser.parseString(backend.server.lastRequest("130001").data));
    }

    @Test
    public void whenTheListFailedOneKeyFetchesItAndOpens() throws Exception {
        setReal("1");
        // The first list fetch fails and its error message surfaces as a toast.
        backend.error("500013", "网络繁忙");
        TenantOpenDoorActivity screen = Robolectric.buildActivity(TenantOpenDoorActivity.class).setup().get();
        Backend.waitUntil(() -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast()));

        // Scripted only after the failure, so the list reply is served to the fetch the tap itself
        // triggers.
        backend.answer("500013", DOORS);
        backend.answer("130001", "\"\"");
        screen.findViewById(R.id.open).performClick();
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(JsonParser.parseString("{\"entranceId\":\"E1\"}"), JsonParser.parseString(backend.server.lastRequest("130001").data));
        // The list fetched on the tap is also displayed.
        assertTrue(Backend.texts(screen).contains("小区东门"));
    }

    @Test
    public void oneKeyRefusesAUserWithoutRealNameCheck() throws Exception {
        setReal("0");
        backend.answer("500013", DOORS);
        TenantOpenDoorActivity screen = Robolectric.buildActivity(TenantOpenDoorActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("小区东门"));

        screen.findViewById(R.id.open).performClick();
        assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any open request is sent.
        assertNull(backend.server.lastRequest("130001"));
    }
}
