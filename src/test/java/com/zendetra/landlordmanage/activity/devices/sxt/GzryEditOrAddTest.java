/*
 * Tests drive GzryEditOrAddActivity under Robolectric against the Backend rule, which is given
 * canned answers per request code and records each request the screen sends. launch builds the
 * screen's intent, fill and field write into its EditTextLinearLayout inputs, and assertSent
 * compares a recorded request body with the expected JSON. The add tests cover the photo upload
 * (000003) that must succeed before the save (600013), and the order of the field checks. The edit
 * test covers loading the person (600017), a first press that only unlocks the form, and a second
 * press that saves (600014) with the stored photo's id and no new upload.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.activity.devices.PhotoFromDeciceActivity;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** 其他人员 form (GzryEditOrAddActivity) as the person list opens it: launch_mode 0 adds, 1 edits. */
@RunWith(RobolectricTestRunner.class)
public class GzryEditOrAddTest {
    /**
     * ID number the form accepts; the checks test uses a copy that differs only in its last
     * character to reach the format error, and in edit mode the screen shows this number as
     * 110105**********2X.
     */
    private static final String ID_CARD = "11010519491231002X";

    /**
     * Each test registers its answers before launch, because the screens can send their first
     * request while setup runs.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * setup() takes the activity through create, start and resume, so a load started on creation
     * is already under way when this returns; device_id D1 and house_id H1 are fixed, which is why
     * every expected save carries exId H1.
     */
    private static GzryEditOrAddActivity launch(int mode, String gzryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GzryEditOrAddActivity.class);
        intent.putExtra("launch_mode", mode);
        intent.putExtra("gzry_id", gzryId);
        intent.putExtra("device_id", "D1");
        intent.putExtra("house_id", "H1");
        return Robolectric.buildActivity(GzryEditOrAddActivity.class, intent).setup().get();
    }

    private static EditTextLinearLayout field(Activity screen, int id) {
        return (EditTextLinearLayout) screen.findViewById(id);
    }

    /**
     * All three inputs are set on each call, so passing "" empties a field that an earlier call
     * had filled; the checks test relies on this to reach each message in turn.
     */
    private static void fill(Activity screen, String name, String mobile, String idCard) {
        field(screen, R.id.etl_name).setText(name);
        field(screen, R.id.etl_phone).setText(mobile);
        field(screen, R.id.etl_idcard).setText(idCard);
    }

    /**
     * Parsed JsonElements are compared, so key order and spacing in the body don't matter;
     * lastRequest gives null when nothing was sent for the code, and this helper then fails with a
     * NullPointerException, so "not sent" cases use assertNull instead.
     */
    private static void assertSent(Backend backend, String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void addsAPersonWithAPhotoTakenFromTheDevice() throws Exception {
        // The upload answer's id F9 is what the save must carry as photoFileId.
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/p.jpg\"}");
        backend.answer("600013", "{}");
        GzryEditOrAddActivity screen = launch(GzryEditOrAddActivity.LAUNCH_MODE_CREATE, null);
        // Title and the add-mode action label.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("其他人员", "添加")));
        fill(screen, "张三", "13800000001", ID_CARD);
        field(screen, R.id.etl_remark).setText("保洁");

        // The photo's picker offers the device's own pictures (关联设备头像).
        screen.onShowPopupWindowEvent(screen.findViewById(R.id.photo));
        // The photo picker is a popup window; its btn_device entry starts PhotoFromDeciceActivity
        // for a result, passing the device id D1 as "id".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_device).performClick();
        ShadowActivity.IntentForResult device = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoFromDeciceActivity.class.getName(), device.intent.getComponent().getClassName());
        assertEquals("D1", device.intent.getStringExtra("id"));
        // A real 400×300 JPEG is written to the cache directory so the screen has a readable file
        // behind the "path" it gets back.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // receiveResult hands the result to the screen's onActivityResult for the intent it
        // started.
        shadowOf(screen).receiveResult(device.intent, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));

        // onBindEvent is the submit action; the upload and the save answer asynchronously, so the
        // test polls until the screen finishes.
        screen.onBindEvent(null);
        Backend.waitUntil(screen::isFinishing);
        // The upload carried the picture as a file part.
        assertNotNull(backend.server.lastRequest("000003").file);
        // Add mode sends no "id"; exId comes from house_id and photoFileId from the upload's
        // answer.
        assertSent(backend, "600013", "{\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"" + ID_CARD + "\","
                + "\"exId\":\"H1\",\"remark\":\"保洁\",\"photoFileId\":\"F9\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addStopsWhenThePhotoUploadFails() throws Exception {
        // The save is answered too, so its absence below can only mean the screen didn't send it.
        backend.error("000003", "上传失败");
        backend.answer("600013", "{}");
        GzryEditOrAddActivity screen = launch(GzryEditOrAddActivity.LAUNCH_MODE_CREATE, null);
        fill(screen, "张三", "13800000001", ID_CARD);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        screen.onShowPopupWindowEvent(screen.findViewById(R.id.photo));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_device).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", picture.getPath()));

        screen.onBindEvent(null);
        // The failure toast arrives asynchronously, so it is waited for rather than read at once.
        Backend.waitUntil(() -> "照片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.server.lastRequest("600013"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void addChecksEachFieldAndThePhotoAndSendsNothing() throws Exception {
        GzryEditOrAddActivity screen = launch(GzryEditOrAddActivity.LAUNCH_MODE_CREATE, null);

        // Each press with a gap shows a single toast and sends nothing; the checks run name,
        // phone, ID number, ID format, then photo.
        screen.onBindEvent(null);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        fill(screen, "张三", "", "");
        screen.onBindEvent(null);
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        fill(screen, "张三", "13800000001", "");
        screen.onBindEvent(null);
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        fill(screen, "张三", "13800000001", "110105194912310021");
        screen.onBindEvent(null);
        assertEquals("身份证号格式错误", ShadowToast.getTextOfLatestToast());
        fill(screen, "张三", "13800000001", ID_CARD);
        screen.onBindEvent(null);
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());

        // The pause and idle give any stray asynchronous request time to reach the server before
        // the empty record is asserted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.server.getRequests().isEmpty());
    }

    @Test
    public void editShowsThePersonThenUnlocksAndSubmitsWithTheStoredPhoto() throws Exception {
        // The stored person has photo url face/p.jpg and photoFileId F1, which the save must send
        // back unchanged.
        backend.answer("600017", "{\"id\":\"P1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"" + ID_CARD + "\","
                + "\"remark\":\"保洁\",\"url\":\"face/p.jpg\",\"photoFileId\":\"F1\"}");
        backend.answer("600014", "{}");
        GzryEditOrAddActivity screen = launch(GzryEditOrAddActivity.LAUNCH_MODE_EDIT, "P1");
        // The 600017 load is asynchronous, so the test waits for the name to appear.
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        // "修改" is the edit-mode label, and the ID number is shown masked.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("修改", "13800000001", "110105**********2X", "保洁")));
        assertSent(backend, "600017", "{\"id\":\"P1\"}");
        // Fields start locked in edit mode.
        assertFalse(field(screen, R.id.etl_name).getEt_content().isEnabled());

        // Before editing, the photo opens in the picture browser.
        screen.onShowPopupWindowEvent(screen.findViewById(R.id.photo));
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPictureBrowse.class.getName(), browse.getComponent().getClassName());
        assertEquals(Collections.singletonList(Constant.getHTTP_FILE_URL() + "face/p.jpg"), browse.getSerializableExtra("data"));

        // The first press only unlocks: the label turns to 提交 and the phone becomes editable while
        // the ID number stays locked, and no save is sent.
        screen.onBindEvent(null);
        assertTrue(Backend.texts(screen).contains("提交"));
        assertTrue(field(screen, R.id.etl_phone).getEt_content().isEnabled());
        assertFalse(field(screen, R.id.etl_idcard).getEt_content().isEnabled());
        assertNull(backend.server.lastRequest("600014"));

        // The second press saves; idCard goes out unmasked, photoFileId stays F1, and nothing is
        // uploaded.
        field(screen, R.id.etl_phone).setText("13900000002");
        screen.onBindEvent(null);
        Backend.waitUntil(screen::isFinishing);
        assertNull(backend.server.lastRequest("000003"));
        assertSent(backend, "600014", "{\"id\":\"P1\",\"name\":\"张三\",\"mobile\":\"13900000002\",\"idCard\":\"" + ID_CARD + "\","
                + "\"exId\":\"H1\",\"remark\":\"保洁\",\"photoFileId\":\"F1\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
