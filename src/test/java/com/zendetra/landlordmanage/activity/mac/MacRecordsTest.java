/*
 * Checks the probe record screens opened with id M1. The current record list loads code 610003
 * with an empty mac and infoId M1, and pages through SmartRefreshLayout load-more. The history
 * list loads code 610007. Each screen is built through launch, and rows are found by their
 * rendered text.
 */
package com.zendetra.landlordmanage.activity.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MacRecordsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Starts the given screen class with only the extra id M1.
     */
    private Activity launch(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("id", "M1");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void recordListShowsTheProbesRecords() throws Exception {
        backend.answer("610003", "{\"data\":[{\"mac\":\"AA:BB:CC\",\"distance\":\"12\"}]}");
        Activity screen = launch(MacRecordActivity.class);

        Backend.waitUntil(() -> Backend.texts(screen).contains("终端MAC地址：AA:BB:CC"));
        assertTrue(Backend.texts(screen).contains("参考距离：12米"));
        assertEquals(JsonParser.parseString("{\"mac\":\"\",\"infoId\":\"M1\"}"), JsonParser.parseString(backend.server.lastRequest("610003").data));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        // recordCount 25 with pageSize 10 gives pageCount 3, so load-more is still allowed after
        // page 1.
        backend.answer("610003", "{\"data\":[{\"mac\":\"AA:BB:CC\"}],\"recordCount\":25,\"pageSize\":10,\"pageCount\":3}");
        Activity screen = launch(MacRecordActivity.class);
        Backend.waitUntil(() -> Backend.texts(screen).contains("终端MAC地址：AA:BB:CC"));
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);

        // The next load-more fails; the wait also needs the loading state to end before the retry
        // starts.
        backend.error("610003", "网络繁忙");
        refresh.autoLoadmore();
        Backend.waitUntil(() -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast()) && !refresh.isLoading());

        backend.answer("610003", "{\"data\":[{\"mac\":\"DD:EE:FF\"}],\"recordCount\":25,\"pageSize\":10,\"pageCount\":3}");
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("终端MAC地址：DD:EE:FF"));
        // Page 1 loaded and page 2 failed, so the retry must ask for page 2 again rather than page
        // 3.
        assertEquals(2, backend.server.lastRequest("610003").body.get("page").getAsInt());
    }

    @Test
    public void historyListShowsRecordsAndADistanceOnlyWhenThereIsOne() throws Exception {
        backend.answer("610007", "{\"data\":[{\"mac\":\"AA:BB:CC\",\"distance\":\"12\"},{\"mac\":\"DD:EE:FF\"}]}");
        Activity screen = launch(MacHistoryRecordActivity.class);

        Backend.waitUntil(() -> Backend.texts(screen).contains("终端MAC地址：DD:EE:FF"));
        assertTrue(Backend.texts(screen).contains("参考距离：12米"));
        // The second record has no distance, so its row shows the label with nothing after it.
        assertTrue(Backend.texts(screen).contains("参考距离："));
    }
}
