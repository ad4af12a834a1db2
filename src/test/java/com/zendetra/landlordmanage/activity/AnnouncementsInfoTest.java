/*
 * Checks that AnnouncementsInfoActivity fetches the announcement by id through service code
 * 800002. It must show the server's title and HTML content, not the title carried in the intent.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.AnnouncementBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsInfoTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsTheServersTitleAndContent() throws Exception {
        backend.answer("800002", "{\"id\":\"A1\",\"title\":\"停水通知\",\"content\":\"<p>明天停水</p>\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementsInfoActivity.class);
        // The bean's title differs from the reply's, so seeing 停水通知 shows that the screen displays
        // the fetched title.
        intent.putExtra("ANNOUNCEMENT_DETAIL", new Gson().fromJson("{\"id\":\"A1\",\"title\":\"旧\"}", AnnouncementBean.class));
        AnnouncementsInfoActivity screen = Robolectric.buildActivity(AnnouncementsInfoActivity.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("停水通知"));

        // Only the id is sent, compared here as a raw string.
        assertEquals("{\"id\":\"A1\"}", backend.server.lastRequest("800002").data);
        WebView content = (WebView) screen.findViewById(R.id.wv_content);
        // The content is loaded into the WebView with loadDataWithBaseURL, so the HTML is checked
        // there and not among the view texts.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("明天停水"));
    }
}
