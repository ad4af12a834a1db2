package com.zendetra.landlordmanage.utils;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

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

    /** The characters an ID card number is typed with: digits and the check letter X. */
    private static final String ID_CARD_DIGITS = "0123456789Xx";

    /**
     * Key listener for fields taking an ID card number: only digits and X / x get through, and the
     * numeric keyboard is asked for (X can still be typed on keyboards that offer it).
     */
    public static KeyListener getIDCardKeyListener() {
        return new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }

            @Override
            protected char[] getAcceptedChars() {
                return ID_CARD_DIGITS.toCharArray();
            }
        };
    }
}
