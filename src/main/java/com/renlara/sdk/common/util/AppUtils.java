/*
 * Reads the host app's package name, label and version through the context held by Road7CommonLib.
 * Road7CommonLib.init must run first, or getContext returns null and each method throws
 * NullPointerException.
 */
package com.renlara.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renlara.sdk.common.Road7CommonLib;

public class AppUtils {

    public static String getPackageName() {
        return Road7CommonLib.getContext().getPackageName();
    }

    public static String getAppName() {
        Context context = Road7CommonLib.getContext();
        // loadLabel gives a CharSequence; String.valueOf turns it into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // Gives an empty string when the app's own package info cannot be found.
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // Gives 0 when package info is missing.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo() {
        Context context = Road7CommonLib.getContext();
        try {
            // Flags 0 asks only for basic package info, which is enough for the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
