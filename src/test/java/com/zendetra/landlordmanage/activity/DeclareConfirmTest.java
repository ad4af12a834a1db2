/*
 * Tests DeclareConfirmActivity against the Backend rule. The screen lists declarations from
 * request 400004 in pages, shows a room number once for rows of the same room, and on agreeing
 * sends 400005 and removes that row. confirmButtonOf finds a row's button by the bean in its tag,
 * so rows are picked by name rather than position.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeclareConfirmInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeclareConfirmTest {
    @Rule
    public Backend backend = new Backend();

    /** The 确认 button of the row showing name. */
    private static View confirmButtonOf(ViewGroup group, String name) {
        // Depth-first search: a tv_status view matches only when its tag is a
        // DeclareConfirmInfoBean with that name, and null comes back when no row matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == R.id.tv_status && child.getTag() instanceof DeclareConfirmInfoBean
                    && name.equals(((DeclareConfirmInfoBean) child.getTag()).getName())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = confirmButtonOf((ViewGroup) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void agreeingSendsTheDeclarationAndDropsItsRow() throws Exception {
        backend.answer("400004", "[{\"id\":\"D1\",\"roomNum\":\"101\",\"name\":\"张三\",\"mobile\":\"13800000001\"},"
                + "{\"id\":\"D2\",\"roomNum\":\"101\",\"name\":\"李四\",\"mobile\":\"13800000002\"}]");
        backend.answer("400005", "{}");
        DeclareConfirmActivity screen = Robolectric.buildActivity(DeclareConfirmActivity.class).setup().get();
        // The second row's text showing means both rows are on screen.
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:李四"));
        List<String> texts = Backend.texts(screen);
        // Rows of one room show the room number once.
        assertEquals(1, texts.stream().filter("房间号：101"::equals).count());

        // The row's button opens a dialog; its positive button agrees.
        confirmButtonOf((ViewGroup) screen.getWindow().getDecorView(), "张三").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));

        // The body names only the declaration D1, with confirmStatus 1.
        assertEquals(JsonParser.parseString("{\"id\":\"D1\",\"confirmStatus\":\"1\"}"),
                JsonParser.parseString(backend.server.lastRequest("400005").data));
        texts = Backend.texts(screen);
        assertFalse(texts.contains("姓名:张三"));
        assertTrue(texts.contains("姓名:李四"));
    }

    @Test
    public void aFullPageLetsThePullUpLoadTheNextOne() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Ten rows, D1 to D10, with room numbers 101 to 1010 and names 租客1 to 租客10.
        for (int i = 1; i <= 10; i++) {
            rows.append(i == 1 ? "" : ",").append("{\"id\":\"D").append(i).append("\",\"roomNum\":\"10").append(i).append("\",\"name\":\"租客").append(i).append("\"}");
        }
        backend.answer("400004", "[" + rows + "]");
        DeclareConfirmActivity screen = Robolectric.buildActivity(DeclareConfirmActivity.class).setup().get();
        Backend.waitUntil(() -> backend.server.lastRequest("400004") != null && Backend.texts(screen).contains("姓名:租客1"));

        ListView list = (ListView) screen.findViewById(R.id.prl_people);
        // The footer is the list's last item, and its first child holds the 查看更多 text.
        TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0); // the footer
        assertEquals("查看更多", more.getText().toString());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Moves the main looper's clock on by one second, so delayed work from the click runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The next list request must ask for page 2.
        Backend.waitUntil(() -> backend.server.lastRequest("400004").body.get("page").getAsInt() == 2);
    }
}
