/*
 * Checks the camera list opened for one house: loading by house id, the offline and online click
 * paths, opening a camera's info, unbinding and keyword search. The Backend rule answers code
 * 600001 for the list and 600004 for the unbind. Each test reads the recorded request bodies back
 * to check what was sent. The second test presses unbind on one row and then taps another row
 * without waiting, to prove that the row removed is the one whose button was pressed.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lib.DeviceVideoActivity;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.sxt.SXTInfoActivity;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsSearchesOpensAndUnbindsTheHousesCameras() throws Exception {
        // Stores a user with id U1 as the logged-in user before the screen starts.
        User.setUserdateToSharedPreferences(Robolectric.buildActivity(Activity.class).setup().get(),
                new Gson().fromJson("{\"userid\":\"U1\"}", Userdata.class));
        // C1 is marked online and C2 has no status, which decides the two click results below.
        backend.answer("600001", "{\"data\":[{\"id\":\"C1\",\"imei\":\"I1\",\"statusVal\":\"在线\",\"factory\":\"zjyc\"},"
                + "{\"id\":\"C2\",\"imei\":\"I2\",\"factory\":\"zilliz\"}]}");
        // As CameraAlarmActivity.onCheckCameraEvent opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraListActivity.class);
        CameraListActivity screen = Robolectric.buildActivity(CameraListActivity.class,
                intent.putExtra("HOUSE_ID", "H1").putExtra("SMOKE_ALARM", true)).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("I2"));
        // Only the house id goes into the first list request, with no keyword.
        assertEquals("{\"houseId\":\"H1\"}", backend.server.lastRequest("600001").data);
        assertFalse(Backend.texts(screen).contains("绑定"));
        // With these extras the rows show 取消下发 and no 绑定 text.
        assertTrue(Backend.texts(screen).contains("取消下发"));

        ListView list = (ListView) screen.findViewById(R.id.pflv_device);
        list.performItemClick(null, 2, 2);
        // Position 2 is C2, which has no status, so tapping it only shows the offline toast and
        // starts nothing.
        assertEquals("设备离线", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 1);
        // Position 1 is C1, which is online, and its imei is passed as the device serial for the
        // video screen.
        assertEquals("I1", shadowOf(screen).getNextStartedActivity().getStringExtra(DeviceVideoActivity.EXTRA_DEV_SN));

        // Child 2 is C2's row, matching the item positions above.
        list.getChildAt(2).findViewById(R.id.tv_menu2).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(SXTInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("C2", ((DeviceBean) info.getSerializableExtra("device")).getId());

        // An empty JSON string is enough of a success answer for the unbind.
        backend.answer("600004", "\"\"");
        list.getChildAt(1).findViewById(R.id.btn_quit).performClick();
        // The row goes only after the answer arrives, so the wait covers the round trip. The
        // request then names C1 by its id.
        Backend.waitUntil(() -> !Backend.texts(screen).contains("I1"));
        assertEquals("C1", JsonParser.parseString(backend.server.lastRequest("600004").data).getAsJsonObject().get("id").getAsString());

        // This answer is a bare array instead of a data object, and the list still accepts it.
        backend.answer("600001", "[{\"id\":\"C3\",\"imei\":\"I3\"}]");
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.setText("东海");
        // The search action from the keyword field reloads the list, replacing the earlier rows
        // rather than appending to them.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> Backend.texts(screen).contains("I3"));
        assertFalse(Backend.texts(screen).contains("I2"));
        // Compared as parsed JSON, so the order of houseId and address in the body does not
        // matter.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"address\":\"东海\"}"),
                JsonParser.parseString(backend.server.lastRequest("600001").data));
    }

    @Test
    public void anUnbindRemovesItsOwnRowWhenAnotherRowIsTappedMeanwhile() throws Exception {
        // Both answers are set up front so the unbind completes without further test steps.
        backend.answer("600001", "[{\"id\":\"C1\",\"imei\":\"I1\"},{\"id\":\"C2\",\"imei\":\"I2\"}]");
        backend.answer("600004", "\"\"");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraListActivity.class);
        CameraListActivity screen = Robolectric.buildActivity(CameraListActivity.class,
                intent.putExtra("HOUSE_ID", "H1").putExtra("SMOKE_ALARM", true)).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("I2"));

        ListView list = (ListView) screen.findViewById(R.id.pflv_device);
        list.getChildAt(1).findViewById(R.id.btn_quit).performClick();
        // Tapping C2's info entry right after the unbind press starts another activity while the
        // unbind is still pending.
        list.getChildAt(2).findViewById(R.id.tv_menu2).performClick();
        Backend.waitUntil(() -> !Backend.texts(screen).contains("I1"));

        // C2 must stay. Removing the last tapped row instead of the unbound one would drop I2.
        assertTrue(Backend.texts(screen).contains("I2"));
    }
}
