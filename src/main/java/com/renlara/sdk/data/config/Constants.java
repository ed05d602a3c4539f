package com.renlara.sdk.data.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome fields a process event carries: status success, fail (with code and message) or
 * cancel. Each call gives a new map that the caller may add to.
 */
public class Constants {
    public static final String KEY_STATUS = "process_status";
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MSG = "error_msg";

    public static Map<String, Object> getSuccessExtraMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_STATUS, "success");
        return map;
    }

    public static Map<String, Object> getFailExtraMap(int code, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_STATUS, "fail");
        map.put(KEY_ERROR_CODE, code);
        map.put(KEY_ERROR_MSG, message);
        return map;
    }

    public static Map<String, Object> getCancelExtraMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_STATUS, "cancel");
        return map;
    }
}
