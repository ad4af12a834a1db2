/*
 * Covers registration: sending a code, registering with it, and handing off to the authentication
 * screen, whose result then closes registration. sendCode is the shared first step. It answers
 * request 100006, types a phone number and waits for the success toast, so later calls to
 * onRegisterEvent find a code already sent. The second test walks the validation messages in the
 * order the screen checks them and confirms that neither request goes out for bad input.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Returns only after the success toast shows, which the register step depends on. The 100006
     * answer is set before launch, so the request is answered whenever it is sent.
     */
    private RegisterActivity sendCode() throws Exception {
        backend.answer("100006", "{}");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.et_phone, "13800000001");
        screen.onSendCodeEvent(null);
        Backend.waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads only the latest toast, so each call must come right after the action whose message it
     * checks.
     */
    private static void expect(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersThenHandsTheUserToAuthenticationAndPassesItsResultBack() throws Exception {
        RegisterActivity screen = sendCode();
        // The register screen sends flag "0" with the mobile, while the reset screen in
        // ResetPwdTest sends "1" on the same request code.
        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\",\"flag\":\"0\"}"),
                JsonParser.parseString(backend.server.lastRequest("100006").data));
        // The id in this answer must be carried into the user handed to authentication.
        backend.answer("100007", "{\"id\":\"U9\",\"mobile\":\"13800000001\"}");
        type(screen, R.id.et_verify_code, "135790");

        screen.onRegisterEvent(null);
        // The authentication screen is started for a result only after the 100007 answer arrives,
        // so the test waits for it to appear.
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // The typed code is sent under the key msg, alongside the mobile.
        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\",\"msg\":\"135790\"}"),
                JsonParser.parseString(backend.server.lastRequest("100007").data));
        IntentForResult auth = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), auth.intent.getComponent().getClassName());
        assertEquals(1, auth.requestCode);
        assertEquals("U9", ((UserBean) auth.intent.getSerializableExtra("USER")).getId());
        assertTrue(auth.intent.getBooleanExtra("FORM_REGISTER", false));

        // Passing RESULT_OK back for request code 1 must finish registration and hand RESULT_OK on
        // to registration's own caller.
        shadowOf(screen).receiveResult(auth.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void checksItsInputAndSendsNothing() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Registering before any code was sent is refused first, before any field is checked.
        screen.onRegisterEvent(null);
        expect("请先发送验证码");
        screen.onSendCodeEvent(null);
        expect("请输入手机号");
        // Ten digits, one short of a full mobile number.
        type(screen, R.id.et_phone, "1380000000");
        screen.onSendCodeEvent(null);
        expect("请输入正确的手机号");
        assertNull(backend.server.lastRequest("100006"));

        screen = sendCode();
        screen.onRegisterEvent(null);
        expect("请输入验证码");
        // Five digits is rejected; the code typed in the main test has six.
        type(screen, R.id.et_verify_code, "13579");
        screen.onRegisterEvent(null);
        expect("请输入正确的验证码");
        // The phone number is checked again when registering, so changing it after the code was
        // sent is caught.
        type(screen, R.id.et_phone, "138");
        screen.onRegisterEvent(null);
        expect("请输入正确的手机号");
        assertNull(backend.server.lastRequest("100007"));
    }
}
