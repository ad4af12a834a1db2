/*
 * Walks the organisation tree of cameras, step by step. The screen loads the tree with code 004001
 * for the user's stored orgCode and expands a parent on tap without a request. Tapping a leaf
 * lists its cameras in a popup from code 004002, and choosing one plays it with the stream address
 * returned by code 004003. Each step's request body is checked as parsed JSON, and each step waits
 * for its visible effect before moving on: a row text, a showing popup or a started activity. The
 * second test points requests at an unreachable address to check that the loading dialog closes
 * with a failure toast.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CamerasListTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheOrgTreeAndPlaysTheChosenCameraOfALeaf() throws Exception {
        // The tree request takes orgCode from the userinfo preferences, so it is written before
        // the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("orgCode", "3301").commit();
        backend.answer("004001", "[{\"id\":\"1\",\"pid\":\"0\",\"name\":\"市局\",\"orgCode\":\"3301\"},"
                + "{\"id\":\"2\",\"pid\":\"1\",\"name\":\"城东派出所\",\"orgCode\":\"330101\"}]");
        backend.answer("004002", "[{\"name\":\"大门\",\"deviceCode\":\"D1\"},{\"name\":\"后门\",\"deviceCode\":\"D2\"}]");
        backend.answer("004003", "\"rtsp://cam/D2\"");
        ActivityCamerasList screen = Robolectric.buildActivity(ActivityCamerasList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCamerasList.class)).setup().get();

        // Only the root shows at first, with the ▶ marker of a closed node.
        Backend.waitUntil(() -> Backend.texts(screen).contains("▶ 市局"));
        assertEquals(JsonParser.parseString("{\"orgCode\":\"3301\"}"), JsonParser.parseString(backend.server.lastRequest("004001").data));
        assertFalse(Backend.texts(screen).contains("城东派出所"));

        ListView tree = (ListView) screen.findViewById(R.id.camera_list);
        // Tree positions map straight to rows here: 0 is the root.
        tree.performItemClick(null, 0, 0);
        assertTrue(Backend.texts(screen).containsAll(java.util.Arrays.asList("▼ 市局", "城东派出所")));
        // Expanding a node that has children sends no camera request.
        assertEquals(null, backend.server.lastRequest("004002"));

        // The child has no children of its own, so tapping it asks for its cameras and opens a
        // popup menu.
        tree.performItemClick(null, 1, 1);
        Backend.waitUntil(() -> {
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return menu != null && menu.isShowing();
        });
        // The leaf's own orgCode, not the user's, goes into the camera request.
        assertEquals(JsonParser.parseString("{\"orgCode\":\"330101\"}"), JsonParser.parseString(backend.server.lastRequest("004002").data));
        ListView menuList = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_menu);
        assertEquals(2, menuList.getAdapter().getCount());
        // The popup rows keep the answer's order, so index 1 is the second camera.
        assertEquals("后门", ((TextView) menuList.getAdapter().getView(1, null, menuList).findViewById(R.id.menu_camera_address)).getText().toString());

        menuList.performItemClick(null, 1, 1);
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityCameraVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("rtsp://cam/D2", video.getStringExtra("url"));
        // The chosen camera's deviceCode is sent under the key orgCode, and the string answer
        // becomes the url extra.
        assertEquals(JsonParser.parseString("{\"orgCode\":\"D2\"}"), JsonParser.parseString(backend.server.lastRequest("004003").data));
    }

    @Test
    public void anUnreachableServerClosesTheLoadingDialog() throws Exception {
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        // Built without an intent. The tree load on start is the request that fails.
        Robolectric.buildActivity(ActivityCamerasList.class).setup();
        Backend.waitUntil(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
