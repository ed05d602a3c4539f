/*
 * Reads network facts through the system services of the library context: the mobile operator name
 * and whether the active connection is Wi-Fi.
 */
package com.renlara.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.renlara.sdk.common.Road7CommonLib;

public class NetWorkUtils {

    /**
     * Name of the mobile network operator ("" when there is none).
     */
    public static String getNetOperator() {
        TelephonyManager tm = (TelephonyManager) Road7CommonLib.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null name both end as an empty string.
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnect() {
        ConnectivityManager cm = (ConnectivityManager) Road7CommonLib.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives false when there is no active network, when it is not connected, or when it is not
        // Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
