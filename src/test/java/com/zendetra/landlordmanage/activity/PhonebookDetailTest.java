/*
 * Launches the phonebook detail screen under Robolectric with a contact parsed by Gson from JSON
 * plus an organisation name, then checks what it shows and the intents its call and text handlers
 * start. launch builds the intent and runs the activity through setup, so each test gets a fully
 * created screen. The handlers are then called directly with a null view, and the started intent
 * is read back from the activity's shadow.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.bean.Userdata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhonebookDetailTest {
    /**
     * Extras go in under the keys "data" and "orgName". setup() drives the activity through
     * create, start and resume before the screen is returned.
     */
    private ActivityPhonebookDetial launch(String user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPhonebookDetial.class);
        intent.putExtra("data", new Gson().fromJson(user, Userdata.class));
        intent.putExtra("orgName", "城东派出所");
        return Robolectric.buildActivity(ActivityPhonebookDetial.class, intent).setup().get();
    }

    @Test
    public void showsTheContactAndCallsOrTextsThem() {
        ActivityPhonebookDetial screen = launch("{\"name\":\"李梅\",\"mobile\":\"13900000002\",\"sex\":\"1\","
                + "\"duty\":\"民警\",\"email\":\"li@example.com\"}");

        // The sex code "1" must be shown as 女, so this pins that mapping along with the other
        // fields. The failure message lists every text that was found.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(
                Arrays.asList("李梅", "城东派出所", "13900000002", "女", "民警", "li@example.com")));
        screen.handler_phone(null);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
        // Each getNextStartedActivity call consumes one intent, so this check reads the intent
        // started after the dial one.
        screen.handler_sms(null);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13900000002", sms.getDataString());
    }

    @Test
    public void aContactWithoutMobileCannotBeCalledOrTexted() {
        // An empty mobile string must stop both handlers, so no activity at all is started and the
        // queue of started intents stays empty.
        ActivityPhonebookDetial screen = launch("{\"name\":\"李梅\",\"mobile\":\"\"}");

        screen.handler_phone(null);
        screen.handler_sms(null);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
