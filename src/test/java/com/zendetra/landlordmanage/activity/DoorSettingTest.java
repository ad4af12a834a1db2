/*
 * Drives the door delay screen in Robolectric. The rule's backend is set to answer request code
 * 900015 with an empty object, and the screen is launched for door D7. The test sets the seek bar
 * to 12, calls the setting handler directly, waits for the screen to finish, and then checks both
 * the JSON sent and the success toast.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.xw.repo.BubbleSeekBar;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoorSettingTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void sendsTheChosenDelayForTheDoor() throws Exception {
        // The answer is primed before the screen is built, so the request finds a reply whenever
        // it is made.
        backend.answer("900015", "{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorSettingActivity.class);
        intent.putExtra("DOOR_ID", "D7");
        DoorSettingActivity screen = Robolectric.buildActivity(DoorSettingActivity.class, intent).setup().get();

        ((BubbleSeekBar) screen.findViewById(R.id.sb_time)).setProgress(12);
        // The handler is called directly instead of through a click, so no view is passed to it.
        screen.onSettingEvent(null);
        Backend.waitUntil(screen::isFinishing);

        // Both sides are parsed, so key order and spacing do not matter; the seek bar value 12
        // must come back as the string "12".
        assertEquals(JsonParser.parseString("{\"id\":\"D7\",\"doorTime\":\"12\"}"),
                JsonParser.parseString(backend.server.lastRequest("900015").data));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }
}
