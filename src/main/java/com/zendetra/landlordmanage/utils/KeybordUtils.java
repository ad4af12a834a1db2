package com.zendetra.landlordmanage.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具.
 */
public class KeybordUtils {

    /**
     * Hides the soft keyboard of the activity's window (e.g. before a picker screen closes, so the
     * keyboard does not stay up over the calling screen). Does nothing when no view has focus.
     */
    public static void closeKeybord(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().peekDecorView();
        }
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
