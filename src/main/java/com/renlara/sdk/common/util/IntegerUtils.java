package com.renlara.sdk.common.util;

public class IntegerUtils {
    /**
     * The number written in the text, or defValue when it is not one.
     */
    public static int parseInt(String text, int defValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
