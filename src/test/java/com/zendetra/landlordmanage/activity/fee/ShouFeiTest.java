/*
 * Drives the room fee screens in Robolectric against a Backend rule that serves a primed answer
 * for each request code and keeps the last body each code was sent. Each test primes its answers
 * with backend.answer before the screen asks for them. It launches through launch, so both screens
 * get the same house and room ids, and then polls with Backend.waitUntil because the screens load
 * asynchronously. Code 300009 fetches a fee kind's standard, 300010 submits a charge and 300011
 * lists the room's records.
 */
package com.zendetra.landlordmanage.activity.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ZuFeiSetActivity;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** 抄表收费 (ShouFeiActivity) and 收费记录 (ShouFeiListActivity) of a room, opened with its "roomId". */
@RunWith(RobolectricTestRunner.class)
public class ShouFeiTest {
    /**
     * The metered standard: chargeType "1" is the kind that shows 按抄表收费, and price 0.5 is what
     * each unit between the two readings is charged at.
     */
    private static final String METERED = "{\"id\":\"Q2\",\"type\":2,\"typeName\":\"电费\",\"chargeType\":\"1\",\"price\":0.5,"
            + "\"chargeCycle\":\"1个月\",\"chargeTerm\":\"5日\"}";

    /**
     * The rule is public and annotated so JUnit runs its setup and teardown around every test;
     * each test primes and reads it through this one instance.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * setup() takes the screen through create, start and resume, so its opening requests are
     * already under way when it returns; both extras go on every launch whichever screen reads
     * them.
     */
    private static <T extends Activity> T launch(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("houseId", "H1");
        intent.putExtra("roomId", "R1");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks 水费 ("1") or 电费 ("2") in the fee kind dialog. */
    private static void pickFee(ShouFeiActivity screen, String tag) {
        // Clicking the kind row opens a dialog, and the option is found by its view tag inside
        // that dialog's window, so the tag rather than the label selects 水费 or 电费.
        screen.findViewById(R.id.tvll_type).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /**
     * Sets the value through the EditTextLinearLayout, so the screen's own text handling runs and
     * recomputes the total exactly as typing would.
     */
    private static void reading(ShouFeiActivity screen, int id, String value) {
        ((EditTextLinearLayout) screen.findViewById(id)).setText(value);
    }

    /**
     * Compares parsed JSON trees, so key order and spacing don't matter, but a missing or extra
     * key makes the check fail.
     */
    private static void assertSent(Backend backend, String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void chargesAMeteredFeeWithTheTotalOfTheReadings() throws Exception {
        backend.answer("300009", METERED);
        backend.answer("300010", "{}");
        ShouFeiActivity screen = launch(ShouFeiActivity.class);
        pickFee(screen, "2");
        // The standard is fetched only after a kind is picked, so the test waits for the metered
        // label before checking that the request carried the room and kind "2".
        Backend.waitUntil(() -> Backend.texts(screen).contains("按抄表收费"));
        assertSent(backend, "300009", "{\"roomId\":\"R1\",\"type\":\"2\"}");
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("电费", "0.5", "元/度", "1个月", "5日")));

        reading(screen, R.id.count_pro, "100");
        reading(screen, R.id.count_cur, "120.5");
        // 120.5 − 100 = 20.5 units at 0.5 each gives 10.25, shown after a tab inside the bracketed
        // total.
        assertTrue(Backend.texts(screen).contains("收费确认\t（合计：10.25元)"));
        // A current reading below the previous one keeps the last total.
        reading(screen, R.id.count_cur, "90");
        assertTrue(Backend.texts(screen).contains("收费确认\t（合计：10.25元)"));
        reading(screen, R.id.count_cur, "120.5");
        ((EditText) screen.findViewById(R.id.et_remark)).setText("五月");

        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        // The readings go out as the typed strings together with the remark, and the screen
        // finishes with RESULT_OK and toasts the answer's message.
        assertSent(backend, "300010", "{\"roomId\":\"R1\",\"type\":\"2\",\"lastNum\":\"100\",\"nowNum\":\"120.5\",\"remark\":\"五月\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMeteredStandardWithoutAPriceTotalsZero() throws Exception {
        // With price 0, 110 − 100 = 10 units × 0 totals 0, which shows as "0元" with no decimal
        // part.
        backend.answer("300009", "{\"type\":1,\"chargeType\":\"1\",\"price\":0}");
        ShouFeiActivity screen = launch(ShouFeiActivity.class);
        pickFee(screen, "1");
        Backend.waitUntil(() -> Backend.texts(screen).contains("按抄表收费"));
        reading(screen, R.id.count_pro, "100");
        reading(screen, R.id.count_cur, "110");
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).contains("收费确认\t（合计：0元)"));
    }

