/*
 * Checks that the location picker returns a location through its enter button, both for the first
 * fix and for a point tapped on the map. launchAt sets the three location system properties before
 * building the screen and idles the main looper so the fix is handled. clearLocation removes them
 * after each test so no fix carries into the next. enter clicks tv_enter and expects the screen to
 * finish with result code 65, returning latitude, longitude and address as string extras.
 */
package com.zendetra.landlordmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zendetra.landlordmanage.Backend;
import com.zendetra.landlordmanage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationPickTest {
    @After
    public void clearLocation() {
        System.clearProperty("standin.location.lat");
        System.clearProperty("standin.location.lng");
        System.clearProperty("standin.location.address");
    }

    private ActivityLocation launchAt(String lat, String lng, String address) {
        // A null lat leaves the properties unset.
        if (lat != null) {
            System.setProperty("standin.location.lat", lat);
            System.setProperty("standin.location.lng", lng);
            System.setProperty("standin.location.address", address);
        }
        ActivityLocation screen = Robolectric.buildActivity(ActivityLocation.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private Bundle enter(ActivityLocation screen) {
        screen.findViewById(R.id.tv_enter).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(65, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getExtras();
    }

    @Test
    public void enterReturnsTheFirstFixAndItsAddress() {
        // Without a tap, enter returns the fix's own coordinates and address unchanged.
        ActivityLocation screen = launchAt("30.55", "114.31", "武汉市洪山区珞喻路1号");

        Bundle result = enter(screen);
        assertEquals("30.55", result.getString("latitude"));
        assertEquals("114.31", result.getString("longitude"));
        assertEquals("武汉市洪山区珞喻路1号", result.getString("address"));
    }

    @Test
    public void aTapOnTheMapPicksThatPoint() {
        ActivityLocation screen = launchAt("30.55", "114.31", "武汉市洪山区珞喻路1号");
        View map = screen.findViewById(R.id.bmapView);
        Backend.texts(screen);
        // The tap lands 200 pixels right of the map centre on the same row, so latitude should
        // stay at the fix while longitude grows.
        float x = map.getWidth() / 2f + 200, y = map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Bundle result = enter(screen);
        // Compared as parsed numbers with a 1e-9 tolerance, since a tapped point need not print as
        // the same string.
        assertEquals(30.55, Double.parseDouble(result.getString("latitude")), 1e-9);
        assertTrue(result.getString("longitude"), Double.parseDouble(result.getString("longitude")) > 114.31);
    }
}
