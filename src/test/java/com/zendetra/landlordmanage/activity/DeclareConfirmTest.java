package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;
import com.zendetra.landlordmanage.bean.DeclareConfirmInfoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeclareConfirmTest {
    @Rule
    public Backend backend = new Backend();

    /** The 确认 button of the row showing name. */
    private static View confirmButtonOf(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == R.id.tv_status && child.getTag() instanceof DeclareConfirmInfoBean
                    && name.equals(((DeclareConfirmInfoBean) child.getTag()).getName())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = confirmButtonOf((ViewGroup) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void agreeingSendsTheDeclarationAndDropsItsRow() throws Exception {
        backend.answer("400004", "[{\"id\":\"D1\",\"roomNum\":\"101\",\"name\":\"张三\",\"mobile\":\"13800000001\"},"
                + "{\"id\":\"D2\",\"roomNum\":\"101\",\"name\":\"李四\",\"mobile\":\"13800000002\"}]");
        backend.answer("400005", "{}");
        DeclareConfirmActivity screen = Robolectric.buildActivity(DeclareConfirmActivity.class).setup().get();
        Backend.waitUntil(() -> Backend.texts(screen).contains("姓名:李四"));
        List<String> texts = Backend.texts(screen);
        // Rows of one room show the room number once.
        assertEquals(1, texts.stream().filter("房间号：101"::equals).count());

        confirmButtonOf((ViewGroup) screen.getWindow().getDecorView(), "张三").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(JsonParser.parseString("{\"id\":\"D1\",\"confirmStatus\":\"1\"}"),
                JsonParser.parseString(backend.server.lastRequest("400005").data));
        texts = Backend.texts(screen);
        assertFalse(texts.contains("姓名:张三"));
        assertTrue(texts.contains("姓名:李四"));
    }
}
