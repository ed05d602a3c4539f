/*
 * Sends pay logs to Logcat: debug lines only while the flag set through PayAgent.setDebug is on,
 * error lines always.
 */
package com.renlara.pay;

import android.util.Log;

/**
 * 支付日志，只在调试模式下输出
 */
public class PayLog {
    private static final String TAG = "Road7Pay";

    static boolean debug;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // String.valueOf logs a null message as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
