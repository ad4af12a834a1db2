/*
 * Checks BindPhoneNumActivity, which binds a mobile number for the user passed as USER through
 * request 100004. A valid 11-digit number is sent, and the screen then finishes with result code 1
 * and a success toast. Blank or short input only raises a toast and sends nothing.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumTest {
    @Rule
    public Backend backend = new Backend();

    private BindPhoneNumActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneNumActivity.class);
        // The user has userId U1, yet the 100004 body holds only the mobile.
        intent.putExtra("USER", new Gson().fromJson("{\"userId\":\"U1\",\"name\":\"李雷\"}", UserBean.class));
        return Robolectric.buildActivity(BindPhoneNumActivity.class, intent).setup().get();
    }

    @Test
    public void bindsTheNumberAndReportsSuccessToTheCaller() throws Exception {
        backend.answer("100004", "{}");
        BindPhoneNumActivity screen = launch();

        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
        screen.onSubmitEvent(null);
        // Returns once the screen finishes after handling the stubbed answer.
        Backend.waitUntil(screen::isFinishing);

        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\"}"),
                JsonParser.parseString(backend.server.lastRequest("100004").data));
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankOrShortNumberIsNotSent() {
        BindPhoneNumActivity screen = launch();
        EditText phone = (EditText) screen.findViewById(R.id.et_phone);

        // Spaces alone count as empty and get the 请输入手机号 toast, not the format one.
        phone.setText("  ");
        screen.onSubmitEvent(null);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits, one short of a mobile number, get past the blank check but fail the format
        // check.
        phone.setText("1380000000");
        screen.onSubmitEvent(null);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        assertNull(backend.server.lastRequest("100004"));
    }
}
