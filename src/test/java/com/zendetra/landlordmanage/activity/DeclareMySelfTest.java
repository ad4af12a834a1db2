/*
 * Robolectric tests of the self-declaration screen, driven through its public handlers and list
 * dialogs. The Backend rule answers each request code with canned JSON and records the last
 * request per code. Before each test, logIn sets the signed-in user. The main test picks district,
 * town and village in that order, each list fed by the org tree, then fills in the house and
 * submits. The tests then check the JSON that was sent, or that nothing was sent.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeclareMySelfTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void logIn() {
        // The user's userId U1 reappears as landlordId in the submitted body, so this must run
        // before the screen is built.
        BaseApplication.getInstance().setUser(new Gson().fromJson(
                "{\"userId\":\"U1\",\"name\":\"李雷\",\"mobile\":\"13800000001\",\"idCard\":\"110101199001011234\"}", UserBean.class));
    }

    /** Taps the row labelled label in the list dialog on top. */
    private static void pick(String label) {
        // Only the most recently shown dialog is searched, so this must follow the handler that
        // opened the list. No matching row throws AssertionError, so a wrong label fails loudly
        // instead of doing nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.ll_list_item);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * The count fields are not tapped directly: their parent view opens the number list, and pick
     * then chooses the value.
     */
    private static void count(DeclareMySelfActivity screen, int field, String value) {
        ((View) screen.findViewById(field).getParent()).performClick();
        pick(value);
    }

    @Test
    public void declaresTheHouseInTheChosenVillage() throws Exception {
        // The org tree comes as a flat list linked by pid; districts are the first root's children.
        backend.answer("000006", "[{\"id\":\"1\",\"pid\":\"0\",\"name\":\"本市\"},"
                + "{\"id\":\"2\",\"pid\":\"1\",\"name\":\"东区\",\"code\":\"D2\"},"
                + "{\"id\":\"3\",\"pid\":\"2\",\"name\":\"东街道\",\"code\":\"T3\"},"
                + "{\"id\":\"4\",\"pid\":\"3\",\"name\":\"东村\"}]");
        backend.answer("200005", "{}");
        DeclareMySelfActivity screen = Robolectric.buildActivity(DeclareMySelfActivity.class).setup().get();

        // Until the tree has come the district picker only says it is loading.
        Backend.waitUntil(() -> {
            // The org tree arrives asynchronously, and until then the handler shows no list
            // dialog, so it is called again on each poll until one is showing.
            screen.handler_district(null);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        pick("东区");
        // Each picker depends on the previous pick: towns come from the chosen district and
        // villages from the chosen town, so this order is required.
        screen.handler_town(null);
        pick("东街道");
        screen.handler_area(null);
        pick("东村");
        ((EditText) screen.findViewById(R.id.et_address)).setText("东村8号");
        count(screen, R.id.tv_floor, "3");
        count(screen, R.id.tv_room, "2");
        count(screen, R.id.tv_hall, "1");
        count(screen, R.id.tv_toilet, "1");
        ((EditText) screen.findViewById(R.id.et_price_min)).setText("800");
        ((EditText) screen.findViewById(R.id.et_price_max)).setText("1200");
        // A successful reply closes the screen, so waiting for isFinishing also waits for the
        // request to complete.
        screen.onSubmitEvent(null);
        Backend.waitUntil(screen::isFinishing);

        // The body carries the village id 4 as area and the street and village names, but not the
        // district or its codes. The price bounds go out as price and maxprice.
        assertEquals(JsonParser.parseString("{\"landlordId\":\"U1\",\"area\":\"4\",\"address\":\"东村8号\","
                        + "\"streetName\":\"东街道\",\"areaName\":\"东村\",\"floor\":\"3\",\"room\":\"2\",\"hall\":\"1\","
                        + "\"toilet\":\"1\",\"price\":\"800\",\"maxprice\":\"1200\"}"),
                JsonParser.parseString(backend.server.lastRequest("200005").data));
        assertEquals("自主申报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsSentWithoutAVillage() {
        // No answers are stubbed here; the submit must be refused before any request is made.
        DeclareMySelfActivity screen = Robolectric.buildActivity(DeclareMySelfActivity.class).setup().get();

        screen.onSubmitEvent(null);

        assertEquals("请先选择所属社区", ShadowToast.getTextOfLatestToast());
        // lastRequest yields null for a code that was never requested.
        assertNull(backend.server.lastRequest("200005"));
    }
}
