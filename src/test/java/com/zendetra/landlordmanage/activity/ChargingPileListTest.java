/*
 * Tests the charging pile list opened for a house. launch passes a HouseDetailBean, and the screen
 * asks code 120001 for the piles at that house's address. A row click opens
 * ElectricityInfoActivity with the pile's bean. Two more tests cover a server error, shown as its
 * message in a toast, and an answer in the wrong shape. That answer must show a parse-failure
 * toast and close the loading dialog.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.ElectricityBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChargingPileListTest {
    @Rule
    public Backend backend = new Backend();

    private ChargingPileListActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargingPileListActivity.class);
        // Only the id and address are set, and the address is what the request sends.
        intent.putExtra(ChargingPileListActivity.HOUSE_DETAIL, new Gson().fromJson("{\"id\":\"H1\",\"address\":\"东海路12号\"}", HouseDetailBean.class));
        return Robolectric.buildActivity(ChargingPileListActivity.class, intent).setup().get();
    }

    @Test
    public void listsThePilesAtTheHousesAddressAndOpensOne() throws Exception {
        backend.answer("120001", "{\"data\":[{\"id\":\"P1\",\"address\":\"东海路12号东侧\",\"addDate\":\"2024-05-01\",\"orgName\":\"城东派出所\","
                + "\"price\":\"1.2元/度\",\"unitConstruction\":\"星星充电\"},{\"id\":\"P2\",\"address\":\"东海路12号西侧\",\"addDate\":\"2024-05-02\"}]}");
        ChargingPileListActivity screen = launch();

        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路12号西侧"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("充电桩列表", "东海路12号东侧", "2024-05-01", "城东派出所", "1.2元/度", "星星充电")));
        // The request body holds just the address, not the house id.
        assertEquals(JsonParser.parseString("{\"address\":\"东海路12号\"}"), JsonParser.parseString(backend.server.lastRequest("120001").data));

        ((ListView) screen.findViewById(R.id.lv_charging_pile)).getChildAt(1).performClick();
        // Child 1 is the second pile, P2, so here child indexes match the rows with nothing before
        // the first. A click on the row view opens its info screen.
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(ElectricityInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("P2", ((ElectricityBean) info.getSerializableExtra(ElectricityInfoActivity.ELECTRICITY_INFO)).getId());
    }

    @Test
    public void showsTheServersError() throws Exception {
        backend.error("120001", "地址无效");
        launch();

        Backend.waitUntil(() -> "地址无效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnreadableAnswerClosesTheLoadingDialog() throws Exception {
        // A bare array where a data object is expected cannot be read as the list answer.
        backend.answer("120001", "[]");
        launch();

        Backend.waitUntil(() -> "数据解析失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
