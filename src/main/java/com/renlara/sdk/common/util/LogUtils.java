/*
 * Wraps android.util.Log, with the default tag Road7 for the one-argument forms.
 */
package com.renlara.sdk.common.util;

import android.util.Log;

import com.renlara.sdk.common.Road7CommonLib;

/**
 * Logcat output of the SDK; debug and info lines only when the library runs in debug mode.
 */
public class LogUtils {
    private static final String TAG = "Road7";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // The debug flag is checked on every call, so changing it takes effect at once. Warnings
        // and errors below are always written.
        if (Road7CommonLib.isDebug()) {
            // String.valueOf turns a null message into the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (Road7CommonLib.isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
