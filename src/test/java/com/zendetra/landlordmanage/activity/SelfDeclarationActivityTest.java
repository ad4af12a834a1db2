/*
 * Tests SelfDeclarationActivity, where a tenant enters a name, ID number, phone and SMS code. The
 * tenant also picks a room of the house passed as house_bean and attaches an ID-card photo and a
 * portrait. The @Before method mounts external storage and launches the screen. Helpers fill the
 * four fields, pick a room from the list dialog, and play the camera flow by writing a real JPEG
 * to the path the screen chose. Code requests go out as 120014 and the declaration as 120011; the
 * tests check what is sent and that a failed check sends nothing.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseActivity;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.common.Constant;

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
import java.lang.reflect.Field;
import java.util.Arrays;

/** The tenant's own declaration for a house: form, code, room and two photos. */
@RunWith(RobolectricTestRunner.class)
public class SelfDeclarationActivityTest {
    /**
     * An ID number the screen accepts. The same digits ending in 1 instead of X fail its format
     * check below.
     */
    private static final String ID = "11010519491231002X";

    @Rule
    public Backend backend = new Backend();

    private SelfDeclarationActivity screen;

    @Before
    public void launch() {
        // Storage must be mounted and rooted at the parent of SDCARD_BASE_PATH before launch,
        // because the camera file path is built under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        // With two rooms, index 1 picks R2, shown as 102. addDate appears on screen only as its
        // date part.
        HouseDetailBean house = new Gson().fromJson("{\"id\":\"H1\",\"address\":\"城东路1号\",\"price\":\"1500\","
                + "\"addDate\":\"2024-05-01 08:00:00\",\"rooms\":[{\"id\":\"R1\",\"roomNum\":\"101\"},{\"id\":\"R2\",\"roomNum\":\"102\"}]}",
                HouseDetailBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfDeclarationActivity.class).putExtra("house_bean", house);
        screen = Robolectric.buildActivity(SelfDeclarationActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * All four fields are set on every call, so each case replaces everything the previous one
     * typed.
     */
    private void fill(String name, String idCard, String phone, String code) {
        type(R.id.edit_name, name);
        type(R.id.edit_idcard, idCard);
        type(R.id.edit_phone, phone);
        type(R.id.edit_code, code);
    }

    private void pickRoom(int index) {
        // Opens the list dialog of the house's rooms; rows follow the order of the rooms array.
        screen.onSelectRoomEvent(null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(index).performClick();
    }

    /** Taps the photo view, "拍照", and hands back the picture the camera wrote. */
    private void takePhoto(int view) throws Exception {
        // The view passed decides which slot, card or portrait, the picture fills.
        screen.onShowPopupWindowEvent(screen.findViewById(view));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_media_camera_photo).performClick();
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 5 is the camera request whose result the screen handles.
        assertEquals(5, camera.requestCode);
        // The screen keeps the camera output path in BaseActivity's private path field. The result
        // intent is null, so the picture must already be at that path, and the test writes a 60 by
        // 40 JPEG there itself.
        Field path = BaseActivity.class.getDeclaredField("path");
        path.setAccessible(true);
        FileOutputStream out = new FileOutputStream((String) path.get(screen));
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /**
     * Requests a code, picks room 102 and takes both photos. The submit then toasts 成功 and
     * finishes.
     */
    @Test
    public void declaresWithTheCodeTheRoomAndBothPhotos() throws Exception {
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("自主申报", "城东路1号", "￥1500/月", "发布时间:2024-05-01")));
        fill("张三", ID, "13800000001", "");
        backend.answer("120014", "\"\"");
        screen.onSendCodeEvent(null);
        // The send-code button turns disabled after the code request goes out, and that request
        // carries only the phone.
        Backend.waitUntil(() -> !screen.findViewById(R.id.btn_send_code).isEnabled());
        assertEquals(JsonParser.parseString("{\"mobile\":\"13800000001\"}"), JsonParser.parseString(backend.server.lastRequest("120014").data));

        type(R.id.edit_code, "6789");
        pickRoom(1);
        assertEquals("102", ((TextView) screen.findViewById(R.id.btn_select_room)).getText().toString());
        takePhoto(R.id.iv_card);
        takePhoto(R.id.iv_people);

        backend.answer("120011", "\"\"");
        screen.onSubmitEvent(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("120011").data).getAsJsonObject();
        // The two image fields are checked as non-empty and removed, since their content comes
        // from the encoded photos. The rest must match exactly, with roomId R2 from the picked
        // room.
        assertFalse(sent.remove("idCardImage").getAsString().isEmpty());
        assertFalse(sent.remove("photoImage").getAsString().isEmpty());
        assertEquals(JsonParser.parseString("{\"name\":\"张三\",\"idCard\":\"" + ID + "\",\"mobile\":\"13800000001\","
                + "\"randomCode\":\"6789\",\"roomId\":\"R2\",\"houseId\":\"H1\"}"), sent);
    }

    /**
     * If a chosen photo file is gone at submit time, the screen reports a read failure and sends
     * nothing.
     */
    @Test
    public void aPhotoThatCanNoLongerBeReadIsNotSentEmpty() throws Exception {
        fill("张三", ID, "13800000001", "6789");
        pickRoom(0);
        takePhoto(R.id.iv_card);
        takePhoto(R.id.iv_people);
        Field card = SelfDeclarationActivity.class.getDeclaredField("cardPicPath");
        card.setAccessible(true);
        // Deleting the card file through cardPicPath makes it unreadable after it was selected.
        assertTrue(new File((String) card.get(screen)).delete());

        backend.answer("120011", "\"\"");
        screen.onSubmitEvent(null);
        assertEquals("照片读取失败", ShadowToast.getTextOfLatestToast());
        // The pause gives any background send time to reach the server before checking that none
        // arrived.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("120011"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void checksTheFormAndSendsNothing() throws Exception {
        fill("张三", ID, "1380000", "");
        screen.onSendCodeEvent(null);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        String[][] cases = {
                // name, ID number, phone, code, message
                {"", ID, "13800000001", "6789", "请输入姓名"},
                {"张三", "", "13800000001", "6789", "请输入身份证号码"},
                {"张三", "110105194912310021", "13800000001", "6789", "身份证号码格式不正确"},
                {"张三", ID, "", "6789", "请输入手机号码"},
                {"张三", ID, "1380000000", "6789", "手机号码格式不正确"},
                {"张三", ID, "13800000001", "", "请输入验证码"},
                {"张三", ID, "13800000001", "6789", "请选择房屋"},
        };
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            screen.onSubmitEvent(null);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        pickRoom(0);
        screen.onSubmitEvent(null);
        assertEquals("请选择证件照", ShadowToast.getTextOfLatestToast());
        takePhoto(R.id.iv_card);
        screen.onSubmitEvent(null);
        assertEquals("请选择人像照", ShadowToast.getTextOfLatestToast());

        Thread.sleep(200);
        // Neither a code request nor a declaration may have reached the server.
        assertNull(backend.server.lastRequest("120014"));
        assertNull(backend.server.lastRequest("120011"));
    }
}
