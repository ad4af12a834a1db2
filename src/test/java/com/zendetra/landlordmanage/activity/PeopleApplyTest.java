/*
 * Drives the tenant registration screen under Robolectric against the Backend rule, which answers
 * requests by code and records what each one sent. The helpers open the screen on a two-room
 * house, pick a room from its dialog, type the fields, and hand camera, scanner and
 * relation-picker results back through the shadow activity. They also add co-resident rows. submit
 * checks the picture upload and strips both image fields, so each test compares the rest of the
 * application as JSON. scanCard passes the card's values through system properties, and clearCard
 * removes them after every test so no test sees another's card.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.JKMInfo;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;
import com.zendetra.landlordmanage.view.custom_camera.camera.CameraActivityLand;
import com.zendetra.landlordmanage.view.custom_camera.camera.PhotoCameraActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Registering a tenant (and those living with them) into a room of a house. */
@RunWith(RobolectricTestRunner.class)
public class PeopleApplyTest {
    /**
     * ID fills the tenant and ID2 a co-resident; the validation test also uses a number that
     * differs from ID2 only in its last character and expects it to be rejected.
     */
    private static final String ID = "330102199003071230";
    private static final String ID2 = "11010519491231002X";

    /**
     * A new rule runs for each test: answer sets the reply for a request code, and
     * server.lastRequest returns what was last sent under that code, or null when nothing was.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        // Camera and storage permissions are granted before any screen opens, so the picture flows
        // run with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every upload answers with file id F1, which is why photoFileId and idCardFileId both
        // expect F1; the upload-failure test overrides this with an answer that has no id.
        backend.answer("000008", "{\"id\":\"F1\",\"url\":\"upload/a.jpg\"}");
        // The application request answers with an empty JSON string as its body.
        backend.answer("400003", "\"\"");
    }

    @After
    public void clearCard() {
        // stringPropertyNames returns a set that is not backed by the properties, so clearing
        // entries inside the loop is allowed.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("standin.idcard.")) {
                System.clearProperty(name);
            }
        }
    }

    /** Opens the screen as the house detail (and, with a health code, the code query) does. */
    private static PeopleApplyActivity launch(JKMInfo jkm) {
        // Room R1 is numbered 101 and R2 is numbered 102, listed in that order, so pickRoom with
        // index 1 selects R2 and shows 102.
        HouseDetailBean house = new Gson().fromJson("{\"id\":\"H1\",\"rooms\":[{\"id\":\"R1\",\"roomNum\":\"101\"},"
                + "{\"id\":\"R2\",\"roomNum\":\"102\"}]}", HouseDetailBean.class);
        // jkm is null for the plain flow, and the extra is then put as null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeopleApplyActivity.class)
                .putExtra(PeopleApplyActivity.HOUSE_DETAIL, house).putExtra(PeopleApplyActivity.JKM_DETAIL, jkm);
        return Robolectric.buildActivity(PeopleApplyActivity.class, intent).setup().get();
    }

    /**
     * Writes a blank 300×400 JPEG into the cache directory and returns its path, which camera
     * results carry under the key "result".
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private static void pickRoom(PeopleApplyActivity screen, int index) {
        // A null view opens the room dialog; its rows in ll_list_item follow the house's room
        // order.
        screen.onSelectRoomEvent(null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(index).performClick();
    }

    /**
     * All three fields are overwritten, empty strings included, so every call fully replaces the
     * previous input.
     */
    private static void type(PeopleApplyActivity screen, String name, String mobile, String idCard) {
        ((TextView) screen.findViewById(R.id.et_name)).setText(name);
        ((TextView) screen.findViewById(R.id.et_mobile)).setText(mobile);
        ((TextView) screen.findViewById(R.id.et_id_card)).setText(idCard);
    }

    /** Hands back what the screen started (class and request code checked) with result code and data. */
    private static void answer(Activity screen, Class<?> started, int requestCode, int resultCode, Intent data) {
        // Consumes the next started-for-result intent, so each call checks the next start in
        // order; receiveResult then delivers the result to the screen as if the started activity
        // had finished.
        IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(started.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        shadowOf(screen).receiveResult(next.intent, resultCode, data);
    }

    private static void takePortrait(PeopleApplyActivity screen) throws Exception {
        // The popup anchored on the portrait view offers a camera button, which starts
        // PhotoCameraActivity with request code 19.
        screen.onShowPopupWindowEvent(screen.findViewById(R.id.iv_people));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_media_camera_photo).performClick();
        answer(screen, PhotoCameraActivity.class, 19, Activity.RESULT_OK, new Intent().putExtra("result", picture("face.jpg")));
    }

