/*
 * Drives AuthenticationActivity under Robolectric against the Backend rule's stub server, in two
 * modes: right after registration and from the home screen. Each test uses launch to put a user
 * built from JSON into both the application and the intent. Some tests then fill the form and
 * answer request 100005 through submit, and all of them check the request body, the toast, the
 * stored user, the result code or the next activity. submit returns only once the screen is
 * finishing, so every assertion after it sees the finished state.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    /**
     * The ID number typed in each successful submit; the stubbed 100005 answer returns it
     * unchanged.
     */
    private static final String ID_CARD = "11010519491231002X";

    @Rule
    public Backend backend = new Backend();

    /** Opened as RegisterActivity (fromRegister) or the home's "需要实名认证" dialog opens it. */
    private AuthenticationActivity launch(String userJson, boolean fromRegister) {
        // The same UserBean instance goes into the application and into the USER extra, so the
        // screen finds the user either way.
        UserBean user = new Gson().fromJson(userJson, UserBean.class);
        BaseApplication.getInstance().setUser(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class);
        intent.putExtra("USER", user);
        // FORM_REGISTER is left out entirely, not set to false, when the screen is opened from the
        // home.
        if (fromRegister) {
            intent.putExtra("FORM_REGISTER", true);
        }
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be found and edited.
        return Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * No phone is typed here: both callers launch with a user whose mobile is 13800000001, and
     * that number is what the request carries.
     */
    private void submit(AuthenticationActivity screen) throws Exception {
        backend.answer("100005", "{\"id\":\"P1\",\"name\":\"李梅\",\"idCard\":\"" + ID_CARD + "\",\"mobile\":\"13800000001\"}");
        type(screen, R.id.et_id_card, ID_CARD);
        type(screen, R.id.et_name, "李梅");
        screen.onSubmitEvent(null);
        // Blocks until the screen finishes, which happens after the stubbed 100005 answer is
        // handled.
        Backend.waitUntil(screen::isFinishing);
    }

    @Test
    public void afterRegistrationVerifiesTheUserAndOpensTheTabs() throws Exception {
        AuthenticationActivity screen = launch("{\"id\":\"U9\",\"mobile\":\"13800000001\",\"deviceToken\":\"T1\"}", true);
        // In the registration flow the phone field is disabled, so the number comes from the
        // registered user.
        assertFalse(screen.findViewById(R.id.et_phone).isEnabled());

        submit(screen);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("1949-12-31", "女", "13800000001")));
        // userId is the user's id U9 here because the launch JSON has no userId field.
        assertEquals(JsonParser.parseString("{\"name\":\"李梅\",\"idCard\":\"" + ID_CARD + "\",\"mobile\":\"13800000001\",\"userId\":\"U9\"}"),
                JsonParser.parseString(backend.server.lastRequest("100005").data));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The stored user keeps the deviceToken T1 from the launch user even though the 100005
        // answer has none, and gets userType 1.
        UserBean user = BaseApplication.getInstance().getUser_2();
        assertEquals("李梅", user.getName());
        assertEquals("T1", user.getDeviceToken());
        assertEquals(1, user.getUserType());
        assertTrue(SharedPreferenceUtils.getString(screen, "data", "user", "").contains("李梅"));
        assertEquals(LandlordTabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void fromTheHomeReturnsResultOneAndOpensNothing() throws Exception {
        AuthenticationActivity screen = launch("{\"id\":\"U9\",\"userId\":\"U7\",\"mobile\":\"13800000001\"}", false);

        submit(screen);
        // With both id U9 and userId U7 on the user, U7 is what goes out as userId.
        assertEquals("U7", JsonParser.parseString(backend.server.lastRequest("100005").data).getAsJsonObject().get("userId").getAsString());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // From the home the result code is 1, not RESULT_OK, and no tab screen is started.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void checksItsInputAndSendsNothing() throws Exception {
        AuthenticationActivity screen = launch("{\"id\":\"U9\"}", true);
        // Each row holds an ID number, a name, a phone and the expected toast; each row gets past
        // one more check than the row before. The second ID differs from ID_CARD only in its last
        // character.
        String[][] steps = {
                {"", "", "", "请输入身份证号码"},
                {"110105194912310021", "", "", "身份证输入有误"},
                {ID_CARD, "", "", "请输入姓名"},
                {ID_CARD, "李梅", "", "请输入手机号码"},
                {ID_CARD, "李梅", "1380000000", "请输入正确的手机号码"},
        };
        // All rows run on the same screen without relaunching, and only the latest toast is
        // compared, so each row must raise its own toast.
        for (String[] step : steps) {
            type(screen, R.id.et_id_card, step[0]);
            type(screen, R.id.et_name, step[1]);
            type(screen, R.id.et_phone, step[2]);
            screen.onSubmitEvent(null);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // No 100005 answer was stubbed; the check is that no request was made at all.
        assertNull(backend.server.lastRequest("100005"));
    }

    @Test
    public void backingOutDropsTheRegisteredUser() {
        AuthenticationActivity screen = launch("{\"id\":\"U9\",\"mobile\":\"13800000001\"}", true);
        // Seeds a saved user so the back handler has something to clear.
        SharedPreferenceUtils.saveString(screen, "data", "user", "{\"id\":\"U9\"}");

        screen.handler_back(null);
        assertNull(BaseApplication.getInstance().getUser_2());
        // The default "x" does not come back, so the saved entry is overwritten with an empty
        // string rather than removed.
        assertEquals("", SharedPreferenceUtils.getString(screen, "data", "user", "x"));
        // 0 is Activity.RESULT_CANCELED: backing out reports no success to the caller.
        assertEquals(0, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
