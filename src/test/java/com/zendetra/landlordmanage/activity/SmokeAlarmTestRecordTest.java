/*
 * Opens the type-0100 alarm screen with a record id and checks the result. The screen requests
 * that id through 003005 and shows the record's fields under the 测试报警 label. Tapping the mobile
 * then starts a dial intent for that number.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmokeAlarmTestRecordTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheTestRecordAndDialsItsMobile() throws Exception {
        // The screen is started with user id U1 already saved, as after a login.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
        backend.answer("003005", "{\"id\":\"S1\",\"type\":\"0100\",\"name\":\"张三\",\"mobile\":\"13800000001\","
                + "\"address\":\"幸福路1号\",\"roomNum\":\"302\",\"infoRemark\":\"按键测试\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySmokeAlarmInfo0100.class);
        intent.putExtra("id", "S1");
        ActivitySmokeAlarmInfo0100 screen = Robolectric.buildActivity(ActivitySmokeAlarmInfo0100.class, intent).setup().get();

        // The reply arrives asynchronously, so the test waits for the address before reading every
        // text.
        Backend.waitUntil(() -> Backend.texts(screen).contains("幸福路1号"));
        List<String> texts = Backend.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("测试报警", "302", "张三", "13800000001", "按键测试")));
        assertEquals(JsonParser.parseString("{\"id\":\"S1\"}"), JsonParser.parseString(backend.server.lastRequest("003005").data));

        // The mobile view itself is the click target.
        screen.findViewById(R.id.my_mobile).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so the call still needs the
        // user.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }
}
