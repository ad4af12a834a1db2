/*
 * Robolectric tests of the tenant identity screen, which verifies a new tenant through 100005 or
 * edits a verified one through 100004. setUp puts a type-2 user in the application, grants camera
 * and storage, mounts external storage and answers every 000008 upload with id F1. Each test
 * stores a login with an isReal flag through login, builds the screen, and feeds the camera,
 * cropper, scanner and picker results through takePortrait, scanCard and pick. onBindEvent checks
 * the form, uploads the pictures and sends the data, and submitted advances main-looper time until
 * the screen finishes. The failure tests check the toast, the dismissed dialog, that no
 * submitHandler message is left pending and that nothing was submitted.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** 实名认证 / 信息修改 of the tenant (TenantRegisterPersonActivity2). */
@RunWith(RobolectricTestRunner.class)
public class TenantRegisterPerson2Test {
    /**
     * In edit mode this shows masked as "330102**********30": the first six and last two of its 18
     * characters are kept, and the ten between are starred.
     */
    private static final String ID = "330102199003071230";

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userType\":2,\"userId\":\"U1\"}", UserBean.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root is the parent of Constant.SDCARD_BASE_PATH, so paths under that
        // constant lie inside the mounted storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        // Every upload gets id F1, which is why each photo field in the submitted bodies is "F1".
        backend.answer("000008", "{\"id\":\"F1\",\"url\":\"upload/a.jpg\"}");
    }

    @After
    public void clearCard() {
        // stringPropertyNames returns a separate set, so clearing properties inside the loop does
        // not disturb the iteration.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("standin.idcard.")) {
                System.clearProperty(name);
            }
        }
    }

    /** Stores the logged-in tenant as the login does, plus the verification flag. */
    private static void login(String user, String isReal) {
        // A bare activity only supplies a Context for the preference writes.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson(user, Userdata.class));
        // commit writes before the screen is built. isReal "1" puts the screen in edit mode
        // (信息修改), while "" gives 实名认证.
        login.getSharedPreferences("userinfo", 0).edit().putString("isReal", isReal).commit();
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A real 300×400 JPEG, so any code that decodes or uploads the file gets a valid picture.
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Taps the portrait: the camera, then the cropper, which hands back its cropped picture. */
    private static void takePortrait(TenantRegisterPersonActivity2 screen) throws Exception {
        screen.findViewById(R.id.rl_people).performClick();
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2, camera.requestCode);
        // The camera returns RESULT_OK with no data, and the screen then starts the cropper under
        // request code 7.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(7, crop.requestCode);
        // The cropper's reply carries the cropped file's path under "path".
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", picture("cropped.jpg").getPath()));
    }

    /** Taps the card: the scanner reads the stand-in card (standin.idcard.*) and hands it back. */
    private static void scanCard(TenantRegisterPersonActivity2 screen) throws Exception {
        System.setProperty("standin.idcard.name", "张三");
        System.setProperty("standin.idcard.national", "汉");
        System.setProperty("standin.idcard.birthday", "1990年03月07日");
        System.setProperty("standin.idcard.id", ID);
        // The card and avatar pictures must be real files, since they are uploaded as photos on
        // submit.
        System.setProperty("standin.idcard.image", picture("card.jpg").getPath());
        System.setProperty("standin.idcard.avatar", picture("avatar.jpg").getPath());
        screen.findViewById(R.id.rl_card).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ISCardScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is only created, which is enough for it to set the result code and intent
        // forwarded below.
        Activity scanner = Robolectric.buildActivity(ISCardScanActivity.class, started.intent).create().get();
        shadowOf(screen).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Picks an entry of a code list (民族, 婚姻状况 …) as the picker screen returns it. */
    private static void pick(TenantRegisterPersonActivity2 screen, int view, String type, String code, String name) {
        screen.findViewById(view).performClick();
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LGTSelectItemTypeDataActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(type, picker.intent.getStringExtra("TYPE"));
        // The item is built through Gson from type, code and name, and returned with result code
        // 1, which this screen treats as a pick.
        LGTTypeDataBean item = new Gson().fromJson("{\"type\":\"" + type + "\",\"code\":\"" + code + "\",\"name\":\"" + name + "\"}", LGTTypeDataBean.class);
        shadowOf(screen).receiveResult(picker.intent, 1, new Intent().putExtra("data", item).putExtra("type", type));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets time pass (the screen waits 1 s, then polls every 200 ms for the uploads) until it closes. */
    private static void submitted(Activity screen) throws Exception {
        Backend.waitUntil(() -> {
            // Each poll moves 200 ms of main-looper time, so the screen's own delays pass until it
            // finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return screen.isFinishing();
        });
    }

    private List<String> uploadedTypes() {
        // Only 000008 requests carrying a file count. Their fileType values are sorted, so the
        // order of the asynchronous uploads does not matter.
        return backend.server.getRequests().stream().filter(r -> r.code.equals("000008") && r.file != null)
                .map(r -> JsonParser.parseString(r.data).getAsJsonObject().get("fileType").getAsString()).sorted().collect(Collectors.toList());
    }

    @Test
    public void registersTheScannedCardWithThePortraitAndPickedCodes() throws Exception {
        login("{\"userid\":\"U1\"}", "");
        // The nation list the screen looks up when a card is scanned; the card's "汉" must map to
        // "汉族" with code 01.
        backend.answer("000002", "[{\"type\":\"mz\",\"code\":\"01\",\"name\":\"汉族\"},{\"type\":\"mz\",\"code\":\"03\",\"name\":\"回族\"}]");
        backend.answer("100005", "{\"userId\":\"U1\",\"name\":\"张三\",\"isReal\":\"1\"}");
        TenantRegisterPersonActivity2 screen = Robolectric.buildActivity(TenantRegisterPersonActivity2.class).setup().get();
        assertEquals("实名认证", text(screen, R.id.tv_title));
        assertEquals("提交认证", text(screen, R.id.tv_bind));

        takePortrait(screen);
        scanCard(screen);
        assertEquals("张三", text(screen, R.id.edit_name));
        assertEquals(ID, text(screen, R.id.edit_idcard));
        // the card's 民族 is looked up in the 民族 list
        Backend.waitUntil(() -> "汉族".equals(text(screen, R.id.edit_mz)));
        // The lookup asks for the list by type alone.
        assertEquals("{\"type\":\"mz\"}", backend.server.lastRequest("000002").data);
        pick(screen, R.id.edit_hyzk, "hyzk", "20", "已婚");
        assertEquals("已婚", text(screen, R.id.edit_hyzk));

        screen.onBindEvent(screen.findViewById(R.id.tv_bind));
        submitted(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // Three uploads: the portrait (fileType "2", as the edit test shows) and the card's two
        // pictures.
        assertEquals(java.util.Arrays.asList("1", "2", "3"), uploadedTypes());
        // mz is the code 01 from the lookup, hyzk the picked 20, and each photo field is the
        // uploaded id F1.
        assertEquals(JsonParser.parseString("{\"name\":\"张三\",\"idCard\":\"" + ID + "\",\"mz\":\"01\",\"hyzk\":\"20\","
                + "\"headPhoto\":\"F1\",\"idCardPhoto\":\"F1\",\"idCardHeadPhoto\":\"F1\"}"), JsonParser.parseString(backend.server.lastRequest("100005").data));
        // The isReal from the 100005 reply is written back into the "userinfo" preferences.
        assertEquals("1", screen.getSharedPreferences("userinfo", 0).getString("isReal", ""));
    }

    @Test
    public void aFailedFaceCheckCanBeSubmittedAnyway() throws Exception {
        login("{\"userid\":\"U1\"}", "");
        // The 100005 reply is written as a whole response with status 301 and a message, and the
        // screen answers it with a confirm dialog instead of closing.
        Files.write(new File(backend.dir, "100005.json").toPath(),
                "{\"status\":\"301\",\"result\":\"\",\"msg\":\"人证不一致\",\"extra\":\"\"}".getBytes(StandardCharsets.UTF_8));
        backend.answer("100007", "{\"userId\":\"U1\",\"isReal\":\"1\"}");
        TenantRegisterPersonActivity2 screen = Robolectric.buildActivity(TenantRegisterPersonActivity2.class).setup().get();
        takePortrait(screen);
        scanCard(screen);

        screen.onBindEvent(null);
        // Polls in 200 ms steps of looper time until the confirm dialog is showing.
        Backend.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(screen.isFinishing());
        // Confirming resubmits through 100007.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        submitted(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The forced submit sends exactly the body that the refused 100005 request carried.
        assertEquals(JsonParser.parseString(backend.server.lastRequest("100005").data), JsonParser.parseString(backend.server.lastRequest("100007").data));
    }

    @Test
    public void unreadableUploadAnswersStopTheSubmitAndSaySo() throws Exception {
        login("{\"userid\":\"U1\"}", "");
        TenantRegisterPersonActivity2 screen = Robolectric.buildActivity(TenantRegisterPersonActivity2.class).setup().get();
        takePortrait(screen);
        scanCard(screen);
        // A non-JSON reply to every upload.
        Files.write(new File(backend.dir, "000008.json").toPath(), "<html>".getBytes(StandardCharsets.UTF_8));
        // Clears earlier toasts so that the count below covers only the uploads.
        ShadowToast.reset();

        screen.onBindEvent(null);
        // Each failed upload shows one toast, so three toasts means all three uploads were
        // answered.
        Backend.waitUntil(() -> ShadowToast.shownToastCount() == 3); // one per upload
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(screen.getString(R.string.http_exception), ShadowToast.getTextOfLatestToast());
        // The loading dialog is dismissed, no message 110 is pending on submitHandler, and 100005
        // is never sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.submitHandler.hasMessages(110));
        assertNull(backend.server.lastRequest("100005"));
    }

    @Test
    public void registrationNeedsPortraitCardNameAndIdNumber() throws Exception {
        login("{\"userid\":\"U1\"}", "");
        TenantRegisterPersonActivity2 screen = Robolectric.buildActivity(TenantRegisterPersonActivity2.class).setup().get();

        screen.onBindEvent(null);
        // The checks run in order: portrait, card picture, name, then id number. Each call stops
        // at the first gap.
        assertEquals("请上传人像照", ShadowToast.getTextOfLatestToast());
        takePortrait(screen);
        screen.onBindEvent(null);
        assertEquals("请上传身份证证件照片", ShadowToast.getTextOfLatestToast());
        scanCard(screen);
        ((TextView) screen.findViewById(R.id.edit_name)).setText("");
        screen.onBindEvent(null);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.edit_name)).setText("张三");
        ((TextView) screen.findViewById(R.id.edit_idcard)).setText("");
        screen.onBindEvent(null);
        assertEquals("请输入身份证", ShadowToast.getTextOfLatestToast());

        // Gives any stray asynchronous upload time to reach the server before the test checks that
        // none did.
        Thread.sleep(300);
        assertNull(backend.server.lastRequest("000008"));
        assertNull(backend.server.lastRequest("100005"));
    }

    @Test
    public void aVerifiedTenantUnlocksTheFormAndSubmitsANewPortraitAndCodes() throws Exception {
        login("{\"userid\":\"U1\",\"name\":\"张三\"}", "1");
        // The stored idCard is what the edit screen shows masked.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("idCard", ID).commit();
        backend.answer("100004", "{\"userId\":\"U1\",\"name\":\"张三\",\"isReal\":\"1\"}");
        TenantRegisterPersonActivity2 screen = Robolectric.buildActivity(TenantRegisterPersonActivity2.class).setup().get();
        assertEquals("信息修改", text(screen, R.id.tv_title));
        assertEquals("修改", text(screen, R.id.tv_bind));
        assertEquals("张三", text(screen, R.id.edit_name));
        assertEquals("330102**********30", text(screen, R.id.edit_idcard));
        // In edit mode the code fields start locked. The first bind tap unlocks them and relabels
        // the button 提交修改, while the card and name stay locked.
        assertFalse(screen.findViewById(R.id.edit_zzmm).isEnabled());

        screen.onBindEvent(null);
        assertEquals("提交修改", text(screen, R.id.tv_bind));
        assertTrue(screen.findViewById(R.id.edit_zzmm).isEnabled());
        assertFalse(screen.findViewById(R.id.rl_card).isEnabled());
        assertFalse(screen.findViewById(R.id.edit_name).isEnabled());
        takePortrait(screen);
        pick(screen, R.id.edit_zzmm, "zzmm", "13", "群众");

        screen.onBindEvent(null);
        submitted(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Only the new portrait is uploaded, as fileType "2".
        assertEquals(java.util.Collections.singletonList("2"), uploadedTypes());
        // The edit sends only what changed: the picked zzmm and the new headPhoto id.
        assertEquals(JsonParser.parseString("{\"zzmm\":\"13\",\"headPhoto\":\"F1\"}"), JsonParser.parseString(backend.server.lastRequest("100004").data));
        assertNull(backend.server.lastRequest("100005"));
    }

    @Test
    public void aVerifiedTenantKeepingThePortraitSubmitsTheCodesAlone() throws Exception {
        login("{\"userid\":\"U1\",\"name\":\"张三\"}", "1");
        backend.answer("100004", "{\"userId\":\"U1\",\"name\":\"张三\",\"isReal\":\"1\"}");
        TenantRegisterPersonActivity2 screen = Robolectric.buildActivity(TenantRegisterPersonActivity2.class).setup().get();
        // The first tap only unlocks the form; the second one submits.
        screen.onBindEvent(null);
        pick(screen, R.id.edit_zzmm, "zzmm", "13", "群众");

        screen.onBindEvent(null);
        submitted(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // With no new portrait nothing is uploaded, and 100004 carries the code alone.
        assertNull(backend.server.lastRequest("000008"));
        assertEquals(JsonParser.parseString("{\"zzmm\":\"13\"}"), JsonParser.parseString(backend.server.lastRequest("100004").data));
    }

    @Test
    public void aRefusedPortraitUploadStopsTheEditAndSaysSo() throws Exception {
        login("{\"userid\":\"U1\",\"name\":\"张三\"}", "1");
        // Every upload is refused, with this message.
        backend.error("000008", "上传失败");
        TenantRegisterPersonActivity2 screen = Robolectric.buildActivity(TenantRegisterPersonActivity2.class).setup().get();
        screen.onBindEvent(null);
        takePortrait(screen);

        screen.onBindEvent(null);
        // The failed portrait upload shows 头像照片上传失败.
        Backend.waitUntil(() -> "头像照片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nothing is left pending as message 111, and 100004 is never sent.
        assertFalse(screen.submitHandler.hasMessages(111));
        assertNull(backend.server.lastRequest("100004"));
    }
}
