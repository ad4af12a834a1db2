/*
 * Checks the user's application list and report list screens. Each screen loads on open through
 * Backend and shows the fields of each returned row, and handler_search reloads with the typed
 * keyword, replacing the rows that were shown. The tests wait for texts to appear, then compare
 * the JSON each request sent, which shows which extras and keywords become which request fields.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PersonalApplyAndReportListTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void logIn() {
        // Both list screens open as the logged-in user U1.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
    }

    @Test
    public void applyListShowsTheApplicationsOfTheGivenType() throws Exception {
        backend.answer("600001", "{\"data\":[{\"typeName\":\"入住申请\",\"statusName\":\"待处理\",\"address\":\"幸福路1号\","
                + "\"name\":\"张三\",\"mobile\":\"13800000001\",\"addDate\":\"2024-05-01 08:00:00\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalApplyList.class);
        // The type extra goes out as the request's type field.
        intent.putExtra("type", "1");
        ActivityPersonalApplyList screen = Robolectric.buildActivity(ActivityPersonalApplyList.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("幸福路1号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("入住申请", "待处理", "张三", "13800000001", "2024-05-01")));
        assertEquals(JsonParser.parseString("{\"type\":\"1\"}"), JsonParser.parseString(backend.server.lastRequest("600001").data));
    }

    @Test
    public void applyListSearchesByTheTypedKeyword() throws Exception {
        backend.answer("600001", "{\"data\":[{\"address\":\"幸福路1号\"}]}");
        ActivityPersonalApplyList screen = Robolectric.buildActivity(ActivityPersonalApplyList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalApplyList.class)).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("幸福路1号"));

        backend.answer("600001", "{\"data\":[{\"address\":\"幸福路2号\"}]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("张三");
        // The search request carries only keyWord, because no type extra was given.
        screen.handler_search(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("幸福路2号"));
        assertFalse(Backend.texts(screen).contains("幸福路1号"));
        assertEquals(JsonParser.parseString("{\"keyWord\":\"张三\"}"), JsonParser.parseString(backend.server.lastRequest("600001").data));
    }

    @Test
    public void applyListShowsTheServersError() throws Exception {
        // error makes the request fail with this message, and the screen shows it as a toast.
        backend.error("600001", "查询失败");
        Robolectric.buildActivity(ActivityPersonalApplyList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalApplyList.class)).setup();

        Backend.waitUntil(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportListShowsReportsAndSearchesByAddress() throws Exception {
        backend.answer("700002", "{\"data\":[{\"address\":\"幸福路1号\",\"statusName\":\"已处理\",\"content\":\"楼道堆物\",\"addDate\":\"2024-05-01 08:00:00\"},"
                + "{\"address\":\" \",\"location\":\"幸福路附近\",\"statusName\":\"待处理\",\"content\":\"路灯坏了\"}]}");
        ActivityPersonalReportList screen = Robolectric.buildActivity(ActivityPersonalReportList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalReportList.class)).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("楼道堆物"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("幸福路1号", "已处理", "2024-05-01", "幸福路附近", "待处理", "路灯坏了")));
        // Opening the report list with no keyword sends an empty object.
        assertEquals(JsonParser.parseString("{}"), JsonParser.parseString(backend.server.lastRequest("700002").data));

        backend.answer("700002", "{\"data\":[{\"address\":\"幸福路2号\",\"content\":\"噪音扰民\"}]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("幸福路2号");
        // The report list sends its keyword as address, unlike the apply list, which sends it as
        // keyWord.
        screen.handler_search(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("噪音扰民"));
        assertFalse(Backend.texts(screen).contains("楼道堆物"));
        assertEquals(JsonParser.parseString("{\"address\":\"幸福路2号\"}"), JsonParser.parseString(backend.server.lastRequest("700002").data));
    }
}
