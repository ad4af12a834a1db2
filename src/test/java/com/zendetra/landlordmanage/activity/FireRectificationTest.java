/*
 * Drives the fire-hazard rectification screen under Robolectric against a fake backend. Each test
 * first sets the reply the backend gives for each service code it uses. Both tests store a
 * logged-in user first, because the submitted JSON carries that user's userid and orgId as addUser
 * and addOrgId. The first test loads the check detail and picks a deadline. It then ticks and
 * annotates one check, declines the landlord notice and compares the exact request sent to service
 * 500006. The second test attaches a picture to one check and submits three times: unreachable,
 * refused, then accepted. It shows the loading dialog closes on failure and that the final request
 * carries the picture only once.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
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
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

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

/**
 * Each test builds the screen from an Intent carrying the inspection id, house id and optionally
 * the address, exactly as the extras the activity reads.
 */
@RunWith(RobolectricTestRunner.class)
public class FireRectificationTest {
    /**
     * JUnit makes a new test instance per test method, so every test gets a fresh Backend rule and
     * starts with no registered answers.
     */
    @Rule
    public Backend backend = new Backend();

    /** The check row whose label starts with label. */
    private static View row(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, case-insensitively, so
        // "无应急照明" finds "无应急照明（20分）" without the score suffix.
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match's grandparent as the row, so the layout must nest the label
        // exactly two levels below the row; an unknown label throws IndexOutOfBoundsException on
        // the empty list.
        return (View) found.get(0).getParent().getParent();
    }

