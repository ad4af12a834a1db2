package com.zendetra.landlordmanage.utils;

/**
 * Plain-Java text checks with the same meaning as android.text.TextUtils, usable where the
 * Android class is not wanted (for example in code also run on the JVM).
 */
public class TextUtils {

    /**
     * True when str is null or has length 0. A string of spaces is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null-safe comparison of the characters of a and b. Two nulls are equal; null never equals a
     * non-null value.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        int length = a.length();
        if (length != b.length()) {
            return false;
        }
        if (a instanceof String && b instanceof String) {
            return a.equals(b);
        }
        for (int i = 0; i < length; i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
