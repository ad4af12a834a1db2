/*
 * Tests the house claim screen and the off-hire screen, which share one flow. Each shows a list of
 * houses, and tapping a row's `tv_operation` opens an `AlertDialog` that asks for a reason.
 * Confirming sends the house id, the current user's name and the reason, then drops the row from
 * the list. Requests are checked as parsed JSON through `assertSent`. Every test depends on the
 * user name that `user` sets before it runs.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HouseClaimAndOffHireTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void user() {
        // The name set here is what each claim or off-hire request must carry as `nowName`.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"name\":\"房东甲\"}", UserBean.class));
    }

    /**
     * Both sides are parsed to JSON trees before comparing, so key order and whitespace in the
     * sent body do not matter. Only the most recent request for the code is checked.
     */
    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    /** Taps the first row's button and gives reason. */
    private static void confirm(Activity screen, String reason) {
        // `findViewById` returns the first match in the view tree, so this taps the button of the
        // first row (house `H1`).
        screen.findViewById(R.id.tv_operation).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(reason);
        // Idling the main looper after the click runs any work the positive button posted, such as
        // the blank-reason check and its toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The area list (000006) is answered empty, so the pickers stay blank and the search is driven
     * by the keyword alone. Only `H1` carries an `orgName`, which the claim test then expects to
     * see.
     */
    private HouseClaimActivity searchClaimable() throws Exception {
        backend.answer("000006", "[]");
        backend.answer("200202", "{\"data\":[{\"id\":\"H1\",\"address\":\"幸福路1号\",\"orgName\":\"海门街道\"},{\"id\":\"H2\",\"address\":\"和平路2号\"}]}");
        HouseClaimActivity screen = Robolectric.buildActivity(HouseClaimActivity.class).setup().get();
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.setText("路");
        // Firing the search IME action on the keyword field is what starts the 200202 request.
        // Typing the text alone does not.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> Backend.texts(screen).contains("幸福路1号"));
        return screen;
    }

    /**
     * `H1` has both `price` and `maxprice`, so its row shows the range `800-1200元`. Waiting on
     * that text proves the list has rendered. `H2` has no price at all.
     */
    private HouseOffHireActivity offHire() throws Exception {
        backend.answer("200001", "{\"data\":[{\"id\":\"H1\",\"address\":\"幸福路1号\",\"price\":\"800\",\"maxprice\":\"1200\"},{\"id\":\"H2\",\"address\":\"和平路2号\"}]}");
        HouseOffHireActivity screen = Robolectric.buildActivity(HouseOffHireActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("800-1200元"));
        return screen;
    }

    @Test
    public void claimSearchesByAddressAndClaimsAHouse() throws Exception {
        HouseClaimActivity screen = searchClaimable();
        assertTrue(Backend.texts(screen).contains("海门街道"));
        // The keyword search sends only the address, with no area field.
        assertSent("200202", "{\"address\":\"路\"}");

        backend.answer("200203", "{}");
        confirm(screen, "自住");
        Backend.waitUntil(() -> "认领申请成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reason typed in the dialog is sent as `remark`.
        assertSent("200203", "{\"houseId\":\"H1\",\"nowName\":\"房东甲\",\"remark\":\"自住\"}");
        assertFalse(Backend.texts(screen).contains("幸福路1号"));
        assertTrue(Backend.texts(screen).contains("和平路2号"));
    }

    @Test
    public void claimListsTheHousesOfThePickedVillage() throws Exception {
        // Four area records chain through `pid` from root to district to town to village, so each
        // picker has exactly one choice at each level.
        backend.answer("000006", "[{\"id\":\"R\",\"pid\":\"0\",\"name\":\"台州\"},{\"id\":\"D1\",\"pid\":\"R\",\"name\":\"椒江区\"},"
                + "{\"id\":\"T1\",\"pid\":\"D1\",\"name\":\"海门街道\"},{\"id\":\"V1\",\"pid\":\"T1\",\"name\":\"东山村\"}]");
        backend.answer("200202", "{\"data\":[{\"id\":\"H1\",\"address\":\"东山村1号\"}]}");
        HouseClaimActivity screen = Robolectric.buildActivity(HouseClaimActivity.class).setup().get();
        // The area reply is cached in shared preferences under `areaData`. Waiting for that key to
        // be non-empty ensures the pickers have data before they are tapped.
        Backend.waitUntil(() -> !SharedPreferenceUtils.getString(screen, "areaData", "areaData", "").isEmpty());
        assertEquals("3310", JsonParser.parseString(backend.server.lastRequest("000006").data).getAsJsonObject().get("code").getAsString());

        // The pickers are opened in tree order, district then town then village, and the first
        // entry of each list dialog is tapped.
        for (int picker : new int[] {R.id.tv_district, R.id.tv_town, R.id.tv_area}) {
            screen.findViewById(picker).performClick();
            Dialog list = ShadowDialog.getLatestDialog();
            ((ViewGroup) list.findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
        }
        Backend.waitUntil(() -> Backend.texts(screen).contains("东山村1号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("椒江区", "海门街道", "东山村")));
        // Once the village is picked, the search sends its id as `area` and no keyword.
        assertSent("200202", "{\"area\":\"V1\"}");
    }

    @Test
    public void offHireListsTheHousesAndTakesOneOff() throws Exception {
        HouseOffHireActivity screen = offHire();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("停租申请", "幸福路1号", "和平路2号")));
        assertFalse(Backend.texts(screen).contains("搜索")); // this list has no search

        backend.answer("200201", "{}");
        confirm(screen, "自住");
        Backend.waitUntil(() -> "停租成功".equals(ShadowToast.getTextOfLatestToast()));
        // The off-hire request carries the reason twice, once as `reason` and once as `remark`.
        assertSent("200201", "{\"houseId\":\"H1\",\"nowName\":\"房东甲\",\"reason\":\"自住\",\"remark\":\"自住\"}");
        assertFalse(Backend.texts(screen).contains("幸福路1号"));
    }

    @Test
    public void offHireListWithoutItsDataClosesTheLoadingDialog() throws Exception {
        // The reply has no `data` field. The test passes only if the request went out and the
        // loading dialog was still closed afterwards.
        backend.answer("200001", "{}");
        Robolectric.buildActivity(HouseOffHireActivity.class).setup();
        Backend.waitUntil(() -> backend.server.lastRequest("200001") != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void blankReasonSendsNothing() throws Exception {
        // A reason of one space is rejected the same way as an empty one, so the check ignores
        // surrounding whitespace.
        confirm(searchClaimable(), " ");
        assertEquals("请输入认领原因", ShadowToast.getTextOfLatestToast());
        confirm(offHire(), "");
        assertEquals("请输入停租原因", ShadowToast.getTextOfLatestToast());
        // The pause gives any stray request time to reach the stub server before the test asserts
        // that neither code was sent.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("200203"));
        assertNull(backend.server.lastRequest("200201"));
    }
}
