/*
 * Exercises the type-0011 smoke-alarm detail screen opened with an alarm id. The screen fetches
 * the alarm through 003005, then fetches its tenants through 600303 for a room alarm (smokeType
 * 01) or 600301 for a house alarm (smokeType 02). For a room alarm the test also walks the clear
 * flow: a confirm dialog, then a 003006 request that marks the alarm as status 02.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Before;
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
public class SmokeAlarmInfo0011Test {
    @Rule
    public Backend backend = new Backend();

    /**
     * Saves user id U1 under userinfo before each test, as a logged-in session would.
     */
    @Before
    public void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
    }

    private ActivitySmokeAlarmInfo0011 launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySmokeAlarmInfo0011.class);
        // The "id" extra comes back as the only field of the 003005 request.
        intent.putExtra("id", "A1");
        return Robolectric.buildActivity(ActivitySmokeAlarmInfo0011.class, intent).setup().get();
    }

    @Test
    public void roomAlarmShowsTheAlarmAndTheRoomsTenantsAndCanBeCleared() throws Exception {
        // A room alarm: smokeType 01 with exampleId R1, which the screen sends as roomId in
        // 600303.
        backend.answer("003005", "{\"id\":\"A1\",\"type\":\"0011\",\"status\":\"01\",\"name\":\"李四\",\"mobile\":\"13900000000\","
                + "\"address\":\"幸福路1号\",\"roomNum\":\"302\",\"infoRemark\":\"厨房烟雾\",\"houseId\":\"H1\",\"smokeType\":\"01\",\"exampleId\":\"R1\"}");
        backend.answer("600303", "{\"data\":[{\"roomNum\":\"302\",\"name\":\"张三\",\"mobile\":\"13800000001\"}]}");
        backend.answer("003006", "\"\"");
        ActivitySmokeAlarmInfo0011 screen = launch();

        // The tenant rows need two chained replies, so the test waits for the last one's name.
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        // 302房间 is the tenant row's room number with a suffix, separate from the alarm's bare 302,
        // and 烟雾报警 is not in the reply.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList(
                "幸福路1号", "烟雾报警", "302", "李四", "13900000000", "厨房烟雾", "302房间", "13800000001")));
        assertEquals(JsonParser.parseString("{\"id\":\"A1\"}"), JsonParser.parseString(backend.server.lastRequest("003005").data));
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"roomId\":\"R1\"}"), JsonParser.parseString(backend.server.lastRequest("600303").data));
        // A room alarm never asks for the house-wide tenant list.
        assertNull(backend.server.lastRequest("600301"));

        // handler_submit only opens the confirm dialog, and handler_enter sends 003006.
        screen.handler_submit(null);
        assertEquals("是否确认取消报警", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        screen.handler_enter(null);
        Backend.waitUntil(() -> "消除成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("003006").data).getAsJsonObject();
        assertEquals("A1", sent.get("id").getAsString());
        // The alarm arrived with status 01 and clearing it sends 02 for the same id.
        assertEquals("02", sent.get("status").getAsString());
    }

    @Test
    public void houseAlarmListsTheWholeHousesTenants() throws Exception {
        // A house alarm: smokeType 02, with exampleId equal to the houseId.
        backend.answer("003005", "{\"id\":\"A1\",\"type\":\"0011\",\"address\":\"幸福路1号\",\"houseId\":\"H1\",\"smokeType\":\"02\",\"exampleId\":\"H1\"}");
        backend.answer("600301", "{\"data\":[{\"roomNum\":\"101\",\"name\":\"王五\"}]}");
        ActivitySmokeAlarmInfo0011 screen = launch();

        Backend.waitUntil(() -> Backend.texts(screen).contains("王五"));
        // Only houseId is sent, with no roomId.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\"}"), JsonParser.parseString(backend.server.lastRequest("600301").data));
        assertNull(backend.server.lastRequest("600303"));
    }
}
