/*
 * Checks the tenant-leave detail screen, opened with only a record id. It fetches the record and
 * shows it in fields the user cannot edit, alongside the landlord's masked name and phone. It
 * sends a verification code to the record's phone, but only when the number is present and well
 * formed. launch installs the landlord user and the record reply, taking the record's phone per
 * test.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TenantLeaveDetailTest {
    @Rule
    public Backend backend = new Backend();

    /** Opened the way the tapped "tenant left" notification opens it: the record id under "id". */
    private TenantLeaveDetailActivity launch(String mobile) throws Exception {
        // The logged-in user supplies the landlord name and phone shown on the screen.
        BaseApplication.getInstance().setUser(new Gson().fromJson(
                "{\"userId\":\"L1\",\"name\":\"王房东\",\"mobile\":\"13900000000\"}", UserBean.class));
        // addDate includes a clock time, but the screen shows only its date part.
        backend.answer("400017", "{\"name\":\"张三\",\"idCardValue\":\"330102199001011234\",\"mobile\":\"" + mobile + "\","
                + "\"address\":\"幸福路1号\",\"roomNum\":\"302\",\"price\":\"800\",\"addDate\":\"2024-05-01 08:00:00\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TenantLeaveDetailActivity.class);
        intent.putExtra("id", "T5");
        TenantLeaveDetailActivity screen = Robolectric.buildActivity(TenantLeaveDetailActivity.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("幸福路1号"));
        return screen;
    }

    @Test
    public void showsTheLeaveRecordAndSendsACodeToItsPhone() throws Exception {
        TenantLeaveDetailActivity screen = launch("13800000001");

        // The detail request sends just the id taken from the intent.
        assertEquals(JsonParser.parseString("{\"id\":\"T5\"}"), JsonParser.parseString(backend.server.lastRequest("400017").data));
        // The landlord's three-character name shows as its first character plus two asterisks, and
        // the price is formatted per month.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("详细信息", "￥800/月",
                "租客离开时间:2024-05-01", "张三", "330102199001011234", "13800000001", "302",
                "房东姓名：王**", "房东电话：13900000000")));
        // Record fields are display-only.
        assertFalse(screen.findViewById(R.id.edit_name).isEnabled());

        backend.answer("100013", "\"\"");
        screen.onSendCodeEvent(screen.findViewById(R.id.btn_send_code));
        Backend.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is sent to the record's phone as shown in the mobile field.
        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\"}"), JsonParser.parseString(backend.server.lastRequest("100013").data));
        // After a successful send the button is disabled.
        assertFalse(screen.findViewById(R.id.btn_send_code).isEnabled());
    }

    @Test
    public void noCodeIsSentToAMissingOrMalformedPhone() throws Exception {
        // An empty phone fails the first check before any format check.
        TenantLeaveDetailActivity screen = launch("");
        TextView send = (TextView) screen.findViewById(R.id.btn_send_code);
        screen.onSendCodeEvent(send);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edit_mobile)).setText("1380000");
        // A seven-digit number fails the format check.
        screen.onSendCodeEvent(send);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt reached the backend.
        assertNull(backend.server.lastRequest("100013"));
    }
}
