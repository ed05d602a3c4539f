// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served by any registry).
package com.bytedance.sdk.open.aweme.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the app is installed and exports the activity. The stand-in has no API-version
     * table for the other app, so the version is not checked.
     */
    public static boolean isAppSupportAPI(Context context, String packageName, String activityName, int version) {
        if (!isAppInstalled(context, packageName)) {
            return false;
        }
        Intent intent = new Intent().setComponent(new ComponentName(packageName, activityName));
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.exported;
    }
}
