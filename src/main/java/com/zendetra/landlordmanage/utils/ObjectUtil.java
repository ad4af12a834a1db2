package com.zendetra.landlordmanage.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Collection;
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
}
