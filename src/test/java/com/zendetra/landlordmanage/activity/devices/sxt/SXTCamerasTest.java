/*
 * Tests four camera screens of a house against the Backend rule's canned answers: the camera list,
 * a camera's info screen, and the two person screens that grant (600009) and remove
 * (600011/600012) access. launch builds the intent in either of two shapes, house extras for the
 * list or a DeviceBean and HouseDetailBean parsed with Gson for the others. people() is the shared
 * start for both person screens, and next() checks which screen was opened and hands back its
 * intent. The list tests cover opening rows, binding a camera after choosing a factory and
 * scanning a code, and a scan result that returns to a recreated screen.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.lib.DeviceVideoActivity;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.CameraDetailActivity;
import com.zendetra.landlordmanage.bean.CameraBean;
import com.zendetra.landlordmanage.bean.DeviceBean;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zxing.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A house's cameras: SXTListActivity, SXTInfoActivity, PersonListActivity and Person2DelListActivity. */
@RunWith(RobolectricTestRunner.class)
public class SXTCamerasTest {
    /**
     * Device extra for the non-list screens; the unbind test expects this exact object as the
     * 600004 body.
     */
    private static final String DEVICE = "{\"id\":\"D1\",\"imei\":\"I1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"factory\":\"zilliz\"}";
    /**
     * Two people whose rows the screens label 租客 and 工作人员 by ctype, as the assertions on "张三(租客)"
     * and "李四(工作人员)" show.
     */
    private static final String PEOPLE = "{\"data\":[{\"id\":\"P1\",\"name\":\"张三\",\"ctype\":\"1\"},"
            + "{\"id\":\"P2\",\"name\":\"李四\",\"ctype\":\"2\"}]}";

    @Rule
    public Backend backend = new Backend();

