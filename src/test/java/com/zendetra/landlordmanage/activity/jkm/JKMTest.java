/*
 * Covers the health code statistics screen and the person list it opens. Statistics come from code
 * 710005 for the house id and show each colour's count as "N人", plus a notice that embeds the yjsj
 * time; tv_enter fetches them again. A colour row opens JKMPeosonListActivity with that colour's
 * title, type and house. The list fetches code 710006 with name, jkmType and houseId, and pages on
 * through SmartRefreshLayout's load-more.
 */
package com.zendetra.landlordmanage.activity.jkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** 健康码统计 (JKMTongjiActivity), opened from the house detail with "house_id", and its person lists (JKMPeosonListActivity). */
@RunWith(RobolectricTestRunner.class)
public class JKMTest {
    @Rule
    public Backend backend = new Backend();

    private static void assertSent(Backend backend, String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void statisticsShowTheCountsRefreshAndOpenAColoursList() throws Exception {
        // The counts 3, 0, 1 and 2 become 3人, 0人, 1人 and 2人.
        backend.answer("710005", "{\"greenCount\":3,\"yellowCount\":0,\"redCount\":1,\"zsbCount\":2,\"yjsj\":\"2024-05-01 08:00\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JKMTongjiActivity.class).putExtra("house_id", "H1");
        JKMTongjiActivity screen = Robolectric.buildActivity(JKMTongjiActivity.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("3人"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("健康码统计", "刷新", "0人", "1人", "2人",
                "注意：\n以上健康码最新查询时间截至2024-05-01 08:00每户出房租房租客健康码仅限一日一次查询或更新。")));
        assertSent(backend, "710005", "{\"id\":\"H1\"}");

        // After the refresh yellow goes from 0 to 1, so the absence of "0人" below shows that every
        // count was replaced.
        backend.answer("710005", "{\"greenCount\":4,\"yellowCount\":1,\"redCount\":1,\"zsbCount\":2,\"yjsj\":\"2024-05-02 08:00\"}");
        screen.findViewById(R.id.tv_enter).performClick();
        Backend.waitUntil(() -> Backend.texts(screen).contains("4人"));
        assertFalse(Backend.texts(screen).contains("0人"));

        ((View) screen.findViewById(R.id.red).getParent()).performClick();
        // The click lands on the parent of the red count view, which is the clickable row; the red
        // list uses type "3".
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(JKMPeosonListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("红码人员列表", list.getStringExtra("title"));
        assertEquals("3", list.getStringExtra("type"));
        assertEquals("H1", list.getStringExtra("house_id"));
    }

    @Test
    public void personListShowsTheColoursPeopleSearchesAndPagesOn() throws Exception {
        // ctype "0" shows as 未审核, and the fields are shown behind labels such as 姓名: and 电话:.
        backend.answer("710006", "{\"data\":[{\"name\":\"张三\",\"mobile\":\"13800000001\",\"address\":\"幸福路1号\",\"ctype\":\"0\","
                + "\"cdate\":\"2024-05-01\",\"roomNum\":\"101\",\"idCardValue\":\"110105**********2X\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JKMPeosonListActivity.class)
                .putExtra("title", "红码人员列表").putExtra("type", "3").putExtra("house_id", "H1");
        JKMPeosonListActivity screen = Robolectric.buildActivity(JKMPeosonListActivity.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:张三"));
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("红码人员列表", "幸福路1号", "未审核",
                "电话:13800000001", "入住时间:2024-05-01", "入住房间:101", "身份证:110105**********2X")));
        // This record must not show 换房.
        assertFalse(Backend.texts(screen).contains("换房"));
        assertSent(backend, "710006", "{\"name\":\"\",\"jkmType\":\"3\",\"houseId\":\"H1\"}");

        // A search answer replaces the rows, and a ctype "1" record shows no 未审核.
        backend.answer("710006", "{\"data\":[{\"name\":\"李四\",\"ctype\":\"1\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.setText("李");
        // The IME search action on the keyword field starts the search with the typed name.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:李四"));
        assertFalse(Backend.texts(screen).contains("姓名:张三"));
        assertFalse(Backend.texts(screen).contains("未审核"));
        assertSent(backend, "710006", "{\"name\":\"李\",\"jkmType\":\"3\",\"houseId\":\"H1\"}");

        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        // Load-more is on because the answer reports pageCount 2 and only page 1 is loaded.
        assertTrue(refresh.isEnableLoadmore());
        backend.answer("710006", "{\"data\":[{\"name\":\"李五\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:李五"));
        assertTrue(Backend.texts(screen).contains("姓名:李四"));
        // The load-more request asks for page 2 and its row is appended below the search result;
        // with page 2 of 2 loaded, load-more is switched off.
        assertEquals(2, backend.server.lastRequest("710006").body.get("page").getAsInt());
        assertFalse(refresh.isEnableLoadmore());
    }
}
