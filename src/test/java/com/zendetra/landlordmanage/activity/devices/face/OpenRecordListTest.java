/*
 * Checks that OpenRecordListActivity lists the openings for the entrance id given as "id", fetched
 * with request "500014". Result "1" shows as open success and "0" as failure, and the screen has
 * no search.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zendetra.landlordmanage.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenRecordListTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsEachOpeningAndWhetherTheDoorOpened() throws Exception {
        backend.answer("500014", "{\"data\":[{\"name\":\"张三\",\"result\":\"1\"},{\"name\":\"李四\",\"result\":\"0\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenRecordListActivity.class);
        intent.putExtra("id", "F1");
        Activity screen = Robolectric.buildActivity(OpenRecordListActivity.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李四"));
        assertTrue(Backend.texts(screen).contains("开门成功"));
        assertTrue(Backend.texts(screen).contains("开门失败"));
        assertFalse(Backend.texts(screen).contains("搜索"));
        // The request is compared as raw text, so it must carry only entranceId.
        assertEquals("{\"entranceId\":\"F1\"}", backend.server.lastRequest("500014").data);
    }
}
