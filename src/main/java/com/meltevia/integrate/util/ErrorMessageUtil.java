package com.meltevia.integrate.util;

/**
 * Formats an error code and its message as one text for logs and game callbacks.
 */
public class ErrorMessageUtil {
    public static String errorToString(int code, String msg) {
        return msg + "(" + code + ")";
    }
}
