/*
 * Robolectric tests for the lock-edit screen, DoorLockInfoChangeActivity, which is opened with a
 * lock detail as "data". handler_submit first uploads each photo that has no id yet through
 * 000003, then sends the changed fields through 015003. The tests check that uploaded ids join the
 * photo list, that the system-property location replaces the stored one, and that a failed upload
 * or an unreadable file stops the update from being sent. clearLocation runs after each test so
 * the coordinates do not carry over.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorLockInfoDetail;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoorLockInfoChangeTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void clearLocation() {
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    @Test
    public void submitsTheLocksChangesWithTheNewPhotoUploaded() throws Exception {
        System.setProperty("standin.location.lat", "30.5");
        System.setProperty("standin.location.lng", "120.25");
        // The upload reply gives the new photo the id F9.
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/lock.jpg\"}");
        backend.answer("015003", "{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorLockInfoChangeActivity.class);
        // The lock already has one photo with id F1, and a stored location of "1" and "2".
        intent.putExtra("data", new Gson().fromJson("{\"id\":\"L7\",\"sn\":\"SN77\",\"name\":\"王五\",\"mobile\":\"13800000005\","
                + "\"address\":\"东村8号\",\"remark\":\"北门\",\"lat\":\"1\",\"lng\":\"2\",\"fileList\":[{\"id\":\"F1\",\"url\":\"a.jpg\"}]}",
                DoorLockInfoDetail.class));
        DoorLockInfoChangeActivity screen = Robolectric.buildActivity(DoorLockInfoChangeActivity.class, intent).setup().get();
        // Every field taken from the extra appears on the screen, under the edit title.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("修改门锁信息", "东村8号", "SN77", "王五", "13800000005", "北门")));

        // The cell after the photos takes a new one; the camera writes it to the file the screen chose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Constant.SDCARD_BASE_PATH was fixed when the class loaded (the sandbox is shared).
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        GridView photos = (GridView) screen.findViewById(R.id.mFlowGridView);
        // Position 1 is the cell right after the single existing photo.
        photos.performItemClick(null, 1, 1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The screen asks the camera app for a capture and waits for its result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Backend.takePicture(screen, camera);
        // Three cells: the existing photo, the new one, and the cell after the photos that takes
        // another.
        assertEquals(3, photos.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.et_remark)).setText("南门");
        // Called directly instead of through a button click.
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        // The new photo went out as a file upload.
        assertNotNull(backend.server.lastRequest("000003").file);
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("015003").data).getAsJsonObject();
        assertEquals("L7", sent.get("id").getAsString());
        assertEquals("南门", sent.get("remark").getAsString());
        // Ids are joined with a trailing comma after each one. The existing photo keeps F1 and the
        // new one gets F9 from the upload reply, giving "F1,F9,".
        assertEquals("F1,F9,", sent.get("photoUrl").getAsString());
        // The coordinates from the system properties replace the lock's stored "1" and "2".
        assertEquals(30.5, sent.get("lat").getAsDouble(), 1e-9);
        assertEquals(120.25, sent.get("lng").getAsDouble(), 1e-9);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsNothingWhenTheNewPhotosUploadFails() throws Exception {
        backend.error("000003", "上传失败");
        backend.answer("015003", "{}");
        // A real 400×300 JPEG is written first. Its entry has a url but no id, so the screen
        // treats it as a new photo to upload.
        File picture = new File(backend.dir, "lock.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorLockInfoChangeActivity.class);
        intent.putExtra("data", new Gson().fromJson("{\"id\":\"L7\",\"fileList\":[{\"url\":\"" + picture.getPath() + "\"}]}",
                DoorLockInfoDetail.class));
        DoorLockInfoChangeActivity screen = Robolectric.buildActivity(DoorLockInfoChangeActivity.class, intent).setup().get();

        screen.handler_submit(null);
        // The server's own error text is not what is shown; the screen shows its own
        // upload-failure toast.
        Backend.waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));

        // Once the upload fails, the update request is never sent and the screen stays open.
        assertNull(backend.server.lastRequest("015003"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void sendsNothingWhenANewPhotoCannotBeRead() throws Exception {
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/lock.jpg\"}");
        backend.answer("015003", "{}");
        // This path is never created, so reading the photo fails before any upload, even though an
        // upload reply is ready.
        String missing = new File(backend.dir, "gone.jpg").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorLockInfoChangeActivity.class);
        intent.putExtra("data", new Gson().fromJson("{\"id\":\"L7\",\"fileList\":[{\"url\":\"" + missing + "\"}]}",
                DoorLockInfoDetail.class));
        DoorLockInfoChangeActivity screen = Robolectric.buildActivity(DoorLockInfoChangeActivity.class, intent).setup().get();

        screen.handler_submit(null);
        Backend.waitUntil(() -> "图片处理失败".equals(ShadowToast.getTextOfLatestToast()));

        // The update request is never sent, and the screen stays open for another try.
        assertNull(backend.server.lastRequest("015003"));
        assertFalse(screen.isFinishing());
    }
}
