/*
 * Drives the landlord login screen under Robolectric against a scripted backend, covering password
 * login, SMS-code login and the input checks that must stop any request. Each test scripts the
 * reply for a request code with backend.answer before calling the screen's handler, then waits for
 * the asynchronous outcome. It then compares the sent body as JSON and checks the user kept in the
 * application and in shared preferences, plus the next activity started. The device id read in
 * launch is the token each login request is expected to carry.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandlordLoginTest {
    @Rule
    public Backend backend = new Backend();

    private LandlordLoginActivity screen;
    /**
     * Read from the same screen the login code runs in, so the expected deviceToken in each sent
     * body is whatever id this device reports.
     */
    private String token;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any handler is called directly with a null view.
        screen = Robolectric.buildActivity(LandlordLoginActivity.class).setup().get();
        token = DeviceUtils.getUniqueId(screen);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void assertSent(String code, String json) {
        // Both sides are parsed to JSON trees, so key order and spacing do not matter; lastRequest
        // gives the latest body sent under that code.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    private void assertLoggedInAndOpened(Class<?> home) {
        // Checks both copies of the login: the in-memory user must have the name, user type 1 and
        // the device token, and the 'user' entry of the 'data' preferences must contain the name.
        UserBean user = BaseApplication.getInstance().getUser_2();
        assertEquals("张三", user.getName());
        assertEquals(1, user.getUserType());
        assertEquals(token, user.getDeviceToken());
        assertTrue(SharedPreferenceUtils.getString(screen, "data", "user", "").contains("张三"));
        // getNextStartedActivity removes the intent it returns, so each launch can be asserted
        // only once.
        assertEquals(home.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void expect(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sending is asynchronous, so the helper blocks until the success toast appears; code login is
     * refused before this has happened.
     */
    private void sendCode() throws Exception {
        backend.answer("100006", "{}");
        screen.onSendCodeEvent(null);
        Backend.waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordLoginSavesTheUserAndOpensTheTabs() throws Exception {
        backend.answer("100001", "{\"id\":\"U1\",\"name\":\"张三\",\"mobile\":\"13800000001\"}");
        type(R.id.et_account, "13800000001");
        type(R.id.et_password, "abc123");

        screen.onAccountLoginEvent(null);
        // The screen finishes once the login reply is handled, so isFinishing marks the end of the
        // round trip.
        Backend.waitUntil(screen::isFinishing);
        // The pwd field is not the typed text, so this expected string pins whatever
        // transformation the screen applies to the password.
        assertSent("100001", "{\"mobile\":\"13800000001\",\"userName\":\"13800000001\","
                + "\"pwd\":\"1d32b961dd97bbe8f69a4d9e69979ec1\",\"deviceToken\":\"" + token + "\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertLoggedInAndOpened(LandlordTabActivity.class);
    }

    @Test
    public void smsLoginSendsACodeThenLogsInAndOpensTheTabs() throws Exception {
        // Toggling via the view tagged "account" switches to the SMS form, which the
        // ll_verify_code visibility confirms.
        screen.onChangeLoginTypeEvent(screen.findViewById(R.id.ll_account).findViewWithTag("account"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_verify_code).getVisibility());
        type(R.id.et_phone, "13800000001");
        sendCode();
        // The code request carries only the mobile and flag "1", with no device token.
        assertSent("100006", "{\"mobile\":\"13800000001\",\"flag\":\"1\"}");
        // After a successful send the button shows a countdown ending in the re-send suffix.
        assertTrue(((TextView) screen.findViewById(R.id.tv_send_code)).getText().toString().endsWith("秒重新发送"));

        backend.answer("100001", "{\"id\":\"U1\",\"name\":\"张三\",\"mobile\":\"13800000001\"}");
        type(R.id.et_verify_code, "246810");
        screen.onVerifyCodeLoginEvent(null);
        Backend.waitUntil(screen::isFinishing);
        // Code login sends the entered code as msg where password login sends pwd.
        assertSent("100001", "{\"mobile\":\"13800000001\",\"userName\":\"13800000001\",\"msg\":\"246810\",\"deviceToken\":\"" + token + "\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertLoggedInAndOpened(LandlordTabActivity.class);
    }

    @Test
    public void checksItsInputAndSendsNothing() throws Exception {
        // Each handler checks in a fixed order: account login wants a phone, then a password; code
        // login refuses before a code is sent; sending wants a phone, then a well-formed one,
        // which the seven-digit number fails.
        screen.onAccountLoginEvent(null);
        expect("请输入手机号");
        type(R.id.et_account, "13800000001");
        screen.onAccountLoginEvent(null);
        expect("请输入密码");
        screen.onVerifyCodeLoginEvent(null);
        expect("请先发送验证码");
        screen.onSendCodeEvent(null);
        expect("请输入账号");
        type(R.id.et_phone, "1380000");
        screen.onSendCodeEvent(null);
        expect("请输入正确的手机号");
        // Neither rejected send reached the backend.
        assertNull(backend.server.lastRequest("100006"));
        type(R.id.et_phone, "13800000001");
        sendCode();
        // Once a code was sent, code login checks the code itself: empty first, then a five-digit
        // code is rejected.
        screen.onVerifyCodeLoginEvent(null);
        expect("请输入验证码");
        type(R.id.et_verify_code, "12345");
        screen.onVerifyCodeLoginEvent(null);
        expect("请输入正确的验证码");
        // No rejected attempt produced a login request.
        assertNull(backend.server.lastRequest("100001"));
    }
}
