/*
 * Runs the MAC device list screen under Robolectric against the Backend rule's canned answers. A
 * launch with house H1, room R2 and ctype 01 loads code 610004, and a keyword search repeats that
 * request with a mac field. The row buttons and the bind action are checked by the intents they
 * start. Delivering RESULT_OK for the info screen's intent makes the list reload, which the test
 * observes through an empty answer.
 */
package com.zendetra.landlordmanage.activity.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MacDeviceListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Compares the last request sent under a code as parsed JSON, so key order and spacing in its
     * data do not matter; with no such request lastRequest gives null, as other tests assert, and
     * this line throws.
     */
    private void assertData(String json, String code) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void listsTheRoomsProbesFiltersByMacOpensTheirScreensAndReloads() throws Exception {
        backend.answer("610004", "{\"data\":[{\"id\":\"M1\",\"factoryName\":\"探针厂\",\"mac\":\"AA:BB:CC\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacDeviceListActivity.class);
        intent.putExtra("HOUSE_DETAIL", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        intent.putExtra("room", new Gson().fromJson("{\"id\":\"R2\"}", RoomDetailBean.class));
        intent.putExtra("ctype", "01");
        MacDeviceListActivity screen = Robolectric.buildActivity(MacDeviceListActivity.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备号：AA:BB:CC"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("MAC设备列表", "厂商：探针厂", "备注：")));
        // The first load sends the room's id as exampleId and no mac key at all.
        assertData("{\"houseId\":\"H1\",\"exampleId\":\"R2\"}", "610004");

        ((EditText) screen.findViewById(R.id.et_keyword)).setText("AA");
        screen.onSearchEvent(null);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshlayout);
        // Waiting for the mac key and for the refresh to end makes sure the searched list is bound
        // before row 0 is read; the canned answer is unchanged, so row 0 is still M1.
        Backend.waitUntil(() -> backend.server.lastRequest("610004").data.contains("mac") && !refresh.isRefreshing());
        assertData("{\"houseId\":\"H1\",\"exampleId\":\"R2\",\"mac\":\"AA\"}", "610004");

        View row = ((RecyclerView) screen.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.record).performClick();
        // getNextStartedActivity hands out each started intent once, so each click's intent is
        // read right after that click.
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(MaceRecorActivity2.class.getName(), records.getComponent().getClassName());
        assertEquals("M1", records.getStringExtra("id"));
        row.findViewById(R.id.unbind).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(MacDeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("M1", info.getStringExtra("id"));
        screen.onBindEvent(null);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(MacDeviceAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("01", add.getStringExtra("ctype"));
        assertEquals("R2", ((RoomDetailBean) add.getSerializableExtra("room")).getId());

        // The device was unbound on its info screen: the list reloads without it.
        backend.answer("610004", "{\"data\":[]}");
        // The answer is swapped first, so the reload set off by this result comes back empty.
        shadowOf(screen).receiveResult(info, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("设备号：AA:BB:CC"));
    }
}
