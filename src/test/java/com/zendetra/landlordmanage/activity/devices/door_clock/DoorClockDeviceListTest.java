/*
 * Tests the door-lock device list for a house. It covers paging through 004005 with load-more, and
 * a keyword search that replaces the rows. It also covers the open-door request 004010, whose
 * error message is shown as a toast. Further steps open the detail screen and the add-device
 * screen, and reload the list after adding returns OK. launch queues a first page holding one
 * record out of two, so more pages remain, and waits until that row shows.
 */
package com.zendetra.landlordmanage.activity.devices.door_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.zendetra.landlordmanage.activity.DoorClockInfoActivity;
import com.zendetra.landlordmanage.activity.devices.DeviceAddActivity;
import com.zendetra.landlordmanage.bean.HouseDetailBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoorClockDeviceListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The same JSON serves as the list row and, as the open-door check shows, as the exact body
     * sent for it, so the tapped item is sent whole. Type codes map to the controller labels
     * asserted below.
     */
    private static final String D1 = "{\"id\":\"D1\",\"sn\":\"SN1\",\"address\":\"城东路1号\",\"addDate\":\"2024-05-01\",\"type\":\"61\"}";

    private DoorClockListActivity launch() throws Exception {
        // recordCount 2 with pageSize 1 gives pageCount 2, so after page 1 load-more stays
        // enabled.
        backend.answer("004005", "{\"data\":[" + D1 + "],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorClockListActivity.class);
        intent.putExtra(DoorClockListActivity.HOUSE_DETAIL, new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        DoorClockListActivity screen = Robolectric.buildActivity(DoorClockListActivity.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备号：SN1"));
        return screen;
    }

    /**
     * Finds a view by id inside the list row at this index; only laid-out rows are reachable.
     */
    private View row(Activity screen, int index, int id) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(index).findViewById(id);
    }

    @Test
    public void listsPagesAndSearchesTheDevices() throws Exception {
        DoorClockListActivity screen = launch();
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("门禁设备列表", "地址：城东路1号", "备注：", "2024-05-01", "单门双向控制器")));
        // The first load sends an empty filter; the page number travels in the outer body, not
        // inside data.
        assertEquals("{}", backend.server.lastRequest("004005").data);
        assertTrue(refresh.isEnableLoadmore());

        backend.answer("004005", "{\"data\":[{\"id\":\"D2\",\"sn\":\"SN2\",\"type\":\"64\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备号：SN2"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("设备号：SN1", "四门单向控制器")));
        assertEquals(2, backend.server.lastRequest("004005").body.get("page").getAsInt());
        // Page 2 of 2 is loaded, so load-more is turned off.
        assertFalse(refresh.isEnableLoadmore());

        backend.answer("004005", "{\"data\":[{\"id\":\"D3\",\"sn\":\"SN3\",\"type\":\"62\"}]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("城东");
        // The search sends the keyword as address and replaces the rows, so SN1 disappears.
        screen.onSearchEvent(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备号：SN3"));
        assertFalse(Backend.texts(screen).contains("设备号：SN1"));
        assertEquals("{\"address\":\"城东\"}", backend.server.lastRequest("004005").data);
    }

    @Test
    public void opensTheDoorAndTheDetailAndAddsADevice() throws Exception {
        DoorClockListActivity screen = launch();
        // The open-door request fails with this message, which the screen shows as a toast.
        backend.error("004010", "开门失败");
        row(screen, 0, R.id.tv_open_door).performClick();
        Backend.waitUntil(() -> "开门失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(JsonParser.parseString(D1), JsonParser.parseString(backend.server.lastRequest("004010").data));

        row(screen, 0, R.id.item_view).performClick();
        ShadowActivity.IntentForResult info = shadowOf(screen).getNextStartedActivityForResult();
        // The detail screen is opened for a result with request code 0. The test builds it itself
        // from that intent, with the device id sent to 900004 and an empty 900014 answer.
        assertEquals(0, info.requestCode);
        backend.answer("900004", "{\"id\":\"D1\",\"sn\":\"SN1\",\"doorNo\":\"101\"}");
        backend.answer("900014", "[]");
        DoorClockInfoActivity detail = Robolectric.buildActivity(DoorClockInfoActivity.class, info.intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(detail).contains("SN:SN1"));
        assertEquals("{\"id\":\"D1\"}", backend.server.lastRequest("900004").data);

        screen.findViewById(R.id.tv_bind).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceAddActivity.class.getName(), add.intent.getComponent().getClassName());
        // The add screen gets launch_type 3 and the house this list was opened with.
        assertEquals(3, add.intent.getIntExtra("launch_type", 0));
        assertEquals("H1", ((HouseDetailBean) add.intent.getSerializableExtra("house_detail")).getId());
        backend.answer("004005", "{\"data\":[{\"id\":\"D4\",\"sn\":\"SN4\",\"type\":\"61\"}]}");
        // An OK result with no data intent still reloads the list, showing SN4.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备号：SN4"));
    }
}
