/*
 * Covers the J-check house list and the house detail screen. The list posts the address and
 * department code from its extras to 400601, can add a colour-level filter, dials a row's number
 * and opens a house's detail for a result. Result 72 removes that house from the list. A scanned
 * code is looked up through 900006 and either toasts that it is unbound or opens the house's
 * detail. The detail loads the house from 400002, builds checkboxes from cached configuration sort
 * info and starts fire-check screens with the newest ffihList id.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.User;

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

/** The J-check house list (ActivityJcheckHouseList) and a house's detail (ActivityJcheckHouseDetail). */
@RunWith(RobolectricTestRunner.class)
public class JcheckHouseListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The login Activity is kept so later cases can use it as a Context for CommonInfo.
     */
    private Activity login;

    @Before
    public void logIn() {
        login = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored orgCode is shorter than the "code" extra; list requests use the extra.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgCode\":\"331002001\"}", Userdata.class));
    }

    /**
     * The extras supply the title, the department code and the address filter that the list sends.
     */
    private ActivityJcheckHouseList list() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityJcheckHouseList.class)
                .putExtra("title", "白云街道检查").putExtra("code", "331002001001").putExtra("address", "东海路");
        return Robolectric.buildActivity(ActivityJcheckHouseList.class, intent).setup().get();
    }

    /** The house bean's int fields are always sent as 0. */
    private void assertSent(String code, String json) {
        // The three int fields are added as 0 to the expected body, so callers list only the
        // string fields; the comparison uses parsed JSON trees.
        com.google.gson.JsonObject expected = JsonParser.parseString(json).getAsJsonObject();
        for (String zero : new String[] {"allCheckinNum", "rebtalHouseSize", "floorX"}) {
            expected.addProperty(zero, 0);
        }
        assertEquals(expected, JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void listFiltersByLevelOpensAHouseAndDropsItWhenDeleted() throws Exception {
        // The second house has no owner, mobile or colorLevel, so its row shows only the address.
        backend.answer("400601", "{\"data\":[{\"id\":\"H1\",\"houseOwner\":\"王房东\",\"mobile\":\"13800000001\","
                + "\"address\":\"东海路12号\",\"houseId\":\"H1\",\"colorLevel\":\"3\"},{\"id\":\"H2\",\"address\":\"东海路14号\"}]}");
        ActivityJcheckHouseList screen = list();
        // The second row's address appearing means the whole list has been rendered.
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路14号"));
        // The row with colorLevel "3" shows "已检查".
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("白云街道检查", "王房东", "13800000001", "东海路12号", "已检查")));
        assertSent("400601", "{\"address\":\"东海路\",\"departmentCode\":\"331002001001\"}");

        // Choosing a level marks it selected and refetches with colorLevel added to the body.
        screen.findViewById(R.id.tv_color_level_3).performClick();
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closes with the new list
        assertTrue(screen.findViewById(R.id.tv_color_level_3).isSelected());
        assertSent("400601", "{\"address\":\"东海路\",\"departmentCode\":\"331002001001\",\"colorLevel\":\"3\"}");
        // The same answer comes back, so both houses are shown again after the filtered reload.
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路14号"));

        // The child at index 1, not 0, holds the first house's row, which is also position 1 in
        // the item click below.
        screen.handler_mobile(((ListView) screen.findViewById(R.id.house_list)).getChildAt(1).findViewById(R.id.tv_mobile));
        // The call uses a "tel:" URI made from that row's mobile number.
        assertEquals("tel:13800000001", shadowOf(screen).getNextStartedActivity().getDataString());

        ((ListView) screen.findViewById(R.id.house_list)).performItemClick(null, 1, 1);
        // The detail is started for a result, so its reply can change the list.
        IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityJcheckHouseDetail.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("H1", ((HouseDetailBean) detail.intent.getSerializableExtra("data")).getId());
        // The department code extra is passed through to the detail.
        assertEquals("331002001001", detail.intent.getStringExtra("code"));
        // Result code 72 makes the list drop the house it opened.
        shadowOf(screen).receiveResult(detail.intent, 72, null);
        assertFalse(Backend.texts(screen).contains("东海路12号"));
    }

    @Test
    public void scannedCodeOpensItsHouseOrSaysItIsUnbound() throws Exception {
        // An empty list keeps this case on scanning only.
        backend.answer("400601", "{\"data\":[]}");
        // The first 900006 answer carries no house, which the screen reports with the unbound
        // toast.
        backend.answer("900006", "\"\"");
        ActivityJcheckHouseList screen = list();
        screen.handler_qrcode(null);
        Intent scan = shadowOf(screen).getNextStartedActivity();
        // The scanner's text comes back in the "result" extra and is sent unchanged as qrcode.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://q?ewm=9"));
        Backend.waitUntil(() -> "该二维码未绑定出租房！".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("900006", "{\"qrcode\":\"http://q?ewm=9\"}");

        // The same scan is delivered again after the answer changes to a house.
        backend.answer("900006", "{\"id\":\"H1\",\"address\":\"东海路12号\"}");
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://q?ewm=9"));
        // The lookup is asynchronous, so the case waits until an activity has been started.
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityJcheckHouseDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("东海路12号", ((HouseDetailBean) detail.getSerializableExtra("data")).getAddress());
    }

    @Test
    public void detailShowsTheHouseAndOpensItsChecks() throws Exception {
        // Two configuration entries are cached first; the detail builds one checkbox per entry in
        // this order.
        CommonInfo.updateCommonSortInfo(login, "[{\"type\":\"configuration\",\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},"
                + "{\"type\":\"configuration\",\"id\":\"C2\",\"name\":\"冰箱\",\"spell\":\"bg_btn_blue\"}]");
        // The ewm value in qrcode is what the detail shows as the house's code. isdangerous "2"
        // shows "非危房", room and checkInNum show with "间" and "人", and bindDate shows only its date
        // part.
        backend.answer("400002", "{\"id\":\"H1\",\"houseOwner\":\"王房东\",\"ownerMobile\":\"13800000001\",\"address\":\"东海路12号\","
                + "\"qrcode\":\"http://q?ewm=123&b=2\",\"isdangerous\":\"2\",\"room\":\"3\",\"checkInNum\":\"5\",\"orgName\":\"东山社区\","
                + "\"streetName\":\"白云街道\",\"bindDate\":\"2024-05-01 08:00:00\",\"colorLevel\":\"3\",\"configurateOption\":\"C2\",\"orgCode\":\"331002001001\","
                + "\"ffihList\":[{\"id\":\"F1\",\"houseId\":\"H1\",\"address\":\"东海路12号\"}],\"rooms\":[{\"roomNum\":\"101\",\"roomCheckInNum\":2}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityJcheckHouseDetail.class)
                .putExtra("data", new Gson().fromJson("{\"id\":\"H1\",\"address\":\"东海路\"}", HouseDetailBean.class));
        ActivityJcheckHouseDetail screen = Robolectric.buildActivity(ActivityJcheckHouseDetail.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("王房东"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("出租房详情", "13800000001", "东海路12号", "123", "非危房", "3间",
                "5人", "东山社区", "白云街道", "2024-05-01", "101", "2")));
        assertSent("400002", "{\"id\":\"H1\"}");
        // colorLevel "3" paints tv_xfpd with the yellow colour resource.
        assertEquals(screen.getResources().getColor(R.color.yellow),
                ((ColorDrawable) screen.findViewById(R.id.tv_xfpd).getBackground()).getColor());
        // The first row of ll_structure holds the configuration checkboxes; only entries listed in
        // configurateOption are checked.
        CheckBox ac = (CheckBox) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.ll_structure)).getChildAt(0)).getChildAt(0);
        CheckBox fridge = (CheckBox) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.ll_structure)).getChildAt(0)).getChildAt(1);
        assertEquals("空调 false 冰箱 true", ac.getText() + " " + ac.isChecked() + " " + fridge.getText() + " " + fridge.isChecked());

        // The fire check gets the newest ffihList id, and its address comes from the bean in the
        // launch intent rather than from the fetched house. Mobile and name come from the fetched
        // house, and the code from its orgCode.
        screen.handler_investigation(null);
        Intent check = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityJcheckHouseFireSub.class.getName(), check.getComponent().getClassName());
        assertEquals("F1 H1 东海路 13800000001 王房东 331002001001", String.join(" ", check.getStringExtra("id"), check.getStringExtra("houseId"),
                check.getStringExtra("address"), check.getStringExtra("mobile"), check.getStringExtra("name"), check.getStringExtra("code")));
        // With this answer the people screen receives lgtCheckInNum "0".
        screen.handler_people(null);
        assertEquals("0", shadowOf(screen).getNextStartedActivity().getStringExtra("lgtCheckInNum"));
        // The detail of the last check opens with the same ffihList id.
        screen.handler_investigationdetail(null);
        Intent last = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityJckeckHouseFireDetail.class.getName(), last.getComponent().getClassName());
        assertEquals("F1", last.getStringExtra("id"));
    }

    @Test
    public void detailReadsAFireCodeWithAnEarlierParameterAndReloadsTheLastCheck() throws Exception {
        // ewm is not the first query parameter here, yet only its value is shown, without the
        // "&b=2" that follows.
        backend.answer("400002", "{\"id\":\"H1\",\"houseOwner\":\"王房东\",\"qrcode\":\"http://q?a=1&ewm=123&b=2\","
                + "\"ffihList\":[{\"id\":\"F1\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityJcheckHouseDetail.class)
                .putExtra("data", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        ActivityJcheckHouseDetail screen = Robolectric.buildActivity(ActivityJcheckHouseDetail.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("王房东"));
        assertTrue(Backend.texts(screen).contains("123"));

        // A child screen's save reloads the detail, which now has a newer check.
        backend.answer("400002", "{\"id\":\"H1\",\"houseOwner\":\"李房东\",\"ffihList\":[{\"id\":\"F2\"}]}");
        // Calling onActivityResult directly with 66 makes the detail reload, after which the newer
        // check id F2 is used.
        screen.onActivityResult(66, 66, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("李房东"));
        screen.handler_investigation(null);
        assertEquals("F2", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
    }
}
