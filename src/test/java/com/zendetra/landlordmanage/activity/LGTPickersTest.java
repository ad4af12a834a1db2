/*
 * Tests three pickers that share one pattern. Each loads a list, from the lgt_item_type_data
 * preferences cache or from a service, shows it, and filters it through et_search into lv_search.
 * Choosing an item finishes the picker with result code 1 and the chosen bean in the data extra.
 * The item-type picker sends its TYPE to 000002, stores the raw answer under that type and returns
 * the type with the choice. The account picker reads key hksx and asks 007003 only when that entry
 * is missing. The org picker sends its ID and TYPE to 007002.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.PeopleAccountBean;
import com.zendetra.landlordmanage.utils.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LGTPickersTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Three items; the cached reopen below picks list index 2, which is the third entry, 蒙古族.
     */
    private static final String ITEMS = "[{\"name\":\"汉族\",\"type\":\"01\"},{\"name\":\"回族\",\"type\":\"03\"},{\"name\":\"蒙古族\",\"type\":\"02\"}]";

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the key into the search field and taps the first hit. */
    private static void searchAndPick(Activity screen, String key) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(key);
        // Every key used below matches exactly one item, so the hit list must hold one row, and
        // picking it finishes the screen with code 1.
        ListView hits = (ListView) screen.findViewById(R.id.lv_search);
        assertEquals(1, hits.getAdapter().getCount());
        hits.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void itemTypePickerLoadsCachesFiltersAndReturnsTheChoiceWithItsType() throws Exception {
        // The picker opens with TYPE mz and sends it as type in the 000002 body.
        backend.answer("000002", ITEMS);
        LGTSelectItemTypeDataActivity screen = launch(LGTSelectItemTypeDataActivity.class,
                new Intent().putExtra(LGTSelectItemTypeDataActivity.TYPE, "mz"));

        Backend.waitUntil(() -> Backend.texts(screen).contains("蒙古族"));
        assertEquals(JsonParser.parseString("{\"type\":\"mz\"}"), JsonParser.parseString(backend.server.lastRequest("000002").data));
        // The answer string is stored as it came, under the requested type as key.
        assertEquals(ITEMS, SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), "lgt_item_type_data", "mz", ""));

        // 回 matches only 回族 out of the three names.
        searchAndPick(screen, "回");
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("回族", ((LGTTypeDataBean) result.getSerializableExtra("data")).getName());
        // The result also carries the requested type as a string extra.
        assertEquals("mz", result.getStringExtra("type"));

        // The second open shows the cached list at once, without waiting for a request.
        LGTSelectItemTypeDataActivity again = launch(LGTSelectItemTypeDataActivity.class,
                new Intent().putExtra(LGTSelectItemTypeDataActivity.TYPE, "mz"));
        assertTrue(Backend.texts(again).contains("蒙古族"));
        ((ListView) again.findViewById(R.id.lv_type_data)).performItemClick(null, 2, 2);
        assertEquals("蒙古族", ((LGTTypeDataBean) shadowOf(again).getResultIntent().getSerializableExtra("data")).getName());
    }

    @Test
    public void accountPickerUsesTheCachedListAndReturnsTheChoice() throws Exception {
        // Seeding hksx lets the account picker show its list with no 007003 request.
        SharedPreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "lgt_item_type_data", "hksx",
                "[{\"name\":\"浙江省杭州市\"},{\"name\":\"江苏省南京市\"}]");
        LGTSelectAccountActivity screen = launch(LGTSelectAccountActivity.class, new Intent());

        assertTrue(Backend.texts(screen).containsAll(java.util.Arrays.asList("浙江省杭州市", "江苏省南京市")));
        assertNull(backend.server.lastRequest("007003"));
        // 南京 matches only 江苏省南京市. After searching, the screen no longer shows 浙江省杭州市, since the
        // search hits take the place of the full list.
        searchAndPick(screen, "南京");
        assertFalse(Backend.texts(screen).contains("浙江省杭州市"));
        assertEquals("江苏省南京市", ((PeopleAccountBean) shadowOf(screen).getResultIntent().getSerializableExtra("data")).getName());
    }

    @Test
    public void accountPickerLoadsTheListWhenNoneIsCached() throws Exception {
        // With nothing cached, the picker asks 007003 and stores the answer under hksx, exactly as
        // received.
        backend.answer("007003", "[{\"name\":\"浙江省杭州市\"}]");
        LGTSelectAccountActivity screen = launch(LGTSelectAccountActivity.class, new Intent());

        Backend.waitUntil(() -> Backend.texts(screen).contains("浙江省杭州市"));
        assertEquals("[{\"name\":\"浙江省杭州市\"}]",
                SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), "lgt_item_type_data", "hksx", ""));
        ((ListView) screen.findViewById(R.id.lv_account)).performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("浙江省杭州市", ((PeopleAccountBean) shadowOf(screen).getResultIntent().getSerializableExtra("data")).getName());
    }

    @Test
    public void orgPickerAsksForTheStationsOfTheGivenOrgAndReturnsTheChoice() throws Exception {
        backend.answer("007002", "[{\"name\":\"城东派出所\",\"type\":\"pcs\"},{\"name\":\"城西派出所\",\"type\":\"pcs\"}]");
        LGTSelectOrgDataActivity screen = launch(LGTSelectOrgDataActivity.class,
                new Intent().putExtra(LGTSelectOrgDataActivity.ID, "330102").putExtra(LGTSelectOrgDataActivity.TYPE, "pcs"));

        Backend.waitUntil(() -> Backend.texts(screen).contains("城西派出所"));
        // The body carries both values from the launch intent: TYPE as type and ID as id.
        assertEquals(JsonParser.parseString("{\"type\":\"pcs\",\"id\":\"330102\"}"),
                JsonParser.parseString(backend.server.lastRequest("007002").data));
        // 城西 matches only one of the two stations; the result also carries the type pcs.
        searchAndPick(screen, "城西");
        assertEquals("城西派出所", ((LGTTypeDataBean) shadowOf(screen).getResultIntent().getSerializableExtra("data")).getName());
        assertEquals("pcs", shadowOf(screen).getResultIntent().getStringExtra("type"));
    }
}
