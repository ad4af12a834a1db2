/*
 * Holds one app-wide preferences file and a single shared editor. Both stay null until
 * init_SharedPreferences runs.
 */
package com.zendetra.landlordmanage.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;

public class CrjUser {
    public static SharedPreferences preferences;

    public static SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public static void init_SharedPreferences(Activity activity) {
        preferences = activity.getSharedPreferences("tzgacrj",
                Activity.MODE_PRIVATE);
        // Edits made through this one editor by any caller accumulate until someone commits or
        // applies them.
        editor = preferences.edit();
    }
}
