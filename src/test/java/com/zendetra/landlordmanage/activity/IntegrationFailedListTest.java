/*
 * Drives the failed-authentication list screen under Robolectric, with answers for request code
 * 500017 supplied by the Backend rule. The first page loads on launch and load-more appends the
 * next one. Tapping a row opens the person screen with that row's bean. A RESULT_OK from that
 * screen refetches from page one and replaces the rows.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.IntegrationFailBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IntegrationFailedListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Builds a one-row page that reports recordCount 2, pageSize 1 and pageCount 2, so exactly one
     * load-more is allowed: after page 2 the screen turns load-more off, as checked further down.
     */
    private static String page(String name) {
        return "{\"data\":[{\"name\":\"" + name + "\",\"mobile\":\"13800000001\",\"idCard\":\"330102199001011234\","
                + "\"updateDate\":\"2024-05-01 08:00:00\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}";
    }

    @Test
    public void listsPagesOpensAPersonAndReloadsAfterTheReview() throws Exception {
        // The answer must be registered before the activity is built, because setup() runs
        // onCreate, which already sends the first request.
        backend.answer("500017", page("张三"));
        IntegrationFailedListActivity screen = Robolectric.buildActivity(IntegrationFailedListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegrationFailedListActivity.class)).setup().get();
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);

        // The request finishes asynchronously, so the screen's texts are polled instead of
        // asserted at once.
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        // The ID number is masked to its first six and last two characters with ten asterisks
        // between, which differs from the person screen's masking.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("认证失败列表", "联系电话：13800000001",
                "身份证号：330102**********34", "时间：2024-05-01 08:00:00")));
        assertFalse(Backend.texts(screen).contains("全选"));
        assertFalse(Backend.texts(screen).contains("搜索"));
        assertTrue(refresh.isEnableLoadmore());

        // A different person on the next answer makes the second page's row distinguishable from
        // the first.
        backend.answer("500017", page("李四"));
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李四"));
        // The first page's row is still present, so load-more appended to the list rather than
        // replacing it.
        assertTrue(Backend.texts(screen).contains("姓名：张三"));
        // The load-more request asked for page 2, which is the first page plus one.
        assertEquals(2, backend.server.lastRequest("500017").body.get("page").getAsInt());
        assertFalse(refresh.isEnableLoadmore());

        ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        Intent person = shadowOf(screen).getNextStartedActivity();
        assertEquals(IntegrationFailedPersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("张三", ((IntegrationFailBean) person.getSerializableExtra("data")).getName());

        backend.answer("500017", page("王五"));
        // Delivering RESULT_OK stands for a finished review and triggers the reload; the next
        // assertions show the old rows are gone and the page number went back to 1.
        shadowOf(screen).receiveResult(person, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：王五"));
        assertFalse(Backend.texts(screen).contains("姓名：张三"));
        assertEquals(1, backend.server.lastRequest("500017").body.get("page").getAsInt());
    }
}