    @Test
    public void yellowResultIsSentWithTheChosenDeadlineAndWithoutNotifyingTheLandlord() throws Exception {
        // The user is saved through a throwaway plain Activity only to have a Context; U1 and O1
        // reappear as addUser and addOrgId in the expected request.
        User.setUserdateToSharedPreferences(Robolectric.buildActivity(Activity.class).setup().get(),
                new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
        // Service 400201 supplies the landlord's name and mobile, which the screen shows beside
        // the check detail.
        backend.answer("400201", "{\"houseOwner\":\"王房东\",\"mobile\":\"13800000001\"}");
        backend.answer("500102", FireApproveTest.DETAIL);
        // The submit service answers with an empty JSON string, which the screen must accept as
        // success.
        backend.answer("500006", "\"\"");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFireRectification.class);
        intent.putExtra("id", "I1");
        intent.putExtra("houseId", "H1");
        intent.putExtra("address", "东海路12号");
        ActivityFireRectification screen = Robolectric.buildActivity(ActivityFireRectification.class, intent).setup().get();
        // The detail and the landlord replies arrive separately, so the wait covers one text from
        // each; waiting on only one could read the screen half-filled.
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList("无应急照明（20分）", "王房东")));
        // The address comes from the intent extra rather than from either reply.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("隐患整改", "东海路12号", "13800000001",
                "堵塞安全出口", "未配灭火器（10分）", "灭火器过期")));

        // Handlers are called directly with a null View, so they must not use their argument.
        screen.handler_term_time(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: month 8 is September, which is why the field later
        // reads "2025-09-07".
        picker.updateDate(2025, 8, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's date callback is delivered through the main looper, so it has to
        // be drained before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025-09-07", ((TextView) screen.findViewById(R.id.tv_term_time)).getText().toString());
        // The row is looked up again for the remark field instead of reusing a View, so each
        // lookup goes through the current layout.
        row(screen, "无应急照明").findViewById(R.id.cbox).performClick();
        ((EditText) row(screen, "无应急照明").findViewById(R.id.et_remark)).setText("门口无灯");
        // With a yellow result, submitting first asks whether to notify the landlord; the toast
        // text checked below comes only after that choice.
        screen.handler_submit(null);
        assertEquals("此次消防检查审核结果为黄色，是否下发通知房东整改。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // Choosing "no" is what makes the request carry isSendLandlord "0".
        screen.handler_no_enter(null);

        // Submission is asynchronous, and the screen finishes only on success, so finishing is the
        // signal to check the toast and result code.
        Backend.waitUntil(screen::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The screen hands result code 69 back to whoever started it for a result.
        assertEquals(69, shadowOf(screen).getResultCode());
        // The check list is detached from the request so the remaining fields can be compared
        // exactly and the list checked in compact form.
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("500006").data).getAsJsonObject();
        StringBuilder checks = new StringBuilder();
        for (JsonElement e : sent.remove("ffpList").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            // Each check becomes "id=isCheck/remark ", with "-" for a key that is absent, so an
            // absent key and an empty value stay distinguishable.
            checks.append(item.get("id").getAsString()).append('=').append(item.has("isCheck") ? item.get("isCheck").getAsString() : "-")
                    .append('/').append(item.has("remark") ? item.get("remark").getAsString() : "-").append(' ');
        }
        // Read as: V1 has no isCheck and an empty remark, P has neither key, P1 is checked with an
        // empty remark, and P2, the row ticked above, is checked with the typed remark.
        assertEquals("V1=-/ P=-/- P1=1/ P2=1/门口无灯 ", checks.toString());
        // JsonObject equality compares members regardless of order, so any extra or missing
        // top-level field fails the test.
        assertEquals(JsonParser.parseString("{\"id\":\"I1\",\"houseId\":\"H1\",\"addUser\":\"U1\",\"addOrgId\":\"O1\","
                + "\"isSendLandlord\":\"0\",\"termTime\":\"2025-09-07\"}"), sent);
    }

    @Test
    public void aFailedSubmitClosesTheLoadingDialogAndTheRetrySendsEachPictureOnce() throws Exception {
        User.setUserdateToSharedPreferences(Robolectric.buildActivity(Activity.class).setup().get(),
                new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
        backend.answer("500102", FireApproveTest.DETAIL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFireRectification.class);
        intent.putExtra("id", "I1");
        intent.putExtra("houseId", "H1");
        ActivityFireRectification screen = Robolectric.buildActivity(ActivityFireRectification.class, intent).setup().get();
        // Only the detail is answered here, so the wait is on a check label alone.
        Backend.waitUntil(() -> Backend.texts(screen).contains("无应急照明（20分）"));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lamp.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 40×30 JPEG is written so the picture handed to the screen is a decodable image
        // file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ((GridView) row(screen, "无应急照明").findViewById(R.id.mFlowGridView)).performItemClick(null, 0, 0);
        // The picture goes to the "无应急照明" row, whose grid add cell was tapped just before, so it
        // belongs to check P2.
        Backend.pickFromAlbum(screen, picture);
        // The upload reply is registered before any submit, and all three submits below use this
        // one reply.
        backend.answer("0000006", "{\"id\":\"F9\",\"url\":\"upload/lamp.jpg\"}");

        // The configured server address is saved so it can be restored after the forced connection
        // failure.
        String address = SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", null);
        // Port 1 on the local host is not expected to accept connections, so the first submit
        // fails before reaching the fake backend.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        screen.handler_submit(null);
        // handler_enter answers the confirmation dialog that handler_submit opened; calling it
        // before submit would have no dialog to answer.
        screen.handler_enter(null);
        Backend.waitUntil(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading dialog; it must be closed after the failure or the
        // screen would stay blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", address);
        // A refusal carries a message, and the screen is expected to show that message as the
        // toast.
        backend.error("500006", "请稍后再试");
        screen.handler_submit(null);
        screen.handler_enter(null);
        Backend.waitUntil(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        backend.answer("500006", "\"\"");
        screen.handler_submit(null);
        screen.handler_enter(null);
        Backend.waitUntil(screen::isFinishing);
        // After one failed and one refused attempt, the accepted request must still list the
        // picture once under P2 and no files under any other check.
        for (JsonElement e : JsonParser.parseString(backend.server.lastRequest("500006").data).getAsJsonObject().get("ffpList").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            // The item id is the assertion message, so a failure names the offending check.
            assertEquals(item.get("id").getAsString(), "P2".equals(item.get("id").getAsString()) ? 1 : 0,
                    item.has("fileList") ? item.get("fileList").getAsJsonArray().size() : 0);
        }
    }
}
