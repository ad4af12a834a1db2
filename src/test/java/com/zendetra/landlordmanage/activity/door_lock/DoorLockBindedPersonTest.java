/*
 * Robolectric test for the screen that lists the persons bound to one lock. It launches
 * DoorLockBindedPersonActivity with a lock detail whose id is L7. It checks the first page as
 * rendered (including the masked ID card) and the 510006 request, then searches by name. Finally
 * it checks that the list is replaced and that load-more follows the page counts in each reply.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorLockInfoDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoorLockBindedPersonTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheLocksBoundPersonsAndSearchesByName() throws Exception {
        // One record with "pageCount":1, so after this reply there is no further page and
        // load-more must be off.
        backend.answer("510006", "{\"data\":[{\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"110101199001011234\","
                + "\"startDateStr\":\"2024-01-01\",\"endDateStr\":\"2024-12-31\",\"addDate\":\"2024-01-01 10:00\"}],"
                + "\"recordCount\":1,\"pageSize\":10,\"pageCount\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorLockBindedPersonActivity.class);
        intent.putExtra("data", new Gson().fromJson("{\"id\":\"L7\"}", DoorLockInfoDetail.class));
        DoorLockBindedPersonActivity screen = Robolectric.buildActivity(DoorLockBindedPersonActivity.class, intent).setup().get();
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);

        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        // The ID card 110101199001011234 is shown as its first six characters, ten asterisks and
        // its last two.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("13800000001", "身份证：110101**********34",
                "有效期：2024-01-01\t至\t2024-12-31", "绑定时间：2024-01-01 10:00")));
        // The first load sends the lock id with an empty name.
        assertEquals(JsonParser.parseString("{\"lockId\":\"L7\",\"name\":\"\"}"), JsonParser.parseString(backend.server.lastRequest("510006").data));
        assertFalse(refresh.isEnableLoadmore());

        // "pageCount":2 means another page remains, so load-more is expected on after this reply.
        backend.answer("510006", "{\"data\":[{\"name\":\"李四\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("李");
        screen.onSearchEvent(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李四"));

        // A search replaces the list instead of appending to it.
        assertFalse(Backend.texts(screen).contains("姓名：张三"));
        assertEquals(JsonParser.parseString("{\"lockId\":\"L7\",\"name\":\"李\"}"), JsonParser.parseString(backend.server.lastRequest("510006").data));
        assertTrue(refresh.isEnableLoadmore());
    }
}
