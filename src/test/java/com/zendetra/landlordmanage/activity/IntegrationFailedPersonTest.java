/*
 * Checks the person screen, which receives an IntegrationFailBean under the "data" extra and shows
 * its fields. Tapping the head photo opens the picture browser on its full URL. Confirming the
 * review dialog posts the bean to 500018, sets RESULT_OK, toasts and finishes. Launched without
 * the extra, it toasts an error and closes.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.IntegrationFailBean;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IntegrationFailedPersonTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The same JSON is used to build the bean and to compare against the submitted body, so the
     * request must carry exactly these fields and nothing else.
     */
    private static final String PERSON = "{\"name\":\"张三\",\"idCard\":\"330102199001011234\",\"mzName\":\"汉族\","
            + "\"hyzkName\":\"已婚\",\"whcdName\":\"本科\",\"zzmmName\":\"群众\",\"headPhotoUrl\":\"files/head.jpg\"}";

    /**
     * The component is set onto the caller's intent so each case can prepare its extras first.
     */
    private IntegrationFailedPersonActivity launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), IntegrationFailedPersonActivity.class);
        return Robolectric.buildActivity(IntegrationFailedPersonActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePersonAndSubmitsTheReviewAfterConfirming() throws Exception {
        // An empty JSON object is enough for the review call to count as a success.
        backend.answer("500018", "{}");
        IntegrationFailedPersonActivity screen = launch(new Intent().putExtra("data",
                new Gson().fromJson(PERSON, IntegrationFailBean.class)));
        // On this screen the ID keeps its first eight and last two characters, unlike the list's
        // six and two.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("人员信息", "审核", "张三", "33010219**********34",
                "汉族", "已婚", "本科", "群众")));

        screen.findViewById(R.id.rl_people).performClick();
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPictureBrowse.class.getName(), browse.getComponent().getClassName());
        // The browser receives a one-element list: the file-server prefix from Constant joined to
        // the relative headPhotoUrl.
        assertEquals(Collections.singletonList(Constant.getHTTP_FILE_URL() + "files/head.jpg"), browse.getSerializableExtra("data"));

        // tv_bind only opens the confirmation dialog; the request is sent from its positive
        // button.
        screen.findViewById(R.id.tv_bind).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The post is asynchronous, so the case waits for the screen to finish before checking the
        // request and the result.
        Backend.waitUntil(screen::isFinishing);

        // Comparing parsed JSON trees ignores key order and whitespace in the sent body.
        assertEquals(JsonParser.parseString(PERSON), JsonParser.parseString(backend.server.lastRequest("500018").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePersonItSaysSoAndCloses() {
        // The intent has no "data" extra; the check runs during setup(), so the toast and
        // finishing state already hold when launch returns.
        IntegrationFailedPersonActivity screen = launch(new Intent());
        assertEquals("人员信息错误，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
