/*
 * Drives the overseas-personnel screens under Robolectric, with the Backend rule answering their
 * calls. It covers the menu screen opened with a house and room, the add flow's document step and
 * landlord step, and logout. The menu's add action starts step 3. Its photo taps start
 * CardsCameraActivity for a result; the tests set the answers through system properties before the
 * taps and read them back from the extras that step 3 passes to step 1. Step 1 loads area and
 * station lists from the backend. Each add step closes once the step it started returns 114.
 */
package com.zendetra.landlordmanage.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.kernal.passportreader.sdk.CardsCameraActivity;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import kernal.idcard.android.ResultMessage;

/** 境外人员申报 (opened from the house detail with the house and room), its add step 3 (document photos) and step 1 (the landlord). */
@RunWith(RobolectricTestRunner.class)
public class OverseasPersonnelTest {
    /**
     * A recognition result as pipe-separated fields. Split with limit -1, the leading bar gives an
     * empty first element, so the name 张三 sits at index 1 and the ID number at index 6. The
     * assertions read the name at index 1.
     */
    private static final String ID_CARD = "|张三|男|汉|19900101|幸福路1号|33100219900101001X";

    /**
     * Serves the backend calls the screens make. Tests register answers by request code with
     * answer and read what was sent with server.lastRequest.
     */
    @Rule
    public Backend backend = new Backend();

    @After
    public void clear() {
        // System properties are JVM-wide, so the standin. keys that one test sets would still be
        // present in the next test unless they are removed here.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("standin."));
    }

    private static String image() throws Exception {
        // Writes a blank 400 by 300 JPEG at quality 90 to doc.jpg in the cache directory and
        // returns its path. Every call overwrites the same file, so any earlier path stays valid.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private static Intent withHouse(Class<?> screen) {
        // Both beans are built from JSON with Gson and go in as serializable extras under
        // house_data and room_data; step 1 later shows the house's pcsName, 海门派出所, as its police
        // station.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("house_data", new Gson().fromJson("{\"id\":\"H1\",\"orgCode\":\"331002001\",\"pcs\":\"P01\",\"pcsName\":\"海门派出所\"}", HouseDetailBean.class))
                .putExtra("room_data", new Gson().fromJson("{\"id\":\"R1\"}", RoomDetailBean.class));
    }

    /** Taps a photo and answers with what the recognition stand-in returns. */
    private static void recognise(Activity screen, int photo) {
        screen.findViewById(photo).performClick();
        // The tap must have started an activity for a result. Its intent is reused both to build
        // the recognition activity and to route the answer back, since receiveResult matches the
        // pending request by that intent.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // setup runs CardsCameraActivity through its lifecycle with the screen's own intent, so
        // its result code and data are set by the time they are read on the next line.
        CardsCameraActivity recognition = Robolectric.buildActivity(CardsCameraActivity.class, camera).setup().get();
        shadowOf(screen).receiveResult(camera, shadowOf(recognition).getResultCode(), shadowOf(recognition).getResultIntent());
    }

    @Test
    public void addStep3RecognisesThePassportAndLandlordCardAndHandsThemToStep1() throws Exception {
        // The photo taps in this test run with camera and storage permissions already granted in
        // the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A real image file is written so that the isFile checks on the passport photo and fd_pic
        // further down have something to find.
        System.setProperty("standin.passport.image", image());
        // These are the answers for the three photo taps. error.12 makes the sign photo fail with
        // the toast checked below, result.13 answers the passport photo and result.2 the landlord
        // card, as the ocr_hz and ocr_fd assertions show.
        System.setProperty("standin.passport.result.13", "P|E123|约翰");
        System.setProperty("standin.passport.result.2", ID_CARD);
        System.setProperty("standin.passport.error.12", "签证识别失败");
        // The activity from launch is not kept, so the intent it started is read from the
        // application's shadow.
        launch().handler_info_add(null);
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityOverseasPersonnelAdd_3 screen = Robolectric.buildActivity(ActivityOverseasPersonnelAdd_3.class, add).setup().get();

        // The failing sign photo goes first, and the passport and landlord photos after it still
        // recognise, so one failure does not block the others.
        recognise(screen, R.id.iv_SignPhoto);
        assertEquals("签证识别失败", ShadowToast.getTextOfLatestToast());
        recognise(screen, R.id.iv_PassPhoto);
        recognise(screen, R.id.iv_fdPhoto);
        // Submitting starts step 1 for a result, carrying the apply, both recognition results, the
        // landlord photo path and the room.
        screen.handler_submit(null);

        ShadowActivity.IntentForResult step1 = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityOverseasPersonnelAdd_1.class.getName(), step1.intent.getComponent().getClassName());
        PersonalApply apply = (PersonalApply) step1.intent.getSerializableExtra("data");
        assertEquals("H1", apply.getHouseId());
        assertTrue(new File(apply.getPassPhoto()).isFile());
        assertTrue(new File(step1.intent.getStringExtra("fd_pic")).isFile());
        // Index 1 of the passport answer P|E123|约翰 is E123, and index 1 of the card answer is 张三,
        // which shows which result went under ocr_hz and which under ocr_fd.
        assertEquals("E123", ((ResultMessage) step1.intent.getSerializableExtra("ocr_hz")).GetRecogResult[1]);
        assertEquals("张三", ((ResultMessage) step1.intent.getSerializableExtra("ocr_fd")).GetRecogResult[1]);
        assertEquals("R1", ((RoomDetailBean) step1.intent.getSerializableExtra("room_data")).getId());

