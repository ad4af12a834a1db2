/*
 * Checks the older BatchAddRoomActivity, which shows a grid of room numbers for house H1 and sends
 * only houseId and the chosen rooms as request 400105. tap finds a room cell by its shown number
 * and clicks it. A second tap on the same room deselects it. With no room selected, nothing is
 * sent.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class BatchAddRoomTest {
    @Rule
    public Backend backend = new Backend();

    private BatchAddRoomActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchAddRoomActivity.class);
        intent.putExtra("HOUSE_ID", "H1");
        return Robolectric.buildActivity(BatchAddRoomActivity.class, intent).setup().get();
    }

    /**
     * Looks only at the direct children of fl_room, each holding one tv_room cell; asking for a
     * room that is not shown fails the test.
     */
    private static void tap(BatchAddRoomActivity screen, String room) {
        ViewGroup rooms = (ViewGroup) screen.findViewById(R.id.fl_room);
        for (int i = 0; i < rooms.getChildCount(); i++) {
            TextView cell = (TextView) rooms.getChildAt(i).findViewById(R.id.tv_room);
            if (room.equals(cell.getText().toString())) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no room " + room);
    }

    @Test
    public void submitsTheSelectedRoomsInTappingOrder() throws Exception {
        backend.answer("400105", "{}");
        BatchAddRoomActivity screen = launch();
        // 400105 sends neither the decoration nor the lease type: their rows do not show
        assertFalse(Backend.texts(screen).contains("装修类型") || Backend.texts(screen).contains("出租类型"));

        tap(screen, "305");
        tap(screen, "910");
        tap(screen, "101");
        // Tapping 305 a second time removes it, leaving 910 then 101 in tapping order.
        tap(screen, "305");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"roomarray\":\"910,101\"}"),
                JsonParser.parseString(backend.server.lastRequest("400105").data));
        // 66 is the success result code, the same one BatchAddRoomActivityNew returns.
        assertEquals(66, shadowOf(screen).getResultCode());
        assertEquals("批量新增房间成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsSentWithoutASelectedRoom() {
        BatchAddRoomActivity screen = launch();

        screen.handler_submit(null);

        assertEquals("请选择房间", ShadowToast.getTextOfLatestToast());
        // No 400105 answer was stubbed; this checks that the request was never made.
        assertNull(backend.server.lastRequest("400105"));
    }
}
