/*
 * Checks the tenant list, the checkout from it, and the tenant detail screen against answers that
 * Backend serves by request code. Each test logs in as user U1 through the userinfo preferences,
 * opens a screen, and waits for texts or toasts, because loading and checkout run in the
 * background. The test then compares the JSON each request sent. Item and button taps go through
 * the ListView children, and the started intents are read back from the shadow activity.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Before;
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
public class PeopleListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Full tenant record used by three tests; the first test checks that it shows the room number
     * followed by 房间 and only the date part of checkinDate.
     */
    private static final String ZHANG = "{\"id\":\"P1\",\"roomId\":\"R1\",\"houseId\":\"H1\",\"roomNum\":\"302\",\"address\":\"幸福路1号\","
            + "\"name\":\"张三\",\"mobile\":\"13800000001\",\"isHouseOwner\":\"0\",\"ower\":\"李四\",\"owerMobile\":\"13900000000\","
            + "\"idCardValue\":\"330102199001011234\",\"checkinDate\":\"2024-05-01 08:00:00\"}";

    @Before
    public void logIn() {
        // Checkout sends this userid as updateUser.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
    }

    private ActivityPeopleList launch() {
        return Robolectric.buildActivity(ActivityPeopleList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPeopleList.class)).setup().get();
    }

    @Test
    public void showsTenantsFiltersByTypeAndNameAndOpensTheDetail() throws Exception {
        // The first load answers with one row, so the filtered load later can be seen replacing
        // it.
        backend.answer("600401", "{\"data\":[{\"name\":\"王五\",\"roomNum\":\"101\"}]}");
        ActivityPeopleList screen = launch();
        Backend.waitUntil(() -> Backend.texts(screen).contains("租客：王五"));
        // With no type chosen and no keyword, the request holds only an empty checkinType.
        assertEquals(JsonParser.parseString("{\"checkinType\":\"\"}"), JsonParser.parseString(backend.server.lastRequest("600401").data));

        backend.answer("600401", "{\"data\":[" + ZHANG + "]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("张");
        View floating = new View(screen);
        // The type comes from the tapped view's tag, so a bare view tagged "0" acts as the type
        // button and sends checkinType "0".
        floating.setTag("0");
        screen.onSelectPeopleTypeEvent(floating);
        Backend.waitUntil(() -> Backend.texts(screen).contains("租客：张三"));
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("幸福路1号", "302房间",
                "2024-05-01", "13800000001", "流动人口", "房东：李四", "13900000000", "身份证号：330102199001011234")));
        assertFalse(Backend.texts(screen).contains("租客：王五"));
        assertEquals(JsonParser.parseString("{\"checkinType\":\"0\",\"name\":\"张\"}"), JsonParser.parseString(backend.server.lastRequest("600401").data));
        // page is read from the request body, outside data, and a new filter starts again at page
        // 1.
        assertEquals(1, backend.server.lastRequest("600401").body.get("page").getAsInt());

        ListView list = (ListView) screen.findViewById(R.id.people_list);
        // The tenant row sits at child and position 1; tapping its mobile starts an intent whose
        // data is a tel: URI built from the number.
        list.getChildAt(1).findViewById(R.id.tv_mobile).performClick();
        assertEquals("tel:13800000001", shadowOf(screen).getNextStartedActivity().getDataString());

        // An item click opens ActivityPeopleDetail, passing the row's id, roomId, roomNum and
        // houseId.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPeopleDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1", detail.getStringExtra("id"));
        assertEquals("R1", detail.getStringExtra("roomId"));
        assertEquals("302", detail.getStringExtra("roomNum"));
        assertEquals("H1", detail.getStringExtra("houseId"));
    }

    @Test
    public void checkoutAfterConfirmingSendsTheRowAndRemovesIt() throws Exception {
        backend.answer("600401", "{\"data\":[" + ZHANG + "]}");
        backend.answer("600003", "\"\"");
        ActivityPeopleList screen = launch();
        Backend.waitUntil(() -> Backend.texts(screen).contains("租客：张三"));

        ((ListView) screen.findViewById(R.id.people_list)).getChildAt(1).findViewById(R.id.bt_apply).performClick();
        // The button only opens a confirmation dialog; nothing is sent until handler_enter
        // confirms.
        assertEquals("是否登记该用户离开", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(null, backend.server.lastRequest("600003"));
        screen.handler_enter(null);

        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("600003").data).getAsJsonObject();
        assertEquals("P1", sent.get("id").getAsString());
        assertEquals("U1", sent.get("updateUser").getAsString());
        // After a successful checkout the row is removed from the list without a reload.
        assertFalse(Backend.texts(screen).contains("租客：张三"));
    }

    @Test
    public void detailShowsTheRecord() throws Exception {
        // The detail request answers with codes that the screen turns into text: sex "0" is shown
        // as 男, national "01" as 汉, and checkinType "0" as 流动人口. birthDay and checkinDate are cut
        // to their date part, while addDate is shown whole.
        backend.answer("400006", "{\"roomNum\":\"302\",\"checkinType\":\"0\",\"name\":\"张三\",\"sex\":\"0\",\"national\":\"01\","
                + "\"birthDay\":\"1990-01-01 00:00:00\",\"homeAddress\":\"杭州市\",\"idCardValue\":\"330102199001011234\","
                + "\"mobile\":\"13800000001\",\"peopleNum\":\"2\",\"checkinDate\":\"2024-05-01 08:00:00\",\"addDate\":\"2024-05-02 09:00:00\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPeopleDetail.class);
        intent.putExtra("id", "P1");
        intent.putExtra("roomNum", "302");
        ActivityPeopleDetail screen = Robolectric.buildActivity(ActivityPeopleDetail.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("张三"));
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("302", "流动人口", "男", "汉",
                "1990-01-01", "杭州市", "330102199001011234", "13800000001", "2", "2024-05-01", "2024-05-02 09:00:00")));
        assertEquals("P1", JsonParser.parseString(backend.server.lastRequest("400006").data).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void aCheckoutThatCannotReachTheServerClosesTheDialogAndSaysSo() throws Exception {
        backend.answer("600401", "{\"data\":[" + ZHANG + "]}");
        ActivityPeopleList screen = launch();
        Backend.waitUntil(() -> Backend.texts(screen).contains("租客：张三"));
        // Stopping the server makes the checkout request fail, which exercises the network-error
        // path.
        backend.server.stop();

        ((ListView) screen.findViewById(R.id.people_list)).getChildAt(1).findViewById(R.id.bt_apply).performClick();
        screen.handler_enter(null);
        Backend.waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a failed checkout the row stays in the list.
        assertTrue(Backend.texts(screen).contains("租客：张三"));
    }
}
