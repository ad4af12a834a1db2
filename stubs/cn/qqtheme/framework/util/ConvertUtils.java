// Stand-in for the outside library AndroidPicker (class ConvertUtils): a small working replacement
// written from this app's callers.
package cn.qqtheme.framework.util;

import android.content.Context;

/**
 * Unit conversions.
 */
public final class ConvertUtils {
    private ConvertUtils() {
    }

    /** Converts dp to whole pixels for the context's screen density (rounded). */
    public static int toPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