        // A 114 from step 1 means the flow is done, and step 3 finishes in turn.
        shadowOf(screen).receiveResult(step1.intent, 114, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addStep3KeepsWhichDocumentIsBeingRecognisedAcrossARestart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        System.setProperty("standin.passport.image", image());
        System.setProperty("standin.passport.result.13", "P|E123|约翰");
        launch().handler_info_add(null);
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Keeping the controller lets the test recreate the same screen between the camera start
        // and its answer.
        ActivityController<ActivityOverseasPersonnelAdd_3> controller = Robolectric.buildActivity(ActivityOverseasPersonnelAdd_3.class, add).setup();

        controller.get().findViewById(R.id.iv_PassPhoto).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        CardsCameraActivity recognition = Robolectric.buildActivity(CardsCameraActivity.class, camera).setup().get();
        // The screen is recreated after the passport tap but before its answer arrives. The new
        // instance still has to know that the pending photo is the passport, which the ocr_hz
        // check below proves.
        controller.recreate();
        ActivityOverseasPersonnelAdd_3 screen = controller.get();
        // The answer is routed by the camera intent that was captured from the old instance.
        shadowOf(screen).receiveResult(camera, shadowOf(recognition).getResultCode(), shadowOf(recognition).getResultIntent());
        screen.handler_submit(null);

        Intent step1 = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("E123", ((ResultMessage) step1.getSerializableExtra("ocr_hz")).GetRecogResult[1]);
    }

