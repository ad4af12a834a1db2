/*
 * Covers the overseas login screen. It checks a verification code request with the mobile, and a
 * login with mobile and code that stores the returned guid and finishes with RESULT_OK. It also
 * checks the input rules that stop both requests and the stopping of the screen's code timer. Each
 * test keeps its screen in a field so the @After method can cancel that timer.
 */
package com.zendetra.landlordmanage.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class CrjLoginTest {
    @Rule
    public Backend backend = new Backend();

    private ActivityCrjLogin screen;

    /** The screens opened here are never destroyed, so their code timer (a thread) would keep ticking into later tests' set-up. */
    @After
    public void stopTheCodeTimer() {
        ((Timer) ReflectionHelpers.getField(screen, "timer")).cancel();
    }

    @Test
    public void asksForACodeThenLogsInAndKeepsTheUserGuid() throws Exception {
        // Both answers are JSON strings: the code answer's text becomes the toast, and the login
        // answer's text becomes the stored guid.
        backend.answer("get_mobile_code", "\"验证码已发送\"");
        backend.answer("user_login", "\"GUID-1\"");
        screen = Robolectric.buildActivity(ActivityCrjLogin.class).setup().get();

        ((EditText) screen.findViewById(R.id.et_mobile)).setText("13800000001");
        screen.handler_code(screen.findViewById(R.id.tv_code));
        Backend.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\"}"), JsonParser.parseString(backend.server.lastRequest("get_mobile_code").data));

        ((EditText) screen.findViewById(R.id.et_code)).setText("123456");
        screen.handle_login(null);
        // Finishing shows that the login answer was handled.
        Backend.waitUntil(screen::isFinishing);

        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\",\"code\":\"123456\"}"), JsonParser.parseString(backend.server.lastRequest("user_login").data));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The guid is kept in the tzgacrj preferences under userGuid.
        assertEquals("GUID-1", RuntimeEnvironment.getApplication().getSharedPreferences("tzgacrj", Context.MODE_PRIVATE).getString("userGuid", null));
    }

    @Test
    public void checksMobileAndCodeAndSendsNothing() {
        screen = Robolectric.buildActivity(ActivityCrjLogin.class).setup().get();
        EditText mobile = (EditText) screen.findViewById(R.id.et_mobile);

        screen.handle_login(null);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        screen.handler_code(null);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Seven digits pass the empty check but fail the format check of handler_code.
        mobile.setText("1380000");
        screen.handler_code(null);
        assertEquals("请输入手机号格式错误", ShadowToast.getTextOfLatestToast());
        // With that same short number, login reports the missing code, so only handler_code is
        // seen rejecting the format here.
        screen.handle_login(null);
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());

        // None of these checks let a request through.
        assertNull(backend.server.lastRequest("get_mobile_code"));
        assertNull(backend.server.lastRequest("user_login"));
    }

    @Test
    public void closingTheScreenStopsItsCodeTimer() {
        // The full lifecycle down to destroy runs before the timer is read.
        screen = Robolectric.buildActivity(ActivityCrjLogin.class).setup().pause().stop().destroy().get();
        Timer timer = ReflectionHelpers.getField(screen, "timer");
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
        // destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }
}
