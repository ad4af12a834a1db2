/*
 * Checks the house's smoke-detector list. Setup logs user U1 in, answers request 003002 with two
 * detectors, opens the list with the house id under both houseId and exampleId, and waits for the
 * second row. The tests then check the rows, the request body, opening a detector's detail and
 * unbinding one.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HouseSmokeListTest {
    @Rule
    public Backend backend = new Backend();

    private ActivityHouseSmokeList screen;
    private ListView list;

    @Before
    public void openTheHousesSensors() throws Exception {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // The plain activity is only a Context for storing the logged-in user.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\"}", Userdata.class));
        backend.answer("003002", "[{\"id\":\"S1\",\"address\":\"东海路12号\",\"remark\":\"厨房\",\"imei\":\"8600001\"},"
                + "{\"id\":\"S2\",\"address\":\"东海路12号\",\"remark\":\"卧室\",\"imei\":\"8600002\"}]");
        // As ActivityHouseDetail opens it: the house id under both keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHouseSmokeList.class);
        intent.putExtra("houseId", "H1");
        intent.putExtra("exampleId", "H1");
        screen = Robolectric.buildActivity(ActivityHouseSmokeList.class, intent).setup().get();
        list = (ListView) screen.findViewById(R.id.smoke_list);
        // Waits for the second detector's remark so that both rows are rendered before any test
        // runs.
        Backend.waitUntil(() -> Backend.texts(screen).contains("卧室"));
    }

    @Test
    public void listsTheHousesSensorsAndOpensOne() {
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("烟感查看", "厨房", "8600001", "8600002")));
        // With only two rows, the load-more text must not be shown.
        assertFalse(Backend.texts(screen).contains("查看更多"));
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"exampleId\":\"H1\"}"),
                JsonParser.parseString(backend.server.lastRequest("003002").data));

        // List position 2 maps to the second detector, so the detail intent must carry id S2.
        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HouseSmokeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S2", detail.getStringExtra("id"));
    }

    @Test
    public void unbindingASensorRemovesItsRow() throws Exception {
        backend.answer("003007", "\"\"");

        // Child 2 of the list is the row for S2. Its unbind button opens a confirm dialog.
        list.getChildAt(2).findViewById(R.id.tv_unbind).performClick();
        assertEquals("是否确定解绑该烟感", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // Confirms through handler_enter directly. The unbind request sends only the id, and only
        // that row may disappear.
        screen.handler_enter(null);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("卧室"));

        assertTrue(Backend.texts(screen).contains("厨房"));
        assertEquals(JsonParser.parseString("{\"id\":\"S2\"}"), JsonParser.parseString(backend.server.lastRequest("003007").data));
    }
}
