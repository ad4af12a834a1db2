/*
 * Opens RuZHuAuditingActivity as from a notification, with a new-task flag and application id A9.
 * It answers the screen's 100019 lookup and checks the labels filled from the reply.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** 入住审核进度: the result of a tenant's check-in application, opened from its notification with the "id". */
@RunWith(RobolectricTestRunner.class)
public class RuZhuAuditingTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheApplicationsResult() throws Exception {
        backend.answer("100019", "{\"address\":\"幸福路1号\",\"ownerName\":\"张三\",\"ownerMobile\":\"13800000001\","
                + "\"roomNum\":\"302\",\"confirmStatus\":\"2\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RuZHuAuditingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", "A9");
        RuZHuAuditingActivity screen = Robolectric.buildActivity(RuZHuAuditingActivity.class, intent).setup().get();

        // The lookup is asynchronous, so the test waits for the result line. confirmStatus 2 shows
        // as 处理结果：不同意.
        Backend.waitUntil(() -> Backend.texts(screen).contains("处理结果：不同意"));
        List<String> texts = Backend.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "幸福路1号", "房东姓名张三", "房东电话13800000001", "房间号：302")));
        // The request body holds only the id taken from the intent.
        assertEquals(JsonParser.parseString("{\"id\":\"A9\"}"),
                JsonParser.parseString(backend.server.lastRequest("100019").data));
    }
}
