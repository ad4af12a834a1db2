/*
 * Drives RoomInfoActivity under Robolectric, both adding a new room and editing an existing one.
 * Backend calls are answered through the Backend rule, and the JSON each call carried is checked.
 * Every test starts from the cached code lists and the logged-in user written by the @Before
 * method. It launches the screen with launch, fills fields through type, and picks list rows
 * through pick and facility cells through facility, then submits and waits for the screen to
 * finish. Adding uploads each new picture through 000003 before saving through 300007. Editing
 * deletes a stored picture through 000004, and the edit test checks that nothing was uploaded.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.Constant;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

/** 房间添加 / 房间信息修改 (RoomInfoActivity), opened from the house and room screens for result 66. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoTest {
    /**
     * answer and error register replies by call code. server.lastRequest gives back what the
     * screen sent for a code, and the tests expect null when no such call was made.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Runs before each test, so the screen finds its facility, decoration and lease-type lists and
     * a type-1 user when it is created. Facility cells follow the order given here, so C1 is cell
     * 0 and C2 is cell 1.
     */
    @Before
    public void cachedListsAndUser() {
        // The lists the screen reads from the code-list cache (the configuration spell names a drawable).
        RuntimeEnvironment.getApplication().getSharedPreferences("commonInfo", Context.MODE_PRIVATE).edit()
                .putString("commonSort", "[{\"type\":\"configuration\",\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},"
                        + "{\"type\":\"configuration\",\"id\":\"C2\",\"name\":\"冰箱\",\"spell\":\"bg_btn_blue\"},"
                        + "{\"type\":\"decoration\",\"code\":\"d1\",\"name\":\"简装\"},{\"type\":\"decoration\",\"code\":\"d2\",\"name\":\"精装\"},"
                        + "{\"type\":\"leaseType\",\"code\":\"l1\",\"name\":\"整租\"},{\"type\":\"leaseType\",\"code\":\"l2\",\"name\":\"合租\"}]")
                .commit();
        // The id U1 is what the save request carries as addUser and updateUser.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userType\":1,\"id\":\"U1\"}", UserBean.class));
    }

    /**
     * Location properties set by one test are removed so the next test does not send them.
     */
    @After
    public void clearLocation() {
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    /**
     * setup() runs onCreate through onResume, so the cached lists are drawn before any assertion.
     * A null room means an add; otherwise the room goes in the data extra and the form opens
     * pre-filled.
     */
    private RoomInfoActivity launch(String title, RoomDetailBean room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomInfoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("houseId", "H1");
        if (room != null) {
            // The cast selects the Serializable overload of putExtra.
            intent.putExtra("data", (Serializable) room);
        }
        return Robolectric.buildActivity(RoomInfoActivity.class, intent).setup().get();
    }

    /**
     * Form fields are EditTextLinearLayout wrappers, so text is set through that class.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditTextLinearLayout) screen.findViewById(id)).setText(text);
    }

    /** The facility cell at index (rows of four) in ll_structure. */
    private static ViewGroup facility(Activity screen, int index) {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.ll_structure);
        // Index 5, for example, is row 1 (5 / 4), cell 1 (5 % 4). Index 1, used below, is the
        // second cell of the first row, the C2 facility.
        return (ViewGroup) ((ViewGroup) rows.getChildAt(index / 4)).getChildAt(index % 4);
    }

    /** Taps row index of the list dialog the screen has just shown. */
    private static void pick(int index) {
        // Relies on the dialog opened by the handler just called being the latest one. Rows are
        // children of ll_list_item in list order, so index 1 is the second code, d2 or l2.
        Dialog list = ShadowDialog.getLatestDialog();
        ((ViewGroup) list.findViewById(R.id.ll_list_item)).getChildAt(index).performClick();
    }

    /**
     * Location comes from system properties. Two new pictures are uploaded through 000003, then
     * one 300007 save carries the ids they got back.
     */
    @Test
    public void addsARoomWithItsChoicesAndANewPicture() throws Exception {
        System.setProperty("standin.location.lat", "30.5");
        System.setProperty("standin.location.lng", "120.25");
        // Every upload gets this same reply, so both new pictures end up as identical F9 entries
        // in fileList.
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/room.jpg\"}");
        backend.answer("300007", "{}");
        RoomInfoActivity screen = launch("房间添加", null);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("房间添加", "空调", "冰箱")));

        type(screen, R.id.my_roomNum, "302");
        type(screen, R.id.my_roomGalleryFul, "2");
        type(screen, R.id.my_roomSize, "20");
        type(screen, R.id.my_price, "800");
        screen.handler_decoration(null);
        // Picks 精装, code d2, which the save sends as decoration.
        pick(1);
        screen.handler_leaseType(null);
        pick(1);
        // Tapping a cell checks its CheckedTextView. Checked ids are sent each followed by a
        // comma, giving C2, for this one cell.
        facility(screen, 1).performClick();
        assertTrue(((CheckedTextView) facility(screen, 1).findViewById(R.id.name)).isChecked());
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("精装", "合租")));

        // A photo: the cell after the pictures, "拍照", the camera, then the crop screen's file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera file is written under the parent of Constant.SDCARD_BASE_PATH, which has to
        // count as mounted external storage before the camera option is tapped.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        GridView photos = (GridView) screen.findViewById(R.id.mFlowGridView);
        // With no pictures the grid holds only the add cell, at position 0; tapping it opens the
        // popup sheet.
        photos.performItemClick(null, 0, 0);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.btn_media_camera_photo).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // takePicture fulfils the camera request, after which the screen starts ImageCropActivity.
        // The crop result's path extra adds one picture, so the grid holds 2: the picture plus the
        // add cell.
        File picture = Backend.takePicture(screen, camera);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        assertEquals(2, photos.getAdapter().getCount());

        // And one from the album, which answers 71 with the picked files.
        photos.performItemClick(null, 1, 1);
        // The add cell has moved to position 1, which is tapped just above. The album result adds
        // the picked file and the grid grows to 3.
        IntentForResult album = Backend.pickFromAlbum(screen, picture);
        assertEquals(ActivityAlbumSelect.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(3, photos.getAdapter().getCount());

        // Saving runs in the background: both pictures upload, then 300007 is sent, then the
        // screen finishes with result 66.
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        assertNotNull(backend.server.lastRequest("000003").file);
        // roomSize and price go out as numbers while roomNum and roomGalleryFul stay strings. lat
        // and lng are the property strings, and roomCheckInNum is 0 for a new room.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"roomNum\":\"302\",\"roomGalleryFul\":\"2\",\"roomSize\":20,"
                + "\"price\":800,\"decoration\":\"d2\",\"leaseType\":\"l2\",\"configurateOption\":\"C2,\",\"addUser\":\"U1\","
                + "\"updateUser\":\"U1\",\"fileList\":[{\"id\":\"F9\",\"url\":\"upload/room.jpg\"},"
                + "{\"id\":\"F9\",\"url\":\"upload/room.jpg\"}],\"lat\":\"30.5\","
                + "\"lng\":\"120.25\",\"roomCheckInNum\":0}"), JsonParser.parseString(backend.server.lastRequest("300007").data));
        assertEquals(66, shadowOf(screen).getResultCode());
    }

    /**
     * The data extra pre-fills the form. A stored picture is deleted on the server at once, and
     * the save sends the edited room without a file list.
     */
    @Test
    public void editsARoomAndDeletesItsStoredPicture() throws Exception {
        backend.answer("000004", "{}");
        backend.answer("300007", "{}");
        RoomInfoActivity screen = launch("房间信息修改", new Gson().fromJson("{\"id\":\"R1\",\"houseId\":\"H1\","
                + "\"roomNum\":\"101\",\"roomGalleryFul\":\"3\",\"roomSize\":18,\"price\":650,\"decoration\":\"d1\","
                + "\"leaseType\":\"l1\",\"configurateOption\":\"C1,\",\"photoList\":[{\"id\":\"F1\",\"url\":\"upload/a.jpg\"}]}",
                RoomDetailBean.class));
        // The stored codes d1 and l1 are shown by their names, and C1, in configurateOption leaves
        // facility cell 0 checked.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("房间信息修改", "101", "3", "18", "650", "简装", "整租")));
        assertTrue(((CheckedTextView) facility(screen, 0).findViewById(R.id.name)).isChecked());

        GridView photos = (GridView) screen.findViewById(R.id.mFlowGridView);
        // handler_enter confirms the deletion. 000004 receives the picture's id F1, and the grid
        // drops to the add cell alone.
        photos.getChildAt(0).findViewById(R.id.iv_item_pic_del).performClick();
        screen.handler_enter(null);
        Backend.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("F1", JsonParser.parseString(backend.server.lastRequest("000004").data).getAsJsonObject().get("id").getAsString());
        assertEquals(1, photos.getAdapter().getCount());

        type(screen, R.id.my_price, "700");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        // An edit keeps id R1 and resends the unchanged configurateOption. It sets only
        // updateUser, and sends no fileList once no picture is left.
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("300007").data).getAsJsonObject();
        assertEquals("R1", sent.get("id").getAsString());
        assertEquals(700, sent.get("price").getAsInt());
        assertEquals("C1,", sent.get("configurateOption").getAsString());
        assertFalse(sent.has("addUser"));
        assertFalse(sent.has("fileList"));
        assertEquals("U1", sent.get("updateUser").getAsString());
        assertNull(backend.server.lastRequest("000003"));
        assertEquals(66, shadowOf(screen).getResultCode());
    }

    /**
     * A rejected save must not drop the stored picture from what it sends, so the second attempt
     * still carries F1 in fileList.
     */
    @Test
    public void aSaveRetriedAfterARejectionKeepsTheStoredPicture() throws Exception {
        // 300007 fails with this message, which the screen shows as a toast while staying open.
        backend.error("300007", "房间号重复");
        RoomInfoActivity screen = launch("房间信息修改", new Gson().fromJson("{\"id\":\"R1\",\"houseId\":\"H1\",\"roomNum\":\"101\","
                + "\"roomGalleryFul\":\"3\",\"photoList\":[{\"id\":\"F1\",\"url\":\"upload/a.jpg\"}]}", RoomDetailBean.class));
        screen.handler_submit(null);
        Backend.waitUntil(() -> "房间号重复".equals(ShadowToast.getTextOfLatestToast()));

        backend.answer("300007", "{}");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals(JsonParser.parseString("[{\"id\":\"F1\",\"url\":\"upload/a.jpg\"}]"),
                JsonParser.parseString(backend.server.lastRequest("300007").data).getAsJsonObject().get("fileList"));
    }

    /**
     * Checks run in order: room number, then capacity, then the price size. Each failure shows a
     * toast and sends nothing.
     */
    @Test
    public void requiredFieldsAndAnOversizedPriceAreNotSent() {
        RoomInfoActivity screen = launch("房间添加", null);

        screen.handler_submit(null);
        assertEquals("请填写房间号", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.my_roomNum, "302");
        screen.handler_submit(null);
        assertEquals("请填写可住人数", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.my_roomGalleryFul, "2");
        // A ten-digit price fails the size check even with both required fields filled.
        type(screen, R.id.my_price, "1234567890");
        screen.handler_submit(null);
        assertEquals("价格过大请重新填写价格!", ShadowToast.getTextOfLatestToast());

        // No save request may have been made by any of the three attempts.
        assertNull(backend.server.lastRequest("300007"));
    }
}
