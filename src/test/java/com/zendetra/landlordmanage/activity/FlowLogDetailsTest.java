/*
 * Shows one flow counter's summary and its logs. The summary is drawn straight from the FLOW_DATA
 * bean passed in, and the log rows are loaded from service 700005 using the house id and the
 * counter's imei.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.bean.FlowListBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlowLogDetailsTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheCounterAndItsDailyLogs() throws Exception {
        // One log row, whose date and counts appear once the reply is bound.
        backend.answer("700005", "{\"data\":[{\"totalCount\":\"12\",\"inCount\":\"7\",\"outCount\":\"5\","
                + "\"createTime\":\"2024-05-01 08:00:00\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowLogDetailsActivity.class);
        intent.putExtra(FlowLogDetailsActivity.HOUSE_ID, "H1");
        intent.putExtra(FlowLogDetailsActivity.FLOW_DATA, new Gson().fromJson("{\"imei\":\"F100\",\"total\":\"40\","
                + "\"inCount\":\"25\",\"outCount\":\"15\",\"updateTime\":\"2024-05-02 09:00:00\",\"batPercent\":\"80\"}", FlowListBean.class));
        FlowLogDetailsActivity screen = Robolectric.buildActivity(FlowLogDetailsActivity.class, intent).setup().get();

        // Checked before any wait, so the header must come from the intent bean alone; batPercent
        // "80" is shown as "80%".
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("人数流量记录", "设备：F100", "25", "15", "40",
                "更新时间：2024-05-02 09:00:00", "80%")));
        // createTime "2024-05-01 08:00:00" is shown as its date part only.
        Backend.waitUntil(() -> Backend.texts(screen).contains("2024-05-01"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("12", "7", "5")));
        // The log request carries exactly the house id from the extra and the counter's imei.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"imei\":\"F100\"}"),
                JsonParser.parseString(backend.server.lastRequest("700005").data));
    }
}
