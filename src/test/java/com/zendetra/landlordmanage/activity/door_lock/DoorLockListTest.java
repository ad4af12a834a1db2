/*
 * Robolectric tests for the lock list opened from a house or a room. DoorLockListActivity requests
 * 510004 with houseId, exampleId (only when a room extra is present) and the address keyword. It
 * appends further pages on load-more, replaces the list on search, and opens the detail and add
 * screens with request code 1. A RESULT_OK from the add screen makes it reload.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorLockInfoBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoorLockListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The first page holds one lock, with "pageCount":2 so a second page remains. The helper
     * returns only once that row is shown.
     */
    private DoorLockListActivity launch(boolean withRoom) throws Exception {
        backend.answer("510004", "{\"data\":[{\"id\":\"L1\",\"sn\":\"SN1\",\"factoryName\":\"大华\",\"address\":\"城东路1号\","
                + "\"roomNum\":\"101\",\"addDate\":\"2024-05-01 08:00:00\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        // As HouseDetailActivity (house) and RoomDetailActivity (house and room) open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorLockListActivity.class);
        intent.putExtra("HOUSE_DETAIL", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        if (withRoom) {
            intent.putExtra("room", new Gson().fromJson("{\"id\":\"R1\"}", RoomDetailBean.class));
        }
        DoorLockListActivity screen = Robolectric.buildActivity(DoorLockListActivity.class, intent).setup().get();
        // Waiting for the row also ensures the first 510004 request has been recorded before
        // assertSent reads it.
        Backend.waitUntil(() -> Backend.texts(screen).contains("SN：SN1"));
        return screen;
    }

    /**
     * Compares parsed JSON, so key order in the sent body does not matter.
     */
    private void assertSent(String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest("510004").data));
    }

    @Test
    public void listsTheHousesLocksPagesAndSearches() throws Exception {
        DoorLockListActivity screen = launch(false);
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        // Without a room the body has no exampleId key, and the keyword starts empty.
        assertSent("{\"houseId\":\"H1\",\"address\":\"\"}");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("门锁列表", "绑定", "大华", "房间：101", "绑定时间：2024-05-01")));
        // The address is not shown with its label in this list, even though the reply carries one.
        assertFalse(Backend.texts(screen).contains("地址：城东路1号"));

        backend.answer("510004", "{\"data\":[{\"id\":\"L2\",\"sn\":\"SN2\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        // Load-more asks for page 2 and appends it, so SN1 is still listed.
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("SN：SN2"));
        assertTrue(Backend.texts(screen).contains("SN：SN1"));
        assertEquals(2, backend.server.lastRequest("510004").body.get("page").getAsInt());
        // Page 2 of 2 was loaded, so load-more is turned off.
        assertFalse(refresh.isEnableLoadmore());

        backend.answer("510004", "{\"data\":[{\"id\":\"L3\",\"sn\":\"SN3\"}]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("城东");
        screen.onSearchEvent(null);
        // A search replaces the list, so the wait holds until SN1 is gone as well as SN3 shown.
        Backend.waitUntil(() -> Backend.texts(screen).contains("SN：SN3") && !Backend.texts(screen).contains("SN：SN1"));
        assertSent("{\"houseId\":\"H1\",\"address\":\"城东\"}");
    }

    @Test
    public void roomsListOpensALockAndBindsOneThenReloads() throws Exception {
        DoorLockListActivity screen = launch(true);
        // With a room extra, the room id R1 goes out as exampleId.
        assertSent("{\"houseId\":\"H1\",\"exampleId\":\"R1\",\"address\":\"\"}");

        ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult info = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DoorLockInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        // The detail screen is started for a result, with request code 1.
        assertEquals(1, info.requestCode);
        assertEquals("L1", ((DoorLockInfoBean) info.intent.getSerializableExtra("data")).getId());

        screen.findViewById(R.id.tv_bind).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DoorLockAddActivity.class.getName(), add.intent.getComponent().getClassName());
        // Binding uses the same request code 1 and passes the house and room on unchanged.
        assertEquals(1, add.requestCode);
        assertEquals("H1", ((HouseDetailBean) add.intent.getSerializableExtra("HOUSE_DETAIL")).getId());
        assertEquals("R1", ((RoomDetailBean) add.intent.getSerializableExtra("room")).getId());

        backend.answer("510004", "{\"data\":[{\"id\":\"L4\",\"sn\":\"SN4\"}]}");
        // The add screen's RESULT_OK triggers a reload, which fetches the newly registered reply
        // with SN4.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("SN：SN4"));
    }
}
