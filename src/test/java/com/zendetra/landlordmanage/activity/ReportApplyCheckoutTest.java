/*
 * Exercises three screens that share a logged-in user stored by logIn and a faked server: the
 * problem report, the apply list and checkout. The report and checkout screens both pick a house
 * through the house list, which chooseHouse opens from the intent the screen started and whose
 * result it hands back. Report tests check the JSON sent on 700001 and how a failed send or upload
 * leaves the screen. Apply-list tests check ID-number validation and which applicant each approval
 * on 600102 names. Checkout tests check that the chosen record goes out on 600003.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ReportApplyCheckoutTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Runs before each test. A throwaway activity only serves as the context for storing the user,
     * whose userid and orgId later appear as addUser and addOrgId. The three location properties
     * give the latitude, longitude and address the report is expected to send.
     */
    @Before
    public void logIn() {
        User.setUserdateToSharedPreferences(Robolectric.buildActivity(Activity.class).setup().get(),
                new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
        System.setProperty("standin.location.lat", "28.68");
        System.setProperty("standin.location.lng", "121.44");
        System.setProperty("standin.location.address", "东海路12号附近");
    }

    /**
     * Cleared after each test so the location does not carry over into other tests in the same
     * JVM.
     */
    @After
    public void clearLocation() {
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
        System.clearProperty("standin.location.address");
    }

    /**
     * When nothing was sent on the code, lastRequest gives null and this throws. Call it only
     * after the request has been seen.
     */
    private JsonObject sent(String code) {
        return JsonParser.parseString(backend.server.lastRequest(code).data).getAsJsonObject();
    }

    /**
     * handler_apply reads which row was tapped from the view's tag, so a bare view with an Integer
     * tag acts as a tap on that row.
     */
    private static View tagged(int tag) {
        View v = new View(RuntimeEnvironment.getApplication());
        v.setTag(tag);
        return v;
    }

    /** Taps the one house on the list the screen opened, and hands the list's answer back to the screen. */
    private void chooseHouse(Activity screen, String house) throws Exception {
        // The screen must have started the house list for a result. Its intent is reused to build
        // the list, so the list gets the same extras.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityHouseListView.class.getName(), pick.getComponent().getClassName());
        // The list loads through 400001 and shows only the house given.
        backend.answer("400001", "{\"data\":[" + house + "]}");
        ActivityHouseListView houses = Robolectric.buildActivity(ActivityHouseListView.class, pick).setup().get();
        Backend.waitUntil(() -> Backend.texts(houses).contains("东海路12号"));
        ((ListView) houses.findViewById(R.id.house_list)).performItemClick(null, 1, 1);
        // The result code and intent the house list set are passed back as if the list had closed.
        shadowOf(screen).receiveResult(pick, shadowOf(houses).getResultCode(), shadowOf(houses).getResultIntent());
    }

    @Test
    public void reportsTheChosenHouseWithTextAndPlace() throws Exception {
        // An empty JSON string answers the report as a success.
        backend.answer("700001", "\"\"");
        ActivityProblemReport screen = Robolectric.buildActivity(ActivityProblemReport.class).setup().get();
        screen.handler_houselist(null);
        chooseHouse(screen, "{\"id\":\"H1\",\"address\":\"东海路12号\",\"houseOwner\":\"王房东\"}");
        // Choosing the house must show its owner on the report screen.
        assertTrue(Backend.texts(screen).contains("王房东"));

        ((EditText) screen.findViewById(R.id.et_content)).setText("楼道堆放杂物");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        // Besides the house, text and position, the body carries the user's org and id, plus the
        // fixed values isDiscipline "1" and status "0".
        assertEquals(JsonParser.parseString("{\"addOrgId\":\"O1\",\"addUser\":\"U1\",\"isDiscipline\":\"1\",\"status\":\"0\","
                        + "\"houseId\":\"H1\",\"content\":\"楼道堆放杂物\",\"lat\":\"28.68\",\"lng\":\"121.44\",\"location\":\"东海路12号附近\"}"),
                sent("700001"));
    }

    @Test
    public void aFailedReportLeavesThePictureOnceInTheGridAndTheRetrySendsItOnce() throws Exception {
        // The picture upload succeeds but the report itself fails the first time. This checks that
        // the retry does not add the picture a second time.
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/wall.jpg\"}");
        backend.error("700001", "请稍后再试");
        ActivityProblemReport screen = Robolectric.buildActivity(ActivityProblemReport.class).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        GridView pictures = (GridView) screen.findViewById(R.id.mFlowGridView);
        // With no picture yet, cell 0 is the add cell, and tapping it starts picking a picture.
        pictures.performItemClick(null, 0, 0);
        Backend.pickFromAlbum(screen, picture);
        screen.handler_submit(null);
        Backend.waitUntil(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the grid must still hold one picture plus the add cell, not a second
        // copy.
        assertEquals(2, pictures.getAdapter().getCount()); // the picture and the add cell

        backend.answer("700001", "\"\"");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        // The retry's fileList has exactly one entry.
        assertEquals(1, sent("700001").get("fileList").getAsJsonArray().size());
    }

    @Test
    public void aPictureThatFailsToUploadStopsTheReport() throws Exception {
        // The report itself would succeed; only the picture upload fails.
        backend.error("000003", "上传失败");
        backend.answer("700001", "\"\"");
        ActivityProblemReport screen = Robolectric.buildActivity(ActivityProblemReport.class).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ((GridView) screen.findViewById(R.id.mFlowGridView)).performItemClick(null, 0, 0);
        Backend.pickFromAlbum(screen, picture);
        screen.handler_submit(null);
        Backend.waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the upload failure the loading dialog must be closed, the report never sent, and
        // the screen left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(backend.server.lastRequest("700001"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void needsTextOrAPicture() throws Exception {
        ActivityProblemReport screen = Robolectric.buildActivity(ActivityProblemReport.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_content)).setText("  ");
        screen.handler_submit(null);
        assertEquals("请填写上报内容，或拍照！", ShadowToast.getTextOfLatestToast());
        // The short sleep gives any asynchronous send time to show up before asserting that none
        // was made.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("700001"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void applyListApprovesACheckInAfterCheckingTheIdNumber() throws Exception {
        // One pending check-in of type 0. Its row is expected to show the room as 入住申请：101房间 and
        // the tenant with a 租客： prefix.
        backend.answer("600001", "{\"data\":[{\"addDate\":\"2024-05-01 08:00:00\",\"type\":\"0\",\"typeName\":\"入住\",\"roomNum\":\"101\",\"name\":\"张三\","
                + "\"mobile\":\"13800000001\",\"address\":\"东海路12号\",\"checkinDate\":\"2024-05-01 08:00:00\"}]}");
        // The type and code extras become the type and orgCode of the 600001 query, which also
        // asks only for status 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityApplyList.class).putExtra("type", "0").putExtra("code", "C1");
        ActivityApplyList screen = Robolectric.buildActivity(ActivityApplyList.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("租客：张三"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("入住申请：101房间", "东海路12号")));
        assertEquals(JsonParser.parseString("{\"type\":\"0\",\"orgCode\":\"C1\",\"status\":\"0\"}"), sent("600001"));

        // Opens the first row's dialog, titled with that row's typeName.
        screen.handler_apply(tagged(0));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("入住申请", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        EditTextLinearLayout idCard = (EditTextLinearLayout) dialog.findViewById(R.id.my_idcard);
        // An empty ID number and a three-character one are refused with different messages before
        // anything is sent.
        idCard.setText("");
        screen.handler_checkin_yes(null);
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        idCard.setText("123");
        screen.handler_checkin_yes(null);
        assertEquals("身份证号码错误！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("600102"));

        backend.answer("600102", "\"\"");
        // An eighteen-character ID number ending in X passes the check.
        idCard.setText("11010519491231002X");
        screen.handler_checkin_yes(null);
        // An approved row must leave the list.
        Backend.waitUntil(() -> !Backend.texts(screen).contains("租客：张三"));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The audit body names the applicant, has status 1 and carries the ID number typed in the
        // dialog.
        JsonObject audit = sent("600102");
        assertEquals("张三/1/11010519491231002X", audit.get("name").getAsString() + "/" + audit.get("status").getAsString()
                + "/" + audit.get("idCard").getAsString());
    }

    @Test
    public void applyListSendsEachApplicantsOwnTypeAndDropsTheApprovedRow() throws Exception {
        // Two rows of the same type, both with ID numbers already filled, so no typing is needed.
        // Both server answers are set up front.
        backend.answer("600001", "{\"data\":[{\"type\":\"0\",\"name\":\"张三\",\"idCard\":\"11010519491231002X\"},"
                + "{\"type\":\"0\",\"name\":\"李四\",\"idCard\":\"11010519491231002X\"}]}");
        backend.answer("600102", "\"\"");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityApplyList.class).putExtra("type", "0");
        ActivityApplyList screen = Robolectric.buildActivity(ActivityApplyList.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("租客：李四"));

        // 张三 is approved as a landlord; 李四's dialog opens before that answer comes.
        screen.handler_apply(tagged(0));
        // Opens the people-type chooser and picks the option tagged "1", which must go out as
        // checkInType 1 for the first applicant.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_people_type).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("1").performClick();
        screen.handler_checkin_yes(null);
        // Waits at most about ten seconds, 500 tries of 20 ms, for the first approval to be sent.
        for (int i = 0; i < 500 && backend.server.lastRequest("600102") == null; i++) {
            Thread.sleep(20); // the answer waits: the main looper does not run meanwhile
        }
        // The second row's dialog is opened while the first reply is still pending. The reply must
        // still remove the first row, not the one whose dialog is now open.
        screen.handler_apply(tagged(1));
        Backend.waitUntil(() -> !Backend.texts(screen).contains("租客：张三"));
        assertTrue(Backend.texts(screen).contains("租客：李四"));
        // The first request named the first applicant with the chosen checkInType 1.
        assertEquals("张三/1", sent("600102").get("name").getAsString() + "/" + sent("600102").get("checkInType").getAsString());

        screen.handler_checkin_yes(null);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("租客：李四"));
        assertEquals("李四", sent("600102").get("name").getAsString());
        // The second approval had no type chosen in its dialog, so it must not carry the
        // checkInType picked for the first.
        assertFalse(sent("600102").has("checkInType"));
    }

    /** The rows of the room dialog, once it lists first at the top. */
    private static ViewGroup rooms(ActivityCheckout screen, String first) throws Exception {
        Backend.waitUntil(() -> {
            screen.handler_room(null);
            ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item);
            return rows != null && first.equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        });
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item);
    }

    @Test
    public void checkoutForgetsTheRecordPickedForTheHouseBefore() throws Exception {
        ActivityCheckout screen = Robolectric.buildActivity(ActivityCheckout.class).setup().get();
        // The rooms for a house come back from 600301 as a bare JSON array.
        backend.answer("600301", "[{\"id\":\"RR1\",\"roomNum\":\"101\",\"name\":\"张三\"}]");
        screen.handler_houselist(null);
        chooseHouse(screen, "{\"id\":\"H1\",\"address\":\"东海路12号\"}");
        rooms(screen, "101/张三").getChildAt(0).performClick();

        backend.answer("600301", "[{\"id\":\"RR2\",\"roomNum\":\"201\",\"name\":\"李四\"}]");
        screen.handler_houselist(null);
        // Choosing a second house reloads its rooms. The record picked for the first house must be
        // dropped, so submitting without picking again is refused.
        chooseHouse(screen, "{\"id\":\"H2\",\"address\":\"东海路12号\"}");
        rooms(screen, "201/李四");
        // The dialog is closed without picking a room.
        ShadowDialog.getLatestDialog().dismiss();
        screen.handler_submit(null);
        assertEquals("请选择离开记录", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("600003"));
    }

    @Test
    public void checkoutToAnUnreachableServerClosesTheLoadingDialog() throws Exception {
        ActivityCheckout screen = Robolectric.buildActivity(ActivityCheckout.class).setup().get();
        backend.answer("600301", "[{\"id\":\"RR1\",\"roomNum\":\"101\",\"name\":\"张三\"}]");
        screen.handler_houselist(null);
        chooseHouse(screen, "{\"id\":\"H1\",\"address\":\"东海路12号\"}");
        rooms(screen, "101/张三").getChildAt(0).performClick();
        // The test relies on saving this address under Post_url/IpAddress to make the checkout
        // request unreachable. The screen must then show 处理失败, close the loading dialog and stay
        // open.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        screen.handler_submit(null);
        Backend.waitUntil(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void checkoutSendsTheChosenRecordOfTheChosenHouse() throws Exception {
        ActivityCheckout screen = Robolectric.buildActivity(ActivityCheckout.class).setup().get();
        // With no record chosen, submit is refused at once.
        screen.handler_submit(null);
        assertEquals("请选择离开记录", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("600003"));

        backend.answer("600301", "[{\"id\":\"RR1\",\"roomNum\":\"101\",\"name\":\"张三\"},{\"id\":\"RR2\",\"roomNum\":\"102\",\"name\":\"李四\","
                + "\"mobile\":\"13800000002\",\"peopleNum\":\"2\"}]");
        screen.handler_houselist(null);
        chooseHouse(screen, "{\"id\":\"H1\",\"address\":\"东海路12号\"}");
        // Retries handler_room until the dialog shows, since the rooms arrive asynchronously.
        Backend.waitUntil(() -> {
            screen.handler_room(null);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // The room query carries the chosen house's id.
        assertEquals("H1", sent("600301").get("houseId").getAsString());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(1).performClick();
        // Picking the second row fills the screen with that record's room, name, mobile and people
        // count.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("东海路12号", "102", "李四", "13800000002", "2")));

        backend.answer("600003", "\"\"");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // The checkout body carries the id of the chosen record.
        assertEquals("RR2", sent("600003").get("id").getAsString());
    }
}
