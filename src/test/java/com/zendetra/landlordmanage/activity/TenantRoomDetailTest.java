/*
 * Opens TenantRoomDetailActivity for room R2 with a house bean whose owner mobile is 13900000000.
 * Before opening, it seeds the code-name cache, grants storage permissions and sets the backend's
 * answers for the configuration and room requests. Setup blocks until the room number and a
 * configuration name both appear, so each test starts from a loaded screen. The first test checks
 * the room request, the shown texts, which configuration entries are ticked and the dial intent.
 * The second walks the apply path twice, first without and then with the isReal preference set.
 * find is a depth-first search by exact text that reaches single views.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.common.CommonInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** 房间详情, opened from a room row of the tenant's house detail. */
@RunWith(RobolectricTestRunner.class)
public class TenantRoomDetailTest {
    /**
     * The rule's server keeps requests per code, and tests read them back through
     * backend.server.lastRequest.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * openRoom builds and sets this up fresh before every test.
     */
    private TenantRoomDetailActivity screen;

    @Before
    public void openRoom() throws Exception {
        // the decoration and lease type names a previous screen left in the cache
        CommonInfo.updateCommonSortInfo(Robolectric.buildActivity(Activity.class).get(), "[{\"type\":\"decoration\",\"code\":\"2\",\"name\":\"精装修\"},"
                + "{\"type\":\"leaseType\",\"code\":\"1\",\"name\":\"整租\"}]");
        // Granted before the activity is built, so they are already in place while it sets up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The configuration list comes from TenantHouseDetailTest's constant; the checks below
        // expect it to contain 空调 and 冰箱.
        backend.answer("000001", TenantHouseDetailTest.CONFIGURATION);
        // decoration 2 and leaseType 1 are the codes seeded into the cache above, so the screen
        // can show 精装修 and 整租 rather than the codes; the test expects 没有图标 to be absent with this
        // one photo.
        backend.answer("300001", "{\"id\":\"R2\",\"roomNum\":\"102\",\"address\":\"幸福路1号\",\"roomSize\":20,\"roomGalleryFul\":\"2\","
                + "\"price\":800,\"decoration\":\"2\",\"leaseType\":\"1\",\"configurateOption\":\"C2\",\"photoList\":[{\"id\":\"P1\",\"url\":\"a.jpg\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TenantRoomDetailActivity.class);
        intent.putExtra("room_id", "R2");
        // Only id and ownerMobile are filled: the apply test expects H1 back in the declaration
        // intent, and the call test dials this mobile.
        intent.putExtra("house_bean", new Gson().fromJson("{\"id\":\"H1\",\"ownerMobile\":\"13900000000\"}", HouseDetailBean.class));
        // setup() runs the lifecycle through resume, which is where the room and configuration
        // requests are issued.
        screen = Robolectric.buildActivity(TenantRoomDetailActivity.class, intent).setup().get();
        // Both answers must be on screen (102 from the room, 冰箱 from the configuration) before any
        // test reads it.
        Backend.waitUntil(() -> Backend.texts(screen).contains("102") && Backend.texts(screen).contains("冰箱"));
    }

    /**
     * Returns the first TextView, in depth-first order, whose text equals text exactly, or null if
     * there is none under view; CheckedTextView is a TextView, so configuration entries are found
     * this way.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheRoomWithItsNamedCodesAndConfigurationAndDialsTheOwner() {
        // The room request carries only the room_id extra, compared as parsed JSON so key order
        // and spacing don't matter.
        assertEquals(JsonParser.parseString("{\"id\":\"R2\"}"), JsonParser.parseString(backend.server.lastRequest("300001").data));
        List<String> texts = Backend.texts(screen);
        // 20 is roomSize, 2 is roomGalleryFul and 800 is price; texts.toString() as the message
        // prints everything shown if the check fails.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("房间详情", "幸福路1号", "102", "20", "2", "800", "精装修", "整租", "空调", "冰箱")));
        assertFalse(texts.contains("没有图标"));
        View configuration = screen.findViewById(R.id.ll_configuration);
        // With configurateOption C2, 冰箱 is ticked and 空调 is not.
        assertTrue(((CheckedTextView) find(configuration, "冰箱")).isChecked());
        assertFalse(((CheckedTextView) find(configuration, "空调")).isChecked());
        assertEquals(1, ((RadioGroup) screen.findViewById(R.id.rg_nav_content)).getChildCount());

        // The view argument is unused here, so null is passed; the owner mobile from house_bean
        // becomes a tel: URI for ACTION_DIAL, which opens the dialler without placing a call.
        screen.onCallEvent(null);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());
    }

    @Test
    public void applyingNeedsARealNameFirstAndThenOpensTheDeclarationWithHouseAndRoom() {
        // userinfo has no isReal yet, so applying first asks about real-name verification instead
        // of opening the declaration.
        screen.onApplyEvent(null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(find(ask.getWindow().getDecorView(), "您当前未实名认证，是否前往实名认证?") != null);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the button click runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult register = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TenantRegisterPersonActivity2.class.getName(), register.intent.getComponent().getClassName());
        // The registration screen is started for result with request code 1.
        assertEquals(1, register.requestCode);

        // commit() writes synchronously, so the next onApplyEvent already sees isReal = 1 and
        // skips the question.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("isReal", "1").commit();
        screen.onApplyEvent(null);
        Intent declare = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelfDeclarationActivity2.class.getName(), declare.getComponent().getClassName());
        // Both beans travel as Serializable extras, so they are cast back and compared by id.
        assertEquals("H1", ((HouseDetailBean) declare.getSerializableExtra("house_bean")).getId());
        assertEquals("R2", ((RoomDetailBean) declare.getSerializableExtra("room_bean")).getId());
    }
}
