/*
 * Exercises the tenant's house detail screen. It opens with a bean holding only id and address,
 * fetches the full house, and resolves its configuration ids against a cached configuration list.
 * It then shows rooms, picture tabs and a map, and offers dial, navigation, favourite,
 * nearby-house and apply actions. setUp seeds the cache, storage permissions, a user of type 2
 * with id U1, and default replies that individual tests override. clearLocation removes the
 * location properties after each test so they cannot carry into the next one.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.CommonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** 出租房详情 as the tenant sees it. */
@RunWith(RobolectricTestRunner.class)
public class TenantHouseDetailTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Three configuration options keyed by id; the third is expected to be left off the screen
     * entirely, while the first two are shown.
     */
    static final String CONFIGURATION = "[{\"type\":\"configuration\",\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"icon_gcoding\"},"
            + "{\"type\":\"configuration\",\"id\":\"C2\",\"name\":\"冰箱\",\"spell\":\"default_home_icon\"},"
            + "{\"type\":\"configuration\",\"id\":\"C3\",\"name\":\"没有图标\",\"spell\":\"no_such_icon\"}]";

    /**
     * Left without its closing brace so tests can append fields such as collectId;
     * configurateOption "C1" marks only the first option as present, the two files become two
     * picture tabs, and room R2 has no size or price.
     */
    private static final String HOUSE = "{\"id\":\"H1\",\"address\":\"幸福路1号\",\"price\":\"1200\",\"areaName\":\"城东\",\"areaCode\":\"330102\","
            + "\"floor\":\"3\",\"checkInNum\":\"2\",\"lgtCheckInNum\":\"2\",\"ownerMobile\":\"13900000000\",\"configurateOption\":\"C1\","
            + "\"lat\":\"30.25\",\"lng\":\"120.16\",\"fileList\":[{\"id\":\"F1\",\"url\":\"a.jpg\"},{\"id\":\"F2\",\"url\":\"b.jpg\"}],"
            + "\"rooms\":[{\"id\":\"R1\",\"roomNum\":\"101\",\"roomSize\":20,\"price\":800,\"roomGalleryFul\":\"2\"},{\"id\":\"R2\",\"roomNum\":\"102\"}]";

    @Before
    public void setUp() throws Exception {
        // the code lists a previous screen left in the cache; the storage grant the pictures ask for
        CommonInfo.updateCommonSortInfo(Robolectric.buildActivity(Activity.class).get(), CONFIGURATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userType\":2,\"userId\":\"U1\"}", UserBean.class));
        backend.answer("000001", CONFIGURATION);
        // Closes the house object with no extra fields, so there is no collectId.
        backend.answer("120002", HOUSE + "}");
        // By default no nearby houses are returned.
        backend.answer("120015", "[]");
    }

    @After
    public void clearLocation() {
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    /**
     * Waits for both the price and a configuration name, so the house reply and the configuration
     * list have both been applied before a test acts.
     */
    private static TenantHouseDetailActivity launch() throws Exception {
        TenantHouseDetailActivity screen = Robolectric.buildActivity(TenantHouseDetailActivity.class, intent()).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("￥1200/月") && Backend.texts(screen).contains("空调"));
        return screen;
    }

    /** As the tenant's house lists open it: the list's bean under HOUSE_DETAIL. */
    private static Intent intent() {
        Bundle extras = new Bundle();
        extras.putSerializable(TenantHouseDetailActivity.HOUSE_DETAIL, new Gson().fromJson("{\"id\":\"H1\",\"address\":\"幸福路1号\"}", HouseDetailBean.class));
        return new Intent(RuntimeEnvironment.getApplication(), TenantHouseDetailActivity.class).putExtras(extras);
    }

    /**
     * Finds the configuration entry by its label; the cast assumes the entries are
     * CheckedTextViews.
     */
    private static CheckedTextView configuration(Activity screen, String name) {
        return (CheckedTextView) find(screen.findViewById(R.id.ll_configuration), name);
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null
     * when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheHouseOpensARoomDialsNavigatesAndRecommendsNearbyHouses() throws Exception {
        // The route origin asserted below comes from these property values.
        System.setProperty("standin.location.lat", "30.2");
        System.setProperty("standin.location.lng", "120.1");
        backend.answer("120015", "[{\"id\":\"H9\",\"address\":\"幸福路9号\",\"price\":\"900\"}]");
        TenantHouseDetailActivity screen = launch();

        List<String> texts = Backend.texts(screen);
        // Room R1's price 800 renders as "￥800/月" and its roomSize 20 as "房间20㎡"; R2 shows only
        // its number.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("出租房详情", "幸福路1号", "城东", "3", "2间", "2人",
                "101", "房间20㎡", "￥800/月", "可住人数2人", "102", "空调", "冰箱")));
        assertFalse(texts.contains("没有图标"));
        assertTrue(configuration(screen, "空调").isChecked());
        assertFalse(configuration(screen, "冰箱").isChecked());
        // One tab per fileList entry: two files, two tabs.
        assertEquals(2, ((RadioGroup) screen.findViewById(R.id.rg_nav_content)).getChildCount());
        MapStatus map = ((MapView) screen.findViewById(R.id.map)).getMap().getMapStatus();
        assertEquals(30.25, map.target.latitude, 1e-9);
        // The map is centred on the house latitude at zoom 18.
        assertEquals(18f, map.zoom, 0f);

        ((LinearLayout) screen.findViewById(R.id.roomlist)).getChildAt(1).performClick();
        // The room intent carries the room id and the fetched house bean, whose owner mobile was
        // absent from the launch bean.
        Intent room = shadowOf(screen).getNextStartedActivity();
        assertEquals(TenantRoomDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("R2", room.getStringExtra("room_id"));
        assertEquals("13900000000", ((HouseDetailBean) room.getSerializableExtra("house_bean")).getOwnerMobile());

        // The click handlers ignore their view argument here, so null is passed.
        screen.onCallEvent(null);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());

        screen.handler_startnavi(null);
        String route = shadowOf(screen).getNextStartedActivity().getDataString();
        // Origin is the device location from the properties; destination is the house's lat and
        // lng.
        assertTrue(route, route.contains("origin=latlng:30.2,120.1|") && route.contains("destination=latlng:30.25,120.16|"));

        // a location fix after the details asks for houses near it in the same area
        screen.mLocationClient.requestLocation();
        Backend.waitUntil(() -> Backend.texts(screen).contains("幸福路9号"));
        assertTrue(Backend.texts(screen).contains("￥900/月"));
        // The nearby request sends the fix's coordinates, the house's areaCode as orgCode and the
        // house id.
        assertEquals(JsonParser.parseString("{\"lat\":30.2,\"lng\":120.1,\"orgCode\":\"330102\",\"id\":\"H1\"}"),
                JsonParser.parseString(backend.server.lastRequest("120015").data));
    }

    @Test
    public void picturesShowWhenNoConfigurationListHasComeYet() throws Exception {
        // With an empty cached list and a failing configuration fetch, the picture tabs must still
        // appear.
        CommonInfo.updateCommonSortInfo(Robolectric.buildActivity(Activity.class).get(), "[]");
        backend.error("000001", "服务器错误");
        TenantHouseDetailActivity screen = Robolectric.buildActivity(TenantHouseDetailActivity.class, intent()).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("￥1200/月"));
        assertEquals(2, ((RadioGroup) screen.findViewById(R.id.rg_nav_content)).getChildCount());
    }

    @Test
    public void favouriteTogglesBetweenAddingTheHouseAndRemovingItsCollect() throws Exception {
        backend.answer("120016", "\"\"");
        backend.answer("120018", "\"\"");
        TenantHouseDetailActivity screen = launch();

        // Price 1300 makes the reload after adding visible, and the collectId lets the next tap
        // remove.
        backend.answer("120002", HOUSE.replace("1200", "1300") + ",\"collectId\":\"K7\"}");
        screen.onFavoriteEvent(null);
        Backend.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Adding sends only the house id.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\"}"), JsonParser.parseString(backend.server.lastRequest("120016").data));

        // the reloaded house carries its collect id, so the next tap removes it
        Backend.waitUntil(() -> Backend.texts(screen).contains("￥1300/月"));
        // This reply has no collectId and restores price 1200, which marks the second reload.
        backend.answer("120002", HOUSE + "}");
        screen.onFavoriteEvent(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("￥1200/月"));
        // Removing sends the collect id from the reloaded house, not the house id.
        assertEquals(JsonParser.parseString("{\"collectId\":\"K7\"}"), JsonParser.parseString(backend.server.lastRequest("120018").data));
        // the reload shows each room once
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.roomlist)).getChildCount());
    }

    @Test
    public void applyingNeedsARealNameFirstAndThenOpensTheDeclarationWithTheHouse() throws Exception {
        // setUp stores no isReal flag, so the tenant is treated as unverified.
        TenantHouseDetailActivity screen = launch();

        screen.onApplyEvent(null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(find(ask.getWindow().getDecorView(), "您当前未实名认证，是否前往实名认证?") != null);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper tasks so the activity start from the button is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult register = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TenantRegisterPersonActivity2.class.getName(), register.intent.getComponent().getClassName());
        // The register screen is started for a result with request code 1.
        assertEquals(1, register.requestCode);

        // once registered the tenant's data is reloaded, and the verified tenant may declare
        backend.answer("100006", "{\"userid\":\"U1\",\"name\":\"张三\",\"isReal\":\"1\"}");
        // Delivering RESULT_OK makes the screen reload the user with 100006, whose reply writes
        // isReal "1" into the preferences.
        shadowOf(screen).receiveResult(register.intent, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> "1".equals(RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getString("isReal", "")));
        screen.onApplyEvent(null);
        Intent declare = shadowOf(screen).getNextStartedActivity();
        // Once verified, applying goes straight to the declaration screen with the house bean.
        assertEquals(SelfDeclarationActivity3.class.getName(), declare.getComponent().getClassName());
        assertEquals("幸福路1号", ((HouseDetailBean) declare.getSerializableExtra("house_bean")).getAddress());
    }
}
