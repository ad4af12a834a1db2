/*
 * Robolectric tests for two lock sub-lists that both take the lock in "data". The authority list
 * requests 015006 with lockId and an optional name; its reply is a bare array, and a page shorter
 * than ten entries ends paging. The open-record list requests 510003 and pages by the pageCount in
 * each reply. It asks for the same page again after a failed load and shows the server's error as
 * a toast.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorLockInfoBean;
import com.zendetra.landlordmanage.bean.DoorLockInfoDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
public class DoorLockListsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The raw Class cast lets buildActivity accept any screen type; the result is cast back to T
     * unchecked.
     */
    private <T> T launch(Class<T> screen, Serializable lock) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("data", lock);
        return (T) Robolectric.buildActivity((Class) screen, intent).setup().get();
    }

    @Test
    public void authorityListShowsTheLocksAuthorities() throws Exception {
        // A bare array with no paging fields.
        backend.answer("015006", "[{\"name\":\"张三\",\"mobile\":\"13800000001\"}]");
        DoorLockAuthorityListActivity screen = launch(DoorLockAuthorityListActivity.class,
                new Gson().fromJson("{\"id\":\"L7\"}", DoorLockInfoDetail.class));

        // Matching on the joined text finds the name even when it sits inside a longer label.
        Backend.waitUntil(() -> Backend.texts(screen).toString().contains("张三"));
        assertEquals("{\"lockId\":\"L7\"}", backend.server.lastRequest("015006").data);
    }

    @Test
    public void authorityListSearchesForTheTypedName() throws Exception {
        backend.answer("015006", "[{\"name\":\"张三\",\"mobile\":\"13800000001\"}]");
        DoorLockAuthorityListActivity screen = launch(DoorLockAuthorityListActivity.class,
                new Gson().fromJson("{\"id\":\"L7\"}", DoorLockInfoDetail.class));
        Backend.waitUntil(() -> Backend.texts(screen).toString().contains("张三"));

        ((EditText) screen.findViewById(R.id.et_keyword)).setText("张三");
        screen.onSearchEvent(null);
        // The search is asynchronous, so the wait holds until a request carrying the typed name
        // has been recorded.
        Backend.waitUntil(() -> backend.server.lastRequest("015006").data.contains("张三"));
        assertEquals("{\"lockId\":\"L7\",\"name\":\"张三\"}", backend.server.lastRequest("015006").data);
    }

    /** A reply of n access rights, named name1 .. namen. */
    private static String authorities(String name, int n) {
        // For example, authorities("张", 2) builds [{"name":"张1"},{"name":"张2"}].
        StringBuilder list = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            // A comma goes before every entry but the first.
            list.append(i > 1 ? "," : "").append("{\"name\":\"").append(name).append(i).append("\"}");
        }
        return list.append("]").toString();
    }

    @Test
    public void authorityListAppendsTheNextPageAndStopsAfterAShortOne() throws Exception {
        // Ten entries, which this test expects the screen to treat as a full page, so load-more
        // stays possible.
        backend.answer("015006", authorities("张", 10));
        DoorLockAuthorityListActivity screen = launch(DoorLockAuthorityListActivity.class,
                new Gson().fromJson("{\"id\":\"L7\"}", DoorLockInfoDetail.class));
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张1"));

        backend.answer("015006", authorities("李", 1));
        refresh.autoLoadmore();
        // The wait holds until the load has ended and the count has moved off 10, so the checks
        // below see the appended page.
        Backend.waitUntil(() -> !refresh.isLoading() && list.getAdapter().getItemCount() != 10);
        // The one new entry is appended to the ten already shown, giving 11.
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(Backend.texts(screen).contains("姓名：张1"));
        assertEquals(2, backend.server.lastRequest("015006").body.get("page").getAsInt());
        // A page of one entry is short, so load-more is turned off.
        assertFalse(refresh.isEnableLoadmore());
    }

    @Test
    public void recordListLoadsAFailedPageAgain() throws Exception {
        // Page 1 of 3, so more pages remain.
        backend.answer("510003", "{\"data\":[{\"name\":\"李四\"}],\"recordCount\":3,\"pageSize\":1,\"pageCount\":3}");
        DoorLockRecordListActivity screen = launch(DoorLockRecordListActivity.class,
                new Gson().fromJson("{\"id\":\"L7\"}", DoorLockInfoBean.class));
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        Backend.waitUntil(() -> Backend.texts(screen).toString().contains("李四"));

        backend.error("510003", "网络繁忙");
        // This load of page 2 fails.
        refresh.autoLoadmore();
        Backend.waitUntil(() -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast()));
        backend.answer("510003", "{\"data\":[{\"name\":\"王五\"}],\"recordCount\":3,\"pageSize\":1,\"pageCount\":3}");
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).toString().contains("王五"));

        // The retry asks for page 2 again, not page 3, so a failed load does not advance the page.
        assertEquals(2, backend.server.lastRequest("510003").body.get("page").getAsInt());
    }

    @Test
    public void recordListShowsOpenRecordsAndPagesOn() throws Exception {
        backend.answer("510003", "{\"data\":[{\"name\":\"李四\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        DoorLockRecordListActivity screen = launch(DoorLockRecordListActivity.class,
                new Gson().fromJson("{\"id\":\"L7\"}", DoorLockInfoBean.class));
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        Backend.waitUntil(() -> Backend.texts(screen).toString().contains("李四"));
        // Page 1 of 2, so load-more is on.
        assertTrue(refresh.isEnableLoadmore());

        backend.answer("510003", "{\"data\":[{\"name\":\"王五\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).toString().contains("王五"));

        assertTrue(Backend.texts(screen).toString().contains("李四"));
        assertEquals(2, backend.server.lastRequest("510003").body.get("page").getAsInt());
        // Page 2 of 2 was loaded, so load-more is turned off.
        assertFalse(refresh.isEnableLoadmore());
    }

    @Test
    public void recordListShowsTheServersError() throws Exception {
        backend.error("510003", "门锁不存在");
        launch(DoorLockRecordListActivity.class, new Gson().fromJson("{\"id\":\"L7\"}", DoorLockInfoBean.class));

        // An error on the first load is shown as the server's own text.
        Backend.waitUntil(() -> "门锁不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
