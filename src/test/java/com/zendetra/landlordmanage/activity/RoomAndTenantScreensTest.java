/*
 * Robolectric tests that drive each screen through its public handlers against canned Backend
 * answers keyed by request code. logIn puts user U1 on BaseApplication, and U1 shows up as
 * updateUser or landlordId in sent requests. room() and tenants() open their screen and wait for
 * the first load; the tests then tap rows, dialogs and buttons and check texts, started intents,
 * result codes and toasts. assertSent compares parsed JSON, so key order in the expected string
 * does not matter. The room screen and the tenant list share the room picker flow:
 * handler_changeroom, then handler_room and pick, then handler_roomchange_submit.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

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

import java.util.Arrays;

/** RoomDetailActivity, RoomTenantListActivity, ZuKeDetailActivity and TenantRegisterPersonActivity. */
@RunWith(RobolectricTestRunner.class)
public class RoomAndTenantScreensTest {
    /**
     * An 18-character ID card value; the tenant detail screen is expected to show it as
     * 330102**********30, keeping the first six and last two characters.
     */
    private static final String ID = "330102199003071230";
    private static final String ROOMS = "[{\"id\":\"R1\",\"roomNum\":\"101\"},{\"id\":\"R2\",\"roomNum\":\"102\"}]";
    /**
     * A house H1 holding the two ROOMS, so pick(1) chooses R2/102.
     */
    private static final String HOUSE = "{\"id\":\"H1\",\"rooms\":" + ROOMS + "}";
    /**
     * cdate carries a time: the room screen is expected to show only 2024-05-01, while the tenant
     * list shows it in full.
     */
    private static final String TENANT = "{\"id\":\"T1\",\"roomId\":\"R1\",\"roomNum\":\"101\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"ctype\":\"1\","
            + "\"idCardValue\":\"" + ID + "\",\"cdate\":\"2024-05-01 08:00:00\",\"peopleNum\":\"2\"}";

    @Rule
    public Backend backend = new Backend();

