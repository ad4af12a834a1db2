/*
 * Checks the screen for looking someone up without an ID number. Name, birthday and home area are
 * filled in, then onCheckEvent runs. The tests check the body sent under service code 007013 and
 * what the screen does with the answer. The helpers feed the screen the same way a user would:
 * pickBirthday confirms the date dialog, and pickAccount answers the account picker that the
 * screen starts. The second test relies on validation stopping at the first empty field, so no
 * request is ever recorded.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.PeopleAccountBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LGTCheckWithoutIdCardTest {
    /**
     * The rule holds the canned answer for each service code and records the last request sent
     * under each one. JUnit builds a new test instance for every test, so each test gets a fresh
     * Backend.
     */
    @Rule
    public Backend backend = new Backend();

    private LGTCheckWithoutIdCardActivity screen;

    @Before
    public void launch() {
        screen = Robolectric.buildActivity(LGTCheckWithoutIdCardActivity.class).setup().get();
    }

    /**
     * Clicks the positive button (button1), then drains the main looper. Work posted by the click,
     * such as starting an activity, has then run before the test looks at the screen.
     */
    private static void confirm(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The date dialog is confirmed without changing it, so the chosen birthday is the current
     * date. That is why the expected csrqstr is today formatted as yyyyMMdd.
     */
    private void pickBirthday() {
        screen.findViewById(R.id.tv_birthday).performClick();
        confirm(ShadowDialog.getLatestDialog());
    }

    private void pickAccount() {
        screen.findViewById(R.id.tv_account).performClick();
        // receiveResult needs the very intent the screen started. Result code 1 with a bean in the
        // data extra mirrors what the pickers in LGTPickersTest return.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, 1, new Intent().putExtra("data",
                new Gson().fromJson("{'code':'331002','name':'浙江省台州市椒江区'}", PeopleAccountBean.class)));
    }

    @Test
    public void findsTheRegistrationAndOpensItReadOnly() throws Exception {
        backend.answer("007013", "{'id':'C1','djrq':'2024-03-07 10:00:00','zxrq':'2024-06-01 00:00:00'}");
        ((EditText) screen.findViewById(R.id.et_name)).setText("李四");
        pickBirthday();
        pickAccount();

        screen.onCheckEvent(null);
        // The answer does not arrive within onCheckEvent itself, so the test polls until the
        // result AlertDialog is the latest dialog before it reads the recorded request.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals(JsonParser.parseString("{'xm':'李四','hksx':'331002','csrqstr':'"
                + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "'}"), JsonParser.parseString(backend.server.lastRequest("007013").data));
        Dialog result = ShadowDialog.getLatestDialog();
        // The date comes from the date part of djrq: 2024-03-07 out of '2024-03-07 10:00:00'. The
        // answer also carries zxrq, and the expected text ends with the cancelled note.
        assertEquals("此人已于  2024-03-07  办理了居住登记,备注:已注销。",
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        confirm(result);

        // Confirming opens LGTCheckInActivity read-only (OPERATION_LOOK), with the answer
        // deserialized as CHECK_IN_DATA, so its id C1 comes through.
        Intent look = shadowOf(screen).getNextStartedActivity();
        assertEquals(LGTCheckInActivity.class.getName(), look.getComponent().getClassName());
        assertTrue(look.getBooleanExtra("OPERATION_LOOK", false));
        assertEquals("C1", ((LGTCheckInBean) look.getSerializableExtra("CHECK_IN_DATA")).getId());
    }

    @Test
    public void missingNameBirthdayOrHomeIsNamedAndNothingIsSent() {
        // Each call stops at the first empty field and names it in a toast: the name first, then
        // the birthday, then the home area.
        screen.onCheckEvent(null);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_name)).setText("李四");
        screen.onCheckEvent(null);
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());
        pickBirthday();
        screen.onCheckEvent(null);
        assertEquals("请选择户口省县", ShadowToast.getTextOfLatestToast());

        // After three rejected checks, no 007013 request has been recorded.
        assertNull(backend.server.lastRequest("007013"));
    }
}
