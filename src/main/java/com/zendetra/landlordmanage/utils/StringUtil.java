/*
 * Text helpers for the date picker and for masking personal data: today's date split into its
 * parts, and methods that hide most of a name or an ID number behind asterisks.
 */
package com.zendetra.landlordmanage.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StringUtil {
    public static String[] getToday() {
        Calendar calendar = Calendar.getInstance();
        // The date is formatted with the default time zone and locale, giving zero-padded year,
        // month and day; the pattern has exactly two '-', so split always yields three parts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String timeString = sdf.format(calendar.getTime());
        return timeString.split("-");
    }

    public static String replaceName(@NonNull String name) {
        int length = name.length();
        StringBuilder stringBuilder = new StringBuilder(name);
        StringBuilder xinStr = new StringBuilder();
        // "Abcd" (length 4) gets three asterisks and becomes "A***"; a one-character name gets
        // none and comes back unchanged.
        if (length > 1) {
            for (int i = length - 1; i > 0; i--) {
                xinStr.append("*");
            }
        }
        return stringBuilder.replace(1, length, xinStr.toString()).toString();
    }

    public static String replaceIdcard(@NonNull String name) {
        StringBuilder stringBuilder = new StringBuilder(name);
        // Characters 8 to 15 give way to ten asterisks, so an 18-character input comes back 20
        // characters long; an input shorter than 8 characters throws
        // StringIndexOutOfBoundsException.
        return stringBuilder.replace(8, 16, "**********".toString()).toString();
    }

    public static String formartIdCard(String idCard) {
        String s;
        // Both known lengths keep the first six and last two characters: 15 = 6 + 7 stars + 2 and
        // 18 = 6 + 10 stars + 2; null, empty or any other length gives an empty string.
        if (TextUtils.isEmpty(idCard)){
            s="";
        }else if (idCard.length()==15){
            StringBuilder stringBuilder = new StringBuilder(idCard);
            s= stringBuilder.replace(6, 13, "*******".toString()).toString();
        }else if (idCard.length()==18){
            StringBuilder stringBuilder = new StringBuilder(idCard);
            s= stringBuilder.replace(6, 16, "**********".toString()).toString();
        }else {
            s="";
        }
        return s;
    }
}
