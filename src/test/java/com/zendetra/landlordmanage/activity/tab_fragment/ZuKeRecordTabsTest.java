/*
 * Checks the record tabs on the tenant detail screen under Robolectric, with the Backend rule
 * answering each request code. Opening the screen loads the person with 400012 and, at once, the
 * snapshot list with 300018. The door access list (300019) and the door lock list (300020) are
 * requested only when their tab is selected. Each of the three list requests sends the person id
 * as its body. Tapping a row's icon either opens the picture browser or shows a toast when the row
 * has no picture.
 */
package com.zendetra.landlordmanage.activity.tab_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.activity.ZuKeDetailActivity;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The tenant screen's record tabs: snapshots (TabZPJL), door access (TabMJJL) and door lock (TabMSLJ). */
@RunWith(RobolectricTestRunner.class)
public class ZuKeRecordTabsTest {
    @Rule
    public Backend backend = new Backend();

    private void assertPerson(String code) {
        // The bodies are compared as parsed JSON, so key order and spacing in the request body do
        // not matter.
        assertEquals(JsonParser.parseString("{\"personId\":\"Z1\"}"), JsonParser.parseString(backend.server.lastRequest(code).data));
    }

    /**
     * The tab's fragment must already be created and its list laid out with a first row, since
     * findViewHolderForAdapterPosition returns null otherwise.
     */
    private void tapIcon(ZuKeDetailActivity screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerview);
                list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
            }
        }
    }

    @Test
    public void snapshotsLoadAtOnceTheOtherTabsWhenChosenAndPicturesOpen() throws Exception {
        backend.answer("400012", "{\"id\":\"Z1\",\"name\":\"王五\"}");
        backend.answer("300018", "{\"data\":[{\"name\":\"王五\",\"roomNum\":\"101\",\"result\":\"1\",\"url\":\"files/a.jpg\","
                + "\"recordDate\":\"2024-05-01 08:00\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZuKeDetailActivity.class).putExtra("id", "Z1")
                .putExtra("house_detail", new Gson().fromJson("{\"id\":\"H1\"}", HouseDetailBean.class));
        ZuKeDetailActivity screen = Robolectric.buildActivity(ZuKeDetailActivity.class, intent).setup().get();
        // The snapshot list comes back asynchronously, so the test waits until the row's time is
        // shown.
        Backend.waitUntil(() -> Backend.texts(screen).contains("时间：2024-05-01 08:00"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("抓拍记录", "门禁记录", "门锁记录", "姓名：王五  101房间", "状态：比对成功")));
        assertPerson("300018");
        // The other two lists have not been requested yet.
        assertNull(backend.server.lastRequest("300019"));
        assertNull(backend.server.lastRequest("300020"));
        tapIcon(screen, TabZPJLFragment.class);
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPictureBrowse.class.getName(), browse.getComponent().getClassName());
        // The picture URL is the file server base plus the row's url, passed as a one-element
        // list.
        assertEquals(Collections.singletonList(Constant.getHTTP_FILE_URL() + "files/a.jpg"), browse.getSerializableExtra("data"));

        TabLayout tabs = screen.findViewById(R.id.tablayout);
        // The answer is registered before the tab is selected, so the request made on selection
        // finds it.
        backend.answer("300019", "{\"data\":[{\"pName\":\"王五\",\"type\":\"1\",\"eName\":\"东门\",\"alarmTime\":\"2024-05-02\"}]}");
        tabs.getTabAt(1).select();
        Backend.waitUntil(() -> Backend.texts(screen).contains("备注：东门"));
        assertTrue(Backend.texts(screen).contains("时间：2024-05-02"));
        assertPerson("300019");
        tapIcon(screen, TabMJJLFragment.class);
        // The door access row carries no url, so the icon tap shows this toast instead of opening
        // the browser.
        assertEquals("图片地址错误，无法查看", ShadowToast.getTextOfLatestToast());

        backend.answer("300020", "{\"data\":[{\"name\":\"王五\",\"mobile\":\"13800000001\",\"status\":\"1\",\"typeVal\":\"指纹\","
                + "\"addDate\":\"2024-05-03\"}]}");
        tabs.getTabAt(2).select();
        // The door lock row joins the type and the date with a tab, two spaces and another tab.
        Backend.waitUntil(() -> Backend.texts(screen).contains("开门类型：指纹\t  \t2024-05-03"));
        // status 1 is shown as 通过, just as result 1 on the snapshot tab is shown as 比对成功.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("姓名：王五", "电话：13800000001", "状态：通过")));
        assertPerson("300020");
    }
}
