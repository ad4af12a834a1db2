/*
 * Checks the phone book screens, which load an org's sub-orgs and users from request "0000002"
 * using the org id. launch logs in as user U1 of org O1 and serves the same book for every org,
 * then waits until both entries show. tap clicks a list row and returns the intent it started, so
 * tests can follow an org entry into another PhoneBookActivity and a user entry into its detail.
 * With IS_WORK_COUNT the same screen becomes the workload search, carries the flag down to
 * sub-orgs, and sends user taps to WorkloadCountActivity.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneBooksTest {
    @Rule
    public Backend backend = new Backend();

    /** The logged-in user of org O1; the book of an org holds the org 派出所 and the user 张警官. */
    private <T extends Activity> T launch(Class<T> screen, Intent intent) throws Exception {
        // orgid O1 is the org the main book asks for when no intent names one.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putString("userid", "U1").putString("orgid", "O1").commit();
        // The same answer serves every org, so a nested book also shows these two entries.
        backend.answer("0000002", "{\"orgList\":[{\"id\":\"O2\",\"name\":\"派出所\"}],\"userList\":[{\"name\":\"张警官\"}]}");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(activity).containsAll(Arrays.asList("派出所", "张警官")));
        return activity;
    }

    private void assertAsked(String orgId) {
        // Checks the id field of the last phone book request.
        assertEquals(orgId, JsonParser.parseString(backend.server.lastRequest("0000002").data).getAsJsonObject().get("id").getAsString());
    }

    /** Taps list row position and returns the screen it opens. */
    private static Intent tap(Activity screen, int position, Class<?> opens) {
        ListView list = (ListView) screen.findViewById(R.id.org_listview);
        // Orgs come before users in the list, so position 0 is the org entry and position 1 is the
        // user.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void mainBookShowsTheUsersOrgAndOpensItsEntries() throws Exception {
        MainPhoneBookActivity screen = launch(MainPhoneBookActivity.class, null);
        assertTrue(Backend.texts(screen).contains("通讯录"));
        assertAsked("O1");
        Intent user = tap(screen, 1, ActivityPhonebookDetial.class);
        assertEquals("张警官", ((Userdata) user.getSerializableExtra("data")).getName());

        // The intent from the tap opens the nested book, and relaunching sets the login and answer
        // again; the request then asks for O2, the tapped org's id.
        PhoneBookActivity org = launch(PhoneBookActivity.class, tap(screen, 0, PhoneBookActivity.class));
        assertAsked("O2");
        assertEquals("派出所", tap(org, 1, ActivityPhonebookDetial.class).getStringExtra("orgName"));
    }

    @Test
    public void workCountBookOpensTheWorkloadOfAUser() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneBookActivity.class)
                .putExtra("id", "O1").putExtra("orgName", "台州").putExtra(PhoneBookActivity.IS_WORK_COUNT, true);
        PhoneBookActivity screen = launch(PhoneBookActivity.class, intent);
        assertTrue(Backend.texts(screen).contains("工作量查询"));
        assertAsked("O1");

        Intent org = tap(screen, 0, PhoneBookActivity.class);
        assertEquals("O2", org.getStringExtra("id"));
        assertTrue(org.getBooleanExtra(PhoneBookActivity.IS_WORK_COUNT, false));
        Intent user = tap(screen, 1, WorkloadCountActivity.class);
        assertEquals("张警官", ((Userdata) user.getSerializableExtra(WorkloadCountActivity.USER_DATA)).getName());
    }
}
