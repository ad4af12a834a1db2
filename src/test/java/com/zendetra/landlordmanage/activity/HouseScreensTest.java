/*
 * Robolectric tests for the house list, house detail, info supplement and other-people screens,
 * each run against the Backend rule, which serves canned answers by request code and records what
 * was sent. The helpers log a user in through shared preferences, launch a screen from an intent,
 * wrap a partial HouseDetailBean as a serializable extra, tap a row of the latest code-list
 * dialog, and reach a cell inside nested layouts. assertSent compares the last request for a code
 * with the expected JSON, and count tallies requests by code so a test can wait for a reload. Most
 * checks first wait for asynchronous loads through Backend.waitUntil.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.sxt.GzryEditOrAddActivity;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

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

/** ActivityHouseList, HouseDetailActivity, ActivityHouseInfoSupplement and OtherPeopleApplyListActivity. */
@RunWith(RobolectricTestRunner.class)
public class HouseScreensTest {
    /**
     * House record shared by the detail and supplement tests. The ewm value in qrcode, 123, is
     * shown on the detail screen; configurateOption marks C2 as chosen; there are two rooms; and
     * ffihList holds the one inspection that the investigation action opens.
     */
    private static final String HOUSE = "{\"id\":\"H1\",\"address\":\"东海路12号\",\"bindDate\":\"2024-05-01\",\"qrcode\":\"http://q?ewm=123&b=2\","
            + "\"room\":\"2\",\"peopelCheckinNum\":\"3\",\"streetName\":\"白云街道\",\"areaName\":\"东山社区\",\"configurateOption\":\"C2\","
            + "\"rooms\":[{\"id\":\"R1\",\"roomNum\":\"101\",\"peopelCheckinNum\":2,\"roomGalleryFul\":\"4\"},{\"id\":\"R2\",\"roomNum\":\"102\"}],"
            + "\"ffihList\":[{\"id\":\"F1\",\"houseId\":\"H1\"}]}";

    @Rule
    public Backend backend = new Backend();

    /**
     * The user's orgCode decides which area level the house list queries first, as the two list
     * tests show.
     */
    private static void login(String user) {
        User.setUserdateToSharedPreferences(Robolectric.buildActivity(Activity.class).setup().get(), new Gson().fromJson(user, Userdata.class));
    }

    /**
     * setClass fills in the component, so callers can pass a bare Intent that carries only extras.
     */
    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Gson builds a partial bean in which only the fields named in the string are set.
     */
    private static Intent house(String key, String house) {
        return new Intent().putExtra(key, new Gson().fromJson(house, HouseDetailBean.class));
    }

