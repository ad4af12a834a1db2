/*
 * Tests the flow counters' map and one counter's map page, neither of which needs server replies.
 * The first test taps a marker and then its info window to open that counter's log. The second
 * checks that the info page opens the device's alarm records under its id.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.CameraBean;
import com.zendetra.landlordmanage.bean.FlowListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The flow counters' map (FlowMapActivity) and one counter's map page (FlowInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class FlowMapTest {
    /**
     * A down and an up at the same point, 50 ms apart, make one tap; idling the main looper runs
     * the click work the map posts.
     */
    private static void tap(View map, float x, float y) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCountersWindowOpensItsLog() {
        // As FlowListActivity sends it; the last counter with coordinates is the one the map centres on.
        ArrayList<FlowListBean> counters = new Gson().fromJson("[{\"imei\":\"F1\",\"houseId\":\"H1\",\"lat\":\"28.60\",\"lng\":\"121.40\"},"
                + "{\"imei\":\"F3\",\"houseId\":\"H3\",\"lat\":\"\",\"lng\":\"\"},"
                + "{\"imei\":\"F2\",\"houseId\":\"H2\",\"address\":\"西湖路3号\",\"lat\":\"28.66\",\"lng\":\"121.42\"}]",
                new TypeToken<ArrayList<FlowListBean>>() {
                }.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowMapActivity.class);
        intent.putExtra(FlowMapActivity.DATA, counters);
        FlowMapActivity screen = Robolectric.buildActivity(FlowMapActivity.class, intent).setup().get();
        View map = screen.findViewById(R.id.map_view);
        Backend.texts(screen);

        // The map centres on F2, so the first tap just above the centre hits its marker and opens
        // the window, and the higher second tap hits the window.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 20);
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 52);

        Intent log = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlowLogDetailsActivity.class.getName(), log.getComponent().getClassName());
        // The log opens for F2 with its house H2, not for F1 or the coordinate-less F3.
        assertEquals("H2", log.getStringExtra(FlowLogDetailsActivity.HOUSE_ID));
        assertEquals("F2", ((FlowListBean) log.getSerializableExtra(FlowLogDetailsActivity.FLOW_DATA)).getImei());
    }

    @Test
    public void theInfoPageOpensTheDevicesAlarmRecords() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowInfoActivity.class);
        intent.putExtra(FlowInfoActivity.FLOW_INFO,
                new Gson().fromJson("{\"id\":\"D5\",\"lat\":\"28.66\",\"lng\":\"121.42\"}", CameraBean.class));
        FlowInfoActivity screen = Robolectric.buildActivity(FlowInfoActivity.class, intent).setup().get();

        // Called directly with a null View, like the other handlers.
        screen.onAlarmRecordEvent(null);

        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHouseSmokeAlarmRecord.class.getName(), records.getComponent().getClassName());
        // The device id D5 is passed as SMOKE_INFO_ID.
        assertEquals("D5", records.getStringExtra("SMOKE_INFO_ID"));
    }
}
