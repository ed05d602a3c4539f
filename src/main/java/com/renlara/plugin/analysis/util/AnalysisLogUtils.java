/*
 * Forwards debug, error and info messages to LogUtils under one fixed analysis tag.
 */
package com.renlara.plugin.analysis.util;

import com.renlara.sdk.common.util.LogUtils;

public class AnalysisLogUtils {

    public static final String TAG = "Road7SDK-Analysis";

    public static void d(String msg) {
        LogUtils.d(TAG, msg);
    }

    public static void e(String msg) {
        LogUtils.e(TAG, msg);
    }

    public static void i(String msg) {
        LogUtils.i(TAG, msg);
    }
}
