/*
 * Stores a user through User.setUserdateToSharedPreferences from a plain activity, then checks
 * that PersonalInfoActivity shows its title and the user's name, sex, org and mobile, with sex "1"
 * shown as 女; no request is made, so no Backend rule is needed.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.bean.Userdata;
import com.zendetra.landlordmanage.common.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    @Test
    public void showsTheLoggedInUser() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        User.setUserdateToSharedPreferences(login, new Gson().fromJson(
                "{\"name\":\"王芳\",\"sex\":\"1\",\"orgName\":\"城东派出所\",\"mobile\":\"13800000002\"}", Userdata.class));

        List<String> texts = Backend.texts(Robolectric.buildActivity(PersonalInfoActivity.class).setup().get());

        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("个人信息", "王芳", "女", "城东派出所", "13800000002")));
    }
}
