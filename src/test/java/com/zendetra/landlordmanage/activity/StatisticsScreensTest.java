/*
 * Checks the statistics screens for a user of userType 5 in org 331002. Before each test a plain
 * Activity saves that user and the statistics list is built. From it, each test opens a count
 * screen and waits for the reply texts. It then checks the request data, drills into a row through
 * the tables' cells and steps back with onBackEvent. The helpers chain these steps: started builds
 * the screen a click launched, tap clicks a table cell and returns any intent it started, sent
 * waits for a request and compares its JSON, and waitFor polls for visible texts.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreensTest {
    @Rule
    public Backend backend = new Backend();
    /**
     * Built anew by logIn before each test.
     */
    private StatisticsListActivity list;

    @Before
    public void logIn() {
        // Stands in only as a context for saving the user.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // orgCode 331002 is sent in every top-level request, and orgName with name forms the
        // header 椒江区李管理.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgCode\":\"331002\","
                + "\"orgName\":\"椒江区\",\"name\":\"李管理\",\"userType\":\"5\"}", Userdata.class));
        list = Robolectric.buildActivity(StatisticsListActivity.class).setup().get();
    }

    /**
     * Asserts the target class and returns the intent so the call can be chained.
     */
    private static Intent opens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Consumes the next started intent, so each launch can be read only once.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, opens(screen, shadowOf(from).getNextStartedActivity())).setup().get();
    }

    /**
     * Walks table, then row, then cell and clicks the cell; it returns null when the click started
     * nothing, as when a drill reloads in place.
     */
    private Intent tap(Activity screen, int table, int child, int column) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(table)).getChildAt(child)).getChildAt(column).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * lastRequest keeps only the latest request, so an earlier one with the same code also ends
     * the wait; callers that need a newer request wait for it first.
     */
    private void sent(String code, String json) throws Exception {
        Backend.waitUntil(() -> backend.server.lastRequest(code) != null);
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    /**
     * Polls until every given text is visible at once.
     */
    private static void waitFor(Activity screen, String... texts) throws Exception {
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList(texts)));
    }

    @Test
    public void listShowsTheOrgsEntries() {
        // For this user the fire and word-count entries show, and the other two stay gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_fire).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rl_wl_fire).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rl_five_start).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_word_count).getVisibility());
    }

    @Test
    public void declareCountDrillsDownOpensTheApplyListAndStepsBack() throws Exception {
        // Each reply ends with a 合计 total row.
        backend.answer("200013", "[{\"orgCode\":\"331002001\",\"orgName\":\"白云街道\",\"checkincount\":\"3\"},{\"orgName\":\"合计\"}]");
        list.onDeclareMyselfEvent(null);
        StatisticsActivity screen = started(list, StatisticsActivity.class);
        // 县市区 heads the top level and 3 is the row's checkincount.
        waitFor(screen, "白云街道", "自主申报审批统计", "椒江区李管理", "县市区", "入住申请", "3", "合计");
        sent("200013", "{\"orgCode\":\"331002\"}");

        backend.answer("200013", "[{\"orgCode\":\"331002001001001\",\"orgName\":\"东山社区\",\"checkoutcount\":\"1\"},{\"orgName\":\"合计\"}]");
        // Row 1 is the first data row after the header, and its name cell drills in with that
        // row's orgCode.
        tap(screen, R.id.tb_count, 1, 1);
        waitFor(screen, "东山社区");
        sent("200013", "{\"orgCode\":\"331002001\"}");

        // On the drilled level column 2 opens the apply list with type 1 and the row's code.
        Intent apply = opens(ActivityApplyList.class, tap(screen, R.id.tb_count, 1, 2));
        assertEquals("1/331002001001001", apply.getStringExtra("type") + "/" + apply.getStringExtra("code"));

        // Asserted without waiting, so the previous level comes back from memory and is not
        // fetched again.
        screen.onBackEvent(null);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("椒江区李管理", "白云街道")));
        // A back press at the top level finishes the screen.
        screen.onBackEvent(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void colourChangeOthersShowEachChangesOwnCount() throws Exception {
        // At the top level the others column shows otherNum.
        backend.answer("200016", "[{\"orgCode\":\"331002001\",\"orgName\":\"白云街道\",\"otherNum\":\"9\"},{\"orgName\":\"合计\"}]");
        list.onFireCheckingEvent(null);
        StatisticsActivity screen = started(list, StatisticsActivity.class);
        waitFor(screen, "白云街道", "9");

        backend.answer("200024", "[{\"orgCode\":\"331002001001001\",\"orgName\":\"东山社区\",\"greenToYellowNum\":\"1\",\"greenToRedNum\":\"2\","
                + "\"yellowToRedNum\":\"3\",\"greyToGreenNum\":\"4\",\"greyToYellowNum\":\"5\",\"greyToRedNum\":\"6\",\"unchangedNum\":\"7\"},{\"orgName\":\"合计\"}]");
        // Column 4 drills through 200024, which breaks the others count into each colour change.
        tap(screen, R.id.tb_count, 1, 4);
        waitFor(screen, "东山社区", "灰转黄", "灰转红", "1", "2", "3", "4", "5", "6", "7");
    }

    @Test
    public void rectificationByMonthAsksForLastMonthThenThePickedOne() throws Exception {
        backend.answer("200018", "[{\"orgCode\":\"331002001\",\"orgName\":\"白云街道\",\"rnum\":\"5\",\"unum\":\"2\",\"rectifyPercent\":\"71%\"}]");
        list.onFireDangersRectificationEvent(null);
        // Tag 01 picks by month, and tag 00 in a later test picks by week.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("01").performClick();
        StatisticsActivity screen = started(list, StatisticsActivity.class);
        // By default the screen asks for last month.
        LocalDate last = LocalDate.now().minusMonths(1);
        // The start label pads the month to two digits but writes day 1 bare, while the end label
        // is the ISO form of the month's last day.
        waitFor(screen, "消防隐患整改率统计", "71%", last.getYear() + "-" + String.format("%02d", last.getMonthValue()) + "-1",
                last.withDayOfMonth(last.lengthOfMonth()).toString());
        // The request date is the ISO first day of that month.
        sent("200018", "{\"orgCode\":\"331002\",\"type\":\"01\",\"date\":\"" + last.withDayOfMonth(1) + "\"}");

        // The picker dialog holds one column per field, each wrapping a NumberPicker: year, then
        // month.
        screen.onCheckMonthWeekDataEvent(null);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup columns = (ViewGroup) shadowOf(picker).getView();
        ((NumberPicker) ((ViewGroup) columns.getChildAt(0)).getChildAt(0)).setValue(2024);
        ((NumberPicker) ((ViewGroup) columns.getChildAt(1)).getChildAt(0)).setValue(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Year 2024 and month 1 give labels for day 01 to day 31.
        waitFor(screen, "2024-01-01", "2024-01-31");
        // The last-month request already ends sent's wait, so the test first waits for the newly
        // picked year.
        Backend.waitUntil(() -> backend.server.lastRequest("200018").data.contains("2024"));
        sent("200018", "{\"orgCode\":\"331002\",\"type\":\"01\",\"date\":\"2024-01-01\"}");
    }

    @Test
    public void rectificationByMonthRefusedKeepsBackLeavingTheScreen() throws Exception {
        backend.answer("200018", "[{\"orgCode\":\"331002001\",\"orgName\":\"白云街道\",\"rectifyPercent\":\"71%\"}]");
        list.onFireDangersRectificationEvent(null);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("01").performClick();
        StatisticsActivity screen = started(list, StatisticsActivity.class);
        waitFor(screen, "71%");

        // The request for the picked month now fails with 暂无数据.
        backend.error("200018", "暂无数据");
        screen.onCheckMonthWeekDataEvent(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error's message is shown as a toast.
        Backend.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        // One back press still finishes, so the failed pick left no level to step back through.
        screen.onBackEvent(null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rectificationByWeekAsksForThePickedWeek() throws Exception {
        backend.answer("200018", "[{\"orgCode\":\"331002001\",\"orgName\":\"白云街道\",\"rectifyPercent\":\"71%\"}]");
        list.onFireDangersRectificationEvent(null);
        // Tag 00 picks by week.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("00").performClick();
        StatisticsActivity screen = started(list, StatisticsActivity.class);
        waitFor(screen, "71%");

        screen.onCheckMonthWeekDataEvent(null);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup columns = (ViewGroup) shadowOf(picker).getView();
        ((NumberPicker) ((ViewGroup) columns.getChildAt(0)).getChildAt(0)).setValue(2024);
        ((NumberPicker) ((ViewGroup) columns.getChildAt(1)).getChildAt(0)).setValue(1);
        ((NumberPicker) ((ViewGroup) columns.getChildAt(2)).getChildAt(0)).setValue(10);
        // A third column picks the day; day 10 of month 1 gives labels for the seven days 08 to 14
        // that hold it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen, "2024-01-08", "2024-01-14");
        Backend.waitUntil(() -> backend.server.lastRequest("200018").data.contains("2024"));
        // The request sends the picked day itself, not the start of the week.
        sent("200018", "{\"orgCode\":\"331002\",\"type\":\"00\",\"date\":\"2024-01-10\"}");
    }

    @Test
    public void fireTroubleItemDrilledDownStepsBackUnderTheItemsName() throws Exception {
        backend.answer("200021", "[{\"orgCode\":\"331002001\",\"orgName\":\"白云街道\",\"num\":\"5\"},{\"orgName\":\"合计\"}]");
        // Opened the way the fire-trouble screen opens an item: TYPE 121 with the item's id and
        // name.
        Intent intent = new Intent(list, StatisticsActivity.class).putExtra("TYPE", "121").putExtra("STATISTICS_ID", "P1")
                .putExtra("STATISTICS_NAME", "灭火器过期");
        StatisticsActivity screen = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        waitFor(screen, "灭火器过期", "白云街道");

        backend.answer("200021", "[{\"orgCode\":\"331002001001001\",\"orgName\":\"东山社区\",\"num\":\"2\"},{\"orgName\":\"合计\"}]");
        tap(screen, R.id.tb_count, 1, 1);
        waitFor(screen, "东山社区");
        // A drill keeps the statisticsid next to the new orgCode.
        sent("200021", "{\"orgCode\":\"331002001\",\"statisticsid\":\"P1\"}");
        screen.onBackEvent(null);
        // Stepping back keeps the item's name as the title.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("灭火器过期", "白云街道")));
    }

    @Test
    public void tenPeopleHouseCountDrillsDownByColourAndOpensTheHouses() throws Exception {
        // The top level names rows by areaName, while the drilled level uses orgName.
        backend.answer("200023", "[{\"orgCode\":\"331002001\",\"areaName\":\"白云街道\",\"houseNum\":\"12\",\"greenNum\":\"4\"},{\"areaName\":\"合计\"}]");
        list.on10PeopleEvent(null);
        HouseCountActivity screen = started(list, HouseCountActivity.class);
        waitFor(screen, "白云街道", "10人上出租房四色统计", "10人上出租房", "10人以上绿色出租房", "12", "4");
        // lgtCheckInNum 10 is sent at every level of this count.
        sent("200023", "{\"orgCode\":\"331002\",\"lgtCheckInNum\":\"10\"}");

        backend.answer("200023", "[{\"orgCode\":\"331002001001001\",\"orgName\":\"东山社区\",\"greenNum\":\"2\",\"greenPeopleNum\":\"25\"},{\"orgName\":\"合计\"}]");
        // This table has no header row, so row 0 is the first data row; column 3 drills by
        // colorLevel 1.
        tap(screen, R.id.tb_count, 0, 3);
        waitFor(screen, "东山社区", "25");
        sent("200023", "{\"orgCode\":\"331002001\",\"colorLevel\":\"1\",\"lgtCheckInNum\":\"10\"}");

        // On the drilled level column 1 opens the houses with the row's code, its colour, the
        // threshold and the column title.
        Intent houses = opens(ActivityHouseListView.class, tap(screen, R.id.tb_count, 0, 1));
        assertEquals(Arrays.asList("331002001001001", "1", "10", "10人以上绿色出租房"), Arrays.asList(houses.getStringExtra("code"),
                houses.getStringExtra("colorLevel"), houses.getStringExtra("lgtCheckInNum"), houses.getStringExtra("title")));

        screen.onBackEvent(null);
        // The previous level comes back without waiting.
        assertTrue(Backend.texts(screen).contains("白云街道"));
    }

    @Test
    public void fireTroubleCountListsTheItemsAndOpensOnesCount() throws Exception {
        // The reply is one object with a total, a vetoList and a pointList.
        backend.answer("200020", "{\"statisticsName\":\"合计\",\"num\":\"7\",\"vetoList\":[{\"statisticsid\":\"V1\",\"statisticsName\":\"无消防通道\","
                + "\"num\":\"2\"}],\"pointList\":[{\"statisticsid\":\"P1\",\"statisticsName\":\"灭火器过期\",\"num\":\"5\"}]}");
        list.onFireNo60Event(null);
        StatisticsFireTroubleActivity screen = started(list, StatisticsFireTroubleActivity.class);
        waitFor(screen, "不合格项", "否决项", "当前隐患数", "无消防通道", "一般项", "灭火器过期", "5", "合计", "7");
        sent("200020", "{\"orgCode\":\"331002\"}");

        // Row 2 column 0 starts nothing.
        assertNull(tap(screen, R.id.tb_detail, 2, 0));
        // The point item's cell opens the per-org count for that item.
        Intent item = opens(StatisticsActivity.class, tap(screen, R.id.tb_detail, 3, 1));
        assertEquals("121/P1/灭火器过期", item.getStringExtra("TYPE") + "/" + item.getStringExtra("STATISTICS_ID") + "/"
                + item.getStringExtra("STATISTICS_NAME"));
    }

    @Test
    public void countSumsTheColoursDrillsIntoARowAndOpensAColoursHouses() throws Exception {
        // The reply is keyed by orgCode; the colours add up to 1 + 3 + 2 = 6, with 5 bound and 40
        // checked in.
        backend.answer("200005", "{\"331002001\":{\"name\":\"白云街道\",\"color_0\":1,\"color_1\":3,\"color_4\":2,\"bindcount\":5,\"qbrzcount\":40}}");
        ActivityCount screen = Robolectric.buildActivity(ActivityCount.class).setup().get();
        waitFor(screen, "区域", "白云街道", "6", "3", "5", "40");
        // The top-level request carries userid and userType.
        sent("200005", "{\"orgCode\":\"331002\",\"userid\":\"U1\",\"userType\":\"5\"}");

        backend.answer("200005", "{\"331002001001001\":{\"name\":\"东山社区\",\"color_1\":2}}");
        TableLayout table = (TableLayout) screen.findViewById(R.id.tab_count);
        // Row 0 is the 区域 header, so row 1 is 白云街道 and clicking the whole row drills in.
        table.getChildAt(1).performClick();
        waitFor(screen, "东山社区");
        // The drill request omits userType.
        sent("200005", "{\"orgCode\":\"331002001\",\"userid\":\"U1\"}");

        ((TableRow) table.getChildAt(1)).findViewById(R.id.tv_color_1).performClick();
        // The tv_color_1 cell opens the houses with colorLevel 1 and that row's code.
        Intent houses = opens(ActivityHouseListView.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("1/331002001001001", houses.getStringExtra("colorLevel") + "/" + houses.getStringExtra("code"));
        backend.answer("400001", "{\"data\":[{\"id\":\"H1\",\"address\":\"东海路12号\"}]}");
        // The house list screen passes colorLevel on to 400001.
        waitFor(Robolectric.buildActivity(ActivityHouseListView.class, houses).setup().get(), "东海路12号");
        assertTrue(backend.server.lastRequest("400001").data.contains("\"colorLevel\":\"1\""));
    }

    @Test
    public void houseCountSteppedBackOpensABottomRowWithItsOwnLevelsExtras() throws Exception {
        // The top-level reply mixes a street-level row and a community-level row.
        backend.answer("200010", "[{\"orgCode\":\"331002001\",\"areaName\":\"白云街道\"},"
                + "{\"orgCode\":\"331002001001001\",\"areaName\":\"东山社区\"},{\"areaName\":\"合计\"}]");
        list.onHouseCountEvent(null);
        HouseCountActivity screen = started(list, HouseCountActivity.class);
        waitFor(screen, "白云街道", "东山社区");
        backend.answer("200008", "[{\"orgCode\":\"331002001001002\",\"orgName\":\"西山社区\"},{\"orgName\":\"合计\"}]");
        // Column 4 of the street row drills through 200008.
        tap(screen, R.id.tb_count, 1, 4);
        waitFor(screen, "西山社区");

        screen.onBackEvent(null);
        // After stepping back, the community row's column 2 opens houses with its own extras:
        // code, colorLevel 1 and no isZero.
        Intent houses = opens(ActivityHouseListView.class, tap(screen, R.id.tb_count, 2, 2));
        assertEquals(Arrays.asList("331002001001001", "1", null), Arrays.asList(houses.getStringExtra("code"),
                houses.getStringExtra("colorLevel"), houses.getStringExtra("isZero")));
    }
}
