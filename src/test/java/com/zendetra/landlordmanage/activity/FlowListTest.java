/*
 * Tests the flow-counter list. It loads counters from service 700001 and searches by address.
 * Tapping a counter opens its log, the map opens all counters, and a bind flow registers a scanned
 * device. When opened with no extras it asks for every counter, sending an empty houseId and
 * orgCode. When opened from a house detail it sends that house's id and orgCode, and binding asks
 * for a device type, scans a code and sends both with the house.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FlowListBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowListTest {
    @Rule
    public Backend backend = new Backend();

    private FlowListActivity launch() throws Exception {
        // F1 has online true and F2 has no online field, which is why both 在线 and 离线 must appear.
        backend.answer("700001", "{\"data\":[{\"imei\":\"F1\",\"total\":\"12\",\"inCount\":\"7\",\"outCount\":\"5\",\"updateTime\":\"2024-05-01 08:00:00\","
                + "\"online\":true,\"houseId\":\"H1\"},{\"imei\":\"F2\",\"total\":\"3\",\"inCount\":\"2\",\"outCount\":\"1\",\"updateTime\":\"2024-05-02 09:00:00\",\"houseId\":\"H2\"}]}");
        // As DevicesActivity opens it: no extras.
        FlowListActivity screen = Robolectric.buildActivity(FlowListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FlowListActivity.class)).setup().get();
        // F2 is the last row, so seeing it means the whole reply is bound.
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备：F2"));
        return screen;
    }

    private static void search(FlowListActivity screen, String keyword) {
        EditText box = (EditText) screen.findViewById(R.id.et_keyword);
        box.setText(keyword);
        // Firing IME_ACTION_SEARCH runs the box's editor-action listener, which is how a search is
        // started.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void listsTheCountersOpensOneAndShowsAllOnTheMap() throws Exception {
        FlowListActivity screen = launch();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("流量信息", "设备：F1", "总人数：12", "7", "5",
                "更新时间：2024-05-01 08:00:00", "在线", "离线")));
        // With only two counters, the 查看更多 footer text is not shown.
        assertFalse(Backend.texts(screen).contains("查看更多"));
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("700001").data).getAsJsonObject();
        // Without extras, the house id and org code are sent as empty strings, not omitted.
        assertEquals("", sent.get("houseId").getAsString());
        assertEquals("", sent.get("orgCode").getAsString());

        ((ListView) screen.findViewById(R.id.plv_camera)).performItemClick(null, 2, 2);
        // List position 2 opens F2, the second counter, so positions run one ahead of the data
        // index.
        Intent log = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlowLogDetailsActivity.class.getName(), log.getComponent().getClassName());
        assertEquals("H2", log.getStringExtra(FlowLogDetailsActivity.HOUSE_ID));
        assertEquals("F2", ((FlowListBean) log.getSerializableExtra(FlowLogDetailsActivity.FLOW_DATA)).getImei());

        assertTrue(Backend.texts(screen).contains("地图"));
        screen.findViewById(R.id.tv_map).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlowMapActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the full list of counters as one serializable extra.
        assertEquals(2, ((List<FlowListBean>) map.getSerializableExtra(FlowMapActivity.DATA)).size());
    }

    @Test
    public void searchSendsTheKeywordAndReplacesTheCounters() throws Exception {
        FlowListActivity screen = launch();
        // Registering a new reply for the same service replaces the one launch() set.
        backend.answer("700001", "{\"data\":[{\"imei\":\"F3\",\"total\":\"4\",\"updateTime\":\"2024-05-03 10:00:00\"}]}");

        search(screen, "东海路");
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备：F3"));
        // The search result replaces the old rows instead of being appended.
        assertFalse(Backend.texts(screen).contains("设备：F1"));
        // The keyword is sent under the key address.
        assertEquals("东海路", JsonParser.parseString(backend.server.lastRequest("700001").data).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void anEmptySearchClearsTheListAndTheMapHasNothingToShow() throws Exception {
        FlowListActivity screen = launch();
        // An empty data array makes the screen toast 暂无数据 and clear the list.
        backend.answer("700001", "{\"data\":[]}");

        search(screen, "无此地址");
        Backend.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Backend.texts(screen).contains("设备：F1"));

        // Toasts are reset so the next assertion proves the map handler shows its own toast.
        ShadowToast.reset();
        // With no counters left, the map handler toasts instead of starting the map.
        screen.onChangeTypeShowEvent(null);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void bindingFromAHouseAsksForTheTypeScansAndSendsCodeAndType() throws Exception {
        backend.answer("700001", "{\"data\":[{\"imei\":\"F1\",\"updateTime\":\"2024-05-01 08:00:00\",\"houseId\":\"H1\"}]}");
        backend.answer("004303", "[{\"name\":\"客流计\",\"code\":\"07\"}]");
        backend.answer("700002", "{}");
        // The house's orgCode 3301 is sent in the list request, and its orgPid O1 is sent as orgid
        // when binding.
        String detail = "{\"id\":\"H1\",\"orgCode\":\"3301\",\"orgPid\":\"O1\"}";
        backend.answer("200002", detail); // an unanswered house detail would toast its error over the bind toast
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseDetailActivity.class).putExtra("HOUSE_DETAIL",
                new Gson().fromJson(detail, HouseDetailBean.class));
        HouseDetailActivity house = Robolectric.buildActivity(HouseDetailActivity.class, intent).setup().get();
        // The house screen's flow handler starts the list, and the test builds the list from that
        // exact intent so its extras are the ones the house really sends.
        house.onFlowEvent(null);
        FlowListActivity screen = Robolectric.buildActivity(FlowListActivity.class, shadowOf(house).getNextStartedActivity()).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备：F1"));
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("700001").data).getAsJsonObject();
        assertEquals(Arrays.asList("H1", "3301"), Arrays.asList(sent.get("houseId").getAsString(), sent.get("orgCode").getAsString()));

        screen.findViewById(R.id.tv_bind).performClick();
        // The type dialog is filled from service 004303 asynchronously, so the wait is for its
        // item container, not just for the dialog.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null);
        // The type list is requested with type "flow".
        assertEquals("{\"type\":\"flow\"}", backend.server.lastRequest("004303").data);
        Dialog types = ShadowDialog.getLatestDialog();
        ((ViewGroup) types.findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        // The scanner's result extra "result" carries the scanned text ABC.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ABC"));
        Backend.waitUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The scanned text and the type code are joined with ";" into "ABC;07", and orgid and
        // houseid come from the house detail.
        assertEquals(JsonParser.parseString("{\"qrCode\":\"ABC;07\",\"orgid\":\"O1\",\"houseid\":\"H1\"}"),
                JsonParser.parseString(backend.server.lastRequest("700002").data));
    }
}
