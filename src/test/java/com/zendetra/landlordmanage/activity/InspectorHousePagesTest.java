/*
 * Covers the inspector's house screens: a house list for browsing or choosing, a supplement list
 * that can be narrowed to a village, a bind list that pairs a scanned QR code with a house, and
 * the editable and read-only house details. logIn stores a user with an organization code and user
 * type, plus two configuration options. List tests start with string extras and wait for the
 * second row of ROWS. Detail tests pass a HouseDetailBean under "data". Requests are checked by
 * parsing the JSON body last sent under each request code.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.User;
import com.zxing.activity.CaptureActivity;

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

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class InspectorHousePagesTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Two houses. H2's address is the text launch waits for.
     */
    private static final String ROWS = "{\"data\":[{\"id\":\"H1\",\"address\":\"东海路12号\",\"houseOwner\":\"王房东\"},"
            + "{\"id\":\"H2\",\"address\":\"西门路3号\"}]}";

    /**
     * One house with two rooms, one inspection record F1, configuration C2 selected and a QR code
     * URL whose ewm parameter is A12.
     */
    private static final String HOUSE = "{\"id\":\"H1\",\"address\":\"东海路12号\",\"houseOwner\":\"王房东\",\"ownerMobile\":\"13900000002\","
            + "\"orgCode\":\"331002001001\",\"orgName\":\"东山社区\",\"streetName\":\"白云街道\",\"room\":\"2\","
            + "\"lgtCheckInNum\":\"1\",\"checkInNum\":\"1\",\"bedNum\":\"2\",\"isPublic\":\"1\",\"isdangerous\":\"2\",\"configurateOption\":\"C2,\","
            + "\"qrcode\":\"http://q.cn/h?ewm=A12&t=1\",\"bindDate\":\"2024-05-01 08:00:00\",\"rooms\":[{\"id\":\"R1\",\"roomNum\":\"101\"},"
            + "{\"id\":\"R2\",\"roomNum\":\"102\"}],\"ffihList\":[{\"id\":\"F1\",\"houseId\":\"H1\"}]}";

    @Before
    public void logIn() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // The list requests send orgCode 331002001 as departmentCode, and userType 2 is sent with
        // the village query.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson(
                "{\"userid\":\"U1\",\"orgCode\":\"331002001\",\"orgName\":\"白云街道\",\"userType\":\"2\"}", Userdata.class));
        // Two configuration options, C1 and C2. Detail screens show one entry per option, and only
        // C2 appears in HOUSE's configurateOption.
        CommonInfo.updateCommonSortInfo(login, "[{\"type\":\"configuration\",\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},"
                + "{\"type\":\"configuration\",\"id\":\"C2\",\"name\":\"冰箱\",\"spell\":\"bg_btn_blue\"}]");
    }

    /**
     * extras must hold an even number of strings, read as key then value. The wait needs a reply
     * containing "西门路3号", such as ROWS.
     */
    private static <T extends Activity> T launch(Class<T> screen, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(shown).contains("西门路3号"));
        return shown;
    }

    /**
     * Position 1 is H1 wherever this helper is used.
     */
    private static void tapFirstRow(Activity screen) {
        ((ListView) screen.findViewById(R.id.house_list)).performItemClick(null, 1, 1);
    }

    /**
     * The code must already have been requested, since its last request body is parsed.
     */
    private JsonObject sent(String code) {
        return JsonParser.parseString(backend.server.lastRequest(code).data).getAsJsonObject();
    }

    /**
     * The bean carries only the id and address, and the detail screens fetch everything else by
     * id.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("data", new Gson().fromJson("{\"id\":\"H1\",\"address\":\"东海路12号\"}", HouseDetailBean.class));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void listViewOpensTheHouseOrReturnsItWhenChoosing() throws Exception {
        backend.answer("400001", ROWS);
        ActivityHouseListView screen = launch(ActivityHouseListView.class);
        // Without a code extra, departmentCode comes from the logged-in user's orgCode.
        assertEquals("331002001", sent("400001").get("departmentCode").getAsString());
        tapFirstRow(screen);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHouseDetailView.class.getName(), detail.getComponent().getClassName());
        assertEquals("H1", ((HouseDetailBean) detail.getSerializableExtra("data")).getId());

        // In "select" mode a tap returns the house instead of opening it. The activity finishes
        // with result code 64 and the bean under "model".
        ActivityHouseListView chooser = launch(ActivityHouseListView.class, "mode", "select");
        tapFirstRow(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(64, shadowOf(chooser).getResultCode());
        assertEquals("H1", ((HouseDetailBean) shadowOf(chooser).getResultIntent().getSerializableExtra("model")).getId());
    }

    @Test
    public void supplementListNarrowsToAVillageAndOpensTheHouse() throws Exception {
        backend.answer("200002", "[{\"name\":\"东山社区\",\"code\":\"331002001001\"},{\"name\":\"西门社区\",\"code\":\"331002001002\"}]");
        backend.answer("400501", ROWS);
        ActivityHouseSupplementList screen = launch(ActivityHouseSupplementList.class);
        assertEquals("331002001", sent("400501").get("departmentCode").getAsString());

        // The reply is swapped before a village is picked, so the re-query returns H3.
        backend.answer("400501", "{\"data\":[{\"id\":\"H3\",\"address\":\"南门路5号\"}]}");
        // handler_area is retried until the picker shows, because the village list arrives after
        // the houses.
        Backend.waitUntil(() -> {
            screen.handler_area(null);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // the village list is asked for after the houses; its picker shows once it has come
        assertEquals("331002001/2", sent("200002").get("code").getAsString() + "/" + sent("200002").get("userType").getAsString());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(1).performClick();
        Backend.waitUntil(() -> Backend.texts(screen).contains("南门路5号"));
        assertFalse(Backend.texts(screen).contains("西门路3号"));
        // Picking the second village sends its code as departmentCode and replaces the rows.
        assertEquals("331002001002", sent("400501").get("departmentCode").getAsString());

        tapFirstRow(screen);
        IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityHouseDetail.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("H3", ((HouseDetailBean) detail.intent.getSerializableExtra("data")).getId());
    }

    @Test
    public void bindListBindsAScannedCodeToTheTappedHouse() throws Exception {
        backend.answer("400001", ROWS);
        backend.answer("200002", "[]"); // an unanswered village list would toast its error over the bind toast
        // The code extra overrides the user's orgCode as departmentCode, and isewm 0 is sent with
        // it.
        ActivityHouseBindList screen = launch(ActivityHouseBindList.class, "title", "未绑定二维码房屋", "code", "3310020010010");
        JsonObject asked = sent("400001");
        assertEquals("3310020010010/0", asked.get("departmentCode").getAsString() + "/" + asked.get("isewm").getAsString());

        tapFirstRow(screen);
        IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        backend.answer("400003", "\"\"");
        // The scanned URL is bound to the tapped house through 400003 with id and qrCodeUrl. The
        // bound house then leaves the list and its detail opens.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://q.cn/h?ewm=A12"));
        Backend.waitUntil(() -> !Backend.texts(screen).contains("东海路12号"));
        assertTrue(ShadowToast.showedToast("绑定成功！"));
        JsonObject bound = sent("400003");
        assertEquals("H1 http://q.cn/h?ewm=A12", bound.get("id").getAsString() + " " + bound.get("qrCodeUrl").getAsString());
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHouseDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("H1", ((HouseDetailBean) detail.getSerializableExtra("data")).getId());
    }

    @Test
    public void bindListThatCannotReachTheServerClosesTheLoadingDialogAndSaysSo() throws Exception {
        // With the server stopped the first request fails. The screen here is built without
        // extras.
        backend.server.stop();
        ActivityHouseBindList screen = Robolectric.buildActivity(ActivityHouseBindList.class).setup().get();
        Backend.waitUntil(() -> screen.getString(R.string.http_exception).equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindListSearchAfterAShortPageCanLoadMoreAgain() throws Exception {
        backend.answer("400001", ROWS);
        backend.answer("200002", "[]");
        ActivityHouseBindList screen = launch(ActivityHouseBindList.class);
        ListView list = (ListView) screen.findViewById(R.id.house_list);
        // The last adapter item is the footer, and its first child is the load-more view, which is
        // hidden after the two-row page.
        View more = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0); // the footer
        assertEquals(View.GONE, more.getVisibility());

        StringBuilder rows = new StringBuilder();
        // Builds ten rows such as {"id":"S1","address":"南门路1号"}. A search returning them must show
        // the footer again after the short page.
        for (int i = 1; i <= 10; i++) {
            rows.append(i == 1 ? "" : ",").append("{\"id\":\"S").append(i).append("\",\"address\":\"南门路").append(i).append("号\"}");
        }
        backend.answer("400001", "{\"data\":[" + rows + "]}");
        screen.handler_search(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("南门路1号"));
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void bindListPickingAVillageAfterAShortPageCanLoadMoreAgain() throws Exception {
        backend.answer("400001", ROWS);
        backend.answer("200002", "[{\"name\":\"东山社区\",\"code\":\"331002001001\"}]");
        ActivityHouseBindList screen = launch(ActivityHouseBindList.class);
        ListView list = (ListView) screen.findViewById(R.id.house_list);
        View more = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0); // the footer
        // Same as the search case, but the ten rows come back after a village is picked.
        backend.answer("400001", "{\"data\":[" + IntStream.rangeClosed(1, 10)
                .mapToObj(i -> "{\"id\":\"V" + i + "\",\"address\":\"北门路" + i + "号\"}").collect(Collectors.joining(",")) + "]}");
        Backend.waitUntil(() -> {
            screen.handler_area(null);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
        Backend.waitUntil(() -> Backend.texts(screen).contains("北门路1号"));
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void inspectorSeesTheHouseAndOpensOrClosesIt() throws Exception {
        backend.answer("120002", HOUSE);
        ActivityHouseDetail screen = open(ActivityHouseDetail.class);
        Backend.waitUntil(() -> Backend.texts(screen).contains("王房东"));
        assertEquals("H1", sent("120002").get("id").getAsString());
        // Expected texts come from HOUSE: A12 is the QR code's ewm parameter, 2024-05-01 is the
        // date part of bindDate, room "2" shows as "2间", and isdangerous "2" shows as "非危房".
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("13900000002", "东海路12号", "A12", "2024-05-01", "非危房", "2间",
                "1人", "东山社区", "白云街道", "101", "102", "是否关闭出租房")));
        // The first child of ll_structure holds one checkbox per option. C1 is unchecked and C2 is
        // checked, from configurateOption "C2,".
        ViewGroup facilities = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_structure)).getChildAt(0);
        assertFalse(((CheckBox) facilities.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) facilities.getChildAt(1)).isChecked());

        backend.answer("400006", "\"\"");
        ((CheckBox) screen.findViewById(R.id.ic_checkbox)).setChecked(false);
        // Unchecking ic_checkbox sends request 400006 at once, and on success the label switches
        // to the open prompt.
        Backend.waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.texts(screen).contains("是否开启出租房"));
        // Besides isPublic "0" and the user id, the body carries three numeric fields sent as 0.
        assertEquals(JsonParser.parseString("{\"id\":\"H1\",\"isPublic\":\"0\",\"updateUser\":\"U1\",\"allCheckinNum\":0,\"rebtalHouseSize\":0,\"floorX\":0}"),
                sent("400006"));

        // Opens the inspection for the first ffihList entry, F1, together with the house id.
        screen.handler_investigationdetail(null);
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFireInspectionDetail.class.getName(), check.getComponent().getClassName());
        assertEquals("F1/H1", check.getStringExtra("id") + "/" + check.getStringExtra("houseId"));
    }

    @Test
    public void detailMenuOffersTheCameraAndFlowDeviceEntries() throws Exception {
        backend.answer("120002", HOUSE);
        ActivityHouseDetail screen = open(ActivityHouseDetail.class);
        Backend.waitUntil(() -> Backend.texts(screen).contains("王房东"));
        screen.findViewById(R.id.iv_menu).performClick();
        // The menu is shown in a popup window, so it is found through the application's latest
        // popup.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        assertEquals(Arrays.asList("摄像头绑定", "摄像头列表", "客流设备绑定"), Backend.texts(menu));

        menu.performItemClick(null, 1, 1);
        Intent cameras = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityCameras360List.class.getName(), cameras.getComponent().getClassName());
        // ORG_CODE comes from the loaded house's orgCode, not from the user's.
        assertEquals("H1/331002001001", cameras.getStringExtra("HOUSE_ID") + "/" + cameras.getStringExtra("ORG_CODE"));
        menu.performItemClick(null, 2, 2);
        // The third entry starts an activity for a result with request code 83.
        assertEquals(83, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void deregisteringWithNoReasonsStoredAsksForThemOnce() throws Exception {
        // lgtCheckInNum is set to 0, and the reason list 0000001 is answered with an empty array.
        backend.answer("120002", HOUSE.replace("\"lgtCheckInNum\":\"1\"", "\"lgtCheckInNum\":\"0\""));
        backend.answer("0000001", "[]");
        ActivityHouseDetail screen = open(ActivityHouseDetail.class);
        // One reason request happens on load. Deregistering with no reasons stored must ask
        // exactly once more; the sleeps and the idle between them give any further request time to
        // appear.
        Backend.waitUntil(() -> reasonRequests() == 1);
        screen.onDeleteHouseEvent(null);
        Backend.waitUntil(() -> reasonRequests() == 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(2, reasonRequests());
    }

    @Test
    public void deregisteringBeforeTheHouseHasLoadedSaysSo() throws Exception {
        // The house load fails, so deregistering must be refused with a still-loading message.
        backend.error("120002", "查询失败");
        ActivityHouseDetail screen = open(ActivityHouseDetail.class);
        Backend.waitUntil(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
        screen.onDeleteHouseEvent(null);
        assertEquals("出租房信息加载中，请稍后", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressingARoomAsksToDeleteItWithoutOpeningIt() throws Exception {
        backend.answer("120002", HOUSE);
        ActivityHouseDetail screen = open(ActivityHouseDetail.class);
        Backend.waitUntil(() -> Backend.texts(screen).contains("101"));
        // The first room view inside the first child of ll_room_list.
        View room = ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_room_list)).getChildAt(0)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Holding the touch for a second of looper time makes it a long press. The following up
        // event must then not count as a click.
        room.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        room.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The delete-room prompt shows, and no room screen was started.
        assertTrue(Backend.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否删除当前房间"));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void bindingACodeWithAParameterBeforeEwmShowsItsEwm() throws Exception {
        backend.answer("120002", HOUSE);
        ActivityHouseDetail screen = open(ActivityHouseDetail.class);
        Backend.waitUntil(() -> Backend.texts(screen).contains("王房东"));
        screen.handler_scanqrcode(null);
        IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        backend.answer("400003", "\"\"");
        // ewm is found even when another parameter comes before it in the URL, so B7 is shown.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://q.cn/h?t=2&ewm=B7"));
        Backend.waitUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.texts(screen).contains("B7"));
    }

    /**
     * Counts every request whose body contains "housedeletereason", whatever its code.
     */
    private long reasonRequests() {
        return backend.server.getRequests().stream().filter(r -> r.data.contains("housedeletereason")).count();
    }

    @Test
    public void readOnlyDetailShowsTheHouseAndDropsADeletedRoom() throws Exception {
        backend.answer("400002", HOUSE);
        ActivityHouseDetailView screen = open(ActivityHouseDetailView.class);
        Backend.waitUntil(() -> Backend.texts(screen).contains("102"));
        assertEquals("H1", sent("400002").get("id").getAsString());
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("东海路12号", "A12", "2024-05-01", "非危房", "2间", "1人", "东山社区", "白云街道")));
        ViewGroup facilities = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_structure)).getChildAt(0);
        // The CheckedTextView "name" in the second option row is checked, matching C2.
        assertTrue(((CheckedTextView) facilities.getChildAt(1).findViewById(R.id.name)).isChecked());

        ViewGroup rooms = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_room_list)).getChildAt(0);
        rooms.getChildAt(0).performClick();
        IntentForResult room = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityRoomDetailView.class.getName(), room.intent.getComponent().getClassName());
        assertEquals("H1/R1", room.intent.getStringExtra("houseId") + "/" + room.intent.getStringExtra("id"));
        // Result code 70 from the room screen removes R1, so "101" disappears while "102" stays.
        shadowOf(screen).receiveResult(room.intent, 70, null);
        assertFalse(Backend.texts(screen).contains("101"));
        assertTrue(Backend.texts(screen).contains("102"));
    }
}
