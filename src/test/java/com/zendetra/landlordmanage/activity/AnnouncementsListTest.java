/*
 * Exercises AnnouncementsListActivity's paged list, fed by service code 800001. The tests cover
 * rendering rows and opening one, loading page 2 from the footer once a page is full, and closing
 * the loading dialog when a reply can't be parsed. Each request carries a page number in its body,
 * which the tests read to follow the paging.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.AnnouncementBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsListTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheAnnouncementsAndOpensOne() throws Exception {
        // The reply wraps the rows in a data object; each row's title, send time and importance
        // name are expected as separate texts.
        backend.answer("800001", "{\"data\":[{\"id\":\"A1\",\"title\":\"停水通知\",\"sendTime\":\"2024-03-07\",\"importanceName\":\"重要\"},"
                + "{\"id\":\"A2\",\"title\":\"消防检查\",\"sendTime\":\"2024-03-08\",\"importanceName\":\"一般\"}]}");
        AnnouncementsListActivity screen = Robolectric.buildActivity(AnnouncementsListActivity.class).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("消防检查"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("通知公告", "停水通知", "2024-03-07", "重要", "一般")));
        // The first load asks for page 1.
        assertEquals(1, backend.server.lastRequest("800001").body.get("page").getAsInt());

        ListView list = (ListView) screen.findViewById(R.id.prl_announcement);
        View second = list.getChildAt(2); // position 0 is the pull-to-refresh header
        second.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(AnnouncementsInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The whole bean travels in the ANNOUNCEMENT_DETAIL extra, the same key
        // AnnouncementsInfoActivity is launched with in its own test.
        assertEquals("A2", ((AnnouncementBean) detail.getSerializableExtra("ANNOUNCEMENT_DETAIL")).getId());
    }

    @Test
    public void aFullPageLetsThePullUpLoadTheNextOne() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Builds ten rows, A1 to A10, which this test treats as a full page so that the footer
        // offers to load more.
        for (int i = 1; i <= 10; i++) {
            rows.append(i == 1 ? "" : ",").append("{\"id\":\"A").append(i).append("\",\"title\":\"通知").append(i).append("\"}");
        }
        backend.answer("800001", "{\"data\":[" + rows + "]}");
        AnnouncementsListActivity screen = Robolectric.buildActivity(AnnouncementsListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("通知1"));

        ListView list = (ListView) screen.findViewById(R.id.prl_announcement);
        // The footer is the adapter's last item; its view is built directly from the adapter, and
        // its first child is the 查看更多 text.
        TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0); // the footer
        assertEquals("查看更多", more.getText().toString());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Idling for a second lets any delayed load run before the test polls for the page 2
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> backend.server.lastRequest("800001").body.get("page").getAsInt() == 2);
    }

    @Test
    public void anUnreadableAnswerClosesTheLoadingDialog() throws Exception {
        // A bare array where an object with data is expected makes parsing fail.
        backend.answer("800001", "[]");
        Robolectric.buildActivity(AnnouncementsListActivity.class).setup();

        Backend.waitUntil(() -> "数据解析失败".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is taken to be the loading dialog, so it must have been dismissed
        // after the parse failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
