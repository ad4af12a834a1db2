/*
 * Tests the door-access edit screen, which is opened with a DoorClockInfoBean, shows its fields,
 * takes extra photos with the camera and submits the changes. A submit uploads the new photo with
 * code 000003 and sends the record with code 900003. The record's photoUrl joins the ids of the
 * existing and uploaded photos, each followed by a comma. The location sent comes from two system
 * properties, which the after-method clears. The second test makes the server refuse once and then
 * accept, proving that the uploaded photo id is not added a second time on the resubmit.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DoorClockInfoBean;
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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChangeDoorClockInfoTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void clearLocation() {
        // Runs even when a test fails, so the location set by one test never reaches the next.
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    @Test
    public void submitsTheChangesWithTheNewPhotoUploaded() throws Exception {
        // These values, not the bean's lat 1 and lng 2, are what the submit must send.
        System.setProperty("standin.location.lat", "30.5");
        System.setProperty("standin.location.lng", "120.25");
        // The upload answer's id, F9, is what ends up in photoUrl after the existing F1.
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/door.jpg\"}");
        backend.answer("900003", "{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDoorClockInfoActivity.class);
        intent.putExtra("DOOR_CLOCK_INFO", new Gson().fromJson("{\"id\":\"DC1\",\"sn\":\"SN77\",\"name\":\"王五\","
                + "\"mobile\":\"13800000005\",\"address\":\"东村8号\",\"remark\":\"北门\",\"lat\":\"1\",\"lng\":\"2\","
                + "\"fileList\":[{\"id\":\"F1\",\"url\":\"a.jpg\"}]}", DoorClockInfoBean.class));
        ChangeDoorClockInfoActivity screen = Robolectric.buildActivity(ChangeDoorClockInfoActivity.class, intent).setup().get();
        // The bean's fields are drawn into the form on start, before any request.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("修改门禁信息", "东村8号", "SN77", "王五", "北门")));

        // The cell after the photos takes a new one (on a phone with storage); the camera writes it
        // to the file the screen chose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Constant.SDCARD_BASE_PATH was fixed when the class loaded, possibly under an earlier
        // test's storage folder (the sandbox is shared); the storage root must be that folder.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        GridView photos = (GridView) screen.findViewById(R.id.mFlowGridView);
        // With one existing photo at position 0, position 1 is the cell after the photos.
        photos.performItemClick(null, 1, 1);
        // The camera is started for a result, which lets takePicture hand the photo back to the
        // screen.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Backend.takePicture(screen, camera);
        // One photo before plus one new makes two, and the grid's extra cell brings the count to
        // 3.
        assertEquals(3, photos.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.et_remark)).setText("南门");
        // Called with null like a button handler. The screen finishes once the submit succeeds.
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        assertNotNull(backend.server.lastRequest("000003").file);
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("900003").data).getAsJsonObject();
        assertEquals("DC1", sent.get("id").getAsString());
        assertEquals("南门", sent.get("remark").getAsString());
        // F1 from the bean and F9 from the upload, each with a trailing comma, give F1, followed
        // by F9,.
        assertEquals("F1,F9,", sent.get("photoUrl").getAsString());
        assertEquals(30.5, sent.get("lat").getAsDouble(), 1e-9);
        assertEquals(120.25, sent.get("lng").getAsDouble(), 1e-9);
        // On success the screen sets result code 1 for its caller.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResubmitAfterARefusalSendsEachPhotoOnce() throws Exception {
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/door.jpg\"}");
        // The first submit is refused with this message, which the screen shows as a toast.
        backend.error("900003", "备注有误");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDoorClockInfoActivity.class);
        intent.putExtra("DOOR_CLOCK_INFO", new Gson().fromJson("{\"id\":\"DC1\",\"remark\":\"北门\","
                + "\"fileList\":[{\"id\":\"F1\",\"url\":\"a.jpg\"}]}", DoorClockInfoBean.class));
        ChangeDoorClockInfoActivity screen = Robolectric.buildActivity(ChangeDoorClockInfoActivity.class, intent).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        ((GridView) screen.findViewById(R.id.mFlowGridView)).performItemClick(null, 1, 1);
        // The storage setup just before is needed here too, so that the camera can write the photo
        // file the screen chose.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Backend.takePicture(screen, camera);

        screen.handler_submit(null);
        Backend.waitUntil(() -> "备注有误".equals(ShadowToast.getTextOfLatestToast()));
        // The answer switches to success for the second submit. The upload answer is left as it
        // is.
        backend.answer("900003", "{}");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        // Still F1,F9, after two submits. A second F9 would mean the uploaded id was appended
        // again on the retry.
        assertEquals("F1,F9,", JsonParser.parseString(backend.server.lastRequest("900003").data).getAsJsonObject().get("photoUrl").getAsString());
    }
}
