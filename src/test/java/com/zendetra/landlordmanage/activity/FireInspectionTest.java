/*
 * Covers the fire-inspection form ActivityFireInspectionSub and the read-only
 * ActivityFireInspectionDetail. Form tests launch with house H1 and people-number type "01" and
 * load items from 500031. They pick an inspector from the comma-separated names saved under the
 * "inspector" preference, tick items and attach a picture uploaded through 0000006. They then
 * submit with handler_submit followed by handler_enter, which posts 500002. Other cases cover a
 * missing inspector, names where one contains another, the score colour after re-ticking, and a
 * submit to an unreachable address. The detail test reuses FireApproveTest.DETAIL as the 500102
 * reply.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import android.graphics.drawable.ColorDrawable;

@RunWith(RobolectricTestRunner.class)
public class FireInspectionTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void logIn() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // Only userid and orgId are stored; they come back as addUser and addOrgId in the
        // submitted inspection.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
    }

    private static ActivityFireInspectionSub launchSub() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFireInspectionSub.class);
        intent.putExtra("houseId", "H1");
        intent.putExtra("address", "东海路12号");
        intent.putExtra("name", "王房东");
        intent.putExtra("mobile", "13800000001");
        // This extra is sent as numUp both when items are requested and when the inspection is
        // submitted.
        intent.putExtra("checkFirePeopleNumType", "01");
        return Robolectric.buildActivity(ActivityFireInspectionSub.class, intent).setup().get();
    }

    /** The check row whose label starts with label. */
    private static View row(Activity screen, String label) {
        // findViewsWithText matches views whose text contains label, ignoring case, and the first
        // match is used. A label that isn't on screen makes get(0) throw
        // IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The row is two levels above the label's view; tests then find cbox, et_remark and
        // mFlowGridView under it.
        return (View) found.get(0).getParent().getParent();
    }

    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "extinguisher.jpg");
        // A 40×30 red bitmap, written as JPEG at quality 90 to the cache directory, gives the
        // album pick a real file to upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void subUploadsTheItemsPictureThenSubmitsTheInspection() throws Exception {
        backend.answer("500031", "[{\"id\":\"V1\",\"pid\":\"0\",\"type\":\"0\",\"content\":\"堵塞安全出口\"},"
                + "{\"id\":\"P1\",\"pid\":\"0\",\"type\":\"1\",\"content\":\"未配灭火器\",\"point\":\"10\"},"
                + "{\"id\":\"P2\",\"pid\":\"0\",\"type\":\"1\",\"content\":\"无应急照明\",\"point\":\"20\"}]");
        backend.answer("0000006", "{\"id\":\"F9\",\"url\":\"upload/extinguisher.jpg\"}");
        backend.answer("500002", "\"\"");
        ActivityFireInspectionSub screen = launchSub();
        Backend.waitUntil(() -> Backend.texts(screen).contains("无应急照明"));
        // The expected deadline is six days after today; it is shown on screen and sent as
        // termTime.
        String term = LocalDate.now().plusDays(6).toString();
        // Name and mobile appear as one text joined by spaces.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("东海路12号", "王房东      13800000001", "堵塞安全出口", "未配灭火器", term)));
        JsonObject asked = JsonParser.parseString(backend.server.lastRequest("500031").data).getAsJsonObject();
        // The item request sends the house as id and the people-number type as numUp.
        assertEquals("H1/01", asked.get("id").getAsString() + "/" + asked.get("numUp").getAsString());

        // Names are stored comma-separated in the "data" preferences; dialog item 0 is the first
        // name.
        SharedPreferenceUtils.saveString(screen, "data", "inspector", "张三,李四");
        screen.onAddInspectorNameEvent(null);
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        names.getListView().performItemClick(null, 0, 0);
        names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work queued by the positive button reach
        // tv_inspector_name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", ((TextView) screen.findViewById(R.id.tv_inspector_name)).getText().toString());

        View extinguisher = row(screen, "未配灭火器");
        extinguisher.findViewById(R.id.cbox).performClick();
        ((EditText) extinguisher.findViewById(R.id.et_remark)).setText("灭火器过期");
        GridView grid = (GridView) extinguisher.findViewById(R.id.mFlowGridView);
        // Clicking grid item 0 starts the picture picker, which pickFromAlbum answers with the
        // file; afterwards the adapter holds two entries.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Backend.pickFromAlbum(screen, picture());
        assertEquals(2, grid.getAdapter().getCount());

        screen.handler_submit(null);
        // handler_submit only asks for confirmation; handler_enter is what sends.
        assertEquals("是否确定提交此次消防检查",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        screen.handler_enter(null);

        Backend.waitUntil(screen::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // 69 is the result code that the list screen reacts to (0x45 in FireInspectionListTest).
        assertEquals(69, shadowOf(screen).getResultCode());
        assertNotNull(backend.server.lastRequest("0000006").file);
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("500002").data).getAsJsonObject();
        StringBuilder checks = new StringBuilder();
        // ffpList is removed from the body and summarised per item as id=isCheck ("-" when
        // absent), an optional /remark, and the fileList JSON. The rest of the body can then be
        // compared whole.
        for (JsonElement e : sent.remove("ffpList").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            checks.append(item.get("id").getAsString()).append('=').append(item.has("isCheck") ? item.get("isCheck").getAsString() : "-")
                    .append(item.has("remark") ? "/" + item.get("remark").getAsString() : "").append(item.get("fileList")).append(' ');
        }
        // Only the ticked P1 carries isCheck, the remark, and the file id and url from the 0000006
        // reply; the others send an empty fileList.
        assertEquals("V1=-[] P1=1/灭火器过期[{\"id\":\"F9\",\"url\":\"upload/extinguisher.jpg\"}] P2=-[] ", checks.toString());
        // The remaining body must match exactly, with no extra keys.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"addUser\":\"U1\",\"addOrgId\":\"O1\",\"termTime\":\"" + term
                + "\",\"checkName\":\"张三\",\"numUp\":\"01\"}"), sent);
    }

    @Test
    public void subNeedsAnInspector() {
        ActivityFireInspectionSub screen = launchSub();

        // No inspector was chosen, so submitting stops with a toast before any 500002 request.
        screen.handler_submit(null);

        assertEquals("请输入检查员姓名", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("500002"));
    }

    @Test
    public void detailShowsTheFailedItemsWithTheirRecords() throws Exception {
        backend.answer("400201", "{\"houseOwner\":\"王房东\",\"mobile\":\"13800000001\"}");
        backend.answer("500102", FireApproveTest.DETAIL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFireInspectionDetail.class);
        intent.putExtra("id", "I1");
        intent.putExtra("houseId", "H1");
        intent.putExtra("address", "东海路12号");
        ActivityFireInspectionDetail screen = Robolectric.buildActivity(ActivityFireInspectionDetail.class, intent).setup().get();

        // Scored items show their points, e.g. point 20 gives "无应急照明（20分）"; the wait covers both
        // the 400201 house reply and the detail reply.
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList("无应急照明（20分）", "王房东")));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("东海路12号", "13800000001", "堵塞安全出口",
                "消防设施", "未配灭火器（10分） （未通过）", "灭火器过期")));
        // The id extra is the only thing sent for the detail.
        assertEquals(JsonParser.parseString("{\"id\":\"I1\"}"), JsonParser.parseString(backend.server.lastRequest("500102").data));

        GridView grid = (GridView) screen.findViewById(R.id.mFlowGridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPictureBrowse.class.getName(), browse.getComponent().getClassName());
        // The picture is opened by full URL: Constant.getHTTP_FILE_URL() followed by the file's
        // relative path from the detail reply.
        assertEquals(Collections.singletonList(Constant.getHTTP_FILE_URL() + "upload/a.jpg"), browse.getSerializableExtra("data"));
    }

    @Test
    public void subKeepsInspectorNamesApartWhenOneHoldsAnother() throws Exception {
        backend.answer("500002", "\"\"");
        ActivityFireInspectionSub screen = launchSub();
        // "张三丰" contains "张三"; choosing the first must not mark the second when the dialog
        // reopens.
        SharedPreferenceUtils.saveString(screen, "data", "inspector", "张三丰,张三");
        screen.onAddInspectorNameEvent(null);
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        names.getListView().performItemClick(null, 0, 0);
        names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        screen.onAddInspectorNameEvent(null);
        names = (AlertDialog) ShadowDialog.getLatestDialog();
        Backend.texts(names.getWindow().getDecorView());
        // Item 1 must start unchecked, even though the current name contains its text.
        assertFalse(names.getListView().isItemChecked(1));
        names.getListView().performItemClick(null, 1, 1);
        // Two clicks tick and then untick item 1, so confirming leaves only 张三丰.
        names.getListView().performItemClick(null, 1, 1);
        names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三丰", ((TextView) screen.findViewById(R.id.tv_inspector_name)).getText().toString());

        screen.handler_submit(null);
        screen.handler_enter(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals("张三丰", JsonParser.parseString(backend.server.lastRequest("500002").data).getAsJsonObject().get("checkName").getAsString());
    }

    @Test
    public void subShowsRedForAHazardTickedAfterUntickingTheOneTheServerHadTicked() throws Exception {
        // V1 arrives already ticked by the server; V2 does not.
        backend.answer("500031", "[{\"id\":\"V1\",\"pid\":\"0\",\"type\":\"0\",\"content\":\"堵塞安全出口\",\"isCheck\":\"1\"},"
                + "{\"id\":\"V2\",\"pid\":\"0\",\"type\":\"0\",\"content\":\"私拉电线\"}]");
        ActivityFireInspectionSub screen = launchSub();
        Backend.waitUntil(() -> Backend.texts(screen).contains("私拉电线"));
        row(screen, "堵塞安全出口").findViewById(R.id.cbox).performClick();
        row(screen, "私拉电线").findViewById(R.id.cbox).performClick();
        // After V1 is unticked and V2 ticked, the score view's background must be the red colour
        // resource.
        assertEquals(screen.getResources().getColor(R.color.red),
                ((ColorDrawable) screen.findViewById(R.id.tv_point).getBackground()).getColor());
    }

    @Test
    public void subSubmitToAnUnreachableServerClosesTheLoadingDialog() throws Exception {
        ActivityFireInspectionSub screen = launchSub();
        SharedPreferenceUtils.saveString(screen, "data", "inspector", "张三");
        screen.onAddInspectorNameEvent(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The server address preference points at port 1 on the loopback address so the submit
        // cannot connect; no 500002 reply is set.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        screen.handler_submit(null);
        screen.handler_enter(null);
        Backend.waitUntil(() -> "提交失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the loading dialog must be closed and the form still open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
