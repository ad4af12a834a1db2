/*
 * Checks that the picture browser pages between a server picture and a local file and shows each
 * one at its real size. Both pictures are written as solid-red JPEGs of known widths: one into the
 * app cache, one under the Backend rule's directory at the path the server serves. The width of
 * the bitmap on the current page therefore tells which picture is displayed. The test opens on the
 * second entry, switches to the first, waits for the remote image, then closes the screen.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowseTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Missing parent folders are created first so that a path under the backend's directory can be
     * written. Only the width and height matter to the tests; the red fill just gives the JPEG
     * content.
     */
    private static void writePicture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Returns the bitmap width on the current page. It returns 0 when that page's image holds no
     * BitmapDrawable yet, and -1 when no child lines up with the scroll position.
     */
    private static int shownWidth(ActivityPictureBrowse screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.image_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The current page is the child whose left edge is at the pager's scroll position.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.iv_image);
                return image.getDrawable() instanceof BitmapDrawable
                        ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
            }
        }
        return -1;
    }

    @Test
    public void showsTheChosenLocalPictureThenTheServersPicture() throws Exception {
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.jpg");
        writePicture(local, 300, 200);
        // Stored at files/upload/door.jpg under the backend directory, which the test expects to
        // be served at the file URL plus upload/door.jpg.
        writePicture(new File(backend.dir, "files/upload/door.jpg"), 120, 90);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPictureBrowse.class);
        intent.putExtra("data", new ArrayList<>(Arrays.asList(Constant.getHTTP_FILE_URL() + "upload/door.jpg", local.getPath())));
        // CURRENT selects index 1, the local file, so the screen must open on the second page
        // rather than the first.
        intent.putExtra(ActivityPictureBrowse.CURRENT, 1);
        ActivityPictureBrowse screen = Robolectric.buildActivity(ActivityPictureBrowse.class, intent).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.image_pager);
        // Called only for what it does to the screen before the page checks; its result is
        // ignored.
        Backend.texts(screen);

        assertEquals(1, pager.getCurrentItem());
        assertEquals(300, shownWidth(screen));

        // Without smooth scrolling the pager jumps straight to page 0. The server picture arrives
        // asynchronously, so the width is polled until it equals the 120 pixels written for it.
        pager.setCurrentItem(0, false);
        Backend.waitUntil(() -> {
            Backend.texts(screen);
            return shownWidth(screen) == 120;
        });

        // Closing with a null event must finish the activity.
        screen.onCloseEvent(null);
        assertTrue(screen.isFinishing());
    }
}
