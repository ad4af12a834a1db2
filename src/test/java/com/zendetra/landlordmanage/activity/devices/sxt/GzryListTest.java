/*
 * Tests GZRYListActivity, launched with the device "id" and "house_id", against the Backend rule's
 * canned answers. The list loads through 600016 with exId from house_id and the search keyword as
 * name, and each row shows 姓名：, 联系电话： and 备注： labels. Tapping a row or the add button opens
 * GzryEditOrAddActivity for a result with the matching launch_mode. A RESULT_OK coming back
 * reloads the list, and deleting a row sends 600015 only after the confirm dialog's positive
 * button.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 其他人员 (GZRYListActivity), opened from a device's detail with the device "id" and "house_id". */
@RunWith(RobolectricTestRunner.class)
public class GzryListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The device "id" given here reaches the form as "device_id", and house_id is passed on under
     * its own name.
     */
    private GZRYListActivity launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GZRYListActivity.class);
        intent.putExtra("id", "D1");
        intent.putExtra("house_id", "H1");
        return Robolectric.buildActivity(GZRYListActivity.class, intent).setup().get();
    }

    /**
     * Compares parsed JSON, so key order doesn't matter; it needs a recorded request for the code.
     */
    private static void assertSent(Backend backend, String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void listsSearchesAndOpensTheFormToEditOrAdd() throws Exception {
        backend.answer("600016", "{\"data\":[{\"id\":\"P1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"remark\":\"保洁\"}]}");
        GZRYListActivity screen = launch();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("其他人员", "添加", "联系电话：13800000001", "备注：保洁")));
        // The first load sends an empty name, so no keyword is applied.
        assertSent(backend, "600016", "{\"exId\":\"H1\",\"name\":\"\"}");

        // The new answer is registered before the search; the assertFalse below shows a search
        // replaces the rows instead of appending to them.
        backend.answer("600016", "{\"data\":[{\"id\":\"P2\",\"name\":\"李四\"}]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("李");
        screen.onSearchEvent(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李四"));
        assertFalse(Backend.texts(screen).contains("姓名：张三"));
        // A row whose data lacks mobile and remark still shows the bare labels.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("联系电话：", "备注：")));
        assertSent(backend, "600016", "{\"exId\":\"H1\",\"name\":\"李\"}");

        ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.itemview).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GzryEditOrAddActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Editing uses request code 1 and launch_mode 1, with the row's id as gzry_id.
        assertEquals(1, edit.requestCode);
        assertEquals(1, edit.intent.getIntExtra("launch_mode", -1));
        assertEquals("P2", edit.intent.getStringExtra("gzry_id"));
        assertEquals("D1", edit.intent.getStringExtra("device_id"));
        assertEquals("H1", edit.intent.getStringExtra("house_id"));

        // tv_bind is the add action: launch_mode 0 and no gzry_id.
        screen.findViewById(R.id.tv_bind).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(0, add.intent.getIntExtra("launch_mode", -1));
        assertNull(add.intent.getStringExtra("gzry_id"));
        assertEquals("H1", add.intent.getStringExtra("house_id"));

        // A saved form reloads the list.
        backend.answer("600016", "{\"data\":[{\"id\":\"P2\",\"name\":\"李四\"},{\"id\":\"P3\",\"name\":\"李五\"}]}");
        // A RESULT_OK with null data is enough to trigger the reload; the answer is registered
        // first so the new row 李五 appears.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李五"));
    }

    @Test
    public void deletesAPersonAfterConfirmingAndReloads() throws Exception {
        backend.answer("600016", "{\"data\":[{\"id\":\"P1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"remark\":\"保洁\"}]}");
        backend.answer("600015", "{}");
        GZRYListActivity screen = launch();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));

        // An empty list is registered for the reload that follows the delete.
        backend.answer("600016", "{\"data\":[]}");
        ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.tv_unbind2).performClick();
        // Tapping the row's tv_unbind2 only opens the confirm dialog; nothing is sent yet.
        assertNull(backend.server.lastRequest("600015"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Backend.waitUntil(() -> !Backend.texts(screen).contains("姓名：张三"));
        // The delete request carries the whole row object, not only its id.
        assertSent(backend, "600015", "{\"id\":\"P1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"remark\":\"保洁\"}");
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }
}
