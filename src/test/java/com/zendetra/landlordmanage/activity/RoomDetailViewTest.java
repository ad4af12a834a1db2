/*
 * Robolectric tests for ActivityRoomDetailView, opened with a RoomDetailBean, a houseId and a room
 * id, the way the house's room grid opens it. openTheRoom stores user U1 with org O1 and loads the
 * code tables through CommonInfo, so the screen can show names for the codes D2, L1 and C1. It
 * then scripts two tenants under 600302 and waits until both are shown. Each test calls the
 * screen's handlers or taps its views, then checks texts, started intents, toasts and the JSON
 * sent.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RoomDetailViewTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * configurateOption lists only C1, so of the two configuration cells only the first is
     * checked.
     */
    private static final String ROOM = "{\"id\":\"R1\",\"roomNum\":\"101\",\"roomSize\":20,\"roomGalleryFul\":\"2\",\"price\":800,"
            + "\"decoration\":\"D2\",\"leaseType\":\"L1\",\"configurateOption\":\"C1\"}";
    /**
     * A new screen is opened before each test.
     */
    private ActivityRoomDetailView screen;

    @Before
    public void openTheRoom() throws Exception {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
        // The two configuration entries also give icon names through spell, and they are shown in
        // this order.
        CommonInfo.updateCommonSortInfo(login, "[{\"type\":\"decoration\",\"code\":\"D1\",\"name\":\"简装\"},"
                + "{\"type\":\"decoration\",\"code\":\"D2\",\"name\":\"精装\"},{\"type\":\"leaseType\",\"code\":\"L1\",\"name\":\"整租\"},"
                + "{\"type\":\"configuration\",\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"icon_favorite_a\"},"
                + "{\"type\":\"configuration\",\"id\":\"C2\",\"name\":\"冰箱\",\"spell\":\"icon_favorite_b\"}]");
        backend.answer("600302", "[{\"id\":\"RR1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"checkinDate\":\"2024-03-01 10:00:00\"},"
                + "{\"id\":\"RR2\",\"name\":\"李四\",\"mobile\":\"13800000002\",\"checkinDate\":\"2024-03-02 10:00:00\"}]");
        // As the house's room grid opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRoomDetailView.class);
        intent.putExtra("data", new Gson().fromJson(ROOM, RoomDetailBean.class));
        intent.putExtra("houseId", "H1");
        intent.putExtra("id", "R1");
        screen = Robolectric.buildActivity(ActivityRoomDetailView.class, intent).setup().get();
        // Both tenants on screen means the 600302 answer has been rendered.
        Backend.waitUntil(() -> Backend.texts(screen).contains("李四"));
    }

    @Test
    public void showsTheRoomItsEquipmentAndTenants() {
        // "2人" comes from roomGalleryFul "2", and 精装 and 整租 are the table names for D2 and L1.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("101房间", "20平米", "2人", "800元",
                "精装", "整租", "空调", "冰箱", "张三", "13800000001", "2024-03-01")));
        assertEquals(JsonParser.parseString("{\"roomId\":\"R1\"}"), JsonParser.parseString(backend.server.lastRequest("600302").data));
        // The screen also sends 900004 for this room with type "01".
        assertEquals(JsonParser.parseString("{\"exampleId\":\"R1\",\"type\":\"01\"}"),
                JsonParser.parseString(backend.server.lastRequest("900004").data));
        // The first child of ll_structure holds the configuration cells in table order, C1 then
        // C2.
        ViewGroup cells = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_structure)).getChildAt(0);
        assertTrue(((CheckedTextView) cells.getChildAt(0).findViewById(R.id.name)).isChecked());
        assertFalse(((CheckedTextView) cells.getChildAt(1).findViewById(R.id.name)).isChecked());
    }

    @Test
    public void aTenantsPhoneOpensTheDialerAndTheRowsHaveNoRoomChange() {
        // This screen's tenant rows have no room-change button.
        assertFalse(Backend.texts(screen).contains("换房"));
        ArrayList<View> phones = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(phones, "13800000002", View.FIND_VIEWS_WITH_TEXT);

        Backend.tap(phones.get(0));

        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A tenant's number becomes a tel: URI on an ACTION_DIAL intent.
        assertEquals("tel:13800000002", dial.getDataString());
    }

    @Test
    public void editingTheRoomShowsTheEditedValues() {
        screen.handler_roomchange(null);
        IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RoomInfoActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Editing starts RoomInfoActivity with request code 66 and passes the houseId and the
        // current room.
        assertEquals(66, edit.requestCode);
        assertEquals("H1", edit.intent.getStringExtra("houseId"));
        assertEquals("R1", ((RoomDetailBean) edit.intent.getSerializableExtra("data")).getId());

        // The edited room has number 102 and decoration D1; feeding it back through receiveResult
        // must redraw the title and the decoration name.
        RoomDetailBean edited = new Gson().fromJson(ROOM.replace("\"101\"", "\"102\"").replace("D2", "D1"), RoomDetailBean.class);
        shadowOf(screen).receiveResult(edit.intent, 66, new Intent().putExtra("data", edited));

        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("102房间", "简装")));
    }

    private EditTextLinearLayout field(int id) {
        return (EditTextLinearLayout) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void checkInSendsTheNewTenant() throws Exception {
        // The reply is a JSON empty string, which the screen accepts as success.
        backend.answer("600002", "\"\"");
        screen.handler_checkin(null);
        field(R.id.my_name).setText("王五");
        field(R.id.my_mobile).setText("13800000003");
        screen.handler_checkin_submit(null);

        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Uses the default locale, as the expected checkinDate is today at midnight, for example
        // "2024-05-03 00:00:00".
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // peopleNum defaults to "1", and addOrgId comes from the org O1 stored at login.
        assertEquals(JsonParser.parseString("{\"roomId\":\"R1\",\"roomNum\":\"101\",\"checkinDate\":\"" + today + " 00:00:00\","
                        + "\"peopleNum\":\"1\",\"name\":\"王五\",\"mobile\":\"13800000003\",\"addOrgId\":\"O1\"}"),
                JsonParser.parseString(backend.server.lastRequest("600002").data));
    }

    @Test
    public void checkInChecksTheFormFirst() {
        screen.handler_checkin(null);
        // The name is checked before the mobile, so an empty form reports the name first.
        screen.handler_checkin_submit(null);
        assertEquals("请填写入住人姓名", ShadowToast.getTextOfLatestToast());
        field(R.id.my_name).setText("王五");
        // A 14-digit mobile is rejected as too long.
        field(R.id.my_mobile).setText("13800000003456");
        screen.handler_checkin_submit(null);
        assertEquals("入住人联系电话过长", ShadowToast.getTextOfLatestToast());

        assertNull(backend.server.lastRequest("600002"));
    }

    @Test
    public void checkoutSendsTheTenantAndDropsTheRow() throws Exception {
        backend.answer("600003", "\"\"");
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.ll_roomrent);
        // Row 0 is 张三, so the first checkout removes RR1 and leaves 李四.
        rows.getChildAt(0).findViewById(R.id.bt_register).performClick();
        screen.handler_enter(null);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("张三"));
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.texts(screen).contains("李四"));

        // The next tenant's row is now the first one.
        rows.getChildAt(0).findViewById(R.id.bt_register).performClick();
        screen.handler_enter(null);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("李四"));
        assertEquals(0, rows.getChildCount());
        // The checkout sends the tenant's record exactly as the list answered it: id, name, mobile
        // and checkinDate.
        assertEquals(JsonParser.parseString("{\"id\":\"RR2\",\"name\":\"李四\",\"mobile\":\"13800000002\",\"checkinDate\":\"2024-03-02 10:00:00\"}"),
                JsonParser.parseString(backend.server.lastRequest("600003").data));
    }

    @Test
    public void deletingTheRoomTellsTheHouse() throws Exception {
        // Deleting the room finishes the screen with result code 70, which is why isFinishing is
        // awaited.
        backend.answer("400107", "\"\"");
        screen.handler_delete(null);
        screen.handler_enter(null);

        Backend.waitUntil(screen::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(70, shadowOf(screen).getResultCode());
        // The delete sends the room id, the user and roomCheckInNum 0.
        assertEquals(JsonParser.parseString("{\"id\":\"R1\",\"updateUser\":\"U1\",\"roomCheckInNum\":0}"),
                JsonParser.parseString(backend.server.lastRequest("400107").data));
    }

    @Test
    public void aSearchShowsEachTenantOnce() throws Exception {
        ((EditText) screen.findViewById(R.id.et_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The reload replaces the rows instead of appending them, so each name appears once and
        // there are still two rows.
        assertEquals(1, Collections.frequency(Backend.texts(screen), "李四"));
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.ll_roomrent)).getChildCount());
    }

    @Test
    public void aSearchSendsTheTypedName() throws Exception {
        EditText keyword = screen.findViewById(R.id.et_keyword);
        keyword.setText("李四");
        // The IME search action sends the typed name along with the room id.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(JsonParser.parseString("{\"roomId\":\"R1\",\"name\":\"李四\"}"),
                JsonParser.parseString(backend.server.lastRequest("600302").data));
    }
}
