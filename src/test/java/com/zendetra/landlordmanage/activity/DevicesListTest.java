/*
 * Robolectric tests of the device list screen opened for cameras. launchCameras stubs the list
 * request 005001 and waits until both rows show. Later answers are swapped in before search,
 * refresh or the map button, so each action sees its own reply. The tests check the shown texts,
 * the request bodies and the map intent, whose extras carry the type and a serialized device list.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesListTest {
    @Rule
    public Backend backend = new Backend();

    private DevicesListActivity launchCameras() throws Exception {
        // The first list reply wraps the devices under data.
        backend.answer("005001", "{\"data\":[{\"id\":\"C1\",\"address\":\"东海路12号\",\"imei\":\"I1\"},"
                + "{\"id\":\"C2\",\"address\":\"西湖路3号\",\"imei\":\"I2\",\"factory\":\"zilliz\"}]}");
        // As DevicesActivity.onCameraEvent opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicesListActivity.class);
        intent.putExtra("DEVICE_TYPE", DevicesListActivity.DEVICE_CAMERA);
        DevicesListActivity screen = Robolectric.buildActivity(DevicesListActivity.class, intent).setup().get();
        // Waiting for I2, the second row, ensures the whole first page is shown before a test
        // acts.
        Backend.waitUntil(() -> Backend.texts(screen).contains("I2"));
        return screen;
    }

    @Test
    public void searchReplacesTheCamerasAndATapOpensOneOnTheMap() throws Exception {
        DevicesListActivity screen = launchCameras();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("摄像头", "东海路12号", "I1")));
        // Camera rows show neither the unbind nor the cancel-issue action.
        assertFalse(Backend.texts(screen).contains("解绑") || Backend.texts(screen).contains("取消下发"));
        // The first load has no keyword and sends an empty object.
        assertEquals("{}", backend.server.lastRequest("005001").data);

        backend.answer("005001", "{\"data\":[{\"id\":\"C3\",\"address\":\"西湖路5号\",\"imei\":\"I3\"}]}");
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.setText("西湖");
        // The IME search action triggers the search, and the keyword goes out as address. The
        // reply replaces the rows instead of appending to them.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitUntil(() -> Backend.texts(screen).contains("I3"));
        assertFalse(Backend.texts(screen).contains("I1"));
        assertEquals(JsonParser.parseString("{\"address\":\"西湖\"}"), JsonParser.parseString(backend.server.lastRequest("005001").data));

        ((ListView) screen.findViewById(R.id.pflv_device)).performItemClick(null, 1, 1);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(DevicesListActivity.DEVICE_CAMERA, map.getStringExtra(DeviceMapActivity.DEVICE_TYPE));
        assertEquals("C3", ((List<DeviceBean>) map.getSerializableExtra(DeviceMapActivity.DATA)).get(0).getId());
    }

    @Test
    public void theMapViewAsksForAllCamerasAndShowsThemOnTheMap() throws Exception {
        DevicesListActivity screen = launchCameras();
        // The map request 005006 answers a bare array of three devices, C9 among them, though C9
        // is not in the list.
        backend.answer("005006", "[{\"id\":\"C1\"},{\"id\":\"C2\"},{\"id\":\"C9\"}]");

        assertTrue(Backend.texts(screen).contains("地图"));
        screen.findViewById(R.id.tv_map).performClick();
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceMapActivity.class.getName(), map.getComponent().getClassName());
        // All three mapped devices go to the map screen, while the list keeps its two rows.
        assertEquals(3, ((List<DeviceBean>) map.getSerializableExtra(DeviceMapActivity.DATA)).size());
        assertEquals(2, ((ListView) screen.findViewById(R.id.pflv_device)).getAdapter().getCount() - 2);
    }

    @Test
    public void anEmptySearchResultSaysSo() throws Exception {
        DevicesListActivity screen = launchCameras();
        // An empty data array toasts the no-data text and also clears the old rows.
        backend.answer("005001", "{\"data\":[]}");
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.setText("无此地址");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Backend.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Backend.texts(screen).contains("I1"));
    }

    @Test
    public void aRefreshAfterTheMapRefillsTheListFromAPlainArray() throws Exception {
        DevicesListActivity screen = launchCameras();
        backend.answer("005006", "[{\"id\":\"C1\"},{\"id\":\"C2\"},{\"id\":\"C9\"}]");
        screen.findViewById(R.id.tv_map).performClick();
        // getNextStartedActivity consumes the map intent here, so the final assertNull can show
        // that the refresh did not open the map again.
        Backend.waitUntil(() -> shadowOf(screen).getNextStartedActivity() != null);

        // This reply is a bare array rather than an object with data, and its address contains the
        // text data. The list must still fill from it.
        backend.answer("005001", "[{\"id\":\"C3\",\"address\":\"data港1号\",\"imei\":\"I3\"}]");
        screen.onRefresh();
        // The clock is advanced a second so that work the refresh posts with a delay runs before
        // polling for the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> Backend.texts(screen).contains("I3"));

        assertFalse(Backend.texts(screen).contains("I1"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
