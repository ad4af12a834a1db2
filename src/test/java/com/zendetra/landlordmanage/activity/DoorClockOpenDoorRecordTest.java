/*
 * A Robolectric test of the open-door records screen for lock C1. It stubs the records request
 * 900010, checks how type and status codes become labels, then changes the reply and the keyword
 * and refreshes. The test checks that the rows are replaced and that the request carries the
 * keyword as address and page 1.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorClockInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoorClockOpenDoorRecordTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheDoorsOpenRecordsAndRefreshesByAddress() throws Exception {
        // Type 1 is shown as a card-swipe record and status 1 as passed.
        backend.answer("900010", "{\"data\":[{\"name\":\"张三\",\"mobile\":\"13800000001\",\"type\":\"1\",\"status\":\"1\",\"addDate\":\"2024-05-01 08:00\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorClockOpenDoorRecordActivity.class);
        intent.putExtra(DoorClockOpenDoorRecordActivity.DOOR_CLOCK_INFO, new Gson().fromJson("{\"id\":\"C1\"}", DoorClockInfoBean.class));
        DoorClockOpenDoorRecordActivity screen = Robolectric.buildActivity(DoorClockOpenDoorRecordActivity.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:张三"));
        assertTrue(Backend.texts(screen).containsAll(java.util.Arrays.asList("电话:13800000001", "类型:刷卡记录", "结果:通过", "操作时间:2024-05-01 08:00")));
        // The first load sends only the lock id, with no address.
        assertEquals(JsonParser.parseString("{\"id\":\"C1\"}"), JsonParser.parseString(backend.server.lastRequest("900010").data));

        // Type 2 is shown as a remote-open record and status 0 as not passed.
        backend.answer("900010", "{\"data\":[{\"name\":\"李四\",\"type\":\"2\",\"status\":\"0\"}]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("幸福路");
        // The refresh reads the keyword field, and the clock is advanced a second so its delayed
        // work runs.
        screen.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:李四"));

        assertTrue(Backend.texts(screen).containsAll(java.util.Arrays.asList("类型:远程开门记录", "结果:不通过")));
        assertFalse(Backend.texts(screen).contains("姓名:张三"));
        assertEquals(JsonParser.parseString("{\"id\":\"C1\",\"address\":\"幸福路\"}"), JsonParser.parseString(backend.server.lastRequest("900010").data));
        // page travels in the request envelope (body), not in data, and a refresh starts again at
        // 1.
        assertEquals(1, backend.server.lastRequest("900010").body.get("page").getAsInt());
    }
}
