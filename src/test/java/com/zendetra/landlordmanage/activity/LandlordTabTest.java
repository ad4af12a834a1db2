/*
 * Runs the landlord tab activity with its tab pages started as real embedded activities and checks
 * what the home and personal tabs load from a scripted backend. Two shadows with no methods of
 * their own stand in for TabHost and TabSpec, and NoSandbox answers false so LocalActivityManager
 * can start the pages. launch stores the user in the application, scripts the house-list reply,
 * grants phone-state permission and sets the activity thread's system context to the application's
 * base context. Only after all of that does it build the tab activity, so the home page's house
 * request finds a reply during setup.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The tabs run for real (Robolectric's TabHost shadow fakes tabs and embeds no activity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LandlordTabTest.RealTabHost.class, LandlordTabTest.RealTabSpec.class, LandlordTabTest.NoSandbox.class})
public class LandlordTabTest {
    // Declares no @Implementation methods, so TabHost's own methods run, with the view-group
    // shadow behaviour kept from ShadowViewGroup.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Lets ActivityThread.startActivityNow (LocalActivityManager) launch the tab pages. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Answering false for every intent lets ActivityThread.startActivityNow launch the tab
            // pages as ordinary activities.
            return false;
        }
    }

    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    private LandlordTabActivity launch(String userJson) throws Exception {
        // The user is set before the activity is built; the home tab then shows this user's name
        // and phone.
        BaseApplication.getInstance().setUser(new Gson().fromJson(userJson, UserBean.class));
        // The 200001 reply is the house list on the home tab; both tests wait until its address is
        // shown.
        backend.answer("200001", "{\"data\":[{\"address\":\"幸福路1号\",\"orgCode\":\"331002\"}]}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With NoSandbox, lets the tabs' LocalActivityManager launch their pages.
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", app.getBaseContext());
        return Robolectric.buildActivity(LandlordTabActivity.class).setup().get();
    }

    @Test
    public void homeTabStartsMqttShowsTheUserHousesAndStrangerWarningAndTabsSwitchToThePersonalInfo() throws Exception {
        // 600019 gives the stranger counts for the warning dialog, and 100006 the personal details
        // later saved and shown by ActivityPersonal.
        backend.answer("600019", "{\"faceCount\":3,\"realFailCount\":0}");
        backend.answer("100006", "{\"userId\":\"U1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"sex\":\"0\",\"orgName\":\"城东派出所\"}");
        // This user already has a device token and isCheck "0", unlike the next test's user, which
        // lacks both and gets a token upload and a real-name prompt.
        LandlordTabActivity tabs = launch("{\"userId\":\"U1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"isCheck\":\"0\",\"deviceToken\":\"T1\"}");

        Backend.waitUntil(() -> Backend.texts(tabs).contains("幸福路1号"));
        assertTrue(Backend.texts(tabs).containsAll(Arrays.asList("姓名:张三", "电话:13800000001", "首页", "应用中心", "个人中心")));
        // The MQTT service is started by an action intent limited to this app's package.
        Intent mqtt = shadowOf(app).getNextStartedService();
        assertEquals("com.zendetra.landlordmanage.mqttservice", mqtt.getAction());
        assertEquals(app.getPackageName(), mqtt.getPackage());
        // The wait needs the dialog that holds tv_will_over_due_hint, not just any latest dialog.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_will_over_due_hint) != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        // faceCount 3 is written into the warning text, and with realFailCount 0 the ll_real row
        // stays hidden.
        assertEquals("经系统检测您的房屋共有3个疑似陌生人多次进出", ((TextView) warning.findViewById(R.id.tv_will_over_due_hint)).getText().toString());
        assertEquals(View.GONE, warning.findViewById(R.id.ll_real).getVisibility());

        TabHost host = tabs.findViewById(android.R.id.tabhost);
        // Child index 2 is the third tab, the personal page; selecting it switches the page and
        // turns its title the enable colour.
        host.getTabWidget().getChildAt(2).performClick();
        assertTrue(Backend.texts(tabs).containsAll(Arrays.asList("张三", "个人资料", "意见反馈")));
        assertEquals(tabs.getResources().getColor(R.color.enable),
                ((TextView) host.getTabWidget().getChildAt(2).findViewById(R.id.tab_title)).getCurrentTextColor());
        // The tab activity keeps its LocalActivityManager in the private field lam; the personal
        // page is fetched from it so its handler can be called directly.
        LocalActivityManager pages = ReflectionHelpers.getField(tabs, "lam");
        ((LandlordPersonalActivity) pages.getActivity(LandlordTabActivity.TAB_PERSONAL)).handler_personalinfo(null);
        Intent info = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ActivityPersonal.class.getName(), info.getComponent().getClassName());
        // The test waits until the 100006 name is saved under userinfo before building
        // ActivityPersonal from the captured intent, whose texts then include sex "0" shown as 男
        // and the organisation.
        Backend.waitUntil(() -> "张三".equals(app.getSharedPreferences("userinfo", 0).getString("name", "")));
        assertTrue(Backend.texts(Robolectric.buildActivity(ActivityPersonal.class, info).setup().get())
                .containsAll(Arrays.asList("张三", "13800000001", "男", "城东派出所")));

        // A single back press only shows the press-again toast and keeps the screen open.
        tabs.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void homeUploadsADeviceTokenAsksForRealNameAndReloadsOnReturn() throws Exception {
        // 100009 accepts the token upload; 100003 answers isCheck "2", after which the real-name
        // dialog appears.
        backend.answer("100009", "{}");
        backend.answer("100003", "{\"isCheck\":\"2\",\"name\":\"张三\"}");
        LandlordTabActivity tabs = launch("{\"userId\":\"U1\",\"userName\":\"zs\",\"name\":\"张三\"}");

        String token = DeviceUtils.getUniqueId(app);
        // The token is first saved into the stored user, and the upload body holds nothing but
        // deviceToken.
        Backend.waitUntil(() -> SharedPreferenceUtils.getString(app, "data", "user", "").contains(token));
        assertEquals(JsonParser.parseString("{\"deviceToken\":\"" + token + "\"}"), JsonParser.parseString(backend.server.lastRequest("100009").data));
        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要实名认证", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is queued on the main looper, so it is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult auth = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), auth.intent.getComponent().getClassName());
        // The auth screen is started for result with request code 1 and the current user as the
        // USER extra.
        assertEquals(1, auth.requestCode);
        assertEquals("张三", ((UserBean) auth.intent.getSerializableExtra("USER")).getName());

        // The second 100003 reply is scripted before the result is delivered, so the reload after
        // RESULT_OK picks up the new name.
        backend.answer("100003", "{\"isCheck\":\"0\",\"name\":\"李梅\"}");
        shadowOf(tabs).receiveResult(auth.intent, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> Backend.texts(tabs).contains("幸福路1号") && SharedPreferenceUtils.getString(app, "data", "user", "").contains("李梅"));
        assertTrue(Backend.texts(tabs).contains("姓名:李梅"));
        UserBean saved = new Gson().fromJson(SharedPreferenceUtils.getString(app, "data", "user", ""), UserBean.class);
        // The saved user takes the new name while userId and userName remain from before and user
        // type reads 1.
        assertEquals(Arrays.asList("李梅", "U1", "zs", 1), Arrays.asList(saved.getName(), saved.getUserId(), saved.getUserName(), saved.getUserType()));
    }
}
