/*
 * Tests `ActivityHouseOwnerDetail`, which loads one resident by the `id` extra (400006) and the
 * house's rooms by the `houseId` extra (400101). It shows the resident in editable fields and
 * saves edits with 600009. The saved body mixes the loaded record, the edited fields and the
 * `userid` and `orgid` read from the `userinfo` preferences. The screen finishes after a
 * successful save. Invalid input is stopped by a toast before any request is made.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HouseOwnerDetailTest {
    @Rule
    public Backend backend = new Backend();

    private ActivityHouseOwnerDetail launch() throws Exception {
        // These preference values must be written before the screen starts. They come back in the
        // save request as `addUser` and `addOrgId`.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putString("userid", "U1").putString("orgid", "O1").commit();
        // The resident uses code values: `sex` `0` and `national` `01`. The showsTheLandlord test
        // expects them shown as `男` and `汉`. Its `roomId` matches the single room in the 400101
        // answer.
        backend.answer("400006", "{\"id\":\"P1\",\"roomId\":\"R1\",\"name\":\"李四\",\"sex\":\"0\",\"national\":\"01\","
                + "\"birthDay\":\"1970-01-01 00:00:00\",\"homeAddress\":\"杭州市\",\"idCardValue\":\"330102197001011234\","
                + "\"mobile\":\"13900000000\",\"peopleNum\":\"3\",\"checkinDate\":\"2024-05-01 08:00:00\",\"addDate\":\"2024-05-02 09:00:00\"}");
        backend.answer("400101", "[{\"id\":\"R1\",\"roomNum\":\"302\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHouseOwnerDetail.class);
        intent.putExtra("id", "P1");
        intent.putExtra("roomId", "R1");
        intent.putExtra("roomNum", "302");
        intent.putExtra("houseId", "H1");
        ActivityHouseOwnerDetail screen = Robolectric.buildActivity(ActivityHouseOwnerDetail.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("李四"));
        return screen;
    }

    @Test
    public void showsTheLandlordAndSavesTheChanges() throws Exception {
        backend.answer("600009", "\"\"");
        ActivityHouseOwnerDetail screen = launch();
        // Passing the collected texts as the message prints what was on screen if the check fails.
        // `birthDay` and `checkinDate` show as dates only, while `addDate` keeps its time.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("302", "男", "汉", "1970-01-01",
                "杭州市", "330102197001011234", "13900000000", "3", "2024-05-01", "2024-05-02 09:00:00")));
        assertFalse(Backend.texts(screen).contains("入住类型"));
        assertEquals("P1", JsonParser.parseString(backend.server.lastRequest("400006").data).getAsJsonObject().get("id").getAsString());
        assertEquals("H1", JsonParser.parseString(backend.server.lastRequest("400101").data).getAsJsonObject().get("houseId").getAsString());

        ((EditText) screen.findViewById(R.id.et_name)).setText("李四四");
        ((EditText) screen.findViewById(R.id.et_mobile)).setText("13900000009");
        // The submit handler is called directly with a null view.
        screen.handler_submit(null);

        Backend.waitUntil(screen::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("600009").data).getAsJsonObject();
        assertEquals("P1", sent.get("id").getAsString());
        assertEquals("R1", sent.get("roomId").getAsString());
        assertEquals("李四四", sent.get("name").getAsString());
        assertEquals("13900000009", sent.get("mobile").getAsString());
        // The id card was not edited but is still sent, under the key `idCard`, together with the
        // record's `id` and `roomId`.
        assertEquals("330102197001011234", sent.get("idCard").getAsString());
        assertEquals("U1", sent.get("addUser").getAsString());
        assertEquals("O1", sent.get("addOrgId").getAsString());
    }

    @Test
    public void submitChecksNameMobileAndIdCardAndSendsNothing() throws Exception {
        ActivityHouseOwnerDetail screen = launch();
        EditText name = (EditText) screen.findViewById(R.id.et_name);
        EditText mobile = (EditText) screen.findViewById(R.id.et_mobile);
        EditText idcard = (EditText) screen.findViewById(R.id.et_idcard);

        // A name of one space counts as empty.
        name.setText(" ");
        screen.handler_submit(null);
        assertEquals("请输入名字！", ShadowToast.getTextOfLatestToast());

        name.setText("李四");
        // The mobile has 14 digits and is rejected for length.
        mobile.setText("13900000000123");
        screen.handler_submit(null);
        assertEquals("入住人联系电话过长", ShadowToast.getTextOfLatestToast());

        mobile.setText("13900000000");
        // This id card differs from the loaded, accepted one only in its last character, and it is
        // rejected.
        idcard.setText("330102197001011236");
        screen.handler_submit(null);
        assertEquals("身份证号码错误！", ShadowToast.getTextOfLatestToast());

        // The pause lets a save request reach the stub server if one was sent. No request was
        // made, and the screen stays open.
        Thread.sleep(300);
        assertNull(backend.server.lastRequest("600009"));
        assertFalse(screen.isFinishing());
    }
}
