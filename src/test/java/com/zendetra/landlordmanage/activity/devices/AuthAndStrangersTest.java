/*
 * Drives the tenant device-authorization screen and the stranger list under Robolectric against
 * the Backend rule, which holds a canned answer for each request code and records each request the
 * app sends. Each test first queues its answers, then launches the activity with the extras its
 * callers put in, and waits until the expected texts appear. It then compares the recorded
 * payloads as parsed JSON. Private helpers reach a row on a given ViewPager page and read that
 * row's check box, so ticks can be checked page by page.
 */
package com.zendetra.landlordmanage.activity.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.sxt.FaceList2Activity;
import com.zendetra.landlordmanage.activity.devices.sxt.GzryEditOrAddActivity;
import com.zendetra.landlordmanage.bean.GzryDetail;
import com.zendetra.landlordmanage.bean.RoomTenantInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** A tenant's devices (AddOrDelAuthActivity with BaseSelectDeviceFragment pages) and the strangers (StrangerListActivity). */
@RunWith(RobolectricTestRunner.class)
public class AuthAndStrangersTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Waits until a request with this code has been recorded, then compares its data as parsed
     * JSON. Parsed elements compare by structure, so {"a":"1","b":"2"} equals {"b":"2","a":"1"}
     * and spacing is ignored. Only the latest request for the code is checked, so after a second
     * save of the same code the newer payload is the one compared.
     */
    private void assertSent(String code, String json) throws Exception {
        Backend.waitUntil(() -> backend.server.lastRequest(code) != null);
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    /**
     * Picks the fragment at the page index from mFragments, then that fragment's list child at the
     * row index. getChildAt counts only laid-out children, so the row must be on screen; past the
     * last shown row it returns null and ticked then throws.
     */
    private static View row(AddOrDelAuthActivity screen, int page, int row) {
        return ((RecyclerView) screen.mFragments.get(page).getView().findViewById(R.id.recyclerview)).getChildAt(row);
    }

    private static boolean ticked(AddOrDelAuthActivity screen, int page, int row) {
        return ((CheckBox) row(screen, page, row).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void authTicksTheTenantsDevicesAndSavesEachPagesChoice() throws Exception {
        // The tenant detail binds entrance E1 and camera C2; 500016 lists two entrances and 600023
        // lists two cameras.
        backend.answer("400016", "{\"id\":\"T1\",\"houseId\":\"H1\",\"entranceId\":\"E1\",\"cameraId\":\"C2\"}");
        backend.answer("500016", "[{\"id\":\"E1\",\"name\":\"前门\"},{\"id\":\"E2\",\"name\":\"后门\"}]");
        backend.answer("600023", "[{\"id\":\"C1\",\"remark\":\"楼道\"},{\"id\":\"C2\",\"remark\":\"大门\"}]");
        // As RoomTenantListActivity.handler_apenAuth opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOrDelAuthActivity.class);
        // The tenant bean's houseId H1 is what the entrance request later sends as eId.
        intent.putExtra("data", new Gson().fromJson("{\"id\":\"T1\",\"houseId\":\"H1\"}", RoomTenantInfoBean.class));
        AddOrDelAuthActivity screen = Robolectric.buildActivity(AddOrDelAuthActivity.class, intent.putExtra("id", "T1")).setup().get();
        // Waiting for the second entrance's name makes sure the whole list is bound before ticks
        // are read.
        Backend.waitUntil(() -> Backend.texts(screen).contains("后门"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("设备选择", "门禁设备", "摄像头", "保存", "全选")));
        assertSent("400016", "{\"id\":\"T1\"}");
        assertSent("500016", "{\"eId\":\"H1\",\"type\":\"1\"}");
        // E1 matches the bound entranceId, so only the first row starts ticked.
        assertTrue(ticked(screen, 0, 0));
        assertFalse(ticked(screen, 0, 1));

        // Ticking the second row leaves every row ticked, which flips the select-all button's
        // label to the reverse-selection text.
        row(screen, 0, 1).performClick();
        assertEquals("反选", screen.mBtnAll.getText().toString());
        backend.answer("410004", "{}");
        screen.onBindEvent(null);
        // Each chosen id is followed by a comma, so E1 and E2 are sent as "E1,E2," with a trailing
        // comma; both id and personId carry the tenant id T1.
        assertSent("410004", "{\"id\":\"T1\",\"personId\":\"T1\",\"entranceId\":\"E1,E2,\"}");
        Backend.waitUntil(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);

        // The camera page sends its request only once page 1 is shown, and with type 2 where the
        // entrance page used type 1.
        screen.mViewPager.setCurrentItem(1);
        assertSent("600023", "{\"houseId\":\"H1\",\"type\":\"2\"}");
        Backend.waitUntil(() -> Backend.texts(screen).contains("大门"));
        // C1 is not bound, so it stays unticked; C2 stays ticked, which is why the save sends
        // "C2,".
        assertFalse(ticked(screen, 1, 0));
        backend.answer("600024", "{}");
        screen.onBindEvent(null);
        assertSent("600024", "{\"id\":\"T1\",\"personId\":\"T1\",\"cameraId\":\"C2,\"}");
    }

    @Test
    public void aDeviceWhoseIdIsPartOfABoundIdIsNotTicked() throws Exception {
        // The bound value "E12," contains "E1" as a substring, so this checks that ticks match
        // whole ids: E1 must stay unticked while E12 is ticked.
        backend.answer("400016", "{\"id\":\"T1\",\"houseId\":\"H1\",\"entranceId\":\"E12,\"}");
        backend.answer("500016", "[{\"id\":\"E1\",\"name\":\"前门\"},{\"id\":\"E12\",\"name\":\"后门\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOrDelAuthActivity.class);
        intent.putExtra("data", new Gson().fromJson("{\"id\":\"T1\",\"houseId\":\"H1\"}", RoomTenantInfoBean.class));
        AddOrDelAuthActivity screen = Robolectric.buildActivity(AddOrDelAuthActivity.class, intent.putExtra("id", "T1")).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("后门"));
        assertFalse(ticked(screen, 0, 0));
        assertTrue(ticked(screen, 0, 1));
    }

    @Test
    public void strangersShowAndOpenTheirRecordsAndTheWatchEditor() throws Exception {
        // One stranger record: id R1 becomes countId and list_id, infoId D1 becomes device_id, and
        // fileId and url go into the GzryDetail extra.
        backend.answer("600020", "{\"data\":[{\"id\":\"R1\",\"infoId\":\"D1\",\"fileId\":\"F1\",\"url\":\"face/1.jpg\",\"remark\":\"前门\","
                + "\"num\":\"3\",\"addDate\":\"2024-05-01\"}]}");
        // As MainActivity.onWillOverdueEvent opens it.
        StrangerListActivity screen = Robolectric.buildActivity(StrangerListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备地址：前门"));
        // The answer has no last-time field, so that label shows with nothing after it.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("陌生人列表", "次数：3", "第一次时间：2024-05-01", "最后一次时间：", "添加关注")));
        assertFalse(Backend.texts(screen).contains("搜索"));
        // Compared as a raw string, so the list request's data must be exactly the empty object.
        assertEquals("{}", backend.server.lastRequest("600020").data);

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // Tapping the row body opens the face records for a result, keyed by the record id.
        list.getChildAt(0).performClick();
        Intent records = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FaceList2Activity.class.getName(), records.getComponent().getClassName());
        assertEquals("R1", records.getStringExtra("countId"));

        // The add-to-watch button opens the watch editor in launch_mode 0 with the record's ids
        // and photo.
        list.getChildAt(0).findViewById(R.id.tv_add2gzry).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GzryEditOrAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Arrays.asList(0, "D1", "R1"), Arrays.asList(edit.getIntExtra("launch_mode", -1),
                edit.getStringExtra("device_id"), edit.getStringExtra("list_id")));
        GzryDetail gzry = (GzryDetail) edit.getSerializableExtra("gzry");
        assertEquals(Arrays.asList("F1", "face/1.jpg"), Arrays.asList(gzry.getFileId(), gzry.getUrl()));
        // The new answer is queued before the editor returns OK, so the second record appearing
        // proves an OK result reloads the list.
        backend.answer("600020", "{\"data\":[{\"id\":\"R2\",\"remark\":\"后门\"}]}");
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent());
        Backend.waitUntil(() -> Backend.texts(screen).contains("设备地址：后门"));
    }
}
