/*
 * Each flow types into the screen's fields and calls its event handler directly, while Backend
 * answers by request code. The landlord test sends a code on 100006 and waits for the countdown on
 * the send button. It then submits on 100008. The tenant screen receives its code and mobile as
 * intent extras and submits on 100015. The validation tests walk the messages in the order each
 * screen checks them and end with no request sent.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * Resetting a forgotten password: the landlord's ResetPWDActivity (code by SMS, then the new password) and the
 * tenant's second step TenantFindPassActivity2 (the code comes from step one). Both send MD5(mobile + password).
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {
    /** MD5 of "13800000001" + "new456". */
    private static final String MD5_PWD = "c9841a4ab7da89155f665b5ab37a700a";

    @Rule
    public Backend backend = new Backend();

    /**
     * Puts the text straight into the EditText found by id; no key events are fired.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void landlordGetsACodeThenResetsThePassword() throws Exception {
        backend.answer("100006", "{}");
        backend.answer("100008", "{}");
        ResetPWDActivity screen = Robolectric.buildActivity(ResetPWDActivity.class).setup().get();

        type(screen, R.id.et_phone, "13800000001");
        screen.onSendCodeEvent(null);
        Backend.waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Flag "1" here, where registration sends "0" on the same code.
        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\",\"flag\":\"1\"}"),
                JsonParser.parseString(backend.server.lastRequest("100006").data));
        TextView sendCode = (TextView) screen.findViewById(R.id.tv_send_code);
        // After a successful send the button text counts down and ends with 秒重新发送. It is polled
        // because the countdown runs on a timer.
        Backend.waitUntil(() -> sendCode.getText().toString().endsWith("秒重新发送"));

        type(screen, R.id.et_verify_code, "123456");
        type(screen, R.id.et_new_pwd, "new456");
        type(screen, R.id.et_confirm_pwd, "new456");
        screen.onRegisterEvent(null);
        Backend.waitUntil(screen::isFinishing);

        // The hash goes out twice, as pwd and newPwd, with the typed code as msg.
        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\",\"pwd\":\"" + MD5_PWD + "\",\"newPwd\":\""
                + MD5_PWD + "\",\"msg\":\"123456\"}"), JsonParser.parseString(backend.server.lastRequest("100008").data));
        assertEquals("重置密码成功，请登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landlordInputIsCheckedBeforeSending() throws Exception {
        backend.answer("100006", "{}");
        ResetPWDActivity screen = Robolectric.buildActivity(ResetPWDActivity.class).setup().get();

        // Ten digits fails the phone check before any code is requested.
        type(screen, R.id.et_phone, "1380000000");
        screen.onSendCodeEvent(null);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(backend.server.lastRequest("100006"));
        // Submitting before a code was sent is refused before the other fields are looked at.
        screen.onRegisterEvent(null);
        assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_phone, "13800000001");
        screen.onSendCodeEvent(null);
        Backend.waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once a code has been sent, the checks run in order: a six-digit code, then a new
        // password of at least six characters, then a matching confirmation.
        type(screen, R.id.et_verify_code, "12345");
        screen.onRegisterEvent(null);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_verify_code, "123456");
        type(screen, R.id.et_new_pwd, "new45");
        screen.onRegisterEvent(null);
        assertEquals("请输入6位及以上的新密码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_new_pwd, "new456");
        type(screen, R.id.et_confirm_pwd, "new457");
        screen.onRegisterEvent(null);
        assertEquals("两次密码输入不正确", ShadowToast.getTextOfLatestToast());

        assertNull(backend.server.lastRequest("100008"));
    }

    /**
     * The verification code and mobile come in as extras and must be the msg and mobile sent with
     * the new password.
     */
    private TenantFindPassActivity2 launchTenantStep2() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TenantFindPassActivity2.class);
        intent.putExtra("ver_code", "654321");
        intent.putExtra("mobile", "13800000001");
        return Robolectric.buildActivity(TenantFindPassActivity2.class, intent).setup().get();
    }

    @Test
    public void tenantSetsTheNewPasswordAndStepOneIsTold() throws Exception {
        backend.answer("100015", "{}");
        TenantFindPassActivity2 screen = launchTenantStep2();

        type(screen, R.id.edit_pass, "new456");
        type(screen, R.id.edit_confirm_pass, "new456");
        screen.onNextEvent(null);
        Backend.waitUntil(screen::isFinishing);

        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\",\"pwd\":\"" + MD5_PWD + "\",\"newPwd\":\""
                + MD5_PWD + "\",\"msg\":\"654321\"}"), JsonParser.parseString(backend.server.lastRequest("100015").data));
        // Step two finishes with RESULT_OK, which is how the screen that started it learns of the
        // change.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenantInputIsCheckedBeforeSending() {
        TenantFindPassActivity2 screen = launchTenantStep2();
        // The screen's title must read 忘记密码.
        assertTrue(Backend.texts(screen).contains("忘记密码"));

        // Empty new password first, then an empty confirmation, then a mismatch, each with its own
        // message.
        screen.onNextEvent(null);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_pass, "new456");
        screen.onNextEvent(null);
        assertEquals("请输入确认新密码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_confirm_pass, "new457");
        screen.onNextEvent(null);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        assertNull(backend.server.lastRequest("100015"));
    }
}