    @Test
    public void asksForTheFeeKindAndBothReadingsAndSendsNothing() throws Exception {
        backend.answer("300009", METERED);
        ShouFeiActivity screen = launch(ShouFeiActivity.class);
        // Each refused submit names the first empty field, in the order kind, previous reading,
        // current reading; picking the kind moves the refusal on to the readings.
        screen.handler_submit(null);
        assertEquals("请选择收费类型", ShadowToast.getTextOfLatestToast());

        pickFee(screen, "2");
        Backend.waitUntil(() -> Backend.texts(screen).contains("按抄表收费"));
        screen.handler_submit(null);
        assertEquals("请输入上次抄表数", ShadowToast.getTextOfLatestToast());
        reading(screen, R.id.count_pro, "100");
        screen.handler_submit(null);
        assertEquals("请输入当前抄表数", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached the charge code.
        assertNull(backend.server.lastRequest("300010"));
    }

    @Test
    public void withoutAStandardOffersTheSettingsThenChargesTheFixedPrice() throws Exception {
        // A "null" standard makes the screen offer the settings dialog instead of a fee, and the
        // fixed label must stay hidden until a standard exists.
        backend.answer("300009", "null");
        backend.answer("300010", "{}");
        ShouFeiActivity screen = launch(ShouFeiActivity.class);
        pickFee(screen, "1");
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(Backend.texts(screen).contains("固定收费"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work runs on the main looper, and idling it lets the settings activity
        // start before the test reads it back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ZuFeiSetActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals("R1", settings.intent.getStringExtra("roomId"));

        // This answer must be primed before the result is delivered, because returning with
        // RESULT_OK makes the screen fetch the standard again.
        backend.answer("300009", "{\"type\":1,\"chargeType\":\"2\",\"price\":30}");
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("固定收费"));
        // chargeType "2" is the fixed kind: price 30 is the whole total and shows as 30.0 both as
        // the price and in the confirm label.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("水费", "30.0", "收费确认\t（合计：30.0元)")));
        assertSent(backend, "300009", "{\"roomId\":\"R1\",\"type\":\"1\"}");

        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        // A fixed charge sends no readings, and an untouched remark goes out as an empty string
        // instead of being left out.
        assertSent(backend, "300010", "{\"roomId\":\"R1\",\"type\":\"1\",\"remark\":\"\"}");
    }

    @Test
    public void listShowsMeteredAndFixedRecordsAndReloadsAfterACharge() throws Exception {
        // The first record is metered and has readings; the second is fixed and has no lastNum or
        // nowNum.
        backend.answer("300011", "[{\"typeValue\":\"水费\",\"chargeType\":\"1\",\"chargeTypeValue\":\"按抄表收费\",\"price\":\"3.5\","
                + "\"unit\":\"元/吨\",\"lastNum\":\"100\",\"nowNum\":\"110\",\"totalPrice\":\"35\",\"addDate\":\"2024-05-01\"},"
                + "{\"typeValue\":\"电费\",\"chargeType\":\"2\",\"chargeTypeValue\":\"固定收费\",\"price\":\"30\",\"totalPrice\":\"30\","
                + "\"addDate\":\"2024-05-02\"}]");
        ShouFeiListActivity screen = launch(ShouFeiListActivity.class);
        Backend.waitUntil(() -> Backend.texts(screen).contains("电费"));
        List<String> texts = Backend.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("收费记录", "抄表收费", "水费", "按抄表收费\t\t收取价格：3.5元/吨",
                "上期抄表数：100", "本期抄表数：110", "合计金额：35元", "收费时间：2024-05-01",
                "固定收费\t\t固定收费：30元", "合计金额：30元", "收费时间：2024-05-02")));
        // The fixed record must not show a reading row built from its absent lastNum.
        assertFalse(texts.contains("上期抄表数：null"));
        // This check compares exact text, so the list request must carry only the room id.
        assertEquals("{\"roomId\":\"R1\"}", backend.server.lastRequest("300011").data);

        // tv_bind opens the charge screen for a result, passing the same room.
        screen.findViewById(R.id.tv_bind).performClick();
        ShadowActivity.IntentForResult charge = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ShouFeiActivity.class.getName(), charge.intent.getComponent().getClassName());
        assertEquals("R1", charge.intent.getStringExtra("roomId"));
        backend.answer("300011", "[{\"typeValue\":\"网费\",\"chargeType\":\"2\"}]");
        // After a charge returns RESULT_OK the list is fetched again and the new rows replace the
        // old ones, so 水费 is gone.
        shadowOf(screen).receiveResult(charge.intent, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("网费"));
        assertFalse(Backend.texts(screen).contains("水费"));
    }
}
