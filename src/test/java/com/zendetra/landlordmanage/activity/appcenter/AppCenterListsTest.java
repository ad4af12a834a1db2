/*
 * Covers four app-centre list screens, each against its own request codes. AllZuKeListActivity
 * (400014) is tested for paging, search, a failed page and the leave action.
 * ApplyRecordListActivity (400010 and 400011) is tested for dialling, agreeing and search.
 * DeclareMySelfRecordListActivity (200008) and HouseClaimRecordListActivity (200204) are tested
 * for showing records and search. Each test sets answers, waits for the shown texts and compares
 * the JSON body of the last request per code. search fills et_keyword and fires the search editor
 * action, which each screen here answers by sending the keyword as name.
 */
package com.zendetra.landlordmanage.activity.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.UserBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppCenterListsTest {
    @Rule
    public Backend backend = new Backend();

    /** Types keyword in the search box and presses the keyboard's search key. */
    private static void search(Activity screen, String keyword) {
        // Every screen in this class has the same et_keyword box, so one helper serves all four.
        EditText box = (EditText) screen.findViewById(R.id.et_keyword);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Static so it can be shared, so the rule's backend is passed in; the bodies are compared as
     * parsed JSON, so key order and spacing don't matter.
     */
    private static void assertSent(Backend backend, String code, String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    @Test
    public void tenantListShowsPagesAndSearchesByName() throws Exception {
        // recordCount 2, pageSize 1 and pageCount 2 leave a page to load; ctype 0 shows 未审核 and
        // offers 退租 but not 换房, and this list shows the ID card unmasked.
        backend.answer("400014", "{\"data\":[{\"id\":\"T1\",\"address\":\"幸福路1号\",\"ctype\":\"0\",\"name\":\"张三\",\"mobile\":\"13800000001\","
                + "\"cdate\":\"2024-05-01\",\"idCardValue\":\"330102199001011234\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        AllZuKeListActivity screen = Robolectric.buildActivity(AllZuKeListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:张三"));
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("租客信息", "幸福路1号", "未审核",
                "电话:13800000001", "入住时间:2024-05-01", "身份证:330102199001011234", "退租")));
        assertFalse(Backend.texts(screen).contains("换房"));
        // The first load sends an empty name.
        assertSent(backend, "400014", "{\"name\":\"\"}");
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        assertTrue(refresh.isEnableLoadmore());

        backend.answer("400014", "{\"data\":[{\"id\":\"T2\",\"name\":\"李四\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        // Loads page 2, whose row is appended after 张三.
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:李四"));
        assertTrue(Backend.texts(screen).contains("姓名:张三"));
        assertEquals(2, backend.server.lastRequest("400014").body.get("page").getAsInt());
        assertFalse(refresh.isEnableLoadmore());

        // A search restarts at page 1 and replaces the list; with ctype 1, no row shows 未审核.
        backend.answer("400014", "{\"data\":[{\"id\":\"T3\",\"name\":\"张五\",\"ctype\":\"1\"}],\"recordCount\":1,\"pageSize\":10,\"pageCount\":1}");
        search(screen, "张");
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:张五"));
        assertFalse(Backend.texts(screen).contains("姓名:李四"));
        assertFalse(Backend.texts(screen).contains("未审核"));
        assertSent(backend, "400014", "{\"name\":\"张\"}");
        assertEquals(1, backend.server.lastRequest("400014").body.get("page").getAsInt());
    }

    @Test
    public void aTenantPageThatFailedIsAskedForAgain() throws Exception {
        backend.answer("400014", "{\"data\":[{\"id\":\"T1\",\"name\":\"张三\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        AllZuKeListActivity screen = Robolectric.buildActivity(AllZuKeListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:张三"));
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);

        // The next 400014 request fails with this message, which the screen shows as a toast.
        backend.error("400014", "服务器忙");
        refresh.autoLoadmore();
        Backend.waitUntil(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
        backend.answer("400014", "{\"data\":[{\"id\":\"T2\",\"name\":\"李四\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        // The retry asks for page 2 again, so a failed page does not advance the page counter.
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:李四"));
        assertEquals(2, backend.server.lastRequest("400014").body.get("page").getAsInt());
    }

    @Test
    public void tenantLeaveAfterConfirmingUnbindsAndAsksToLeave() throws Exception {
        // L1 is the landlord id sent with the unbind request.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"userId\":\"L1\"}", UserBean.class));
        // Only the row fields that leaving sends back are given; there are no paging fields.
        backend.answer("400014", "{\"data\":[{\"id\":\"T1\",\"houseId\":\"H1\",\"roomId\":\"R1\",\"ctype\":\"1\",\"name\":\"张三\"}]}");
        backend.answer("900009", "\"\"");
        backend.answer("400002", "\"\"");
        AllZuKeListActivity screen = Robolectric.buildActivity(AllZuKeListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:张三"));

        // The reload after leaving answers with an empty list, so the row disappears.
        backend.answer("400014", "{\"data\":[]}");
        ((RecyclerView) screen.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.tv_tenant_leave).performClick();
        // Clicking 退租 only asks; nothing is sent until the dialog is confirmed.
        assertEquals(null, backend.server.lastRequest("400002"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Backend.waitUntil(() -> "申请离开成功".equals(ShadowToast.getTextOfLatestToast()));
        // The leave request carries the row's houseId, roomId, id and ctype.
        assertSent(backend, "400002", "{\"houseId\":\"H1\",\"roomId\":\"R1\",\"id\":\"T1\",\"ctype\":\"1\"}");
        // The unbind request 900009 is waited for separately and sends the tenant id together with
        // landlordId L1.
        Backend.waitUntil(() -> backend.server.lastRequest("900009") != null);
        assertSent(backend, "900009", "{\"id\":\"T1\",\"landlordId\":\"L1\"}");
        Backend.waitUntil(() -> !Backend.texts(screen).contains("姓名:张三"));
    }

    @Test
    public void declarationsToConfirmCanBeDialledAgreedAndSearched() throws Exception {
        // This list's answer is a bare array with no paging fields.
        backend.answer("400010", "[{\"id\":\"D1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"address\":\"幸福路1号\","
                + "\"roomNum\":\"302\",\"addDate\":\"2024-05-01 08:00:00\"}]");
        backend.answer("400011", "\"\"");
        ApplyRecordListActivity screen = Robolectric.buildActivity(ApplyRecordListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("租客申报确认", "地址：幸福路1号",
                "13800000001", "房号：302", "申报时间:2024-05-01 08:00:00")));

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // On this screen, tv_idcard holds the mobile, and clicking it dials that number.
        list.getChildAt(0).findViewById(R.id.tv_idcard).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // The reload after agreeing answers with D2, so D1 leaves the list.
        backend.answer("400010", "[{\"id\":\"D2\",\"name\":\"李四\"}]");
        list.getChildAt(0).findViewById(R.id.tv_status).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李四"));
        // confirmStatus goes as the number 1; parsed JSON does not treat a number and a string as
        // equal, so "1" would fail.
        assertSent(backend, "400011", "{\"confirmStatus\":1,\"id\":\"D1\"}");
        assertFalse(Backend.texts(screen).contains("姓名：张三"));

        backend.answer("400010", "[{\"id\":\"D3\",\"name\":\"李五\"}]");
        search(screen, "李");
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李五"));
        assertSent(backend, "400010", "{\"name\":\"李\"}");
    }

    @Test
    public void ownDeclarationRecordsShowAndSearch() throws Exception {
        // The status text comes from the field statutVal, spelled as it stands.
        backend.answer("200008", "[{\"address\":\"幸福路1号\",\"addDate\":\"2024-05-01 08:00:00\",\"statutVal\":\"审核中\"}]");
        DeclareMySelfRecordListActivity screen = Robolectric.buildActivity(DeclareMySelfRecordListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：幸福路1号"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("自主申报记录", "申请时间：2024-05-01 08:00:00", "审核中")));
        assertSent(backend, "200008", "{\"name\":\"\"}");

        // The search answer replaces the first record.
        backend.answer("200008", "[{\"address\":\"幸福路3号\",\"statutVal\":\"已通过\"}]");
        search(screen, "王");
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：幸福路3号"));
        assertFalse(Backend.texts(screen).contains("地址：幸福路1号"));
        assertSent(backend, "200008", "{\"name\":\"王\"}");
    }

    @Test
    public void houseClaimRecordsShowAndSearch() throws Exception {
        // Every field is filled here, so the labels below show their values.
        backend.answer("200204", "[{\"address\":\"幸福路2号\",\"addDate\":\"2024-05-02 09:00:00\",\"originalName\":\"王五\","
                + "\"originalMobile\":\"13900000000\",\"remark\":\"已核实\",\"statusVal\":\"已认领\"}]");
        HouseClaimRecordListActivity screen = Robolectric.buildActivity(HouseClaimRecordListActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：幸福路2号"));
        // addDate 2024-05-02 09:00:00 is shown as its date part only.
        assertTrue(Backend.texts(screen).toString(), Backend.texts(screen).containsAll(Arrays.asList("房屋认领记录", "2024-05-02",
                "原房东姓名：王五", "原房东电话：13900000000", "备注:已核实", "已认领")));
        assertSent(backend, "200204", "{\"name\":\"\"}");

        backend.answer("200204", "[{\"address\":\"幸福路4号\",\"addDate\":\"2024-06-01 10:00:00\",\"statusVal\":\"审核中\"}]");
        search(screen, "幸福");
        Backend.waitUntil(() -> Backend.texts(screen).contains("地址：幸福路4号"));
        // A missing original name and mobile leave bare labels, while a missing remark shows 暂无.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("原房东姓名：", "原房东电话：", "备注:暂无")));
        assertFalse(Backend.texts(screen).contains("地址：幸福路2号"));
        assertSent(backend, "200204", "{\"name\":\"幸福\"}");
    }
}
