/*
 * Tests picking a photo captured by a device. The screen, opened with the device id, loads its
 * photos through request 600018, and a tap on a photo starts the crop activity with the photo's
 * full path. The crop's OK result is handed back unchanged as this screen's own result. The second
 * test drives the start and end date rows through their date-picker dialog. A start later than the
 * end is refused with no new request, while a valid range reloads with both dates. The pick and
 * collect helpers find the picker's NumberPicker columns inside the dialog in view order.
 */
package com.zendetra.landlordmanage.activity.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.activity.ImageCropActivity;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.view.TextViewLinearLayoutLeft;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoFromDeviceTest {
    @Rule
    public Backend backend = new Backend();

    private PhotoFromDeciceActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFromDeciceActivity.class);
        // This id is what every 600018 request sends as infoId.
        intent.putExtra("id", "F1");
        return Robolectric.buildActivity(PhotoFromDeciceActivity.class, intent).setup().get();
    }

    @Test
    public void cropsTheChosenDevicePhotoAndReturnsTheCrop() throws Exception {
        // One relative and one absolute url: the relative one is prefixed with
        // Constant.getHTTP_FILE_URL(), while the absolute one is passed to the crop as it is.
        backend.answer("600018", "{\"data\":[{\"url\":\"face/a.jpg\"},{\"url\":\"http://cam.example/b.jpg\"}]}");
        PhotoFromDeciceActivity screen = launch();
        RecyclerView photos = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // Waits until both photo rows are laid out before tapping them.
        Backend.waitUntil(() -> {
            Backend.texts(screen);
            return photos.getChildCount() == 2;
        });
        assertEquals(JsonParser.parseString("{\"infoId\":\"F1\"}"), JsonParser.parseString(backend.server.lastRequest("600018").data));

        photos.getChildAt(0).findViewById(R.id.itemview).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Request code 7 is the one the crop result must come back under.
        assertEquals(7, crop.requestCode);
        assertEquals(Constant.getHTTP_FILE_URL() + "face/a.jpg", crop.intent.getStringExtra("path"));
        photos.getChildAt(1).findViewById(R.id.itemview).performClick();
        assertEquals("http://cam.example/b.jpg", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("path"));

        Intent cropped = new Intent().putExtra("result", "/sdcard/crop.jpg");
        // Delivering OK for the crop finishes this screen. assertSame then checks that the very
        // same Intent object is returned, not just one with equal extras.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertSame(cropped, shadowOf(screen).getResultIntent());
    }

    @Test
    public void aStartAfterTheEndIsRefusedAndAValidRangeReloads() throws Exception {
        backend.answer("600018", "{\"data\":[]}");
        PhotoFromDeciceActivity screen = launch();
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.smartrefreshlayout);
        Backend.waitUntil(() -> !refresh.isRefreshing()); // a date picked while the first load runs would not reload
        TextViewLinearLayoutLeft start = (TextViewLinearLayoutLeft) screen.findViewById(R.id.tll_start_time);

        // The end is set to 2024-03-01 first, so a start of 2024-03-05 falls after it and is
        // refused. The start row's tag stays null, and the request count stays at the one from the
        // first load.
        pick(screen, R.id.tll_end_time, 2024, 3, 1);
        pick(screen, R.id.tll_start_time, 2024, 3, 5);
        assertEquals("开始时间不能小于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(null, start.getTag());
        assertEquals(1, backend.server.getRequests().size());

        // A start of 2024-02-01 is before the end, so a second request carries both dates. Month
        // value 2 comes out as "02", so the picker's month column is 1-based and the dates are
        // zero-padded.
        pick(screen, R.id.tll_start_time, 2024, 2, 1);
        Backend.waitUntil(() -> backend.server.getRequests().size() == 2);
        assertEquals(JsonParser.parseString("{\"infoId\":\"F1\",\"startTime\":\"2024-02-01\",\"endTime\":\"2024-03-01\"}"),
                JsonParser.parseString(backend.server.lastRequest("600018").data));
        assertEquals("2024-02-01", start.getText());
    }

    /** Taps the row and confirms the date in the picker it shows. */
    private void pick(PhotoFromDeciceActivity screen, int row, int year, int month, int day) {
        // Calls onTimeEvent directly with the row view. The latest dialog is taken to be an
        // AlertDialog whose first three NumberPickers, found depth-first, are year, month and day.
        screen.onTimeEvent(screen.findViewById(row));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), columns);
        columns.get(0).setValue(year);
        columns.get(1).setValue(month);
        columns.get(2).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run before the test checks the toast or the
        // requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects in depth-first pre-order. NumberPicker is itself a ViewGroup, so testing for it
     * first stops the walk from descending into the picker's own child views.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
