/*
 * Checks the personal information screen and the tenant personal centre: what each one shows from
 * stored user data, and which screen each button opens. User data is written through User helpers
 * from a plain activity before the screen under test is built. Started intents are read back one
 * at a time from the shadow activity.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentersTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Each call consumes one started intent, so successive calls see the starts in order.
     */
    private static String next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void personalInfoShowsTheStoredUserAndLogsOut() {
        // A bare activity provides the context for writing the user's preferences before the
        // screen opens.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson(
                "{\"userid\":\"U1\",\"name\":\"王芳\",\"sex\":\"0\",\"orgName\":\"城东派出所\",\"mobile\":\"13800000002\"}", Userdata.class));
        User.isLogin = true;
        ActivityPersonal screen = Robolectric.buildActivity(ActivityPersonal.class).setup().get();
        // sex "0" is shown as 男.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("王芳", "男", "城东派出所", "13800000002")));
        screen.handler_changepwd(null);
        assertEquals(PwdChangeActivity.class.getName(), next(screen));

        // handler_exit only opens a confirmation dialog; handler_enter closes it and logs out by
        // clearing userid and isLogin, finishing the screen, and starting LandlordLoginActivity.
        screen.handler_exit(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.handler_enter(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", login.getSharedPreferences("userinfo", 0).getString("userid", ""));
        assertFalse(User.isLogin);
        assertTrue(screen.isFinishing());
        assertEquals(LandlordLoginActivity.class.getName(), next(screen));
    }

    @Test
    public void tenantCenterShowsNameAndHeadPhotoAndOpensItsPages() throws Exception {
        // The 40×30 picture written under backend.dir/files is the one the screen ends up showing,
        // as the width check of 40 confirms.
        new File(backend.dir, "files").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(backend.dir, "files/head.jpg"));
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"name\":\"赵六\"}", UserBean.class));
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // init_SharedPreferences sets User.editor, so it must run before the editor is used.
        User.init_SharedPreferences(login);
        User.editor.putString("headPhotoUrl", "head.jpg").commit();

        TenantPersonalActivity screen = Robolectric.buildActivity(TenantPersonalActivity.class).setup().get();
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("个人中心", "赵六")));
        ImageView head = (ImageView) screen.findViewById(R.id.iv_head);
        // The head photo loads asynchronously, so the test waits until a bitmap drawable is set.
        Backend.waitUntil(() -> head.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

        screen.handler_smrz(null);
        // peek leaves the intent in place, so next then reads the same start; real-name
        // registration starts with request code 1.
        assertEquals(1, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
        assertEquals(TenantRegisterPersonActivity2.class.getName(), next(screen));
        screen.onFavoriteEvent(null);
        // The favourites button opens HouseListActivity with mode 1.
        assertEquals(1, shadowOf(screen).peekNextStartedActivity().getIntExtra("mode", 0));
        assertEquals(HouseListActivity.class.getName(), next(screen));
        screen.onMJEvent(null);
        assertEquals(TenantMJDeviceListActivity.class.getName(), next(screen));
    }
}
