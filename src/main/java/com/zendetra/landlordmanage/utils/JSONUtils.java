package com.zendetra.landlordmanage.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON helpers built on Gson. Dates in the JSON text use the pattern "yyyy-MM-dd HH:mm:ss".
 */
public class JSONUtils {

    /** 日期格式，与服务端约定一致 */
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Parses jsonStr into an object of the given type, for example
     * {@code new TypeToken<List<OrgDetail>>(){}.getType()}.
     * Any parse failure is printed and gives null, so callers must check the result for null.
     * A null or empty string also gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T stringToJsonObject(String jsonStr, Type type) {
        if (jsonStr == null || jsonStr.length() == 0) {
            return null;
        }
        try {
            Gson gson = new GsonBuilder().setDateFormat(DATE_PATTERN).create();
            return (T) gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
