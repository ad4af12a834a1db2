/*
 * Tests the identity-number check screen. A number is typed or filled in by the card scanner,
 * onCheckEvent sends it as sfzh under service code 007006, and the answer decides which dialog
 * appears and which screen opens on confirm. The scanner is fed through system properties set
 * before it is built; they are cleared after each test. checkAndConfirm is the shared path for
 * every number that passes validation: it sets the answer, runs the check, waits for the dialog,
 * verifies the body, reads the dialog and presses its button. When the registration form comes
 * back with result code 1, this screen finishes with that same code.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.SidContent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LGTIdentityCheckTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * An 18-character number the screen accepts. The last invalid case below is the same number
     * with only its final character changed.
     */
    private static final String ID = "331002199003071236";
    private final Gson gson = new Gson();

    /**
     * The scanner activity is built after these properties are set. It hands back the values they
     * hold, so clearing them keeps one test's card from reaching a later test in the same JVM.
     */
    @After
    public void clearCard() {
        System.clearProperty(ISCardScanActivity.PROPERTY_ID);
        System.clearProperty(ISCardScanActivity.PROPERTY_NAME);
        System.clearProperty(ISCardScanActivity.PROPERTY_AVATAR);
    }

    /**
     * Setting the class on the caller's intent keeps its extras, such as HOUSE_DETAIL and
     * ROOM_DETAIL, for the activity under test.
     */
    private LGTIdentityCheckActivity launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), LGTIdentityCheckActivity.class);
        return Robolectric.buildActivity(LGTIdentityCheckActivity.class, intent).setup().get();
    }

    /**
     * Returns the dialog message and the positive button label joined by "|", so one assert covers
     * both. The button is pressed and the looper drained before returning, so the activity it
     * starts is ready for getNextStartedActivity.
     */
    private String checkAndConfirm(LGTIdentityCheckActivity screen, String result) throws Exception {
        backend.answer("007006", result);
        screen.onCheckEvent(null);
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(JsonParser.parseString("{'sfzh':'" + ID + "'}"), JsonParser.parseString(backend.server.lastRequest("007006").data));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText() + "|" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void scannedUnregisteredCardGoesOnToRegistration() throws Exception {
        // A real 40x50 JPEG is written so the avatar path names a readable image. The add form
        // later receives an ID_CARD_PATH that must exist as a file.
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(avatar);
        Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        System.setProperty(ISCardScanActivity.PROPERTY_ID, ID);
        System.setProperty(ISCardScanActivity.PROPERTY_NAME, "李四");
        System.setProperty(ISCardScanActivity.PROPERTY_AVATAR, avatar.getPath());
        LGTIdentityCheckActivity screen = launch(new Intent()
                .putExtra("HOUSE_DETAIL", gson.fromJson("{'id':'H1'}", HouseDetailBean.class))
                .putExtra("ROOM_DETAIL", gson.fromJson("{'roomNum':'102'}", RoomDetailBean.class)));

        // Tapping the card image starts the scanner. The scanner is built from that intent, and
        // its result code and intent are handed back to the screen, which then shows the scanned
        // number in et_id_card.
        screen.findViewById(R.id.iv_card).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        ISCardScanActivity scanner = Robolectric.buildActivity(ISCardScanActivity.class, scan).setup().get();
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(ID, ((EditText) screen.findViewById(R.id.et_id_card)).getText().toString());

        // An answer of '' means no registration was found. The dialog says so, and its button 居住登记
        // opens the add form.
        assertEquals("此人未办理居住登记。|居住登记", checkAndConfirm(screen, "''"));
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(LGTCheckInActivity.class.getName(), form.getComponent().getClassName());
        // The add form gets the number, the scanned SidContent, the avatar path and the room given
        // at launch.
        assertTrue(form.getBooleanExtra("OPERATION_ADD", false));
        assertEquals(ID, form.getStringExtra("ID_CARD"));
        assertEquals("李四", ((SidContent) form.getSerializableExtra("SCAN_DATA")).getXm());
        assertTrue(new File(form.getStringExtra("ID_CARD_PATH")).exists());
        assertEquals("102", ((RoomDetailBean) form.getSerializableExtra("ROOM_DETAIL")).getRoomNum());

        // When the form returns 1, the screen finishes with result code 1 for its own caller.
        shadowOf(screen).receiveResult(form, 1, null);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void resetForgetsTheScannedCardBeforeAnotherPersonIsRegistered() throws Exception {
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(avatar);
        Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        System.setProperty(ISCardScanActivity.PROPERTY_ID, "11010519491231002X");
        System.setProperty(ISCardScanActivity.PROPERTY_NAME, "王五");
        System.setProperty(ISCardScanActivity.PROPERTY_AVATAR, avatar.getPath());
        LGTIdentityCheckActivity screen = launch(new Intent().putExtra("HOUSE_DETAIL", gson.fromJson("{'id':'H1'}", HouseDetailBean.class)));
        screen.findViewById(R.id.iv_card).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        ISCardScanActivity scanner = Robolectric.buildActivity(ISCardScanActivity.class, scan).setup().get();
        shadowOf(screen).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // onResetEvent must drop the earlier scan. After another number is typed by hand, the form
        // gets neither SCAN_DATA nor ID_CARD_PATH, so the scanned name and photo are not attached
        // to a different person.
        screen.onResetEvent(null);
        ((EditText) screen.findViewById(R.id.et_id_card)).setText(ID);
        assertEquals("此人未办理居住登记。|居住登记", checkAndConfirm(screen, "''"));
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(ID, form.getStringExtra("ID_CARD"));
        assertNull(form.getSerializableExtra("SCAN_DATA"));
        assertNull(form.getStringExtra("ID_CARD_PATH"));
    }

    @Test
    public void spotCheckShowsTheRegistrationAndOpensItReadOnly() throws Exception {
        LGTIdentityCheckActivity screen = launch(new Intent());
        // The link text 身份号码不清楚？ is on screen; tapping it at the end of the test opens
        // LGTCheckWithoutIdCardActivity.
        assertTrue(Backend.texts(screen).contains("身份号码不清楚？"));
        ((EditText) screen.findViewById(R.id.et_id_card)).setText(ID);

        // The message is built from the date part of djrq, then zzdz and gzcs. The button becomes
        // 查看详细, which opens the found registration read-only with id C1.
        assertEquals("此人已于  2024-03-07在  城东路1号  办理了居住登记,工作单位：东方厂  。|查看详细",
                checkAndConfirm(screen, "{'id':'C1','djrq':'2024-03-07 10:00:00','zzdz':'城东路1号','gzcs':'东方厂'}"));
        Intent look = shadowOf(screen).getNextStartedActivity();
        assertTrue(look.getBooleanExtra("OPERATION_LOOK", false));
        assertEquals("C1", ((LGTCheckInBean) look.getSerializableExtra("CHECK_IN_DATA")).getId());

        screen.findViewById(R.id.tv_check_without_id_card).performClick();
        assertEquals(LGTCheckWithoutIdCardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingShortOrInvalidNumberIsNamedAndNothingIsSent() {
        LGTIdentityCheckActivity screen = launch(new Intent());
        EditText idCard = (EditText) screen.findViewById(R.id.et_id_card);
        // Three rejections, each with its own toast: an empty field, a 14-character number, and an
        // 18-character number that differs from ID only in its last character.
        String[][] cases = {{"", "请输入身份证号"}, {"33100219900307", "请输入正确的身份证号"}, {"331002199003071235", "身份证输入有误"}};
        for (String[] c : cases) {
            idCard.setText(c[0]);
            screen.onCheckEvent(null);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the three cases reached the server.
        assertNull(backend.server.lastRequest("007006"));
    }
}
