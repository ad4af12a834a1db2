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

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndCropTest {
    @Test
    public void feedbackCanBeSentOnlyWhileTheBoxHoldsText() {
        Activity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText box = (EditText) screen.findViewById(R.id.edit_feedback);

        box.setText("门锁坏了");
        assertTrue(screen.findViewById(R.id.btn).isEnabled());
        box.setText("");
        assertFalse(screen.findViewById(R.id.btn).isEnabled());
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
        intent.putExtra("path", picture.getPath());
        intent.putExtra("is4_3", true);
        ImageCropActivity screen = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        Backend.texts(screen);

        screen.handler_enter(screen.findViewById(R.id.tv_enter));
        Backend.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File saved = new File(shadowOf(screen).getResultIntent().getStringExtra("path"));
        assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
