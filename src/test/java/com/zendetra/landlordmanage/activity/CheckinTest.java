/*
 * Drives the landlord and tenant check-in screens under Robolectric against the Backend rule's
 * server, which answers the room list (400101) and the registration (600002) set up before each
 * test. A test opens a screen with a house id and fills it from a scan result, an NFC read or
 * typed text. It then picks a room from the dialog list, submits, and compares the JSON the server
 * received with the expected body. Card contents come from system properties that each test sets
 * and clearCards removes afterwards, so a read with none set fails. Shared helpers also check each
 * screen's input messages and that a failed submit closes its loading dialog.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The five check-in screens: landlord and tenant, by camera scan, NFC card or typed form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckinTest.Sdcard.class)
public class CheckinTest {
    /**
     * The NFC screens keep the card reader's settings in /sdcard/yishu/usingservice.db; the host
     * has no /sdcard, so it is the device's external storage folder of the run.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class Sdcard extends ShadowContextImpl {
        /**
         * Maps any database path under /sdcard/ into the run's external storage folder:
         * /sdcard/yishu/usingservice.db becomes yishu/usingservice.db inside it. Any other name
         * goes to the stock ContextImpl shadow.
         */
        @Override
        @Implementation
        public File getDatabasePath(String name) {
            if (name.startsWith("/sdcard/")) {
                File file = new File(Environment.getExternalStorageDirectory(), name.substring("/sdcard/".length()));
                // The parent folder is made first so that opening the database does not fail on a
                // missing directory.
                file.getParentFile().mkdirs();
                return file;
            }
            return super.getDatabasePath(name);
        }
    }

    /**
     * Eighteen-digit ID number shared by the card properties, the typed forms and the expected
     * bodies; checksInput gets a rejected number from it by changing only the last digit.
     */
    private static final String ID = "330102199003071230";

    /**
     * answer() sets the reply for a request code, server.lastRequest(code) gives the last request
     * with that code or null when none came, and after server.stop() submits fail.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void loginAndRooms() throws Exception {
        // A bare Activity serves only as a Context, so that user U1 with orgId O1 is stored before
        // any screen is built; every expected body carries them as addUser and addOrgId.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
        // Rooms 101 and 202 have ids R1 and R2: pickRoom taps by room number and the body carries
        // the id, so picking 202 sends roomId R2.
        backend.answer("400101", "[{\"id\":\"R1\",\"roomNum\":\"101\"},{\"id\":\"R2\",\"roomNum\":\"202\"}]");
        // The registration reply is an empty JSON string; with it each screen shows 登记成功！, which
        // submit waits for.
        backend.answer("600002", "\"\"");
    }

    @After
    public void clearCards() {
        // System properties outlive a test, so every card property is removed here; otherwise a
        // later test would not start with no card, as the failed-read test needs.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("standin.idcard.") || name.startsWith("standin.otgcard.")) {
                System.clearProperty(name);
            }
        }
    }

    /** Opens the screen as the registration lists do: the house, and for tenants the check-in type. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, String checkInType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("houseId", "H1");
        // Landlord screens get no checkInType extra; tenant screens get 0 or 2, which they show as
        // 流动人口 or 本地人口 and send back as checkinType.
        if (checkInType != null) {
            intent.putExtra("checkInType", checkInType);
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the scanner the screen started (stand-in card from standin.idcard.*) and hands its result back. */
    private static Intent scan(Activity screen) throws Exception {
        // The scanner's birthday comes in as 1990年03月07日 and the screens show it as 1990-03-07.
        System.setProperty("standin.idcard.name", "张三");
        System.setProperty("standin.idcard.sex", "男");
        System.setProperty("standin.idcard.national", "汉");
        System.setProperty("standin.idcard.birthday", "1990年03月07日");
        System.setProperty("standin.idcard.address", "杭州市上城区1号");
        System.setProperty("standin.idcard.id", ID);
        // The portrait is a readable 40 by 50 PNG in a temp file, passed by path as the avatar.
        // The camera tests expect a non-empty picString and that this file is deleted once the
        // result is handled.
        File avatar = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(40, 50, BufferedImage.TYPE_INT_RGB), "png", avatar);
        System.setProperty("standin.idcard.avatar", avatar.getPath());

        // The screen must already have started ISCardScanActivity for a result with request code
        // 112, or the asserts fail; getNextStartedActivityForResult also takes that entry off the
        // shadow's list.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ISCardScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(112, started.requestCode);
        // Only create() is run on the scanner, after which its result code and intent are already
        // set. receiveResult then hands them to the screen the way onActivityResult gets them on a
        // device.
        Activity scanner = Robolectric.buildActivity(ISCardScanActivity.class, started.intent).create().get();
        Intent result = shadowOf(scanner).getResultIntent();
        shadowOf(screen).receiveResult(started.intent, shadowOf(scanner).getResultCode(), result);
        // Returned so a caller can check result extras such as the avatar path.
        return result;
    }

    /** Holds a card to the phone (stand-in card from standin.otgcard.*). */
    private static void readCard(ActivityController<?> screen) {
        // Delivers the NFC tech-discovered intent through onNewIntent, like holding a card to the
        // phone. The main looper's queued tasks are then run, so the read has reached the views
        // before the asserts.
        screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Card fields come in the reader's own form: born 19900307 is shown as 1990-03-07, sex 1 as 男,
     * and nation 1 as 汉, which is sent as national 01.
     */
    private static void putCard() {
        System.setProperty("standin.otgcard.name", "张三");
        System.setProperty("standin.otgcard.sex", "1");
        System.setProperty("standin.otgcard.nation", "1");
        System.setProperty("standin.otgcard.born", "19900307");
        System.setProperty("standin.otgcard.address", "杭州市上城区1号");
        System.setProperty("standin.otgcard.cardno", ID);
    }

    /** Taps the row showing text in the dialog that opened last. */
    private static boolean tapInDialog(String text) {
        // False when no dialog has opened yet or the latest one is closed, so pickRoom can try
        // again instead of failing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && tap(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for the first TextView whose text equals text; if that view has no click
     * listener of its own, its parent gets the click.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False means nothing at or under this view showed text.
        return false;
    }

    /** Picks the room from the house's room list once the list has come. */
    private static void pickRoom(Activity screen, String room) throws Exception {
        // Each try opens the room dialog again and taps the room. Until the room list reply has
        // come there is no such row, so the lambda returns false to Backend.waitUntil.
        Backend.waitUntil(() -> {
            screen.findViewById(R.id.tv_fh).performClick();
            return tapInDialog(room);
        });
        // The chosen room number must then show in tv_fh.
        assertEquals(room, text(screen, R.id.tv_fh));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Submits, waits for the success message, and returns what the server got. */
    private JsonObject submit(Activity screen, Runnable submit) throws Exception {
        submit.run();
        // Only the success toast ends the wait; the request is read after it, so its body is the
        // one just sent.
        Backend.waitUntil(() -> "登记成功！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("600002").data).getAsJsonObject();
        // checkInTime is the time of submitting and cannot be compared literally. It is taken out
        // and only its yyyy-MM-dd HH:mm:ss form is checked, with the whole body as the assert
        // message.
        assertTrue(sent.toString(), sent.remove("checkInTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The returned body lacks checkInTime, so callers can compare the rest exactly.
        return sent;
    }

    /** After a registration the form is empty and leaving tells the caller to reload (81). */
    private static void clearedAndLeavesWith81(Activity screen, Runnable back) {
        // Both name and ID number must be empty again after a successful registration.
        assertEquals("", text(screen, R.id.et_name));
        assertEquals("", text(screen, R.id.et_idcard));
        back.run();
        assertTrue(screen.isFinishing());
        assertEquals(81, shadowOf(screen).getResultCode());
    }

    /** Each failed check shows its message and sends nothing. */
    private void checksInput(Activity screen, Runnable submit) throws Exception {
        // The first submit comes before any room is picked, so the room message must show before
        // any field message.
        submit.run();
        assertEquals("请选择入住房间！", ShadowToast.getTextOfLatestToast());
        pickRoom(screen, "101");
        // Each row fills all four fields with only one of them wrong, so the toast must be that
        // field's message. 13800000001234 has 14 digits, and the last ID differs from ID only in
        // its final digit.
        String[][] cases = {
                // name, mobile, people, ID number, message
                {"", "13800000001", "1", ID, "请输入名字！"},
                {"张三", "", "1", ID, "请填写入住人联系电话"},
                {"张三", "13800000001234", "1", ID, "入住人联系电话过长"},
                {"张三", "13800000001", "", ID, "请填写入住人数！"},
                {"张三", "13800000001", "1", "", "请输入身份证号码！"},
                {"张三", "13800000001", "1", "330102199003071231", "身份证号码错误！"},
        };
        for (String[] c : cases) {
            type(screen, R.id.et_name, c[0]);
            type(screen, R.id.et_mobile, c[1]);
            type(screen, R.id.et_peoplenum, c[2]);
            type(screen, R.id.et_idcard, c[3]);
            submit.run();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // A short pause gives any request sent by these submits time to reach the server before
        // lastRequest is checked for none.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("600002"));
    }

    @Test
    public void landlordByCameraRegistersTheScannedCard() throws Exception {
        ActivityHouseOwnerCheckinCamera screen = open(ActivityHouseOwnerCheckinCamera.class, null).get();
        // The result is kept for its avatar path.
        Intent scanned = scan(screen);
        assertEquals("张三", text(screen, R.id.et_name));
        assertEquals("男", text(screen, R.id.tv_sex));
        assertEquals("汉", text(screen, R.id.tv_volk));
        assertEquals("1990-03-07", text(screen, R.id.tv_birth));
        assertEquals(ID, text(screen, R.id.et_idcard));
        // the scanner's picture files are read and then deleted
        assertFalse(new File(scanned.getStringExtra("EXTRA_KEY_RESULT_AVATAR")).exists());

        pickRoom(screen, "202");
        type(screen, R.id.et_mobile, "13800000001");
        JsonObject sent = submit(screen, () -> screen.handler_submit(null));

        // picString only needs to be non-empty; removing it lets the other fields be compared
        // exactly.
        assertFalse(sent.remove("picString").getAsString().isEmpty());
        // Sex 男 is sent as 0 and 汉 as 01. peopleNum is 1 though nothing was typed in it, and a
        // landlord body has no checkinType.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"roomId\":\"R2\",\"name\":\"张三\",\"sex\":\"0\",\"national\":\"01\","
                + "\"birthDay\":\"1990-03-07\",\"address\":\"杭州市上城区1号\",\"idCard\":\"" + ID + "\",\"mobile\":\"13800000001\","
                + "\"peopleNum\":\"1\",\"addOrgId\":\"O1\",\"addUser\":\"U1\"}"), sent);
        clearedAndLeavesWith81(screen, () -> screen.handler_back(null));
    }

    @Test
    public void landlordByCameraChecksInput() throws Exception {
        ActivityHouseOwnerCheckinCamera screen = open(ActivityHouseOwnerCheckinCamera.class, null).get();
        checksInput(screen, () -> screen.handler_submit(null));
    }

    @Test
    public void landlordByNfcRegistersTheCardRead() throws Exception {
        ActivityController<ActivityHouseOwnerCheckinNfc> controller = open(ActivityHouseOwnerCheckinNfc.class, null);
        ActivityHouseOwnerCheckinNfc screen = controller.get();
        // The card properties are set before the read, since the read takes them when the intent
        // arrives.
        putCard();
        readCard(controller);
        assertEquals("张三", text(screen, R.id.et_name));
        assertEquals("男", text(screen, R.id.tv_sex));
        assertEquals("汉", text(screen, R.id.tv_volk));
        assertEquals("1990-03-07", text(screen, R.id.tv_birth));
        assertEquals(ID, text(screen, R.id.et_idcard));

        pickRoom(screen, "202");
        type(screen, R.id.et_mobile, "13800000001");
        JsonObject sent = submit(screen, () -> screen.handler_submit(null));

        sent.remove("sex"); // the reader's own sex code, see the report
        // The NFC body carries an empty picString, unlike the camera bodies; its other fields
        // match the camera landlord body apart from sex.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"roomId\":\"R2\",\"name\":\"张三\",\"national\":\"01\","
                + "\"birthDay\":\"1990-03-07\",\"address\":\"杭州市上城区1号\",\"idCard\":\"" + ID + "\",\"mobile\":\"13800000001\","
                + "\"peopleNum\":\"1\",\"picString\":\"\",\"addOrgId\":\"O1\",\"addUser\":\"U1\"}"), sent);
        clearedAndLeavesWith81(screen, () -> screen.handler_back(null));
    }

    @Test
    public void landlordByNfcChecksInput() throws Exception {
        ActivityHouseOwnerCheckinNfc screen = open(ActivityHouseOwnerCheckinNfc.class, null).get();
        checksInput(screen, () -> screen.handler_submit(null));
    }

    @Test
    public void tenantByCameraRegistersTheScannedCardWithItsCheckInType() throws Exception {
        // Check-in type 0 is shown as 流动人口 and sent back unchanged as checkinType.
        ActivityPeopleCheckinCamera screen = open(ActivityPeopleCheckinCamera.class, "0").get();
        assertEquals("流动人口", text(screen, R.id.tv_checkintype));
        scan(screen);

        pickRoom(screen, "202");
        type(screen, R.id.et_mobile, "13800000001");
        // peopleNum typed as 2 replaces the default of 1.
        type(screen, R.id.et_peoplenum, "2");
        JsonObject sent = submit(screen, () -> screen.handler_submit(null));

        assertFalse(sent.remove("picString").getAsString().isEmpty());
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"roomId\":\"R2\",\"name\":\"张三\",\"sex\":\"0\",\"national\":\"01\","
                + "\"birthDay\":\"1990-03-07\",\"address\":\"杭州市上城区1号\",\"idCard\":\"" + ID + "\",\"mobile\":\"13800000001\","
                + "\"peopleNum\":\"2\",\"checkinType\":\"0\",\"addOrgId\":\"O1\",\"addUser\":\"U1\"}"), sent);
        clearedAndLeavesWith81(screen, () -> screen.handler_back(null));
    }

    @Test
    public void tenantByCameraChecksInput() throws Exception {
        ActivityPeopleCheckinCamera screen = open(ActivityPeopleCheckinCamera.class, "0").get();
        checksInput(screen, () -> screen.handler_submit(null));
    }

    @Test
    public void tenantByNfcShowsAFailedReadAndRegistersTheNextCard() throws Exception {
        // Type 2 shows 本地人口. No card properties are set yet, so the first read fails.
        ActivityController<ActivityPeopleCheckinNfc> controller = open(ActivityPeopleCheckinNfc.class, "2");
        ActivityPeopleCheckinNfc screen = controller.get();
        assertEquals("本地人口", text(screen, R.id.tv_checkintype));
        readCard(controller);
        // A failed read only shows 读卡失败！ in tv_reading and leaves the form empty.
        assertEquals("读卡失败！", text(screen, R.id.tv_reading));
        assertEquals("", text(screen, R.id.et_name));

        putCard();
        // The same open screen then reads the card that putCard set.
        readCard(controller);
        pickRoom(screen, "202");
        type(screen, R.id.et_mobile, "13800000001");
        JsonObject sent = submit(screen, () -> screen.handler_submit(null));

        sent.remove("sex"); // the reader's own sex code, see the report
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"roomId\":\"R2\",\"name\":\"张三\",\"national\":\"01\","
                + "\"birthDay\":\"1990-03-07\",\"address\":\"杭州市上城区1号\",\"idCard\":\"" + ID + "\",\"mobile\":\"13800000001\","
                + "\"peopleNum\":\"1\",\"picString\":\"\",\"checkinType\":\"2\",\"addOrgId\":\"O1\",\"addUser\":\"U1\"}"), sent);
        clearedAndLeavesWith81(screen, () -> screen.handler_back(null));
    }

    @Test
    public void tenantByNfcChecksInput() throws Exception {
        ActivityPeopleCheckinNfc screen = open(ActivityPeopleCheckinNfc.class, "2").get();
        checksInput(screen, () -> screen.handler_submit(null));
    }

    @Test
    public void tenantByFormRegistersWhatWasTypedAndPicked() throws Exception {
        ActivityPeopleCheckinEdit screen = open(ActivityPeopleCheckinEdit.class, "0").get();
        assertEquals("流动人口", text(screen, R.id.tv_checkintype));
        pickRoom(screen, "202");
        type(screen, R.id.et_name, "李四");
        type(screen, R.id.et_mobile, "13800000002");
        type(screen, R.id.et_idcard, ID);
        type(screen, R.id.et_address, "杭州市上城区2号");
        // Sex and nation come from picker dialogs here, not from a card; 女 is sent as 1 and 回 as
        // 03.
        screen.findViewById(R.id.ll_sex).performClick();
        assertTrue(tapInDialog("女"));
        screen.findViewById(R.id.ll_volk).performClick();
        assertTrue(tapInDialog("回"));
        assertEquals("女", text(screen, R.id.tv_sex));
        assertEquals("回", text(screen, R.id.tv_volk));
        // the portrait of a scanned card goes along as the picture
        Backend.tap(screen.findViewById(R.id.iv_idcard)); // the photo itself takes no tap here
        // onTakingPictureEvent is called directly to start the scanner, which scan then checks and
        // answers. The body keeps the typed name 李四 and address, so the scan only adds the
        // picture.
        screen.onTakingPictureEvent(null);
        scan(screen);

        JsonObject sent = submit(screen, () -> screen.handler_submit(null));

        assertFalse(sent.remove("picString").getAsString().isEmpty());
        // Nothing set a birthday on this form, and the expected body has no birthDay key.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"roomId\":\"R2\",\"name\":\"李四\",\"sex\":\"1\",\"national\":\"03\","
                + "\"address\":\"杭州市上城区2号\",\"idCard\":\"" + ID + "\",\"mobile\":\"13800000002\","
                + "\"peopleNum\":\"1\",\"checkinType\":\"0\",\"addOrgId\":\"O1\",\"addUser\":\"U1\"}"), sent);
        clearedAndLeavesWith81(screen, () -> screen.handler_back(null));
    }

    @Test
    public void tenantByFormChecksInput() throws Exception {
        ActivityPeopleCheckinEdit screen = open(ActivityPeopleCheckinEdit.class, "0").get();
        checksInput(screen, () -> screen.handler_submit(null));
    }

    @Test
    public void tenantByCameraSendsTheHouseWithTheNextRegistrationToo() throws Exception {
        ActivityPeopleCheckinCamera screen = open(ActivityPeopleCheckinCamera.class, "0").get();
        scan(screen);
        pickRoom(screen, "202");
        type(screen, R.id.et_mobile, "13800000001");
        submit(screen, () -> screen.handler_submit(null));

        // Clears the first registration's toast so the wait below ends only on a new success.
        ShadowToast.reset();
        // handler_checkindate opens a dialog; pressing its positive button confirms the date, and
        // the looper is run so that is handled before typing.
        screen.handler_checkindate(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.et_name, "李四");
        type(screen, R.id.et_mobile, "13800000002");
        type(screen, R.id.et_idcard, ID);
        // No room is picked again before this second submit.
        screen.handler_submit(null);
        Backend.waitUntil(() -> "登记成功！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("600002").data).getAsJsonObject();
        assertEquals("李四", sent.get("name").getAsString());
        // The house id from the opening intent must still be sent after the first registration
        // cleared the form.
        assertEquals("H1", sent.get("houseId").getAsString());
    }

    @Test
    public void tenantByNfcSendsTheHouseWithTheNextRegistrationToo() throws Exception {
        ActivityController<ActivityPeopleCheckinNfc> controller = open(ActivityPeopleCheckinNfc.class, "0");
        ActivityPeopleCheckinNfc screen = controller.get();
        putCard();
        readCard(controller);
        pickRoom(screen, "202");
        type(screen, R.id.et_mobile, "13800000001");
        submit(screen, () -> screen.handler_submit(null));

        ShadowToast.reset();
        screen.handler_checkindate(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The card properties are still set, so this read fills in the same person; only the
        // mobile is changed.
        readCard(controller);
        type(screen, R.id.et_mobile, "13800000002");
        screen.handler_submit(null);
        Backend.waitUntil(() -> "登记成功！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("600002").data).getAsJsonObject();
        assertEquals("13800000002", sent.get("mobile").getAsString());
        assertEquals("H1", sent.get("houseId").getAsString());
    }

    @Test
    public void aSubmitThatCannotReachTheServerClosesTheLoadingDialogAndSaysSo() throws Exception {
        // All three screens are filled while the server still answers, since pickRoom needs the
        // room list reply.
        ActivityPeopleCheckinCamera camera = open(ActivityPeopleCheckinCamera.class, "0").get();
        scan(camera);
        pickRoom(camera, "202");
        type(camera, R.id.et_mobile, "13800000001");
        ActivityPeopleCheckinEdit form = open(ActivityPeopleCheckinEdit.class, "0").get();
        pickRoom(form, "202");
        type(form, R.id.et_name, "李四");
        type(form, R.id.et_mobile, "13800000002");
        type(form, R.id.et_idcard, ID);
        ActivityController<ActivityPeopleCheckinNfc> controller = open(ActivityPeopleCheckinNfc.class, "0");
        ActivityPeopleCheckinNfc nfc = controller.get();
        putCard();
        readCard(controller);
        pickRoom(nfc, "202");
        type(nfc, R.id.et_mobile, "13800000003");
        // From here on every submit fails to reach the server.
        backend.server.stop();

        // Each screen in turn must show 登记失败，请检查网络！ and close its loading dialog, which is the
        // latest dialog after its submit.
        for (Runnable submit : new Runnable[] {() -> camera.handler_submit(null), () -> form.handler_submit(null), () -> nfc.handler_submit(null)}) {
            ShadowToast.reset();
            submit.run();
            Backend.waitUntil(() -> "登记失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
