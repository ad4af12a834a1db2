/*
 * Tests choosing people for a face device. AddOrDelPersonActivity lists people for device "E1"
 * through a request code that depends on how it was opened, then sends the selected ids joined
 * with commas. KaoQinStaffListActivity2 has an unbound page (type "1") and a bound page (type
 * "2"), binding over "410006" and unbinding over "410005". launch wraps the given people in a
 * "data" reply and waits until "张三" is shown, so every list passed in must contain that name.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A face device's people: AddOrDelPersonActivity and KaoQinStaffListActivity2 (BaseSelectStaffFragment pages). */
@RunWith(RobolectricTestRunner.class)
public class FacePeopleTest {
    @Rule
    public Backend backend = new Backend();

    private <T extends Activity> T launch(Class<T> type, Intent intent, String code, String people) throws Exception {
        backend.answer(code, "{\"data\":" + people + "}");
        T screen = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        return screen;
    }

    // As FaceDeviceInfoActivity.onOpenCardEvent / onUnbindCardEvent open it.
    private AddOrDelPersonActivity person(String tag, boolean del, String code, String people) throws Exception {
        // "tag" selects the title and the list type sent, and "mode" true switches the screen to
        // its unbind variant.
        return launch(AddOrDelPersonActivity.class, new Intent().putExtra("device", new Gson().fromJson("{\"id\":\"E1\"}", DeviceInfo.class))
                .putExtra("tag", tag).putExtra("mode", del), code, people);
    }

    private KaoQinStaffListActivity2 staff(String people) throws Exception {
        return launch(KaoQinStaffListActivity2.class, new Intent().putExtra("entranceId", "E1"), "410007", people);
    }

    private void assertSent(String code, String json) throws Exception {
        Backend.waitUntil(() -> backend.server.lastRequest(code) != null);
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void personBindsTheSelectedPeople() throws Exception {
        AddOrDelPersonActivity screen = person("1", false, "410007",
                "[{\"id\":\"P1\",\"name\":\"张三\"},{\"id\":\"P2\",\"name\":\"李四\"}]");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("人脸权限下发", "绑定", "李四")));
        // With tag "1" the list comes from "410007" with type "1" and an empty name filter.
        assertSent("410007", "{\"type\":\"1\",\"name\":\"\",\"entranceId\":\"E1\"}");

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // Ticking a row's checkbox and clicking the whole row both select it. Once every row is
        // selected, the select button reads "反选".
        list.getChildAt(0).findViewById(R.id.checkbox).performClick();
        list.getChildAt(1).performClick();
        assertEquals("反选", ((TextView) screen.findViewById(R.id.btn_select)).getText().toString());
        backend.answer("410006", "{}");
        screen.onBindEvent(null);
        // Worked example: P1 and P2 are each followed by a comma, giving "P1,P2,", trailing comma
        // included.
        assertSent("410006", "{\"id\":\"P1,P2,\",\"entranceId\":\"E1\"}");
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful bind, the list is fetched again.
        backend.reloaded(screen, "410007");
    }

    @Test
    public void personRemoteUnbindNeedsASelectionAndSendsPersonIds() throws Exception {
        // Tag "2" with mode true lists people via "600502" and unbinds via "600505", sending
        // personId instead of id.
        AddOrDelPersonActivity screen = person("2", true, "600502", "[{\"id\":\"P1\",\"name\":\"张三\"}]");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("远程权限删除", "解绑")));
        assertSent("600502", "{\"type\":\"2\",\"name\":\"\",\"entranceId\":\"E1\"}");

        screen.onBindEvent(null);
        assertEquals("请选择绑定的人员", ShadowToast.getTextOfLatestToast());
        // The pause and idle give a background request time to arrive, so the null below means
        // nothing was sent rather than nothing sent yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.server.lastRequest("600505"));

        screen.onSelectedAllOrEvent(null);
        backend.answer("600505", "{}");
        screen.onBindEvent(null);
        assertSent("600505", "{\"personId\":\"P1,\",\"entranceId\":\"E1\"}");
    }

    @Test
    public void staffBindsAllUnboundStaff() throws Exception {
        KaoQinStaffListActivity2 screen = staff("[{\"id\":\"S3\",\"name\":\"张三\"},{\"id\":\"S4\",\"name\":\"李四\"}]");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("人员选择", "未绑定", "已绑定", "绑定", "全选")));
        // The staff list request carries no name key.
        assertSent("410007", "{\"type\":\"1\",\"entranceId\":\"E1\"}");
        // On the unbound page, mBtnAll selects every row and then flips its label.
        screen.mBtnAll.performClick();
        assertEquals("反选", screen.mBtnAll.getText().toString());
        backend.answer("410006", "{}");
        screen.onBindEvent(null);
        assertSent("410006", "{\"id\":\"S3,S4,\",\"entranceId\":\"E1\"}");
        // The result is set only after the bind reply arrives, hence the wait.
        Backend.waitUntil(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void staffBoundPageLoadsWhenShownAndUnbindsTheTickedStaff() throws Exception {
        KaoQinStaffListActivity2 screen = staff("[{\"id\":\"S3\",\"name\":\"张三\",\"isBind\":\"1\"}]");
        // The bound page loads only when it is shown. The wait covers its type "2" request and its
        // single row being laid out.
        screen.mViewPager.setCurrentItem(1);
        Backend.waitUntil(() -> backend.server.lastRequest("410007").data.contains("\"2\"") && Backend.texts(screen) != null
                && screen.mFragments.get(1).mRecyclerview.getChildCount() == 1);
        assertSent("410007", "{\"type\":\"2\",\"entranceId\":\"E1\"}");
        // The bind button's label follows the page that is shown.
        assertEquals("解绑", screen.btn_bind_unBind.getText().toString());

        screen.mFragments.get(1).mRecyclerview.getChildAt(0).findViewById(R.id.checkbox).performClick();
        backend.answer("410005", "{}");
        screen.onBindEvent(null);
        assertSent("410005", "{\"id\":\"S3,\",\"entranceId\":\"E1\"}");
    }
}
