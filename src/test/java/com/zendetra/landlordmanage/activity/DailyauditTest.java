/*
 * Tests the ActivityDailyaudit screen. It loads the equipment list, lets the user toggle items and
 * answer radio questions, then sends them with the house id and the location as request 400004.
 * logIn stores user U1 with orgId O1 and sets two location properties that clearLocation removes
 * again. Other tests cover a missing house and a server that cannot be reached.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DailyauditTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void logIn() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
        // These values come back as lat and lng in the submitted body.
        System.setProperty("standin.location.lat", "28.68");
        System.setProperty("standin.location.lng", "121.44");
    }

    @After
    public void clearLocation() {
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    @Test
    public void submitSendsTheAnswersTheChosenEquipmentAndThePlace() throws Exception {
        // Equipment list for request 0000001; the screen shows each name and sends the ids of the
        // chosen ones.
        backend.answer("0000001", "[{\"id\":\"F1\",\"name\":\"灭火器\"},{\"id\":\"F2\",\"name\":\"烟感\"},"
                + "{\"id\":\"F3\",\"name\":\"应急灯\"},{\"id\":\"F4\",\"name\":\"逃生绳\"}]");
        backend.answer("400004", "\"\"");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDailyaudit.class);
        intent.putExtra("id", "H1");
        ActivityDailyaudit screen = Robolectric.buildActivity(ActivityDailyaudit.class, intent).setup().get();
        // The last item showing means the whole list has been laid out.
        Backend.waitUntil(() -> Backend.texts(screen).contains("逃生绳"));

        // 灭火器 is chosen and unchosen again, 烟感 and 逃生绳 stay chosen.
        for (String name : new String[] {"灭火器", "灭火器", "烟感", "逃生绳"}) {
            ArrayList<View> found = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            // The first view showing the name goes to the click handler. The second click on 灭火器
            // unchooses it, so only F2 and F4 are sent, joined as F2,F4, with a trailing comma.
            screen.handler_structure_click(found.get(0));
        }
        ((RadioButton) screen.findViewById(R.id.ra_hygiene_r)).performClick();
        ((RadioButton) screen.findViewById(R.id.ra_info_r)).performClick();
        ((RadioButton) screen.findViewById(R.id.ra_info_l)).performClick();
        // ra_hygiene_r gives hygiene 0, and ra_info_r then ra_info_l leaves informationRegister at
        // 1, so the last click counts. houseQuality and security were never touched and are sent
        // as 1.
        screen.handler_submit(null);

        // A successful submit closes the screen, and the list still shows every item.
        Backend.waitUntil(screen::isFinishing);
        assertEquals("检查成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("灭火器", "烟感", "应急灯")));
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"houseQuality\":\"1\",\"security\":\"1\",\"hygiene\":\"0\","
                        + "\"informationRegister\":\"1\",\"firefighteEquipment\":\"F2,F4,\",\"lat\":\"28.68\",\"lng\":\"121.44\","
                        + "\"addOrgId\":\"O1\",\"addUser\":\"U1\"}"),
                JsonParser.parseString(backend.server.lastRequest("400004").data));
    }

    @Test
    public void submitNeedsAHouse() {
        // Built without an id extra, so no house is known and nothing may be sent.
        ActivityDailyaudit screen = Robolectric.buildActivity(ActivityDailyaudit.class).setup().get();

        screen.handler_submit(null);

        assertEquals("请选择出租房！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("400004"));
    }

    @Test
    public void submitToAnUnreachableServerClosesTheLoadingDialog() throws Exception {
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        ActivityDailyaudit screen = Robolectric.buildActivity(ActivityDailyaudit.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityDailyaudit.class).putExtra("id", "H1")).setup().get();
        screen.handler_submit(null);
        Backend.waitUntil(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failure the screen stays open with its loading dialog closed.
        assertFalse(screen.isFinishing());
    }
}
