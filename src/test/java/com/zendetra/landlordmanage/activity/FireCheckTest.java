/*
 * Drives FireCheckActivity against the server held by the Backend rule. Each test sets replies for
 * request codes 200103 and 200104 (and 200105 for submitting), then launches the screen for house
 * H1 and check C1. It waits for the texts to appear and then reads back the bodies the screen
 * sent. The first test shows a yellow check with its hazards and rectification notes and submits
 * it. The second shows that a green check hides the operation button. The third shows that
 * submitting after a failed check load does nothing.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FireCheckTest {
    /**
     * A fresh Backend for each test: answer or error sets the reply for one request code, and
     * lastRequest(code) gives the last body sent under that code, or null if none was sent.
     */
    @Rule
    public Backend backend = new Backend();

    /** Opens the form the way FireCheckListActivity does. */
    private static FireCheckActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FireCheckActivity.class);
        intent.putExtra(FireCheckActivity.HOUSE_ID, "H1");
        intent.putExtra(FireCheckActivity.FIRE_CHECK_INFO_ID, "C1");
        return Robolectric.buildActivity(FireCheckActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCheckAndSubmitsItsRectification() throws Exception {
        backend.answer("200103", "{\"checkName\":\"李检查\",\"checkMobile\":\"13900000002\",\"updateDate\":\"2024-05-02\","
                + "\"colorLevelVal\":\"黄色\",\"grade\":\"yellow\"}");
        // V1 is type 0 and P1/P2 are type 1. P1 carries isCheck "1" and is the target of record R1
        // through fireFightPointId, which is why "未配灭火器 （未通过）" and the remark "灭火器过期" are expected
        // below.
        backend.answer("200104", "{\"id\":\"C1\",\"version\":\"02\",\"ffpList\":["
                + "{\"id\":\"V1\",\"pid\":\"0\",\"type\":\"0\",\"content\":\"堵塞安全出口\"},"
                + "{\"id\":\"P1\",\"pid\":\"0\",\"type\":\"1\",\"content\":\"未配灭火器\",\"point\":\"10\",\"isCheck\":\"1\"},"
                + "{\"id\":\"P2\",\"pid\":\"0\",\"type\":\"1\",\"content\":\"无应急照明\",\"point\":\"20\"}],"
                + "\"ffhpList\":[{\"id\":\"R1\",\"fireFightPointId\":\"P1\",\"remark\":\"灭火器过期\"}]}");
        // The submit reply is an empty JSON string; the test only needs the call to succeed.
        backend.answer("200105", "\"\"");
        FireCheckActivity screen = launch();

        // Waits for one text from each reply (the last 200104 item and the 200103 inspector), so
        // both replies are rendered before the wider assertion.
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(Arrays.asList("无应急照明", "李检查")));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("13900000002", "2024-05-02", "黄色", "提交整改",
                "堵塞安全出口", "未配灭火器 （未通过）", "灭火器过期")));
        // The launch extras come back as request bodies: HOUSE_ID is the id sent with 200103 and
        // FIRE_CHECK_INFO_ID the id sent with 200104. Bodies are compared as parsed JSON, so key
        // order and spacing don't matter.
        assertEquals(JsonParser.parseString("{\"id\":\"H1\"}"), JsonParser.parseString(backend.server.lastRequest("200103").data));
        assertEquals(JsonParser.parseString("{\"id\":\"C1\"}"), JsonParser.parseString(backend.server.lastRequest("200104").data));

        // tv_operation is the "提交整改" button; its handler is called directly with that view.
        screen.onVerifyCodeLoginEvent(screen.findViewById(R.id.tv_operation));

        Backend.waitUntil(screen::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("200105").data).getAsJsonObject();
        assertEquals("C1", sent.get("id").getAsString());
        // All three ffpList items from the 200104 reply are sent back, not only the failed one.
        assertEquals(3, sent.getAsJsonArray("ffpList").size());
    }

    @Test
    public void aGreenCheckHasNothingToRectify() throws Exception {
        // Only grade "green" matters here; no 200104 reply is set.
        backend.answer("200103", "{\"checkName\":\"李检查\",\"colorLevelVal\":\"绿色\",\"grade\":\"green\"}");
        FireCheckActivity screen = launch();

        Backend.waitUntil(() -> Backend.texts(screen).contains("绿色"));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_operation).getVisibility());
    }

    @Test
    public void submittingWithoutTheCheckSendsNothing() throws Exception {
        backend.answer("200103", "{\"checkName\":\"李检查\"}");
        // error makes 200104 fail with this message, which the screen shows as a toast.
        backend.error("200104", "检查不存在");
        FireCheckActivity screen = launch();
        Backend.waitUntil(() -> "检查不存在".equals(ShadowToast.getTextOfLatestToast()));

        screen.onVerifyCodeLoginEvent(screen.findViewById(R.id.tv_operation));
        // With no check loaded, submitting neither finishes the screen nor sends 200105.
        assertFalse(screen.isFinishing());
        assertNull(backend.server.lastRequest("200105"));
    }
}
