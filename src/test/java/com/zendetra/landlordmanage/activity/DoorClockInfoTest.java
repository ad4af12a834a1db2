/*
 * Robolectric tests of the door lock info screen. launch signs in U1 and stubs the lock detail
 * (900004) and tenant list (900014). It passes only ids in the intent, then waits for both
 * replies. Each action drives its dialogs in order: a tenant or card-holder list, a date picker, a
 * swipe prompt. assertSent compares the resulting request bodies. The back tests check that result
 * code 1 reaches the caller only after the lock was edited or unbound.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorClockInfoBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DoorClockInfoTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * This is formatted from the host clock. The date picker opens on today, and confirming it
     * unchanged puts this date in both startTime and endTime.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * The tenants argument is the raw reply to 900014, so each test controls the tenant list,
     * including null.
     */
    private DoorClockInfoActivity launch(String tenants) throws Exception {
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userId\":\"U1\"}", UserBean.class));
        backend.answer("900004", "{\"id\":\"L1\",\"sn\":\"SN1\",\"doorNo\":\"101\",\"name\":\"张三\",\"mobile\":\"13800000001\"}");
        backend.answer("900014", tenants);
        // As HouseDoorClockAdapter opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorClockInfoActivity.class);
        // Only ids go in; the number, name and phone come from the 900004 reply.
        intent.putExtra("DOOR_CLOCK", new Gson().fromJson("{\"id\":\"L1\",\"sn\":\"SN1\"}", DoorClockInfoBean.class));
        intent.putExtra("HOUSE_DETAIL", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        DoorClockInfoActivity screen = Robolectric.buildActivity(DoorClockInfoActivity.class, intent).setup().get();
        // The tenant reply shows nothing by itself: wait for the flag it sets.
        Field tenantsAnswered = DoorClockInfoActivity.class.getDeclaredField("hadPostTenantData");
        tenantsAnswered.setAccessible(true);
        Backend.waitUntil(() -> Backend.texts(screen).contains("SN:SN1") && tenantsAnswered.getBoolean(screen));
        return screen;
    }

    /** The row's text in the list dialog now showing, after tapping it when tap is set. */
    private static String listRow(int row, boolean tap) throws Exception {
        // The list dialog may open asynchronously, so this polls until the latest dialog is
        // showing and holds the list container. Its text is read after any tap.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null);
        ViewGroup item = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(row);
        if (tap) {
            item.performClick();
        }
        return ((TextView) item.findViewById(R.id.tv_content)).getText().toString();
    }

    /** Confirms today in the date picker, then "已刷卡". */
    private static void pickTodayAndConfirmTheSwipe() {
        // The positive button accepts the date the picker opened with.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog swipe = (AlertDialog) ShadowDialog.getLatestDialog();
        // The swipe prompt must be a new dialog; if confirming the date opened nothing,
        // getLatestDialog would still be the picker.
        assertTrue(swipe != picker);
        assertEquals("请用该人身份证进行刷卡!", shadowOf(swipe).getMessage().toString());
        swipe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The JSON is parsed on both sides, so key order and spacing do not matter. A code that was
     * never sent makes lastRequest null and this throws.
     */
    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void showsTheLockAndOpensTheDoorRemotely() throws Exception {
        DoorClockInfoActivity screen = launch("[]");
        // A lock reply without a remark shows 无.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("门禁信息", "备注:无", "房门:101", "姓名:张三", "电话:13800000001")));
        assertSent("900004", "{\"id\":\"L1\"}");
        assertSent("900014", "{\"lockId\":\"L1\"}");

        // The open-door reply is an empty JSON string; a plain success toast is expected.
        backend.answer("900005", "\"\"");
        screen.onOpenDoorEvent(null);
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("900005", "{\"id\":\"L1\",\"landlordId\":\"U1\"}");
    }

    @Test
    public void opensACardForTheChosenTenantWithTheLastSwipedIdCard() throws Exception {
        // A tenant whose status is 1 is labelled as already holding a card.
        DoorClockInfoActivity screen = launch("[{\"id\":\"R1\",\"name\":\"张三\",\"status\":\"1\"},{\"id\":\"R2\",\"name\":\"李四\"}]");
        backend.answer("900007", "{\"idNo\":\"330101199001011234\"}");
        backend.answer("900006", "\"\"");

        screen.onOpenCardEvent(null);
        Dialog tenants = ShadowDialog.getLatestDialog();
        assertEquals("张三(已开卡)", listRow(0, false));
        assertEquals("李四", listRow(1, true));
        // Tapping a tenant closes the tenant list before the date picker opens.
        assertFalse(tenants.isShowing());
        pickTodayAndConfirmTheSwipe();

        Backend.waitUntil(() -> "开卡成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("900007", "{\"id\":\"L1\",\"landlordId\":\"U1\"}");
        // The idNo comes from the 900007 reply, the last swiped card, and rrmId is that of the
        // tapped tenant R2.
        assertSent("900006", "{\"lockId\":\"L1\",\"landlordId\":\"U1\",\"idNo\":\"330101199001011234\",\"startTime\":\"" + TODAY
                + "\",\"endTime\":\"" + TODAY + "\",\"rrmId\":\"R2\"}");
    }

    @Test
    public void aHouseWithoutTenantsOpensNoCard() throws Exception {
        // The tenant reply null counts as no tenants, so the card action only toasts.
        DoorClockInfoActivity screen = launch("null");

        screen.onOpenCardEvent(null);
        assertEquals("该出租房下面暂无租客", ShadowToast.getTextOfLatestToast());
        // No dialog is showing, and the swiped-card request is never made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(backend.server.lastRequest("900007"));
    }

    @Test
    public void cardHoldersCanBeUnboundOrGetANewEndDate() throws Exception {
        DoorClockInfoActivity screen = launch("[]");
        backend.answer("900008", "[{\"id\":\"B1\",\"lockId\":\"L1\",\"name\":\"王五\",\"idNo\":\"330101199202021234\",\"rrmId\":\"R5\"}]");
        backend.answer("900009", "\"\"");
        backend.answer("900006", "\"\"");

        // The card holders come from 900008. Tapping one unbinds that holder's card by its id.
        screen.onUnbindCardEvent(null);
        assertEquals("王五", listRow(0, true));
        // The holder query sends the lock's sn, id and door number from the loaded detail.
        assertSent("900008", "{\"sn\":\"SN1\",\"lockId\":\"L1\",\"doorNo\":\"101\"}");
        Backend.waitUntil(() -> "解卡成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("900009", "{\"id\":\"B1\",\"landlordId\":\"U1\"}");

        // A permission change uses the same holder list and date steps as opening a card. It also
        // sends the holder's id B1, so the existing grant is targeted.
        screen.onChangePermissionEvent(null);
        listRow(0, true);
        pickTodayAndConfirmTheSwipe();
        Backend.waitUntil(() -> "权限修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("900006", "{\"id\":\"B1\",\"lockId\":\"L1\",\"landlordId\":\"U1\",\"idNo\":\"330101199202021234\",\"startTime\":\"" + TODAY
                + "\",\"endTime\":\"" + TODAY + "\",\"rrmId\":\"R5\"}");
    }

    @Test
    public void backReportsAnEditOfTheLockToTheCaller() throws Exception {
        DoorClockInfoActivity unchanged = launch("[]");
        // Without an edit, back finishes with result 0.
        unchanged.handler_back(null);
        assertTrue(unchanged.isFinishing());
        assertEquals(0, shadowOf(unchanged).getResultCode());

        DoorClockInfoActivity screen = launch("[]");
        screen.onChangeClockInfoEvent(null);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChangeDoorClockInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("101", ((DoorClockInfoBean) edit.getSerializableExtra("DOOR_CLOCK_INFO")).getDoorNo());

        backend.answer("900004", "{\"id\":\"L1\",\"sn\":\"SN1\",\"doorNo\":\"102\"}");
        // Result 1 from the edit screen reloads the lock detail, and back then reports 1 to the
        // caller.
        shadowOf(screen).receiveResult(edit, 1, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("房门:102"));
        screen.handler_back(null);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void unbindingTheLockClosesTheScreenWithResultOne() throws Exception {
        DoorClockInfoActivity screen = launch("[]");
        backend.answer("900013", "\"\"");

        // The unbind confirm is a support-library AlertDialog; its positive button sends 900013
        // and closes the screen with result 1.
        screen.onUnBindEvent(null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(screen::isFinishing);
        assertSent("900013", "{\"id\":\"L1\"}");
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void aReloadThatReadsAsNothingKeepsTheLockForItsActions() throws Exception {
        DoorClockInfoActivity screen = launch("[]");
        screen.onChangeClockInfoEvent(null);
        // The reload answers null: the screen toasts no data but keeps the earlier lock, so
        // opening the door still sends L1.
        backend.answer("900004", "null");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 1, null);
        Backend.waitUntil(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));

        backend.answer("900005", "\"\"");
        screen.onOpenDoorEvent(null);
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("900005", "{\"id\":\"L1\",\"landlordId\":\"U1\"}");
    }
}
