/*
 * Robolectric tests of a house's door lock list. launch stubs the list request 900001 for house H1
 * and waits for the first row. Row taps open the info screen for result, the records screen or a
 * remote open. A result of 1 reloads the list. The bind flow is a type list, then a form whose
 * button first looks up the IP for the typed SN (900012) and, once a door number is known, binds
 * (900002).
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoorClockListTest {
    @Rule
    public Backend backend = new Backend();

    private DoorClockListActivity launch() throws Exception {
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userId\":\"U1\"}", UserBean.class));
        // Type 62 is shown as the two-door two-way controller, and addDate is shown as its date
        // part only.
        backend.answer("900001", "{\"data\":[{\"id\":\"C1\",\"sn\":\"SN1\",\"doorNo\":\"101\",\"address\":\"城东路1号\","
                + "\"addDate\":\"2024-05-01 08:00:00\",\"type\":\"62\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorClockListActivity.class);
        intent.putExtra(DoorClockListActivity.HOUSE_DETAIL, new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        DoorClockListActivity screen = Robolectric.buildActivity(DoorClockListActivity.class, intent).setup().get();
        // The row text uses full-width colons and a run of spaces, and must match exactly.
        Backend.waitUntil(() -> Backend.texts(screen).contains("SN：SN1     房门:101"));
        return screen;
    }

    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void listsTheHousesClocksOpensOneAndItsDoor() throws Exception {
        DoorClockListActivity screen = launch();
        assertSent("900001", "{\"houseId\":\"H1\"}");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("地址：城东路1号", "备注：无", "2024-05-01", "双门双向控制器")));

        // The clock's row is child 1 of the list view, not child 0.
        View row = ((ViewGroup) screen.findViewById(R.id.lv_clock)).getChildAt(1);
        row.performClick();
        // The info screen is started for result with request code 1, and the clock and house beans
        // travel as extras.
        ShadowActivity.IntentForResult info = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DoorClockInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(1, info.requestCode);
        assertEquals("C1", ((DoorClockInfoBean) info.intent.getSerializableExtra("DOOR_CLOCK")).getId());
        assertEquals("H1", ((HouseDetailBean) info.intent.getSerializableExtra("HOUSE_DETAIL")).getId());

        row.findViewById(R.id.tv_open_record).performClick();
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoorClockOpenDoorRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("C1", ((DoorClockInfoBean) records.getSerializableExtra(DoorClockOpenDoorRecordActivity.DOOR_CLOCK_INFO)).getId());

        // backend.error makes 900005 fail with that message, and the screen toasts the server's
        // message as given.
        backend.error("900005", "门已打开");
        row.findViewById(R.id.tv_open_door).performClick();
        Backend.waitUntil(() -> "门已打开".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("900005", "{\"id\":\"C1\",\"landlordId\":\"U1\"}");

        // A changed clock (result 1) reloads the list.
        backend.answer("900001", "{\"data\":[{\"id\":\"C1\",\"sn\":\"SN2\",\"addDate\":\"2024-05-02 08:00:00\"}]}");
        // Only result 1 triggers the reload checked here.
        shadowOf(screen).receiveResult(info.intent, 1, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("SN：SN2"));
    }

    @Test
    public void bindsAnHthtClockAfterLookingUpItsIp() throws Exception {
        DoorClockListActivity screen = launch();
        // The type list has two rows. Row 1 binds with the HTHT suffix and row 0 with N300, as the
        // qrCode values below show.
        screen.findViewById(R.id.tv_bind).performClick();
        ViewGroup types = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item);
        assertEquals(2, types.getChildCount());
        types.getChildAt(1).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        TextView operation = (TextView) form.findViewById(R.id.tv_operation);
        EditText sn = (EditText) form.findViewById(R.id.et_sn);

        // An empty SN stops at a toast, before any lookup request.
        operation.performClick();
        assertEquals("请输入SN", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("900012"));

        sn.setText("SN9");
        // A reply with an ip but no doorNo asks for a card swipe first and leaves the button in
        // its lookup state.
        backend.answer("900012", "{\"ip\":\"192.168.0.9\"}");
        operation.performClick();
        Backend.waitUntil(() -> "获取IP前请先刷卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("输入SN查验IP", operation.getText().toString());

        // With a doorNo, the button becomes the bind action, the SN field locks and the ccid row
        // appears.
        backend.answer("900012", "{\"ip\":\"192.168.0.9\",\"doorNo\":\"3\"}");
        operation.performClick();
        Backend.waitUntil(() -> "绑定".equals(operation.getText().toString()));
        assertSent("900012", "{\"sn\":\"SN9\"}");
        assertFalse(sn.isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_ccid).getVisibility());

        backend.answer("900002", "{}");
        backend.answer("900001", "{\"data\":[{\"id\":\"C9\",\"sn\":\"SN9\",\"addDate\":\"2024-05-02 08:00:00\"}]}");
        operation.performClick();
        Backend.waitUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()) && Backend.texts(screen).contains("SN：SN9"));
        // qrCode is the SN plus ;HTHT. masks and gateWay carry values the lookup reply never had,
        // and ccid is SN9 though the test never typed one.
        assertSent("900002", "{\"houseId\":\"H1\",\"qrCode\":\"SN9;HTHT\",\"ip\":\"192.168.0.9\",\"doorNo\":\"3\","
                + "\"masks\":\"255.255.255.0\",\"gateWay\":\"192.168.0.1\",\"ccid\":\"SN9\"}");
    }

    @Test
    public void anN300ClockBoundAfterAnHthtOneCarriesNoCcid() throws Exception {
        DoorClockListActivity screen = launch();
        backend.answer("900012", "{\"ip\":\"192.168.0.9\",\"doorNo\":\"3\"}");
        backend.answer("900002", "{}");
        // The loop binds type 1 (HTHT) first, then type 0 (N300), each through a freshly opened
        // bind dialog in the same screen.
        for (int type = 1; type >= 0; type--) {
            final String sn = "SN" + type;
            screen.findViewById(R.id.tv_bind).performClick();
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(type).performClick();
            TextView operation = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_operation);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_sn)).setText(sn);
            operation.performClick();
            Backend.waitUntil(() -> "绑定".equals(operation.getText().toString()));
            operation.performClick();
            // The poll waits for the bind request of this SN, since 900002 still holds the
            // previous round's request.
            Backend.waitUntil(() -> backend.server.lastRequest("900002") != null && backend.server.lastRequest("900002").data.contains(sn + ";"));
        }
        // The N300 body has no ccid, even after an HTHT bind set one on the same screen.
        assertSent("900002", "{\"houseId\":\"H1\",\"qrCode\":\"SN0;N300\",\"ip\":\"192.168.0.9\",\"doorNo\":\"3\","
                + "\"masks\":\"255.255.255.0\",\"gateWay\":\"192.168.0.1\"}");
    }
}
