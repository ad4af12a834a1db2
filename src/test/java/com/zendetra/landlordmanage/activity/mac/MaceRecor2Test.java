/*
 * Exercises the two-tab probe record screen MaceRecorActivity2 for id M1. The current tab loads
 * code 610003 at start, while the history tab loads code 610007 only once chosen, and the
 * activity's search action re-queries the history fragment with its keyword. Row 0's bind button
 * opens a dialog whose name and phone must both be filled before code 610008 sends them with the
 * row's mac.
 */
package com.zendetra.landlordmanage.activity.mac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class MaceRecor2Test {
    @Rule
    public Backend backend = new Backend();

    /**
     * Two current records: AA:BB:CC carries a factory and a distance, and DD:EE:FF already has a
     * name and mobile; the wait ends once the first is shown.
     */
    private MaceRecorActivity2 launch() throws Exception {
        backend.answer("610003", "{\"data\":[{\"mac\":\"AA:BB:CC\",\"macFactory\":\"探针厂\",\"distance\":\"12\"},"
                + "{\"mac\":\"DD:EE:FF\",\"name\":\"张三\",\"mobile\":\"13800000001\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaceRecorActivity2.class).putExtra("id", "M1");
        MaceRecorActivity2 screen = Robolectric.buildActivity(MaceRecorActivity2.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("MAC地址：AA:BB:CC"));
        return screen;
    }

    private void assertData(String json, String code) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void currentRecordsLoadAtOnceAndHistoryWhenItsTabIsChosen() throws Exception {
        MaceRecorActivity2 screen = launch();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("当前记录", "历史记录", "厂家：探针厂", "参考距离：12米",
                "姓名：张三", "联系电话：13800000001")));
        assertData("{\"mac\":\"\",\"infoId\":\"M1\"}", "610003");
        // Nothing is asked for the history tab until it is selected.
        assertNull(backend.server.lastRequest("610007"));

        backend.answer("610007", "{\"data\":[{\"mac\":\"11:22:33\"}]}");
        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(1).select();
        Backend.waitUntil(() -> Backend.texts(screen).contains("MAC地址：11:22:33"));
        assertData("{\"mac\":\"\",\"infoId\":\"M1\"}", "610007");

        ((EditText) screen.mFragments.get(1).getView().findViewById(R.id.et_keyword)).setText("11");
        screen.onSearchEvent(null);
        // Matching 11 followed by a quote waits for the new mac value; the earlier body has an
        // empty mac and its infoId ends in M1, so it cannot match.
        Backend.waitUntil(() -> backend.server.lastRequest("610007").data.contains("11\""));
        assertData("{\"mac\":\"11\",\"infoId\":\"M1\"}", "610007");
    }

    /**
     * Fills the bind dialog of row 0, with the name going into etll_sn and the phone into
     * etll_name, then idles the main looper so the positive button's work runs.
     */
    private void bind(MaceRecorActivity2 screen, String name, String phone) {
        RecyclerView list = screen.mFragments.get(0).getView().findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_lr).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditTextLinearLayout) dialog.findViewById(R.id.etll_sn)).setText(name);
        ((EditTextLinearLayout) dialog.findViewById(R.id.etll_name)).setText(phone);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindsANameAndPhoneToARecordsMacOnlyWhenBothAreGiven() throws Exception {
        MaceRecorActivity2 screen = launch();
        RecyclerView list = screen.mFragments.get(0).getView().findViewById(R.id.recyclerview);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_lr).isShown());
        // The bind button shows on the AA:BB:CC row and is hidden on DD:EE:FF, which already has a
        // name.
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_lr).isShown());

        bind(screen, "", "13900000002");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        bind(screen, "李四", "");
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        // Neither incomplete input sent a 610008 request; each stopped at a toast.
        assertNull(backend.server.lastRequest("610008"));

        backend.answer("610008", "{}");
        bind(screen, "李四", "13900000002");
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // The mac comes from row 0's record, and the name and phone come from the dialog.
        assertData("{\"mac\":\"AA:BB:CC\",\"name\":\"李四\",\"mobile\":\"13900000002\"}", "610008");
    }
}
