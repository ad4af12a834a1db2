/*
 * Launches the electricity info screen with a device bean and checks how it shows the readings
 * that code 008008 returns for that device's id. readings builds a list with a full first entry of
 * the given type and a second entry holding only an imei. The type decides whether the status
 * cells read 正常 or --, and each value is shown with its unit.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.bean.ElectricityBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElectricityInfoTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The device is a bean parsed from JSON, so only the fields named in the string are set.
     */
    private ElectricityInfoActivity launch(String device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectricityInfoActivity.class);
        intent.putExtra(ElectricityInfoActivity.ELECTRICITY_INFO, new Gson().fromJson(device, ElectricityBean.class));
        return Robolectric.buildActivity(ElectricityInfoActivity.class, intent).setup().get();
    }

    private static String readings(String type) {
        return "{\"data\":[{\"imei\":\"860100\",\"addDate\":\"2024-05-01 08:00:00\",\"type\":\"" + type + "\","
                + "\"typeVal\":\"漏电\",\"statusVal\":\"在线\",\"ld\":\"12\",\"axdy\":\"220\",\"bxdy\":\"221\",\"cxdy\":\"222\","
                + "\"axdl\":\"5\",\"bxdl\":\"6\",\"cxdl\":\"7\",\"wda\":\"30\",\"wdb\":\"31\",\"wdc\":\"32\",\"wdd\":\"33\"},"
                + "{\"imei\":\"860999\"}]}";
    }

    @Test
    public void showsTheDevicesLatestReadingsAndMarksThemNormalOnlyForTypeZero() throws Exception {
        backend.answer("008008", readings("0"));
        ElectricityInfoActivity normal = launch("{\"id\":\"E1\"}");

        Backend.waitUntil(() -> Backend.texts(normal).contains("860100"));
        assertEquals(JsonParser.parseString("{\"id\":\"E1\"}"), JsonParser.parseString(backend.server.lastRequest("008008").data));
        List<String> texts = Backend.texts(normal);
        assertTrue(texts.containsAll(Arrays.asList("智慧用电信息", "2024-05-01 08:00:00", "漏电\t在线", "12mA", "220V", "221V",
                "222V", "5A", "6A", "7A", "30°C", "31°C", "32°C", "33°C")));
        // The second entry's imei must not appear, so the screen shows only the first entry of the
        // list.
        assertFalse(texts.contains("860999"));
        // The count 11 matches the readings sent: one leakage value, three voltages, three
        // currents and four temperatures.
        assertEquals(11, Collections.frequency(texts, "正常"));

        // A second screen, with type 1 and a different device id, shows the same values but no 正常
        // at all, and -- in the eleven cells instead.
        backend.answer("008008", readings("1"));
        ElectricityInfoActivity alarm = launch("{\"id\":\"E2\"}");
        Backend.waitUntil(() -> Backend.texts(alarm).contains("12mA"));
        assertEquals(0, Collections.frequency(Backend.texts(alarm), "正常"));
        assertEquals(11, Collections.frequency(Backend.texts(alarm), "--"));
    }
}
