/*
 * Tests the shared request path of BaseFragment through MacRecordFragment on MaceRecorActivity2
 * opened with id M1. The signed body carries the user's ids, paging, the device identifiers and
 * the page's own filter as a nested JSON string. An error answer surfaces as a toast. A status-400
 * answer shows a re-login dialog whose confirm clears the stored user and opens login. launch sets
 * the logged-in user before building the activity so the first request already carries it.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.LandlordLoginActivity;
import com.zendetra.landlordmanage.activity.mac.MaceRecorActivity2;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.utils.DeviceUtils;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** BaseFragment through MacRecordFragment, the first page of MaceRecorActivity2 (opened with the probe's id). */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    @Rule
    public Backend backend = new Backend();

    private MaceRecorActivity2 launch() {
        // Set before the build because the first request is sent during setup.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userId\":\"U1\",\"userGuid\":\"G1\"}", UserBean.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaceRecorActivity2.class);
        intent.putExtra("id", "M1");
        return Robolectric.buildActivity(MaceRecorActivity2.class, intent).setup().get();
    }

    @Test
    public void signedRequestCarriesTheUserAndPageAndItsAnswerIsShown() throws Exception {
        backend.answer("610003", "{\"data\":[{\"mac\":\"AA:BB:CC\"}]}");
        MaceRecorActivity2 screen = launch();

        Backend.waitUntil(() -> Backend.texts(screen).contains("MAC地址：AA:BB:CC"));
        // The device id comes from DeviceUtils.getUniqueId: onlyid is it prefixed with "android:"
        // and deviceToken is it bare.
        String token = DeviceUtils.getUniqueId(screen);
        // data is a JSON string inside the body, holding infoId from the extra and an empty mac
        // filter; the first load asks for page 1 with pagesize 10.
        assertEquals(JsonParser.parseString("{\"appid\":\"610003\",\"data\":\"{\\\"infoId\\\":\\\"M1\\\",\\\"mac\\\":\\\"\\\"}\","
                        + "\"page\":1,\"pagesize\":10,\"personid\":\"U1\",\"userGuid\":\"G1\",\"onlyid\":\"android:" + token + "\","
                        + "\"deviceToken\":\"" + token + "\",\"deviceType\":\"android\"}"),
                backend.server.lastRequest("610003").body);

        // After this error answer a refresh must show the message as a toast.
        backend.error("610003", "设备不存在");
        ((SmartRefreshLayout) screen.findViewById(R.id.smartrefreshlayout)).autoRefresh();
        Backend.waitUntil(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reloginAnswerAsksToLogInAgainAndClearsTheUser() throws Exception {
        // Writes the whole response envelope for 610003 into the backend's directory, so status
        // 400 reaches the app as written.
        Files.write(new File(backend.dir, "610003.json").toPath(),
                "{\"status\":\"400\",\"result\":\"\",\"msg\":\"\",\"extra\":\"\"}".getBytes(StandardCharsets.UTF_8));
        // A stored user is saved first so that clearing it can be seen afterwards.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "data", "user", "{\"userId\":\"U1\"}");
        MaceRecorActivity2 screen = launch();

        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该账号已在其他设备登录，请重新登录!", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored user reads back as an empty string, not the default "x", so it is overwritten
        // with "" rather than removed.
        assertEquals("", SharedPreferenceUtils.getString(screen, "data", "user", "x"));
        assertEquals(LandlordLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
