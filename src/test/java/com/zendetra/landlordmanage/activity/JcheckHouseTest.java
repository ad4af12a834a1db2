/*
 * Robolectric tests for the four house-check screens: add, people, universal and info. Each test
 * first sets the reply the backend rule gives for a request code. It then builds the screen, waits
 * for the background load to show, and drives the screen's handler methods the way a user would.
 * Finally it compares the JSON body last sent for a code with the expected one. The @Before step
 * stores a logged-in user whose org code the add screen starts from, and the @After step clears
 * the location properties that the first add test sets.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.After;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JcheckHouseTest {
    /**
     * Each test gets its own rule. answer(code, json) sets a reply and error(code, msg) sets a
     * failure for a request code. server.lastRequest(code) gives the last request sent with that
     * code, or null when none was sent.
     */
    @Rule
    public Backend backend = new Backend();

    /** City, district (椒江区 = 331002), two towns with one community each; the user belongs to 东山社区. */
    private static final String ORGS = "[{\"id\":\"R\",\"pid\":\"0\",\"name\":\"台州市\",\"code\":\"3310\"},"
            + "{\"id\":\"D\",\"pid\":\"R\",\"name\":\"椒江区\",\"code\":\"331002\"},"
            + "{\"id\":\"T1\",\"pid\":\"D\",\"name\":\"白云街道\",\"code\":\"331002001\"},"
            + "{\"id\":\"T2\",\"pid\":\"D\",\"name\":\"海门街道\",\"code\":\"331002002\"},"
            + "{\"id\":\"C1\",\"pid\":\"T1\",\"name\":\"东山社区\",\"code\":\"331002001001\"},"
            + "{\"id\":\"C2\",\"pid\":\"T2\",\"name\":\"西门社区\",\"code\":\"331002002001\"}]";
    /**
     * Suffixes of the system properties that give the add screen its position. Their order matches
     * the value array in the first test, index by index.
     */
    private static final String[] LOCATION = {"lat", "lng", "city", "district", "street", "streetNumber"};

    /**
     * The stored org code equals the code of community C1, so the add screen starts on that
     * community and its town. A bare Activity is built only to have a Context for the shared
     * preferences.
     */
    @Before
    public void logIn() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson(
                "{\"userid\":\"U1\",\"orgId\":\"O1\",\"orgCode\":\"331002001001\"}", Userdata.class));
    }

    /**
     * Every location property is cleared, so a position set by one test does not reach the next
     * test that builds the add screen.
     */
    @After
    public void clearLocation() {
        for (String key : LOCATION) {
            System.clearProperty("standin.location." + key);
        }
    }

    /**
     * Extras shared by the people, universal and info screens. The house id comes back as houseId
     * in each submitted body, and the address is shown on the screen.
     */
    private static Intent intent(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("houseId", "H1");
        intent.putExtra("address", "东海路12号");
        return intent;
    }

    /** Taps row index of the list dialog the screen shows now. */
    private static void pick(int index) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(index).performClick();
    }

    /**
     * The id must belong to an EditTextLinearLayout, because the text goes through that wrapper
     * and not through a raw EditText; any other view fails the cast.
     */
    private static void fill(Activity screen, int id, String text) {
        ((EditTextLinearLayout) screen.findViewById(id)).setText(text);
    }

    /** The item rows that the check screens add to ll_item. */
    private static ViewGroup row(Activity screen, int index) {
        // Row indexes follow the order in which the items arrived from the server, so row 0 is the
        // first item of the reply.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_item)).getChildAt(index);
    }

    /**
     * Parsed trees are compared, so key order and spacing in the sent body do not matter.
     */
    private static void assertJson(String expected, String actual) {
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
    }

    @Test
    public void addLocatesTheUsersCommunityAndCreatesTheHouse() throws Exception {
        // The values line up with LOCATION index by index. City and district are joined into the
        // region text, and street and number are joined into the address shown.
        String[] fix = {"28.68", "121.44", "台州市", "椒江区", "东海路", "12号"};
        for (int i = 0; i < LOCATION.length; i++) {
            System.setProperty("standin.location." + LOCATION[i], fix[i]);
        }
        // The 200003 reply is the organisation tree: one city, district D, towns T1 and T2, and
        // one community under each. The empty-string reply to 002007 leads to the success toast.
        backend.answer("200003", ORGS);
        backend.answer("002007", "\"\"");
        ActivityJcheckHouseAddSub screen = Robolectric.buildActivity(ActivityJcheckHouseAddSub.class).setup().get();
        // The org list is stored by a background request. Waiting for it ensures the town and
        // community dialogs have entries before anything is picked.
        Backend.waitUntil(() -> !CommonInfo.getOrgList(screen).isEmpty());
        // One second of main-looper time lets UI work the screen posted run before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("台州市椒江区", "白云街道", "东山社区", "东海路12号")));
        // Under district D the town dialog lists T1 then T2. Index 1 switches to T2, and the
        // community of the old town then disappears from the screen.
        screen.handler_town(null);
        pick(1);
        assertFalse(Backend.texts(screen).contains("东山社区"));
        // With T2 chosen, the community dialog holds only C2, so index 0 makes C2 the value sent
        // as houseareaid.
        screen.handler_area(null);
        pick(0);
        fill(screen, R.id.my_name, "张三");
        fill(screen, R.id.my_mobile, "13800000001");
        screen.handler_submit(null);

        Backend.waitUntil(screen::isFinishing);
        assertEquals("检查成功！", ShadowToast.getTextOfLatestToast());
        // The sent address is built as district, town and community names followed by the located
        // street and number. npeoplenum goes as 0 on this screen.
        assertJson("{\"houseareaid\":\"C2\",\"ownername\":\"张三\",\"mobile\":\"13800000001\",\"npeoplenum\":0,"
                + "\"address\":\"椒江区海门街道西门社区东海路12号\"}", backend.server.lastRequest("002007").data);
    }

    @Test
    public void addNeedsACommunityAndAnAddress() throws Exception {
        // No location properties are set here, so the screen has no position when it starts.
        backend.answer("200003", ORGS);
        ActivityJcheckHouseAddSub screen = Robolectric.buildActivity(ActivityJcheckHouseAddSub.class).setup().get();
        Backend.waitUntil(() -> !CommonInfo.getOrgList(screen).isEmpty());

        // With no position, the town picker only says that locating is still running, and submit
        // stops at the missing community.
        screen.handler_town(null);
        assertEquals("正在定位置中...", ShadowToast.getTextOfLatestToast());
        screen.handler_submit(null);
        assertEquals("请选择社区（村）", ShadowToast.getTextOfLatestToast());

        // A place picked on the map gives the district, so the user's town and community.
        screen.handler_location(null);
        // The map screen is started for a result. It is answered with result code 65 and extras
        // for city, district and street, but no street number.
        IntentForResult map = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityLocation.class.getName(), map.intent.getComponent().getClassName());
        Intent picked = new Intent();
        picked.putExtra("city", "台州市");
        picked.putExtra("district", "椒江区");
        picked.putExtra("street", "东海路");
        shadowOf(screen).receiveResult(map.intent, 65, picked);
        // The picked district leads back to the logged-in user's town and community, and the
        // street alone fills the address.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("台州市椒江区", "白云街道", "东山社区", "东海路")));
        // The address is emptied after a community is known, so this submit reaches the address
        // check that follows the community check.
        fill(screen, R.id.my_address, "");
        screen.handler_submit(null);
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());

        // Neither refused submit produced a request.
        assertNull(backend.server.lastRequest("002007"));
    }

    @Test
    public void peopleSearchesTheTenantsAndSubmitsTheHeadcount() throws Exception {
        // The first 600301 reply fills the tenant list. The room shows with a suffix added, and
        // the check-in date shows without its time part.
        backend.answer("600301", "{\"data\":[{\"name\":\"王五\",\"roomNum\":\"101\",\"checkinDate\":\"2024-03-01 09:30:00\"}]}");
        backend.answer("002002", "\"\"");
        Intent intent = intent(ActivityJcheckHousePeopleSub.class);
        // The headcount extra is passed as a string and is shown unchanged.
        intent.putExtra("lgtCheckInNum", "2");
        ActivityJcheckHousePeopleSub screen = Robolectric.buildActivity(ActivityJcheckHousePeopleSub.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("王五"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("2", "101房间", "2024-03-01")));

        // A new reply for the same code replaces the old one, so the searched list can be told
        // apart from the first load.
        backend.answer("600301", "{\"data\":[{\"name\":\"赵六\",\"roomNum\":\"102\",\"checkinDate\":\"2024-03-02 09:30:00\"}]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("赵六");
        // The search replaces the list rather than appending to it, and it sends houseId together
        // with the typed name.
        screen.handler_search(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("102房间"));
        assertFalse(Backend.texts(screen).contains("王五"));
        assertJson("{\"houseId\":\"H1\",\"name\":\"赵六\"}", backend.server.lastRequest("600301").data);

        // The typed headcount is sent as the number 3, not the string, under npeoplenum.
        fill(screen, R.id.my_checkinnum, "3");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // 69 is the result code the screen sets after a successful submit.
        assertEquals(69, shadowOf(screen).getResultCode());
        assertJson("{\"houseId\":\"H1\",\"npeoplenum\":3}", backend.server.lastRequest("002002").data);
    }

    @Test
    public void peopleHeadcountMustBeANumber() {
        // No replies are set, because validation must refuse both submits before any request goes
        // out.
        ActivityJcheckHousePeopleSub screen = Robolectric.buildActivity(ActivityJcheckHousePeopleSub.class,
                intent(ActivityJcheckHousePeopleSub.class)).setup().get();

        screen.handler_submit(null);
        assertEquals("请填写检查人数", ShadowToast.getTextOfLatestToast());
        // Text that contains a non-digit character gets a different message from an empty field.
        fill(screen, R.id.my_checkinnum, "3人");
        screen.handler_submit(null);
        assertEquals("请填写数字", ShadowToast.getTextOfLatestToast());

        assertNull(backend.server.lastRequest("002002"));
    }

    @Test
    public void universalSubmitsTheAnswers() throws Exception {
        // Each item in the 002004 reply becomes one row with yes and no buttons, in reply order.
        backend.answer("002004", "[{\"id\":\"A1\",\"content\":\"是否认识房东\"},{\"id\":\"A2\",\"content\":\"是否登记暂住\"}]");
        backend.answer("002003", "\"\"");
        ActivityJcheckHouseUniversalSub screen = Robolectric.buildActivity(ActivityJcheckHouseUniversalSub.class,
                intent(ActivityJcheckHouseUniversalSub.class)).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("是否登记暂住"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("用户熟悉度调查", "东海路12号", "是否认识房东")));

        // Only row 1 is set to no. Row 0 keeps its default, which is sent as result "1", while no
        // is sent as "0".
        row(screen, 1).findViewById(R.id.rb_no).performClick();
        screen.handler_submit(null);

        Backend.waitUntil(screen::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(69, shadowOf(screen).getResultCode());
        // Each answer goes back with its id and content unchanged, plus the result.
        assertJson("{\"houseId\":\"H1\",\"npeoplenum\":0,\"juiList\":[{\"id\":\"A1\",\"content\":\"是否认识房东\",\"result\":\"1\"},"
                + "{\"id\":\"A2\",\"content\":\"是否登记暂住\",\"result\":\"0\"}]}", backend.server.lastRequest("002003").data);
    }

    @Test
    public void universalSaysWhenTheSubmitFails() throws Exception {
        // Only the load is answered. The submit is then aimed at a server address where nothing
        // listens.
        backend.answer("002004", "[{\"id\":\"A1\",\"content\":\"是否认识房东\"}]");
        ActivityJcheckHouseUniversalSub screen = Robolectric.buildActivity(ActivityJcheckHouseUniversalSub.class,
                intent(ActivityJcheckHouseUniversalSub.class)).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("是否认识房东"));

        // No server answers at this address.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        screen.handler_submit(null);
        // On failure the loading dialog must be dismissed, and the screen must stay open rather
        // than finish.
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void infoUploadsTheItemsPicturesThenSubmitsTheItems() throws Exception {
        // A small red JPEG in the cache directory gives the album pick a real file to upload.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "door.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        backend.answer("002005", "[{\"id\":\"I1\",\"content\":\"门牌信息一致\"},{\"id\":\"I2\",\"content\":\"消防通道畅通\"}]");
        // The id and url from the 0000007 upload reply are copied into the fileList of the item
        // the picture belongs to.
        backend.answer("0000007", "{\"id\":\"F9\",\"url\":\"upload/door.jpg\"}");
        backend.answer("002006", "\"\"");
        ActivityJcheckHouseInfoSub screen = Robolectric.buildActivity(ActivityJcheckHouseInfoSub.class,
                intent(ActivityJcheckHouseInfoSub.class)).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("消防通道畅通"));

        // The first item's add cell, then the album, which returns the picked picture.
        GridView grid = (GridView) row(screen, 0).findViewById(R.id.mFlowGridView);
        // Cell 0 of a grid with no pictures is the add cell, and tapping it starts the album for a
        // result.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        IntentForResult album = Backend.pickFromAlbum(screen, picture);
        // The album is started with request code 71. After the pick the grid holds the picture
        // plus the add cell, which gives a count of 2.
        assertEquals(71, album.requestCode);
        assertEquals(2, grid.getAdapter().getCount());
        ((EditText) row(screen, 1).findViewById(R.id.et_remark)).setText("通道堆放杂物");
        row(screen, 1).findViewById(R.id.rb_no).performClick();

        // Submit is followed by handler_enter, the confirming step. Both calls are needed before
        // the upload and the item submit finish the screen.
        screen.handler_submit(null);
        screen.handler_enter(null);

        Backend.waitUntil(screen::isFinishing);
        assertEquals(69, shadowOf(screen).getResultCode());
        // The upload request carries the file itself.
        assertNotNull(backend.server.lastRequest("0000007").file);
        // An item with no picture still sends an empty fileList, and remark appears only on the
        // row where one was typed.
        assertJson("{\"houseId\":\"H1\",\"npeoplenum\":0,\"jhiList\":["
                + "{\"id\":\"I1\",\"content\":\"门牌信息一致\",\"result\":\"1\",\"fileList\":[{\"id\":\"F9\",\"url\":\"upload/door.jpg\"}]},"
                + "{\"id\":\"I2\",\"content\":\"消防通道畅通\",\"result\":\"0\",\"remark\":\"通道堆放杂物\",\"fileList\":[]}]}",
                backend.server.lastRequest("002006").data);
    }

    @Test
    public void infoSubmittedAgainAfterAFailureSendsEachPictureOnce() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "door.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        backend.answer("002005", "[{\"id\":\"I1\",\"content\":\"门牌信息一致\"}]");
        backend.answer("0000007", "{\"id\":\"F9\",\"url\":\"upload/door.jpg\"}");
        // The first round fails at 002006, and the server's message becomes the toast.
        backend.error("002006", "服务器繁忙");
        ActivityJcheckHouseInfoSub screen = Robolectric.buildActivity(ActivityJcheckHouseInfoSub.class,
                intent(ActivityJcheckHouseInfoSub.class)).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("门牌信息一致"));
        GridView grid = (GridView) row(screen, 0).findViewById(R.id.mFlowGridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Backend.pickFromAlbum(screen, picture);

        screen.handler_submit(null);
        screen.handler_enter(null);
        Backend.waitUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // The second round is answered. The picture uploaded in the first round must be attached
        // again without a new entry being added.
        backend.answer("002006", "\"\"");
        screen.handler_submit(null);
        screen.handler_enter(null);

        Backend.waitUntil(screen::isFinishing);
        // A single F9 entry in fileList shows that the retry did not attach the same picture
        // twice.
        assertJson("{\"houseId\":\"H1\",\"npeoplenum\":0,\"jhiList\":[{\"id\":\"I1\",\"content\":\"门牌信息一致\",\"result\":\"1\","
                + "\"fileList\":[{\"id\":\"F9\",\"url\":\"upload/door.jpg\"}]}]}", backend.server.lastRequest("002006").data);
    }
}