    // As HouseDetailActivity.onCameraEvent opens the list; the list's rows open the others.
    private <T extends Activity> T launch(Class<T> screen, String device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // orgPid O1 becomes the orgId sent when a scanned camera is bound.
        HouseDetailBean house = new Gson().fromJson("{\"id\":\"H1\",\"orgPid\":\"O1\"}", HouseDetailBean.class);
        if (device == null) {
            intent.putExtra("HOUSE_ID", "H1").putExtra("HOUSE_DETAIL", house);
        } else {
            intent.putExtra("device", new Gson().fromJson(device, DeviceBean.class)).putExtra("house", house);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Registers PEOPLE for the given code, launches with DEVICE, waits for the second row, and
     * checks that the load sent infoId D1, houseId H1 and an empty name.
     */
    private <T extends Activity> T people(Class<T> screen, String code) throws Exception {
        backend.answer(code, PEOPLE);
        T activity = launch(screen, DEVICE);
        Backend.waitUntil(() -> Backend.texts(activity).contains("李四(工作人员)"));
        assertSent(code, "{\"infoId\":\"D1\",\"houseId\":\"H1\",\"name\":\"\"}");
        return activity;
    }

    private void assertSent(String code, String json) throws Exception {
        // Waits until the request exists before comparing, since several of them are sent
        // asynchronously after a click.
        Backend.waitUntil(() -> backend.server.lastRequest(code) != null);
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so calls in a row walk through the
     * started screens in the order they were opened.
     */
    private static Intent next(Activity screen, Class<?> opened) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void listShowsTheCamerasAndOpensThem() throws Exception {
        // C2 has statusVal 在线 and factory zjyc, C1 has an address and factory zilliz, and C3 has
        // neither; the clicks below show C3 refused with 设备离线 and C2 opening video with its imei.
        backend.answer("600001", "[{\"id\":\"C1\",\"address\":\"东海路12号\",\"imei\":\"I1\",\"factory\":\"zilliz\"},"
                + "{\"id\":\"C2\",\"imei\":\"I2\",\"statusVal\":\"在线\",\"factory\":\"zjyc\"},{\"id\":\"C3\",\"imei\":\"I3\"}]");
        SXTListActivity screen = launch(SXTListActivity.class, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("I3"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("摄像头列表", "东海路12号", "在线")));
        assertSent("600001", "{\"houseId\":\"H1\"}");

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        list.getChildAt(2).findViewById(R.id.item_view).performClick();
        assertEquals("设备离线", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).findViewById(R.id.item_view).performClick();
        assertEquals("I2", next(screen, DeviceVideoActivity.class).getStringExtra(DeviceVideoActivity.EXTRA_DEV_SN));

        // On the first row tv_unbind2 opens ComparisonResultsActivity with the camera id and house
        // id, and tv_menu2 opens SXTInfoActivity.
        list.getChildAt(0).findViewById(R.id.tv_unbind2).performClick();
        Intent captures = next(screen, ComparisonResultsActivity.class);
        assertEquals(Arrays.asList("C1", "H1"), Arrays.asList(captures.getStringExtra("id"), captures.getStringExtra("house_id")));
        list.getChildAt(0).findViewById(R.id.tv_menu2).performClick();
        // Registered before the result arrives, so the reload it triggers drops I1.
        backend.answer("600001", "[{\"id\":\"C2\",\"imei\":\"I2\"}]");
        shadowOf(screen).receiveResult(next(screen, SXTInfoActivity.class), Activity.RESULT_OK, null);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("I1"));
    }

    @Test
    public void listBindsAScannedCamera() throws Exception {
        backend.answer("600001", "[]");
        // 004303 supplies the factory choices for the dialog; choosing the first one, code 07,
        // opens the scanner.
        backend.answer("004303", "[{\"name\":\"中维\",\"code\":\"07\"}]");
        backend.answer("600003", "{\"id\":\"C9\"}");
        SXTListActivity screen = launch(SXTListActivity.class, null);
        screen.onBindEvent(null);
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null);
        assertSent("004303", "{\"type\":\"camera\"}");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
        shadowOf(screen).receiveResult(next(screen, CaptureActivity.class), Activity.RESULT_OK, new Intent().putExtra("result", "ABC"));

        Backend.waitUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        // qrCode joins the scanned text and the chosen factory code with a semicolon, "ABC" + ";"
        // + "07"; orgId is the house's orgPid.
        assertSent("600003", "{\"qrCode\":\"ABC;07\",\"houseId\":\"H1\",\"type\":\"00\",\"orgId\":\"O1\",\"online\":false}");
        // After binding, CameraDetailActivity opens with a CameraBean whose id comes from the
        // 600003 answer, C9.
        assertEquals("C9", ((CameraBean) next(screen, CameraDetailActivity.class).getSerializableExtra("CAMERA_BEAN")).getId());
    }

    @Test
    public void listBindsAScanThatReturnsAfterTheScreenWasRecreated() throws Exception {
        backend.answer("600001", "[]");
        backend.answer("004303", "[{\"name\":\"中维\",\"code\":\"07\"}]");
        backend.answer("600003", "{\"id\":\"C9\"}");
        // Only HOUSE_DETAIL is given here, without HOUSE_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SXTListActivity.class)
                .putExtra("HOUSE_DETAIL", new Gson().fromJson("{\"id\":\"H1\",\"orgPid\":\"O1\"}", HouseDetailBean.class));
        ActivityController<SXTListActivity> controller = Robolectric.buildActivity(SXTListActivity.class, intent).setup();
        controller.get().onBindEvent(null);
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item) != null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(0).performClick();
        Intent scan = next(controller.get(), CaptureActivity.class);

        // The screen is rebuilt from its saved state while the scanner is open.
        controller.recreate();
        // The old instance's scanner intent is answered on the new instance.
        shadowOf(controller.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ABC"));
        Backend.waitUntil(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ABC;07", JsonParser.parseString(backend.server.lastRequest("600003").data).getAsJsonObject().get("qrCode").getAsString());
    }

    @Test
    public void infoShowsTheCameraOpensItsScreensAndUnbinds() throws Exception {
        SXTInfoActivity screen = launch(SXTInfoActivity.class, DEVICE);
        // Labels are filled from DEVICE; it has no remark, and 无 is shown in its place.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("设备信息", "解绑", "SN:I1", "备注:无", "姓名:张三", "电话:13800000001")));
        assertTrue(screen.findViewById(R.id.btn1).isShown());

        // Each handler starts one screen; the loop checks them in the order they were opened.
        // Screens given an "id" extra get plain strings, and the others get the device and house
        // beans.
        screen.onOpenCardEvent(null);
        screen.onUnbindCardEvent(null);
        screen.onOpenGZRYEvent(null);
        screen.onFaceLiseEvent(null);
        for (Class<?> c : new Class<?>[]{ComparisonResultsActivity.class, GZRYListActivity.class, Person2DelListActivity.class, PersonListActivity.class}) {
            Intent it = next(screen, c);
            assertEquals("D1", it.hasExtra("id") ? it.getStringExtra("id") : ((DeviceBean) it.getSerializableExtra("device")).getId());
            assertEquals("H1", it.hasExtra("id") ? it.getStringExtra("house_id") : ((HouseDetailBean) it.getSerializableExtra("house")).getId());
        }

        backend.answer("600004", "{}");
        // onBindEvent here is unbind and asks for confirmation first; confirming sends DEVICE as
        // 600004 and finishes with RESULT_OK.
        screen.onBindEvent(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(screen::isFinishing);
        assertSent("600004", DEVICE);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void personListGivesAccessToTheSelectedPeople() throws Exception {
        PersonListActivity screen = people(PersonListActivity.class, "600010");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("权限下发", "张三(租客)", "全选", "搜索")));

        // Selects both rows; personId lists each selected id followed by a comma, giving "P1,P2,".
        screen.onSelectedAllOrEvent(null);
        backend.answer("600009", "{}");
        screen.onBindEvent(null);
        assertSent("600009", "{\"infoId\":\"D1\",\"personId\":\"P1,P2,\"}");
        backend.reloaded(screen, "600010");
    }

    @Test
    public void person2DelNeedsASelectionAndSendsTheIds() throws Exception {
        Person2DelListActivity screen = people(Person2DelListActivity.class, "600011");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("权限删除", "解绑", "搜索")));
        // The removal screen has no select-all.
        assertFalse(Backend.texts(screen).contains("全选"));

        // With nothing selected the press only toasts; the pause and idle let any stray request
        // arrive before 600012 is checked absent.
        screen.onBindEvent(null);
        assertEquals("请选择添加的租客", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.server.lastRequest("600012"));

        ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        backend.answer("600012", "{}");
        screen.onBindEvent(null);
        assertSent("600012", "{\"infoId\":\"D1\",\"id\":\"P2,\"}");
        backend.reloaded(screen, "600011");
    }
}
