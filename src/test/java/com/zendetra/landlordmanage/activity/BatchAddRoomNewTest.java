/*
 * Checks BatchAddRoomActivityNew. On that screen a landlord sizes a grid of room numbers by floor
 * and room counts, taps rooms, fills shared room details, picks options and sends request 400105.
 * The configuration, decoration and lease type choices are seeded through
 * CommonInfo.updateCommonSortInfo before launch. Decoration and lease type are picked in a dialog,
 * and configurations in the ll_structure area. find and click locate a view by id plus shown text
 * anywhere under a parent, which is how rooms, dialog rows and configuration cells are tapped. The
 * tests cover the sent JSON, the checks made before sending, and how rebuilding the grid drops
 * earlier taps.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatchAddRoomNewTest {
    @Rule
    public Backend backend = new Backend();

    private BatchAddRoomActivityNew launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchAddRoomActivityNew.class);
        // HOUSE_ID ends up as houseId in the 400105 body, and the title extra is shown on the
        // screen.
        intent.putExtra("HOUSE_ID", "H1");
        intent.putExtra("title", "房间批量添加");
        intent.putExtra("code", "331009001");
        return Robolectric.buildActivity(BatchAddRoomActivityNew.class, intent).setup().get();
    }

    /** The view with the given id inside parent whose text is label, or null. */
    private static View find(View parent, int id, String label) {
        // The id test comes first, so the cast to TextView only runs on views with the wanted id;
        // every view with that id must therefore be a TextView.
        if (parent.getId() == id && label.equals(((TextView) parent).getText().toString())) {
            return parent;
        }
        // Depth-first in child order: when several views show the same text, the first one found
        // wins.
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = find(((ViewGroup) parent).getChildAt(i), id, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(View parent, int id, String label) {
        View text = find(parent, id, label);
        if (text == null) {
            // Fails with the label, so a missing room or option shows in the failure message.
            throw new AssertionError("nothing shows " + label);
        }
        // A room number takes the tap itself; a list row or a configuration cell holds the text.
        (id == R.id.tv_room ? text : (View) text.getParent()).performClick();
    }

    /** Sets a count field through its 编辑/完成 button. */
    private static void setCount(EditTextLinearLayout field, String value) {
        // The first click opens the field for editing and the second confirms it; the text is set
        // between them so the confirm sees the new value.
        field.btnCode.performClick();
        field.getEt_content().setText(value);
        field.btnCode.performClick();
    }

    @Test
    public void addsTheTappedRoomsWithTheirCommonDetails() throws Exception {
        // Seeds two configurations, C1 and C2, decoration 02 named 精装 and lease type 1 named 整租;
        // options are tapped by name and sent by id or code.
        CommonInfo.updateCommonSortInfo(Robolectric.buildActivity(Activity.class).get(), "["
                + "{\"type\":\"configuration\",\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},"
                + "{\"type\":\"configuration\",\"id\":\"C2\",\"name\":\"热水器\",\"spell\":\"bg_btn_blue\"},"
                + "{\"type\":\"decoration\",\"code\":\"02\",\"name\":\"精装\"},"
                + "{\"type\":\"leaseType\",\"code\":\"1\",\"name\":\"整租\"}]");
        backend.answer("400105", "{}");
        BatchAddRoomActivityNew screen = launch();
        assertTrue(Backend.texts(screen).contains("房间批量添加"));

        setCount((EditTextLinearLayout) screen.findViewById(R.id.floor_count), "2");
        setCount((EditTextLinearLayout) screen.findViewById(R.id.room_count), "12");
        // 2 floors times 12 rooms gives 24 cells, among them 212 and 101.
        assertEquals(24, ((ViewGroup) screen.findViewById(R.id.fl_room)).getChildCount());
        // 212 is tapped before 101, and roomarray keeps that order: "212,101".
        click(screen.findViewById(R.id.fl_room), R.id.tv_room, "212");
        click(screen.findViewById(R.id.fl_room), R.id.tv_room, "101");
        ((EditTextLinearLayout) screen.findViewById(R.id.my_roomGalleryFul)).setText("2");
        ((EditTextLinearLayout) screen.findViewById(R.id.my_roomSize)).setText("20");
        ((EditTextLinearLayout) screen.findViewById(R.id.my_price)).setText("900");
        // Each handler opens a dialog, and the latest dialog's decor view is searched for the
        // option name.
        screen.handler_decoration(null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content, "精装");
        screen.handler_leaseType(null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content, "整租");
        // Only 热水器 (C2) is tapped, so configurateOption is "C2," with a comma after the chosen id.
        click(screen.findViewById(R.id.ll_structure), R.id.name, "热水器");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"roomGalleryFul\":\"2\",\"roomSize\":\"20\","
                        + "\"roomarray\":\"212,101\",\"configurateOption\":\"C2,\",\"price\":\"900\","
                        + "\"decoration\":\"02\",\"leaseType\":\"1\"}"),
                JsonParser.parseString(backend.server.lastRequest("400105").data));
        // 66 is the result code reported after a successful batch add; BatchAddRoomTest expects
        // the same.
        assertEquals(66, shadowOf(screen).getResultCode());
        assertEquals("批量新增房间成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsSentWithoutTheNumberOfOccupants() {
        BatchAddRoomActivityNew screen = launch();
        // A grid exists right after launch without setting any count, so a room can be tapped at
        // once.
        click(screen.findViewById(R.id.fl_room), R.id.tv_room, "101");

        screen.handler_submit(null);

        // Only a room is chosen here; the missing number of occupants (my_roomGalleryFul) stops
        // the submit.
        assertEquals("请输入可住人数", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("400105"));
    }

    @Test
    public void aClearedCountKeepsTheGridAndARebuiltGridSendsOnlyRoomsTappedInIt() throws Exception {
        CommonInfo.updateCommonSortInfo(Robolectric.buildActivity(Activity.class).get(), "["
                + "{\"type\":\"decoration\",\"code\":\"02\",\"name\":\"精装\"},"
                + "{\"type\":\"leaseType\",\"code\":\"1\",\"name\":\"整租\"}]");
        backend.answer("400105", "{}");
        BatchAddRoomActivityNew screen = launch();
        ViewGroup grid = (ViewGroup) screen.findViewById(R.id.fl_room);

        // 110 is tapped in the grid built at launch, before any count changes.
        click(grid, R.id.tv_room, "110");
        setCount((EditTextLinearLayout) screen.findViewById(R.id.room_count), "5");
        // Clearing the floor count leaves 6 in the field, so the rebuilt grid is 6 floors by 5
        // rooms, 30 cells.
        setCount((EditTextLinearLayout) screen.findViewById(R.id.floor_count), "");
        assertEquals("6", ((EditTextLinearLayout) screen.findViewById(R.id.floor_count)).getText());
        assertEquals(30, grid.getChildCount());
        click(grid, R.id.tv_room, "101");
        ((EditTextLinearLayout) screen.findViewById(R.id.my_roomGalleryFul)).setText("2");
        ((EditTextLinearLayout) screen.findViewById(R.id.my_roomSize)).setText("20");
        ((EditTextLinearLayout) screen.findViewById(R.id.my_price)).setText("900");
        screen.handler_decoration(null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content, "精装");
        screen.handler_leaseType(null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content, "整租");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        // 110 has no cell in a grid of 5 rooms per floor and its tap is dropped; only 101, tapped
        // after the rebuild, is sent.
        assertEquals("101", JsonParser.parseString(backend.server.lastRequest("400105").data).getAsJsonObject().get("roomarray").getAsString());
    }
}
