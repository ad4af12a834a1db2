/*
 * Static helpers for moving between activities, plus a process-wide list of activities that can be
 * finished together. The enter_ methods only build an Intent and start it, with or without a
 * result request code. The exit_ methods finish activities and trim the shared list.
 */
package com.zendetra.landlordmanage.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;

public class ChangeActivityFunc {

    /**
     * Shared by all callers for the life of the process and treated as a stack:
     * exit_activity_slide always drops the last entry.
     */
    private static ArrayList<Activity> live_activity = new ArrayList<Activity>();

    /**
     * Removes the last list entry whether or not it is this_activity. With an empty list, only
     * finish() happens.
     */
    public static void exit_activity_slide(Activity this_activity) {
        this_activity.finish();
        if (live_activity.size() > 0)
            live_activity.remove(live_activity.size() - 1);
    }

    /**
     * Finishes every listed activity but leaves them in the list. Any exception thrown during the
     * loop is printed and swallowed.
     */
    public static void exit_all_activity() {
        try {
            if (!ObjectUtil.isEmpty(live_activity)) {
                for (Activity activity : live_activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void enter_activity_slide(Activity this_activity, Class<?> next_activity) {
        Intent intent = new Intent(this_activity, next_activity);
        this_activity.startActivity(intent);
    }

    /**
     * This overload always uses request code 88, so the caller's onActivityResult sees 88. Use
     * enter_activity_slide_result to choose the code.
     */
    public static void enter_activity_slide(Activity this_activity, Class<?> next_activity, Bundle bundle) {
        Intent intent = new Intent(this_activity, next_activity);
        intent.putExtras(bundle);
        this_activity.startActivityForResult(intent, 88);
    }

    public static void enter_activity_slide_result(Activity this_activity, Class<?> next_activity, int IntentDef, Bundle bundle) {
        Intent intent = new Intent(this_activity, next_activity);
        intent.putExtras(bundle);
        this_activity.startActivityForResult(intent, IntentDef);
    }

    /**
     * No result is requested here, unlike the Bundle overload with the same name.
     */
    public static void enter_activity_slide(Activity this_activity, Class<?> next_activity,
                                            String key, String val) {
        Intent intent = new Intent(this_activity, next_activity);
        intent.putExtra(key, val);
        this_activity.startActivity(intent);
    }

    public static void enter_activity_slide(Activity this_activity, Class<?> next_activity,
                                            String key, String[] val) {
        Intent intent = new Intent(this_activity, next_activity);
        intent.putExtra(key, val);
        this_activity.startActivity(intent);
    }

    public static void enter_activity_slide_result(Activity this_activity,
                                                   Class<?> next_activity, int IntentDef) {
        Intent intent = new Intent(this_activity, next_activity);
        this_activity.startActivityForResult(intent, IntentDef);
    }
}
