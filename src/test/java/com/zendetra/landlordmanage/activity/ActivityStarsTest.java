/*
 * Drives the rating form and the rating detail screen against the local server. The form fetches
 * the check items (001001) when it starts, and tests wait until the last item's text shows. They
 * then tick items, add a picture through the album, and submit, which uploads the picture
 * (0000006), sends the answers (001002) and closes the screen on success. Other tests cover a
 * missing house, a failed connection and a retry after a rejected submit. The last covers the
 * detail screen (001004), which rebuilds answers and per-item pictures from the server's rows.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.common.User;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** The five-star rating form (ActivityStarsSub) and a rating's detail (ActivityStarsDetail). */
@RunWith(RobolectricTestRunner.class)
public class ActivityStarsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Two groups (pid 0) with two children each; cinputType 0 children show as radio buttons, and
     * cinputType 1 children show as rows with a check box and a picture grid. Each %s adds fields
     * to one child, in the order 11, 12, 21, 22; formatting with four empty strings gives the
     * plain list.
     */
    private static final String ITEMS = "{\"id\":\"1\",\"pid\":\"0\",\"content\":\"安全管理\"},"
            + "{\"id\":\"11\",\"pid\":\"1\",\"content\":\"有灭火器\",\"cinputType\":\"0\"%s},"
            + "{\"id\":\"12\",\"pid\":\"1\",\"content\":\"无灭火器\",\"cinputType\":\"0\"%s},"
            + "{\"id\":\"2\",\"pid\":\"0\",\"content\":\"环境卫生\"},"
            + "{\"id\":\"21\",\"pid\":\"2\",\"content\":\"通道整洁\",\"cinputType\":\"1\"%s},"
            + "{\"id\":\"22\",\"pid\":\"2\",\"content\":\"垃圾分类\",\"cinputType\":\"1\"%s}";

    @Before
    public void logIn() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // userid and orgId are sent back as addUser and addOrgId.
        User.setUserdateToSharedPreferences(login, new Gson().fromJson("{\"userid\":\"U1\",\"orgId\":\"O1\"}", Userdata.class));
    }

    @After
    public void clearLocation() {
        // Cleared so that the fixed position does not reach later tests.
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
    }

    /** The check item row (check box, text, pictures) or radio button showing text. */
    private static View item(Activity screen, String text) {
        View view = find(screen.findViewById(R.id.ll_item), text);
        // For a row item the found text sits two levels below the row that holds cbox, tv_name and
        // the grid, so a change in that nesting breaks this lookup.
        return view instanceof RadioButton ? view : (View) view.getParent().getParent();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The address, owner and mobile extras show on the form as given; houseId is sent with the
     * answers, and an empty one is refused.
     */
    private static ActivityStarsSub launchSub(String houseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStarsSub.class);
        intent.putExtra("houseId", houseId);
        intent.putExtra("address", "城东路1号");
        intent.putExtra("houseOwner", "王大明");
        intent.putExtra("mobile", "13900000002");
        return Robolectric.buildActivity(ActivityStarsSub.class, intent).setup().get();
    }

    @Test
    public void ratingUploadsTheItemsPictureAndSubmitsTheAnswers() throws Exception {
        System.setProperty("standin.location.lat", "28.5");
        System.setProperty("standin.location.lng", "121.25");
        // Written before launch because the item list is requested while the screen starts.
        backend.answer("001001", "[" + String.format(ITEMS, "", "", "", "") + "]");
        backend.answer("0000006", "{\"id\":\"F1\",\"url\":\"upload/a.jpg\"}");
        backend.answer("001002", "\"\"");
        ActivityStarsSub screen = launchSub("H1");
        // 垃圾分类 is the last item, so its text shows once the whole list is built.
        Backend.waitUntil(() -> Backend.texts(screen).contains("垃圾分类"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("五星评定", "城东路1号", "王大明", "13900000002", "安全管理", "有灭火器")));

        ((RadioButton) item(screen, "无灭火器")).setChecked(true);
        View tidy = item(screen, "通道整洁");
        // Tapping the name ticks the box and shows that item's picture grid.
        tidy.findViewById(R.id.tv_name).performClick();
        assertTrue(((CheckBox) tidy.findViewById(R.id.cbox)).isChecked());
        GridView grid = (GridView) tidy.findViewById(R.id.mFlowGridView);
        assertEquals(View.VISIBLE, grid.getVisibility());

        // the item's add cell, the album, and the picture it hands back
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exit.jpg");
        // A small real JPEG for the album answer.
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Position 0 is the add cell; a freshly built cell view is passed as the clicked view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        IntentForResult album = Backend.pickFromAlbum(screen, picture);
        // Request code 71, the same number pickFromAlbum returns as the result code.
        assertEquals(71, album.requestCode);
        // Two cells: the picked picture and the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        screen.handler_submit(null);
        // The screen finishes after the answers are accepted.
        Backend.waitUntil(screen::isFinishing);
        assertNotNull(backend.server.lastRequest("0000006").file);
        // Compared exactly: score is 0, both radio children carry isCheck, the unticked check box
        // item 22 carries none, and only item 21 gets the uploaded file.
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("001002").data).getAsJsonObject();
        // every item goes back as it came, with the answers and the uploaded picture of its item
        assertEquals(JsonParser.parseString("{\"houseId\":\"H1\",\"addUser\":\"U1\",\"addOrgId\":\"O1\",\"score\":0,"
                + "\"lat\":\"28.5\",\"lng\":\"121.25\",\"siList\":["
                + "{\"id\":\"1\",\"pid\":\"0\",\"content\":\"安全管理\",\"fileList\":[]},"
                + "{\"id\":\"11\",\"pid\":\"1\",\"content\":\"有灭火器\",\"cinputType\":\"0\",\"isCheck\":\"0\",\"fileList\":[]},"
                + "{\"id\":\"12\",\"pid\":\"1\",\"content\":\"无灭火器\",\"cinputType\":\"0\",\"isCheck\":\"1\",\"fileList\":[]},"
                + "{\"id\":\"2\",\"pid\":\"0\",\"content\":\"环境卫生\",\"fileList\":[]},"
                + "{\"id\":\"21\",\"pid\":\"2\",\"content\":\"通道整洁\",\"cinputType\":\"1\",\"isCheck\":\"1\","
                + "\"fileList\":[{\"id\":\"F1\",\"url\":\"upload/a.jpg\"}]},"
                + "{\"id\":\"22\",\"pid\":\"2\",\"content\":\"垃圾分类\",\"cinputType\":\"1\",\"fileList\":[]}]}"), sent);
    }

    @Test
    public void ratingNeedsAHouse() throws Exception {
        backend.answer("001001", "[" + String.format(ITEMS, "", "", "", "") + "]");
        // An empty houseId stands for no house chosen.
        ActivityStarsSub screen = launchSub("");
        Backend.waitUntil(() -> Backend.texts(screen).contains("垃圾分类"));
        screen.handler_submit(null);
        assertEquals("请选择出租房", ShadowToast.getTextOfLatestToast());
        // Gives a submit time to reach the server, if one were sent, before checking that none
        // did.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("001002"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRatingThatCannotReachTheServerClosesTheLoadingDialog() throws Exception {
        backend.answer("001001", "[" + String.format(ITEMS, "", "", "", "") + "]");
        ActivityStarsSub screen = launchSub("H1");
        Backend.waitUntil(() -> Backend.texts(screen).contains("垃圾分类"));
        // Changed only after the item list has loaded, so that just the submit fails.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "Post_url", "IpAddress", "127.0.0.1:1");
        screen.handler_submit(null);
        Backend.waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog the submit opened is dismissed on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void detailShowsTheAnswersAndEachItemsPictures() throws Exception {
        // An extra row for item 21 with its own picture b.jpg, placed ahead of the formatted list.
        String pictures = "{\"id\":\"21\",\"pid\":\"2\",\"content\":\"通道整洁\",\"cinputType\":\"1\",\"isCheck\":\"1\",\"url\":\"upload/b.jpg\"},";
        // The format arguments set isCheck 0 on 11, 1 on 12, 1 on 21 with picture c.jpg, and 0 on
        // 22.
        backend.answer("001004", "{\"address\":\"城东路1号\",\"houseOwnerName\":\"王大明\",\"mobile\":\"13900000002\",\"score\":90,"
                + "\"siList\":[" + pictures + String.format(ITEMS, ",\"isCheck\":\"0\"", ",\"isCheck\":\"1\"",
                ",\"isCheck\":\"1\",\"url\":\"upload/c.jpg\"", ",\"isCheck\":\"0\"") + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStarsDetail.class).putExtra("id", "S9");
        ActivityStarsDetail screen = Robolectric.buildActivity(ActivityStarsDetail.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("垃圾分类"));
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("五星评定", "城东路1号", "王大明", "13900000002", "安全管理", "环境卫生")));
        // The detail request carries the id from the intent.
        assertEquals("S9", JsonParser.parseString(backend.server.lastRequest("001004").data).getAsJsonObject().get("id").getAsString());
        assertTrue(((RadioButton) item(screen, "无灭火器")).isChecked());
        assertFalse(((RadioButton) item(screen, "有灭火器")).isChecked());
        assertFalse(((CheckBox) item(screen, "垃圾分类").findViewById(R.id.cbox)).isChecked());
        View tidy = item(screen, "通道整洁");
        assertTrue(((CheckBox) tidy.findViewById(R.id.cbox)).isChecked());
        // the item's two rows are one item with both pictures
        GridView grid = (GridView) tidy.findViewById(R.id.mFlowGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // The two rows of item 21 show as one item.
        assertEquals(1, Backend.texts(screen).stream().filter("通道整洁"::equals).count());

        // Position 1 opens the picture browser with the single URL of c.jpg, prefixed with the
        // file server base.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityPictureBrowse.class.getName(), browse.getComponent().getClassName());
        assertEquals(Collections.singletonList(Constant.getHTTP_FILE_URL() + "upload/c.jpg"), browse.getSerializableExtra("data"));
    }

    @Test
    public void aSubmitAfterAFailedOneSendsThePictureOnce() throws Exception {
        backend.answer("001001", "[" + String.format(ITEMS, "", "", "", "") + "]");
        backend.answer("0000006", "{\"id\":\"F1\",\"url\":\"upload/a.jpg\"}");
        // The first submit is rejected with 评定失败; the answer file is rewritten before the retry.
        backend.error("001002", "评定失败");
        ActivityStarsSub screen = launchSub("H1");
        Backend.waitUntil(() -> Backend.texts(screen).contains("垃圾分类"));
        View tidy = item(screen, "通道整洁");
        tidy.findViewById(R.id.tv_name).performClick();
        GridView grid = (GridView) tidy.findViewById(R.id.mFlowGridView);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exit.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Backend.pickFromAlbum(screen, picture);

        screen.handler_submit(null);
        Backend.waitUntil(() -> "评定失败".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(200); // the submit's worker ends after its answer
        // Overwrites the answer file, so the second submit is accepted.
        backend.answer("001002", "\"\"");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("001002").data).getAsJsonObject();
        // Index 4 of siList is item 21 (order 1, 11, 12, 2, 21); one file entry means the picture
        // uploaded during the failed attempt is not added again.
        assertEquals(1, sent.getAsJsonArray("siList").get(4).getAsJsonObject().getAsJsonArray("fileList").size());
    }
}
