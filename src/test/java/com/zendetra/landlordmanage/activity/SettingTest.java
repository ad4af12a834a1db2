/*
 * Drives the settings screen under Robolectric against the Backend rule. One test logs a tenant
 * out through the confirm dialog and checks four things: the emptied preferences, the next screen,
 * the finishing activity and the device token sent in request 100016. The other confirms a
 * base-data update and checks that the org reply is stored as a nested tree. The confirm and find
 * helpers locate the newest dialog's message and its 确定 button by exact visible text.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 设置: version label, logout and the base-data update (both behind the confirm dialog). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Each test sets replies with answer(code, json) before the screen sends that code, then reads
     * what the app sent through server.lastRequest(code).
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Used to read and write the app's shared preferences directly, outside any screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Confirms the dialog that opened last, after checking its message. */
    private static void confirm(String message) {
        // Only the newest dialog is inspected, so the handler under test must be the last thing to
        // open one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        // find returns null when no TextView shows exactly this text, so this fails if a different
        // dialog is the latest.
        assertTrue(find(root, message) != null);
        // A missing 确定 button makes find return null, and the click then fails the test with a
        // NullPointerException.
        find(root, "确定").performClick();
    }

    /**
     * Depth-first search in child order that matches the whole text exactly, with no trimming or
     * substring match; the first hit wins and null means none.
     */
    private static View find(View view, String text) {
        // Buttons are TextViews, which is how confirm finds the 确定 button.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tenantLogsOutWithItsDeviceTokenAndGoesBackToTheUserTypeChoice() throws Exception {
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userType\":2,\"userId\":\"U1\",\"deviceToken\":\"DT1\"}", UserBean.class));
        // The "?" default used later tells a written empty string apart from a removed key.
        SharedPreferenceUtils.saveString(app, "data", "user", "{\"userId\":\"U1\"}");
        backend.answer("100016", "\"\"");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The assertion message prints every visible text when the full-width-colon label is
        // missing.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).contains("版本号：1.0"));

        // The handler is called with a null view, so it must not use its argument.
        screen.onExitEvent(null);
        confirm("是否退出当前用户");

        assertEquals(SelectUserTypeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Both values must be "" rather than the "?" default, so logout overwrites the keys
        // instead of removing them.
        assertEquals("", SharedPreferenceUtils.getString(app, "data", "user", "?"));
        assertEquals("", app.getSharedPreferences("tzgacrj", 0).getString("userGuid", "?"));
        // The request goes out asynchronously, so the test polls for it.
        Backend.waitUntil(() -> backend.server.lastRequest("100016") != null);
        assertEquals("DT1", JsonParser.parseString(backend.server.lastRequest("100016").data).getAsJsonObject().get("deviceToken").getAsString());
        // A tenant logout sends no 100010 request.
        assertNull(backend.server.lastRequest("100010"));
    }

    @Test
    public void updatingBaseDataStoresTheOrgsAsATreeFromTheTop() throws Exception {
        // Org 1 is a root (pid 0), org 2 hangs under 1, and org 3 names parent 9, which is not in
        // the list.
        backend.answer("000006", "[{\"id\":\"1\",\"pid\":\"0\",\"name\":\"城东\"},{\"id\":\"2\",\"pid\":\"1\",\"name\":\"东村\"},"
                + "{\"id\":\"3\",\"pid\":\"9\",\"name\":\"孤立\"}]");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

        screen.handler_updatedata(null);
        confirm("是否更新基础数据");

        Backend.waitUntil(() -> !SharedPreferenceUtils.getString(app, "data", "orgData", "").isEmpty());
        // Org 3 is dropped because pid 9 is never reached from the root, and the leaf 2 gets
        // "list":[] rather than no key; parsing both sides makes key order irrelevant.
        assertEquals(JsonParser.parseString("[{\"id\":\"1\",\"pid\":\"0\",\"name\":\"城东\",\"list\":[{\"id\":\"2\",\"pid\":\"1\",\"name\":\"东村\",\"list\":[]}]}]"),
                JsonParser.parseString(SharedPreferenceUtils.getString(app, "data", "orgData", "")));
        // The same string is also written to commonInfo/areaList.
        assertEquals(SharedPreferenceUtils.getString(app, "data", "orgData", ""), app.getSharedPreferences("commonInfo", 0).getString("areaList", ""));
    }
}
