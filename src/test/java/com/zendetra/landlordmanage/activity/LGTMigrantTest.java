/*
 * Tests the screen listing the people living in a house (unrrmList) so each can be registered. A
 * row's register button opens LGTCheckInActivity in add mode with that person's name, ID, mobile
 * and room. Once the form returns result code 1, the row is removed, and back passes result code 1
 * to the caller.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.HouseDetailBean;
import com.zendetra.landlordmanage.bean.RoomDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LGTMigrantTest {

    private static LGTMigrantActivity launch() {
        // Each person's roomId points at one of the house's rooms. 李四 has R2, which is room 102,
        // and that room is what the form receives.
        HouseDetailBean house = new Gson().fromJson("{'id':'H1','rooms':[{'id':'R1','roomNum':'101'},"
                + "{'id':'R2','roomNum':'102'}],'unrrmList':[{'name':'张三','idCard':'331002199003071236',"
                + "'mobile':'13800000001','roomId':'R1'},{'name':'李四','idCard':'33100219850612004X',"
                + "'mobile':'13800000002','roomId':'R2'}]}", HouseDetailBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LGTMigrantActivity.class).putExtra("HOUSE_DETAIL", house);
        return Robolectric.buildActivity(LGTMigrantActivity.class, intent).setup().get();
    }

    @Test
    public void registeringAResidentOpensTheFormForHimAndDropsHisRow() {
        LGTMigrantActivity screen = launch();
        assertTrue(Backend.texts(screen).contains("李四"));

        ((ListView) screen.findViewById(R.id.lv_migrant)).getChildAt(1).findViewById(R.id.tv_migrant_register).performClick();
        // Row 1 is 李四, the second entry of unrrmList; the tap opened the form for him.
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(LGTCheckInActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("OPERATION_ADD", false));
        assertEquals("李四", form.getStringExtra("NAME"));
        assertEquals("33100219850612004X", form.getStringExtra("ID_CARD"));
        assertEquals("13800000002", form.getStringExtra("PHONE_NUM"));
        assertEquals("102", ((RoomDetailBean) form.getSerializableExtra("ROOM_DETAIL")).getRoomNum());

        // After the form returns 1, his row is dropped, and pressing back finishes the screen with
        // result code 1.
        shadowOf(screen).receiveResult(form, 1, null);
        assertFalse(Backend.texts(screen).contains("李四"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
    }
}
