/*
 * Walks a new user from the launcher intent to the landlord's home. The walk runs through the
 * privacy-consent dialog, the user-type choice and the landlord login. At each step next() builds
 * whichever activity the previous screen started. walk is public and static so that other tests
 * can reuse it, and it prints each screen's texts when given a stream. The second test starts with
 * consent given and an unparseable saved user, and expects the user-type screen.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.util.List;

/** The start as a new user walks it: consent, user type, login, the home's first data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LandlordTabTest.RealTabHost.class, LandlordTabTest.RealTabSpec.class, LandlordTabTest.NoSandbox.class})
public class StartWalkTest {
    // The 100001 and 200001 replies are set by the test before walk runs.
    @Rule
    public Backend backend = new Backend();

    /**
     * Starts the app from its launcher intent and walks to the landlord's home, logging in as
     * account/password; each screen's texts go to out (when not null). Returns the home.
     */
    public static Activity walk(String account, String password, PrintStream out) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The consent dialog is the newest dialog once the start screen is set up.
        Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        show(out, "start: privacy consent", Backend.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        // The start screen moves on asynchronously, so the test polls with peek, which leaves the
        // intent for next to take.
        Backend.waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);

        // The launcher screen leads to the user-type choice.
        Activity type = next(start);
        show(out, "user type", Backend.texts(type));
        ((SelectUserTypeActivity) type).onLandlordEvent(null);

        LandlordLoginActivity login = (LandlordLoginActivity) next(type);
        show(out, "landlord login", Backend.texts(login));
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Sends the login request 100001 with the typed account.
        login.onAccountLoginEvent(null);
        Backend.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        // the user has granted the phone state; lets the tabs' LocalActivityManager launch their pages (see LandlordTabTest)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Must run before next(login), because the home's tabs start their pages while it is set
        // up.
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", app.getBaseContext());
        Activity home = next(login);
        // More than 8 texts is the sign that the home's tabs have filled in.
        Backend.waitUntil(() -> Backend.texts(home).size() > 8);
        show(out, "landlord home", Backend.texts(home));
        return home;
    }

    // Takes the next started intent and sets up its activity from the class named in it; a screen
    // that started nothing gives a null intent and a NullPointerException.
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded through the source activity's class loader.
        return Robolectric.buildActivity(ReflectionHelpers.loadClass(from.getClassLoader(), intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    // A null stream keeps the walk silent.
    private static void show(PrintStream out, String screen, List<String> texts) {
        if (out != null) {
            out.println("== " + screen + ": " + texts);
        }
    }

    @Test
    public void aNewUserConsentsPicksLandlordLogsInAndSeesTheHouses() throws Exception {
        // The login reply carries the user and deviceToken T1.
        backend.answer("100001", "{\"id\":\"U1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"isCheck\":\"0\",\"deviceToken\":\"T1\"}");
        backend.answer("200001", "{\"data\":[{\"address\":\"幸福路1号\",\"orgCode\":\"331002\"}]}");

        Activity home = walk("13800000001", "abc123", null);

        // Consent is stored as yinsi true.
        assertTrue(SharedPreferenceUtils.getBoolean(home, "data", "yinsi", false));
        // The body's data is a JSON string, and the regex pulls out the mobile digits; with no
        // match replaceAll returns the whole string and the check fails.
        assertEquals("13800000001", backend.server.lastRequest("100001").body.get("data").getAsString().replaceAll(".*\"mobile\":\"(\\d+)\".*", "$1"));
        // The house list comes from the 200001 reply after the home opens.
        Backend.waitUntil(() -> Backend.texts(home).contains("幸福路1号"));
        assertTrue(Backend.texts(home).contains("姓名:张三"));
    }

    @Test
    public void aDamagedSavedUserStartsAtTheUserType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Consent is already given, so no dialog opens.
        SharedPreferenceUtils.saveBoolean(app, "data", "yinsi", true);
        // The saved user cannot be parsed, and start must go on rather than crash.
        SharedPreferenceUtils.saveString(app, "data", "user", "{damaged");
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Backend.waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(SelectUserTypeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
