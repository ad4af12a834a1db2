/*
 * Drives step 2 of the overseas personnel application, ActivityOverseasPersonnelAdd_2, from an OCR
 * result. A launch puts an empty PersonalApply, one passport or visa ResultMessage and,
 * optionally, a house into the intent. The form shows the OCR values with dashes removed from the
 * dates. next stores the application in the outsea preferences twice, as apply_record and as
 * apply, then closes with result 114. Tests read those stored JSON arrays back and compare
 * selected fields.
 */
package com.zendetra.landlordmanage.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import kernal.idcard.android.ResultMessage;

@RunWith(RobolectricTestRunner.class)
public class OverseasPersonnelAdd2Test {

    /**
     * Builds a ResultMessage with 20 recognised fields, all set to empty, then fills in pairs of
     * index and text, so ocr("1", "E123") sets field 1 to E123; an odd number of arguments or an
     * index of 20 or more throws.
     */
    private static ResultMessage ocr(String... indexAndText) {
        ResultMessage result = new ResultMessage();
        result.GetRecogResult = new String[20];
        Arrays.fill(result.GetRecogResult, "");
        for (int i = 0; i < indexAndText.length; i += 2) {
            result.GetRecogResult[Integer.parseInt(indexAndText[i])] = indexAndText[i + 1];
        }
        return result;
    }