    @Before
    public void logIn() {
        // The logged-in user lives on the application object here, with userId U1.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userId\":\"U1\"}", UserBean.class));
    }

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setClass fills in the target, so callers pass an Intent that only carries extras; unlike
        // room() and tenants(), this does not wait for any load.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static HouseDetailBean house(String json) {
        return new Gson().fromJson(json, HouseDetailBean.class);
    }

    /**
     * Clicks the index-th entry of the list in the newest dialog: 0 is R1, 1 is R2.
     */
    private static void pick(int index) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(index).performClick();
    }

    private void assertSent(String code, String json) {
        // Throws on a missing request, so callers must first wait until the request has been sent.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    private RoomDetailActivity room() throws Exception {
        // Answers the room detail, the two tenants of R1 (T2 is the landlord, isHouseOwner "1")
        // and the house's rooms.
        backend.answer("300002", "{\"id\":\"R1\",\"address\":\"东海路12号\",\"roomNum\":\"101\",\"roomSize\":20,\"roomGalleryFul\":\"4\",\"price\":800}");
        backend.answer("300004", "[" + TENANT + ",{\"id\":\"T2\",\"name\":\"李四\",\"isHouseOwner\":\"1\",\"ctype\":\"0\"}]");
        backend.answer("300001", ROOMS);
        RoomDetailActivity screen = launch(RoomDetailActivity.class, new Intent().putExtra("id", "R1").putExtra("houseId", "H1")
                .putExtra("houseDetail", house("{\"id\":\"H1\"}")));
        // Waits for the landlord label as well as the rooms request, so both tenant rows are built
        // and the room list has been asked for.
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList("101房间", "李四（房东）")) && backend.server.lastRequest("300001") != null);
        return screen;
    }

    @Test
    public void roomShowsItsTenantsOpensOneAndIsDeleted() throws Exception {
        RoomDetailActivity screen = room();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("房间详情", "东海路12号", "20", "4", "800", "张三", "13800000001",
                "2024-05-01", "登记人数：2", "未审核")));
        assertSent("300004", "{\"roomId\":\"R1\"}");

        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.ll_roomrent);
        rows.getChildAt(0).performClick();
        IntentForResult tenant = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ZuKeDetailActivity.class.getName(), tenant.intent.getComponent().getClassName());
        // Opening a tenant uses request code 10 and passes only the tenant id.
        assertEquals("10 T1", tenant.requestCode + " " + tenant.intent.getStringExtra("id"));

        backend.answer("400002", "{}");
        screen.handler_register(rows.getChildAt(0).findViewById(R.id.bt_register));
        screen.handler_enter(null);
        Backend.waitUntil(() -> "申请离开成功".equals(ShadowToast.getTextOfLatestToast()));
        // The leave request here carries the room, the house, the tenant id and its ctype, with no
        // user.
        assertSent("400002", "{\"roomId\":\"R1\",\"houseId\":\"H1\",\"id\":\"T1\",\"ctype\":\"1\"}");

        backend.answer("300006", "{}");
        screen.handler_delete(null);
        screen.handler_enter(null);
        Backend.waitUntil(screen::isFinishing);
        // Deleting the room finishes the screen with result code 70.
        assertEquals(70, shadowOf(screen).getResultCode());
        assertTrue(backend.server.lastRequest("300006").data.contains("\"id\":\"R1\""));
    }

    @Test
    public void roomMovesATenantOnlyToAnotherRoom() throws Exception {
        RoomDetailActivity screen = room();
        View change = ((ViewGroup) screen.findViewById(R.id.ll_roomrent)).getChildAt(0).findViewById(R.id.bt_changeroom);
        // The dialog is kept so that its closing can be checked after the submit.
        screen.handler_changeroom(change);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Backend.waitUntil(() -> { screen.handler_room(null); return ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null; }); // the rooms may still be loading
        // pick(0) is R1, the tenant's current room, so the submit closes the dialog and sends
        // nothing.
        pick(0);
        screen.handler_roomchange_submit(null);
        assertFalse(dialog.isShowing());
        assertNull(backend.server.lastRequest("400007"));

        backend.answer("400007", "{}");
        screen.handler_changeroom(change);
        dialog = ShadowDialog.getLatestDialog();
        Backend.waitUntil(() -> { screen.handler_room(null); return ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null; }); // the rooms may still be loading
        pick(1);
        // The dialog's room field shows the picked room number before the submit.
        assertEquals("102", ((TextViewLinearLayoutLeft) dialog.findViewById(R.id.my_room)).getText());
        screen.handler_roomchange_submit(null);
        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("400007", "{\"roomId\":\"R2\",\"id\":\"T1\",\"ctype\":\"1\",\"updateUser\":\"U1\"}");
        // The moved tenant's row is removed, and the screen records RESULT_OK for its caller.
        assertFalse(Backend.texts(screen).contains("张三"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void roomForgetsTheLastPickedRoomAndDropsTheTenantsWhoLeft() throws Exception {
        RoomDetailActivity screen = room();
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.ll_roomrent);
        backend.answer("400007", "{}");
        screen.handler_changeroom(rows.getChildAt(0).findViewById(R.id.bt_changeroom));
        Backend.waitUntil(() -> { screen.handler_room(null); return ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null; }); // the rooms may still be loading
        pick(1);
        screen.handler_roomchange_submit(null);
        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));

        // the landlord's row, now first, is opened for a change and confirmed without a pick
        screen.handler_changeroom(rows.getChildAt(0).findViewById(R.id.bt_changeroom));
        screen.handler_roomchange_submit(null);
        Thread.sleep(200);
        // Counts every 400007 request, so a resent move would make this 2.
        assertEquals(1, backend.server.getRequests().stream().filter(r -> "400007".equals(r.code)).count());

        backend.answer("400002", "{}");
        // The reload after the leave returns no tenants, which empties the room's rows.
        backend.answer("300004", "[]");
        screen.handler_register(rows.getChildAt(0).findViewById(R.id.bt_register));
        screen.handler_enter(null);
        Backend.waitUntil(() -> rows.getChildCount() == 0);
    }

    private RoomTenantListActivity tenants() throws Exception {
        // The tenant list answers one tenant, and the screen reads its house from the HOUSE_DETAIL
        // extra.
        backend.answer("400001", "[" + TENANT + "]");
        RoomTenantListActivity screen = launch(RoomTenantListActivity.class, new Intent().putExtra("HOUSE_DETAIL", house(HOUSE)));
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:张三"));
        return screen;
    }

    private static View row(RoomTenantListActivity screen, int id) {
        Backend.texts(screen);
        // Returns a view by id from the first list row, the only tenant.
        return ((ListView) screen.findViewById(R.id.lv_tenant)).getChildAt(0).findViewById(id);
    }

    @Test
    public void tenantsAreListedSearchedOpenedAndAFailedLoadCloses() throws Exception {
        RoomTenantListActivity screen = tenants();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("租客信息", "房间号：101", "电话:13800000001",
                "身份证:" + ID, "入住时间:2024-05-01 08:00:00")));
        // The first load sends an empty name; a search sends whatever is typed.
        assertSent("400001", "{\"houseId\":\"H1\",\"name\":\"\"}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("张");
        screen.onSearchEvent(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:张三"));
        assertSent("400001", "{\"houseId\":\"H1\",\"name\":\"张\"}");

        screen.onItemClick(row(screen, R.id.itemview));
        IntentForResult tenant = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ZuKeDetailActivity.class.getName(), tenant.intent.getComponent().getClassName());
        assertEquals("T1 H1", tenant.intent.getStringExtra("id") + " " + ((HouseDetailBean) tenant.intent.getSerializableExtra("house_detail")).getId());

        // A failing answer makes the screen show the server's message and finish.
        backend.error("400001", "无权查看");
        screen.onSearchEvent(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals("无权查看", ShadowToast.getTextOfLatestToast());
    }

    /** Moves the first tenant to the second room through the change dialog, which it returns. */
    private Dialog moveToTheSecondRoom(RoomTenantListActivity screen) throws Exception {
        // Answers the move first, since the submit sends it straight away.
        backend.answer("400007", "{}");
        screen.handler_changeroom(row(screen, R.id.bt_changeroom));
        Dialog change = ShadowDialog.getLatestDialog();
        // Reopens the picker until its list exists, because the rooms may still be loading.
        Backend.waitUntil(() -> { screen.handler_room(null); return ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null; }); // the rooms may still be loading
        pick(1);
        screen.handler_roomchange_submit(change.findViewById(R.id.btn_submit));
        // Waits for the toast and for the list reload, which again shows 张三 because the answer
        // does not change.
        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()) && Backend.texts(screen).contains("姓名:张三"));
        return change;
    }

    @Test
    public void tenantsMoveToAnotherRoomAndLeave() throws Exception {
        RoomTenantListActivity screen = tenants();
        Dialog change = moveToTheSecondRoom(screen);
        // This screen's move carries houseId and no updateUser, unlike the room screen's.
        assertSent("400007", "{\"houseId\":\"H1\",\"roomId\":\"R2\",\"id\":\"T1\",\"ctype\":\"1\"}");
        assertFalse(change.isShowing());

        backend.answer("400002", "{}");
        backend.answer("900009", "{}");
        // A leave asks for confirmation in an AlertDialog; its positive button sends 400002 and
        // then 900009.
        screen.onTenantLeaveEvent(row(screen, R.id.tv_tenant_leave));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> "申请离开成功".equals(ShadowToast.getTextOfLatestToast()) && backend.server.lastRequest("900009") != null);
        // roomId is still R1 because the reloaded list answer puts T1 in R1.
        assertSent("400002", "{\"houseId\":\"H1\",\"roomId\":\"R1\",\"id\":\"T1\",\"ctype\":\"1\"}");
        assertSent("900009", "{\"id\":\"T1\",\"landlordId\":\"U1\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void tenantsSecondChangeDoesNotReuseTheFirstPick() throws Exception {
        RoomTenantListActivity screen = tenants();
        Dialog change = moveToTheSecondRoom(screen);

        screen.handler_changeroom(row(screen, R.id.bt_changeroom));
        screen.handler_roomchange_submit(change.findViewById(R.id.btn_submit));
        // Waits until the second move request arrives.
        Backend.waitUntil(() -> backend.server.getRequests().stream().filter(r -> "400007".equals(r.code)).count() == 2);
        // With no new pick, the move is sent for R1, the room from the reloaded list, and not for
        // R2 from the first move.
        assertSent("400007", "{\"houseId\":\"H1\",\"roomId\":\"R1\",\"id\":\"T1\",\"ctype\":\"1\"}");
    }

    @Test
    public void tenantChangesMobileAndRoomOnlyWithAMobile() throws Exception {
        // The three record lists on the detail screen are answered empty so that loading them does
        // not fail.
        for (String records : new String[] {"300018", "300019", "300020"}) {
            backend.answer(records, "{\"data\":[]}");
        }
        backend.answer("400012", "{\"id\":\"T1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"" + ID + "\","
                + "\"roomId\":\"R1\",\"roomNum\":\"101\",\"mzt\":\"green\"}");
        ZuKeDetailActivity screen = launch(ZuKeDetailActivity.class, new Intent().putExtra("id", "T1").putExtra("house_detail", house(HOUSE)));
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("租客信息", "修改", "101", "13800000001", "330102**********30", "绿色", "门锁记录")));
        assertEquals("{\"id\":\"T1\"}", backend.server.lastRequest("400012").data);
        EditText mobile = (EditText) screen.findViewById(R.id.et_mobile);
        // The first tap turns the button into the submit button without sending; the next tap
        // validates and submits.
        screen.onBindEvent(null);
        assertEquals("提交", ((TextView) screen.findViewById(R.id.tv_bind)).getText().toString());
        mobile.setText("");
        screen.onBindEvent(null);
        // An empty mobile stops the submit with a toast, and no 400013 request is sent.
        assertEquals("请输入租客联系电话", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("400013"));

        backend.answer("400013", "{}");
        mobile.setText("13900000002");
        screen.onSelectRoomEvent(null);
        pick(1);
        screen.onBindEvent(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // houseId comes from the house_detail extra and roomId from the picked R2.
        assertSent("400013", "{\"id\":\"T1\",\"houseId\":\"H1\",\"roomId\":\"R2\",\"mobile\":\"13900000002\"}");
    }

    private static TenantRegisterPersonActivity register() {
        // The mobile and verification code are passed in from the previous step, and they are sent
        // as mobile and msg.
        return launch(TenantRegisterPersonActivity.class, new Intent().putExtra("mobile", "13800000001").putExtra("ver_code", "654321"));
    }

    /**
     * Fills password, confirmation, name and ID card in that order; a fifth value such as an
     * expected toast is ignored, because the loop runs over the four fields only.
     */
    private static void fill(Activity screen, String... values) {
        int[] fields = {R.id.edit_pass, R.id.edit_confirm_pass, R.id.edit_name, R.id.edit_idcard};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
    }

    @Test
    public void registrationSendsTheTenantAndOpensTheTenantHome() throws Exception {
        backend.answer("100014", "{\"userId\":\"U9\"}");
        TenantRegisterPersonActivity screen = register();
        fill(screen, "abc123", "abc124", "张三", ID);
        screen.findViewById(R.id.text_sex).performClick();
        // Choosing btn_2 in the sex dialog makes sex "2" in the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        screen.onNextEvent(null);
        Backend.waitUntil(screen::isFinishing);

        String token = DeviceUtils.getUniqueId(screen);
        // deviceToken is the device id from DeviceUtils; pwd and newPwd are compared with fixed
        // expected strings.
        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\",\"pwd\":\"1d32b961dd97bbe8f69a4d9e69979ec1\","
                + "\"newPwd\":\"bc05ba311c9e521e45952f5ab37705f4\",\"msg\":\"654321\",\"name\":\"张三\",\"idCard\":\"" + ID + "\","
                + "\"sex\":\"2\",\"deviceToken\":\"" + token + "\"}"), JsonParser.parseString(backend.server.lastRequest("100014").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(TenantMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The new user is saved as JSON under "user" in the "data" preferences, with userId taken
        // from the answer, U9.
        JsonObject user = JsonParser.parseString(SharedPreferenceUtils.getString(screen, "data", "user", "")).getAsJsonObject();
        assertEquals("U9 2 " + token, user.get("userId").getAsString() + " " + user.get("userType") + " " + user.get("deviceToken").getAsString());
    }

    @Test
    public void registrationChecksEachFieldAndSendsNothing() {
        TenantRegisterPersonActivity screen = register();
        // The checks run in field order: each case blanks or breaks one field and leaves the
        // earlier fields valid. The ID in the fifth case differs from ID only in its last
        // character and is expected to be rejected. The last case is complete except for sex,
        // which is never chosen on this screen.
        String[][] cases = {{"", "a", "张三", ID, "请输入密码"}, {"a", "", "张三", ID, "请输入确认密码"}, {"a", "a", "", ID, "请输入姓名"},
                {"a", "a", "张三", "", "请输入身份证"}, {"a", "a", "张三", "330102199003071231", "身份证格式不正确"}, {"a", "a", "张三", ID, "请选择性别"}};
        for (String[] c : cases) {
            fill(screen, c);
            screen.onNextEvent(null);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertNull(backend.server.lastRequest("100014"));
    }
}
