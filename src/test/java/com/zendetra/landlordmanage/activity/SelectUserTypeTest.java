/*
 * Choosing tenant or landlord should set the shared post URL and user type, then open that side's
 * login for result. Only a successful login closes the chooser.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SelectUserTypeTest {
    @After
    public void resetSide() {
        // HTTP_POST_URL is static, so it is cleared to keep the side chosen here out of later
        // tests.
        Constant.HTTP_POST_URL = null;
    }

    @Test
    public void choosesTheSidesPostEntryOpensItsLoginAndClosesAfterLogin() {
        SelectUserTypeActivity screen = Robolectric.buildActivity(SelectUserTypeActivity.class).setup().get();

        // Tenant sets user type 2 and the tenant interface URL. Landlord then overwrites both with
        // type 1 and the landlord URL.
        screen.onTenantEvent(null);
        assertEquals("http://127.0.0.1:8080/tenant/interface", Constant.getHTTP_POST_URL());
        assertEquals(2, BaseApplication.getInstance().getUserType());
        IntentForResult tenantLogin = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.zendetra.landlordmanage.activity.TenantLoginPWDActivity", tenantLogin.intent.getComponent().getClassName());

        screen.onLandlordEvent(null);
        assertEquals("http://127.0.0.1:8080/landlord/interface", Constant.getHTTP_POST_URL());
        assertEquals(1, BaseApplication.getInstance().getUserType());
        IntentForResult landlordLogin = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.zendetra.landlordmanage.activity.LandlordLoginActivity", landlordLogin.intent.getComponent().getClassName());

        // A cancelled login leaves the chooser open so another side can be picked; only RESULT_OK
        // finishes it.
        shadowOf(screen).receiveResult(landlordLogin.intent, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(landlordLogin.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }
}
