/*
 * Checks the last step of changing an overseas person's declaration, which retakes the passport
 * photo and stores the edited apply. The test seeds two lists in the outsea preferences:
 * apply_record with upper-case keys and apply with mixed-case keys. It gives the screen an edited
 * apply for T1, plays the camera through its capture intent and submits. Only the T1 entries are
 * rewritten, with the new fields, the photo path and a fresh application time, while T2 stays as
 * it was. The screen then reports success and finishes with 114 after a delay.
 */
package com.zendetra.landlordmanage.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PersonnelChange3Test {

    @Test
    public void storesTheEditedApplyWithTheRetakenPassportPhoto() throws Exception {
        // Both lists hold T1 and T2, so the test can check that only the matching entry changes.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "outsea", "apply_record",
                "[{\"TBLNO\":\"T1\",\"CCOUNTRY\":\"USA\",\"PASSNO\":\"P1\"},{\"TBLNO\":\"T2\",\"PASSNO\":\"P2\"}]");
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "outsea", "apply",
                "[{\"Tblno\":\"T1\",\"PassNo\":\"P1\"},{\"Tblno\":\"T2\",\"PassNo\":\"P2\"}]");
        // The edited values differ from the stored ones, for example PassNo P99 against P1, so
        // each update is visible.
        PersonalApply edited = new PersonalApply();
        edited.setTblno("T1");
        edited.setCcountry("GBR");
        edited.setCsex("1");
        edited.setPassNo("P99");
        edited.setEnGiveName("JOHN");
        edited.setEnsurName("SMITH");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOverseasPersonnelChange_3.class);
        intent.putExtra("data", edited);
        intent.putExtra("type", "1");
        ActivityOverseasPersonnelChange_3 screen = Robolectric.buildActivity(ActivityOverseasPersonnelChange_3.class, intent).setup().get();

        // Retake the passport photo: the camera writes to the file the screen chose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted and rooted at the parent of Constant.SDCARD_BASE_PATH, so
        // the photo path the screen chooses falls under that base path.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        // handler_photo takes the tapped view, here the passport photo, and starts
        // ACTION_IMAGE_CAPTURE for a result.
        screen.handler_photo(screen.findViewById(R.id.iv_PassPhoto));
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen keeps its chosen output file in the private path field. Reflection reads it
        // so the test can act as the camera and write a JPEG there.
        Field pathField = ActivityOverseasPersonnelChange_3.class.getDeclaredField("path");
        pathField.setAccessible(true);
        String photo = (String) pathField.get(screen);
        FileOutputStream out = new FileOutputStream(new File(photo));
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // RESULT_OK comes with no data, so the screen has to find the photo at path rather than in
        // the result intent.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        // The time is taken just before submit, to the minute, so the record's APPLDATE is
        // compared by prefix.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        screen.handler_submit(null);

        JsonArray records = JsonParser.parseString(SharedPreferenceUtils.getString(screen, "outsea", "apply_record", "")).getAsJsonArray();
        JsonObject record = records.get(0).getAsJsonObject();
        // In apply_record the edited fields land under upper-case keys, for example Ccountry as
        // CCOUNTRY.
        assertEquals("GBR", record.get("CCOUNTRY").getAsString());
        assertEquals("P99", record.get("PASSNO").getAsString());
        assertEquals("JOHN", record.get("ENGIVENAME").getAsString());
        assertEquals("SMITH", record.get("ENSURNAME").getAsString());
        assertTrue(record.get("APPLDATE").getAsString().startsWith(now));
        assertEquals(JsonParser.parseString("{\"TBLNO\":\"T2\",\"PASSNO\":\"P2\"}"), records.get(1));
        JsonArray applies = JsonParser.parseString(SharedPreferenceUtils.getString(screen, "outsea", "apply", "")).getAsJsonArray();
        // In apply the same entry gets PassNo P99, and PassPhoto is set to the file the camera
        // wrote.
        assertEquals("P99", applies.get(0).getAsJsonObject().get("PassNo").getAsString());
        assertEquals(photo, applies.get(0).getAsJsonObject().get("PassPhoto").getAsString());
        assertEquals(JsonParser.parseString("{\"Tblno\":\"T2\",\"PassNo\":\"P2\"}"), applies.get(1));

        // The screen reports the change and closes a moment later.
        assertFalse(screen.isFinishing());
        // Two seconds of main looper time let the delayed close run, and that close sets the
        // result code 114.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertEquals(114, shadowOf(screen).getResultCode());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}
