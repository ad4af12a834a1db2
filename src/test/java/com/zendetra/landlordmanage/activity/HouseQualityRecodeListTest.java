/*
 * Robolectric tests for the house quality check list screen, run against a Backend rule that
 * serves a canned JSON answer for each request code and records what was sent. Each test first
 * saves a user with only a userid into shared preferences, and every list request then carries
 * that id as addUser. The first test loads one page, searches by keyword and opens a row's detail
 * screen. The second test checks that a search empties the list before its answer arrives, and
 * that a failed request still closes the loading dialog.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HouseQualityRecodeListTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsTheUsersChecksSearchesAndOpensOne() throws Exception {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson builds a Userdata with only userid set; it has to be saved before the screen is
        // built, since the screen's first request already carries addUser U1.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\"}", Userdata.class));
        // The answer is queued before launch because the screen starts loading as soon as it is
        // set up.
        backend.answer("400302", "{\"data\":[{\"id\":\"Q1\",\"address\":\"东海路12号\",\"content\":\"外墙裂缝\",\"addDate\":\"2024-03-07\"}]}");
        ActivityHouseQualityRecodeList screen = Robolectric.buildActivity(ActivityHouseQualityRecodeList.class).setup().get();

        // Rows are filled in asynchronously, so the test polls until the prefixed content label
        // appears; address and date are shown without a prefix.
        Backend.waitUntil(() -> Backend.texts(screen).contains("检查内容：外墙裂缝"));
        List<String> texts = Backend.texts(screen);
        assertTrue(texts.containsAll(Arrays.asList("东海路12号", "2024-03-07")));
        assertFalse(texts.contains("查看更多")); // a short page is the last one
        // Comparing parsed JSON trees ignores key order and spacing; with no keyword typed, the
        // request holds only addUser and has no address key.
        assertEquals(JsonParser.parseString("{\"addUser\":\"U1\"}"), JsonParser.parseString(backend.server.lastRequest("400302").data));

        // A new answer is set before the search, so the reload returns a different row.
        backend.answer("400302", "{\"data\":[{\"id\":\"Q2\",\"address\":\"西湖路3号\",\"content\":\"屋顶漏水\",\"addDate\":\"2024-03-08\"}]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("西湖");
        // The handler is called directly, with null as its view.
        screen.handler_search(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("西湖路3号"));
        // The old row is gone, so a search replaces the list's contents instead of appending to
        // them.
        assertFalse(Backend.texts(screen).contains("东海路12号"));
        // The keyword is sent as address, next to addUser.
        assertEquals(JsonParser.parseString("{\"address\":\"西湖\",\"addUser\":\"U1\"}"),
                JsonParser.parseString(backend.server.lastRequest("400302").data));

        ((ListView) screen.findViewById(R.id.house_list)).performItemClick(null, 1, 1);
        // The intent is read back from the shadow rather than launched; clicking position 1 must
        // target the detail screen and pass the single shown row's id and address.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHouseQualityDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("Q2", detail.getStringExtra("id"));
        assertEquals("西湖路3号", detail.getStringExtra("address"));
    }

    @Test
    public void aSearchClearsTheShownRowsAndAFailedOneClosesTheLoadingDialog() throws Exception {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\"}", Userdata.class));
        backend.answer("400302", "{\"data\":[{\"id\":\"Q1\",\"address\":\"东海路12号\"}]}");
        ActivityHouseQualityRecodeList screen = Robolectric.buildActivity(ActivityHouseQualityRecodeList.class).setup().get();
        // The first load has to finish before searching, so that the clearing done by the search
        // can be seen.
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路12号"));

        // The keyboard's search key; the list is laid out before the answer comes.
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This check runs at once, before waitUntil gives the request time to return, so the rows
        // must be cleared as soon as the search starts.
        assertFalse(Backend.texts(screen).contains("东海路12号"));
        // No new answer was set, so the same canned answer serves the repeated request and the row
        // comes back.
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路12号"));

        // No server answers at this address.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        // The base address is read from the Post_url preferences, and after the change this search
        // cannot connect.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The test passes only if the error path dismisses the loading dialog that the search
        // showed; if the dialog stayed up, the wait would never succeed.
        Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
