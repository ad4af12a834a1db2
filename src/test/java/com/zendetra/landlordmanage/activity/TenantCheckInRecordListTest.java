/*
 * Drives the tenant's check-in record list screen against the scripted Backend rule through one
 * sequence. The first page loads on launch, a load-more appends the second page, a keyword search
 * replaces the rows, and leaving a current stay confirms, posts the record and reloads. Each
 * backend.answer call comes before the action that sends that request code, and lastRequest then
 * checks what the screen sent.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.view.SwipeMenuLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TenantCheckInRecordListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Builds a one-record page: recordCount 2 with pageSize 1 gives pageCount 2, so page 1 leaves
     * load-more on and page 2 turns it off; zxbz "0" marks a current stay.
     */
    private static String page(String id, String address, String zxbz) {
        return "{\"data\":[{\"id\":\"" + id + "\",\"address\":\"" + address + "\",\"roomNum\":\"101\",\"zxbz\":\"" + zxbz + "\"}],"
                + "\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}";
    }

    @Test
    public void listsPagesSearchesAndLeavesACurrentHouse() throws Exception {
        backend.answer("100017", page("C1", "城东路1号", "0"));
        // setup() runs the activity through create, start and resume, which is when the first list
        // request goes out.
        TenantCheckInRecordListActivity screen = Robolectric.buildActivity(TenantCheckInRecordListActivity.class).setup().get();
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recyclerview);

        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：城东路1号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("入住记录", "房间号：101")));
        assertFalse(Backend.texts(screen).contains("搜索"));
        // The first request carries an empty name, meaning no keyword filter.
        assertEquals(JsonParser.parseString("{\"name\":\"\"}"), JsonParser.parseString(backend.server.lastRequest("100017").data));
        assertTrue(refresh.isEnableLoadmore());

        backend.answer("100017", page("C2", "城西路2号", "1"));
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：城西路2号"));
        assertTrue(Backend.texts(screen).contains("地址：城东路1号"));
        // The page number travels in the request body, not in its data payload.
        assertEquals(2, backend.server.lastRequest("100017").body.get("page").getAsInt());
        // Page 2 of pageCount 2 was the last page, so loading more is disabled.
        assertFalse(refresh.isEnableLoadmore());
        // only a current stay (zxbz 0) can be swiped open to leave
        assertTrue(((SwipeMenuLayout) rows.getChildAt(0)).isSwipeEnable());
        assertFalse(((SwipeMenuLayout) rows.getChildAt(1)).isSwipeEnable());

        // The search reply holds only C1, so the list being replaced rather than appended shows as
        // the C2 row disappearing.
        backend.answer("100017", page("C1", "城东路1号", "0"));
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.setText("城东");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("地址：城西路2号"));
        assertEquals(JsonParser.parseString("{\"name\":\"城东\"}"), JsonParser.parseString(backend.server.lastRequest("100017").data));

        backend.answer("100018", "\"\"");
        // Row 0 is C1, the current stay, whose swipe menu holds the leave button.
        rows.getChildAt(0).findViewById(R.id.tv_unbind).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // No leave request is sent until the confirmation dialog's positive button is pressed.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("100018").data).getAsJsonObject();
        // The leave request identifies the stay by both record id and address.
        assertEquals("C1", sent.get("id").getAsString());
        assertEquals("城东路1号", sent.get("address").getAsString());
        // the list reloads from page 1 after leaving
        Backend.waitUntil(() -> backend.server.getRequests().stream().filter(r -> "100017".equals(r.code)).count() == 4);
    }
}
