/*
 * Tests ApplyOpenDoorActivity, which loads a door-opening request for the id extra through service
 * code 600017 and answers it through 500010. Approve and reject send the loaded record's id with
 * confirmStatus "1" or "2". A success closes the screen and a refusal leaves it open. Before the
 * record has loaded, confirm sends nothing.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApplyOpenDoorTest {
    @Rule
    public Backend backend = new Backend();

    private ApplyOpenDoorActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyOpenDoorActivity.class);
        // N1 identifies what the screen was opened for; the loaded record has its own id, R9, and
        // that is the id the decision sends.
        intent.putExtra("id", "N1");
        return Robolectric.buildActivity(ApplyOpenDoorActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheRequestAndApprovesIt() throws Exception {
        backend.answer("600017", "{\"id\":\"R9\",\"name\":\"张三\",\"idCard\":\"110101199001011234\","
                + "\"mobile\":\"13800000001\",\"remark\":\"忘带钥匙\"}");
        backend.answer("500010", "{}");
        ApplyOpenDoorActivity screen = launch();
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));

        // The ID number is masked: the first six and last two characters stay and the ten in
        // between become asterisks.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("110101**********34", "13800000001", "忘带钥匙")));
        assertEquals("{\"id\":\"N1\"}", backend.server.lastRequest("600017").data);
        screen.onConfirmEvent(null);
        Backend.waitUntil(screen::isFinishing);
        // The decision carries the loaded record's id R9, not the N1 the screen was opened with.
        assertEquals(JsonParser.parseString("{\"id\":\"R9\",\"confirmStatus\":\"1\"}"),
                JsonParser.parseString(backend.server.lastRequest("500010").data));
    }

    @Test
    public void aRejectionTheServerRefusesKeepsTheScreenOpen() throws Exception {
        backend.answer("600017", "{\"id\":\"R9\",\"name\":\"张三\"}");
        backend.error("500010", "申请已过期");
        ApplyOpenDoorActivity screen = launch();
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));

        // Cancel rejects the request, sending confirmStatus "2".
        screen.onCancelEvent(null);
        Backend.waitUntil(() -> "申请已过期".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(JsonParser.parseString("{\"id\":\"R9\",\"confirmStatus\":\"2\"}"),
                JsonParser.parseString(backend.server.lastRequest("500010").data));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void nothingIsSentBeforeTheRequestHasLoaded() throws Exception {
        // With the load refused there is no record to decide on.
        backend.error("600017", "记录不存在");
        ApplyOpenDoorActivity screen = launch();
        Backend.waitUntil(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));

        screen.onConfirmEvent(null);

        // Confirm then only shows a wait message, and no 500010 request is made.
        assertEquals("数据加载中，请稍后...", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("500010"));
    }
}
