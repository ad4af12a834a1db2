/*
 * Exercises the fire-check record list screens: approval, hazards, the record list, a house's
 * records, the personal list and a house's check list. Each test sets a reply for the screen's
 * request code, launches it with string extras, and waits for the rows. It then checks the first
 * row's texts and the body sent, taps a row and checks the Intent started. ROWS has a full first
 * row and a bare second row, and showsAndOpens treats the bare one as the sign that rendering is
 * done. Bodies are compared as parsed JSON; sent() gathers all bodies for a code when a screen
 * sends several.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The fire-check record lists: approval, hazards, records (own, per house, personal) and a house's checks. */
@RunWith(RobolectricTestRunner.class)
public class FireRecordListsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The first row fills every field the lists show; the second has only id and address.
     */
    private static final String ROWS = "{\"data\":[{\"id\":\"I1\",\"houseId\":\"H1\",\"address\":\"东海路12号\",\"statusStr\":\"待审核\","
            + "\"inspectionDate\":\"2024-05-01\",\"colorChangeType\":\"13\",\"colorLevel\":\"3\",\"termTime\":\"2024-06-01\","
            + "\"checkName\":\"李检查\"},{\"id\":\"I2\",\"address\":\"西门路3号\"}]}";

    @Before
    public void logIn() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // orgCode 331002001 is the departmentCode the approval and personal lists send when no
        // code extra is given, and the code the hazard screen passes on to the record list.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgCode\":\"331002001\","
                + "\"orgName\":\"白云街道\",\"userType\":\"2\"}", Userdata.class));
    }

    /**
     * Extras come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static <T extends Activity> T launch(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    /** Waits for the rows, checks the first one's texts, taps it and checks the detail it opens. */
    private static Intent showsAndOpens(Activity screen, int list) throws Exception {
        Backend.waitUntil(() -> Backend.texts(screen).contains("西门路3号"));
        // These texts are built by the screen from the first row of ROWS, e.g. statusStr "待审核"
        // becomes "当前状态：待审核" and checkName gets the "检查人:" label.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("东海路12号", "当前状态：待审核", "2024-05-01", "绿转黄",
                "黄色", "整改期限：2024-06-01", "检查人:李检查")));
        ((ListView) screen.findViewById(list)).performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("I1/H1/东海路12号", detail.getStringExtra("id") + "/" + detail.getStringExtra("houseId") + "/"
                + detail.getStringExtra("address"));
        return detail;
    }

    @Test
    public void approvalListFiltersByColourChangeAndDropsTheApprovedRow() throws Exception {
        backend.answer("500004", ROWS);
        ActivityFireApproveList screen = launch(ActivityFireApproveList.class, "code", "3310020010010", "selectColorType", "00");
        // Launching with selectColorType opens a picker dialog at once; it is kept for a later
        // click.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        Intent approve = showsAndOpens(screen, R.id.approve_list);
        assertEquals(ActivityFireWorkApproveSub.class.getName(), approve.getComponent().getClassName());
        // The body carries status "0", the selectColorType extra as colorChangeType, and the code
        // extra as departmentCode.
        assertSent("500004", "{\"status\":\"0\",\"colorChangeType\":\"00\",\"departmentCode\":\"3310020010010\"}");

        // Result code 69 for the approval Intent removes the approved row from the list.
        shadowOf(screen).receiveResult(approve, 69, null);
        assertFalse(Backend.texts(screen).contains("东海路12号"));

        backend.answer("500004", "{\"data\":[{\"id\":\"I3\",\"address\":\"南门路5号\"}]}");
        // The picker option tagged "34" reloads with that colorChangeType and replaces the rows
        // rather than adding to them.
        picker.getWindow().getDecorView().findViewWithTag("34").performClick();
        Backend.waitUntil(() -> Backend.texts(screen).contains("南门路5号"));
        assertFalse(Backend.texts(screen).contains("西门路3号"));
        assertSent("500004", "{\"status\":\"0\",\"colorChangeType\":\"34\",\"departmentCode\":\"3310020010010\"}");
    }

    @Test
    public void approvalListNarrowsToAVillageOfTheUsersTown() throws Exception {
        backend.answer("200002", "[{\"name\":\"东山社区\",\"code\":\"331002001001\"},{\"name\":\"西门社区\",\"code\":\"331002001002\"}]");
        backend.answer("500004", "{\"data\":[]}");
        ActivityFireApproveList screen = launch(ActivityFireApproveList.class);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("查看更多")); // the first list came empty, so it offers no more
        // Without extras, departmentCode is the user's orgCode and colorChangeType is an empty
        // string.
        assertSent("500004", "{\"status\":\"0\",\"departmentCode\":\"331002001\",\"colorChangeType\":\"\"}");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("椒江区", "白云街道")));

        backend.answer("500004", ROWS);
        // Retried until the area dialog shows, since the villages arrive asynchronously.
        Backend.waitUntil(() -> {
            screen.handler_area(null);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        assertSent("200002", "{\"code\":\"331002001\",\"list\":[],\"userType\":\"2\"}");
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(1).performClick();
        Backend.waitUntil(() -> Backend.texts(screen).contains("西门路3号"));
        assertTrue(Backend.texts(screen).contains("西门社区"));
        assertSent("500004", "{\"status\":\"0\",\"departmentCode\":\"331002001002\",\"colorChangeType\":\"\"}");
    }

    @Test
    public void hazardsShowBothStatusTabsSearchAndOpenTheRecords() throws Exception {
        backend.answer("500004", ROWS);
        // TITLE is shown as the heading, TYPE 1 is the radio id checked at start, and code is the
        // departmentCode of each tab's request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFireHazard.class)
                .putExtra(ActivityFireHazard.TITLE, "整改中").putExtra(ActivityFireHazard.TYPE, 1).putExtra("code", "C9");
        ActivityFireHazard screen = Robolectric.buildActivity(ActivityFireHazard.class, intent).setup().get();
        // Each tab sends its own request (status 2 and 3) and both get ROWS, so the bare row
        // appears twice.
        Backend.waitUntil(() -> Collections.frequency(Backend.texts(screen), "西门路3号") == 2); // both tabs' rows
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("整改中", "待整改", "房东上报", "东海路12号")));
        assertEquals(1, ((android.widget.RadioGroup) screen.findViewById(R.id.rg_nav_content)).getCheckedRadioButtonId());
        // Compared as strings sorted by sent(), since the two tabs' requests may arrive in either
        // order; because these are raw strings, the key order the screen writes matters here.
        assertEquals(Arrays.asList("{\"status\":\"2\",\"departmentCode\":\"C9\"}", "{\"status\":\"3\",\"departmentCode\":\"C9\"}"),
                sent("500004"));

        ((EditText) screen.findViewById(R.id.et_keyword)).setText("东海");
        screen.handler_search(null);
        // The search resends both tabs' requests with the keyword as address, making four 500004
        // bodies.
        Backend.waitUntil(() -> sent("500004").size() == 4);
        assertTrue(sent("500004").containsAll(Arrays.asList("{\"address\":\"东海\",\"status\":\"2\",\"departmentCode\":\"C9\"}",
                "{\"address\":\"东海\",\"status\":\"3\",\"departmentCode\":\"C9\"}")));

        screen.handler_record(null);
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityFireInspectionRecordList.class.getName(), records.getComponent().getClassName());
        // The record list gets status "4" and the user's orgCode, not the "C9" code extra.
        assertEquals("4/331002001", records.getStringExtra("status") + "/" + records.getStringExtra("departmentCode"));
    }

    /** The data of each request code sent so far, sorted. */
    private List<String> sent(String code) {
        List<String> out = new ArrayList<>();
        for (com.zendetra.backend.BackendServer.Request r : backend.server.getRequests()) {
            if (code.equals(r.code)) {
                out.add(r.data);
            }
        }
        // A null comparator sorts by the strings' natural order.
        out.sort(null);
        return out;
    }

    @Test
    public void recordListSearchesTheDepartmentsRecords() throws Exception {
        backend.answer("500005", ROWS);
        // Both extras go into the 500005 body unchanged.
        ActivityFireInspectionRecordList screen = launch(ActivityFireInspectionRecordList.class, "status", "4", "departmentCode", "331002001");
        assertEquals(ActivityFireInspectionDetail.class.getName(), showsAndOpens(screen, R.id.record_list).getComponent().getClassName());
        assertSent("500005", "{\"status\":\"4\",\"departmentCode\":\"331002001\"}");

        ((EditText) screen.findViewById(R.id.et_keyword)).setText("东海");
        screen.handler_search(null);
        // Waits for the search request itself, because the reply and rows stay the same.
        Backend.waitUntil(() -> backend.server.lastRequest("500005").data.contains("东海"));
        assertSent("500005", "{\"status\":\"4\",\"departmentCode\":\"331002001\",\"address\":\"东海\"}");
    }

    @Test
    public void houseRecordListShowsTheHousesChecks() throws Exception {
        backend.answer("500007", ROWS);
        ActivityHouseFireRecordList screen = launch(ActivityHouseFireRecordList.class, "houseId", "H1");
        assertEquals(ActivityFireInspectionDetail.class.getName(), showsAndOpens(screen, R.id.fire_list).getComponent().getClassName());
        assertSent("500007", "{\"houseId\":\"H1\"}");
    }

    @Test
    public void personalListAsksForTheStatisticsRowOrTheUsersOwnChecks() throws Exception {
        backend.answer("500016", ROWS);
        // With code and statisticsid extras the screen uses 500016 and shows the title extra.
        ActivityPersonalFireInspectionList screen = launch(ActivityPersonalFireInspectionList.class,
                "code", "3310020010010", "statisticsid", "S1", "title", "不合格项");
        assertEquals(ActivityFireInspectionDetail.class.getName(), showsAndOpens(screen, R.id.apply_list).getComponent().getClassName());
        assertTrue(Backend.texts(screen).contains("不合格项"));
        assertSent("500016", "{\"orgCode\":\"3310020010010\",\"statisticsid\":\"S1\"}");

        backend.answer("500101", ROWS);
        // Without extras it uses 500101 with the user's orgCode and shows its own heading.
        ActivityPersonalFireInspectionList own = launch(ActivityPersonalFireInspectionList.class);
        Backend.waitUntil(() -> Backend.texts(own).contains("西门路3号"));
        assertTrue(Backend.texts(own).contains("我的消防检查"));
        assertSent("500101", "{\"departmentCode\":\"331002001\"}");
    }

    @Test
    public void houseCheckListOpensTheTappedCheck() throws Exception {
        // A different row shape: updateDate includes a time, and the list shows only its date
        // part, with colorLevelVal, statusStr and checkName under their labels.
        backend.answer("200106", "{\"data\":[{\"id\":\"C1\",\"address\":\"东海路12号\",\"updateDate\":\"2024-05-02 10:00:00\","
                + "\"colorLevelVal\":\"黄色\",\"statusVal\":\"2\",\"statusStr\":\"待整改\",\"checkName\":\"李检查\"}]}");
        FireCheckListActivity screen = launch(FireCheckListActivity.class, "HOUSE_ID", "H1");
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路12号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("消防检查", "2024-05-02", "检查结果：黄色", "当前状态：待整改", "检查人：李检查")));
        assertSent("200106", "{\"houseId\":\"H1\"}");

        // The click target is the row's contentview child, not the row itself.
        View row = ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(0);
        row.findViewById(R.id.contentview).performClick();
        Intent check = shadowOf(screen).getNextStartedActivity();
        assertEquals(FireCheckActivity.class.getName(), check.getComponent().getClassName());
        // The house id extra and the tapped row's id are passed on under FireCheckActivity's keys.
        assertEquals("H1/C1", check.getStringExtra(FireCheckActivity.HOUSE_ID) + "/" + check.getStringExtra(FireCheckActivity.FIRE_CHECK_INFO_ID));
    }
}
