/*
 * Tests `ActivityHouseOwnerRegistration`, which lists the check-ins of one house (600010) and
 * offers typed or card-read check-in, room change and check-out on them. Each action opens a
 * dialog. The room for check-in and room change is chosen from a list built from the house's rooms
 * (400101). The user id and org id stored in `@Before` are sent as `addUser`, `addOrgId` or
 * `updateUser`. Successful actions show `处理成功` and either reload the list or drop the row. A room
 * picked in one dialog must not carry into the next one.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HouseOwnerRegistrationTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * An id card that the check-in form accepts. checkInChecksTheFormFirst uses a variant that
     * changes two of its digits and is rejected.
     */
    private static final String ID = "330102199003071230";
    /**
     * One check-in record in room `R1`/`101`. Tests build more records by string replacement, so
     * the copies keep the same room.
     */
    private static final String TENANT = "{\"id\":\"RR1\",\"roomId\":\"R1\",\"roomNum\":\"101\",\"houseId\":\"H1\",\"name\":\"张三\","
            + "\"mobile\":\"13800000001\",\"peopleNum\":\"2\",\"isHouseOwner\":\"0\",\"checkinDate\":\"2024-03-01 10:00:00\"}";
    private ActivityHouseOwnerRegistration screen;

    @Before
    public void openTheHousesRegistrations() throws Exception {
        // A bare activity is enough as the context for storing the user. `U1` and `O1` are what
        // the requests must carry later.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
        // Room index 0 in the picker is `R1`/`101` and index 1 is `R2`/`202`.
        backend.answer("400101", "[{\"id\":\"R1\",\"roomNum\":\"101\"},{\"id\":\"R2\",\"roomNum\":\"202\"}]");
        backend.answer("600010", "{\"data\":[" + TENANT + "]}");
        // As the house detail screens open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHouseOwnerRegistration.class);
        intent.putExtra("houseId", "H1");
        screen = Robolectric.buildActivity(ActivityHouseOwnerRegistration.class, intent).setup().get();
        // Waiting on both the tenant row and the room request keeps later tests from racing the
        // two initial loads.
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三") && backend.server.lastRequest("400101") != null);
    }

    /** The list row's view (position 0 is the pull-to-refresh header). */
    private View row(int index) {
        Backend.texts(screen);
        return ((ListView) screen.findViewById(R.id.checkin_list)).getChildAt(index + 1);
    }

    /** Opens the room list and taps the room at index. */
    private void pickRoom(int index) throws Exception {
        // The room list (400101) may still be on its way.
        Backend.waitUntil(() -> {
            // Each retry calls the handler again and may open another dialog. Only the latest
            // dialog is checked and then tapped.
            screen.handler_room(null);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null;
        });
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(index).performClick();
    }

    /** Opens the typed check-in form through the prompt's "other" option. */
    private Dialog openCheckinForm() {
        // The check-in prompt offers card reading (`ll_read`) or typing (`ll_other`). After
        // `ll_other` is tapped, the latest dialog is the form.
        screen.handler_checkin(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_other).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog form, int id, String text) {
        ((EditTextLinearLayout) form.findViewById(id)).setText(text);
    }

    @Test
    public void listsTheTenantsAndOpensOrDialsOne() {
        // `isHouseOwner` `0` shows as `流动人口`. With a single record, no `查看更多` link appears.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("房东信息登记", "101房间", "流动人口", "13800000001", "登记人数：2", "2024-03-01")));
        assertFalse(Backend.texts(screen).contains("查看更多"));
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\"}"), JsonParser.parseString(backend.server.lastRequest("600010").data));
        assertEquals("H1", JsonParser.parseString(backend.server.lastRequest("400101").data).getAsJsonObject().get("houseId").getAsString());

        row(0).findViewById(R.id.tv_mobile).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        ((ListView) screen.findViewById(R.id.checkin_list)).performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHouseOwnerDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("RR1", "R1", "101", "H1"), Arrays.asList(detail.getStringExtra("id"),
                detail.getStringExtra("roomId"), detail.getStringExtra("roomNum"), detail.getStringExtra("houseId")));
    }

    @Test
    public void checkInSendsTheTypedTenantAndReloads() throws Exception {
        backend.answer("600007", "\"\"");
        Dialog form = openCheckinForm();
        pickRoom(1);
        assertEquals("202", ((TextViewLinearLayoutLeft) form.findViewById(R.id.my_room)).getText());
        fill(form, R.id.my_name, "王五");
        fill(form, R.id.my_idcard, ID);
        fill(form, R.id.my_mobile, "13800000003");
        fill(form, R.id.my_workunit, "东海公司");
        // The reply after check-in has two records, both in room `101` because the copy keeps the
        // room. That is why the count of `101房间` is 2.
        backend.answer("600010", "{\"data\":[" + TENANT + "," + TENANT.replace("张三", "王五").replace("RR1", "RR2") + "]}");
        screen.handler_checkin_submit(null);

        Backend.waitUntil(() -> Backend.texts(screen).contains("王五"));
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());
        assertEquals(2, Backend.texts(screen).stream().filter("101房间"::equals).count());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // `checkInTime` is today's date in the `yyyy-MM-dd` form. `peopleNum` is sent as `1` even
        // though the test never fills it.
        assertEquals(JsonParser.parseString("{\"roomId\":\"R2\",\"roomNum\":\"202\",\"checkInTime\":\"" + today + "\",\"peopleNum\":\"1\","
                        + "\"name\":\"王五\",\"idCard\":\"" + ID + "\",\"mobile\":\"13800000003\",\"workunit\":\"东海公司\","
                        + "\"addOrgId\":\"O1\",\"addUser\":\"U1\"}"),
                JsonParser.parseString(backend.server.lastRequest("600007").data));
    }

    @Test
    public void checkInChecksTheFormFirst() throws Exception {
        Dialog form = openCheckinForm();
        screen.handler_checkin_submit(null);
        assertEquals("请选择入住房间", ShadowToast.getTextOfLatestToast());
        pickRoom(0);
        fill(form, R.id.my_name, "王五");
        fill(form, R.id.my_idcard, "330102199013071230");
        screen.handler_checkin_submit(null);
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.my_idcard, ID);
        fill(form, R.id.my_mobile, "13800000003456");
        screen.handler_checkin_submit(null);
        assertEquals("入住人联系电话过长", ShadowToast.getTextOfLatestToast());

        assertNull(backend.server.lastRequest("600007"));
    }

    @Test
    public void theCardCheckInReloadsTheListWhenItReports() throws Exception {
        screen.handler_checkin(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_read).performClick();
        // Card reading starts `ActivityHouseOwnerCheckinCamera` for a result with request code 81
        // and passes the house id along.
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityHouseOwnerCheckinCamera.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(81, camera.requestCode);
        assertEquals("H1", camera.intent.getStringExtra("houseId"));

        backend.answer("600010", "{\"data\":[" + TENANT.replace("张三", "赵六") + "]}");
        // A result delivered for that request, with result code 81 and no data, is enough to
        // reload the list from 600010. The old record disappears.
        shadowOf(screen).receiveResult(camera.intent, 81, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("赵六"));
        assertFalse(Backend.texts(screen).contains("张三"));
    }

    @Test
    public void changingRoomSendsTheNewRoomOnly() throws Exception {
        backend.answer("600011", "\"\"");
        row(0).findViewById(R.id.bt_changeroom).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        // The room-change dialog is prefilled with the tenant's name and check-in date.
        assertEquals("张三", ((TextViewLinearLayoutLeft) change.findViewById(R.id.my_name)).getText());
        assertEquals("2024-03-01", ((TextViewLinearLayoutLeft) change.findViewById(R.id.my_checkindate)).getText());
        // The first room is the tenant's current one. Submitting closes the dialog without any
        // request.
        pickRoom(0); // the room the tenant has: nothing to send
        screen.handler_roomchange_submit(null);
        assertFalse(change.isShowing());
        assertNull(backend.server.lastRequest("600011"));

        row(0).findViewById(R.id.bt_changeroom).performClick();
        change = ShadowDialog.getLatestDialog();
        pickRoom(1);
        assertEquals("202", ((TextViewLinearLayoutLeft) change.findViewById(R.id.my_room)).getText());
        screen.handler_roomchange_submit(null);

        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isShowing());
        // The room change sends only the record id, the new room id and the updating user.
        assertEquals(JsonParser.parseString("{\"id\":\"RR1\",\"roomId\":\"R2\",\"updateUser\":\"U1\"}"),
                JsonParser.parseString(backend.server.lastRequest("600011").data));
    }

    @Test
    public void checkoutSendsTheTenantAndDropsTheRow() throws Exception {
        backend.answer("600008", "\"\"");
        row(0).findViewById(R.id.bt_register).performClick();
        assertEquals("是否登记该用户离开", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // `handler_enter` is the confirm action of the check-out prompt.
        screen.handler_enter(null);

        Backend.waitUntil(() -> !Backend.texts(screen).contains("张三"));
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // Check-out sends the whole tenant record as it was loaded, with `updateUser` added.
        assertEquals(JsonParser.parseString(TENANT.replace("}", ",\"updateUser\":\"U1\"}")),
                JsonParser.parseString(backend.server.lastRequest("600008").data));
    }

    @Test
    public void aRoomPickedInOneDialogIsNotUsedByTheNext() throws Exception {
        // A room is picked in a check-in form that is then abandoned. The second form must start
        // without a room.
        openCheckinForm();
        pickRoom(1);
        Dialog form = openCheckinForm();
        fill(form, R.id.my_name, "王五");
        fill(form, R.id.my_idcard, ID);
        fill(form, R.id.my_mobile, "13800000003");
        screen.handler_checkin_submit(null);
        assertEquals("请选择入住房间", ShadowToast.getTextOfLatestToast());

        // This room pick happens before the change dialog opens. Submitting the change therefore
        // closes the dialog with no request.
        pickRoom(1);
        row(0).findViewById(R.id.bt_changeroom).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        screen.handler_roomchange_submit(null);
        assertFalse(change.isShowing());
        assertNull(backend.server.lastRequest("600007"));
        assertNull(backend.server.lastRequest("600011"));
    }
}
