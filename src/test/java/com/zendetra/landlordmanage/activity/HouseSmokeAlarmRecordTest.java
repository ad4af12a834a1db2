/*
 * Checks that the smoke-alarm record screen asks for its records under request code 500006 and
 * lists each record's fields. The body it sends depends on the extra the screen was started with.
 * Each test gives the Backend rule a canned reply, starts the screen with one extra and waits
 * until a known imei appears. It then compares the JSON body of the last 500006 request.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HouseSmokeAlarmRecordTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Builds the activity and runs it through setup with a single string extra. The key chooses a
     * house scope ("houseId") or a single-detector scope (SMOKE_INFO_ID).
     */
    private ActivityHouseSmokeAlarmRecord launch(String key, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHouseSmokeAlarmRecord.class);
        intent.putExtra(key, id);
        return Robolectric.buildActivity(ActivityHouseSmokeAlarmRecord.class, intent).setup().get();
    }

    @Test
    public void showsTheAlarmRecordsOfAHouseOrOfOneDetector() throws Exception {
        backend.answer("500006", "{\"data\":[{\"imei\":\"860001\",\"remark\":\"厨房\",\"typeVal\":\"烟雾报警\","
                + "\"addDate\":\"2024-05-01 08:00:00\",\"statusVal\":\"已处理\"}]}");
        ActivityHouseSmokeAlarmRecord house = launch("houseId", "H1");

        // The reply arrives asynchronously, so the test polls until the imei is shown before it
        // checks the other fields.
        Backend.waitUntil(() -> Backend.texts(house).contains("860001"));
        assertTrue(Backend.texts(house).containsAll(Arrays.asList("厨房", "烟雾报警", "2024-05-01 08:00:00", "已处理")));
        // Bodies are compared as parsed JSON, so key order and spacing don't matter. The house
        // launch must send houseId and nothing else.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\"}"), JsonParser.parseString(backend.server.lastRequest("500006").data));

        // Started with the detector key, the screen must send smorkInfoId instead. The same canned
        // reply serves both launches.
        ActivityHouseSmokeAlarmRecord detector = launch(ActivityHouseSmokeAlarmRecord.SMOKE_INFO_ID, "S1");
        Backend.waitUntil(() -> Backend.texts(detector).contains("860001"));
        assertEquals(JsonParser.parseString("{\"smorkInfoId\":\"S1\"}"), JsonParser.parseString(backend.server.lastRequest("500006").data));
    }

    @Test
    public void refreshKeepsShowingTheHousesRecords() throws Exception {
        backend.answer("500006", "{\"data\":[{\"imei\":\"860001\"}]}");
        ActivityHouseSmokeAlarmRecord house = launch("houseId", "H1");
        Backend.waitUntil(() -> Backend.texts(house).contains("860001"));

        // Calls onRefresh directly, then idles the main looper for a second so that delayed work
        // posted there runs.
        house.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two requests in total shows the refresh reached the server again, and the record must
        // still be listed afterwards.
        Backend.waitUntil(() -> backend.server.getRequests().size() == 2 && Backend.texts(house).contains("860001"));
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\"}"), JsonParser.parseString(backend.server.lastRequest("500006").data));
    }
}
