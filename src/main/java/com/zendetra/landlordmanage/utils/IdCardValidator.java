package com.zendetra.landlordmanage.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 身份证号码校验 (GB 11643): the 18-character number of today's cards and the 15-digit number of
 * the first-generation cards.
 */
public class IdCardValidator {

    /** Weights of the first 17 digits of an 18-character number. */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Check character for (weighted sum % 11). */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /** First two digits: the province-level region codes. */
    private static final int[] PROVINCE_CODES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91};

    /**
     * True when idcard is a valid 18-character number (17 digits and a check character, "x" taken
     * as "X") or a valid 15-digit number: a known province code, a real birth date not after today
     * and, for 18 characters, the right check character. Surrounding spaces are ignored; null or
     * any other length gives false.
     */
    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        String id = idcard.trim();
        if (id.length() == 15) {
            return isValidate15Idcard(id);
        }
        if (id.length() == 18) {
            return isValidate18Idcard(id);
        }
        return false;
    }

    /**
     * 18位: 17 digits, then a digit or X matching the weighted checksum.
     */
    public boolean isValidate18Idcard(String idcard) {
        if (idcard == null || idcard.length() != 18) {
            return false;
        }
        String body = idcard.substring(0, 17);
        if (!isDigits(body)) {
            return false;
        }
        if (!isProvince(body.substring(0, 2)) || !isDate(body.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        char check = Character.toUpperCase(idcard.charAt(17));
        return check == CHECK_CODES[sum % 11];
    }

    /**
     * 15位: 15 digits, the birth date as yyMMdd of the 1900s.
     */
    public boolean isValidate15Idcard(String idcard) {
        if (idcard == null || idcard.length() != 15 || !isDigits(idcard)) {
            return false;
        }
        return isProvince(idcard.substring(0, 2)) && isDate("19" + idcard.substring(6, 12));
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return s.length() > 0;
    }

    private static boolean isProvince(String code) {
        int value = Integer.parseInt(code);
        for (int province : PROVINCE_CODES) {
            if (province == value) {
                return true;
            }
        }
        return false;
    }

    /** yyyyMMdd: a real calendar date from 1900-01-01 up to today. */
    private static boolean isDate(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        GregorianCalendar date = new GregorianCalendar(year, month - 1, 1);
        if (day > date.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        date.set(Calendar.DAY_OF_MONTH, day);
        return !date.after(Calendar.getInstance());
    }
}
