/*
 * Tests the flow-counter detail screen. It can be opened with only an id (CAMERA_ID), which makes
 * it load the counter from service 005005, or with a ready CameraBean (CAMERA_BEAN). The remark
 * and the photo ids are sent through service 006004. The tests cover a successful edit, the local
 * checks that stop sending, and a server refusal that must keep the form open.
 */
package com.zendetra.landlordmanage.activity;

import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CameraBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlowDetailTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The screen reads the user id from the "userinfo" preferences, and commit writes it
     * synchronously so it is present before the activity is created.
     */
    @Before
    public void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
    }

    /**
     * Robolectric's setup() runs the activity through create, start and resume, so the load starts
     * before the test's first wait.
     */
    private FlowDetailActivity launch(String key, java.io.Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowDetailActivity.class);
        intent.putExtra(key, value);
        return Robolectric.buildActivity(FlowDetailActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheCounterByIdAndSubmitsTheNewRemark() throws Exception {
        // The reply carries one stored photo, P1, which the later submit turns into photoUrl.
        backend.answer("005005", "{\"id\":\"FL1\",\"imei\":\"F100\",\"name\":\"王五\",\"mobile\":\"13800000005\","
                + "\"address\":\"东村8号\",\"remark\":\"门口\",\"fileList\":[{\"id\":\"P1\",\"url\":\"a.jpg\"}]}");
        backend.answer("006004", "{}");
        FlowDetailActivity screen = launch(FlowDetailActivity.CAMERA_ID, "FL1");

        // The load is asynchronous; the imei is the last thing to appear once the reply is bound.
        Backend.waitUntil(() -> Backend.texts(screen).contains("F100"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("流量计信息", "东村8号", "王五", "13800000005", "门口", "修改提交")));
        // The load request is keyed by the id passed in the intent, FL1.
        assertEquals("FL1", JsonParser.parseString(backend.server.lastRequest("005005").data).getAsJsonObject().get("id").getAsString());

        ((EditText) screen.findViewById(R.id.et_remark)).setText("后门");
        // Tapping the operation button goes through its click listener instead of calling the
        // handler directly.
        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(screen::isFinishing);

        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("006004").data).getAsJsonObject();
        assertEquals("FL1", sent.get("id").getAsString());
        assertEquals("后门", sent.get("remark").getAsString());
        // photoUrl joins the file ids with a comma after each, so one file P1 gives "P1,".
        assertEquals("P1,", sent.get("photoUrl").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsSentWithoutARemarkOrAPhoto() {
        FlowDetailActivity screen = launch(FlowDetailActivity.CAMERA_BEAN,
                new Gson().fromJson("{\"id\":\"FL1\",\"remark\":\"\"}", CameraBean.class));

        // An empty remark is checked before the photos.
        screen.handler_submit(null);
        assertEquals("请填写设备备注信息", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_remark)).setText("后门");
        screen.handler_submit(null);
        // Once a remark is present, the missing photos block sending.
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

        // lastRequest returns null for a service that was never called, so this proves neither
        // submit reached the backend.
        assertNull(backend.server.lastRequest("006004"));
    }

    @Test
    public void aRefusedChangeClosesTheLoadingDialogAndKeepsTheForm() throws Exception {
        // The refusal is registered before launch, so the first submit meets it.
        backend.error("006004", "设备已停用");
        FlowDetailActivity screen = launch(FlowDetailActivity.CAMERA_BEAN,
                new Gson().fromJson("{\"id\":\"FL1\",\"remark\":\"门口\",\"fileList\":[{\"id\":\"P1\",\"url\":\"a.jpg\"}]}", CameraBean.class));

        screen.handler_submit(null);
        Backend.waitUntil(() -> "设备已停用".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading dialog, which must be closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refused change leaves the screen open so the user can try again.
        assertFalse(screen.isFinishing());
    }
}
