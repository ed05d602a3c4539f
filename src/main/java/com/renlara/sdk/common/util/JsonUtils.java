/*
 * Thin static wrappers around one shared Gson instance with default settings. They parse JSON into
 * typed objects, lists and maps, and serialize objects back to JSON. Every method goes through
 * gson().
 */
package com.renlara.sdk.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    private final static Gson sGson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return gson().fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson().fromJson(json, clazz);
    }

    public static <T> List<T> getList(String jsonString, Class<T> cls) {
        // Null or empty input gives a new empty list without calling Gson.
        if (jsonString == null || jsonString.isEmpty()) {
            return new ArrayList<>();
        }
        // Builds List<cls> at runtime, so the elements are real instances of cls.
        Type type = TypeToken.getParameterized(List.class, cls).getType();
        return fromJson(jsonString, type);
    }

    public static <T> List<T> getList(String jsonString) {
        // T is erased, so Gson sees an unresolved element type and returns elements in its generic
        // form, such as maps for JSON objects.
        Type type = new TypeToken<List<T>>() {
        }.getType();
        return fromJson(jsonString, type);
    }

    public static Map<String, Object> getMap(String jsonString) {
        // With Gson's default handling of Object values, JSON numbers come back as Double and
        // nested objects as maps.
        Type type = new TypeToken< HashMap<String, Object> >() {
        }.getType();
        return fromJson(jsonString, type);
    }

    public static String toJson(Object src) {
        return gson().toJson(src);
    }

    /**
     * The lock guards only this getter, not the parse or serialize calls made on the returned
     * instance.
     */
    private synchronized static Gson gson() {
        return sGson;
    }
}
