/*
 * Tests ApplyRuZhuActivity, which loads a move-in request through service code 400015 and decides
 * it through 400011 from a dialog opened by tv_bind. open primes the details reply, launches the
 * screen, checks the 400015 body and waits for the name to show. decide taps tv_bind and presses
 * the chosen dialog button: positive approves and negative refuses. A success toasts and closes
 * the screen; a server refusal toasts its message and keeps the screen open.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplyRuZhuTest {
    @Rule
    public Backend backend = new Backend();

    /** Opens the request as the tapped notification does, once its details have come. */
    private ApplyRuZhuActivity open() throws Exception {
        // The idCard has birth-date digits in the middle, which the first test expects to be
        // hidden.
        backend.answer("400015", "{\"id\":\"Z1\",\"name\":\"李四\",\"mobile\":\"13900000002\",\"idCard\":\"11010519491231002X\","
                + "\"roomId\":\"R2\",\"roomNum\":\"202\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyRuZhuActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("id", "Z1");
        ApplyRuZhuActivity screen = Robolectric.buildActivity(ApplyRuZhuActivity.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("李四"));
        assertEquals(JsonParser.parseString("{\"id\":\"Z1\"}"), JsonParser.parseString(backend.server.lastRequest("400015").data));
        return screen;
    }

    private void decide(ApplyRuZhuActivity screen, int button) {
        screen.findViewById(R.id.tv_bind).performClick();
        // The dialog opens even when the request failed to load, which the last test relies on.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
    }

    @Test
    public void showsTheRequestAndApprovesIt() throws Exception {
        backend.answer("400011", "\"\"");
        ApplyRuZhuActivity screen = open();
        List<String> texts = Backend.texts(screen);
        assertTrue(texts.toString(), texts.contains("202") && texts.contains("13900000002"));
        String idCard = ((TextView) screen.findViewById(R.id.et_id_card)).getText().toString();
        // Only the first six characters, the last two and the absence of the birth date are
        // checked, so the exact mask can change without failing this test.
        assertTrue(idCard, idCard.startsWith("110105") && idCard.endsWith("2X") && !idCard.contains("19491231"));
        // the room and the two photos only show the request: a tap on them does nothing
        for (int id : new int[] {R.id.tv_room_num, R.id.iv_people, R.id.iv_card}) {
            Backend.tap(screen.findViewById(id));
        }

        decide(screen, DialogInterface.BUTTON_POSITIVE);
        Backend.waitUntil(screen::isFinishing);

        // Approval sends the request id with confirmStatus as the string "1".
        assertEquals(JsonParser.parseString("{\"id\":\"Z1\",\"confirmStatus\":\"1\"}"),
                JsonParser.parseString(backend.server.lastRequest("400011").data));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusalTheServerRejectsKeepsTheScreenOpen() throws Exception {
        backend.error("400011", "该申请已处理");
        ApplyRuZhuActivity screen = open();

        // The negative button refuses, sending confirmStatus "2".
        decide(screen, DialogInterface.BUTTON_NEGATIVE);
        Backend.waitUntil(() -> "该申请已处理".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(JsonParser.parseString("{\"id\":\"Z1\",\"confirmStatus\":\"2\"}"),
                JsonParser.parseString(backend.server.lastRequest("400011").data));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void decidingWhenTheRequestDidNotLoadSendsNothing() throws Exception {
        backend.error("400015", "申请不存在");
        // This launch skips open, because the load is meant to fail and no name will appear.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyRuZhuActivity.class).putExtra("id", "Z1");
        ApplyRuZhuActivity screen = Robolectric.buildActivity(ApplyRuZhuActivity.class, intent).setup().get();
        Backend.waitUntil(() -> "申请不存在".equals(ShadowToast.getTextOfLatestToast()));

        decide(screen, DialogInterface.BUTTON_POSITIVE);
        // Idling the main looper lets any posted work run before the test checks that nothing was
        // sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(backend.server.lastRequest("400011"));
        assertFalse(screen.isFinishing());
    }
}
