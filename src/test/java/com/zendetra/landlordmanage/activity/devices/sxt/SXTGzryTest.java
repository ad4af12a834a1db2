/*
 * Tests SXTAddGzryActiviy and SXTEditGzryActiviy, both launched with id, house_id and gzry_id,
 * against the Backend rule's canned answers. Photos sit in a GridView whose last cell adds a
 * picture; takePhoto taps that cell, answers PhotoCameraActivity with a JPEG's path, and checks
 * that one cell was added. handler_submit runs the checks, uploads each newly taken photo through
 * 000003, then saves through 600013 (add) or 600014 (edit) with fileId as the comma-joined ids.
 * Edit loads the person through 600017 and can delete a stored photo on the server through 000004.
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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.custom_camera.camera.PhotoCameraActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Adding (SXTAddGzryActiviy) and editing (SXTEditGzryActiviy) another person of a camera device. */
@RunWith(RobolectricTestRunner.class)
public class SXTGzryTest {
    /**
     * Accepted by the format check; its copy ending in 1 is refused, and in edit mode it is shown
     * masked.
     */
    private static final String ID_CARD = "11010519491231002X";

    @Rule
    public Backend backend = new Backend();

    private static <T extends Activity> T launch(Class<T> screen, String gzryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("id", "D1");
        intent.putExtra("house_id", "H1");
        intent.putExtra("gzry_id", gzryId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditTextLinearLayout) screen.findViewById(id)).setText(text);
    }

    /** The add cell opens the app's camera, which answers with the picture's path. */
    private static GridView takePhoto(Activity screen) throws Exception {
        // External storage is marked mounted before the add cell is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GridView photos = (GridView) screen.findViewById(R.id.mFlowGridView);
        int cells = photos.getAdapter().getCount();
        // The last position is the add cell; a null view is enough for performItemClick.
        photos.performItemClick(null, cells - 1, 0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // A real 400×300 JPEG gives the screen a readable file at the returned "result" path.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "person.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("result", picture.getPath()));
        // Each taken photo adds exactly one cell before the add cell; an empty grid holds only the
        // add cell, count 1.
        assertEquals(cells + 1, photos.getAdapter().getCount());
        return photos;
    }

    @Test
    public void addsAPersonWithTheTakenPhotoUploaded() throws Exception {
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/p.jpg\"}");
        backend.answer("600013", "{}");
        SXTAddGzryActiviy screen = launch(SXTAddGzryActiviy.class, null);
        assertTrue(Backend.texts(screen).contains("其他人员添加"));
        type(screen, R.id.my_name, "张三");
        type(screen, R.id.my_mobile, "13800000001");
        type(screen, R.id.my_idcard, ID_CARD);
        type(screen, R.id.et_remark, "保洁");

        GridView photos = takePhoto(screen);

        // Submit uploads the taken photo first, then saves with the upload's id F9 as fileId.
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        assertNotNull(backend.server.lastRequest("000003").file);
        assertEquals(JsonParser.parseString("{\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"" + ID_CARD + "\","
                + "\"exId\":\"H1\",\"remark\":\"保洁\",\"fileId\":\"F9\"}"), JsonParser.parseString(backend.server.lastRequest("600013").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addSendsTheIdOfEveryUploadedPhoto() throws Exception {
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/p.jpg\"}");
        backend.answer("600013", "{}");
        SXTAddGzryActiviy screen = launch(SXTAddGzryActiviy.class, null);
        type(screen, R.id.my_name, "张三");
        type(screen, R.id.my_mobile, "13800000001");
        type(screen, R.id.my_idcard, ID_CARD);
        takePhoto(screen);
        takePhoto(screen);

        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        // Each taken photo is uploaded on its own; both get F9 back, so fileId joins them in order
        // as "F9,F9".
        assertEquals(2, backend.server.getRequests().stream().filter(r -> r.code.equals("000003")).count());
        assertEquals("F9,F9", JsonParser.parseString(backend.server.lastRequest("600013").data).getAsJsonObject().get("fileId").getAsString());
    }

    @Test
    public void addStopsWhenThePhotoUploadFails() throws Exception {
        backend.error("000003", "上传失败");
        backend.answer("600013", "{}");
        SXTAddGzryActiviy screen = launch(SXTAddGzryActiviy.class, null);
        type(screen, R.id.my_name, "张三");
        type(screen, R.id.my_mobile, "13800000001");
        type(screen, R.id.my_idcard, ID_CARD);
        takePhoto(screen);

        screen.handler_submit(null);
        // The failure ends in a toast, with no save sent and the screen left open.
        Backend.waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.server.lastRequest("600013"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void addChecksEachFieldAndThePhotoAndSendsNothing() throws Exception {
        SXTAddGzryActiviy screen = launch(SXTAddGzryActiviy.class, null);

        screen.handler_submit(null);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.my_name, "张三");
        screen.handler_submit(null);
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.my_mobile, "13800000001");
        screen.handler_submit(null);
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.my_idcard, "110105194912310021");
        screen.handler_submit(null);
        assertEquals("身份证号格式错误", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.my_idcard, ID_CARD);
        screen.handler_submit(null);
        // The photo check comes last, after all the field checks.
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        // a taken photo's delete mark takes it out again
        GridView photos = takePhoto(screen);
        Backend.texts(screen);
        // The first cell's delete mark removes the taken photo and leaves only the add cell.
        Backend.tap(photos.getChildAt(0).findViewById(R.id.iv_item_pic_del));
        assertEquals(1, photos.getAdapter().getCount());
        screen.handler_submit(null);
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.server.getRequests().isEmpty());
    }

    @Test
    public void editShowsThePersonAndResubmitsWithTheStoredPhoto() throws Exception {
        // Stored photo face/p.jpg with fileId F1, shown as one cell plus the add cell, hence a
        // count of 2.
        backend.answer("600017", "{\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"" + ID_CARD + "\","
                + "\"remark\":\"保洁\",\"url\":\"face/p.jpg\",\"fileId\":\"F1\"}");
        backend.answer("600014", "{}");
        SXTEditGzryActiviy screen = launch(SXTEditGzryActiviy.class, "P1");
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("其他人员信息", "13800000001", "110105**********2X", "保洁")));
        // Compared as an exact string here, so the body's spacing matters.
        assertEquals("{\"id\":\"P1\"}", backend.server.lastRequest("600017").data);
        assertEquals(2, ((GridView) screen.findViewById(R.id.mFlowGridView)).getAdapter().getCount());

        // The shown number is masked: the check refuses it until the number is typed again.
        screen.handler_submit(null);
        assertEquals("身份证号格式错误", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.my_idcard, ID_CARD);
        type(screen, R.id.my_mobile, "13900000002");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        // The stored photo is not uploaded again; its fileId F1 is reused.
        assertNull(backend.server.lastRequest("000003"));
        assertEquals(JsonParser.parseString("{\"name\":\"张三\",\"mobile\":\"13900000002\",\"idCard\":\"" + ID_CARD + "\","
                + "\"exId\":\"H1\",\"remark\":\"保洁\",\"fileId\":\"F1\"}"), JsonParser.parseString(backend.server.lastRequest("600014").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void editSendsTheStoredPhotoAndATakenOneApart() throws Exception {
        backend.answer("600017", "{\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"" + ID_CARD + "\",\"url\":\"face/p.jpg\",\"fileId\":\"F1\"}");
        backend.answer("000003", "{\"id\":\"F9\",\"url\":\"upload/p.jpg\"}");
        backend.answer("600014", "{}");
        SXTEditGzryActiviy screen = launch(SXTEditGzryActiviy.class, "P1");
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        type(screen, R.id.my_idcard, ID_CARD);
        takePhoto(screen);

        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        // The stored id comes first, then the new upload's: "F1,F9".
        assertEquals("F1,F9", JsonParser.parseString(backend.server.lastRequest("600014").data).getAsJsonObject().get("fileId").getAsString());
    }

    @Test
    public void editDeletesTheStoredPhotoOnTheServerAndThenAsksForOne() throws Exception {
        backend.answer("600017", "{\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"" + ID_CARD + "\",\"url\":\"face/p.jpg\",\"fileId\":\"F1\"}");
        backend.answer("000004", "{}");
        SXTEditGzryActiviy screen = launch(SXTEditGzryActiviy.class, "P1");
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        type(screen, R.id.my_idcard, ID_CARD);

        // handler_img_delete reads the photo's index from the view's tag, and 0 is the stored
        // photo; once handler_enter is called, 000004 goes out with its file id F1 and 删除成功 is
        // shown.
        View delete = new View(screen);
        delete.setTag(0);
        screen.handler_img_delete(delete);
        screen.handler_enter(null);
        Backend.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("F1", JsonParser.parseString(backend.server.lastRequest("000004").data).getAsJsonObject().get("id").getAsString());
        // Only the add cell remains.
        assertEquals(1, ((GridView) screen.findViewById(R.id.mFlowGridView)).getAdapter().getCount());

        // With no photo left, submit asks for one and sends no 600014.
        screen.handler_submit(null);
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.server.lastRequest("600014"));
    }
}
