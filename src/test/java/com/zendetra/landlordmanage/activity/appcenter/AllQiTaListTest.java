/*
 * Tests AllQiTaListActivity, which lists other-person applications from request 500012 with
 * paging, keyword search, row editing and status changes. PAGE_1 has three rows with confirmStatus
 * 0, 1 and 2, and it reports two pages, so load-more is on after it. The second test approves and
 * then rejects the unreviewed row (500010 with confirmStatus 1 or 2) and cancels the approved one
 * (500011). Each change is followed by a reload from page 1, which loads() counts. row reaches a
 * row's SwipeMenuLayout by child index in the RecyclerView.
 */
package com.zendetra.landlordmanage.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.sxt.GzryEditOrAddActivity;
import com.zendetra.landlordmanage.view.SwipeMenuLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 其他人员信息: the other-person applications of the app centre. */
@RunWith(RobolectricTestRunner.class)
public class AllQiTaListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * recordCount 4, pageSize 3 and pageCount 2 mean a second page exists; only Q1 has every
     * field, so it is the row used to check masking and the edit extras.
     */
    private static final String PAGE_1 = "{\"data\":[{\"id\":\"Q1\",\"exId\":\"H1\",\"confirmStatus\":\"0\",\"name\":\"张三\","
            + "\"mobile\":\"13800000001\",\"idCard\":\"330102199001011234\",\"address\":\"幸福路1号\",\"addDate\":\"2024-05-01\"},"
            + "{\"id\":\"Q2\",\"confirmStatus\":\"1\",\"name\":\"李四\"},{\"id\":\"Q3\",\"confirmStatus\":\"2\",\"name\":\"王五\"}],"
            + "\"recordCount\":4,\"pageSize\":3,\"pageCount\":2}";

    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    /**
     * Counts every 500012 request so far, the first load included, so a test can wait for each
     * reload after a status change.
     */
    private long loads() {
        return backend.server.getRequests().stream().filter(r -> r.code.equals("500012")).count();
    }

    private static SwipeMenuLayout row(AllQiTaListActivity screen, int position) {
        // Children of the RecyclerView in layout order; all three rows of PAGE_1 are laid out.
        return (SwipeMenuLayout) ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    @Test
    public void listShowsEachStatusPagesOnSearchesAndOpensARowForEditing() throws Exception {
        backend.answer("500012", PAGE_1);
        AllQiTaListActivity screen = Robolectric.buildActivity(AllQiTaListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：王五"));
        // The ID card keeps its first 6 and last 2 digits with 10 asterisks between them; rows
        // without addDate still show the bare 申请时间： label.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("其他人员信息", "幸福路1号", "未审核",
                "姓名：张三", "13800000001", "身份证：330102**********34", "申请时间：2024-05-01", "同意", "不同意", "申请时间：")));
        // The first load sends an empty name.
        assertSent("500012", "{\"name\":\"\"}");
        // The row with confirmStatus 1 offers 注销 on the same button.
        assertEquals("注销", ((TextView) row(screen, 1).findViewById(R.id.bt_changeroom)).getText().toString());
        // Swiping is on for confirmStatus 0 and off for confirmStatus 2.
        assertTrue(row(screen, 0).isSwipeEnable());
        assertFalse(row(screen, 2).isSwipeEnable());
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        // Page 1 of 2 is loaded, so load-more is on.
        assertTrue(refresh.isEnableLoadmore());

        backend.answer("500012", "{\"data\":[{\"id\":\"Q4\",\"name\":\"赵六\"}],\"recordCount\":4,\"pageSize\":3,\"pageCount\":2}");
        // Loads page 2, whose rows are appended after the existing ones.
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：赵六"));
        assertTrue(Backend.texts(screen).contains("姓名：张三"));
        assertEquals(2, backend.server.lastRequest("500012").body.get("page").getAsInt());
        // After page 2 of 2, load-more turns off.
        assertFalse(refresh.isEnableLoadmore());

        // A row click opens GzryEditOrAddActivity for result with request code 1 and launch_mode
        // 1.
        row(screen, 0).findViewById(R.id.itemview).performClick();
        IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GzryEditOrAddActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.requestCode);
        assertEquals(1, edit.intent.getIntExtra("launch_mode", 0));
        assertEquals("Q1", edit.intent.getStringExtra("gzry_id"));
        // Q1 has no device id, so device_id is an empty string; house_id comes from exId.
        assertEquals("", edit.intent.getStringExtra("device_id"));
        assertEquals("H1", edit.intent.getStringExtra("house_id"));

        backend.answer("500012", "{\"data\":[{\"id\":\"Q5\",\"name\":\"张七\"}],\"recordCount\":1,\"pageSize\":3,\"pageCount\":1}");
        EditText box = (EditText) screen.findViewById(R.id.et_keyword);
        box.setText("张");
        // The search key restarts at page 1 and replaces the rows, so 张三 disappears.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张七"));
        assertFalse(Backend.texts(screen).contains("姓名：张三"));
        assertSent("500012", "{\"name\":\"张\"}");
        assertEquals(1, backend.server.lastRequest("500012").body.get("page").getAsInt());
    }

    @Test
    public void unreviewedRowsAreApprovedOrRejectedAndApprovedOnesCancelled() throws Exception {
        backend.answer("500012", PAGE_1);
        // Both status requests answer with an empty JSON string.
        backend.answer("500010", "\"\"");
        backend.answer("500011", "\"\"");
        AllQiTaListActivity screen = Robolectric.buildActivity(AllQiTaListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：王五"));
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);

        row(screen, 0).findViewById(R.id.bt_changeroom).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 成功 toast shows that the status request was answered.
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("500010", "{\"id\":\"Q1\",\"confirmStatus\":\"1\"}");
        // the list reloads from page 1 after each change
        Backend.waitUntil(() -> loads() == 2 && !refresh.isRefreshing() && row(screen, 0) != null);

        // Row 0 is still Q1 because the reload answers with PAGE_1 again.
        row(screen, 0).findViewById(R.id.bt_changeroom).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button rejects, sending confirmStatus 2.
        Backend.waitUntil(() -> loads() == 3 && !refresh.isRefreshing() && row(screen, 1) != null);
        assertSent("500010", "{\"id\":\"Q1\",\"confirmStatus\":\"2\"}");

        // Row 1 is Q2 with confirmStatus 1, so its button asks to cancel.
        row(screen, 1).findViewById(R.id.bt_changeroom).performClick();
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> loads() == 4 && !refresh.isRefreshing() && Backend.texts(screen).contains("姓名：王五"));
        // The cancel request sends only the id.
        assertSent("500011", "{\"id\":\"Q2\"}");

        // a rejected row offers nothing
        Dialog last = ShadowDialog.getLatestDialog();
        // Row 2 has confirmStatus 2; its click opens no dialog, so the latest dialog stays the
        // same.
        row(screen, 2).findViewById(R.id.bt_changeroom).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
