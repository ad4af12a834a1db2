/*
 * Checks the first two steps of changing an overseas person's declaration under Robolectric. Step
 * 1 finds the saved apply matching its tblno in the outsea preferences and fills its rows a short
 * while after start. Code lists and a sex dialog then edit it, and it is passed to step 2. Step 2
 * takes that apply as an extra, edits dates and codes, and passes it to step 3. Each step starts
 * the next with request code 114 and finishes when that code comes back, and the type extra
 * travels along unchanged.
 */
package com.zendetra.landlordmanage.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Steps 1 and 2 of changing an overseas person's declaration (ActivityOverseasPersonnelChange_1 / _2). */
@RunWith(RobolectricTestRunner.class)
public class PersonnelChange12Test {

    /**
     * Returns the visible texts of a screen as Backend collects them.
     */
    private static List<String> texts(Activity screen) {
        return Backend.texts(screen);
    }

    /** The code list's answer to picker (result code 96). */
    private static void choose(Activity screen, Intent picker, String code, String name) {
        // The picker intent routes the answer to the request it started. The code goes into the
        // apply and the name onto the screen, as the assertions show.
        shadowOf(screen).receiveResult(picker, 96, new Intent().putExtra("code", code).putExtra("name", name));
    }

    @Test
    public void step1FillsTheSavedApplyAndPassesTheEditedOneOn() throws Exception {
        // Two applies are saved, and only the second matches tblno T1, so the first, with HPassNo
        // X0, has to be passed over.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "outsea", "apply",
                "[{\"Tblno\":\"T0\",\"HPassNo\":\"X0\"},{\"Tblno\":\"T1\",\"PoliceStation\":\"P01\",\"CRPoliceStation\":\"城东派出所\","
                        + "\"HCCountry\":\"美国\",\"HCPassType\":\"护照\",\"HCSex\":\"男\",\"HCFamiType\":\"本人\",\"HPassNo\":\"E123\","
                        + "\"HEnSurname\":\"SMITH\",\"HEnGivename\":\"JOHN\",\"HChnname\":\"约翰\"}]");
        // As the overseas list's 复用 opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOverseasPersonnelChange_1.class)
                .putExtra("tblno", "T1").putExtra("houseId", "H1").putExtra("roomId", "R1").putExtra("type", "1");
        ActivityOverseasPersonnelChange_1 screen = Robolectric.buildActivity(ActivityOverseasPersonnelChange_1.class, intent).setup().get();