    private static void scanCard(PeopleApplyActivity screen) throws Exception {
        // These three properties are cleared again by clearCard after the test.
        System.setProperty("standin.idcard.id", ID);
        System.setProperty("standin.idcard.name", "李四");
        System.setProperty("standin.idcard.image", picture("card.jpg"));
        // Without a health code the card button starts ISCardScanActivity; the health-code test
        // shows that it starts CameraActivityLand instead when a code is present.
        screen.onIdcardImaClick(null);
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ISCardScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is only created, and the result code and intent it has set by then are
        // handed back to the screen.
        Activity scanner = Robolectric.buildActivity(ISCardScanActivity.class, started.intent).create().get();
        shadowOf(screen).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Adds a co-resident row and fills it; relation null leaves it unpicked. */
    private static View together(PeopleApplyActivity screen, String name, String phone, String idCard, String relation) {
        // addTZRYEvent appends a row to ll_tzry, so the new row is always the last child.
        screen.addTZRYEvent(null);
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.ll_tzry);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        ((EditTextLinearLayout) row.findViewById(R.id.etll_name)).setText(name);
        ((EditTextLinearLayout) row.findViewById(R.id.etll_phone)).setText(phone);
        ((EditTextLinearLayout) row.findViewById(R.id.etll_idcard)).setText(idCard);
        if (relation != null) {
            // Tapping the relation starts LGTSelectItemTypeDataActivity with request code 1; the
            // answer comes back with result code 1 and the bean under "data", and the bean's name
            // is shown on the row.
            row.findViewById(R.id.tvll_relation).performClick();
            LGTTypeDataBean bean = new Gson().fromJson("{\"type\":\"lkshgx\",\"code\":\"" + relation + "\",\"name\":\"朋友\"}", LGTTypeDataBean.class);
            answer(screen, LGTSelectItemTypeDataActivity.class, 1, 1, new Intent().putExtra("data", bean));
        }
        return row;
    }

