/*
 * Tests the two fire inspection approval screens, the plain approval and the work approval,
 * against one fixed inspection detail. The Before step stores a user with id U1 and org O1, and
 * primes the landlord answer 400201 and the detail answer 500102. launch waits until both have
 * been shown. Ticking rows moves the score colour from yellow to red, and submitting shows a
 * dialog whose text depends on that colour. Entering sends the approval; checks splits off its
 * ffpList so the rest can be compared as JSON.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FireApproveTest {
    @Rule
    public Backend backend = new Backend();

    /** A veto item, a scored group with two items (the first ticked by the inspector, with an earlier record). */
    static final String DETAIL = "{\"id\":\"I1\",\"houseId\":\"H1\",\"ffpList\":["
            + "{\"id\":\"V1\",\"pid\":\"0\",\"type\":\"0\",\"content\":\"堵塞安全出口\"},"
            + "{\"id\":\"P\",\"pid\":\"0\",\"type\":\"1\",\"content\":\"消防设施\"},"
            + "{\"id\":\"P1\",\"pid\":\"P\",\"type\":\"1\",\"content\":\"未配灭火器\",\"point\":\"10\",\"isCheck\":\"1\"},"
            + "{\"id\":\"P2\",\"pid\":\"P\",\"type\":\"1\",\"content\":\"无应急照明\",\"point\":\"20\"}],"
            + "\"ffhpList\":[{\"id\":\"R1\",\"fireFightPointId\":\"P1\",\"remark\":\"灭火器过期\",\"url\":\"upload/a.jpg\"}]}";

    @Before
    public void logIn() throws Exception {
        // A bare Activity is enough as the context for storing the user. The answers are primed
        // before any screen is built because the screens request them while starting.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
        backend.answer("400201", "{\"houseOwner\":\"王房东\",\"mobile\":\"13800000001\"}");
        backend.answer("500102", DETAIL);
    }

    /**
     * Every screen gets the same id, house id and address extras. The wait needs both the last
     * check item with its points and the landlord's name, since they come from two different
     * requests.
     */
    private static <T extends Activity> T launch(Class<T> screen) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("id", "I1");
        intent.putExtra("houseId", "H1");
        intent.putExtra("address", "东海路12号");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(activity).contains("无应急照明（20分）")
                && Backend.texts(activity).toString().contains("王房东"));
        return activity;
    }

    /** The check row whose label starts with label. */
    private static View row(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Goes two parents up from the matching text view, so this relies on the label sitting two
        // levels below its row.
        return (View) found.get(0).getParent().getParent();
    }

    private static void tick(Activity screen, String label) {
        row(screen, label).findViewById(R.id.cbox).performClick();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Compares the colour resource with the background of the score view; that background must be
     * a ColorDrawable or the cast fails.
     */
    private static void color(Activity screen, int color) {
        assertEquals(screen.getResources().getColor(color),
                ((ColorDrawable) screen.findViewById(R.id.tv_point).getBackground()).getColor());
    }

    /** Picks name from the stored names list the screen's name button opens. */
    private static void pickName(Runnable open, String key, String names, int index) {
        // The names are stored comma-separated before the dialog opens. The list click, the
        // positive button and an idle of the main looper then carry the choice back to the screen.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "data", key, names);
        open.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes ffpList out of the request as "id=isCheck/remark" entries. */
    private static String checks(JsonObject data) {
        StringBuilder out = new StringBuilder();
        // Removing ffpList leaves the rest of the object for the caller to compare whole. For
        // example, P2 ticked with the remark 走廊无灯 becomes P2=1/走廊无灯.
        for (JsonElement e : data.remove("ffpList").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            out.append(item.get("id").getAsString()).append('=').append(value(item, "isCheck"))
                    .append('/').append(value(item, "remark")).append(' ');
        }
        return out.toString().trim();
    }

    private static String value(JsonObject item, String key) {
        // A missing key shows as -, which tells an absent field apart from an empty one.
        return item.has(key) ? item.get(key).getAsString() : "-";
    }

    private static JsonObject request(Backend backend, String code) {
        return JsonParser.parseString(backend.server.lastRequest(code).data).getAsJsonObject();
    }

    @Test
    public void approveScoresTheTickedItemsAndSendsTheApproval() throws Exception {
        backend.answer("500009", "\"\"");
        ActivityFireApproveSub screen = launch(ActivityFireApproveSub.class);
        // The term date is expected six days after today, both on screen and in the request.
        String term = LocalDate.now().plusDays(6).toString();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("东海路12号", "王房东", "13800000001",
                "堵塞安全出口", "消防设施", "未配灭火器（10分）", "灭火器过期", term)));
        // With only P1 ticked from the detail, the score starts yellow.
        color(screen, R.color.yellow);
        // the assessor row and the notice are the work approval's: not shown here
        assertFalse(Backend.texts(screen).contains("审核员") || Backend.texts(screen).contains("查看《消防检查告知书》"));

        // Ticking the second scored item and typing a remark keeps the result yellow; ticking the
        // veto item then turns it red.
        tick(screen, "无应急照明");
        ((EditText) row(screen, "无应急照明").findViewById(R.id.et_remark)).setText("走廊无灯");
        screen.handler_submit(null);
        assertEquals("此次消防审核结果为黄色，是否确定提交。", dialogText());
        // Cancelling the dialog sends nothing, so ticking can continue on the same screen.
        screen.handler_cancel(null);
        tick(screen, "堵塞安全出口");
        color(screen, R.color.red);
        screen.handler_submit(null);
        assertEquals("此次消防审核结果为红色，是否确定提交。", dialogText());
        screen.handler_enter(null);

        Backend.waitUntil(screen::isFinishing);
        assertEquals("审核成功！", ShadowToast.getTextOfLatestToast());
        // A successful approval finishes the screen with result code 69.
        assertEquals(69, shadowOf(screen).getResultCode());
        JsonObject sent = request(backend, "500009");
        // Every item is listed. The veto item and both scored items are ticked, the group header P
        // carries neither key, and only P2 carries the typed remark.
        assertEquals("V1=1/ P=-/- P1=1/ P2=1/走廊无灯", checks(sent));
        // On this screen isSendLandlord is sent as an empty string and no checkName is included.
        assertEquals(JsonParser.parseString("{\"id\":\"I1\",\"approveUserId\":\"U1\",\"approveOrgId\":\"O1\","
                + "\"isSendLandlord\":\"\",\"termTime\":\"" + term + "\"}"), sent);
        // The detail was fetched with the inspection id alone.
        assertEquals(JsonParser.parseString("{\"id\":\"I1\"}"), request(backend, "500102"));
    }

    @Test
    public void workApproveAsksAboutTheLandlordOnYellowAndAlwaysTellsHimOnRed() throws Exception {
        backend.answer("500008", "\"\"");
        ActivityFireWorkApproveSub screen = launch(ActivityFireWorkApproveSub.class);
        assertTrue(Backend.texts(screen).contains("王房东      13800000001"));
        // Index 1 of 张三,李四 picks 李四.
        pickName(() -> screen.onAddAssessorNameEvent(null), "assessor", "张三,李四", 1);
        assertEquals("李四", ((TextView) screen.findViewById(R.id.tv_assessor_name)).getText().toString());

        tick(screen, "无应急照明");
        color(screen, R.color.yellow);
        screen.handler_submit(null);
        assertEquals("此次消防检查审核结果为黄色，是否下发通知房东整改。", dialogText());
        screen.handler_cancel(null);
        tick(screen, "堵塞安全出口");
        color(screen, R.color.red);
        screen.handler_submit(null);
        assertEquals("此次消防审核结果为红色，是否确定提交。", dialogText());
        screen.handler_enter(null);

        Backend.waitUntil(screen::isFinishing);
        assertEquals("审核成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(69, shadowOf(screen).getResultCode());
        JsonObject sent = request(backend, "500008");
        // Unlike the plain approval, no remark was typed here, so P2 carries an empty remark.
        assertEquals("V1=1/ P=-/- P1=1/ P2=1/", checks(sent));
        assertEquals(JsonParser.parseString("{\"id\":\"I1\",\"approveUserId\":\"U1\",\"approveOrgId\":\"O1\","
                + "\"isSendLandlord\":\"1\",\"checkName\":\"李四\",\"termTime\":\""
                + LocalDate.now().plusDays(6) + "\"}"), sent);
    }

    @Test
    public void workApproveNeedsAnAssessor() {
        // Built with no extras and no assessor, the screen must refuse to submit and send no
        // request.
        ActivityFireWorkApproveSub screen = Robolectric.buildActivity(ActivityFireWorkApproveSub.class).setup().get();

        screen.handler_submit(null);

        assertEquals("请输入检查员姓名", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("500008"));
    }

    @Test
    public void workApproveUntickingANameKeepsTheNameThatContainsIt() throws Exception {
        ActivityFireWorkApproveSub screen = launch(ActivityFireWorkApproveSub.class);
        // The second stored name contains the first. Unticking the shorter one must remove only
        // that name.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "data", "assessor", "张三,张三丰");
        // ticks 张三丰, ticks 张三, unticks 张三
        for (int index : new int[] {1, 0, 0}) {
            screen.onAddAssessorNameEvent(null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Backend.texts(dialog.getWindow().getDecorView()); // the list shows the chosen names ticked
            dialog.getListView().performItemClick(null, index, index);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("张三丰", ((TextView) screen.findViewById(R.id.tv_assessor_name)).getText().toString());
    }

    @Test
    public void approveToAnUnreachableServerClosesTheLoadingDialog() throws Exception {
        ActivityFireApproveSub screen = launch(ActivityFireApproveSub.class);
        // Port 1 on the loopback address is stored under the key the server chooser writes, so the
        // submit that follows cannot connect.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        screen.handler_submit(null);
        screen.handler_enter(null);
        Backend.waitUntil(() -> "审核提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the loading dialog must be closed and the screen left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
