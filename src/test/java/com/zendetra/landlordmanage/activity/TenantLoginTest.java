/*
 * Robolectric tests drive the tenant login screen against the Backend rule, where each test
 * registers a reply per request code before the action that sends it. Every flow starts from the
 * login activity built in launch. Code-based flows pass through a phone screen checked by next,
 * and the code screen is then built by hand from the intent it captured. assertLoggedIn checks the
 * shared ending: the user held by the application, the stored JSON, the opened tab screen and
 * RESULT_OK. Results are then handed back up the chain by hand, because the shadows only record
 * started activities and never run them.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Tenant password login, code login, registration and find-password step 1, each ending in the code screen. */
@RunWith(RobolectricTestRunner.class)
public class TenantLoginTest {
    /**
     * Reply to both login and register. It has userId but no userType or deviceToken, so the 2 and
     * the device id that assertLoggedIn expects must be filled in by the app.
     */
    private static final String USER = "{\"userId\":\"U1\",\"name\":\"李四\",\"mobile\":\"13800000001\"}";

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh Backend. Its server
     * records every request, which lastRequest and getRequests read back.
     */
    @Rule
    public Backend backend = new Backend();

    private TenantLoginPWDActivity login;

    @Before
    public void launch() {
        // setup runs create, start and resume, so the views exist before any test types into them.
        login = Robolectric.buildActivity(TenantLoginPWDActivity.class).setup().get();
    }

