/*
 * Tests the feedback screen and the image crop screen. The feedback send button follows whether
 * the text box holds text. Sending uses code 100020: an error answer shows its message and keeps
 * both the screen and the text, while a success answer finishes with the toast 成功. The crop test
 * writes an 800 by 600 JPEG into the cache, opens the crop screen in 4:3 mode and expects the
 * saved result to be 400 pixels wide.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndCropTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void feedbackCanBeSentOnlyWhileTheBoxHoldsText() {
        Activity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText box = (EditText) screen.findViewById(R.id.edit_feedback);

        box.setText("门锁坏了");
        // The enabled state is checked after each edit, so the button must follow every change,
        // not just the first.
        assertTrue(screen.findViewById(R.id.btn).isEnabled());
        box.setText("");
        assertFalse(screen.findViewById(R.id.btn).isEnabled());
    }

    @Test
    public void feedbackIsSentAndShowsTheAnswerClosingOnlyOnSuccess() throws Exception {
        // The error is primed first. Feedback is then reached through the personal screen's
        // handler, so the screen is built from the intent that handler starts.
        backend.error("100020", "提交太频繁");
        LandlordPersonalActivity personal = Robolectric.buildActivity(LandlordPersonalActivity.class).setup().get();
        personal.handler_feed(null);
        Activity screen = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(personal).getNextStartedActivity()).setup().get();
        EditText box = (EditText) screen.findViewById(R.id.edit_feedback);
        box.setText("门锁坏了");

        screen.findViewById(R.id.btn).performClick();
        Backend.waitUntil(() -> "提交太频繁".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A failed send must not clear the box.
        assertEquals("门锁坏了", box.getText().toString());

        // An empty JSON string is enough for a success answer.
        backend.answer("100020", "\"\"");
        screen.findViewById(R.id.btn).performClick();
        Backend.waitUntil(screen::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals(JsonParser.parseString("{\"content\":\"门锁坏了\"}"), JsonParser.parseString(backend.server.lastRequest("100020").data));
    }

    @Test
    public void cropReturnsTheSavedPicturesPath() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class);
        // The crop screen reads the picture from the path extra; is4_3 asks for the 4:3 crop.
        intent.putExtra("path", picture.getPath());
        intent.putExtra("is4_3", true);
        ImageCropActivity screen = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        Backend.texts(screen);

        screen.handler_enter(screen.findViewById(R.id.tv_enter));
        Backend.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File saved = new File(shadowOf(screen).getResultIntent().getStringExtra("path"));
        // The 800 pixel wide source comes back 400 pixels wide, half its width.
        assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
