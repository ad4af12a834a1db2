/*
 * Tests the form that adds or edits one child travelling with a resident. Fields are typed or
 * chosen, onSubmitEvent checks them in a fixed order, and on success the screen finishes with
 * result code 1 and the child as an LgtPeopelTogether in the data extra. A new child comes back
 * flagged localAdd. A child passed in under KID_BEAN comes back without that flag, keeping its id,
 * gx and ywyfjzz. The helpers cover the three kinds of input: plain text, a choice dialog whose
 * option is found by view tag, and the relation picker answered through receiveResult.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.LGTTypeDataBean;
import com.zendetra.landlordmanage.bean.LgtPeopelTogether;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LGTKidAddTest {

    /**
     * Setting the class on the given intent keeps any KID_BEAN extra it carries.
     */
    private static LGTKidAddActivity launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), LGTKidAddActivity.class);
        return Robolectric.buildActivity(LGTKidAddActivity.class, intent).setup().get();
    }

    private static void type(LGTKidAddActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String text(LGTKidAddActivity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Taps the field that opens a choice dialog, then the dialog's option with the given tag. */
    private static void choose(LGTKidAddActivity screen, int field, String tag) {
        // The option is found by its tag in the latest dialog's decor view, so the tag selects it,
        // not the label. Tag 1 gives 男 for sex and 是 for local school in the tests below.
        screen.findViewById(field).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    /** Taps the relation field and answers the picker it opens. */
    private static void pickRelation(LGTKidAddActivity screen) {
        // Also checks that the started picker is the item-type picker asked for type xdgx. The
        // answer, code 01 and name 父子, becomes gx and relationName on the child.
        screen.findViewById(R.id.tv_kid_relation).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(LGTSelectItemTypeDataActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("xdgx", picker.getStringExtra("TYPE"));
        shadowOf(screen).receiveResult(picker, 1, new Intent().putExtra("data",
                new Gson().fromJson("{\"code\":\"01\",\"name\":\"父子\"}", LGTTypeDataBean.class)));
    }

    @Test
    public void newKidIsFilledInAndReturnedAsLocallyAdded() {
        LGTKidAddActivity screen = launch(new Intent());
        // Typing the ID fills in the birthday: characters 7 to 14 of 11010520150308002X are
        // 20150308, shown as 2015-03-08.
        type(screen, R.id.et_kid_id_card, "11010520150308002X");
        assertEquals("2015-03-08", text(screen, R.id.tv_kid_birthday));
        type(screen, R.id.et_kid_name, "小明");
        choose(screen, R.id.tv_kid_sex, "1");
        pickRelation(screen);
        choose(screen, R.id.tv_kid_local_school, "1");
        type(screen, R.id.et_kid_school_name, "城东小学");
        assertEquals("男", text(screen, R.id.tv_kid_sex));
        assertEquals("父子", text(screen, R.id.tv_kid_relation));
        assertEquals("是", text(screen, R.id.tv_kid_local_school));

        // On submit, csrq is the shown date plus " 00:00:00". jxqk is the chosen tag "1", jdxx is
        // the typed school name, and ywyfjzz stays null for a new child.
        screen.onSubmitEvent(null);

        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        LgtPeopelTogether kid = (LgtPeopelTogether) shadowOf(screen).getResultIntent().getSerializableExtra("data");
        assertEquals("11010520150308002X", kid.getSfzh());
        assertEquals("小明", kid.getXm());
        assertEquals("2015-03-08 00:00:00", kid.getCsrq());
        assertEquals("1", kid.getXb());
        assertEquals("01", kid.getGx());
        assertEquals("父子", kid.getRelationName());
        assertEquals("1", kid.getJxqk());
        assertEquals("城东小学", kid.getJdxx());
        assertNull(kid.getYwyfjzz());
        assertTrue(kid.isLocalAdd());
    }

    @Test
    public void editedKidShowsItsDataAndComesBackNotLocallyAdded() {
        LgtPeopelTogether kid = new Gson().fromJson("{\"id\":\"K1\",\"sfzh\":\"110105201601020021\",\"xm\":\"小红\","
                + "\"csrq\":\"2016-01-02 00:00:00\",\"xb\":\"2\",\"gx\":\"02\",\"relationName\":\"母女\",\"jxqk\":\"0\",\"jdxx\":\"\","
                + "\"ywyfjzz\":\"1\"}", LgtPeopelTogether.class);
        LGTKidAddActivity screen = launch(new Intent().putExtra(LGTKidAddActivity.KID_BEAN, kid));
        // The form shows the given child: csrq without its time, xb 2 as 女, jxqk 0 as 否.
        assertEquals("2016-01-02", text(screen, R.id.tv_kid_birthday));
        assertEquals("女", text(screen, R.id.tv_kid_sex));
        assertEquals("否", text(screen, R.id.tv_kid_local_school));
        assertEquals("小红", text(screen, R.id.et_kid_name));

        // Only the name changes; id, csrq, gx and ywyfjzz come back exactly as they were given.
        type(screen, R.id.et_kid_name, "小芳");
        screen.onSubmitEvent(null);

        LgtPeopelTogether back = (LgtPeopelTogether) shadowOf(screen).getResultIntent().getSerializableExtra("data");
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("K1", back.getId());
        assertEquals("小芳", back.getXm());
        assertEquals("2016-01-02 00:00:00", back.getCsrq());
        assertEquals("02", back.getGx());
        assertEquals("1", back.getYwyfjzz());
        assertFalse(back.isLocalAdd());
    }

    @Test
    public void eachMissingOrWrongFieldIsNamedAndNothingIsReturned() {
        LGTKidAddActivity screen = launch(new Intent());
        // Each submit names the first gap in order: ID, a 10-character ID, name, sex, relation,
        // and then, with local school chosen as 是, the school name.
        screen.onSubmitEvent(null);
        assertEquals("请输入身份证", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_kid_id_card, "1101052015");
        screen.onSubmitEvent(null);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_kid_id_card, "11010520150308002X");
        screen.onSubmitEvent(null);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_kid_name, "小明");
        screen.onSubmitEvent(null);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        choose(screen, R.id.tv_kid_sex, "1");
        screen.onSubmitEvent(null);
        assertEquals("请选择关系", ShadowToast.getTextOfLatestToast());
        pickRelation(screen);
        choose(screen, R.id.tv_kid_local_school, "1");
        screen.onSubmitEvent(null);
        assertEquals("请输入就学处所", ShadowToast.getTextOfLatestToast());

        // A rejected submit neither finishes the screen nor sets a result.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
