/*
 * Checks CameraDetailActivity, which shows a camera passed as CAMERA_BEAN and lets the user edit
 * its remark and photos before sending request 600005. Photos sit in mFlowGridView, and stored
 * ones come from fileList. Deleting a stored photo sends 000004 after a confirm dialog. New photos
 * taken with the camera go out through 000003 before the change is sent. A failed upload or a
 * refused change shows the error and keeps the screen open. clickText finds and clicks a view by
 * its text, such as the dialog's 确定.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CameraBean;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraDetailTest {
    @Rule
    public Backend backend = new Backend();

    private CameraDetailActivity launch(String camera) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraDetailActivity.class);
        intent.putExtra("CAMERA_BEAN", new Gson().fromJson(camera, CameraBean.class));
        return Robolectric.buildActivity(CameraDetailActivity.class, intent).setup().get();
    }

    /**
     * One stored photo F1 and a non-empty remark, enough to pass both submit checks.
     */
    private static final String CAMERA = "{\"id\":\"CAM1\",\"imei\":\"IMEI9\",\"name\":\"王五\",\"mobile\":\"13800000005\","
            + "\"address\":\"东村8号\",\"remark\":\"门口\",\"fileList\":[{\"id\":\"F1\",\"url\":\"a.jpg\"}]}";

    @Test
    public void submitsTheNewRemarkWithTheKeptPhotos() throws Exception {
        backend.answer("600005", "{}");
        CameraDetailActivity screen = launch(CAMERA);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("摄像头信息", "东村8号", "IMEI9", "王五", "门口", "修改提交")));

        ((EditText) screen.findViewById(R.id.et_remark)).setText("后门");
        // tv_operation is the 修改提交 button; the validation test calls handler_submit directly
        // instead.
        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(screen::isFinishing);

        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("600005").data).getAsJsonObject();
        assertEquals("CAM1", sent.get("id").getAsString());
        assertEquals("后门", sent.get("remark").getAsString());
        // Each kept photo's id followed by a comma: one photo F1 gives "F1,".
        assertEquals("F1,", sent.get("photoUrl").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void nothingIsSentWithoutARemarkOrAPhoto() {
        // Empty remark and no fileList: the remark is checked first, then the photos.
        CameraDetailActivity screen = launch("{\"id\":\"CAM1\",\"remark\":\"\"}");

        screen.handler_submit(null);
        assertEquals("请填写设备备注信息", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_remark)).setText("后门");
        screen.handler_submit(null);
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

        assertNull(backend.server.lastRequest("600005"));
    }

    @Test
    public void aStoredPhotoIsDeletedOnTheServerAfterConfirming() throws Exception {
        backend.answer("000004", "{}");
        CameraDetailActivity screen = launch(CAMERA);
        GridView photos = (GridView) screen.findViewById(R.id.mFlowGridView);
        // The result is unused; the grid's children are read only after this call.
        Backend.texts(screen);

        // The first grid item is the stored photo F1; its delete icon opens a confirm dialog
        // instead of deleting at once.
        photos.getChildAt(0).findViewById(R.id.iv_item_pic_del).performClick();
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(buttons, "确定");
        Backend.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("F1", JsonParser.parseString(backend.server.lastRequest("000004").data)
                .getAsJsonObject().get("id").getAsString());
        // One item is left in the grid after the only stored photo is removed.
        assertEquals(1, photos.getAdapter().getCount());
    }

    /**
     * Depth-first; returns performClick's result, which is false when the view has no click
     * listener, so the search goes on to later views with the same text.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aRefusedChangeClosesTheLoadingDialog() throws Exception {
        backend.error("600005", "设备不存在");
        CameraDetailActivity screen = launch(CAMERA);

        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));

        // The latest dialog is the loading one, and it must be dismissed after the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aNewPhotoTheServerRefusesFailsTheSubmit() throws Exception {
        backend.error("000003", "文件过大");
        CameraDetailActivity screen = launch(CAMERA);
        // Storage is marked mounted and rooted at the parent of Constant.SDCARD_BASE_PATH before
        // the camera item is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        ((GridView) screen.findViewById(R.id.mFlowGridView)).performItemClick(null, 1, 1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The started camera intent is handed to Backend.takePicture, which supplies the taken
        // picture to the screen.
        Backend.takePicture(screen, camera);

        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));

        // The 000003 upload fails with 文件过大, so the 600005 change itself is never sent.
        assertNull(backend.server.lastRequest("600005"));
        assertFalse(screen.isFinishing());
    }
}
