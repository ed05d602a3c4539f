/*
 * Every call gets the private preferences file road7_sdk_sp from the library context, so all
 * SpUtils reads and writes share one file.
 */
package com.renlara.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlara.sdk.common.Road7CommonLib;

/**
 * The SDK's SharedPreferences file.
 */
public class SpUtils {
    private static final String SP_NAME = "road7_sdk_sp";

    private static SharedPreferences sp() {
        return Road7CommonLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static String getString(String key) {
        // Defaults to null, so a missing key reads as null, which DeviceUtils treats the same as
        // empty.
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        sp().edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
