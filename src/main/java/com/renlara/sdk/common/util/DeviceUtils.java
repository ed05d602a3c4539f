/*
 * Reads device facts from Build, Settings.Secure and the display metrics of the library context.
 * getDeviceNo shares state with updateInvalidDeviceList through INVALID_DEVICES, and with its own
 * later calls through the stored preference.
 */
package com.renlara.sdk.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.renlara.sdk.common.Road7CommonLib;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Device facts sent with requests. The device number is ANDROID_ID, or a UUID kept in the SDK's
 * preferences when ANDROID_ID is missing or on the server's list of invalid device numbers.
 */
public class DeviceUtils {
    private static final String SP_KEY_DEVICE_NO = "road7_device_no";
    private static final List<String> INVALID_DEVICES = new ArrayList<>();

    @SuppressLint("HardwareIds")
    public static String getDeviceNo() {
        // A stored number wins over everything, so once a UUID has been saved it is returned even
        // if ANDROID_ID later becomes usable.
        String deviceNo = SpUtils.getString(SP_KEY_DEVICE_NO);
        if (!TextUtils.isEmpty(deviceNo)) {
            return deviceNo;
        }
        Context context = Road7CommonLib.getContext();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is not stored, so it is checked against the current invalid list on each
        // call.
        if (!TextUtils.isEmpty(androidId) && !INVALID_DEVICES.contains(androidId)) {
            return androidId;
        }
        // This gives 32 hex characters once the dashes are removed, and saving it keeps the number
        // the same for later calls.
        deviceNo = UUID.randomUUID().toString().replace("-", "");
        SpUtils.putString(SP_KEY_DEVICE_NO, deviceNo);
        return deviceNo;
    }

    /**
     * Replaces the whole list, which only matters for getDeviceNo calls made before a UUID has
     * been stored.
     */
    public static void updateInvalidDeviceList(List<String> deviceList) {
        INVALID_DEVICES.clear();
        INVALID_DEVICES.addAll(deviceList);
    }

    public static String getDeviceInfo() {
        return getManufacturer() + " " + getModel();
    }

    public static String getOperatorOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getResolution() {
        DisplayMetrics dm = Road7CommonLib.getContext().getResources().getDisplayMetrics();
        // Gives width*height, for example 1080*1920.
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
