/*
 * Robolectric tests for the registration form. launch() sets the three dictionary replies and
 * opens the form in add mode with a house, a room and scanned ID data. portrait() supplies a
 * camera picture, pick() answers one choice picker, and save() presses save and checks the toast
 * and the pager page. Together they cover the full 007033 body, an upload before save, failed
 * retries, keeping an album file, reloading an empty dictionary, and closing the form while a
 * request is pending.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.bean.SidContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LGTCheckInTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The first six digits of this ID number match the 007003 area code, and its birth digits
     * become csrq with a zero time appended.
     */
    private static final String ID = "331002199003071236";
    private final Gson gson = new Gson();
    private LGTCheckInActivity screen;

    /**
     * The three requests are 007001 for nations, 007003 for areas and 007002 for stations and
     * committees. The form is not used until all four names show.
     */
    private void launch() throws Exception {
        backend.answer("007001", "[{'code':'01','name':'汉族','type':'mz'},{'code':'03','name':'回族','type':'mz'}]");
        backend.answer("007003", "[{'code':'331002','name':'浙江省台州市椒江区'}]");
        backend.answer("007002", "[{'id':'P9','code':'P01','name':'城东派出所'},{'id':'J9','code':'J01','name':'东湖居委会'}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LGTCheckInActivity.class)
                .putExtra("HOUSE_DETAIL", gson.fromJson("{'id':'H1','address':'城东路1号','houseOwner':'王房东',"
                        + "'ownerMobile':'13900000000','idCard':'33100219850612004X','pcs':'P01','jwh':'J01',"
                        + "'orgCode':'33100201'}", HouseDetailBean.class))
                .putExtra("ROOM_DETAIL", gson.fromJson("{'id':'R1','roomNum':'101'}", RoomDetailBean.class))
                .putExtra("ID_CARD", ID).putExtra("OPERATION_ADD", true)
                .putExtra("SCAN_DATA", gson.fromJson("{'xm':'李四','xb':'男','mz':'汉','zjhm':'" + ID
                        + "','zz':'椒江区白云街道1号'}", SidContent.class));
        // The form is also given window focus, as after a real launch, before the dictionaries are
        // awaited.
        screen = Robolectric.buildActivity(LGTCheckInActivity.class, intent).setup().windowFocusChanged(true).get();
        Backend.waitUntil(() -> Backend.texts(screen).containsAll(java.util.Arrays.asList(
                "汉族", "浙江省台州市椒江区", "城东派出所", "东湖居委会")));
    }

    /**
     * A JPEG is written to the cache directory and handed back as the camera result, with its path
     * under the "result" extra.
     */
    private File portrait() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        screen.findViewById(R.id.rl_people).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", file.getPath()));
        return file;
    }

    /**
     * Code and name are built from the TYPE the form asked for, so the marriage picker yields
     * hyzk1. That is how the expected body gets codes such as whcd1 and cszy1.
     */
    private void pick(int field) {
        screen.findViewById(field).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        String type = picker.getStringExtra("TYPE");
        shadowOf(screen).receiveResult(picker, 1, new Intent().putExtra("data", gson.fromJson(
                "{'code':'" + type + "1','name':'选" + type + "','type':'" + type + "'}", LGTTypeDataBean.class)));
    }

    /** Types the phone and picks every required choice, as a user completes the pages. */
    private void fillRequired() {
        ((EditText) screen.findViewById(R.id.et_registrar_phone)).setText("13800000001");
        // These are the six choices the save checks require, picked one by one.
        for (int field : new int[]{R.id.tv_registrar_marriage, R.id.tv_registrar_culture, R.id.tv_registrar_politics_status,
                R.id.tv_registrar_live_reason, R.id.tv_registrar_live_house_type, R.id.tv_registrar_professional}) {
            pick(field);
        }
    }

    /**
     * Both the toast and the pager page are checked, because a missing field sends the pager to
     * the page that holds that field.
     */
    private void save(String toast, int page) {
        screen.findViewById(R.id.tv_operation).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(page, ((ViewPager) screen.findViewById(R.id.vp_fragment)).getCurrentItem());
    }

    @Test
    public void registersTheScannedPersonWithPortraitAndChoices() throws Exception {
        launch();
        // The portrait is uploaded with 0000011 first, and the id in that reply is sent as fileId.
        backend.answer("0000011", "{'id':'F1'}");
        backend.answer("007033", "''");
        File face = portrait();
        ((EditText) screen.findViewById(R.id.et_registrar_phone)).setText("13800000001");
        for (int field : new int[]{R.id.tv_registrar_marriage, R.id.tv_registrar_culture, R.id.tv_registrar_politics_status,
                R.id.tv_registrar_live_reason, R.id.tv_registrar_live_house_type, R.id.tv_registrar_professional}) {
            pick(field);
        }

        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(() -> screen.isFinishing());

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // 1 is the result code set after a successful save.
        assertEquals(1, shadowOf(screen).getResultCode());
        // The camera picture is deleted once the save succeeds.
        assertFalse(face.exists());
        // Committees were last requested with type jwh and id P9. P9 is the station whose code P01
        // matches the house's pcs.
        assertEquals(JsonParser.parseString("{'type':'jwh','id':'P9'}"),
                JsonParser.parseString(backend.server.lastRequest("007002").data));
        // The photo and both dates change from run to run. Each is checked for its form and
        // removed before the rest is compared.
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("007033").data).getAsJsonObject();
        assertFalse(sent.remove("photo").getAsString().isEmpty());
        assertTrue(sent.remove("djrq").getAsString().endsWith(" 00:00:00"));
        assertTrue(sent.remove("dqrq").getAsString().endsWith(" 00:00:00"));
        // xb 1 comes from the scanned sex, and mz 01 from the scanned nation matched to its
        // dictionary entry. hksx is the first six ID digits, csrq the birth digits, zzdz the house
        // address and rzfh the room number. The fz fields come from the house owner, and every
        // field left unset is sent as an empty string.
        assertEquals(JsonParser.parseString("{'fileId':'F1','houseId':'H1','roomId':'R1','sfzh':'" + ID + "',"
                + "'xm':'李四','bm':'','csrq':'1990-03-07 00:00:00','xb':'1','mz':'01','hksx':'331002',"
                + "'hkxz':'椒江区白云街道1号','lxdh':'13800000001','zzdz':'城东路1号','gzcs':'','hyzk':'hyzk1',"
                + "'whcd':'whcd1','zzmm':'zzmm1','zzsy':'zzsy1','zzcs':'zzcs1','pcs':'P01','jwh':'J01',"
                + "'fzsfzh':'33100219850612004X','fzxm':'王房东','fzlxdh':'13900000000','rzfh':'101','cszy':'cszy1',"
                + "'gzdwfzr':'','dwdh':'','gzdz':'','zcjsdj':'','ylbx':'','yilbx':'','sybx':'','gsbx':'',"
                + "'syubx':'','potx':'','ysynhs':'','ysynvhs':'','hybycs':'','hyzjbh':'','lfppList':[]}"), sent);
    }

    @Test
    public void aRetryThatCannotReachTheServerClosesTheLoadingDialogAndSaysSo() throws Exception {
        launch();
        backend.answer("0000011", "{'id':'F1'}");
        // The first save reaches the server and fails with the server's message.
        backend.error("007033", "保存失败");
        portrait();
        ((EditText) screen.findViewById(R.id.et_registrar_phone)).setText("13800000001");
        for (int field : new int[]{R.id.tv_registrar_marriage, R.id.tv_registrar_culture, R.id.tv_registrar_politics_status,
                R.id.tv_registrar_live_reason, R.id.tv_registrar_live_house_type, R.id.tv_registrar_professional}) {
            pick(field);
        }
        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, the retry fails without a reply and shows a different message.
        backend.server.stop();
        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must still be dismissed after a failed retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRetakenPortraitThatFailsToUploadIsNotReplacedByTheEarlierOne() throws Exception {
        launch();
        backend.answer("0000011", "{'id':'F1'}");
        backend.error("007033", "保存失败");
        portrait();
        fillRequired();
        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));

        // The retaken portrait's upload now fails.
        backend.error("0000011", "上传失败");
        portrait();
        screen.findViewById(R.id.tv_operation).performClick();
        // The save stops at the failed upload instead of going on with the first portrait's file
        // id.
        Backend.waitUntil(() -> "人像照上传失败，请重新提交".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only the first round's 007033 request was ever sent.
        assertEquals(1, backend.server.getRequests().stream().filter(r -> r.code.equals("007033")).count());
    }

    @Test
    public void savingAPortraitFromTheAlbumKeepsTheAlbumPicture() throws Exception {
        launch();
        backend.answer("0000011", "{'id':'F1'}");
        backend.answer("007033", "''");
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        FileOutputStream out = new FileOutputStream(album);
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        byte[] original = Files.readAllBytes(album.toPath());
        // The cursor returns the album file's path for any column, so the content uri resolves to
        // that file.
        shadowOf(screen.getContentResolver()).setCursor(new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return album.getPath(); }
            @Override public void close() { }
        });
        // The album is opened from the portrait image and answered with a content uri.
        screen.onOpenPhotoAlbumEvent(screen.findViewById(R.id.iv_people));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://album/1")));
        fillRequired();

        screen.findViewById(R.id.tv_operation).performClick();
        Backend.waitUntil(() -> screen.isFinishing());

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The album file's bytes are unchanged after the save.
        assertArrayEquals(original, Files.readAllBytes(album.toPath()));
    }

    /**
     * Look mode opens an existing record without a house extra, so the nation dictionary is the
     * request the next test waits on.
     */
    private LGTCheckInActivity look() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LGTCheckInActivity.class)
                .putExtra("OPERATION_LOOK", true)
                .putExtra("CHECK_IN_DATA", gson.fromJson("{'id':'C1','sfzh':'" + ID + "','xm':'李四','mz':'01',"
                        + "'pcs':'P01','pcsName':'城东派出所','jwh':'J01','jwhName':'东湖居委会'}",
                        com.zendetra.landlordmanage.bean.LGTCheckInBean.class));
        return Robolectric.buildActivity(LGTCheckInActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void dictionaryWithoutItemsIsAskedForAgainOnTheNextOpening() throws Exception {
        // A reply of null gives the nation dictionary no items.
        backend.answer("007001", "null");
        screen = look();
        Backend.waitUntil(() -> backend.server.lastRequest("007001") != null);
        // Half a second past the request lets the null reply be handled before the form is closed.
        long answered = System.currentTimeMillis() + 500;
        Backend.waitUntil(() -> System.currentTimeMillis() > answered);
        screen.finish();

        backend.answer("007001", "[{'code':'01','name':'汉族','type':'mz'}]");
        // The second opening must ask for nations again and show them, rather than keep the empty
        // result.
        screen = look();
        Backend.waitUntil(() -> Backend.texts(screen).contains("汉族"));
    }

    @Test
    public void leavingBeforeTheStationErrorArrivesDoesNotCrash() throws Exception {
        backend.answer("007001", "[{'code':'01','name':'汉族','type':'mz'}]");
        backend.answer("007003", "[{'code':'331002','name':'浙江省台州市椒江区'}]");
        // The station request fails, so an error reply arrives after the form is gone.
        backend.error("007002", "查询失败");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LGTCheckInActivity.class)
                .putExtra("HOUSE_DETAIL", gson.fromJson("{'id':'H1','address':'城东路1号','pcs':'P01','jwh':'J01',"
                        + "'orgCode':'33100201'}", HouseDetailBean.class))
                .putExtra("ID_CARD", ID).putExtra("OPERATION_ADD", true);
        org.robolectric.android.controller.ActivityController<LGTCheckInActivity> controller =
                Robolectric.buildActivity(LGTCheckInActivity.class, intent).setup().windowFocusChanged(true);
        // The form is destroyed while 007002 may still be pending.
        controller.pause().stop().destroy();

        Backend.waitUntil(() -> backend.server.lastRequest("007002") != null);
        // The test waits half a second for the late error to arrive. It passes if nothing crashes.
        long answered = System.currentTimeMillis() + 500;
        Backend.waitUntil(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void missingFieldIsNamedOnItsPageAndNothingIsSent() throws Exception {
        launch();
        // Each save stops at the first missing field: portrait and phone on page 0, then marriage
        // on page 1.
        save("请上传人像照", 0);
        portrait();
        save("请输入联系电话", 0);
        ((EditText) screen.findViewById(R.id.et_registrar_phone)).setText("13800000001");
        save("请选择婚姻状况", 1);

        // Validation refused every save before either the upload or the save request was sent.
        assertNull(backend.server.lastRequest("0000011"));
        assertNull(backend.server.lastRequest("007033"));
    }
}
