/*
 * Snapshot of device details taken when the object is created. Field initializers read the model
 * from Build, the OS and device number from DeviceUtils, and the Android id through the common
 * library's context. The MAC field is always an empty string.
 */
package com.meltevia.integrate.bean;

import android.os.Build;
import android.provider.Settings;

import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.DeviceUtils;

import java.io.Serializable;

/**
 * 当前设备的简要信息
 */
public class DeviceInfo implements Serializable {
    private final String model = Build.MODEL;
    private final String operatorOs = DeviceUtils.getOperatorOs();
    private final String deviceNo = DeviceUtils.getDeviceNo();
    private final String localMac = "";
    private final String androidId = Settings.Secure.getString(
            Road7CommonLib.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    public String getModel() { return model; }
    public String getOperatorOs() { return operatorOs; }
    public String getDeviceNo() { return deviceNo; }
    public String getLocalMac() { return localMac; }
    public String getAndroidId() { return androidId; }
}
