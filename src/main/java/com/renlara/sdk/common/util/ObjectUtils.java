/*
 * Small object helpers that null-check argument lists and close resources without throwing.
 */
package com.renlara.sdk.common.util;

import java.io.Closeable;

public class ObjectUtils {

    /**
     * Throws NullPointerException when any of the arguments is null.
     */
    public static void assertNotNull(Object... objects) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                // The index is zero-based: assertNotNull(a, null) fails with "argument 1 is null".
                throw new NullPointerException("argument " + i + " is null");
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // nothing to do
        }
    }
}
