/*
 * Robolectric tests for three tenant-registration screens, run against a scripted Backend. Each
 * test registers a canned answer per request code, opens a screen for house H1 with its two rooms
 * through launch, and calls the screen's handler_* methods in the order a user would tap. It then
 * checks the JSON last sent for a code through sent. logIn stores user U1 before every test, and
 * U1 comes back as updateUser in the leave and move requests. PEOPLE puts two tenants in room 101,
 * so row(0) is 张三 (RR1) and row(1) is 李四 (RR2) until a leave removes a row.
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
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ResidenceRegistrationTest {
    /**
     * A new Backend per test: answer scripts the reply for a request code, and server.lastRequest
     * reads what the screen sent.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Two rooms, so pick(0) chooses R1/101 and pick(1) chooses R2/102 in any room dialog.
     */
    private static final String ROOMS = "[{\"id\":\"R1\",\"roomNum\":\"101\"},{\"id\":\"R2\",\"roomNum\":\"102\"}]";
    /**
     * Both tenants live in R1, but only RR1 carries isHouseOwner "2" and a houseId.
     */
    private static final String PEOPLE = "[{\"id\":\"RR1\",\"roomId\":\"R1\",\"roomNum\":\"101\",\"name\":\"张三\",\"isHouseOwner\":\"2\","
            + "\"houseId\":\"H1\",\"checkinDate\":\"2024-05-01 08:00:00\"},{\"id\":\"RR2\",\"roomId\":\"R1\",\"roomNum\":\"101\",\"name\":\"李四\","
            + "\"checkinDate\":\"2024-05-02 08:00:00\"}]";

    @Before
    public void logIn() {
        // A throwaway Activity only supplies the Context needed to write user U1 into shared
        // preferences.
        User.setUserdateToSharedPreferences(Robolectric.buildActivity(Activity.class).setup().get(),
                new Gson().fromJson("{\"userid\":\"U1\"}", Userdata.class));
    }

    /**
     * Puts houseId H1 and the house with ROOMS into the intent, then returns only once 李四 is on
     * screen, so every test starts after the first tenant load.
     */
    private static <T extends Activity> T launch(Class<T> screen) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("houseId", "H1")
                .putExtra("houseDetail", new Gson().fromJson("{\"id\":\"H1\",\"rooms\":" + ROOMS + "}", HouseDetailBean.class));
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(shown).contains("李四"));
        return shown;
    }

    /**
     * Returns a detached View tagged with the row index; the row handlers are handed this view and
     * the tests expect the tenant at that index to be acted on.
     */
    private static View row(int index) {
        View v = new View(RuntimeEnvironment.getApplication());
        v.setTag(index);
        return v;
    }

    /**
     * Clicks the index-th entry of the list in the newest dialog, which is the room picker opened
     * by handler_room.
     */
    private static void pick(int index) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(index).performClick();
    }

    /**
     * Parses the body of the last request sent with this code; it throws if no such request was
     * made.
     */
    private JsonObject sent(String code) {
        return JsonParser.parseString(backend.server.lastRequest(code).data).getAsJsonObject();
    }

    @Test
    public void registrationOpensPeopleAndEntryWaysRegistersALeaveAndMovesARoom() throws Exception {
        // The full screen expects the tenant list wrapped in a data object, and it loads rooms
        // separately under 400101.
        backend.answer("600301", "{\"data\":" + PEOPLE + "}");
        backend.answer("400101", ROOMS);
        ActivityPeopleRegistration screen = launch(ActivityPeopleRegistration.class);
        assertEquals("H1", sent("600301").get("houseId").getAsString());
        ((ListView) screen.findViewById(R.id.checkin_list)).performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPeopleDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("RR1/R1", detail.getStringExtra("id") + "/" + detail.getStringExtra("roomId"));

        // The check-in dialog is reopened until its view tagged "2" exists, because the rooms may
        // still be loading; that tag leads to checkInType 2.
        Backend.waitUntil(() -> { screen.handler_checkin(null); return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("2") != null; }); // the rooms may still be loading
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("2").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_other).performClick();
        Intent entry = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPeopleCheckinEdit.class.getName(), entry.getComponent().getClassName());
        assertEquals("H1/2", entry.getStringExtra("houseId") + "/" + entry.getStringExtra("checkInType"));

        // The reply is a JSON empty string, which is enough for the screen to treat the call as
        // successful.
        backend.answer("600003", "\"\"");
        screen.handler_register(row(0));
        screen.handler_enter(null);
        // The leave is seen as done once 张三 disappears from the reloaded list.
        Backend.waitUntil(() -> !Backend.texts(screen).contains("张三"));
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("RR1/U1", sent("600003").get("id").getAsString() + "/" + sent("600003").get("updateUser").getAsString());

        backend.answer("600004", "\"\"");
        // After RR1 left, row 0 is now 李四, which is why the move below is sent for RR2 and not
        // RR1.
        screen.handler_changeroom(row(0));
        screen.handler_room(null);
        pick(1);
        screen.handler_roomchange_submit(null);
        // 张三 reappears because the list is reloaded from the unchanged 600301 answer.
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        assertEquals(JsonParser.parseString("{\"roomId\":\"R2\",\"id\":\"RR2\",\"updateUser\":\"U1\"}"), sent("600004"));
    }

    @Test
    public void localRegistrationRegistersALeaveAndMovesARoom() throws Exception {
        // Unlike the full screen, the local screen takes the tenant array without a data wrapper.
        backend.answer("600304", PEOPLE);
        ActivityLocalPeopleRegistration screen = launch(ActivityLocalPeopleRegistration.class);
        assertEquals("H1", sent("600304").get("houseId").getAsString());

        backend.answer("400008", "\"\"");
        screen.handler_register(row(0));
        screen.handler_enter(null);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("张三"));
        assertEquals("RR1/U1", sent("400008").get("id").getAsString() + "/" + sent("400008").get("updateUser").getAsString());

        backend.answer("400007", "\"\"");
        screen.handler_changeroom(row(0));
        screen.handler_room(null);
        pick(1);
        screen.handler_roomchange_submit(null);
        // Waits both for the toast and for the request, since the toast alone does not prove the
        // move was sent.
        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()) && backend.server.lastRequest("400007") != null);
        assertEquals(JsonParser.parseString("{\"roomId\":\"R2\",\"id\":\"RR2\",\"updateUser\":\"U1\"}"), sent("400007"));
    }

    @Test
    public void localMoveWithoutAPickedRoomMovesNoOne() throws Exception {
        backend.answer("600304", PEOPLE);
        backend.answer("400007", "\"\"");
        ActivityLocalPeopleRegistration screen = launch(ActivityLocalPeopleRegistration.class);
        // First moves RR2 to R2, so that a picked room exists from an earlier move.
        screen.handler_changeroom(row(1));
        screen.handler_room(null);
        pick(1);
        screen.handler_roomchange_submit(null);
        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()) && Backend.texts(screen).contains("李四"));

        // Another tenant's move dialog, confirmed without picking a room, just closes.
        screen.handler_changeroom(row(0));
        // Submitting row 0 without a new pick must not reuse R2: the last move request stays
        // RR2's.
        screen.handler_roomchange_submit(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("RR2", sent("400007").get("id").getAsString());
    }

    @Test
    public void localRegistration2AsksForTheLeaveOfToday() throws Exception {
        backend.answer("600304", PEOPLE);
        ActivityLocalPeopleRegistration2 screen = launch(ActivityLocalPeopleRegistration2.class);
        backend.answer("400002", "\"\"");
        // row(1) asks for RR2 to leave; this screen sends a leave application rather than a
        // checkout.
        screen.handler_register(row(1));
        screen.handler_enter(null);
        Backend.waitUntil(() -> "申请离开成功".equals(ShadowToast.getTextOfLatestToast()));
        // checkOutTime is today's LocalDate in ISO form, for example 2024-05-03, and type and
        // status are both "1".
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"type\":\"1\",\"status\":\"1\",\"roomRentId\":\"RR2\",\"checkOutTime\":\""
                + LocalDate.now() + "\"}"), sent("400002"));
        // The tenant stays listed after the application.
        assertTrue(Backend.texts(screen).contains("李四"));
    }

    /** A room picked in an earlier room change is not sent for the next tenant, for whom none was picked. */
    @Test
    public void aRoomChangeWithoutAPickedRoomSendsNothing() throws Exception {
        backend.answer("600301", "{\"data\":" + PEOPLE + "}");
        backend.answer("400101", ROOMS);
        // Answers the local screen's list code too, because a second screen is launched below.
        backend.answer("600304", PEOPLE);
        ActivityPeopleRegistration screen = launch(ActivityPeopleRegistration.class);
        // Picks R2 while row 0 is selected, then switches to row 1 before submitting.
        screen.handler_changeroom(row(0));
        Backend.waitUntil(() -> { screen.handler_room(null); return ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null; });
        pick(1);
        screen.handler_changeroom(row(1));
        screen.handler_roomchange_submit(null);

        ActivityLocalPeopleRegistration2 screen2 = launch(ActivityLocalPeopleRegistration2.class);
        screen2.handler_changeroom(row(0));
        screen2.handler_room(null);
        pick(1);
        screen2.handler_changeroom(row(1));
        screen2.handler_roomchange_submit(null);

        // Gives any asynchronous request time to reach the server before the absence checks.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("600004"));
        assertNull(backend.server.lastRequest("400007"));
    }
}
