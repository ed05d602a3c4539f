/*
 * Process helpers. One returns the current process name from Application.getProcessName(). The
 * other asks ActivityManager for the running app processes and looks for an exact name match.
 */
package com.renlara.sdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

/**
 * 防沉迷延时任务用到的进程工具
 */
public class AntiUtil {

    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A missing service or a null process list counts as not running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }
}
