/*
 * Drives the two password-change screens by filling the old, new and confirm fields and calling
 * handler_submit, while the Backend rule fakes server answers per request code. loginAs stores a
 * user whose userType decides which request the landlord screen sends. Type 1 goes out as 100002;
 * another type goes out as 100012, the same code the tenant screen uses. Success means the screen
 * finishes with a 修改成功 toast and sends the exact JSON body expected. Each failed input check must
 * show its toast and send nothing.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

/** 密码修改: the landlord's PwdChangeActivity and the tenant's TenantPwdChangeActivity (opened from settings). */
@RunWith(RobolectricTestRunner.class)
public class PwdChangeTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Sets all three fields on every call, so each step of a validation test starts from a known
     * full state rather than from leftovers of the step before.
     */
    private static void fill(Activity screen, String oldPwd, String newPwd, String confirm) {
        ((EditText) screen.findViewById(R.id.et_oldpwd)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.et_newpwd)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(confirm);
    }

    /**
     * The user is built from JSON, so only userType and id are set and every other field keeps its
     * Gson default.
     */
    private static void loginAs(int userType) {
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userType\":" + userType + ",\"id\":\"U1\"}", UserBean.class));
    }

    @Test
    public void landlordChangesThePasswordAndTheScreenCloses() throws Exception {
        loginAs(1);
        // An empty JSON object is enough of an answer for the screen to treat the change as done.
        backend.answer("100002", "{}");
        PwdChangeActivity screen = Robolectric.buildActivity(PwdChangeActivity.class).setup().get();

        fill(screen, "old123", "new456", "new456");
        screen.handler_submit(null);
        // The answer comes back asynchronously, so the test polls until the activity finishes
        // instead of asserting straight away.
        Backend.waitUntil(screen::isFinishing);

        // Compared as parsed JSON, so key order and spacing do not matter. The body holds the old
        // password, and the new one twice under pwd and newPwd, as typed.
        assertEquals(JsonParser.parseString("{\"oldPwd\":\"old123\",\"pwd\":\"new456\",\"newPwd\":\"new456\"}"),
                JsonParser.parseString(backend.server.lastRequest("100002").data));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUserTypeUsesTheTenantRequestAndShowsItsError() throws Exception {
        loginAs(2);
        // The server's error message must reach the user as the toast text.
        backend.error("100012", "旧密码错误");
        PwdChangeActivity screen = Robolectric.buildActivity(PwdChangeActivity.class).setup().get();

        fill(screen, "old123", "new456", "new456");
        screen.handler_submit(null);
        Backend.waitUntil(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Nothing went out on the landlord code, and the screen stays open after the error.
        assertNull(backend.server.lastRequest("100002"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void landlordInputIsCheckedBeforeSending() {
        loginAs(1);
        PwdChangeActivity screen = Robolectric.buildActivity(PwdChangeActivity.class).setup().get();

        // A lone space must be rejected as a missing old password.
        fill(screen, " ", "new456", "new456");
        screen.handler_submit(null);
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        fill(screen, "old123", "", "new456");
        screen.handler_submit(null);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        // Five characters is one short of the six-character minimum.
        fill(screen, "old123", "new45", "new45");
        screen.handler_submit(null);
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        // Both passwords are long enough but differ in the last character, so only the match check
        // can fail.
        fill(screen, "old123", "new456", "new457");
        screen.handler_submit(null);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        // None of the failed checks may have sent anything on either code.
        assertNull(backend.server.lastRequest("100002"));
        assertNull(backend.server.lastRequest("100012"));
    }

    @Test
    public void tenantChangesThePasswordAndTheScreenCloses() throws Exception {
        // The tenant screen is opened without loginAs and still sends on 100012.
        backend.answer("100012", "{}");
        TenantPwdChangeActivity screen = Robolectric.buildActivity(TenantPwdChangeActivity.class).setup().get();

        fill(screen, "old123", "new456", "new456");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);

        assertEquals(JsonParser.parseString("{\"oldPwd\":\"old123\",\"pwd\":\"new456\",\"newPwd\":\"new456\"}"),
                JsonParser.parseString(backend.server.lastRequest("100012").data));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenantInputIsCheckedBeforeSending() {
        TenantPwdChangeActivity screen = Robolectric.buildActivity(TenantPwdChangeActivity.class).setup().get();

        // The tenant screen refuses an empty confirm field first.
        fill(screen, "old123", "new456", "");
        screen.handler_submit(null);
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        // The new password here is valid, so the length toast for new45 shows that the confirm
        // field's length is checked before the two passwords are compared.
        fill(screen, "old123", "new456", "new45");
        screen.handler_submit(null);
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        fill(screen, "old123", "new456", "new457");
        screen.handler_submit(null);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        assertNull(backend.server.lastRequest("100012"));
    }
}
