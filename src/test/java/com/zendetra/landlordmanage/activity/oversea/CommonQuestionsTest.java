package com.zendetra.landlordmanage.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first commit's question loader (CrjpquestionListThread.run and its handler) is empty, so the
 * screen can only show its title and an empty list, and asks the server for nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonQuestionsTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsAnEmptyQuestionListAndLoadsNothing() throws Exception {
        ActivityCrjpquestion screen = Robolectric.buildActivity(ActivityCrjpquestion.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.crjpquestion_list);
        list.setRefreshing();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Backend.texts(screen).contains("常见问题列表"));
        assertEquals(0, ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount());
        assertTrue(backend.server.getRequests().isEmpty());
    }
}
