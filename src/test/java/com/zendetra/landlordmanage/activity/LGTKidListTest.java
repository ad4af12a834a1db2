/*
 * Tests the list of children travelling with a resident. It is launched with a serialized
 * KID_LIST, shows each child with a masked ID and an operation per row, and on save or back
 * returns its current list with result code 1. Adding and editing go through LGTKidAddActivity and
 * come back by receiveResult. Rows flagged localAdd are deleted on the spot. A saved row is
 * cancelled on the server under 007009, after a confirm dialog and a reason picked from the zxyy
 * list. Relation names come from the cached xdgx list seeded before each test, and a malformed
 * answer for that list must not be cached.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.LgtPeopelTogether;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LGTKidListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Has an id and no localAdd flag, so its row offers 注销 rather than the 删除 shown for a locally
     * added child.
     */
    private static final String SAVED_KID = "{\"id\":\"K1\",\"xm\":\"小明\",\"gx\":\"01\",\"xb\":\"1\",\"csrq\":\"2015-03-08 00:00:00\","
            + "\"sfzh\":\"11010520150308002X\"}";

    @Before
    public void cacheRelations() {
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "lgt_item_type_data", "xdgx",
                "[{\"code\":\"01\",\"name\":\"父子\"}]");
    }

    private static LGTKidListActivity launch(boolean look, String... kids) {
        List<LgtPeopelTogether> list = new ArrayList<>();
        for (String kid : kids) {
            list.add(new Gson().fromJson(kid, LgtPeopelTogether.class));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LGTKidListActivity.class);
        // putExtra needs a Serializable; the list built here is an ArrayList, so the cast holds.
        intent.putExtra(LGTKidListActivity.KID_LIST, (Serializable) list);
        if (look) {
            intent.putExtra(LGTKidListActivity.OPERATION_LOOK, true);
        }
        return Robolectric.buildActivity(LGTKidListActivity.class, intent).setup().get();
    }

    private static View operation(LGTKidListActivity screen, int row) {
        // Backend.texts is called only for its effect before getChildAt reads the row.
        Backend.texts(screen);
        return ((ListView) screen.findViewById(R.id.lv_kid)).getChildAt(row).findViewById(R.id.tv_kid_operation);
    }

    private static LgtPeopelTogether kid(String json) {
        return new Gson().fromJson(json, LgtPeopelTogether.class);
    }

    @SuppressWarnings("unchecked")
    private static List<LgtPeopelTogether> returned(LGTKidListActivity screen) {
        // Both save and back are expected to report result code 1.
        assertEquals(1, shadowOf(screen).getResultCode());
        return (List<LgtPeopelTogether>) shadowOf(screen).getResultIntent().getSerializableExtra("data");
    }

    @Test
    public void showsTheKidsAddsAndEditsOneAndSavesTheList() {
        LGTKidListActivity screen = launch(false, SAVED_KID);
        // The row shows name and relation name, the sex label with the date part of csrq, and the
        // ID masked to its first six and last two characters: 6 + 10 stars + 2 = 18.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("携带儿童列表", "小明（父子）", "男  2015-03-08",
                "身份证：110105**********2X", "注销", "保存", "新增儿童")));

        screen.findViewById(R.id.tv_add_kid).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(LGTKidAddActivity.class.getName(), add.getComponent().getClassName());
        // The child returned by the add form is appended and offers 删除, since it carries localAdd.
        shadowOf(screen).receiveResult(add, 1, new Intent().putExtra("data", kid("{\"xm\":\"小红\",\"localAdd\":true}")));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("小红", "删除")));

        ((ListView) screen.findViewById(R.id.lv_kid)).performItemClick(null, 0, 0);
        // The click on row 0 opened the add form with that child under KID_BEAN. The edited child
        // that comes back replaces the row, so the old title 小明（父子） is gone.
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals("K1", ((LgtPeopelTogether) edit.getSerializableExtra(LGTKidAddActivity.KID_BEAN)).getId());
        shadowOf(screen).receiveResult(edit, 1, new Intent().putExtra("data", kid("{\"id\":\"K1\",\"xm\":\"小亮\"}")));
        assertFalse(Backend.texts(screen).contains("小明（父子）"));

        // Save returns the list in screen order: the edited child first, the added one second.
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(screen.isFinishing());
        List<LgtPeopelTogether> kids = returned(screen);
        assertEquals(2, kids.size());
        assertEquals("小亮", kids.get(0).getXm());
        assertEquals("小红", kids.get(1).getXm());
    }

    @Test
    public void localKidIsDroppedAtOnceAndSavedKidIsCancelledOnTheServerWithAReason() throws Exception {
        LGTKidListActivity screen = launch(false, SAVED_KID, "{\"xm\":\"小红\",\"localAdd\":true}");
        // Row 1 is local: it disappears at once and no 007009 request is made.
        operation(screen, 1).performClick();
        assertFalse(Backend.texts(screen).contains("小红"));
        assertNull(backend.server.lastRequest("007009"));

        backend.answer("007009", "{}");
        // Row 0 is saved: tapping it opens a confirm dialog. Its 确定 button is found by its text,
        // and pressing it closes the dialog and starts the reason picker.
        operation(screen, 0).performClick();
        ArrayList<View> confirm = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent reason = shadowOf(screen).getNextStartedActivity();
        assertEquals(LGTSelectItemTypeDataActivity.class.getName(), reason.getComponent().getClassName());
        assertEquals("zxyy", reason.getStringExtra("TYPE"));
        shadowOf(screen).receiveResult(reason, 1, new Intent().putExtra("data",
                new Gson().fromJson("{\"code\":\"3\",\"name\":\"离开\"}", LGTTypeDataBean.class)));

        Backend.waitUntil(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        // The body pairs the reason code, as etzxyy, with the child's id. After the 注销成功 toast the
        // row is gone, so back returns an empty list.
        assertEquals(JsonParser.parseString("{\"etzxyy\":\"3\",\"id\":\"K1\"}"), JsonParser.parseString(backend.server.lastRequest("007009").data));
        assertFalse(Backend.texts(screen).contains("小明（父子）"));
        screen.onBackPressed();
        assertTrue(returned(screen).isEmpty());
    }

    @Test
    public void anUnreadableRelationAnswerNeitherCrashesNorIsCached() throws Exception {
        // An empty cached entry makes the screen ask 007001. The answer {} is a JSON object, while
        // the lists cached in these tests are arrays.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "lgt_item_type_data", "xdgx", "");
        backend.answer("007001", "{}");
        LGTKidListActivity screen = launch(false, SAVED_KID);
        Backend.waitUntil(() -> backend.server.lastRequest("007001") != null);
        // No visible change marks the end of handling that answer, so the test sleeps briefly and
        // drains the looper. Then it checks that the cache still holds "" and the screen has not
        // closed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), "lgt_item_type_data", "xdgx", ""));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void lookingOnlyHidesTheEditingButtons() {
        // Look mode still lists the children but hides save, add and each row's operation.
        LGTKidListActivity screen = launch(true, SAVED_KID);
        assertTrue(Backend.texts(screen).contains("小明（父子）"));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_save).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_add_kid).getVisibility());
        assertEquals(View.GONE, operation(screen, 0).getVisibility());
    }
}
