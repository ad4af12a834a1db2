/*
 * Drives ZuFeiSetActivity for room R1 through loading its fees (request 300012), editing or adding
 * fees in the picker dialogs, and submitting them (300008). launch waits for the loading dialog to
 * close; picker idles the looper and returns the view of a DialogFragment by tag. addFees opens
 * the fee-type picker, ticks entries and confirms; row returns one fee row of the other_shoufei
 * container. The tests check the exact JSON sent on submit, and that an invalid or incomplete fee
 * gives a toast and no submit request.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 设置租费 (ZuFeiSetActivity): a room's other fees, opened from the room detail with its "roomId". */
@RunWith(RobolectricTestRunner.class)
public class ZuFeiSetTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Only roomId is checked in the requests below; houseId goes along as the other extra.
     */
    private ZuFeiSetActivity launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZuFeiSetActivity.class);
        intent.putExtra("houseId", "H1");
        intent.putExtra("roomId", "R1");
        ZuFeiSetActivity screen = Robolectric.buildActivity(ZuFeiSetActivity.class, intent).setup().get();
        // The latest dialog after setup is the loading dialog; once it closes, the fee answer has
        // been handled.
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closes with the fees' answer
        return screen;
    }

    /** The content of the fee picker shown under tag. */
    private static View picker(ZuFeiSetActivity screen, String tag) {
        // Fragment transactions are committed asynchronously, so idling first lets
        // findFragmentByTag see the newly shown picker.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void confirm(View picker) {
        // The idle lets the dismissal and the value it applies to the row take effect before the
        // test reads the screen.
        picker.findViewById(R.id.tv_fee_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the fee types at the given indexes in the "其他收费" picker and confirms. */
    private static void addFees(ZuFeiSetActivity screen, int... indexes) {
        // handler_addOtherFY shows the fee-type picker under the tag "fee".
        screen.handler_addOtherFY(null);
        View picker = picker(screen, "fee");
        ViewGroup boxes = (ViewGroup) picker.findViewById(R.id.ll_fee_dialog_content);
        for (int index : indexes) {
            // Each child of ll_fee_dialog_content is one fee type; the tests below show index 1 as
            // 电费 and index 2 as 网费.
            boxes.getChildAt(index).performClick();
        }
        confirm(picker);
    }

    private static View row(ZuFeiSetActivity screen, int index) {
        // The children of other_shoufei are the fee rows, in order.
        return ((ViewGroup) screen.findViewById(R.id.other_shoufei)).getChildAt(index);
    }

    @Test
    public void showsTheRoomsFeesAndSavesAChangedChargeType() throws Exception {
        // chargeType "1" is shown as 按抄表收费.
        backend.answer("300012", "[{\"id\":\"Q1\",\"type\":1,\"typeName\":\"水费\",\"chargeType\":\"1\",\"price\":3.5,"
                + "\"chargeCycle\":\"1个月\",\"chargeTerm\":\"5日\"}]");
        backend.answer("300008", "{}");
        ZuFeiSetActivity screen = launch();
        Backend.waitUntil(() -> Backend.texts(screen).contains("水费"));
        assertEquals(JsonParser.parseString("{\"roomId\":\"R1\"}"), JsonParser.parseString(backend.server.lastRequest("300012").data));
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(
                Arrays.asList("水费", "按抄表收费", "3.5", "1个月", "5日")));

        // 收费方式 → 固定收费, then the fixed amount.
        row(screen, 0).findViewById(R.id.tvll_shoufeiType).performClick();
        // The charge-type options carry tags; tag "2" is 固定收费, as the next check confirms.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("2").performClick();
        assertTrue(Backend.texts(screen).contains("固定收费"));
        ((EditTextLinearLayout) row(screen, 0).findViewById(R.id.etll_guding)).setText("30");
        screen.handler_submit(null);
        // A successful submit finishes the activity, so this waits for the 300008 answer to be
        // handled.
        Backend.waitUntil(screen::isFinishing);

        // The loaded fee keeps id Q1 and goes out with chargeType 2, price 30, initialValue 0 and
        // isSelected false.
        assertEquals(JsonParser.parseString("{\"roomId\":\"R1\",\"qtfy\":[{\"id\":\"Q1\",\"type\":1,\"typeName\":\"水费\","
                        + "\"chargeType\":\"2\",\"price\":30,\"initialValue\":0,\"chargeCycle\":\"1个月\",\"chargeTerm\":\"5日\","
                        + "\"isSelected\":false}]}"),
                JsonParser.parseString(backend.server.lastRequest("300008").data));
        // On success the result code is RESULT_OK, so the opening screen can react to the change.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void addsAFeeWithItsCycleAndDueDay() throws Exception {
        // An empty fee list, so row 0 below is the fee added through the picker.
        backend.answer("300012", "[]");
        backend.answer("300008", "{}");
        ZuFeiSetActivity screen = launch();

        // Index 1 adds 电费, which starts as 固定收费.
        addFees(screen, 1);
        View fee = row(screen, 0);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("电费", "固定收费")));
        fee.findViewById(R.id.tvll_zhouqi).performClick();
        // Confirming the cycle picker without changing it takes its first value, 1个月.
        confirm(picker(screen, "O_zhouqi"));
        fee.findViewById(R.id.tvll_qixian).performClick();
        // The due-day picker reuses the tag O_zhouqi; setting its first NumberPicker to 10 gives
        // 10日.
        View day = picker(screen, "O_zhouqi");
        ((NumberPicker) ((ViewGroup) day.findViewById(R.id.ll_fee_dialog_content)).getChildAt(0)).setValue(10);
        confirm(day);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("1个月", "10日")));
        ((EditTextLinearLayout) fee.findViewById(R.id.etll_guding)).setText("100");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        // A newly added fee is sent without an id and with isSelected true.
        assertEquals(JsonParser.parseString("{\"roomId\":\"R1\",\"qtfy\":[{\"type\":2,\"typeName\":\"电费\",\"chargeType\":\"2\","
                        + "\"price\":100,\"initialValue\":0,\"chargeCycle\":\"1个月\",\"chargeTerm\":\"10日\",\"isSelected\":true}]}"),
                JsonParser.parseString(backend.server.lastRequest("300008").data));
    }

    @Test
    public void aPriceThatIsNoNumberIsAskedForAgain() throws Exception {
        backend.answer("300012", "[]");
        ZuFeiSetActivity screen = launch();
        // Index 2 adds 网费, whose name appears in the toasts below.
        addFees(screen, 2);
        ((EditTextLinearLayout) row(screen, 0).findViewById(R.id.etll_guding)).setText(".");
        screen.handler_submit(null);
        assertEquals("请输入网费固定费用", ShadowToast.getTextOfLatestToast());
        // A null lastRequest means no submit was sent at all.
        assertNull(backend.server.lastRequest("300008"));
    }

    @Test
    public void anIncompleteFeeIsNotSent() throws Exception {
        backend.answer("300012", "[]");
        ZuFeiSetActivity screen = launch();
        addFees(screen, 2);

        // Each submit reports only the first missing field, in the order fixed fee, cycle, then
        // due day.
        screen.handler_submit(null);
        assertEquals("请输入网费固定费用", ShadowToast.getTextOfLatestToast());
        ((EditTextLinearLayout) row(screen, 0).findViewById(R.id.etll_guding)).setText("50");
        screen.handler_submit(null);
        assertEquals("请选择网费收费周期", ShadowToast.getTextOfLatestToast());
        row(screen, 0).findViewById(R.id.tvll_zhouqi).performClick();
        confirm(picker(screen, "O_zhouqi"));
        screen.handler_submit(null);
        assertEquals("请选择网费收费期限", ShadowToast.getTextOfLatestToast());

        // No step in this sequence reaches a complete fee, so 300008 is never sent.
        assertNull(backend.server.lastRequest("300008"));
    }
}
