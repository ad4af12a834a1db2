/*
 * Tests camera capture screens that all read "id", "house_id" and "countId" from the Intent and
 * fetch rows with request "600018". ComparisonResultsActivity keeps one ComparisonResultsFragment
 * per tab, result "1" then "2". It loads a tab when that tab is shown, searches only the shown
 * tab, and opens FaceList2Activity for a failed row. FaceListActivity opens pictures, and
 * FaceList2Activity pages through one group.
 */
package com.zendetra.landlordmanage.activity.devices.sxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** A camera's captures: ComparisonResultsActivity (ComparisonResultsFragment tabs), FaceListActivity, FaceList2Activity. */
@RunWith(RobolectricTestRunner.class)
public class CaptureRecordsTest {
    @Rule
    public Backend backend = new Backend();

    // As SXTInfoActivity.onFaceLiseEvent and ComparisonResultsFragment's rows open them.
    private <T extends Activity> T launch(Class<T> screen, String records, String shown) throws Exception {
        // The reply is opened here but not closed, so each caller's records string must end the
        // list and the object, either with "]}" or with paging fields.
        backend.answer("600018", "{\"data\":" + records);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("id", "D1").putExtra("house_id", "H1").putExtra("countId", "K1");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(activity).contains(shown));
        return activity;
    }

    /**
     * Parsed JSON is compared, so key order does not matter.
     */
    private void assertSent(String json) {
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(backend.server.lastRequest("600018").data));
    }

    @Test
    public void comparisonShowsMatchesThenFailuresSearchesAndOpensARecordsGroup() throws Exception {
        ComparisonResultsActivity screen = launch(ComparisonResultsActivity.class, "[{\"name\":\"张三\",\"roomNum\":\"101\",\"result\":\"1\",\"remark\":\"前门\"}]}", "姓名：张三  101房间");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("抓拍记录", "比对成功", "比对失败", "状态：比对成功", "备注：前门", "时间：")));
        // The first tab asks for result "1" with an empty name.
        assertSent("{\"infoId\":\"D1\",\"result\":\"1\",\"name\":\"\"}");

        backend.answer("600018", "{\"data\":[{\"name\":\"李四\",\"result\":\"2\",\"num\":\"3\",\"countId\":\"K1\"}]}");
        // Showing the second tab fetches result "2". A failed row shows the suspected name and the
        // compare count.
        screen.mViewPager.setCurrentItem(1);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：陌生人(疑似：李四)"));
        assertTrue(Backend.texts(screen).contains("状态：比对失败（比对次数3次)"));
        assertSent("{\"infoId\":\"D1\",\"result\":\"2\",\"name\":\"\"}");

        ComparisonResultsFragment failed = screen.mFragments.get(1);
        // A failed row opens FaceList2Activity for a result, passing the device, house and group
        // ids on.
        failed.mRecyclerview.getChildAt(0).performClick();
        Intent group = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FaceList2Activity.class.getName(), group.getComponent().getClassName());
        assertEquals(Arrays.asList("D1", "H1", "K1"), Arrays.asList(group.getStringExtra("id"),
                group.getStringExtra("house_id"), group.getStringExtra("countId")));

        backend.answer("600018", "{\"data\":[]}");
        ((EditText) failed.getView().findViewById(R.id.et_keyword)).setText("王");
        screen.onSearchEvent(null);
        Backend.waitUntil(() -> !Backend.texts(screen).contains("姓名：陌生人(疑似：李四)"));
        assertSent("{\"infoId\":\"D1\",\"result\":\"2\",\"name\":\"王\"}");
        assertTrue(Backend.texts(screen).contains("姓名：张三  101房间"));
    }

    @Test
    public void comparisonSearchesTheShownTabAfterTheScreenWasRecreated() throws Exception {
        backend.answer("600018", "{\"data\":[{\"name\":\"张三\",\"roomNum\":\"101\",\"result\":\"1\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComparisonResultsActivity.class)
                .putExtra("id", "D1").putExtra("house_id", "H1");
        ActivityController<ComparisonResultsActivity> controller = Robolectric.buildActivity(ComparisonResultsActivity.class, intent).setup();
        Backend.waitUntil(() -> Backend.texts(controller.get()).contains("姓名：张三  101房间"));

        // As after a rotation: the pager shows the fragments the system restored.
        controller.recreate();
        ComparisonResultsActivity screen = controller.get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三  101房间"));
        backend.answer("600018", "{\"data\":[{\"name\":\"王五\",\"roomNum\":\"102\",\"result\":\"1\"}]}");
        screen.onSearchEvent(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：王五  102房间"));
    }

    @Test
    public void faceListShowsCapturesAndOpensTheirPictures() throws Exception {
        // The second capture has no name and result "2", so it renders as a failed stranger.
        // FaceListActivity sends only infoId.
        FaceListActivity screen = launch(FaceListActivity.class, "[{\"name\":\"张三\",\"result\":\"1\",\"url\":\"face/1.jpg\"},{\"result\":\"2\"}]}", "姓名：陌生人");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("抓拍记录", "姓名：张三", "状态：比对失败")));
        assertSent("{\"infoId\":\"D1\"}");

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        // Unlike the trajectory list, the picture viewer here is started without expecting a
        // result.
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPictureBrowse.class.getName(), browse.getComponent().getClassName());
        assertEquals(Arrays.asList(Constant.getHTTP_FILE_URL() + "face/1.jpg"), (List<?>) browse.getSerializableExtra("data"));
        list.getChildAt(1).findViewById(R.id.icon).performClick();
        assertEquals("图片地址错误，无法查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void faceList2ShowsTheGroupAndPagesOn() throws Exception {
        // This suffix closes both the list and the reply, and declares two pages of one record
        // each.
        String page = "],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}";
        FaceList2Activity screen = launch(FaceList2Activity.class, "[{\"name\":\"张三\",\"result\":\"1\"}" + page, "姓名：张三");
        assertTrue(Backend.texts(screen).contains("相似记录"));
        // FaceList2Activity adds countId to select the group.
        assertSent("{\"infoId\":\"D1\",\"countId\":\"K1\"}");

        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        backend.answer("600018", "{\"data\":[{\"name\":\"李四\",\"result\":\"1\"}" + page);
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李四"));
        assertTrue(Backend.texts(screen).contains("姓名：张三"));
        // The second page is requested as page 2 and appended. After it, load-more is disabled.
        assertEquals(2, backend.server.lastRequest("600018").body.get("page").getAsInt());
        assertFalse(refresh.isEnableLoadmore());
    }
}
