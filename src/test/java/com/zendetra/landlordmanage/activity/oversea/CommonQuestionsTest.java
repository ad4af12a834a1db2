/*
 * Opens the common questions screen from the overseas personnel screen and checks its paging
 * against the get_crjpquestion answer. A full first page of 10, a short second page of 3, a swipe
 * after that and a failed pull-to-refresh are traced through list counts, toasts and the page
 * numbers the requests carried.
 */
package com.zendetra.landlordmanage.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendetra.backend.BackendServer;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 常见问题 of 境外人员申报: the questions page by page, up to the last page; a pull reloads page 1. */
@RunWith(RobolectricTestRunner.class)
public class CommonQuestionsTest {
    @Rule
    public Backend backend = new Backend();

    /** A page of n questions, Q1 .. Qn. */
    private static String questions(int n) {
        StringBuilder page = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            // For n = 2 this builds [{"ID":"1","CONTENT":"Q1"},{"ID":"2","CONTENT":"Q2"}], with
            // the comma written only before items after the first.
            page.append(i > 1 ? "," : "").append("{\"ID\":\"").append(i).append("\",\"CONTENT\":\"Q").append(i).append("\"}");
        }
        return page.append("]").toString();
    }

    /**
     * The page number of every request the backend received, in the order sent.
     */
    private List<Integer> pages() {
        List<Integer> pages = new ArrayList<>();
        for (BackendServer.Request request : backend.server.getRequests()) {
            pages.add(request.body.get("page").getAsInt());
        }
        return pages;
    }

    /** Drags the list up by a finger, as a user scrolls to its end. */
    private static void swipeUp(ActivityCrjpquestion screen, PullToRefreshListView pull) {
        Backend.texts(screen);
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            // The finger goes down at y 800 and ends at y 200, with x fixed at 300; eventTime
            // grows by 1000 ms per event, while downTime takes the value t had before each step.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, step[0], 300, step[1], 0));
        }
    }

    @Test
    public void loadsPageByPageStopsAtTheLastAndAPullReloads() throws Exception {
        backend.answer("get_crjpquestion", questions(10));
        ActivityOverseasPersonnel overseas = Robolectric.buildActivity(ActivityOverseasPersonnel.class).setup().get();
        overseas.handler_ovweseas_problem(null);
        ActivityCrjpquestion screen = Robolectric.buildActivity(ActivityCrjpquestion.class, shadowOf(overseas).getNextStartedActivity()).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.crjpquestion_list);
        ListView list = pull.getRefreshableView();
        // There are 11 items for 10 questions because one list item comes before the first
        // question, which is why child 1 holds Q1.
        Backend.waitUntil(() -> list.getCount() == 11);
        Backend.texts(screen);
        assertTrue(shadowOf((WebView) list.getChildAt(1).findViewById(R.id.crj_webview)).getLastLoadDataWithBaseURL().data.contains("Q1"));

        backend.answer("get_crjpquestion", questions(3));
        swipeUp(screen, pull);
        Backend.waitUntil(() -> list.getCount() == 14);
        // The 3-item page was shorter than 10, so this swipe must send no request, as the page
        // list below shows.
        swipeUp(screen, pull);

        backend.error("get_crjpquestion", "服务暂停");
        pull.setRefreshing();
        Backend.waitUntil(() -> "服务暂停".equals(ShadowToast.getTextOfLatestToast()));
        // The failed reload from page 1 leaves only the one extra item.
        assertEquals(1, list.getCount());
        assertEquals(Arrays.asList(1, 2, 1), pages());
    }
}
