/*
 * Covers the house's smoke-sensor list, opened with HOUSE_ID and a HouseDetailBean. Each test
 * stubs the list request 500002 through launch or directly. The tests walk four flows: loading and
 * searching by address, opening a sensor, unbinding through a confirm dialog (500005), and binding
 * (004303 then 500004). Binding picks a sensor type from a dialog, scans through CaptureActivity
 * and sends the scan text joined to the type code. It then opens the new sensor and reloads the
 * list when that screen returns. The last test rebuilds the activity while the scanner is open and
 * checks that the chosen type still reaches the request.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.SmokeInfo;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zxing.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmokeListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Sets the 500002 reply, opens the list for house H1 and returns once that request has gone
     * out.
     */
    private SmokeListActivity launch(String devices) throws Exception {
        backend.answer("500002", devices);
        // As HouseDetailActivity.onSmokeEvent opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmokeListActivity.class);
        intent.putExtra("HOUSE_ID", "H1");
        // orgCode, orgName, ownerMobile, address and orgPid from this bean come back in the bind
        // request, the last two as mobile and orgId.
        intent.putExtra("HOUSE_DETAIL", new Gson().fromJson("{\"id\":\"H1\",\"orgCode\":\"3301\",\"orgName\":\"城东派出所\","
                + "\"ownerMobile\":\"13800000001\",\"address\":\"东海路12号\",\"orgPid\":\"O1\"}", HouseDetailBean.class));
        SmokeListActivity screen = Robolectric.buildActivity(SmokeListActivity.class, intent).setup().get();
        // Waiting for the request rather than for rows lets a test with an empty list go on.
        Backend.waitUntil(() -> backend.server.lastRequest("500002") != null);
        return screen;
    }

    @Test
    public void listsTheHousesSensorsAndOpensOne() throws Exception {
        // S1 has a statusVal and S2 does not.
        SmokeListActivity screen = launch("{\"data\":[{\"id\":\"S1\",\"address\":\"东海路12号\",\"imei\":\"8600001\",\"statusVal\":\"在线\"},"
                + "{\"id\":\"S2\",\"address\":\"东海路12号\",\"imei\":\"8600002\",\"factory\":\"zilliz\"}]}");
        Backend.waitUntil(() -> Backend.texts(screen).contains("8600002"));
        // 绑定 is the screen's bind button and each row carries a 解绑 button.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("烟感信息", "绑定", "8600001", "解绑")));
        // None of these texts appear on this screen.
        assertFalse(Backend.texts(screen).contains("查看更多") || Backend.texts(screen).contains("地图")
                || Backend.texts(screen).contains("取消下发"));
        // The first load sends only the house id and type 00, with no address key.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"type\":\"00\"}"),
                JsonParser.parseString(backend.server.lastRequest("500002").data));

        ((ListView) screen.findViewById(R.id.pflv_device)).performItemClick(null, 2, 2);
        // Position 2 opened S2, the second device, so one header row comes before the data rows.
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(SmokeInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("S2", ((DeviceBean) info.getSerializableExtra("SMOKE_INFO")).getId());

        // The unbind reply is set before the dialog is confirmed.
        backend.answer("500005", "\"\"");
        // Child 1 is S1's row after the header, and the button passed in tells the handler which
        // device to unbind.
        screen.onUnBindSmokeEvent(((ListView) screen.findViewById(R.id.pflv_device)).getChildAt(1).findViewById(R.id.btn_quit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> backend.server.lastRequest("500005") != null);
        // Only the unbound device's id is sent.
        assertEquals(JsonParser.parseString("{\"id\":\"S1\"}"), JsonParser.parseString(backend.server.lastRequest("500005").data));
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // The unbind reloads the list; its reply must not outlive the test.
        Backend.waitUntil(() -> Backend.texts(screen).contains("8600002"));

        // The keyword search is fired from the keyboard's search action, with no button.
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.setText("东海");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> Backend.texts(screen).contains("8600002"));
        // The keyword goes out as address next to the house and type.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"type\":\"00\",\"address\":\"东海\"}"),
                JsonParser.parseString(backend.server.lastRequest("500002").data));
    }

    @Test
    public void bindingScansTheSensorSendsTheHouseAndOpensTheNewSensor() throws Exception {
        // The user's name becomes the bind request's name.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"name\":\"王房东\"}", UserBean.class));
        // One sensor type, with code 02, is offered.
        backend.answer("004303", "[{\"name\":\"海曼\",\"code\":\"02\"}]");
        backend.answer("500004", "{\"id\":\"S9\",\"imei\":\"8600009\"}");
        SmokeListActivity screen = launch("{\"data\":[]}");
        // An empty data array ends in the 暂无数据 toast.
        Backend.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

        screen.onBindEvent(null);
        // The type dialog's list is filled from the 004303 reply, so the test waits for the
        // container.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null);
        // The type list is requested with type smoke.
        assertEquals(JsonParser.parseString("{\"type\":\"smoke\"}"), JsonParser.parseString(backend.server.lastRequest("004303").data));
        Dialog types = ShadowDialog.getLatestDialog();
        ((ViewGroup) types.findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
        // Picking a type closes the dialog and starts the scanner.
        assertFalse(types.isShowing());

        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner hands back its text under the "result" key.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ABC"));

        Backend.waitUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        // qrCode is the scan text, a semicolon and the picked type code: "ABC" + ";" + "02" gives
        // "ABC;02", and exampleId repeats the house id.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"exampleId\":\"H1\",\"type\":\"00\",\"name\":\"王房东\",\"orgCode\":\"3301\","
                        + "\"orgName\":\"城东派出所\",\"mobile\":\"13800000001\",\"address\":\"东海路12号\",\"orgId\":\"O1\",\"qrCode\":\"ABC;02\"}"),
                JsonParser.parseString(backend.server.lastRequest("500004").data));
        // A bind opens the detail screen for the SmokeInfo built from the 500004 reply.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HouseSmokeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S9", ((SmokeInfo) detail.getSerializableExtra("SMOKE_INFO")).getId());

        backend.answer("500002", "{\"data\":[{\"id\":\"S9\",\"imei\":\"8600009\"}]}");
        // Coming back from the detail, even cancelled, reloads the list from the new 500002 reply.
        shadowOf(screen).receiveResult(detail, Activity.RESULT_CANCELED, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("8600009"));
    }

    @Test
    public void aScanThatReturnsAfterTheScreenWasRecreatedStillBinds() throws Exception {
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"name\":\"王房东\"}", UserBean.class));
        backend.answer("500002", "{\"data\":[]}");
        backend.answer("004303", "[{\"name\":\"海曼\",\"code\":\"02\"}]");
        backend.answer("500004", "{\"id\":\"S9\"}");
        // Here HOUSE_DETAIL carries only id and orgPid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmokeListActivity.class).putExtra("HOUSE_ID", "H1")
                .putExtra("HOUSE_DETAIL", new Gson().fromJson("{\"id\":\"H1\",\"orgPid\":\"O1\"}", HouseDetailBean.class));
        // The controller is kept so that the activity can be rebuilt later.
        ActivityController<SmokeListActivity> controller = Robolectric.buildActivity(SmokeListActivity.class, intent).setup();
        controller.get().onBindEvent(null);
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
        Intent scan = shadowOf(controller.get()).getNextStartedActivity();

        // The screen is rebuilt from its saved state while the scanner is open.
        controller.recreate();
        // The result goes to the rebuilt instance, and "ABC;02" shows that the picked code 02
        // survived the saved state.
        shadowOf(controller.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ABC"));
        Backend.waitUntil(() -> backend.server.lastRequest("500004") != null);
        assertEquals("ABC;02", JsonParser.parseString(backend.server.lastRequest("500004").data).getAsJsonObject().get("qrCode").getAsString());
    }
}
