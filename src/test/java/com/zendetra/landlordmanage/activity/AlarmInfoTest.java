/*
 * Drives AlarmInfoActivity under Robolectric against the Backend rule. The rule is primed with a
 * canned reply or error per service code, and the test can read back the last request sent under a
 * code. Each test primes the 300004 reply and launches the screen with or without a SmokeAlarmInfo
 * extra. It then waits for the people list to render and checks the request body, the numbers
 * dialled, or what happens when a pull-to-refresh is refused.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlarmInfoTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsTheHousesPeopleAndDialsThemOr119() throws Exception {
        // The second entry carries the name under the key ower, yet 姓名：李四 is expected under 房东信息,
        // so the screen must read the landlord's name from that key.
        backend.answer("300004", "[{\"name\":\"张三\",\"mobile\":\"13800000001\"},{\"ower\":\"李四\",\"mobile\":\"13900000000\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmInfoActivity.class);
        // Gson builds the bean from JSON so that only id and houseId are set; houseId is the value
        // the 300004 request has to carry.
        intent.putExtra(AlarmInfoActivity.SMOKE_ALARM_INFO, new Gson().fromJson("{\"id\":\"A1\",\"houseId\":\"H1\"}", SmokeAlarmInfo.class));
        AlarmInfoActivity screen = Robolectric.buildActivity(AlarmInfoActivity.class, intent).setup().get();

        // The reply is handled asynchronously, so the test polls the rendered texts instead of
        // asserting straight after setup.
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("租客信息", "电话：13800000001", "房东信息", "姓名：李四", "电话：13900000000")));
        // Compared as parsed JSON so that key order and spacing don't matter; only houseId is
        // sent, not the alarm id A1.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\"}"), JsonParser.parseString(backend.server.lastRequest("300004").data));

        ((ListView) screen.findViewById(R.id.people_list)).getChildAt(2).findViewById(R.id.tv_mobile).performClick();
        // Child 2 of the list holds the landlord's number, and tapping that number starts a tel:
        // intent with it.
        assertEquals("tel:13900000000", shadowOf(screen).getNextStartedActivity().getDataString());
        // The handler is called directly with a null View, so it must not touch its argument.
        screen.onCall119Event(null);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:119", dial.getDataString());
    }

    @Test
    public void opensWithoutAlarmWhenTheConfirmedAlarmsDetailsWereUnreadable() throws Exception {
        backend.answer("300004", "[{\"name\":\"张三\",\"mobile\":\"13800000001\"}]");
        // As SmokeAlarmActivity's confirm sends it after a detail reply that parsed to null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmInfoActivity.class);
        // The cast picks which putExtra overload receives the null, so the extra is present but
        // empty.
        intent.putExtra(AlarmInfoActivity.SMOKE_ALARM_INFO, (SmokeAlarmInfo) null);
        AlarmInfoActivity screen = Robolectric.buildActivity(AlarmInfoActivity.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        // With no alarm the request body is an empty JSON object, compared here as a raw string.
        assertEquals("{}", backend.server.lastRequest("300004").data);
    }

    @Test
    public void aRefreshTheServerRefusesEmptiesTheListAndStopsTheHeader() throws Exception {
        backend.answer("300004", "[{\"name\":\"张三\",\"mobile\":\"13800000001\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmInfoActivity.class);
        intent.putExtra(AlarmInfoActivity.SMOKE_ALARM_INFO, new Gson().fromJson("{\"id\":\"A1\",\"houseId\":\"H1\"}", SmokeAlarmInfo.class));
        AlarmInfoActivity screen = Robolectric.buildActivity(AlarmInfoActivity.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));

        // The error is set only after the first load has succeeded, so it hits the refresh and not
        // the initial load.
        backend.error("300004", "服务繁忙");
        ListView list = (ListView) screen.findViewById(R.id.people_list);
        long now = SystemClock.uptimeMillis();
        // A down, then a move 500 pixels lower 50 ms later, then an up form a pull-down gesture on
        // the list, which should show the refresh header.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(Backend.texts(screen).contains("正在刷新..."));
        // Advancing the main looper by one second lets delayed refresh work run before the test
        // polls for the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));

        // A refused refresh clears the old rows and hides the 正在刷新... header text.
        assertFalse(Backend.texts(screen).contains("姓名：张三"));
        assertFalse(Backend.texts(screen).contains("正在刷新..."));
    }
}