        // the saved application is filled in half a second after it is found
        Backend.waitUntil(() -> {
            // Each poll moves the main looper clock on by 100 ms, so the delayed fill runs within
            // a few polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(screen).contains("城东派出所");
        });
        assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("城东派出所", "美国", "护照", "男", "本人",
                "E123", "SMITH", "JOHN", "约翰")));

        screen.findViewById(R.id.my_fzlz).performClick();
        ShadowActivity.IntentForResult country = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityCydmList.class.getName(), country.intent.getComponent().getClassName());
        // Step 1's country list asks for both gjdq and xzqh codes, while step 2's asks for gjdq
        // alone.
        assertEquals("gjdq,xzqh", country.intent.getStringExtra("sort"));
        // Choosing GBR and 英国 sets the code in Hcountry and the name in Hccountry.
        choose(screen, country.intent, "GBR", "英国");
        screen.findViewById(R.id.my_xb).performClick();
        // The sex dialog's option tagged 1 shows 女 and sets Hsex to 1.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("1").performClick();
        ((EditTextLinearLayout) screen.findViewById(R.id.my_fzzjhm)).setText("E999");
        assertTrue(texts(screen).containsAll(Arrays.asList("英国", "女")));

        screen.handle_next(null);
        // The next step is started for a result with request code 114, which the closing 114 below
        // matches.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityOverseasPersonnelChange_2.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(114, next.requestCode);
        assertEquals("1", next.intent.getStringExtra("type"));
        PersonalApply apply = (PersonalApply) next.intent.getSerializableExtra("data");
        // The apply keeps the saved tblno, takes the typed passport number E999 in place of E123,
        // and keeps untouched fields such as SMITH.
        assertEquals("T1", apply.getTblno());
        assertEquals("E999", apply.getHPassNo());
        assertEquals("GBR", apply.getHcountry());
        assertEquals("英国", apply.getHccountry());
        assertEquals("1", apply.getHsex());
        assertEquals("SMITH", apply.getHenSurName());
        // The house and room ids come from the intent extras, and the saved PoliceStation P01
        // fills both the station id and the unit number.
        assertEquals("H1", apply.getHouseId());
        assertEquals("R1", apply.getRoomId());
        assertEquals("P01", apply.getStationId());
        assertEquals("P01", apply.getUnitNo());

        // The last step's 114 closes this one too.
        shadowOf(screen).receiveResult(next.intent, 114, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void step2ShowsTheApplyTakesDatesAndPicksAndPassesItOn() throws Exception {
        // Gson reads the capitalised keys into the apply; the screen shows PersonKind 2 as 临时来华人员
        // and shows Birthday 19800101 as it is.
        PersonalApply given = new Gson().fromJson("{\"Tblno\":\"T1\",\"PersonKind\":\"2\",\"CCountry\":\"美国\",\"Country\":\"USA\","
                + "\"PassNo\":\"E123\",\"EnSurname\":\"SMITH\",\"Birthday\":\"19800101\",\"HPassNo\":\"E999\"}", PersonalApply.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOverseasPersonnelChange_2.class)
                .putExtra("data", given).putExtra("type", "1");
        ActivityOverseasPersonnelChange_2 screen = Robolectric.buildActivity(ActivityOverseasPersonnelChange_2.class, intent).setup().get();
        assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("临时来华人员", "美国", "E123", "SMITH", "19800101")));

        // 出生日期: the picked date is written as yyyyMMdd.
        screen.findViewById(R.id.my_rycsrq).performClick();
        DatePicker date = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.registr_date);
        // DatePicker months start at 0, so 1990, 2, 7 is 7 March 1990, which is written as
        // 19900307.
        date.updateDate(1990, 2, 7);
        ((ViewGroup) date.getParent()).getChildAt(2).performClick();
        screen.findViewById(R.id.my_rylz).performClick();
        ShadowActivity.IntentForResult country = shadowOf(screen).getNextStartedActivityForResult();
        // Step 2's nationality list is opened with sort gjdq alone.
        assertEquals("gjdq", country.intent.getStringExtra("sort"));
        choose(screen, country.intent, "GBR", "英国");
        ((EditTextLinearLayout) screen.findViewById(R.id.my_ryywx)).setText("BROWN");
        assertTrue(texts(screen).containsAll(Arrays.asList("19900307", "英国", "BROWN")));

        screen.handle_next(null);
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityOverseasPersonnelChange_3.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(114, next.requestCode);
        assertEquals("1", next.intent.getStringExtra("type"));
        PersonalApply apply = (PersonalApply) next.intent.getSerializableExtra("data");
        assertEquals("19900307", apply.getBirthday());
        assertEquals("英国", apply.getCcountry());
        assertEquals("GBR", apply.getCountry());
        assertEquals("BROWN", apply.getEnsurName());
        // PassNo E123 was not edited, and the HPassNo E999 from step 1 passes through untouched.
        assertEquals("E123", apply.getPassNo());
        assertEquals("E999", apply.getHPassNo());

        // A 114 from step 3 is both this screen's result and its cue to finish, so the chain of
        // steps unwinds.
        shadowOf(screen).receiveResult(next.intent, 114, null);
        assertTrue(screen.isFinishing());
        assertEquals(114, shadowOf(screen).getResultCode());
    }
}