    /**
     * Started activities are only recorded by the shadow, never launched. open builds the target
     * from the recorded intent so its extras reach it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Parsed JSON trees are compared, so key order and spacing in the sent body do not matter.
     */
    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    /** Types the phone (a 10-digit one first: Next stays off), taps Next and returns the code screen it opens. */
    private IntentForResult next(Activity screen, String json) throws Exception {
        View next = screen.findViewById(R.id.btn_next);
        // Ten digits, one short of a full number, so Next must still be disabled.
        type(screen, R.id.edit_phone, "1380000000");
        assertFalse(next.isEnabled());
        type(screen, R.id.edit_phone, "13800000001");
        assertTrue(next.isEnabled());
        next.performClick();
        // The send-code reply arrives asynchronously, so this polls. peek leaves the recorded
        // intent in place for getNextStartedActivityForResult below.
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // The code must have been requested before the code screen opens.
        assertSent("100013", json);
        IntentForResult code = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TenantLoginVerifyCodeActivity.class.getName(), code.intent.getComponent().getClassName());
        // The code screen is started for result, so the phone screen gets the outcome that is fed
        // back later with receiveResult.
        assertEquals(1, code.requestCode);
        return code;
    }

    private static void assertLoggedIn(Activity screen) throws Exception {
        // Finishing marks that the asynchronous login reply was handled; the checks below depend
        // on it.
        Backend.waitUntil(screen::isFinishing);
        UserBean user = BaseApplication.getInstance().getUser_2();
        // Three fields are compared in one list: the id from USER, plus the user type and the
        // device id set by the app.
        assertEquals(Arrays.asList("U1", 2, DeviceUtils.getUniqueId(screen)), Arrays.asList(user.getUserId(), user.getUserType(), user.getDeviceToken()));
        // The whole user is stored as Gson JSON under key "user" in preferences "data", so the
        // stored text must equal the serialised object.
        assertEquals(new Gson().toJson(user), SharedPreferenceUtils.getString(screen, "data", "user", ""));
        assertEquals(TenantTabActivity2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // RESULT_OK lets the screen that started this one for result close as well.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void passwordLoginSavesTheTenantAndOpensTheTenantTabs() throws Exception {
        backend.answer("100011", USER);
        type(login, R.id.edit_phone, "13800000001");
        type(login, R.id.edit_pass, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        assertLoggedIn(login);
        // userName is the phone number. pwd is not the typed "abc123" but the string the screen
        // derives from it.
        assertSent("100011", "{\"userName\":\"13800000001\",\"pwd\":\"1d32b961dd97bbe8f69a4d9e69979ec1\"}");
    }

    @Test
    public void passwordLoginChecksItsInputAndSendsNothing() {
        View button = login.findViewById(R.id.btn_login);
        // The handler is called directly with a null view, because the button is disabled until
        // both fields hold text (see the check below).
        login.onLoginEvent(null);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_phone, "13800000001");
        assertFalse(button.isEnabled());
        login.onLoginEvent(null);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Neither failed check may reach the server.
        assertNull(backend.server.lastRequest("100011"));
    }

    @Test
    public void codeLoginSendsACodeResendsItLogsInWithItAndPassesSuccessBack() throws Exception {
        // One reply serves both the first send and the resend.
        backend.answer("100013", "{}");
        login.onVerifyCodeLoginEvent(null);
        IntentForResult toSend = shadowOf(login).getNextStartedActivityForResult();
        TenantLoginSendCodeActivity send = open(TenantLoginSendCodeActivity.class, toSend.intent);
        IntentForResult toCode = next(send, "{\"mobile\":\"13800000001\",\"flag\":\"1\"}");

        TenantLoginVerifyCodeActivity code = open(TenantLoginVerifyCodeActivity.class, toCode.intent);
        // Moving 61 s of main-looper time lets the resend countdown run out, so the button can be
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TextView resend = code.findViewById(R.id.btn_resend);
        resend.performClick();
        // A label ending in "s" shows the countdown restarted, which happens once the resend has
        // been handled.
        Backend.waitUntil(() -> resend.getText().toString().endsWith("s"));
        assertSent("100013", "{\"mobile\":\"13800000001\",\"flag\":\"1\"}");
        backend.error("100011", "验证码错误");
        // Five digits send nothing; the login fires by itself at six digits, with no tap.
        type(code, R.id.edit_code, "12345");
        assertNull(backend.server.lastRequest("100011"));
        type(code, R.id.edit_code, "123456");
        Backend.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code clears the field so a new one can be typed.
        assertEquals("", ((EditText) code.findViewById(R.id.edit_code)).getText().toString());
        backend.answer("100011", USER);
        type(code, R.id.edit_code, "246810");
        assertLoggedIn(code);
        // Code login sends mobile and msg instead of userName and pwd, under the same request code
        // as password login.
        assertSent("100011", "{\"mobile\":\"13800000001\",\"msg\":\"246810\"}");

        // Results go back up the chain by hand: the phone screen finishes on RESULT_OK, then the
        // login screen finishes on the phone screen's result and reports RESULT_OK itself.
        shadowOf(send).receiveResult(toCode.intent, Activity.RESULT_OK, null);
        shadowOf(login).receiveResult(toSend.intent, Activity.RESULT_OK, null);
        assertTrue(send.isFinishing() && login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerSendsACodeAndTheCodeRegistersTheTenant() throws Exception {
        backend.answer("100013", "{}");
        backend.answer("100014", USER);
        login.onRegisterEvent(null);
        IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        TenantRegisterActivity register = open(TenantRegisterActivity.class, toRegister.intent);
        // Registration's send request has no flag, unlike code login ("1") and find-password
        // ("2").
        IntentForResult toCode = next(register, "{\"mobile\":\"13800000001\"}");

        TenantLoginVerifyCodeActivity code = open(TenantLoginVerifyCodeActivity.class, toCode.intent);
        type(code, R.id.edit_code, "135790");
        assertLoggedIn(code);
        // Registration sends 100014 with the same mobile and msg shape as code login.
        assertSent("100014", "{\"mobile\":\"13800000001\",\"msg\":\"135790\"}");
        shadowOf(register).receiveResult(toCode.intent, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    }

    @Test
    public void findPasswordSendsACodeThatCanBeResentAndOpensStep2() throws Exception {
        backend.answer("100013", "{}");
        login.onRightMenuEvent(null);
        TenantFindPassActivity1 find = open(TenantFindPassActivity1.class, shadowOf(login).getNextStartedActivityForResult().intent);
        // Backend.texts collects the screen's texts, so this checks the shared phone layout shows
        // the find-password title.
        assertTrue(Backend.texts(find).contains("忘记密码"));
        IntentForResult toCode = next(find, "{\"mobile\":\"13800000001\",\"flag\":\"2\"}");

        TenantLoginVerifyCodeActivity code = open(TenantLoginVerifyCodeActivity.class, toCode.intent);
        TextView resend = code.findViewById(R.id.btn_resend);
        // Resend stays disabled while the 60-second countdown runs.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        int sent = backend.server.getRequests().size();
        resend.performClick();
        Backend.waitUntil(() -> resend.getText().toString().endsWith("s"));
        // The resend adds exactly one request.
        assertEquals(sent + 1, backend.server.getRequests().size());
        assertSent("100013", "{\"mobile\":\"13800000001\",\"flag\":\"2\"}");

        type(code, R.id.edit_code, "135790");
        // With flag "2", six digits do not log in; they open step 2, carrying the code and phone
        // as the extras ver_code and mobile.
        IntentForResult step2 = shadowOf(code).getNextStartedActivityForResult();
        assertEquals(TenantFindPassActivity2.class.getName(), step2.intent.getComponent().getClassName());
        assertEquals(Arrays.asList("135790", "13800000001"), Arrays.asList(step2.intent.getStringExtra("ver_code"), step2.intent.getStringExtra("mobile")));
        // back on the code screen leaves the phone screen open for another try; a changed password closes it
        shadowOf(find).receiveResult(toCode.intent, Activity.RESULT_CANCELED, null);
        assertFalse(find.isFinishing());
        shadowOf(find).receiveResult(toCode.intent, Activity.RESULT_OK, null);
        assertTrue(find.isFinishing());
    }
}