    /** Opens a picker once its list has come and takes the first entry. */
    private static void pick(Activity screen, int row) throws Exception {
        // The lambda taps and then checks, so each evaluation by Backend.waitUntil taps again
        // until the list has come back from the backend and the picker dialog shows.
        Backend.waitUntil(() -> {
            screen.findViewById(row).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
    }

    @Test
    public void addStep1ShowsTheLandlordCardAndHouseAndHandsTheAnswersToStep2() throws Exception {
        // The area and station lists each hold one entry, which pick takes.
        backend.answer("get_areacode_hz", "[{\"code\":\"331003\",\"name\":\"黄岩区\"}]");
        backend.answer("get_stations", "[{\"DWBH\":\"P02\",\"CSZDPCS\":\"黄岩派出所\"}]");
        ResultMessage card = new ResultMessage();
        // The landlord card result is built by hand with the same split as ID_CARD, where limit -1
        // keeps the empty leading field.
        card.GetRecogResult = ID_CARD.split("\\|", -1);
        String photo = image();
        Intent intent = withHouse(ActivityOverseasPersonnelAdd_1.class).putExtra("data", new PersonalApply())
                .putExtra("ocr_fd", card).putExtra("fd_pic", photo).putExtra("ocr_hz", new ResultMessage());
        // As soon as it is set up, step 1 shows the card's number, name and sex along with 椒江区,
        // 海门派出所 and 中国, before any pick.
        ActivityOverseasPersonnelAdd_1 screen = Robolectric.buildActivity(ActivityOverseasPersonnelAdd_1.class, intent).setup().get();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("房东信息", "身份证", "33100219900101001X", "张三", "男",
                "椒江区", "海门派出所", "中国")));

        // The area is picked before the station because the station request carries the picked
        // area's code, which is checked two lines down.
        pick(screen, R.id.my_ssxsq);
        pick(screen, R.id.my_jzdpcs);
        // The get_stations body is JSON whose area field is 331003, the code of the area just
        // picked.
        assertEquals("331003", JsonParser.parseString(backend.server.lastRequest("get_stations").data).getAsJsonObject().get("area").getAsString());
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("黄岩区", "黄岩派出所")));
        // The relation row opens a code list for a result with sort jtgx. The answer with result
        // code 96 sets code 01 and name 配偶.
        screen.findViewById(R.id.my_yjwrygx).performClick();
        Intent relation = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("jtgx", relation.getStringExtra("sort"));
        shadowOf(screen).receiveResult(relation, 96, new Intent().putExtra("code", "01").putExtra("name", "配偶"));
        ((EditTextLinearLayout) screen.findViewById(R.id.my_ywx)).setText("ZHANG");
        // handle_next builds the apply from the screen and starts step 2 for a result.
        screen.handle_next(null);

        ShadowActivity.IntentForResult step2 = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityOverseasPersonnelAdd_2.class.getName(), step2.intent.getComponent().getClassName());
        PersonalApply apply = (PersonalApply) step2.intent.getSerializableExtra("data");
        // The card number fills both HPassNo and HIdNo. 331003 and P02 come from the two picks, 01
        // from the relation, ZHANG from the typed surname and the photo path from fd_pic.
        assertEquals(Arrays.asList("33100219900101001X", "33100219900101001X", "张三", "0", "10", "CHN", "331003", "P02", "01", "ZHANG", photo),
                Arrays.asList(apply.getHPassNo(), apply.getHIdNo(), apply.getHchnName(), apply.getHsex(), apply.getHPassType(), apply.getHcountry(),
                        apply.getOrgCode(), apply.getStationId(), apply.getHfamitype(), apply.getHenSurName(), apply.getFdHeadPhoto()));

        // Step 2's 114 is passed up as step 1's own result before step 1 finishes.
        shadowOf(screen).receiveResult(step2.intent, 114, null);
        assertEquals(114, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    /**
     * Besides the two beans, the menu screen also gets houseId and roomId as plain strings.
     */
    private ActivityOverseasPersonnel launch() {
        Intent intent = withHouse(ActivityOverseasPersonnel.class).putExtra("houseId", "H1").putExtra("roomId", "R1");
        return Robolectric.buildActivity(ActivityOverseasPersonnel.class, intent).setup().get();
    }

    /**
     * Takes the next activity the screen started and checks its class before handing it back.
     */
    private static Intent next(Activity screen, Class<?> opens) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void opensTheListsForChangeLeaveAndSearch() {
        ActivityOverseasPersonnel screen = launch();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("境外人员申报", "退出")));
        // Change, exit and search all open the same list screen, told apart by type 1, 2 and 0;
        // change also passes the house id H1.
        screen.handler_info_change(null);
        Intent change = next(screen, ActivityOverseasPersonnelList.class);
        assertEquals("1", change.getStringExtra("type"));
        assertEquals("H1", change.getStringExtra("houseId"));
        screen.handler_exit(null);
        assertEquals("2", next(screen, ActivityOverseasPersonnelList.class).getStringExtra("type"));
        screen.handler_info_search(null);
        assertEquals("0", next(screen, ActivityOverseasPersonnelList.class).getStringExtra("type"));
    }

    @Test
    public void logoutForgetsTheCrjLoginAndLeaves() {
        // A stored userGuid in the tzgacrj preferences is what logout has to clear.
        RuntimeEnvironment.getApplication().getSharedPreferences("tzgacrj", 0).edit().putString("userGuid", "G1").commit();
        ActivityOverseasPersonnel screen = launch();
        // Logout asks for confirmation first, and the dialog's ok button does the work.
        screen.findViewById(R.id.tv_bind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_two_prompt_ok).performClick();

        // The key is overwritten with an empty string rather than removed, so getString does not
        // fall back to its null default.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("tzgacrj", 0).getString("userGuid", null));
        assertTrue(screen.isFinishing());
    }
}