    /** Submits, waits for the screen to close with result 1, and returns the application less its pictures. */
    private JsonObject submit(PeopleApplyActivity screen) throws Exception {
        // Submission runs in the background, so waitUntil polls until the screen finishes.
        screen.onSubmitEvent(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(screen).getResultCode());
        // the portrait (file type 2) and then the card (file type 1) went up first
        assertEquals(JsonParser.parseString("{\"id\":\"H1\",\"fileType\":1}"), JsonParser.parseString(backend.server.lastRequest("000008").data));
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("400003").data).getAsJsonObject();
        // remove returns the removed value; the images only need to be non-empty, and removing
        // them lets the callers compare the remaining fields exactly.
        assertFalse(sent.remove("idCardImage").getAsString().isEmpty());
        assertFalse(sent.remove("photoImage").getAsString().isEmpty());
        return sent;
    }

    @Test
    public void registersTheTenantWithScannedCardPortraitAndCoResident() throws Exception {
        PeopleApplyActivity screen = launch(null);
        // The mobile is typed while name and ID are left empty, so the name and ID in the expected
        // JSON can only have come from the scan.
        pickRoom(screen, 1);
        assertEquals("102", ((TextView) screen.findViewById(R.id.tv_room_num)).getText().toString());
        type(screen, "", "13800000001", "");
        scanCard(screen); // fills in the name and ID number from the card
        takePortrait(screen);
        together(screen, "王五", "13800000002", ID2, "01");
        assertTrue(Backend.texts(screen).contains("朋友"));

        // roomId is R2 from index 1, lfppList holds the co-resident with the relation code picked,
        // and lptList stays empty.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"type\":\"0\",\"status\":\"1\",\"roomId\":\"R2\",\"name\":\"李四\","
                + "\"mobile\":\"13800000001\",\"idCard\":\"" + ID + "\",\"lfppList\":[{\"pname\":\"王五\",\"mobile\":\"13800000002\","
                + "\"idCard\":\"" + ID2 + "\",\"relation\":\"01\"}],\"lptList\":[],\"photoFileId\":\"F1\",\"idCardFileId\":\"F1\"}"), submit(screen));
    }

    @Test
    public void withAHealthCodeTheFormIsPrefilledAndTheCodeGoesAlong() throws Exception {
        PeopleApplyActivity screen = launch(new Gson().fromJson("{\"name\":\"赵六\",\"idcardNo\":\"" + ID + "\",\"phone\":\"13800000003\","
                + "\"level\":\"green\",\"cityNo\":\"330100\",\"reason\":\"无\"}", JKMInfo.class));
        // The name, ID and phone come from the health code, and level green is shown as 绿色.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("人员申请", "赵六", "13800000003", ID, "绿色")));
        pickRoom(screen, 0);
        // the card is photographed with the landscape camera instead of the scanner
        screen.onIdcardImaClick(null);
        // With a health code, the card picture comes from CameraActivityLand under request code
        // 20.
        answer(screen, CameraActivityLand.class, 20, Activity.RESULT_OK, new Intent().putExtra("result", picture("card.jpg")));
        takePortrait(screen);

        // Compared with the first test, the health code adds mffd, mzt and hmcmyy, carrying its
        // cityNo, level and reason.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"type\":\"0\",\"status\":\"1\",\"roomId\":\"R1\",\"name\":\"赵六\","
                + "\"mobile\":\"13800000003\",\"idCard\":\"" + ID + "\",\"lfppList\":[],\"lptList\":[],\"photoFileId\":\"F1\","
                + "\"idCardFileId\":\"F1\",\"mffd\":\"330100\",\"mzt\":\"green\",\"hmcmyy\":\"无\"}"), submit(screen));
    }

    @Test
    public void anUploadWithoutAFileIdClosesTheLoadingDialogAndSaysSo() throws Exception {
        // Uploads now answer without a file id, so submission must stop before the application
        // request.
        backend.answer("000008", "{}");
        PeopleApplyActivity screen = launch(null);
        pickRoom(screen, 0);
        type(screen, "李四", "13800000001", ID);
        scanCard(screen);
        takePortrait(screen);

        screen.onSubmitEvent(null);
        // The screen stays open on failure, so this waits for the toast instead of for finishing.
        Backend.waitUntil(() -> "人像照上传失败，请重新提交".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(backend.server.lastRequest("400003"));
    }

    @Test
    public void checksTheFormAndSendsNothing() throws Exception {
        // The checks run in a fixed order: room, name, mobile, mobile length (ten digits are
        // rejected), ID number, card picture, portrait, and then each co-resident row.
        PeopleApplyActivity screen = launch(null);
        screen.onSubmitEvent(null);
        assertEquals("请选择房间", ShadowToast.getTextOfLatestToast());
        pickRoom(screen, 0);
        // Each case leaves exactly one field wrong, and its message shows that every earlier check
        // has passed.
        String[][] cases = {
                // name, mobile, ID number, message
                {"", "13800000001", ID, "请输入入住人姓名"},
                {"李四", "", ID, "请输入入住人手机号"},
                {"李四", "1380000000", ID, "请输入正确的手机号码"},
                {"李四", "13800000001", "", "请输入入住人身份证号码"},
                {"李四", "13800000001", ID, "请选择证件照"},
        };
        for (String[] c : cases) {
            type(screen, c[0], c[1], c[2]);
            screen.onSubmitEvent(null);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The scan overwrites the name and ID typed by the last case.
        scanCard(screen);
        screen.onSubmitEvent(null);
        assertEquals("请选择人像照", ShadowToast.getTextOfLatestToast());
        takePortrait(screen);

        String[][] rows = {
                // co-resident name, phone, ID number, relation, message
                {"", "13800000002", ID2, "01", "请输入姓名"},
                {"王五", "1380000000", ID2, "01", "请输入正确的手机号码"},
                {"王五", "13800000002", "110105194912310021", "01", "请输入正确的身份证号"},
                {"王五", "13800000002", ID2, null, "请选择关系"},
        };
        // Each row breaks one co-resident rule, then the row is removed so the next case checks a
        // single row.
        for (String[] r : rows) {
            View row = together(screen, r[0], r[1], r[2], r[3]);
            screen.onSubmitEvent(null);
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
            ((ViewGroup) screen.findViewById(R.id.ll_tzry)).removeView(row);
        }
        // The pause gives any stray background request time to reach the server before the test
        // asserts that none arrived.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("000008"));
        assertNull(backend.server.lastRequest("400003"));
    }
}
