/*
 * Drives the add-rental-house screen end to end against the local server. logIn stores a user
 * whose orgCode 331002 names the district and caches the category lists the form offers.
 * launchAndLoadOrgs answers the area list request and waits until the screen has stored it and
 * shows the district. The tests then pick a town and community through the screen's dialogs, fill
 * fields through EditTextLinearLayout.setText, and submit. One test checks the whole request and
 * the reset form, one walks the validation messages in order, and one checks that the next house
 * gets fresh rooms and only the feature clicked.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.User;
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
import java.util.Arrays;
import java.util.Map;

/** Adding a rental house (新增出租房). The user's organisation code names the district 椒江区. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHouseCollectingTest {
    @Rule
    public Backend backend = new Backend();

    /** City, district 椒江区 (331002), two towns with one community each, as the server lists them. */
    private static final String ORGS = "[{\"id\":\"R\",\"pid\":\"0\",\"name\":\"台州市\",\"code\":\"3310\"},"
            + "{\"id\":\"D\",\"pid\":\"R\",\"name\":\"椒江区\",\"code\":\"331002\"},"
            + "{\"id\":\"T1\",\"pid\":\"D\",\"name\":\"白云街道\",\"code\":\"331002001\"},"
            + "{\"id\":\"T2\",\"pid\":\"D\",\"name\":\"海门街道\",\"code\":\"331002002\"},"
            + "{\"id\":\"C1\",\"pid\":\"T1\",\"name\":\"东山社区\",\"code\":\"331002001001\"},"
            + "{\"id\":\"C2\",\"pid\":\"T2\",\"name\":\"西门社区\",\"code\":\"331002002001\"}]";
    /**
     * Keys of the system properties "standin.location.<key>" that fix the position the screen
     * reads; the first test sets them in this order, and clearLocation removes them so that later
     * tests see none.
     */
    private static final String[] LOCATION = {"lat", "lng", "street", "streetNumber"};

    @Before
    public void logIn() {
        // Any plain activity serves as the Context for storing the user and the category list.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(any, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\",\"orgCode\":\"331002\"}", Userdata.class));
        // One configuration item (空调, F1), two house structures (S1, S2), one building type (B1)
        // and two house attributes (A1, A2); the picks below choose them by position in this
        // order.
        CommonInfo.updateCommonSortInfo(any, "[{\"type\":\"configuration\",\"id\":\"F1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},"
                + "{\"type\":\"housestructure\",\"code\":\"S1\",\"name\":\"砖混\"},{\"type\":\"housestructure\",\"code\":\"S2\",\"name\":\"框架\"},"
                + "{\"type\":\"buildtype\",\"code\":\"B1\",\"name\":\"住宅楼\"},"
                + "{\"type\":\"houseattr\",\"code\":\"A1\",\"name\":\"沿街\"},{\"type\":\"houseattr\",\"code\":\"A2\",\"name\":\"群租\"}]");
    }

    @After
    public void clearLocation() {
        for (String key : LOCATION) {
            System.clearProperty("standin.location." + key);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; unlike
     * Backend.texts it does not skip hidden views, and it returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the row at index in the list of the dialog opened last, so it must follow the
     * handler_* call that opened that dialog.
     */
    private static void pick(int index) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(index).performClick();
    }

    /**
     * Sets the text directly, with no key events, through the form's own field layout.
     */
    private static void fill(Activity screen, int id, String text) {
        ((EditTextLinearLayout) screen.findViewById(id)).setText(text);
    }

    /** Opens the screen with no cached area list; it fetches the list (200028) and then offers its towns. */
    private ActivityHouseCollecting launchAndLoadOrgs() throws Exception {
        // Answered before the screen is built, because the area list is requested while the screen
        // starts.
        backend.answer("200028", ORGS);
        ActivityHouseCollecting screen = Robolectric.buildActivity(ActivityHouseCollecting.class).setup().get();
        // Loops until the fetched areas are stored, so that the town dialog has entries.
        Backend.waitUntil(() -> !CommonInfo.getOrgList(screen).isEmpty());
        // 椒江区 is the area whose code 331002 equals the user's orgCode.
        assertEquals("椒江区", ((TextView) screen.findViewById(R.id.tv_location)).getText().toString());
        return screen;
    }

    @Test
    public void collectsTheHouseWithItsPlaceRoomsFeaturesAndPicture() throws Exception {
        // Paired with LOCATION by index: lat 28.68, lng 121.44, street 东海路, number 12号; street and
        // number show joined as 东海路12号 and end the sent address.
        String[] fix = {"28.68", "121.44", "东海路", "12号"};
        for (int i = 0; i < LOCATION.length; i++) {
            System.setProperty("standin.location." + LOCATION[i], fix[i]);
        }
        ActivityHouseCollecting screen = launchAndLoadOrgs();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("新增出租房", "东海路12号", "空调", "沿街", "群租")));

        // The town list holds the district's children in ORGS order, so index 1 is 海门街道; its one
        // community 西门社区 is then index 0, which is sent as area C2.
        screen.handler_town(null);
        pick(1);
        screen.handler_area(null);
        pick(0);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("海门街道", "西门社区")));
        fill(screen, R.id.my_name, "王大明");
        fill(screen, R.id.my_mobile, "13900000002");
        fill(screen, R.id.my_price, "800");
        fill(screen, R.id.my_maxprice, "1200");
        fill(screen, R.id.my_bed, "8");
        fill(screen, R.id.my_rentbrbed, "5");
        // two floors give rooms 101 to 210
        fill(screen, R.id.my_floor, "2");
        View rooms = screen.findViewById(R.id.ll_room);
        assertNotNull(find(rooms, "210"));
        // The two rooms clicked are sent as roomarray "101,202," with room "2".
        find(rooms, "101").performClick();
        find(rooms, "202").performClick();
        // Index 1 of the structures is 框架 (S2), and index 0 of the building types is 住宅楼 (B1),
        // following the order logIn cached them in.
        screen.handler_housestructure(null);
        pick(1);
        screen.handler_buildtype(null);
        pick(0);
        ((View) find(screen.findViewById(R.id.ll_structure), "空调").getParent()).performClick();
        // Marks 群租, which is sent as houseAttr A2.
        find(screen.findViewById(R.id.fl_house_type), "群租").performClick();
        // The car park dialog's option tagged "1" is sent as isHaveChargeArea "1" and shown as 有.
        screen.onCarParkEvent(null);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("1").performClick();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("框架", "住宅楼", "有")));

        // A real JPEG in the app's cache folder, for the album answer to hand back.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "house.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        GridView photos = (GridView) screen.findViewById(R.id.mFlowGridView);
        // Cell 0 of the photo grid opens the photo sheet that pickFromAlbum then taps.
        photos.performItemClick(null, 0, 0);
        IntentForResult album = Backend.pickFromAlbum(screen, picture);
        assertEquals(ActivityAlbumSelect.class.getName(), album.intent.getComponent().getClassName());

        // The upload answer (000003) becomes the fileList of the collect request (900001); the
        // collect answer is an empty JSON string.
        backend.answer("000003", "{\"id\":\"P9\",\"url\":\"upload/house.jpg\"}");
        backend.answer("900001", "\"\"");
        screen.handler_submit(null);
        // Waits up to ten seconds for the success toast, which follows the upload and the collect
        // reply.
        Backend.waitUntil(() -> "采集成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(backend.server.lastRequest("000003").file);
        // Only the expected keys are compared, so extra fields in the request do not fail the
        // test. The address joins district, town, community and street, and configurateOption
        // lists ids each followed by a comma.
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("900001").data).getAsJsonObject();
        JsonObject expected = JsonParser.parseString("{\"area\":\"C2\",\"addUser\":\"U1\",\"updateUser\":\"U1\",\"houseOwner\":\"王大明\","
                + "\"mobile\":\"13900000002\",\"addOrgCode\":\"O1\",\"address\":\"椒江区海门街道西门社区东海路12号\",\"lat\":\"28.68\","
                + "\"lng\":\"121.44\",\"bedNum\":\"8\",\"rentBedNum\":\"5\",\"buildType\":\"B1\",\"floor\":\"2\",\"room\":\"2\","
                + "\"price\":\"800\",\"maxprice\":\"1200\",\"configurateOption\":\"F1,\",\"houseStructure\":\"S2\",\"isHaveChargeArea\":\"1\","
                + "\"houseAttr\":\"A2\",\"roomarray\":\"101,202,\",\"fileList\":[{\"id\":\"P9\",\"url\":\"upload/house.jpg\"}]}").getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : expected.entrySet()) {
            assertEquals(entry.getKey(), entry.getValue(), sent.get(entry.getKey()));
        }
        // the form is cleared for the next house; the place stays
        assertNull(find(rooms, "101"));
        // The owner name is emptied after success.
        assertFalse(Backend.texts(screen).contains("王大明"));
        // The picked picture is gone from the grid, leaving one cell.
        assertEquals(1, photos.getAdapter().getCount());
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("海门街道", "西门社区")));
        // Success keeps the screen open for the next house.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void checksTheFormAndSendsNothing() throws Exception {
        ActivityHouseCollecting screen = launchAndLoadOrgs();
        // With no community chosen, submit stops at this check before looking at any field.
        screen.handler_submit(null);
        assertEquals("请选择社区（村）", ShadowToast.getTextOfLatestToast());
        screen.handler_town(null);
        pick(0);
        screen.handler_area(null);
        pick(0);
        // Rows run in order and fields keep their text, so each message names the next field that
        // is missing or bad. For example, price 12345678.9 gets the too-large message, then 800
        // passes and the check moves on to floors; a blank max price passes. The row with null
        // submits nothing, and floor 100 then gets the over-100 message.
        String[][] cases = {
                // field, text, message after it (null: no submit)
                {"my_address", "", "请填写详细地址"},
                {"my_address", "东海路12号", "请填写房东姓名"},
                {"my_name", "王大明", "请填写房东手机号码"},
                {"my_mobile", "13900000002", "请填写价格"},
                {"my_price", "12345678.9", "价格过大请重新填写价格!"},
                {"my_price", "800", "请填写楼层数"},
                {"my_maxprice", "12345678.9", "价格过大请重新填写价格!"},
                {"my_maxprice", "", "请填写楼层数"},
                {"my_floor", "2", "请填写床位数"},
                {"my_bed", "8张", "床位数请填写数字"},
                {"my_bed", "8", "请填写可租床位数"},
                {"my_rentbrbed", "五", "可租床位数请填写数字"},
                {"my_rentbrbed", "5", null},
                {"my_floor", "100", "楼层数不能大于100"},
        };
        for (String[] c : cases) {
            // Looks up the view id by field name through reflection on R.id.
            fill(screen, R.id.class.getField(c[0]).getInt(null), c[1]);
            if (c[2] != null) {
                screen.handler_submit(null);
                // The failure message names the row's field and text.
                assertEquals(c[0] + " " + c[1], c[2], ShadowToast.getTextOfLatestToast());
            }
        }
        // Gives any request a wrongly started submit might send time to reach the server before
        // the check.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("900001"));
    }

    @Test
    public void theNextHouseGetsItsRoomsAndOnlyTheFeatureChosen() throws Exception {
        // 沿街 is part of 沿街房
        CommonInfo.updateCommonSortInfo(Robolectric.buildActivity(Activity.class).setup().get(),
                "[{\"type\":\"configuration\",\"id\":\"F1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},"
                + "{\"type\":\"housestructure\",\"code\":\"S1\",\"name\":\"砖混\"},{\"type\":\"buildtype\",\"code\":\"B1\",\"name\":\"住宅楼\"},"
                + "{\"type\":\"houseattr\",\"code\":\"A1\",\"name\":\"沿街\"},{\"type\":\"houseattr\",\"code\":\"A3\",\"name\":\"沿街房\"}]");
        // Launched after the replaced list, so the screen offers both 沿街 and 沿街房.
        ActivityHouseCollecting screen = launchAndLoadOrgs();
        screen.handler_town(null);
        pick(0);
        screen.handler_area(null);
        pick(0);
        fill(screen, R.id.my_address, "东海路12号");
        fill(screen, R.id.my_name, "王大明");
        fill(screen, R.id.my_mobile, "13900000002");
        fill(screen, R.id.my_price, "800");
        // One floor is enough for the form; no room is picked.
        fill(screen, R.id.my_floor, "1");
        fill(screen, R.id.my_bed, "8");
        fill(screen, R.id.my_rentbrbed, "5");
        // Only 沿街房 is clicked; the sent houseAttr must be A3, not A1, whose name it contains.
        find(screen.findViewById(R.id.fl_house_type), "沿街房").performClick();
        backend.answer("900001", "\"\"");
        screen.handler_submit(null);
        Backend.waitUntil(() -> "采集成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A3", JsonParser.parseString(backend.server.lastRequest("900001").data).getAsJsonObject().get("houseAttr").getAsString());

        // Entering the floor count again after the form reset rebuilds room 101.
        fill(screen, R.id.my_floor, "1");
        assertNotNull(find(screen.findViewById(R.id.ll_room), "101"));
    }
}
