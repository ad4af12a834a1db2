/*
 * Tests `HouseListActivity` in two of its modes, chosen by the `mode` extra. Favorites mode loads
 * saved houses from 120017, keeps the search bar and opens a house's detail when a row is tapped.
 * Tenant-declaration mode loads records for the `houseId` extra from 400010 and hides the search
 * bar. Each record can be dialled or reviewed through 400011, and the row goes away only after a
 * successful reply.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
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
public class HouseListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Sets the component on the caller's intent, so a test only needs to supply the extras.
     */
    private HouseListActivity launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), HouseListActivity.class);
        return Robolectric.buildActivity(HouseListActivity.class, intent).setup().get();
    }

    /**
     * `getChildAt` counts the views currently attached to the `RecyclerView`, not adapter
     * positions. With two short rows the two agree.
     */
    private static View row(HouseListActivity screen, int index) {
        Backend.texts(screen);
        return ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(index);
    }

    @Test
    public void favoritesShowTheSavedHousesAndOpenOne() throws Exception {
        // `H2` has no price or date. Its row must still render and shows `￥0/月`. `H1`'s `addDate`
        // is cut to the date for `发布时间:`.
        backend.answer("120017", "[{\"id\":\"H1\",\"address\":\"城东路1号\",\"price\":\"1500\",\"addDate\":\"2024-05-01 08:00:00\","
                + "\"mainPhoto\":\"files/h.jpg\"},{\"id\":\"H2\",\"address\":\"城西路2号\"}]");
        HouseListActivity screen = launch(new Intent().putExtra("mode", HouseListActivity.MODE_FAVORITE));

        Backend.waitUntil(() -> Backend.texts(screen).contains("城西路2号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("我的收藏", "城东路1号", "￥1500/月", "发布时间:2024-05-01", "￥0/月")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_search).getVisibility());

        // Tapping a row starts `TenantHouseDetailActivity` and passes the whole house as a
        // serializable `HOUSE_DETAIL` extra, not just its id.
        row(screen, 0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TenantHouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("H1", ((HouseDetailBean) detail.getSerializableExtra("HOUSE_DETAIL")).getId());
    }

    @Test
    public void declarationRecordsAreReviewedAndRemovedOnlyWhenTheServerAgrees() throws Exception {
        backend.answer("400010", "[{\"id\":\"D1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"address\":\"城东路1号\","
                + "\"roomNum\":\"101\",\"addDate\":\"2024-05-01 08:00:00\"}]");
        HouseListActivity screen = launch(new Intent().putExtra("mode", HouseListActivity.MODE_TENANT_DECLARATION).putExtra("houseId", "H1"));

        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名张三"));
        // The list request carries only the `houseId` taken from the launch intent.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\"}"), JsonParser.parseString(backend.server.lastRequest("400010").data));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("租客申报记录", "地址：城东路1号", "13800000001", "房号：101",
                "申报时间：2024-05-01 08:00:00")));
        assertEquals(View.GONE, screen.findViewById(R.id.fl_search).getVisibility());

        // The view with id `tv_idcard` acts as the dial button. It opens the dialler on the
        // record's mobile number, not its id card.
        row(screen, 0).findViewById(R.id.tv_idcard).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // The server is stubbed to fail with a message, which the screen must show as a toast.
        backend.error("400011", "已审核");
        row(screen, 0).findViewById(R.id.tv_status).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.waitUntil(() -> "已审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(JsonParser.parseString("{\"confirmStatus\":2,\"id\":\"D1\"}"), JsonParser.parseString(backend.server.lastRequest("400011").data));
        assertTrue(Backend.texts(screen).contains("姓名张三"));

        backend.answer("400011", "{}");
        row(screen, 0).findViewById(R.id.tv_status).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button sends `confirmStatus` 1. With a successful reply, the row is
        // removed.
        Backend.waitUntil(() -> !Backend.texts(screen).contains("姓名张三"));
        assertEquals(JsonParser.parseString("{\"confirmStatus\":1,\"id\":\"D1\"}"), JsonParser.parseString(backend.server.lastRequest("400011").data));
    }
}
