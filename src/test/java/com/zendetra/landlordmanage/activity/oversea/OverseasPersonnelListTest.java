/*
 * Checks the list of stored overseas applications in the three modes picked by the type extra: 1
 * lists records to change, 0 searches records to reuse, and 2 lets a person leave. Each test seeds
 * apply_record in the outsea preferences with T1 and T2 and opens the list with house H1 and room
 * R1. It then checks which rows open ActivityOverseasPersonnelChange_1 and with which extras.
 */
package com.zendetra.landlordmanage.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OverseasPersonnelListTest {
    /**
     * Same pattern the stored APPLDATE values are written in, so the screen can work out each
     * record's age.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Stored records (T1 applied an hour ago, T2 13 hours ago); opened as ActivityOverseasPersonnel opens it. */
    private ActivityOverseasPersonnelList launch(String type) throws Exception {
        long now = System.currentTimeMillis();
        // 3600000 ms is one hour; the dates come from the real clock, so the 12-hour rule sees
        // ages of 1 and 13 hours.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "outsea", "apply_record",
                "[{\"TBLNO\":\"T1\",\"PASSNO\":\"G1\",\"ENSURNAME\":\"SMITH\",\"CCOUNTRY\":\"美国\",\"APPLDATE\":\""
                        + FORMAT.format(new Date(now - 3600000L)) + "\"},{\"TBLNO\":\"T2\",\"PASSNO\":\"G2\",\"APPLDATE\":\""
                        + FORMAT.format(new Date(now - 13 * 3600000L)) + "\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOverseasPersonnelList.class)
                .putExtra("type", type).putExtra("houseId", "H1").putExtra("roomId", "R1");
        ActivityOverseasPersonnelList screen = Robolectric.buildActivity(ActivityOverseasPersonnelList.class, intent).setup().get();
        // Waiting for G2, the second stored record, means the list is filled.
        Backend.waitUntil(() -> Backend.texts(screen).contains("证件号G2"));
        return screen;
    }

    private static ListView list(ActivityOverseasPersonnelList screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.overseas_personnel_list)).getRefreshableView();
    }

    /** Clicks the list row of record index (the pull indicator is list position 0). */
    private static void clickRow(ActivityOverseasPersonnelList screen, int index) {
        list(screen).performItemClick(list(screen).getChildAt(index + 1), index + 1, index + 1);
    }

    /**
     * Reads the next started intent and checks that it opens the change screen with the record's
     * tblno, the house and room ids passed in, and the given type.
     */
    private static void assertOpensChange(ActivityOverseasPersonnelList screen, String tblno, String type) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityOverseasPersonnelChange_1.class.getName(), next.getComponent().getClassName());
        assertEquals(tblno, next.getStringExtra("tblno"));
        assertEquals("H1", next.getStringExtra("houseId"));
        assertEquals("R1", next.getStringExtra("roomId"));
        assertEquals(type, next.getStringExtra("type"));
    }

    @Test
    public void changeListOffersOnlyRecordsYoungerThan12Hours() throws Exception {
        ActivityOverseasPersonnelList screen = launch("1");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("人员信息修改", "证件号G1", "SMITH", "美国", "变更")));
        // Child 2 is T2's row, and its change button is hidden because the record is 13 hours old.
        assertEquals(View.GONE, list(screen).getChildAt(2).findViewById(R.id.tv_change).getVisibility());

        clickRow(screen, 1);
        // Clicking the old record starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        clickRow(screen, 0);
        // The change list passes no type extra, so type reads as null.
        assertOpensChange(screen, "T1", null);
        // The row's change button opens the same screen as the row click.
        screen.handler_info_change(list(screen).getChildAt(1).findViewById(R.id.tv_change));
        assertOpensChange(screen, "T1", null);
    }

    @Test
    public void searchListAsksBeforeReusingARecord() throws Exception {
        ActivityOverseasPersonnelList screen = launch("0");
        // In search mode even the 13-hour-old T2 can be picked, after a confirm dialog.
        clickRow(screen, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Backend.texts(screen).contains("人员信息查询"));
        assertEquals("是否复用该信息", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the main looper run the dialog's click handling before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The search list forwards its type 0.
        assertOpensChange(screen, "T2", "0");
    }

    @Test
    public void leaveRemovesTheRecordFromTheListAndTheStore() throws Exception {
        ActivityOverseasPersonnelList screen = launch("2");
        // Leaving T1 through its row's exit button first shows a two-button prompt.
        screen.handler_info_exit(list(screen).getChildAt(1).findViewById(R.id.tv_exit));
        assertEquals("确定要离开？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_two_prompt_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_two_prompt_ok).performClick();

        Backend.waitUntil(() -> !Backend.texts(screen).contains("证件号G1"));
        assertTrue(Backend.texts(screen).contains("证件号G2"));
        // The stored array is rewritten with T1 removed, so only T2 is left.
        String stored = SharedPreferenceUtils.getString(screen, "outsea", "apply_record", "");
        assertEquals(1, JsonParser.parseString(stored).getAsJsonArray().size());
        assertEquals("T2", JsonParser.parseString(stored).getAsJsonArray().get(0).getAsJsonObject().get("TBLNO").getAsString());
    }
}
