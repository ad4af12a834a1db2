/*
 * Checks FaceDeviceInfoActivity when it is opened with a DeviceInfo parsed from JSON and house
 * "H1". The tests cover the labels it shows, the intents and extras each action button starts, and
 * unbinding through the confirm dialog, which posts request "410003". A device of type "1" gets
 * the action buttons, while a device of type "2" shows its bind date and no actions.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.devices.sxt.GZRYListActivity;
import com.zendetra.landlordmanage.bean.DeviceInfo;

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
public class FaceDeviceInfoTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The same JSON builds the extra and serves as the expected unbind body, so the request must
     * carry exactly these fields.
     */
    private static String device(String type) {
        return "{\"id\":\"D1\",\"sn\":\"SN01\",\"name\":\"前门人脸机\",\"factoryZw\":\"海康\",\"addDate\":\"2024-01-02\",\"type\":\"" + type + "\"}";
    }

    // As KQDeviceListActivity opens it for a tapped device.
    private static FaceDeviceInfoActivity launch(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDeviceInfoActivity.class)
                .putExtra("device", new Gson().fromJson(device(type), DeviceInfo.class)).putExtra("house_id", "H1");
        return Robolectric.buildActivity(FaceDeviceInfoActivity.class, intent).setup().get();
    }

    /**
     * Each call consumes one started intent and fails if that intent targets another class, so
     * calls must follow the click order.
     */
    private static Intent opened(Activity screen, int button, Class<?> next) {
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsTheDeviceOpensItsPermissionsPeopleAndRecordsAndUnbindsIt() throws Exception {
        FaceDeviceInfoActivity screen = launch("1");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("设备信息", "解绑", "SN：SN01", "备注：无", "名称：前门人脸机",
                "厂商：海康", "人脸权限下发", "人脸权限删除", "关注人员", "人脸记录")));

        // btn2 hands over the whole device with "mode" set to true.
        Intent permissions = opened(screen, R.id.btn2, AddOrDelPersonActivity.class);
        assertEquals("D1", ((DeviceInfo) permissions.getSerializableExtra("device")).getId());
        assertTrue(permissions.getBooleanExtra("mode", false));

        // The people screen gets the device id and the house id as separate extras.
        Intent people = opened(screen, R.id.btn_3, GZRYListActivity.class);
        assertEquals("D1/H1", people.getStringExtra("id") + "/" + people.getStringExtra("house_id"));
        assertEquals("D1", opened(screen, R.id.btn_4, GuiJiListActivity.class).getStringExtra("id"));

        // The reply is an empty JSON string, and the screen still toasts success and finishes with
        // RESULT_OK.
        backend.answer("410003", "\"\"");
        screen.findViewById(R.id.tv_bind).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals(JsonParser.parseString(device("1")), JsonParser.parseString(backend.server.lastRequest("410003").data));
    }

    @Test
    public void typeTwoDeviceShowsItsBindDateAndNoActions() {
        FaceDeviceInfoActivity screen = launch("2");
        assertTrue(Backend.texts(screen).contains("绑定时间：2024-01-02"));
        // A type "2" device shows none of the three action labels.
        assertFalse(Backend.texts(screen).contains("关注人员") || Backend.texts(screen).contains("人脸记录")
                || Backend.texts(screen).contains("权限下发"));
    }
}
