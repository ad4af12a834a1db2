/*
 * Robolectric tests for the form that records a house quality check (ActivityHouseQualitySub) and
 * for the screen that shows a saved check (ActivityHouseQualityDetail). Before each test a user
 * with userid and orgId is logged in, and a submission sends these as addUser and addOrgId. The
 * form's pickers read property and structure codes from a local sort cache that cacheSorts fills,
 * while the detail screen fetches the same list from the server under 0000001. Checklist items
 * come as a flat list in which pid links each child item to its parent. All requests and answers
 * go through the Backend rule and are matched by request code.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HouseQualityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Sort entries are grouped by type: the houseproperty entries fill the nature picker and the
     * housestructure entry fills the structure picker. The screens show the name and send the
     * code.
     */
    private static final String SORTS = "[{\"type\":\"houseproperty\",\"code\":\"P1\",\"name\":\"住宅\"},"
            + "{\"type\":\"houseproperty\",\"code\":\"P2\",\"name\":\"商住\"},"
            + "{\"type\":\"housestructure\",\"code\":\"S1\",\"name\":\"砖混\"}]";
    /**
     * One parent item with pid 0 and two children that point to it through pid. The screens build
     * one group per parent, with the parent's row first, so the child rows sit at indexes 1 and 2
     * of the group.
     */
    private static final String ITEMS = "[{\"id\":\"1\",\"pid\":\"0\",\"content\":\"结构安全\"},"
            + "{\"id\":\"11\",\"pid\":\"1\",\"content\":\"墙体裂缝\"},{\"id\":\"12\",\"pid\":\"1\",\"content\":\"屋顶漏水\"}]";

    @Before
    public void logIn() {
        // A throwaway activity is only the context used to save the user in shared preferences
        // before any screen under test starts.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
    }

    private static void cacheSorts() {
        // The activity is built but not set up; it serves only as the context for writing SORTS
        // into the cache.
        CommonInfo.updateCommonSortInfo(Robolectric.buildActivity(Activity.class).get(), SORTS);
    }

    /**
     * The form needs houseId, which goes into the submission, and address, which it displays.
     */
    private ActivityHouseQualitySub launchSub() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHouseQualitySub.class);
        intent.putExtra("houseId", "H1");
        intent.putExtra("address", "东海路12号");
        return Robolectric.buildActivity(ActivityHouseQualitySub.class, intent).setup().get();
    }

    /** Taps row index of the code-list dialog the screen shows now. */
    private static void pick(int index) {
        // The latest dialog is the one the last picker handler opened; its rows are the children
        // of ll_list_item, in the order of the cached entries.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.ll_list_item);
        rows.getChildAt(index).performClick();
    }

    /**
     * The form's fields are EditTextLinearLayout wrappers, so they are filled through that class's
     * own setText.
     */
    private static void fill(Activity screen, int id, String text) {
        ((EditTextLinearLayout) screen.findViewById(id)).setText(text);
    }

    @Test
    public void submitSendsTheFormAndTheChecklistAnswers() throws Exception {
        // The cache must be filled before launch or the pickers have nothing to list; the
        // checklist itself is loaded from the server under 400301.
        cacheSorts();
        backend.answer("400301", ITEMS);
        // An empty JSON string as the submit answer is enough for the submit to count as a
        // success.
        backend.answer("400304", "\"\"");
        ActivityHouseQualitySub screen = launchSub();
        // Waiting for the last child item makes sure the whole checklist is laid out before any
        // radio button is touched.
        Backend.waitUntil(() -> Backend.texts(screen).contains("屋顶漏水"));

        screen.handler_nature(null);
        // pick(1) selects the second property, P2, and the later pick(0) selects the only
        // structure, S1, as the sent codes confirm.
        pick(1);
        screen.handler_housestructure(null);
        pick(0);
        fill(screen, R.id.my_size, "120.5");
        fill(screen, R.id.my_floor, "12");
        fill(screen, R.id.my_name, "李明");
        fill(screen, R.id.my_mobile, "13800000001");
        ((EditText) screen.findViewById(R.id.et_subcontent)).setText("外墙有裂缝");
        // The first child of ll_item is the group for the single parent; its child 2 is the row
        // for item 12.
        LinearLayout group = (LinearLayout) ((ViewGroup) screen.findViewById(R.id.ll_item)).getChildAt(0);
        ((RadioButton) group.getChildAt(2).findViewById(R.id.rb_3)).setChecked(true);
        // Only item 12's third button was checked, yet item 11 goes out with result 1, so 1 is the
        // default; the parent item is sent with no result.
        screen.handler_submit(null);

        // A successful submit finishes the screen, so polling isFinishing waits for the answer to
        // arrive.
        Backend.waitUntil(screen::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(69, shadowOf(screen).getResultCode());
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("东海路12号", "商住", "砖混", "结构安全", "墙体裂缝")));
        // Area and floor are sent as the typed strings, the pickers send codes instead of names,
        // and hsiList holds every item from 400301 with a result added only to the children.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"property\":\"P2\",\"structure\":\"S1\",\"area\":\"120.5\","
                        + "\"floor\":\"12\",\"name\":\"李明\",\"mobile\":\"13800000001\",\"content\":\"外墙有裂缝\","
                        + "\"addOrgId\":\"O1\",\"addUser\":\"U1\",\"hsiList\":[{\"id\":\"1\",\"pid\":\"0\",\"content\":\"结构安全\"},"
                        + "{\"id\":\"11\",\"pid\":\"1\",\"content\":\"墙体裂缝\",\"result\":\"1\"},"
                        + "{\"id\":\"12\",\"pid\":\"1\",\"content\":\"屋顶漏水\",\"result\":\"3\"}]}"),
                JsonParser.parseString(backend.server.lastRequest("400304").data));
    }

    @Test
    public void submitChecksTheFormFirst() throws Exception {
        cacheSorts();
        ActivityHouseQualitySub screen = launchSub();

        // With nothing filled in, the first rule that fails is the missing property.
        screen.handler_submit(null);
        assertEquals("请选择房屋性质", ShadowToast.getTextOfLatestToast());
        screen.handler_nature(null);
        pick(0);
        screen.handler_housestructure(null);
        pick(0);
        // Each size rule is reached only after the fields before it pass, so the test fixes them
        // one at a time: first the area, then the floor.
        fill(screen, R.id.my_size, "123456");
        screen.handler_submit(null);
        assertEquals("房屋面积过大", ShadowToast.getTextOfLatestToast());
        fill(screen, R.id.my_size, "80");
        fill(screen, R.id.my_floor, "100");
        screen.handler_submit(null);
        assertEquals("房屋楼层过大", ShadowToast.getTextOfLatestToast());
        fill(screen, R.id.my_floor, "3");
        fill(screen, R.id.my_name, "李明");
        fill(screen, R.id.my_mobile, "13800000001");
        // Name and mobile now pass, and the empty check content is the last rule that fails.
        screen.handler_submit(null);
        assertEquals("请填写检查内容", ShadowToast.getTextOfLatestToast());

        // None of the rejected submits ever reached the server.
        assertNull(backend.server.lastRequest("400304"));
    }

    @Test
    public void detailShowsTheCheckWithItsLabelsAndResults() throws Exception {
        // Unlike the form, the detail screen gets the sort list from the server, and it turns the
        // check's property and structure codes into names.
        backend.answer("0000001", SORTS);
        // The replace adds result 2 to item 12 only; item 11 is left with no result.
        backend.answer("400303", "{\"id\":\"Q1\",\"property\":\"P1\",\"structure\":\"S1\",\"area\":\"90\",\"floor\":\"5\","
                + "\"name\":\"李明\",\"mobile\":\"13800000001\",\"content\":\"屋顶渗水\",\"hsiList\":" + ITEMS.replace(
                "\"content\":\"屋顶漏水\"", "\"content\":\"屋顶漏水\",\"result\":\"2\"") + "}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHouseQualityDetail.class);
        intent.putExtra("id", "Q1");
        intent.putExtra("address", "东海路12号");
        ActivityHouseQualityDetail screen = Robolectric.buildActivity(ActivityHouseQualityDetail.class, intent).setup().get();

        // The labels come from two separate requests, so the wait covers names from both of them
        // as well as the checklist.
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList("住宅", "砖混", "屋顶漏水")));
        List<String> texts = Backend.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("东海路12号", "90", "5", "李明", "13800000001", "屋顶渗水", "结构安全")));
        // The check is loaded by sending only the id extra.
        assertEquals(JsonParser.parseString("{\"id\":\"Q1\"}"), JsonParser.parseString(backend.server.lastRequest("400303").data));
        LinearLayout group = (LinearLayout) ((ViewGroup) screen.findViewById(R.id.ll_item)).getChildAt(0);
        View leak = group.getChildAt(2);
        assertEquals("屋顶漏水", ((TextView) leak.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(((RadioButton) leak.findViewById(R.id.rb_2)).isChecked());
        // Item 11 has no result, yet its first button is checked; this matches the default of 1
        // that the form submits.
        assertTrue(((RadioButton) group.getChildAt(1).findViewById(R.id.rb_1)).isChecked());
    }
}
