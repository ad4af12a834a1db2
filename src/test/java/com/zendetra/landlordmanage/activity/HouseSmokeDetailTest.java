/*
 * Exercises the smoke-detector detail screen. It can be opened with a serialized SmokeInfo or with
 * just an id, in which case it loads request 003003. The tests edit the remark, add a camera
 * photo, delete a stored photo and submit through request 500007. The screen checks the remark and
 * the photos before anything is sent, and a failing photo upload under 000003 stops the submit. A
 * successful submit sends the id, the remark and the photo ids, each followed by a comma. Every
 * failure must show a toast, close the loading dialog and leave the screen open.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.zendetra.landlordmanage.bean.SmokeInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HouseSmokeDetailTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * A detector with two stored photos, P1 and P2. It is used both as the bean placed in the
     * intent and as the 003003 reply.
     */
    private static final String SMOKE = "{\"id\":\"S1\",\"imei\":\"860001\",\"name\":\"王五\",\"mobile\":\"13800000005\","
            + "\"address\":\"东村8号\",\"remark\":\"厨房\",\"fileList\":[{\"id\":\"P1\",\"url\":\"a.jpg\"},{\"id\":\"P2\",\"url\":\"b.jpg\"}]}";

    /**
     * Runs the activity through setup so its views are filled before the test reads or clicks
     * them.
     */
    private HouseSmokeDetailActivity launch(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseSmokeDetailActivity.class);
        intent.putExtras(extras);
        return Robolectric.buildActivity(HouseSmokeDetailActivity.class, intent).setup().get();
    }

    /** As SmokeListActivity opens it after a bind. */
    private HouseSmokeDetailActivity launchWithBean(String smoke) {
        Bundle extras = new Bundle();
        // The bean is built with Gson from the given JSON, so each test can vary fields just by
        // passing different JSON.
        extras.putSerializable(HouseSmokeDetailActivity.SMOKE_INFO, new Gson().fromJson(smoke, SmokeInfo.class));
        return launch(extras);
    }

    @Test
    public void submitsTheNewRemarkWithTheKeptPhotos() throws Exception {
        backend.answer("500007", "{}");
        HouseSmokeDetailActivity screen = launchWithBean(SMOKE);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("烟感信息", "东村8号", "860001", "王五", "13800000005", "厨房", "修改提交")));

        ((EditText) screen.findViewById(R.id.et_remark)).setText("客厅");
        // The click submits, and a successful submit finishes the activity, which is what the test
        // waits for.
        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(screen::isFinishing);

        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("500007").data).getAsJsonObject();
        assertEquals("S1", sent.get("id").getAsString());
        assertEquals("客厅", sent.get("remark").getAsString());
        // Each kept photo id is followed by a comma, so P1 and P2 give "P1,P2,".
        assertEquals("P1,P2,", sent.get("photoUrl").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSensorOpenedByIdIsLoadedAndAStoredPhotoDeletedAfterConfirming() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
        backend.answer("003003", SMOKE);
        backend.answer("000004", "{}");
        Bundle extras = new Bundle();
        extras.putString("id", "S1");
        HouseSmokeDetailActivity screen = launch(extras);

        Backend.waitUntil(() -> Backend.texts(screen).contains("860001"));
        assertEquals("S1", JsonParser.parseString(backend.server.lastRequest("003003").data).getAsJsonObject().get("id").getAsString());
        GridView photos = (GridView) screen.findViewById(R.id.mFlowGridView);
        // Two photos yield three grid cells. The cell at position 2 is the one other tests tap to
        // take a picture.
        assertEquals(3, photos.getAdapter().getCount());

        // The delete icon in cell 1 targets P2. Request 000004 is only sent after the confirm
        // dialog's "确定" button is clicked.
        photos.getChildAt(1).findViewById(R.id.iv_item_pic_del).performClick();
        clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Backend.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("P2", JsonParser.parseString(backend.server.lastRequest("000004").data).getAsJsonObject().get("id").getAsString());
        // After the delete succeeds, the adapter shrinks to the remaining photo plus the add cell.
        assertEquals(2, photos.getAdapter().getCount());
    }

    @Test
    public void aSensorThatCannotBeLoadedSaysSo() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
        // Points the stored server address away from the canned backend, so loading by id fails
        // and the screen must say so.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        Bundle extras = new Bundle();
        extras.putString("id", "S1");
        launch(extras);
        Backend.waitUntil(() -> "网络加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nothingIsSentWithoutARemarkOrAPhoto() {
        HouseSmokeDetailActivity screen = launchWithBean("{\"id\":\"S1\",\"remark\":\"\"}");

        // handler_submit is called with a null view. An empty remark is reported first; once a
        // remark is set, the missing photo is reported, because this bean has no fileList.
        screen.handler_submit(null);
        assertEquals("请填写设备信息", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_remark)).setText("客厅");
        screen.handler_submit(null);
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

        // Neither rejected attempt may reach the server.
        assertNull(backend.server.lastRequest("500007"));
    }

    @Test
    public void aRejectedSubmitClosesTheLoadingDialogAndTheRetrySendsTheNewPhotoOnce() throws Exception {
        backend.answer("000003", "{\"id\":\"P3\",\"url\":\"c.jpg\"}");
        // The upload succeeds as P3, but the first submit returns an error message that the screen
        // must show.
        backend.error("500007", "设备离线");
        HouseSmokeDetailActivity screen = launchWithBean(SMOKE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted and rooted at the parent of Constant.SDCARD_BASE_PATH before
        // the add cell is tapped.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        ((GridView) screen.findViewById(R.id.mFlowGridView)).performItemClick(null, 2, 2);
        // Tapping the add cell starts the camera for a result. Its intent is kept so the result
        // can be delivered back later.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The activity's private path field holds the file the camera result refers to. A real
        // 40x30 JPEG is written there so the photo can be read.
        FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(screen, "path"));
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(() -> "设备离线".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be dismissed after the rejected submit.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // On the successful retry P3 must appear exactly once, giving "P1,P2,P3,", even though it
        // was uploaded during the first attempt.
        backend.answer("500007", "{}");
        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(screen::isFinishing);
        assertEquals("P1,P2,P3,", JsonParser.parseString(backend.server.lastRequest("500007").data).getAsJsonObject().get("photoUrl").getAsString());
    }

    @Test
    public void aTakenPhotoThatCannotBeReadStopsTheSubmit() throws Exception {
        backend.answer("000003", "{\"id\":\"P3\",\"url\":\"c.jpg\"}");
        backend.answer("500007", "{}");
        HouseSmokeDetailActivity screen = launchWithBean(SMOKE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        ((GridView) screen.findViewById(R.id.mFlowGridView)).performItemClick(null, 2, 2);
        // No file is written at path this time, so the taken photo cannot be read when submitting.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        screen.findViewById(R.id.tv_operation).performClick();
        // A fixed sleep is used here because the outcome being checked is a request that must not
        // happen, so there is nothing to wait for.
        Thread.sleep(300);

        assertNull(backend.server.lastRequest("500007"));
        assertEquals("图片处理失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhotoThatFailsToUploadStopsTheSubmit() throws Exception {
        backend.error("000003", "上传失败");
        backend.answer("500007", "{}");
        HouseSmokeDetailActivity screen = launchWithBean(SMOKE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        ((GridView) screen.findViewById(R.id.mFlowGridView)).performItemClick(null, 2, 2);
        // Backend.takePicture delivers the camera result, while upload request 000003 is set to
        // fail.
        Backend.takePicture(screen, shadowOf(screen).getNextStartedActivityForResult().intent);

        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(backend.server.lastRequest("500007"));
        // A failed upload keeps the screen open so the user can try again.
        assertFalse(screen.isFinishing());
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals text and clicks it. It
     * returns what performClick reported; a false result lets the search go on to later views.
     * Returns false when nothing matches.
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
}
