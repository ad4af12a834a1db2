/*
 * Tests the house edit screen, which is opened with the house, its id, its address and its stored
 * pictures. Before each test, the current user and the shared dictionaries of facilities,
 * structures and build types are set; the form is filled from these. The first test deletes the
 * stored picture on the server and adds one photo from the camera and crop and one from the album.
 * It then picks a place, a structure, a facility and a price, and checks the full edit request
 * after the new pictures are uploaded. The other tests cover the form's local checks and a retry
 * after a refusal. The last covers facilities that arrive from the server after the form is built.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.BaseApplication;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.FileDetail;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.UserBean;
import com.zendetra.landlordmanage.common.CommonInfo;
import com.zendetra.landlordmanage.common.Constant;
import com.zendetra.landlordmanage.view.EditTextLinearLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HouseChangeTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The %s sits inside the object after configurateOption, so an extra must start with a comma
     * or be empty, as in launch(",\"houseStructure\":\"S1\"") and launch("").
     */
    private static final String HOUSE = "{\"id\":\"H1\",\"address\":\"城东路1号\",\"houseOwner\":\"王大明\",\"ownerMobile\":\"13900000002\","
            + "\"price\":\"1500\",\"maxprice\":\"2000\",\"floor\":\"3\",\"bedNum\":\"10\",\"rentBedNum\":\"6\",\"buildType\":\"B1\","
            + "\"configurateOption\":\"C1,\"%s}";

    @Before
    public void setUp() {
        // The user id U1 is what the edit request sends as updateUser.
        BaseApplication.getInstance().setUser(new Gson().fromJson("{\"id\":\"U1\"}", UserBean.class));
        // Seeds facilities C1 and C2, structures S1 and S2, and build type B1; the house's ids are
        // shown through these names, for example S1 as 砖混.
        CommonInfo.updateCommonSortInfo(Robolectric.buildActivity(Activity.class).get(),
                "[{\"type\":\"configuration\",\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},"
                        + "{\"type\":\"configuration\",\"id\":\"C2\",\"name\":\"冰箱\",\"spell\":\"bg_btn_blue\"},"
                        + "{\"type\":\"housestructure\",\"code\":\"S1\",\"name\":\"砖混\"},{\"type\":\"housestructure\",\"code\":\"S2\",\"name\":\"框架\"},"
                        + "{\"type\":\"buildtype\",\"code\":\"B1\",\"name\":\"住宅楼\"}]");
    }

    /** Opens the screen as the house detail does: the house, its id and address, its stored pictures. */
    private static HouseChangeActivity launch(String extra) {
        // One stored picture, F1, is passed in the "list" extra; the screen shows it as the first
        // grid cell.
        FileDetail stored = new Gson().fromJson("{\"id\":\"F1\",\"url\":\"upload/old.jpg\"}", FileDetail.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseChangeActivity.class)
                .putExtra("houseDetail", new Gson().fromJson(String.format(HOUSE, extra), HouseDetailBean.class))
                .putExtra("houseId", "H1").putExtra("address", "城东路1号")
                .putExtra("list", (Serializable) Collections.singletonList(stored));
        return Robolectric.buildActivity(HouseChangeActivity.class, intent).setup().get();
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditTextLinearLayout) screen.findViewById(id)).setText(text);
    }

    private static CheckedTextView facility(Activity screen, int index) {
        // Only the first row of ll_structure is searched, so the index counts facilities within
        // that row.
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_structure)).getChildAt(0);
        return (CheckedTextView) row.getChildAt(index).findViewById(R.id.name);
    }

    @Test
    public void changesTheHouseWithItsPicturesFacilitiesAndPlace() throws Exception {
        HouseChangeActivity screen = launch(",\"houseStructure\":\"S1\"");
        assertTrue(Backend.texts(screen).containsAll(Arrays.asList("城东路1号", "王大明", "13900000002", "1500", "2000",
                "3", "10", "6", "砖混", "住宅楼", "空调", "冰箱")));
        // The house's configurateOption "C1," checks 空调 and leaves 冰箱 unchecked.
        assertTrue(facility(screen, 0).isChecked());
        assertFalse(facility(screen, 1).isChecked());
        GridView photos = (GridView) screen.findViewById(R.id.mFlowGridView);

        // the stored picture is deleted on the server after a confirmation
        backend.answer("000004", "\"\"");
        // The delete button is reached through the adapter's view for cell 0 and only opens a
        // confirmation; handler_enter below sends the deletion.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_item_pic_del).performClick();
        screen.handler_enter(null);
        Backend.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The deletion goes through service 000004 with the stored picture's id.
        assertEquals("F1", JsonParser.parseString(backend.server.lastRequest("000004").data).getAsJsonObject().get("id").getAsString());
        // The grid counts pictures plus one add cell: 0 pictures gives 1, then the camera makes 2
        // and the album 3.
        assertEquals(1, photos.getAdapter().getCount());

        // a new photo: camera, then the crop screen's file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted at the parent of SDCARD_BASE_PATH so the camera file path
        // the screen builds lies on a mounted volume.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.SDCARD_BASE_PATH).getParentFile().toPath());
        photos.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_media_camera_photo).performClick();
        // The camera returns RESULT_OK with no data, and the screen then starts the crop screen
        // for the captured file.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 400×300 JPEG stands for the crop screen's output, returned under "path".
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        assertEquals(2, photos.getAdapter().getCount());

        // and one from the album, which answers 71 with the picked files
        photos.performItemClick(null, 1, 1);
        // The album picker is the screen started by tapping the add cell at position 1.
        IntentForResult album = Backend.pickFromAlbum(screen, picture);
        assertEquals(ActivityAlbumSelect.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(3, photos.getAdapter().getCount());

        // the place picked on the map
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location permissions are granted first, so the handler goes straight to the map picker.
        screen.handler_location(null);
        IntentForResult map = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityLocation.class.getName(), map.intent.getComponent().getClassName());
        // The place picker answers with result code 65 and string coordinates, which are sent as
        // lat "28.6" and lng "121.4".
        shadowOf(screen).receiveResult(map.intent, 65, new Intent().putExtra("longitude", "121.4").putExtra("latitude", "28.6"));

        // The structure dialog lists S1 then S2, so child 1 selects 框架 (S2).
        screen.handler_housestructure(null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_list_item)).getChildAt(1).performClick();
        assertTrue(Backend.texts(screen).contains("框架"));
        ((ViewGroup) facility(screen, 1).getParent()).performClick();
        // The price changes from 1500 to 1600, and the request must carry the new value.
        fill(screen, R.id.my_price, "1600");

        // Every new picture upload gets this one reply, so both new pictures come back as F2.
        backend.answer("000003", "{\"id\":\"F2\",\"url\":\"upload/front.jpg\"}");
        backend.answer("200003", "\"\"");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful edit finishes with result code 68 for the caller.
        assertEquals(68, shadowOf(screen).getResultCode());
        // The upload request carries a file part, not just data.
        assertNotNull(backend.server.lastRequest("000003").file);
        JsonObject sent = JsonParser.parseString(backend.server.lastRequest("200003").data).getAsJsonObject();
        // The owner's ownerMobile is sent as mobile, and the facilities are joined with trailing
        // commas as "C1,C2,". fileList holds the two uploaded pictures tagged with exampleId H1,
        // and the deleted F1 is gone.
        JsonObject expected = JsonParser.parseString("{\"id\":\"H1\",\"address\":\"城东路1号\",\"houseOwner\":\"王大明\","
                + "\"mobile\":\"13900000002\",\"price\":\"1600\",\"maxprice\":\"2000\",\"floor\":\"3\",\"bedNum\":\"10\",\"rentBedNum\":\"6\","
                + "\"houseStructure\":\"S2\",\"buildType\":\"B1\",\"configurateOption\":\"C1,C2,\",\"lat\":\"28.6\",\"lng\":\"121.4\","
                + "\"updateUser\":\"U1\",\"fileList\":[{\"id\":\"F2\",\"url\":\"upload/front.jpg\",\"exampleId\":\"H1\"},"
                + "{\"id\":\"F2\",\"url\":\"upload/front.jpg\",\"exampleId\":\"H1\"}]}").getAsJsonObject();
        // Only the expected keys are compared, so extra fields in the request are allowed; the key
        // is the failure message.
        for (Map.Entry<String, JsonElement> entry : expected.entrySet()) {
            assertEquals(entry.getKey(), entry.getValue(), sent.get(entry.getKey()));
        }
    }

    @Test
    public void checksTheFormAndSendsNothing() throws Exception {
        // launch("") gives a house without houseStructure, which the final submit relies on.
        HouseChangeActivity screen = launch("");
        ((TextView) screen.findViewById(R.id.et_address)).setText("");
        screen.handler_submit(null);
        assertEquals("请填写出租房地址", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_address)).setText("城东路1号");
        // Each case empties or spoils one field filled from the house and expects its toast; the
        // address is checked before all of them.
        String[][] cases = {
                // field (filled from the house), wrong text, message
                {"my_name", "", "请填写房东姓名"},
                {"my_mobile", "", "请填写手机号码"},
                {"my_price", "", "请填写最低价"},
                {"my_price", "12345678.9", "价格过大请重新填写价格!"},
                {"my_maxprice", "12345678.9", "价格过大请重新填写价格!"},
                {"my_floor", "", "请填写楼层数"},
                {"my_floor", "100", "楼层数不能大于100"},
                {"my_bed", "", "请填写总床位数"},
                {"my_bed", "十", "总床位数请填写数字"},
                {"my_rentbrbed", "", "请填写可租床位数"},
                {"my_rentbrbed", "6张", "可租床位数请填写数字"},
        };
        for (String[] c : cases) {
            // The R.id field is looked up by name and is static, so getInt(null) yields the view
            // id.
            EditTextLinearLayout field = (EditTextLinearLayout) screen.findViewById(R.id.class.getField(c[0]).getInt(null));
            String before = field.getText();
            field.setText(c[1]);
            screen.handler_submit(null);
            assertEquals(c[0] + " " + c[1], c[2], ShadowToast.getTextOfLatestToast());
            // Restoring the field keeps only one field wrong per case, so each toast belongs to
            // that case.
            field.setText(before);
        }
        // this house has no structure yet
        screen.handler_submit(null);
        // With every field valid, the missing structure is the last check to stop the submit.
        assertEquals("请选择房间结构", ShadowToast.getTextOfLatestToast());
        // The pause gives any request wrongly started by the submits above time to reach the
        // backend before asserting there was none.
        Thread.sleep(200);
        assertNull(backend.server.lastRequest("200003"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSubmitAfterARefusedOneStillSendsThePictures() throws Exception {
        HouseChangeActivity screen = launch(",\"houseStructure\":\"S1\"");
        backend.error("200003", "请稍后再试");
        screen.handler_submit(null);
        Backend.waitUntil(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        backend.answer("200003", "\"\"");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        // After the refused submit, the retry still sends the stored F1 picture unchanged.
        assertEquals(JsonParser.parseString("[{\"id\":\"F1\",\"url\":\"upload/old.jpg\"}]"),
                JsonParser.parseString(backend.server.lastRequest("200003").data).getAsJsonObject().get("fileList"));
    }

    @Test
    public void facilitiesFetchedAfterTheFormKeepTheHousesChoice() throws Exception {
        // These dictionaries have no facilities, so the screen has to fetch them from service
        // 000001 after the form is built.
        CommonInfo.updateCommonSortInfo(Robolectric.buildActivity(Activity.class).get(),
                "[{\"type\":\"housestructure\",\"code\":\"S1\",\"name\":\"砖混\"},{\"type\":\"buildtype\",\"code\":\"B1\",\"name\":\"住宅楼\"}]");
        backend.answer("000001", "[{\"type\":\"configuration\",\"id\":\"C1\",\"name\":\"空调\",\"spell\":\"bg_btn_blue\"},"
                + "{\"type\":\"configuration\",\"id\":\"C2\",\"name\":\"冰箱\",\"spell\":\"bg_btn_blue\"}]");
        HouseChangeActivity screen = launch(",\"houseStructure\":\"S1\"");
        // 冰箱 appears only once the fetched facilities are bound.
        Backend.waitUntil(() -> Backend.texts(screen).contains("冰箱"));
        // The late facilities still reflect the house's configurateOption, so C1 stays checked.
        assertTrue(facility(screen, 0).isChecked());

        backend.answer("200003", "\"\"");
        screen.handler_submit(null);
        Backend.waitUntil(screen::isFinishing);
        // Only C1 is sent, showing that the late fetch neither dropped nor added a choice.
        assertEquals("C1,", JsonParser.parseString(backend.server.lastRequest("200003").data).getAsJsonObject().get("configurateOption").getAsString());
    }
}