    private static void pick(int index) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(index).performClick();
    }

    /**
     * Returns child index of child row of the view with id list; for example, row 0 and index 0 of
     * ll_room_list is the first cell of the first room.
     */
    private static View cell(Activity screen, int list, int row, int index) {
        return ((ViewGroup) ((ViewGroup) screen.findViewById(list)).getChildAt(row)).getChildAt(index);
    }

    /** zeros: int fields, sent as 0. */
    private void assertSent(String code, String json, String... zeros) {
        // Each key named in zeros is added as 0 before the trees are compared, so callers list
        // only the fields they set plus those defaults; JsonObject equality ignores key order.
        JsonObject expected = JsonParser.parseString(json).getAsJsonObject();
        for (String zero : zeros) {
            expected.addProperty(zero, 0);
        }
        // lastRequest gives the newest request recorded for the code; any key that differs fails
        // the test.
        assertEquals(expected, JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    private long count(String code) {
        // Counts every recorded request with this code, so a waiting test can tell a fresh reload
        // from the earlier ones.
        return backend.server.getRequests().stream().filter(r -> code.equals(r.code)).count();
    }

    @Test
    public void houseListSearchesFiltersByVillageAndOpensAHouse() throws Exception {
        // With orgCode 331002 and userType 3 the list starts at the town level: the first area
        // query asks for the children of that code.
        login("{\"userid\":\"U1\",\"orgCode\":\"331002\",\"userType\":\"3\"}");
        backend.answer("120004", "[{\"id\":\"T1\",\"code\":\"331002001\",\"name\":\"白云街道\"}]");
        String houses = "{\"data\":[{\"id\":\"H1\",\"houseOwner\":\"王房东\",\"mobile\":\"13800000001\",\"address\":\"东海路12号\"},"
                + "{\"id\":\"H2\",\"address\":\"东海路14号\"}]}";
        backend.answer("120001", houses);
        ActivityHouseList screen = launch(ActivityHouseList.class, new Intent());
        // The house page and the single town query arrive independently, so the wait covers both
        // before anything is asserted.
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路14号") && count("120004") == 1);
        // The district label appears although no answer names it, so the screen derives it from
        // orgCode.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("椒江区", "王房东", "13800000001", "东海路12号")));
        // The town query sends the org code and an empty list, without userType.
        assertSent("120004", "{\"code\":\"331002\",\"list\":[]}");

        ((EditText) screen.findViewById(R.id.et_keyword)).setText("东海路");
        // The answer is replaced before the search, so the reload shows only the new row.
        backend.answer("120001", "{\"data\":[{\"id\":\"H3\",\"address\":\"东海路16号\"}]}");
        screen.handler_search(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路16号"));
        assertFalse(Backend.texts(screen).contains("东海路12号"));
        assertSent("120001", "{\"address\":\"东海路\"}");

        // the towns may still be coming: the picker opens once they have, and only then is their answer rewritten
        Backend.waitUntil(() -> { screen.handler_town(null); return ShadowDialog.getLatestDialog().isShowing(); });
        // The area answer is swapped only now, so the next query, for the villages of the picked
        // town, gets the village list.
        backend.answer("120004", "[{\"id\":\"A1\",\"code\":\"331002001001\",\"name\":\"东山村\"}]");
        pick(0);
        Backend.waitUntil(() -> { screen.handler_area(null); return ShadowDialog.getLatestDialog().isShowing(); });
        // The village query uses the picked town's code and now includes userType.
        assertSent("120004", "{\"code\":\"331002001\",\"userType\":\"3\",\"list\":[]}");
        // The house answer is set again before the village is picked, so the filtered reload has
        // rows to show.
        backend.answer("120001", houses);
        pick(0);
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路14号"));
        // The village's id is sent as orgId, together with the keyword that is still typed.
        assertSent("120001", "{\"address\":\"东海路\",\"orgId\":\"A1\"}");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("白云街道", "东山村")));

        ListView list = (ListView) screen.findViewById(R.id.house_list);
        // handler_mobile receives the mobile view of the first house's row and dials that number
        // through a tel: intent.
        screen.handler_mobile(list.getChildAt(1).findViewById(R.id.tv_mobile));
        assertEquals("tel:13800000001", shadowOf(screen).getNextStartedActivity().getDataString());
        // Position 1 picks the first house, which is passed as the HOUSE_DETAIL extra to a screen
        // started for a result.
        list.performItemClick(null, 1, 1);
        IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HouseDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("H1", ((HouseDetailBean) detail.intent.getSerializableExtra("HOUSE_DETAIL")).getId());
        // When the detail screen returns result code 72, the list clears its rows at once, as the
        // check with no wait shows.
        shadowOf(screen).receiveResult(detail.intent, 72, null);
        assertFalse(Backend.texts(screen).contains("东海路12号"));
    }

    @Test
    public void houseListDropsTheVillageFilterWhenAnotherDistrictIsPicked() throws Exception {
        // The shorter orgCode 3310 makes the list start at the district level, so the first area
        // answer is a list of districts.
        login("{\"userid\":\"U1\",\"orgCode\":\"3310\",\"userType\":\"3\"}");
        backend.answer("120004", "[{\"id\":\"D1\",\"code\":\"331002\",\"name\":\"椒江区\"},{\"id\":\"D2\",\"code\":\"331003\",\"name\":\"黄岩区\"}]");
        backend.answer("120001", "{\"data\":[{\"id\":\"H1\",\"address\":\"东海路12号\"}]}");
        ActivityHouseList screen = launch(ActivityHouseList.class, new Intent());
        // The district handler may run before the districts arrive, so the call is repeated until
        // a dialog shows; getLatestDialog is null until any dialog has opened.
        Backend.waitUntil(() -> { screen.handler_district(null); return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); });
        // Each area answer is set just before the pick that triggers the query for the next level.
        backend.answer("120004", "[{\"id\":\"T1\",\"code\":\"331002001\",\"name\":\"白云街道\"}]");
        pick(0);
        Backend.waitUntil(() -> { screen.handler_town(null); return ShadowDialog.getLatestDialog().isShowing(); });
        backend.answer("120004", "[{\"id\":\"A1\",\"code\":\"331002001001\",\"name\":\"东山村\"}]");
        pick(0);
        Backend.waitUntil(() -> { screen.handler_area(null); return ShadowDialog.getLatestDialog().isShowing(); });
        pick(0);
        // Picking the village reloads the houses, which makes the second request after the first
        // load; the wait also needs the latest dialog to be closed.
        Backend.waitUntil(() -> count("120001") == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertSent("120001", "{\"orgId\":\"A1\"}");

        // Picking the other district resets the lower levels, and the village field shows 村居选择
        // again.
        screen.handler_district(null);
        pick(1);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("黄岩区", "村居选择")));
        screen.handler_search(null);
        Backend.waitUntil(() -> count("120001") == 3 && !ShadowDialog.getLatestDialog().isShowing());
        // After the reset the search sends an empty body: neither the dropped village nor the new
        // district adds an orgId.
        assertSent("120001", "{}");
    }

    private HouseDetailActivity detail() throws Exception {
        // The configuration options and the house come from separate requests, so the wait below
        // covers the address as well as an option name.
        backend.answer("000001", "[{\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},{\"id\":\"C2\",\"name\":\"冰箱\",\"spell\":\"bg_btn_blue\"}]");
        backend.answer("200002", HOUSE);
        // Only the id is passed in; the screen fetches everything else.
        HouseDetailActivity screen = launch(HouseDetailActivity.class, house("HOUSE_DETAIL", "{\"id\":\"H1\"}"));
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList("东海路12号", "冰箱")));
        return screen;
    }

    @Test
    public void detailShowsTheHouseAndItsRoomsAndOpensARoom() throws Exception {
        HouseDetailActivity screen = detail();
        // Room and people counts are shown with unit suffixes, and 123 is the ewm value taken from
        // the qrcode URL.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("出租房详情", "123", "2024-05-01", "2间", "3人", "白云街道", "东山社区",
                "101", "2", "4", "102")));
        assertSent("200002", "{\"id\":\"H1\"}");
        // The second option, C2, is checked because it matches configurateOption.
        assertTrue(((CheckedTextView) cell(screen, R.id.ll_configuration, 0, 1).findViewById(R.id.name)).isChecked());

        // Clicking the first cell of the first room row opens that room for a result.
        cell(screen, R.id.ll_room_list, 0, 0).performClick();
        IntentForResult room = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RoomDetailActivity.class.getName(), room.intent.getComponent().getClassName());
        // The request code, room id, house id and room bean are checked as one string, so a
        // failure shows every value at once.
        assertEquals("70 R1 H1 101", room.requestCode + " " + room.intent.getStringExtra("id") + " " + room.intent.getStringExtra("houseId") + " "
                + ((RoomDetailBean) room.intent.getSerializableExtra("data")).getRoomNum());
        // Returning result code 70 makes the screen clear its room rows at once.
        shadowOf(screen).receiveResult(room.intent, 70, null);
        assertFalse(Backend.texts(screen).contains("101"));

        // The investigation action opens the ffihList entry together with its house id.
        screen.handler_investigationdetail(null);
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFireInspectionDetail.class.getName(), check.getComponent().getClassName());
        assertEquals("F1/H1", check.getStringExtra("id") + "/" + check.getStringExtra("houseId"));
    }

    @Test
    public void detailDeletesALongPressedRoomAndOpensTheOnlyDoor() throws Exception {
        HouseDetailActivity screen = detail();
        // The reload after the delete returns room 103, which proves the room list is rebuilt from
        // the server.
        backend.answer("300006", "{}");
        backend.answer("200002", HOUSE.replace("\"101\"", "\"103\""));
        // A long press asks for confirmation, and handler_enter confirms it, which sends the
        // delete.
        cell(screen, R.id.ll_room_list, 0, 0).performLongClick();
        screen.handler_enter(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("103"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The delete sends the room id plus roomCheckInNum, an int field left at 0.
        assertSent("300006", "{\"id\":\"R1\"}", "roomCheckInNum");

        backend.answer("500016", "[{\"id\":\"D1\",\"name\":\"大门\"}]");
        backend.answer("500015", "{}");
        // The door event first asks 500016 for the house's entrances, then sends the id of the
        // only one returned as entranceId to 500015.
        screen.onOpenDoorEvent(null);
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("500016", "{\"eId\":\"H1\"}");
        assertSent("500015", "{\"entranceId\":\"D1\"}");
    }

    /**
     * The intent's bean holds a shorter address than the answer does, so once the full one
     * appears, the server data is known to be shown.
     */
    private ActivityHouseInfoSupplement supplement(String orgCode, String house) throws Exception {
        login("{\"userid\":\"U1\",\"orgCode\":\"" + orgCode + "\"}");
        backend.answer("400002", house);
        ActivityHouseInfoSupplement screen = launch(ActivityHouseInfoSupplement.class, house("data", "{\"id\":\"H1\",\"address\":\"东海路\"}"));
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路12号"));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void supplementShowsTheHouseAndBindsAScannedCode() throws Exception {
        // orgCode 331021001 shows the star-rating section and hides the house quality one; the
        // 331004001 used in the next test shows the reverse.
        ActivityHouseInfoSupplement screen = supplement("331021001", "{\"id\":\"H1\",\"houseOwner\":\"王房东\",\"ownerMobile\":\"13800000001\","
                + "\"address\":\"东海路12号\",\"isdangerous\":\"2\",\"bindDate\":\"2024-05-01 08:00:00\",\"rooms\":[{\"roomNum\":\"101\",\"roomCheckInNum\":2}]}");
        // isdangerous 2 appears as a text label, and bindDate is shown without its time part.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("出租房详情", "王房东", "13800000001", "非危房", "2024-05-01", "101", "2", "星级评定")));
        assertFalse(Backend.texts(screen).contains("房屋质量"));
        String[] zeros = {"allCheckinNum", "rebtalHouseSize", "floorX"};
        // Loading sends the house id plus three int fields left at 0.
        assertSent("400002", "{\"id\":\"H1\"}", zeros);

        backend.answer("400003", "{}");
        // Scanning starts another activity, whose result is handed back by hand with a URL in the
        // result extra.
        screen.handler_scanqrcode(null);
        Intent scan = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://q?ewm=77&b=2"));
        Backend.waitUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Binding sends the scanned URL as qrCodeUrl and then shows its ewm value, 77, in
        // tv_czfbh.
        assertSent("400003", "{\"id\":\"H1\",\"qrCodeUrl\":\"http://q?ewm=77&b=2\"}", zeros);
        assertEquals("77", text(screen, R.id.tv_czfbh));
    }

    @Test
    public void supplementUnbindsOnlyABoundHouseAndDeletesIt() throws Exception {
        // A house without a qrcode hides my_bind and cannot be unbound: the handler only shows a
        // toast and sends nothing.
        ActivityHouseInfoSupplement screen = supplement("331004001", "{\"id\":\"H1\",\"address\":\"东海路12号\",\"userType\":\"1\"}");
        assertEquals(View.GONE, screen.findViewById(R.id.my_bind).getVisibility());
        assertTrue(Backend.texts(screen).contains("房屋质量"));
        assertFalse(Backend.texts(screen).contains("星级评定"));
        screen.handler_undbind(null);
        assertEquals("该出租房未绑定二维码", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("400008"));

        // The next load returns a bound house; it is fetched again once the change-info screen
        // returns result code 68.
        backend.answer("400002", "{\"id\":\"H1\",\"address\":\"东海路12号\",\"qrcode\":\"http://q?ewm=77\",\"bindDate\":\"2024-05-01 08:00:00\"}");
        screen.handler_changeinfo(null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 68, null);
        Backend.waitUntil(() -> "77".equals(text(screen, R.id.tv_czfbh)));
        backend.answer("400008", "{}");
        // Unbinding asks first and handler_enter confirms; success clears both the code and the
        // bind time.
        screen.handler_undbind(null);
        screen.handler_enter(null);
        Backend.waitUntil(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.tv_czfbh) + text(screen, R.id.tv_spsj));

        backend.answer("400007", "{}");
        // Deleting also needs confirmation; on success the screen finishes with result code 72,
        // the same code that makes the house list clear its rows.
        screen.handler_housedelete(null);
        screen.handler_enter(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals(72, shadowOf(screen).getResultCode());
        assertSent("400007", "{\"id\":\"H1\",\"addUser\":\"U1\"}", "allCheckinNum", "rebtalHouseSize", "floorX");
    }

    private static boolean option(Activity screen, int index) {
        // Gives the checked state of option index in the first row of ll_structure.
        return ((CheckedTextView) cell(screen, R.id.ll_structure, 0, index).findViewById(R.id.name)).isChecked();
    }

    @Test
    public void supplementMarksTheHousesOptionsAndShowsThemAnewAfterAChange() throws Exception {
        // The supplement screen reads its options under 0000001, while the detail screen uses
        // 000001.
        backend.answer("0000001", "[{\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},{\"id\":\"C2\",\"name\":\"冰箱\",\"spell\":\"bg_btn_blue\"}]");
        ActivityHouseInfoSupplement screen = supplement("331021001", HOUSE);
        // The option labels and their checked state may land at different times, so the wait
        // covers both.
        Backend.waitUntil(() -> Backend.texts(screen).contains("冰箱") && option(screen, 1));
        assertFalse(option(screen, 0));

        // After an edit, the reloaded house has C1 as its chosen option and F2 as its inspection
        // id.
        backend.answer("400002", HOUSE.replace("\"C2\"", "\"C1\"").replace("\"F1\"", "\"F2\""));
        screen.handler_changeinfo(null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 68, null);
        // The option marks are redrawn from the new house, not added on top of the old ones.
        Backend.waitUntil(() -> option(screen, 0));
        assertFalse(option(screen, 1));
        screen.handler_investigationdetail(null);
        // The investigation action uses the reloaded ffihList.
        assertEquals("F2", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void supplementBindsACodeScannedBeforeTheHouseHasLoaded() throws Exception {
        login("{\"userid\":\"U1\",\"orgCode\":\"331021001\"}");
        // The house load fails, and its error message is shown as a toast.
        backend.error("400002", "房屋加载失败");
        ActivityHouseInfoSupplement screen = launch(ActivityHouseInfoSupplement.class, house("data", "{\"id\":\"H1\",\"address\":\"东海路\"}"));
        Backend.waitUntil(() -> "房屋加载失败".equals(ShadowToast.getTextOfLatestToast()));

        backend.answer("400003", "{}");
        // Binding still succeeds and shows the code even though the house never loaded.
        screen.handler_scanqrcode(null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", "http://q?ewm=77&b=2"));
        Backend.waitUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("77", text(screen, R.id.tv_czfbh));
    }

    private OtherPeopleApplyListActivity others(String result) throws Exception {
        // The house_id extra is sent as exId.
        backend.answer("500001", result);
        OtherPeopleApplyListActivity screen = launch(OtherPeopleApplyListActivity.class, new Intent().putExtra("house_id", "H1"));
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        return screen;
    }

    private static View otherRow(OtherPeopleApplyListActivity screen, int index, int id) {
        // The result is dropped; the call only comes before reading the RecyclerView's children,
        // which exist once the list is laid out.
        Backend.texts(screen);
        return ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(index).findViewById(id);
    }

    /**
     * Taps the row's review button, answers the dialog with the given button, and waits for a list
     * reload to finish before checking what was sent.
     */
    private void review(OtherPeopleApplyListActivity screen, int index, int button, String code, String json) throws Exception {
        // The count taken before the tap lets the wait tell the reload apart from earlier list
        // requests.
        long before = count("500001");
        otherRow(screen, index, R.id.bt_changeroom).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.smartrefreshlayout);
        Backend.waitUntil(() -> count("500001") > before && !refresh.isRefreshing()); // the list has reloaded
        assertSent(code, json);
    }

    @Test
    public void otherPeopleAreListedAndReviewedOrDeregistered() throws Exception {
        // Rows with confirmStatus 0, 1 and 2 show the three states; the ID card number keeps only
        // its first six and last two characters, with the rest masked.
        OtherPeopleApplyListActivity screen = others("{\"data\":[{\"id\":\"A1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"330102199003071230\","
                + "\"addDate\":\"2024-05-01\",\"confirmStatus\":\"0\"},{\"id\":\"A2\",\"confirmStatus\":\"1\"},{\"id\":\"A3\",\"confirmStatus\":\"2\"}]}");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("其他人员", "未审核", "审核", "13800000001", "身份证：330102**********30",
                "申请时间：2024-05-01", "同意", "注销", "不同意")));
        // The body is compared as raw text, so it must match this string exactly.
        assertEquals("{\"exId\":\"H1\"}", backend.server.lastRequest("500001").data);
        // Status 2 hides the review button.
        assertEquals(View.GONE, otherRow(screen, 2, R.id.bt_changeroom).getVisibility());

        backend.answer("500010", "{}");
        backend.answer("500011", "{}");
        // On the unreviewed row the negative button sends confirmStatus 2 to 500010; on the status
        // 1 row the positive button sends just the id to 500011.
        review(screen, 0, DialogInterface.BUTTON_NEGATIVE, "500010", "{\"id\":\"A1\",\"confirmStatus\":\"2\"}");
        review(screen, 1, DialogInterface.BUTTON_POSITIVE, "500011", "{\"id\":\"A2\"}");
    }

    @Test
    public void otherPeoplePageOnAndOpenTheEditor() throws Exception {
        // A pageCount of 2 means a second page exists, so load-more stays enabled after the first
        // page.
        OtherPeopleApplyListActivity screen = others("{\"data\":[{\"id\":\"A1\",\"exId\":\"H9\",\"name\":\"张三\"}],\"pageCount\":2,\"recordCount\":2}");
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.smartrefreshlayout);
        backend.answer("500001", "{\"data\":[{\"name\":\"李四\"}],\"pageCount\":2,\"recordCount\":2}");
        // Load-more requests page 2 and appends its rows, and because that is the last page,
        // load-more is then turned off.
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList("姓名：张三", "姓名：李四")));
        assertEquals(2, backend.server.lastRequest("500001").body.get("page").getAsInt());
        assertFalse(refresh.isEnableLoadmore());

        // The bind event opens the editor in launch_mode 0 for this house; tapping a row opens it
        // in mode 1 with the row's id and the row's own exId as house_id.
        screen.onBindEvent(null);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(GzryEditOrAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("0 H1", add.getIntExtra("launch_mode", -1) + " " + add.getStringExtra("house_id"));
        otherRow(screen, 0, R.id.itemview).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals("1 A1 H9", edit.getIntExtra("launch_mode", -1) + " " + edit.getStringExtra("gzry_id") + " " + edit.getStringExtra("house_id"));
        long before = count("500001");
        // A RESULT_OK from the editor reloads the list from page 1.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> count("500001") > before);
        assertEquals(1, backend.server.lastRequest("500001").body.get("page").getAsInt());
    }

    @Test
    public void detailDropsTheRoomsAReloadNoLongerHasAndEditsWithTheAddress() throws Exception {
        HouseDetailActivity screen = detail();
        backend.answer("300006", "{}");
        // The reload has no rooms array at all, so every room row goes, including 102, which was
        // never deleted.
        backend.answer("200002", HOUSE.replaceAll("\"rooms\":\\[.*?\\],", ""));
        cell(screen, R.id.ll_room_list, 0, 0).performLongClick();
        screen.handler_enter(null);
        Backend.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !Backend.texts(screen).contains("102"));

        // Editing the house passes the loaded address to HouseChangeActivity.
        screen.onHouseInfoEvent(null);
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(HouseChangeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("东海路12号", edit.getStringExtra("address"));
    }
}
