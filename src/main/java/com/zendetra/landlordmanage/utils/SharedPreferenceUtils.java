package com.zendetra.landlordmanage.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in a named SharedPreferences file (private mode), e.g.
 * {@code getString(context, "data", "user", "")}.
 */
public class SharedPreferenceUtils {

    private static SharedPreferences getPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Stores value under key in the file fileName. The write is committed before returning, so a
     * following getString sees it even if the process ends soon after.
     */
    public static void saveString(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context, fileName).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns the string stored under key in fileName, or defValue when nothing is stored.
     */
    public static String getString(Context context, String fileName, String key, String defValue) {
        return getPreferences(context, fileName).getString(key, defValue);
    }
}
