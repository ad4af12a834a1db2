/*
 * Checks the paged notice list: the first page loads on launch, onLoadMore fetches the next page,
 * and a tapped row opens the detail screen with that notice's id. page builds a 300001 reply of
 * count rows numbered from "from", so ids and titles run N1, 通知1 and upward. The adapter holds two
 * entries besides the notices, and position p shows notice Np, as tapping 12 opens N12. With ten
 * notices, position 11 is the load-more footer.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotifyListTest {
    @Rule
    public Backend backend = new Backend();

    private static String page(int from, int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            // Rows share the importance and send time, so the list's importance label and date
            // text can be checked once.
            rows.append(rows.length() > 0 ? "," : "").append("{\"id\":\"N").append(i).append("\",\"title\":\"通知")
                    .append(i).append("\",\"importanceName\":\"重要\",\"sendTime\":\"2024-05-01 08:00:00\"}");
        }
        return "{\"data\":[" + rows + "]}";
    }

    @Test
    public void showsNoticesPagesOnAndOpensTheTappedOne() throws Exception {
        // A userid is stored before launch, alongside the first page's reply.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
        backend.answer("300001", page(1, 10));
        ActivityNotifyList screen = Robolectric.buildActivity(ActivityNotifyList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityNotifyList.class)).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("通知1"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("重要性：重要", "2024-05-01")));
        // The first request asks for page 1.
        assertEquals(1, backend.server.lastRequest("300001").body.get("page").getAsInt());

        backend.answer("300001", page(11, 2));
        screen.onLoadMore();
        // After onLoadMore the looper is advanced one second of virtual time, then the test waits
        // for the list to grow by the two new rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = (ListView) screen.findViewById(R.id.notify_list);
        Backend.waitUntil(() -> list.getAdapter().getCount() == 12 + 2);
        // The second request asks for page 2.
        assertEquals(2, backend.server.lastRequest("300001").body.get("page").getAsInt());

        list.performItemClick(null, 12, 12);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityNotifyDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("N12", detail.getStringExtra("id"));
    }

    @Test
    public void aTapOnTheLoadMoreFooterOpensNothing() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
        backend.answer("300001", page(1, 10));
        ActivityNotifyList screen = Robolectric.buildActivity(ActivityNotifyList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityNotifyList.class)).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("通知10"));

        ((ListView) screen.findViewById(R.id.notify_list)).performItemClick(null, 11, 11);
        // The footer tap starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
