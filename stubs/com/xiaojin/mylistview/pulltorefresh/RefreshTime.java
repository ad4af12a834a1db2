// Stand-in for the outside library PullToRefreshSwipeMenuListView (class RefreshTime): a small
// working replacement written from this app's callers.
package com.xiaojin.mylistview.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the text of the last refresh time (as formatted by the caller) in SharedPreferences, so
 * lists can show it after a restart.
 */
public final class RefreshTime {
    static final String PREFS_NAME = "pull_to_refresh_time";
    static final String KEY_TIME = "refresh_time";

    private RefreshTime() {
    }

    /** The time last stored, or null when none was ever stored. */
    public static String getRefreshTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_TIME, null);
    }

    public static void setRefreshTime(Context context, String time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_TIME, time).apply();
    }
}
