/*
 * Opens WorkloadCountActivity for user U7 and checks the counts request and its answer for the
 * current month. It then picks February 2024 in the month dialog and checks the request range and
 * the counts again. assertSent compares the whole JSON body of the last 200004 request.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.bean.Userdata;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WorkloadCountTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * first and last are yyyy-MM-dd dates; last gets 23:59:59 appended so the range covers the
     * whole last day.
     */
    private void assertSent(String first, String last) {
        assertEquals(JsonParser.parseString("{\"userid\":\"U7\",\"first\":\"" + first + "\",\"last\":\"" + last + " 23:59:59\"}"),
                JsonParser.parseString(backend.server.lastRequest("200004").data));
    }

    @Test
    public void showsTheUsersCountsForThisMonthThenAPickedMonth() throws Exception {
        // The answer's counts are shown with unit suffixes, such as 5人 for checkin and 8间 for
        // room.
        backend.answer("200004", "{\"checkin\":5,\"checkout\":2,\"room\":8,\"house\":3,\"bindcount\":4,\"inspectcount\":1}");
        // As PhoneBookActivity opens it for a user of the work-count phone book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkloadCountActivity.class);
        // USER_DATA holds a Userdata with only userId filled; that id is sent as userid.
        intent.putExtra(WorkloadCountActivity.USER_DATA, new Gson().fromJson("{\"userId\":\"U7\"}", Userdata.class));
        WorkloadCountActivity screen = Robolectric.buildActivity(WorkloadCountActivity.class, intent).setup().get();
        // 5人 is checkin with its unit; waiting for it means the answer has been rendered.
        Backend.waitUntil(() -> Backend.texts(screen).contains("5人"));
        LocalDate today = LocalDate.now();
        // The range runs from the first to the last day of the month the test runs in.
        assertSent(today.withDayOfMonth(1).toString(), today.with(TemporalAdjusters.lastDayOfMonth()).toString());
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("工作量查询", "本月", "2人", "8间", "3房", "4房", "1房")));

        // The second answer has only checkin, so the missing room count shows as 0间.
        backend.answer("200004", "{\"checkin\":9}");
        screen.handler_month(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 1 is February; the day 10 does not matter because
        // the request covers the whole month.
        picker.getDatePicker().updateDate(2024, 1, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList("2024年2月", "9人", "0间")));
        // 2024 is a leap year, so the last day sent is the 29th.
        assertSent("2024-02-01", "2024-02-29");
    }
}
