/*
 * Tests SelfDeclarationActivity2, a room declaration, and SelfDeclarationActivity3, a request to
 * open the door. Both are opened with the same house and read the tenant from the userinfo
 * preferences rather than from a form. Each test stores a user through user and launches one
 * screen through launch. It then checks the masked landlord and tenant details shown, what 120011
 * receives, or that a bad stored ID or phone stops the submit before any request.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelfDeclarationTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Has one room, R1. The owner name is shown masked after its first character.
     */
    private static final String HOUSE = "{\"id\":\"H1\",\"houseOwner\":\"王大明\",\"ownerMobile\":\"13900000002\",\"address\":\"城东路1号\","
            + "\"price\":\"1500\",\"addDate\":\"2024-05-01 08:00:00\",\"rooms\":[{\"id\":\"R1\",\"roomNum\":\"101\"}]}";

    /** The verified user as the app keeps it after logging in. */
    private static void user(String idCard, String mobile) {
        // Mode 0 is MODE_PRIVATE. headPhotoUrl is a relative path that the door screen appends to
        // Constant.getHTTP_FILE_URL().
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("name", "张三")
                .putString("mobile", mobile).putString("idCard", idCard).putString("headPhotoUrl", "files/head.jpg")
                .putString("isReal", "1").commit();
    }

    /**
     * Generic, so each test gets the concrete screen type back; only the room declaration receives
     * room_bean.
     */
    private static <T extends Activity> T launch(Class<T> screen, boolean withRoom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("house_bean", new Gson().fromJson(HOUSE, HouseDetailBean.class));
        if (withRoom) {
            intent.putExtra("room_bean", new Gson().fromJson("{\"id\":\"R1\",\"roomNum\":\"101\"}", RoomDetailBean.class));
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void roomDeclarationShowsTheHouseAndUserSendsACodeAndSubmitsTheRoom() throws Exception {
        user("11010519491231002X", "13800000001");
        SelfDeclarationActivity2 screen = launch(SelfDeclarationActivity2.class, true);
        // The ID is shown with its first six and last two characters, the rest masked.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("租客自主申报", "101", "房东姓名：王**", "房东电话：13900000002",
                "地址：城东路1号", "￥1500/月", "发布时间:2024-05-01", "张三", "13800000001", "110105**********2X")));

        backend.answer("100013", "{}");
        // This screen asks for the code through 100013, not the 120014 used by
        // SelfDeclarationActivity.
        screen.findViewById(R.id.btn_send_code).performClick();
        Backend.waitUntil(() -> !screen.findViewById(R.id.btn_send_code).isEnabled());
        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\"}"), JsonParser.parseString(backend.server.lastRequest("100013").data));

        backend.answer("120011", "{}");
        screen.findViewById(R.id.btn_next).performClick();
        Backend.waitUntil(screen::isFinishing);
        // Only chooseType 1 and the two ids are sent; the stored name, phone and ID are not in the
        // request.
        assertEquals(JsonParser.parseString("{\"chooseType\":\"1\",\"roomId\":\"R1\",\"houseId\":\"H1\"}"),
                JsonParser.parseString(backend.server.lastRequest("120011").data));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomDeclarationRefusesAStoredIdCardThatIsNotValid() throws Exception {
        // The stored ID ending in 1 fails the format check, so nothing is sent and the screen
        // stays open.
        user("110105194912310021", "13800000001");
        SelfDeclarationActivity2 screen = launch(SelfDeclarationActivity2.class, true);
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("120011"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void doorRequestShowsThePhotoAndSubmitsTheRemarkOfAnotherPerson() throws Exception {
        user("11010519491231002X", "13800000001");
        SelfDeclarationActivity3 screen = launch(SelfDeclarationActivity3.class, false);
        // This screen shows the first eight ID characters rather than six.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("申请开门", "地址：城东路1号", "房东姓名：王**", "房东电话：13900000002",
                "张三", "13800000001", "11010519**********2X")));

        screen.findViewById(R.id.iv_people).performClick();
        Intent photo = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPictureBrowse.class.getName(), photo.getComponent().getClassName());
        // The portrait opens in ActivityPictureBrowse as a one-item list holding the full file
        // URL.
        assertEquals(Collections.singletonList(Constant.getHTTP_FILE_URL() + "files/head.jpg"), photo.getSerializableExtra("data"));

        // Choosing the row tagged 2 shows lay_qt and hides lay_zk, which holds the remark field.
        screen.onShowPersonType(null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).findViewWithTag("2").performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_qt).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lay_zk).getVisibility());
        ((EditText) screen.findViewById(R.id.edit_remark)).setText("朋友来访");

        backend.answer("120011", "{}");
        screen.onSubmitEvent(null);
        Backend.waitUntil(screen::isFinishing);
        // chooseType 2 sends the remark and the house, with no room id.
        assertEquals(JsonParser.parseString("{\"chooseType\":\"2\",\"remark\":\"朋友来访\",\"houseId\":\"H1\"}"),
                JsonParser.parseString(backend.server.lastRequest("120011").data));
    }

    @Test
    public void doorRequestRefusesAStoredPhoneOfTheWrongLength() throws Exception {
        // A seven-digit stored phone is refused before any request is made.
        user("11010519491231002X", "1380000");
        SelfDeclarationActivity3 screen = launch(SelfDeclarationActivity3.class, false);
        screen.onSubmitEvent(null);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("120011"));
        assertFalse(screen.isFinishing());
    }
}
