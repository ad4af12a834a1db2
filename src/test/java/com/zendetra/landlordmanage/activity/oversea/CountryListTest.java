/*
 * Checks the country code list picker. It loads get_cydm with the sort key from the intent,
 * filters rows by the search text, and returns the chosen code and name with result code 96 before
 * finishing.
 */
package com.zendetra.landlordmanage.activity.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.enums.CydmSortEnums;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryListTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void showsFiltersAndReturnsTheChosenCountry() throws Exception {
        backend.answer("get_cydm", "[{\"code\":\"CHN\",\"name\":\"中国\"},{\"code\":\"USA\",\"name\":\"美国\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCydmList.class);
        intent.putExtra("sort", CydmSortEnums.gjdq.getKey());
        intent.putExtra("title", "国家地区");
        ActivityCydmList screen = Robolectric.buildActivity(ActivityCydmList.class, intent).setup().get();

        Backend.waitUntil(() -> Backend.texts(screen).contains("美国"));
        // Compared as an exact string, so the sent data must be exactly this JSON text.
        assertEquals("{\"sort\":\"gjdq\"}", backend.server.lastRequest("get_cydm").data);

        ((EditText) screen.findViewById(R.id.et_search)).setText("usa");
        // Typing usa leaves only the USA row, so child 0 of the list is 美国.
        assertFalse(Backend.texts(screen).contains("中国"));
        ListView list = (ListView) screen.findViewById(R.id.list_country);
        // The view tagged 0 in the first row is passed as the clicked view.
        screen.handler_select(list.getChildAt(0).findViewWithTag(0));

        assertTrue(screen.isFinishing());
        // 96 is the result code the overseas add screen's test delivers from this picker.
        assertEquals(96, shadowOf(screen).getResultCode());
        assertEquals("USA", shadowOf(screen).getResultIntent().getStringExtra("code"));
        assertEquals("美国", shadowOf(screen).getResultIntent().getStringExtra("name"));
    }
}
