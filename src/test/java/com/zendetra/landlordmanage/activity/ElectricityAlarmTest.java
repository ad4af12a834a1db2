/*
 * Checks the two ways into an electricity alarm. One is the notification click receiver, which
 * starts the alarm screen. The other is the record list, whose item click starts the record detail
 * screen. Both paths end in open, which primes code 008011 with the alarm's contact data and waits
 * for the name line. The confirm and clear helpers each press their button twice. The first press
 * meets a backend error for code 003009 and must leave the screen open; the second meets a success
 * answer and must finish it.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.ElectricityAlarmInfoBean;
import com.zendetra.landlordmanage.bean.SmokeAlarmInfo;
import com.zendetra.landlordmanage.service.ElectricityNotificationClickReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** ElectricityAlarmActivity (from the alarm notification) and ElectricityAlarmRecordDetailActivity (from the record list). */
@RunWith(RobolectricTestRunner.class)
public class ElectricityAlarmTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The detail answer is primed before the activity is built, since the screen asks for it while
     * starting. The assertions then check that only the alarm id was sent, and that the time,
     * address and phone lines carry their labels.
     */
    private Activity open(Class<? extends Activity> screenClass, Intent intent) throws Exception {
        backend.answer("008011", "{\"id\":\"A1\",\"houseid\":\"H1\",\"name\":\"张三\",\"mobile\":\"13800000001\","
                + "\"address\":\"城东路1号\",\"adddate\":\"2024-05-01 08:00:00\"}");
        Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名：张三"));
        assertEquals("{\"id\":\"A1\"}", backend.server.lastRequest("008011").data);
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("时间：2024-05-01 08:00:00", "地址：城东路1号", "电话：13800000001")));
        return screen;
    }

    /**
     * Builds the intent a notification click would carry, a serialized alarm bean with id A1, and
     * lets the receiver start the next activity; that recorded intent is what open launches.
     */
    private Activity fromNotification() throws Exception {
        Intent mqtt = new Intent(RuntimeEnvironment.getApplication(), ElectricityNotificationClickReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", new Gson().fromJson("{\"id\":\"A1\"}", ElectricityAlarmInfoBean.class));
        new ElectricityNotificationClickReceiver().onReceive(RuntimeEnvironment.getApplication(), mqtt.putExtras(bundle));
        return open(ElectricityAlarmActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Primes the list answer with one record and opens the list for device E1. The record's fields
     * must all be shown, and the item click must start the detail screen with the record id A1.
     */
    private Activity fromRecordList() throws Exception {
        backend.answer("008010", "{\"data\":[{\"id\":\"A1\",\"imei\":\"860001\",\"remark\":\"厨房\",\"typeVal\":\"过载\","
                + "\"adddate\":\"2024-04-30 09:00:00\",\"statusVal\":\"未处理\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectricityAlarmRecordListActivity.class);
        intent.putExtra(ElectricityAlarmRecordListActivity.ID, "E1");
        Activity list = Robolectric.buildActivity(ElectricityAlarmRecordListActivity.class, intent).setup().get();
        Backend.waitUntil(() -> Backend.texts(list).contains("860001"));
        assertEquals("{\"id\":\"E1\"}", backend.server.lastRequest("008010").data);
        assertTrue(Backend.texts(list).containsAll(Arrays.asList("厨房", "过载", "2024-04-30 09:00:00", "未处理")));
        ((ListView) list.findViewById(R.id.plv_alarm_record)).performItemClick(null, 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("A1", detail.getStringExtra(ElectricityAlarmRecordDetailActivity.ID));
        return open(ElectricityAlarmRecordDetailActivity.class, detail);
    }

    /**
     * Clicks the first view in the window whose text contains the given string; if nothing
     * matches, get(0) throws.
     */
    private static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * In the first round the error message must appear as a toast, the screen must stay open and
     * no activity may start. In the second round success must finish the screen and start
     * AlarmInfoActivity. That intent carries a smoke alarm info with the id A1, house id H1 and
     * name from the detail answer, and the request sends status 02.
     */
    private void confirm(Activity screen) throws Exception {
        backend.error("003009", "报警已处理");
        click(screen, "确认报警");
        Backend.waitUntil(() -> "报警已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        backend.answer("003009", "{}");
        click(screen, "确认报警");
        Backend.waitUntil(screen::isFinishing);
        Intent alarm = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlarmInfoActivity.class.getName(), alarm.getComponent().getClassName());
        SmokeAlarmInfo info = (SmokeAlarmInfo) alarm.getSerializableExtra(AlarmInfoActivity.SMOKE_ALARM_INFO);
        assertEquals(Arrays.asList("A1", "H1", "张三"), Arrays.asList(info.getId(), info.getHouseId(), info.getName()));
        assertEquals(JsonParser.parseString("{\"id\":\"A1\",\"status\":\"02\"}"), JsonParser.parseString(backend.server.lastRequest("003009").data));
    }

    /**
     * Clearing uses the same two rounds but sends status 01. The request body is checked after the
     * failed round already. The success round waits until both the toast and the finish have
     * happened.
     */
    private void clear(Activity screen) throws Exception {
        backend.error("003009", "报警已处理");
        click(screen, "解除报警");
        Backend.waitUntil(() -> "报警已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(JsonParser.parseString("{\"id\":\"A1\",\"status\":\"01\"}"), JsonParser.parseString(backend.server.lastRequest("003009").data));

        backend.answer("003009", "{}");
        click(screen, "解除报警");
        Backend.waitUntil(() -> "解除报警成功".equals(ShadowToast.getTextOfLatestToast()) && screen.isFinishing());
    }

    /**
     * Before confirming, several buttons are checked: the phone line must start a dial intent for
     * the number, the camera button must pass house id H1, and the location button must hand the
     * whole alarm bean, address included, to the map screen.
     */
    @Test
    public void notifiedAlarmShowsItsContactAndPlaceAndConfirms() throws Exception {
        Activity screen = fromNotification();
        screen.findViewById(R.id.tv_mobile).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
        click(screen, "查看摄像头");
        assertEquals("H1", shadowOf(screen).getNextStartedActivity().getStringExtra(ActivityCameras360List.HOUSE_ID));
        click(screen, "查看位置");
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlarmMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("城东路1号", ((ElectricityAlarmInfoBean) map.getSerializableExtra(AlarmMapActivity.ELECTRICITY_ALARM_INFO)).getAddress());
        confirm(screen);
    }

    /**
     * The four tests pair each way in with each action, so both screens are checked for confirming
     * and for clearing.
     */
    @Test
    public void notifiedAlarmClears() throws Exception {
        clear(fromNotification());
    }

    @Test
    public void recordFromTheListConfirms() throws Exception {
        confirm(fromRecordList());
    }

    @Test
    public void recordFromTheListClears() throws Exception {
        clear(fromRecordList());
    }
}
