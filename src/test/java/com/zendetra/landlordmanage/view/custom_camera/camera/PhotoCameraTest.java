package com.zendetra.landlordmanage.view.custom_camera.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric's camera offers 4:3 sizes (preview 640x480) and answers takePicture with no bytes; here it
 * answers with a 600x800 JPEG, as a portrait phone's back camera would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCameraTest.JpegCamera.class)
public class PhotoCameraTest {

    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void returnsThePathOfThePhotoCutToTheFrame() throws Exception {
        PhotoCameraActivity screen = Robolectric.buildActivity(PhotoCameraActivity.class).setup().get();
        CustomCameraPreview preview = (CustomCameraPreview) screen.findViewById(R.id.camera_surface_p);
        preview.surfaceCreated(preview.getHolder());
        Backend.texts(screen);

        screen.findViewById(R.id.camera_take_p).performClick();
        Backend.waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("result"));
        // The 4:3 frame is 5/7 x 0.7 of the screen width on a preview as wide as the screen and 4/3 as tall:
        // half the photo's width and 224/426 of its height.
        assertEquals(300, saved.getWidth());
        assertEquals(800 * 224 / 426, saved.getHeight());
    }
}