    /** Opened as step 1's handle_next opens it (request code 114), with one OCR result. */
    private ActivityOverseasPersonnelAdd_2 launch(String ocrKey, ResultMessage ocr, boolean withHouse) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOverseasPersonnelAdd_2.class);
        intent.putExtra("data", new PersonalApply());
        intent.putExtra(ocrKey, ocr);
        if (withHouse) {
            intent.putExtra("house_data", new Gson().fromJson("{\"id\":\"H1\",\"address\":\"幸福路1号\",\"houseOwner\":\"王房东\","
                    + "\"ownerMobile\":\"13900000001\"}", HouseDetailBean.class));
        }
        return Robolectric.buildActivity(ActivityOverseasPersonnelAdd_2.class, intent).setup().get();
    }

    /**
     * Reads one stored list from the outsea preferences, requires it to hold exactly one
     * application, and returns that application.
     */
    private static JsonObject stored(String key) {
        String json = SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), "outsea", key, "");
        assertEquals(1, JsonParser.parseString(json).getAsJsonArray().size());
        return JsonParser.parseString(json).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** Next, then the 2 s the screen waits before it closes. */
    private static void next(ActivityOverseasPersonnelAdd_2 screen) {
        screen.handle_next(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /**
     * Checks only the keys in expected, so other stored fields are ignored; a missing key compares
     * as null and fails with the key as the message.
     */
    private static void assertHas(JsonObject actual, String expected) {
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : JsonParser.parseString(expected).getAsJsonObject().entrySet()) {
            assertEquals(e.getKey(), e.getValue(), actual.get(e.getKey()));
        }
    }

    @Test
    public void passportFillsTheFormAndNextStoresTheApplication() throws Exception {
        ActivityOverseasPersonnelAdd_2 screen = launch("ocr_hz", ocr("0", "P", "1", "E123", "2", "约翰", "4", "男",
                "5", "1990-01-02", "6", "2030-05-06", "8", "SMITH", "9", "JOHN", "12", "USA"), true);
        // The form shows today as yyyyMMdd, so the expected text is built the same way.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("境外人员申报", "美国", "普通护照",
                "E123", "约翰", "男", "19900102", "20300506", "SMITH", "JOHN", "外国人", today, "中国", "幸福路1号", "王房东", "13900000001")));

        // nationality chosen again from the code list (request 100, answer 96)
        screen.handler_rylz(null);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals("gjdq", picker.getStringExtra("sort"));
        // The picked country replaces the OCR one: CHN is stored as Country, while FromPlace keeps
        // USA from field 12.
        shadowOf(screen).receiveResult(picker, 96, new Intent().putExtra("code", "CHN").putExtra("name", "中国"));
        ((EditTextLinearLayout) screen.findViewById(com.zendetra.landlordmanage.R.id.my_jddw)).setText("某公司");
        // Taken before next so the millisecond part of TBLNO can be checked against it.
        long before = System.currentTimeMillis();
        next(screen);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(114, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        JsonObject record = stored("apply_record");
        JsonObject apply = stored("apply");
        assertEquals("E123", record.get("PASSNO").getAsString());
        assertEquals("中国", record.get("CCOUNTRY").getAsString());
        assertEquals("SMITH", record.get("ENSURNAME").getAsString());
        assertEquals("男", record.get("CSEX").getAsString());
        assertTrue(record.get("TBLNO").getAsString().startsWith("E123-"));
        // E123- is 5 characters, so substring(5) leaves the millisecond time, which must be at
        // least the time taken before next.
        assertTrue(Long.parseLong(record.get("TBLNO").getAsString().substring(5)) >= before);
        // Both stores share the same id, TBLNO in apply_record and Tblno in apply.
        assertEquals(record.get("TBLNO"), apply.get("Tblno"));
        // EmergencyTel is the house owner's mobile from house_data, and ReceUnit is the text set
        // in my_jddw.
        assertHas(apply, "{\"Country\":\"CHN\",\"CCountry\":\"中国\",\"PassType\":\"14\",\"CPassType\":\"普通护照\",\"Sex\":\"0\","
                + "\"Birthday\":\"19900102\",\"Passvali\":\"20300506\",\"FromPlace\":\"USA\",\"PersonType\":\"F\",\"TopLace\":\"CHN\","
                + "\"ReceUnit\":\"某公司\",\"EmergencyTel\":\"13900000001\"}");
    }

    @Test
    public void aThirdApplicationKeepsTheTwoStoredBefore() {
        // Two earlier applications sit in each store before the new one is added.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "outsea", "apply_record", "[{\"TBLNO\":\"A-1\"},{\"TBLNO\":\"B-2\"}]");
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "outsea", "apply", "[{\"Tblno\":\"A-1\"},{\"Tblno\":\"B-2\"}]");
        // No house this time, and only fields 0 and 1 are recognised.
        next(launch("ocr_hz", ocr("0", "P", "1", "E123"), false));

        for (String[] stored : new String[][]{{"apply_record", "TBLNO"}, {"apply", "Tblno"}}) {
            JsonArray list = JsonParser.parseString(SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), "outsea", stored[0], "")).getAsJsonArray();
            assertEquals(stored[0], 3, list.size());
            assertEquals("A-1", list.get(0).getAsJsonObject().get(stored[1]).getAsString());
            assertEquals("B-2", list.get(1).getAsJsonObject().get(stored[1]).getAsString());
            // The new application is appended last, after the two earlier ones kept in their
            // order.
            assertTrue(list.get(2).getAsJsonObject().get(stored[1]).getAsString().startsWith("E123-"));
        }
    }

    @Test
    public void visaFillsTheVisaAndStayFields() throws Exception {
        // A visa result under ocr_qz: field 0 is the visa type, 13 the visa number, 14 the
        // passport number and 19 the stated reason.
        ActivityOverseasPersonnelAdd_2 screen = launch("ocr_qz", ocr("0", "L1", "4", "女", "5", "1991-03-04", "6", "2026-07-08",
                "8", "DOE", "9", "JANE", "12", "USA", "13", "V77", "14", "E456", "19", "旅游"), false);
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("美国", "旅游签证", "V77", "E456",
                "DOE", "JANE", "女", "19910304", "20260708", "旅游")));

        next(screen);
        // The field 6 date 2026-07-08 fills both DelaVali and SignVali, and the reason text is
        // stored with code 01.
        assertHas(stored("apply"), "{\"VisaType\":\"L1\",\"CVisaType\":\"旅游签证\",\"VisaNo\":\"V77\",\"PassNo\":\"E456\",\"Cdelaresn\":\"旅游\","
                + "\"Delaresn\":\"01\",\"DelaVali\":\"20260708\",\"SignVali\":\"20260708\",\"Sex\":\"1\",\"CSex\":\"女\",\"Birthday\":\"19910304\"}");
    }

    @Test
    public void aDateRowTakesTheDatePickedInItsDialog() {
        ActivityOverseasPersonnelAdd_2 screen = launch("ocr_hz", ocr("0", "P"), false);
        screen.findViewById(R.id.my_rycsrq).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((DatePicker) dialog.findViewById(R.id.registr_date)).updateDate(1985, 10, 3);
        ArrayList<View> enter = new ArrayList<>();
        // The dialog's confirm button is found by its text.
        dialog.findViewsWithText(enter, "确定", View.FIND_VIEWS_WITH_TEXT);

        enter.get(0).performClick();

        assertTrue(Backend.texts(screen).contains("19851103"));
        next(screen);
        assertHas(stored("apply"), "{\"Birthday\":\"19851103\"}");
    }
}
