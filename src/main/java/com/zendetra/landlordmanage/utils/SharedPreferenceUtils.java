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

    /**
     * Stores the flag value under key in the file fileName, committed before returning like
     * {@link #saveString(Context, String, String, String)}.
     */
    public static void saveBoolean(Context context, String fileName, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context, fileName).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns the flag stored under key in fileName, or defValue when nothing is stored.
     */
    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        return getPreferences(context, fileName).getBoolean(key, defValue);
    }
}
