/*
 * Drives the AppCenter tab and ApplicationActivity through their visible texts. find walks the
 * view tree depth first for a TextView whose text matches exactly, and click taps it. inTab gives
 * a screen a plain parent activity so that launches routed through the parent can be observed.
 * scanClaims is shared by both screens: it runs the claim from the popup's scan button through the
 * scanner result to the house lookup (200010) and the claim (200203).
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.appcenter.AllQiTaListActivity;
import com.zendetra.landlordmanage.activity.appcenter.AllZuKeListActivity;
import com.zendetra.landlordmanage.activity.appcenter.ApplyRecordListActivity;
import com.zendetra.landlordmanage.activity.appcenter.DeclareMySelfRecordListActivity;
import com.zendetra.landlordmanage.activity.appcenter.HouseClaimRecordListActivity;
import com.zendetra.landlordmanage.bean.UserBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The app-center tab (AppCenter) and the tabbed application records (ApplicationActivity). */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
    @Rule
    public Backend backend = new Backend();

    /** The screen as a tab page: LandlordTabActivity (not in the build yet) is its parent. */
    private static <T extends Activity> T inTab(Class<T> screen) {
        T page = Robolectric.buildActivity(screen).setup().get();
        // The parent is set after setup, so only calls made after launch go through it.
        shadowOf(page).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        return page;
    }

    private static void click(Activity screen, String text) {
        // If no TextView has exactly that text, find returns null and this call throws, so a
        // renamed label fails the test here.
        find(screen.getWindow().getDecorView(), text).performClick();
    }

    private static View find(View view, String text) {
        // Matches the whole text, so a label such as 地址：东海路1号 is not found by its value alone.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check in the loop condition guards the cast: a view that is not a group
        // runs zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void appCenterCellsOpenTheirScreens() {
        AppCenter screen = Robolectric.buildActivity(AppCenter.class).setup().get();
        // Each pair is a cell label and the activity a tap on it must start;
        // getNextStartedActivity takes one intent per click, so each check sees only that cell's
        // launch.
        Object[][] cells = {{"认领记录", HouseClaimRecordListActivity.class}, {"公告", AnnouncementsListActivity.class},
                {"我要申报", DeclareMySelfActivity.class}, {"申报记录", DeclareMySelfRecordListActivity.class},
                {"申报确认", ApplyRecordListActivity.class}, {"全部租客", AllZuKeListActivity.class}, {"其他人员", AllQiTaListActivity.class}};
        for (Object[] cell : cells) {
            click(screen, (String) cell[0]);
            assertEquals(((Class<?>) cell[1]).getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        click(screen, "房屋认领");
        // 房屋认领 opens a popup instead of a screen, and its btn_media_camera_photo button starts
        // HouseClaimActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_media_camera_photo).performClick();
        assertEquals(HouseClaimActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the scanner's "type the code in" answer
        screen.onTabActivityResult(0, Activity.RESULT_FIRST_USER, null);
        assertEquals(HouseClaimActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appCenterScanClaimsTheScannedHouse() throws Exception {
        // AppCenter needs the tab parent because the scanner is started through it.
        scanClaims(inTab(AppCenter.class));
    }

    @Test
    public void applicationScanClaimsTheScannedHouse() throws Exception {
        backend.answer("200008", "[]"); // an unanswered record list would toast its error over the claim's toast
        scanClaims(inTab(ApplicationActivity.class));
    }

    @Test
    public void applicationRecordTabsShowTheirListsAndApprovingRemovesTheTenant() throws Exception {
        // The reply stores its status under the key statutVal, and 待审核 is expected to show, so
        // this tab reads that key.
        backend.answer("200008", "[{\"address\":\"东海路1号\",\"addDate\":\"2024-03-07\",\"statutVal\":\"待审核\"}]");
        ApplicationActivity screen = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：东海路1号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("申请时间：2024-03-07", "待审核")));

        // Switching to 认领记录 fetches 200204; only the date part of addDate is shown, and a missing
        // remark shows as 备注:暂无.
        backend.answer("200204", "[{\"address\":\"西湖路3号\",\"addDate\":\"2024-03-08 10:00\",\"originalName\":\"李四\",\"statusVal\":\"已认领\"}]");
        click(screen, "认领记录");
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：西湖路3号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("2024-03-08", "原房东姓名：李四", "备注:暂无", "已认领")));
        // Each tab replaces the list instead of appending to it.
        assertFalse(Backend.texts(screen).contains("地址：东海路1号"));

        backend.answer("400010", "[{\"id\":\"T1\",\"name\":\"王五\",\"address\":\"南山路8号\",\"roomNum\":\"201\"}]");
        // 400011 is the approve call, and an empty string is enough for a success reply.
        backend.answer("400011", "\"\"");
        click(screen, "租客申报");
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：王五"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("地址：南山路8号", "房号：201")));
        assertFalse(Backend.texts(screen).contains("地址：西湖路3号"));
        ListView tenants = (ListView) screen.findViewById(R.id.plv_tenant_declare);
        // Child 1 holds the 王五 row here, and tapping its status asks for confirmation before
        // anything is sent.
        tenants.getChildAt(1).findViewById(R.id.tv_status).performClick();
        assertEquals("是否同意？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once approved, the tenant row is removed from the list.
        Backend.waitUntil(() -> !Backend.texts(screen).contains("姓名：王五"));
        // confirmStatus goes out as the number 1 here, while the open-door and move-in screens
        // send the string "1".
        assertEquals(JsonParser.parseString("{\"confirmStatus\":1,\"id\":\"T1\"}"), JsonParser.parseString(backend.server.lastRequest("400011").data));
    }

    /** The claim popup's scan button, the scanner's code, the house it names and the claim. */
    private void scanClaims(Activity screen) throws Exception {
        // A logged-in user is needed because the claim sends the user's name as nowName.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userId\":\"L1\",\"name\":\"张三\"}", UserBean.class));
        // 200010 turns the scanned code into a house, and the claim uses that house's id.
        backend.answer("200010", "{\"data\":{\"id\":\"H5\",\"address\":\"东海路5号\"}}");
        backend.answer("200203", "\"\"");
        click(screen, "房屋认领");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_media_album).performClick();
        // Inside a tab the scanner is started from the parent, so it is the parent's shadow that
        // records the launch.
        IntentForResult scan = shadowOf(screen.getParent()).getNextStartedActivityForResult();
        assertEquals(com.zxing.activity.CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(0, scan.requestCode);

        ((com.zendetra.landlordmanage.utils.OnTabActivityResultListener) screen)
                .onTabActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", "http://qr/H5"));
        Backend.waitUntil(() -> "认领申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(JsonParser.parseString("{\"qrCodeUrl\":\"http://qr/H5\"}"), JsonParser.parseString(backend.server.lastRequest("200010").data));
        // The claim combines two sources: houseId from the 200010 reply and nowName from the user
        // set above.
        assertEquals(JsonParser.parseString("{\"houseId\":\"H5\",\"nowName\":\"张三\"}"), JsonParser.parseString(backend.server.lastRequest("200203").data));
    }
}
