/*
 * Robolectric tests for the lock detail screen, which loads the lock through 510005 using the list
 * item passed in. From there it opens the authority list, the open records and the edit screen. It
 * reloads after a saved change and unbinds through 510002 only after a confirmation dialog. A
 * second test checks that the authority list will not open when the detail failed to load.
 */
package com.zendetra.landlordmanage.activity.door_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.bean.DoorLockInfoBean;
import com.zendetra.landlordmanage.bean.DoorLockInfoDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 门锁详情 (DoorLockInfoActivity), opened with the lock's list item as "data". */
@RunWith(RobolectricTestRunner.class)
public class DoorLockInfoTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheLockOpensItsScreensAndUnbindsAfterConfirming() throws Exception {
        // 510005 answers the detail load; 510002 answers the unbind.
        backend.answer("510005", "{\"id\":\"L7\",\"factoryName\":\"云锁\",\"sn\":\"SN001\",\"addDate\":\"2024-05-01\"}");
        backend.answer("510002", "{}");
        DoorLockInfoBean lock = new Gson().fromJson("{\"id\":\"L7\"}", DoorLockInfoBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorLockInfoActivity.class).putExtra("data", lock);
        DoorLockInfoActivity screen = Robolectric.buildActivity(DoorLockInfoActivity.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("SN：SN001"));
        // The remark is missing from the reply, so its label is shown with nothing after it.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("门锁详情", "解绑", "厂商：云锁", "备注：", "绑定时间：2024-05-01")));
        // The detail request carries only the list item's id.
        assertEquals("{\"id\":\"L7\"}", backend.server.lastRequest("510005").data);

        // The authority list gets the loaded detail, the open records the list item.
        screen.onAuthorityListEvent(null);
        Intent authority = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoorLockAuthorityListActivity.class.getName(), authority.getComponent().getClassName());
        // The authority list receives the loaded DoorLockInfoDetail, shown by its sn SN001, which
        // the list item never had.
        assertEquals("SN001", ((DoorLockInfoDetail) authority.getSerializableExtra("data")).getSn());
        screen.onOpenRecordEvent(null);
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoorLockRecordListActivity.class.getName(), records.getComponent().getClassName());
        // The record list receives the original DoorLockInfoBean list item.
        assertEquals("L7", ((DoorLockInfoBean) records.getSerializableExtra("data")).getId());

        // A saved change reloads the detail.
        screen.onLockInfoChangeEvent(null);
        ShadowActivity.IntentForResult change = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DoorLockInfoChangeActivity.class.getName(), change.intent.getComponent().getClassName());
        // The new reply must be registered before the result is delivered, because the result
        // triggers the reload at once.
        backend.answer("510005", "{\"id\":\"L7\",\"sn\":\"SN001\",\"remark\":\"前门\"}");
        // RESULT_OK from the edit screen makes the detail screen request 510005 again.
        shadowOf(screen).receiveResult(change.intent, Activity.RESULT_OK, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("备注：前门"));

        screen.onBindEvent(null);
        // The unbind request waits for confirmation, so nothing has been sent yet.
        assertNull(backend.server.lastRequest("510002"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(screen::isFinishing);
        assertEquals("{\"id\":\"L7\"}", backend.server.lastRequest("510002").data);
        // RESULT_OK lets the screen that opened this one know it should reload.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensNoLockScreenWhileTheDetailFailedToLoad() throws Exception {
        // The detail load fails, so the screen never holds a loaded detail.
        backend.error("510005", "门锁不存在");
        DoorLockInfoBean lock = new Gson().fromJson("{\"id\":\"L7\"}", DoorLockInfoBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorLockInfoActivity.class).putExtra("data", lock);
        DoorLockInfoActivity screen = Robolectric.buildActivity(DoorLockInfoActivity.class, intent).setup().get();
        Backend.waitUntil(() -> "门锁不存在".equals(ShadowToast.getTextOfLatestToast()));

        screen.onAuthorityListEvent(null);
        // The authority list needs the loaded detail, so no screen opens; a toast asks the user to
        // retry instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("门锁数据错误，请重试", ShadowToast.getTextOfLatestToast());
    }
}
