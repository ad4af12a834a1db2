/*
 * Covers three house lists that share the house_list view id: the quality-check list, the
 * five-star house list and the five-star record list. Before each test a user with id U1 and
 * orgCode 331002 is stored, and the lists send these as departmentCode or addUser. houses builds
 * the paged answers, sent reads back the last body for a code, and opened taps a row and returns
 * the intent it started. The tests check paging by page number, search replacing the rows and
 * going back to page 1, the extras handed to each row's next screen, and dialing a row's number.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/** The quality-check house list, the five-star house list and the five-star records. */
@RunWith(RobolectricTestRunner.class)
public class CheckHouseListsTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void logIn() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // orgCode here is what the quality and five-star house lists send as departmentCode.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgCode\":\"331002\"}", Userdata.class));
    }

    /**
     * Builds rows numbered from to from+count-1, each with a matching address and owner and a
     * mobile whose last digit is i % 10. For example, houses(1, 10) gives H1 to H10, and H10's
     * mobile ends in 0.
     */
    private static String houses(int from, int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            // The comma goes before every row but the first, so the array stays valid JSON.
            rows.append(rows.length() > 0 ? "," : "").append("{\"id\":\"H").append(i).append("\",\"address\":\"东海路")
                    .append(i).append("号\",\"houseOwner\":\"王").append(i).append("\",\"mobile\":\"1390000000").append(i % 10).append("\"}");
        }
        return "{\"data\":[" + rows + "]}";
    }

    private JsonObject sent(String code) {
        // Reads the data body. The page number is checked through body instead.
        return JsonParser.parseString(backend.server.lastRequest(code).data).getAsJsonObject();
    }

    private static Intent opened(Activity screen, int row) {
        ((ListView) screen.findViewById(R.id.house_list)).performItemClick(null, row, row);
        // In these lists the first house sits at row position 1, as the asserts on opened show.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void qualityListPagesOnSearchesAndOpensTheCheckForm() throws Exception {
        backend.answer("400001", houses(1, 10));
        ActivityQualityHouseList screen = Robolectric.buildActivity(ActivityQualityHouseList.class).setup().get();
        // H10 is the last row of the first page, so its address shows that all ten rows are drawn.
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路10号"));
        assertEquals("331002", sent("400001").get("departmentCode").getAsString());
        // No address key is sent until a keyword is searched.
        assertFalse(sent("400001").has("address"));

        backend.answer("400001", houses(11, 1));
        // A page of ten rows leaves 查看更多 showing.
        assertTrue(Backend.texts(screen).contains("查看更多"));
        screen.onLoadMore();
        // Lets main-looper work queued for up to a second run, so the load-more request goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路11号"));
        // The second load asks for page 2, and its row is appended after the first page's rows.
        assertEquals(2, backend.server.lastRequest("400001").body.get("page").getAsInt());
        assertTrue(Backend.texts(screen).contains("东海路1号"));
        // A page of one row removes 查看更多.
        assertFalse(Backend.texts(screen).contains("查看更多"));

        backend.answer("400001", houses(7, 1));
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("7号");
        // handler_search sends the keyword as address and goes back to page 1, replacing rows
        // rather than appending them.
        screen.handler_search(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路7号"));
        assertFalse(Backend.texts(screen).contains("东海路1号"));
        assertEquals("7号", sent("400001").get("address").getAsString());
        assertEquals(1, backend.server.lastRequest("400001").body.get("page").getAsInt());

        // Position 1 is the only row left, H7.
        Intent form = opened(screen, 1);
        assertEquals(ActivityHouseQualitySub.class.getName(), form.getComponent().getClassName());
        assertEquals("H7", form.getStringExtra("houseId"));
        assertEquals("东海路7号", form.getStringExtra("address"));
    }

    @Test
    public void starsHouseListTakesItsTitleOpensTheRatingFormAndDials() throws Exception {
        // Two houses, H1 and H2, answer the five-star list code.
        backend.answer("001006", houses(1, 2));
        // as StatisticsActivity opens it for a five-star count
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStarsHouseList.class).putExtra("title", "三星房屋");
        ActivityStarsHouseList screen = Robolectric.buildActivity(ActivityStarsHouseList.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路2号"));
        // The title extra becomes the screen's title text.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("三星房屋", "王1", "13900000002")));
        assertEquals("331002", sent("001006").get("departmentCode").getAsString());

        // Position 2 is H2, and the form gets its id, address, owner and mobile.
        Intent form = opened(screen, 2);
        assertEquals(ActivityStarsSub.class.getName(), form.getComponent().getClassName());
        assertEquals(Arrays.asList("H2", "东海路2号", "王2", "13900000002"), Arrays.asList(form.getStringExtra("houseId"),
                form.getStringExtra("address"), form.getStringExtra("houseOwner"), form.getStringExtra("mobile")));

        ((ListView) screen.findViewById(R.id.house_list)).getChildAt(2).findViewById(R.id.tv_mobile).performClick();
        // The mobile field of child 2, the same H2 row, starts a dial intent with a tel: URI of
        // that number.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
    }

    @Test
    public void starsRecordsListTheUsersRatingsSearchAndOpenOne() throws Exception {
        backend.answer("001003", "{\"data\":[{\"id\":\"S1\",\"address\":\"东海路1号\",\"houseOwnerName\":\"王大明\","
                + "\"mobile\":\"13900000001\",\"addDate\":\"2024-03-07\",\"score\":90}]}");
        ActivityStarsRecodeList screen = Robolectric.buildActivity(ActivityStarsRecodeList.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("东海路1号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("王大明", "13900000001", "2024-03-07", "90")));
        // Without a keyword the record list sends the user id as addUser and a score of 0.
        assertEquals(JsonParser.parseString("{\"addUser\":\"U1\",\"score\":0}"), sent("001003"));

        backend.answer("001003", "{\"data\":[{\"id\":\"S2\",\"address\":\"西湖路3号\",\"score\":80}]}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("西湖");
        screen.handler_search(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("西湖路3号"));
        assertFalse(Backend.texts(screen).contains("东海路1号"));
        // The search adds keyword alongside the same addUser and score.
        assertEquals(JsonParser.parseString("{\"keyword\":\"西湖\",\"addUser\":\"U1\",\"score\":0}"), sent("001003"));

        // The detail screen receives only the record's id.
        Intent detail = opened(screen, 1);
        assertEquals(ActivityStarsDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("S2", detail.getStringExtra("id"));
    }
}
