/*
 * Gives the app one UUID that every instance shares. The first constructor call fills it under a
 * class lock: it reads the saved id from private preferences, or else builds one from ANDROID_ID
 * (random when that is missing) and saves it. getDeviceUuid returns that shared value.
 */
package com.zendetra.landlordmanage.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A stable id of this installation: made once from the ANDROID_ID (or at random where there is
 * none) and kept in the preference file "device_id".
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * volatile makes a thread that skips the lock see the fully built UUID.
     */
    private static volatile UUID uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                // Checked again because another thread may have set it while this one waited for
                // the lock.
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // A name-based UUID, so the same ANDROID_ID always gives the same
                            // UUID.
                            uuid = androidId != null
                                    ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8"))
                                    : UUID.randomUUID();
                        } catch (UnsupportedEncodingException e) {
                            uuid = UUID.randomUUID();
                        }
                        // Saved so later starts read it back instead of deriving it again.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
