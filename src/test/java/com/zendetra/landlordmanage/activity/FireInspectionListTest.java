/*
 * Tests ActivityFireInspectionList, the house list from which a fire check is started. logIn
 * stores a town-level user, and launch loads two houses for a village code. The tests then search
 * by address, tap a house to start a check, and handle the check's result. They also pick a
 * village from the area dialog and confirm that scan-only accounts are stopped. Requests are
 * checked by comparing the parsed JSON body last sent under each code, and taps go through
 * ListView item clicks and the latest dialog's views.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FireInspectionListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * A full house row. The second row in launch has only an address, which is still enough for it
     * to be listed.
     */
    private static final String H1 = "{\"id\":\"H1\",\"address\":\"东海路1号\",\"houseOwner\":\"王一\",\"mobile\":\"13900000001\",\"lgtCheckInNum\":\"12\"}";

    @Before
    public void logIn() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored orgCode, orgName and userType reappear later in the area request and among
        // the header texts.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgCode\":\"331002001\","
                + "\"orgName\":\"白云街道\",\"userType\":\"2\"}", Userdata.class));
    }

    // As StatisticsActivity opens it from a village's fire-check count.
    private ActivityFireInspectionList launch() throws Exception {
        // The reply is set before the screen is built, so the first 500001 request already gets
        // it.
        backend.answer("500001", "{\"data\":[" + H1 + ",{\"address\":\"东海路2号\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFireInspectionList.class).putExtra("code", "331002001001001");
        ActivityFireInspectionList screen = Robolectric.buildActivity(ActivityFireInspectionList.class, intent).setup().get();
        // Seeing the second, bare house is enough to know the whole reply has been rendered.
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路2号"));
        return screen;
    }

    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    /**
     * Positions in this list are offset by one: tapping position 1 opens the first house, as both
     * tests show.
     */
    private static void tapRow(Activity screen, int row) {
        ((ListView) screen.findViewById(R.id.investigation_list)).performItemClick(null, row, row);
    }

    @Test
    public void searchesChecksAHouseAndOpensItsDetailWhenDone() throws Exception {
        ActivityFireInspectionList screen = launch();
        // The first load sends only the code extra, as departmentCode.
        assertSent("500001", "{\"departmentCode\":\"331002001001001\"}");

        // A new reply holding H1 alone, so the search result can be told apart from the first
        // list.
        backend.answer("500001", "{\"data\":[" + H1 + "]}");
        ((EditText) screen.findViewById(R.id.ed_keyword)).setText("东海");
        screen.handler_search(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路1号") && !Backend.texts(screen).contains("东海路2号"));
        // The keyword is sent as address next to the same departmentCode.
        assertSent("500001", "{\"address\":\"东海\",\"departmentCode\":\"331002001001001\"}");

        tapRow(screen, 1);
        // The dialog that opens on the tap offers options found by tag; choosing "02" passes that
        // tag on as checkFirePeopleNumType.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("02").performClick();
        Intent check = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityFireInspectionSub.class.getName(), check.getComponent().getClassName());
        // All extras are joined into one string, so a single assertion shows which one differs.
        // lgtCheckInNum arrives as the int 12, although the reply held the string "12".
        assertEquals("H1/东海路1号/13900000001/王一/02/12", check.getStringExtra("houseId") + "/" + check.getStringExtra("address") + "/"
                + check.getStringExtra("mobile") + "/" + check.getStringExtra("name") + "/"
                + check.getStringExtra("checkFirePeopleNumType") + "/" + check.getIntExtra("lgtCheckInNum", 0));

        // 0x45 is 69, the result code the check form sets after submitting (see
        // FireInspectionTest). On that result the house leaves the list and its detail screen
        // opens with a HouseDetailBean.
        shadowOf(screen).receiveResult(check, 0x45, null);
        assertFalse(Backend.texts(screen).contains("东海路1号"));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHouseDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("H1", ((HouseDetailBean) detail.getSerializableExtra("data")).getId());
    }

    @Test
    public void narrowsToAVillageAndScanOnlyUsersCannotCheckFromTheList() throws Exception {
        backend.answer("200002", "[{\"name\":\"东山社区\",\"code\":\"331002001001\"},{\"name\":\"西门社区\",\"code\":\"331002001002\"}]");
        ActivityFireInspectionList screen = launch();
        Backend.waitUntil(() -> backend.server.lastRequest("200002") != null);
        // The area request carries the user's orgCode and userType from logIn, plus an empty list.
        assertSent("200002", "{\"code\":\"331002001\",\"list\":[],\"userType\":\"2\"}");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("椒江区", "白云街道")));

        backend.answer("500001", "{\"data\":[{\"id\":\"H9\",\"address\":\"西门路9号\"}]}");
        // handler_area is retried inside the wait until its dialog is showing, since the villages
        // come from an asynchronous 200002 reply.
        Backend.waitUntil(() -> {
            screen.handler_area(null);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(1).performClick();
        Backend.waitUntil(() -> Backend.texts(screen).contains("西门路9号"));
        assertTrue(Backend.texts(screen).contains("西门社区"));
        assertSent("500001", "{\"departmentCode\":\"331002001002\"}");

        // With isOnlyScan set to "1" in the userinfo preferences, tapping a row shows a toast and
        // starts no activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("isOnlyScan", "1").commit();
        tapRow(screen, 1);
        assertEquals("该账号只能用扫一扫进行消防检查", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
