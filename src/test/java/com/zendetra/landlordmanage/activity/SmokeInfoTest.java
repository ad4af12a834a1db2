/*
 * Renders one smoke sensor from the DeviceBean passed under SMOKE_INFO, with no Backend rule and
 * no replies set. The tests check the prefixed labels, the map centre and zoom, and the intent
 * that opens the sensor's alarm records. The second test shows the fallbacks when the online
 * status or the position is missing.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmokeInfoTest {
    /** As the smoke list and the device map open it: the DeviceBean under SMOKE_INFO. */
    private static SmokeInfoActivity launch(String device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmokeInfoActivity.class);
        // Gson fills only the fields present in the JSON and leaves the rest null.
        intent.putExtra(SmokeInfoActivity.SMOKE_INFO, new Gson().fromJson(device, DeviceBean.class));
        return Robolectric.buildActivity(SmokeInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheSensorCentresTheMapOnItAndOpensItsAlarmRecords() {
        SmokeInfoActivity screen = launch("{\"id\":\"D5\",\"imei\":\"860001\",\"address\":\"东村8号\",\"name\":\"王五\","
                + "\"addDate\":\"2024-05-01\",\"orgName\":\"东村\",\"statusVal\":\"离线\",\"smorkStatusVal\":\"在线\","
                + "\"lat\":\"30.25\",\"lng\":\"120.16\"}");

        List<String> texts = Backend.texts(screen);
        // Status shows smorkStatusVal (在线) rather than statusVal (离线) when both are present, and
        // each field carries its label and colon.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("烟感详情", "状态:在线", "设备号:860001", "烟感安装地址:东村8号",
                "房东姓名:王五", "烟感安装日期:2024-05-01", "房东村:东村")));
        MapStatus map = ((MapView) screen.findViewById(R.id.map_view)).getMap().getMapStatus();
        // The string coordinates are parsed to doubles and checked within 1e-9.
        assertEquals(30.25, map.target.latitude, 1e-9);
        assertEquals(120.16, map.target.longitude, 1e-9);
        // With a position the map zooms to 17, against 12 without one.
        assertEquals(17f, map.zoom, 0f);

        screen.onAlarmRecordEvent(null);
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHouseSmokeAlarmRecord.class.getName(), records.getComponent().getClassName());
        // The device id goes out under SMOKE_INFO_ID.
        assertEquals("D5", records.getStringExtra("SMOKE_INFO_ID"));
    }

    @Test
    public void aSensorWithoutPositionOrOnlineStatusShowsOfflineAndLeavesTheMap() {
        // lng is an empty string and smorkStatusVal is absent.
        SmokeInfoActivity screen = launch("{\"id\":\"D6\",\"imei\":\"860002\",\"statusVal\":\"离线\",\"lat\":\"30.25\",\"lng\":\"\"}");

        // Without smorkStatusVal the status falls back to statusVal.
        assertTrue(Backend.texts(screen).contains("状态:离线"));
        MapStatus map = ((MapView) screen.findViewById(R.id.map_view)).getMap().getMapStatus();
        // An empty lng leaves the map uncentred at zoom 12.
        assertEquals(12f, map.zoom, 0f);
    }
}
