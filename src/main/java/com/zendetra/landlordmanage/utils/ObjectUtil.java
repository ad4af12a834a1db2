package com.zendetra.landlordmanage.utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Null-safe emptiness checks and JSON parsing shared by the screens.
 */
public class ObjectUtil {

    /**
     * True for null, an empty CharSequence (length 0), an empty Collection or Map and an array of
     * length 0. Any other object counts as not empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    /**
     * Exact opposite of {@link #isEmpty(Object)}.
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * Parses jsonStr with Gson (dates as "yyyy-MM-dd HH:mm:ss") into the given type. A blank
     * string or any parse error gives null, so callers must check for null.
     */
    public static <T> T stringToJsonObject(String jsonStr, Type type) {
        return JSONUtils.stringToJsonObject(jsonStr, type);
    }

    /**
     * Parses a decimal number such as a latitude "30.12"; surrounding spaces are ignored. Null, a
     * blank string or text that is not a number gives null.
     */
    public static Double strToDouble(String str) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses a whole number such as a room size "45"; surrounding spaces are ignored. Null, a blank
     * string or text that is not an int (e.g. "1.5", or too many digits) gives null.
     */
    public static Integer strToInteger(String str) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        try {
            return Integer.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses a whole number such as a count "12"; surrounding spaces are ignored. Null, a blank
     * string or text that is not an int (e.g. "1.5", or too many digits) gives defaultValue.
     */
    public static int strToInt(String str, int defaultValue) {
        if (str == null || str.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Rewrites a date string from one pattern to another, e.g. "2020-05-01 08:30:00" read with
     * "yyyy-MM-dd HH:mm:ss" and written with "yyyy-MM-dd" gives "2020-05-01". A blank string or one
     * that does not match the first pattern gives "".
     */
    public static String stringToStr(String str, String pattern, String pattern2) {
        if (str == null || str.trim().length() == 0) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
            return new SimpleDateFormat(pattern2, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The parameters of a URL's query, e.g. "http://host/h?ewm=A01&t=2" gives {ewm=A01, t=2}; a
     * string without '?' is read as the query itself ("ewm=A01"). Names and values are decoded
     * with the charset enc (text that cannot be decoded is kept as it is); a part without '=' or
     * without a name is skipped and a repeated name keeps its last value. Null when url is null or
     * holds no name=value pair, e.g. a plain code "A01".
     */
    public static Map<String, String> getParamsMap(String url, String enc) {
        if (url == null) {
            return null;
        }
        String query = url;
        int start = url.indexOf('?');
        if (start >= 0) {
            query = url.substring(start + 1);
        }
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            map.put(decode(pair.substring(0, eq), enc), decode(pair.substring(eq + 1), enc));
        }
        return map.isEmpty() ? null : map;
    }

    private static String decode(String text, String enc) {
        try {
            return URLDecoder.decode(text, enc);
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
