/*
 * Opens the notice detail screen for notice id N1 and checks how it renders the 300002 reply,
 * reports a server error and handles a telephone link. logIn stores a userid in the userinfo
 * preferences before each test, and launch passes the notice id as the "id" extra. Rendered HTML
 * is read back from the WebView shadow's last loadDataWithBaseURL call.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotifyDetailTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void logIn() {
        // commit() writes synchronously, so the userid is in place before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
    }

    private ActivityNotifyDetail launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNotifyDetail.class);
        intent.putExtra("id", "N1");
        return Robolectric.buildActivity(ActivityNotifyDetail.class, intent).setup().get();
    }

    @Test
    public void showsTheNoticeWithItsPicturesFromTheFileServer() throws Exception {
        backend.answer("300002", "{\"id\":\"N1\",\"title\":\"停水通知\",\"content\":\"<p>明天停水</p><img src=\\\"/upload/a.jpg\\\">\"}");
        ActivityNotifyDetail screen = launch();

        Backend.waitUntil(() -> Backend.texts(screen).contains("停水通知"));
        // The detail request body holds only the notice id.
        assertEquals(JsonParser.parseString("{\"id\":\"N1\"}"), JsonParser.parseString(backend.server.lastRequest("300002").data));
        WebView page = (WebView) screen.findViewById(R.id.wv_news);
        // Each img tag gains a full-width style, and its src is joined to the file server base
        // with the leading slash dropped: "/upload/a.jpg" becomes base + "upload/a.jpg".
        assertEquals("<p>明天停水</p><img style=\"width:100%;\"  src=\"" + Constant.getHTTP_FILE_URL() + "upload/a.jpg\">",
                shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void showsTheServersError() throws Exception {
        // The code fails with this message instead of a reply, and the screen shows it as a toast.
        backend.error("300002", "通知已撤回");
        launch();

        Backend.waitUntil(() -> "通知已撤回".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPhoneLinkOnADeviceWithoutADialerKeepsTheNoticeOpen() throws Exception {
        backend.answer("300002", "{\"id\":\"N1\",\"title\":\"停水通知\",\"content\":\"<a href=\\\"tel:110\\\">110</a>\"}");
        ActivityNotifyDetail screen = launch();
        Backend.waitUntil(() -> Backend.texts(screen).contains("停水通知"));
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device without a dialer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        WebView page = (WebView) screen.findViewById(R.id.wv_news);
        // The client claims the tel: URL, and the failed start does not close the screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:110"));
        assertFalse(screen.isFinishing());
    }
}
