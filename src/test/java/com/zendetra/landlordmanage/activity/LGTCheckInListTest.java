/*
 * Robolectric tests for the list of registrations in one house. Before each test, a user id is
 * stored, 007005 is set to return one record, and the screen is launched with a house that has two
 * rooms; the test waits until that record shows. The tests then cover searching by ID number, a
 * failed search, opening a record for change and reloading afterwards, resetting to page 1 after
 * loading more, and deregistering a person with a chosen reason. assertSent compares the last body
 * sent for a code.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.LGTCheckInBean;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LGTCheckInListTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Single-quoted JSON is read leniently by Gson. roomId R2 ties this record to room 102 of the
     * house extra, and the row shows the name with that room number in full-width brackets.
     */
    private static final String ROW = "{'id':'C1','xm':'李四','rzfh':'102','sfzh':'33100219850612004X','roomId':'R2'}";
    private LGTCheckInListActivity screen;

    @Before
    public void launch() throws Exception {
        // A user id is written to the userinfo preferences before the screen starts; 0 is
        // MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putString("userid", "U1").commit();
        backend.answer("007005", "{'data':[" + ROW + "]}");
        HouseDetailBean house = new Gson().fromJson("{'id':'H1','rooms':[{'id':'R1','roomNum':'101'},"
                + "{'id':'R2','roomNum':'102'}]}", HouseDetailBean.class);
        screen = Robolectric.buildActivity(LGTCheckInListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LGTCheckInListActivity.class).putExtra("HOUSE_DETAIL", house)).setup().get();
        // Each test starts only after the initial load, so the last 007005 request at that point
        // is that load.
        Backend.waitUntil(() -> Backend.texts(screen).contains("李四（102）"));
    }

    /**
     * Throws a NullPointerException when no request with that code was sent, because lastRequest
     * then returns null.
     */
    private void assertSent(String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void listsTheHousesRegistrationsAndSearchesByIdNumber() throws Exception {
        // The first load sends houseId only.
        assertSent("007005", "{'houseId':'H1'}");
        backend.answer("007005", "{'data':[{'id':'C2','xm':'王五'}]}");
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.setText("331002199003071236");
        // The search runs on the keyboard's search action. The typed ID number goes as sfzh
        // alongside houseId, and the reply replaces the list.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Backend.waitUntil(() -> Backend.texts(screen).contains("王五"));
        assertFalse(Backend.texts(screen).contains("李四（102）"));
        assertSent("007005", "{'houseId':'H1','sfzh':'331002199003071236'}");
    }

    @Test
    public void aSearchThatCannotReachTheServerClosesTheLoadingDialogAndSaysSo() throws Exception {
        // The saved server address now points at a port with no listener, so the next request
        // fails.
        SharedPreferenceUtils.saveString(screen, "Post_url", "IpAddress", "127.0.0.1:1");
        EditText keyword = (EditText) screen.findViewById(R.id.et_keyword);
        keyword.setText("331002199003071236");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Backend.waitUntil(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be closed when the request fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappedRowOpensTheRecordForChangeAndReloadsAfter() throws Exception {
        // A tap first fetches the full record with 007006, sending only its id, and starts the
        // form only after that reply.
        backend.answer("007006", ROW);
        ((ListView) screen.findViewById(R.id.checkin_list)).performItemClick(null, 1, 0);
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent form = shadowOf(screen).getNextStartedActivity();
        assertSent("007006", "{'id':'C1'}");
        assertEquals(LGTCheckInActivity.class.getName(), form.getComponent().getClassName());
        // The form is opened in change mode with the fetched record, the room matched through
        // roomId, and the house.
        assertTrue(form.getBooleanExtra("OPERATION_MODIFY", false));
        assertEquals("C1", ((LGTCheckInBean) form.getSerializableExtra("CHECK_IN_DATA")).getId());
        assertEquals("102", ((RoomDetailBean) form.getSerializableExtra("ROOM_DETAIL")).getRoomNum());
        assertEquals("H1", ((HouseDetailBean) form.getSerializableExtra("HOUSE_DETAIL")).getId());

        backend.answer("007005", "{'data':[" + ROW + ",{'id':'C2','xm':'王五'}]}");
        // A return from the form reloads the list, which picks up the added record.
        shadowOf(screen).receiveResult(form, 1, null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("王五"));
    }

    @Test
    public void aChangeAfterLoadingMoreReloadsFromTheFirstPage() throws Exception {
        // Loading more asks for page 2. Idling the main looper lets the load-more request start.
        screen.onLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.waitUntil(() -> backend.server.lastRequest("007005").body.get("page").getAsInt() == 2);

        backend.answer("007006", ROW);
        ((ListView) screen.findViewById(R.id.checkin_list)).performItemClick(null, 1, 0);
        Backend.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 1, null);
        // After a change the screen reloads from page 1, not from the page it had reached.
        Backend.waitUntil(() -> backend.server.lastRequest("007005").body.get("page").getAsInt() == 1);
    }

    @Test
    public void leavingPersonIsDeregisteredWithTheChosenReason() throws Exception {
        // The empty reply to 007010 leads to the success toast.
        backend.answer("007010", "''");
        ((ListView) screen.findViewById(R.id.checkin_list)).getChildAt(1).findViewById(R.id.tv_check_in_left).performClick();
        assertEquals("是否登记该用户离开", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // Confirming opens the type picker for zxyy. The picked code is sent as zxyy, and the
        // record id as lpwId.
        screen.handler_enter(null);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals("zxyy", picker.getStringExtra("TYPE"));
        shadowOf(screen).receiveResult(picker, 1, new Intent().putExtra("data",
                new Gson().fromJson("{'code':'Z1','name':'搬离'}", LGTTypeDataBean.class)));

        Backend.waitUntil(() -> "该人员注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSent("007010", "{'zxyy':'Z1','lpwId':'C1'}");
        // The deregistered person's row is removed from the list.
        assertFalse(Backend.texts(screen).contains("李四（102）"));
    }
}
