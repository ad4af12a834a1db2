/*
 * Tests the per-house camera list fed by code 005001. The setup method logs in, answers with two
 * cameras, opens the screen with house and org codes and waits until both rows are drawn. The play
 * test relies on device status arriving through onDeviceStatusChanged: rows start offline, and
 * tapping one does nothing until a FunDevice for its serial is reported online. The unbind tests
 * press a row's unbind button and call handler_enter. They then check either the row's removal
 * after a 005003 answer or, with an unreachable server, the failure toast, the hidden dialog and
 * the kept row.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.DeviceVideoActivity;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Cameras360ListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Set in the before-method and used by every test, together with list.
     */
    private ActivityCameras360List screen;
    private ListView list;

    @Before
    public void openTheHousesCameras() throws Exception {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\"}", Userdata.class));
        backend.answer("005001", "{\"data\":[{\"id\":\"C1\",\"address\":\"东海路12号\",\"remark\":\"大门\",\"imei\":\"I1\",\"addName\":\"大门\"},"
                + "{\"id\":\"C2\",\"address\":\"东海路12号\",\"remark\":\"楼道\",\"imei\":\"I2\",\"addName\":\"楼道\"}]}");
        // As ActivityHouseDetail opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCameras360List.class);
        intent.putExtra("HOUSE_ID", "H1");
        intent.putExtra("ORG_CODE", "3301");
        screen = Robolectric.buildActivity(ActivityCameras360List.class, intent).setup().get();
        list = (ListView) screen.findViewById(R.id.plv_camera);
        // Waiting for the second camera's text makes sure both rows exist before any getChildAt
        // call. The idle then drains the remaining main-looper work.
        Backend.waitUntil(() -> Backend.texts(screen).contains("楼道"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheCamerasAndPlaysAnOnlineOne() {
        // Both extras go into the list request, as houseId and orgCode.
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("005001").data).getAsJsonObject();
        assertEquals("H1", sent.get("houseId").getAsString());
        assertEquals("3301", sent.get("orgCode").getAsString());
        // Neither camera has a status in the answer, so 离线 shows until a status change arrives.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("摄像头查看", "大门", "I1", "I2", "离线")));
        assertFalse(Backend.texts(screen).contains("查看更多"));
        assertFalse(Backend.texts(screen).contains("绑定") || Backend.texts(screen).contains("地图"));

        list.performItemClick(null, 2, 2);
        // An offline camera starts no activity when tapped.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Reporting a FunDevice with I2's serial as online is what makes the second row playable.
        FunDevice online = new FunDevice(FunDevType.EE_DEV_NORMAL_MONITOR, "I2");
        online.devStatus = FunDevStatus.STATUS_ONLINE;
        screen.onDeviceStatusChanged(online);
        assertTrue(Backend.texts(screen).contains("在线"));
        list.performItemClick(null, 2, 2);
        // The video intent takes the serial from imei and the name from the row. Here remark and
        // addName are both 楼道, so either field could be the source.
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("I2", video.getStringExtra(DeviceVideoActivity.EXTRA_DEV_SN));
        assertEquals("楼道", video.getStringExtra(DeviceVideoActivity.EXTRA_DEV_NAME));
    }

    @Test
    public void unbindingACameraRemovesItsRow() throws Exception {
        // Only the unbind answer is added; the list answer from setup stays in place.
        backend.answer("005003", "\"\"");

        list.getChildAt(2).findViewById(R.id.tv_unbind).performClick();
        // handler_enter is called directly with a null view after the unbind press, and the test
        // expects that call to send the request.
        screen.handler_enter(null);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("楼道"));

        assertTrue(Backend.texts(screen).contains("大门"));
        // The request names the camera by its id, C2, not its imei.
        assertEquals("C2", JsonParser.parseString(backend.server.lastRequest("005003").data).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void anUnreachableServerEndsTheUnbindingAndKeepsTheRow() throws Exception {
        // Saving an address that cannot be reached into the preference the requests read makes the
        // unbind fail.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        list.getChildAt(2).findViewById(R.id.tv_unbind).performClick();
        screen.handler_enter(null);
        Backend.waitUntil(() -> "解绑失败".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be closed on failure rather than left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Backend.texts(screen).contains("楼道"));
    }
}
