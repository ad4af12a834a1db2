/*
 * Tests two record lists that fetch rows for the entrance id passed in the Intent.
 * DoorClockOpenRecordListActivity posts "500014", adds the typed name when searching, and pages
 * with SmartRefreshLayout, putting the page number in the body. GuiJiListActivity posts "410013",
 * renders face records with status and room, and opens a row's picture or toasts when the row has
 * none.
 */
package com.zendetra.landlordmanage.activity.devices.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ActivityPictureBrowse;
import com.zendetra.landlordmanage.bean.DeviceInfo;
import com.zendetra.landlordmanage.common.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The face device's open records (DoorClockOpenRecordListActivity) and its trajectory (GuiJiListActivity). */
@RunWith(RobolectricTestRunner.class)
public class FaceRecordListsTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void openRecordsShowSearchByNameAndPageOn() throws Exception {
        backend.answer("500014", "{\"data\":[{\"name\":\"张三\",\"mobile\":\"13800000001\",\"idCard\":\"11010519491231002X\","
                + "\"result\":\"1\",\"addDate\":\"2024-05-01 08:00\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorClockOpenRecordListActivity.class);
        intent.putExtra("doorclock_info", new Gson().fromJson("{\"id\":\"E1\",\"name\":\"前门\"}", DeviceInfo.class));
        DoorClockOpenRecordListActivity screen = Robolectric.buildActivity(DoorClockOpenRecordListActivity.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        // The ID card is masked as its first six and last two characters around ten stars: 6 + 10
        // + 2 = 18. Result "1" shows as open success, and "2" shows as failure.
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("开门记录", "电话：13800000001",
                "身份证：110105**********2X", "结果:开门成功", "开门时间:2024-05-01 08:00")));
        // This is compared as raw text, so the first request must be exactly this body, with no
        // name or page key.
        assertEquals("{\"entranceId\":\"E1\"}", backend.server.lastRequest("500014").data);

        // A search replaces the list rather than appending to it.
        backend.answer("500014", "{\"data\":[{\"name\":\"李四\",\"result\":\"2\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        ((EditText) screen.findViewById(R.id.et_keyword)).setText("李");
        screen.onSearchEvent(null);
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李四"));
        assertTrue(Backend.texts(screen).contains("结果:开门失败"));
        assertFalse(Backend.texts(screen).contains("姓名：张三"));
        assertEquals(JsonParser.parseString("{\"entranceId\":\"E1\",\"name\":\"李\"}"), JsonParser.parseString(backend.server.lastRequest("500014").data));

        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshlayout);
        // recordCount 2 with pageSize 1 and pageCount 2 leaves load-more enabled.
        assertTrue(refresh.isEnableLoadmore());
        backend.answer("500014", "{\"data\":[{\"name\":\"李五\"}],\"recordCount\":2,\"pageSize\":1,\"pageCount\":2}");
        refresh.autoLoadmore();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：李五"));
        assertTrue(Backend.texts(screen).contains("姓名：李四"));
        // Load-more asks for page 2 and appends its rows. Once page 2 equals pageCount, load-more
        // is turned off.
        assertEquals(2, backend.server.lastRequest("500014").body.get("page").getAsInt());
        assertFalse(refresh.isEnableLoadmore());
    }

    @Test
    public void trajectoryShowsFaceRecordsAndOpensTheirPictures() throws Exception {
        // Type "1" renders as a match with the person's name and room, and the remark comes from
        // eName. Type "0" without a name renders as a stranger whose match failed.
        backend.answer("410013", "{\"data\":[{\"picUri\":\"face/1.jpg\",\"type\":\"1\",\"pName\":\"张三\",\"roomNum\":\"101\","
                + "\"eName\":\"前门\",\"alarmTime\":\"2024-05-01 08:00\"},{\"type\":\"0\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuiJiListActivity.class);
        intent.putExtra("id", "G1");
        GuiJiListActivity screen = Robolectric.buildActivity(GuiJiListActivity.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：陌生人"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("人脸记录", "姓名：张三  101房间", "状态：比对成功",
                "备注：前门", "时间：2024-05-01 08:00", "状态：比对失败")));
        assertFalse(Backend.texts(screen).contains("搜索"));
        assertEquals("{\"entranceId\":\"G1\"}", backend.server.lastRequest("410013").data);

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        // The picture viewer is started for a result, with the file URL prefix joined to picUri.
        ShadowActivity.IntentForResult browse = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityPictureBrowse.class.getName(), browse.intent.getComponent().getClassName());
        assertEquals(Arrays.asList(Constant.getHTTP_FILE_URL() + "face/1.jpg"), (List<?>) browse.intent.getSerializableExtra("data"));

        // A record without picUri toasts an error and starts nothing.
        list.getChildAt(1).findViewById(R.id.icon).performClick();
        assertEquals("图片地址错误，无法查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
