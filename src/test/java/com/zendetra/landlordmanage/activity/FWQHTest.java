/*
 * Covers the screen that picks one of three preset server addresses. The first test starts a
 * second backend server on the first preset whose port is free and picks that preset. It then
 * checks that the choice is stored, becomes the post URL, and receives a later screen's request.
 * The second test switches from the settings screen while a user is stored and expects the user
 * cleared and the user-type choice opened. The third expects a toast and no change when no box is
 * checked.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckedTextView;

import com.google.gson.Gson;
import com.zendetra.backend.BackendServer;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FWQHTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void savesThePickedPresetAndLaterRequestsGoThere() throws Exception {
        // A second stand-in on the first free preset port; the stand-in of the rule is on none.
        int[] boxes = {R.id.checkbox_ip_android, R.id.checkbox_ip_dx, R.id.checkbox_ip_60};
        String[] presets = {Constant.HTTP_POST_IP_DEFAULT_1, Constant.HTTP_POST_IP_DEFAULT_2, Constant.HTTP_POST_IP_DEFAULT};
        // The extra server gets its own temporary directory; startOn tries to start it on each
        // preset's port in turn.
        BackendServer other = new BackendServer(Files.createTempDirectory("other").toFile());
        int pick = 0;
        // Presets are tried in order, stopping at the first that starts; pick is then that
        // preset's index, or 3 if every port was busy.
        while (pick < presets.length && !startOn(other, presets[pick])) {
            pick++;
        }
        assertTrue("no preset port is free", pick < presets.length);
        try {
            FWQHActivity screen = Robolectric.buildActivity(FWQHActivity.class).setup().get();
            for (int box : boxes) {
                assertFalse(((CheckedTextView) screen.findViewById(box)).isChecked());
            }
            // Clicking a neighbour box and then the picked box shows the boxes act as a single
            // choice, because the neighbour must end up unchecked. For pick 2 the neighbour is box
            // (2 + 1) % 3 = 0.
            screen.findViewById(boxes[(pick + 1) % 3]).performClick();
            screen.findViewById(boxes[pick]).performClick();
            assertFalse(((CheckedTextView) screen.findViewById(boxes[(pick + 1) % 3])).isChecked());
            screen.handler_enter(screen.findViewById(R.id.tv_enter));

            assertTrue(screen.isFinishing());
            assertEquals(presets[pick], SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", null));
            assertEquals("http://" + presets[pick] + "/landlord/interface", Constant.getHTTP_POST_URL());

            // This screen requests code 200008. The request must reach the extra server on the
            // saved address and not the rule's server.
            Robolectric.buildActivity(HouseClaimAndDeclareRecordActivity.class).setup();
            Backend.waitUntil(() -> other.lastRequest("200008") != null);
            assertNull(backend.server.lastRequest("200008"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            other.stop();
        }
    }

    /**
     * The port is the text after the first colon. An IOException from start, such as a busy port,
     * is reported as false so the caller tries the next preset.
     */
    private static boolean startOn(BackendServer server, String address) {
        try {
            server.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
            return true;
        } catch (IOException busy) {
            return false;
        }
    }

    @Test
    public void switchingFromTheSettingsWhileLoggedInLogsOutAndReopensTheUserTypeChoice() {
        Context app = RuntimeEnvironment.getApplication();
        // The user is stored as JSON under data/user and also set on the application instance.
        SharedPreferenceUtils.saveString(app, "data", "user", "{\"userId\":\"U1\",\"userType\":1,\"deviceToken\":\"DT1\"}");
        BaseApplication.getInstance().setUser(new Gson().fromJson(SharedPreferenceUtils.getString(app, "data", "user", ""), UserBean.class));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.handler_fwqh(null);
        FWQHActivity screen = Robolectric.buildActivity(FWQHActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.checkbox_ip_android).performClick();

        screen.handler_enter(screen.findViewById(R.id.tv_enter));

        assertEquals(Constant.HTTP_POST_IP_DEFAULT_1, Constant.getHTTP_POST_IP());
        // The default ? would come back if the key were gone. Getting an empty string shows the
        // stored user was overwritten with an empty value.
        assertEquals("", SharedPreferenceUtils.getString(app, "data", "user", "?"));
        assertEquals(SelectUserTypeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Both the address chooser and the settings screen that opened it must finish.
        assertTrue(screen.isFinishing() && setting.isFinishing());
    }

    @Test
    public void withNoAddressCheckedItSaysSoAndSavesNothing() {
        String before = Constant.getHTTP_POST_IP();
        FWQHActivity screen = Robolectric.buildActivity(FWQHActivity.class).setup().get();
        CheckedTextView first = (CheckedTextView) screen.findViewById(R.id.checkbox_ip_60);
        // Two clicks on the same box check it and uncheck it again, leaving no box checked.
        first.performClick();
        first.performClick();

        screen.handler_enter(screen.findViewById(R.id.tv_enter));

        assertEquals("请选择一个作为当前使用的服务地址", ShadowToast.getTextOfLatestToast());
        // The address read before the screen opened must be unchanged.
        assertEquals(before, Constant.getHTTP_POST_IP());
        assertFalse(screen.isFinishing());
    }
}
