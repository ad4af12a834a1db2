/*
 * Exercises the fire-patrol form and the fire-check detail screen, using FireApproveTest.DETAIL as
 * the shared check fixture. With no earlier check id, the form loads its items from 500032 by
 * department code. With an id, it loads that check from 002008 and starts from its ticked items.
 * Ticked items set the colour shown in a confirmation dialog. Confirming uploads any pictures and
 * then posts to 002001, with the user ids that logIn stored in shared preferences.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JcheckHouseFireTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void logIn() {
        // A bare Activity only serves as the Context for writing the logged-in user into shared
        // preferences.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // U1 and O1 come back in the submitted body as addUser and addOrgId.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
    }

    /** Opens the form the way ActivityJcheckHouseDetail does; id is the house's last check, or null. */
    private static ActivityJcheckHouseFireSub launchSub(String id) throws Exception {
        // The extras match what the detail screen passes; only "id" changes between a new check
        // and a later one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityJcheckHouseFireSub.class);
        intent.putExtra("id", id);
        intent.putExtra("houseId", "H1");
        intent.putExtra("address", "东海路12号");
        intent.putExtra("mobile", "13800000001");
        intent.putExtra("name", "王房东");
        intent.putExtra("code", "331002001001");
        ActivityJcheckHouseFireSub screen = Robolectric.buildActivity(ActivityJcheckHouseFireSub.class, intent).setup().get();
        // Items arrive asynchronously, so the helper returns only after the last item label of
        // every fixture used here is on screen.
        Backend.waitUntil(() -> Backend.texts(screen).contains("无应急照明（20分）"));
        return screen;
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, case-insensitively, so
     * a label without its score suffix still matches. The first match's parent row must hold the
     * cbox checkbox, and clicking it toggles that item.
     */
    private static void tick(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).findViewById(R.id.cbox).performClick();
    }

    /**
     * Reads the message of the most recent dialog, which is the custom confirmation dialog opened
     * by handler_submit.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    @Test
    public void newCheckLoadsTheDepartmentsItemsAndSubmitsTheTickedOnes() throws Exception {
        // The answer is DETAIL's ffpList array with every isCheck "1" removed, so a new check
        // starts with nothing ticked.
        backend.answer("500032", new Gson().toJson(JsonParser.parseString(FireApproveTest.DETAIL
                .replace(",\"isCheck\":\"1\"", "")).getAsJsonObject().get("ffpList")));
        backend.answer("002001", "\"\"");
        ActivityJcheckHouseFireSub screen = launchSub(null);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("消防巡查", "东海路12号", "王房东", "13800000001",
                "未进行检查", "堵塞安全出口", "消防设施", "未配灭火器（10分）")));
        // departmentCode comes from the "code" extra, not from the logged-in user.
        assertEquals("331002001001", JsonParser.parseString(backend.server.lastRequest("500032").data)
                .getAsJsonObject().get("departmentCode").getAsString());

        // Two ticked items give a yellow result.
        tick(screen, "未配灭火器");
        tick(screen, "无应急照明");
        // The handlers are called directly with a null view, which works because they do not read
        // their argument in these paths.
        screen.handler_submit(null);
        assertEquals("此次消防检查结果为黄色，是否确定提交。", dialogText());
        screen.handler_enter(null);

        Backend.waitUntil(screen::isFinishing);
        assertEquals("检查成功！", ShadowToast.getTextOfLatestToast());
        // The form finishes with result code 69 on success, which its caller can tell apart from
        // other results.
        assertEquals(69, shadowOf(screen).getResultCode());
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("002001").data).getAsJsonObject();
        StringBuilder checks = new StringBuilder();
        // The item list is removed from the body so the rest can be compared exactly below; each
        // item is summarised as id=isCheck, with "-" when isCheck is absent.
        for (JsonElement e : sent.remove("ffpList").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            checks.append(item.get("id").getAsString()).append('=').append(item.has("isCheck") ? item.get("isCheck").getAsString() : "-").append(' ');
        }
        // Only the two ticked items are sent with isCheck "1"; the others go without the field.
        assertEquals("V1=- P=- P1=1 P2=1 ", checks.toString());
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"addUser\":\"U1\",\"addOrgId\":\"O1\"}"), sent);
    }

    @Test
    public void aPictureThatFailsToUploadStopsTheSubmit() throws Exception {
        backend.answer("500032", new Gson().toJson(JsonParser.parseString(FireApproveTest.DETAIL
                .replace(",\"isCheck\":\"1\"", "")).getAsJsonObject().get("ffpList")));
        backend.answer("002001", "\"\"");
        ActivityJcheckHouseFireSub screen = launchSub(null);
        tick(screen, "未配灭火器");
        // A real 40x30 JPEG is written to the cache so the album pick hands the form a decodable
        // picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "extinguisher.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The ticked item's add cell, then the album, which returns the picture; the upload (0000007) has no answer.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, "未配灭火器", View.FIND_VIEWS_WITH_TEXT);
        // The picture grid lies under the label's grandparent, next to the row that holds the
        // checkbox.
        GridView grid = (GridView) ((View) found.get(0).getParent().getParent()).findViewById(R.id.mFlowGridView);
        // A fresh cell view from the adapter stands in for a tap on position 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Backend.pickFromAlbum returns the file as the album's result to the form.
        Backend.pickFromAlbum(screen, picture);

        screen.handler_submit(null);
        screen.handler_enter(null);
        // The loading dialog closing marks the end of the upload attempt.
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        // No request was ever recorded for 002001, so a failed upload stops the submit before it
        // is sent.
        assertNull(backend.server.lastRequest("002001"));
    }

    @Test
    public void laterCheckStartsFromTheLastOneAndScoresWhatIsStillTicked() throws Exception {
        // termTime and updateDate are spliced into the I1 record of DETAIL so the form can show
        // both values.
        backend.answer("002008", FireApproveTest.DETAIL.replace("{\"id\":\"I1\",",
                "{\"id\":\"I1\",\"termTime\":\"2024-05-01\",\"updateDate\":\"2024-05-02 10:00\","));
        ActivityJcheckHouseFireSub screen = launchSub("I1");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("2024-05-01", "2024-05-02 10:00", "未配灭火器（10分）", "灭火器过期")));
        // The later check is fetched with only the earlier check's id in the body.
        assertEquals(JsonParser.parseString("{\"id\":\"I1\"}"), JsonParser.parseString(backend.server.lastRequest("002008").data));

        // Nothing is clicked yet, so the yellow result comes from the item that DETAIL left
        // ticked.
        screen.handler_submit(null);
        assertEquals("此次消防检查结果为黄色，是否确定提交。", dialogText());
        // Cancelling closes the dialog so the next submit opens a fresh one that dialogText can
        // read.
        screen.handler_cancel(null);
        // Clicking the item that was carried over from the earlier check clears it, which drops
        // the result to green.
        tick(screen, "未配灭火器");
        screen.handler_submit(null);
        assertEquals("此次消防检查结果为绿色，是否确定提交。", dialogText());
        screen.handler_cancel(null);
        // Blocked exits alone turn the result red, whatever else is ticked.
        tick(screen, "堵塞安全出口");
        screen.handler_submit(null);
        assertEquals("此次消防检查结果为红色，是否确定提交。", dialogText());
    }

    @Test
    public void detailShowsTheCheckWithItsFailedItems() throws Exception {
        // The detail screen fetches owner and mobile from 400201 separately from the check, which
        // comes from 002008.
        backend.answer("400201", "{\"houseOwner\":\"王房东\",\"mobile\":\"13800000001\"}");
        backend.answer("002008", FireApproveTest.DETAIL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityJckeckHouseFireDetail.class);
        intent.putExtra("id", "I1");
        intent.putExtra("houseId", "H1");
        intent.putExtra("address", "东海路12号");
        ActivityJckeckHouseFireDetail screen = Robolectric.buildActivity(ActivityJckeckHouseFireDetail.class, intent).setup().get();

        // Both answers arrive independently, so the wait covers a text from each.
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList("无应急照明（20分）", "王房东")));
        // Failed items are labelled with their score followed by "（未通过）".
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("消防检查详情", "东海路12号", "13800000001",
                "堵塞安全出口", "消防设施", "未配灭火器（10分） （未通过）", "灭火器过期")));
        assertEquals(JsonParser.parseString("{\"id\":\"I1\"}"), JsonParser.parseString(backend.server.lastRequest("002008").data));
    }
}
