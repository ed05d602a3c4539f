/*
 * Formats with Locale.US so numbers do not follow the device locale.
 */
package com.renlara.sdk.common.util;

import java.util.Locale;

public class StringUtils {
    public static String formatString(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
