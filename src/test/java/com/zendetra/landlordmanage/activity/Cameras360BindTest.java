/*
 * Opens the camera-binding help screen and checks that its rendered texts include the two expected
 * instruction phrases.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertTrue;

import com.zendetra.landlordmanage.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cameras360BindTest {
    @Test
    public void showsHowToBindTheCamera() {
        String texts = Backend.texts(Robolectric.buildActivity(ActivityCameras360Bind.class).setup().get()).toString();

        // The joined texts are the failure message, so a mismatch prints everything that was
        // shown.
        assertTrue(texts, texts.contains("绑定360摄像头") && texts.contains("360智能摄像机App"));
    }
}
