package com.renlara.sdk.common;

import android.app.Application;
import android.content.Context;

import com.renlara.sdk.common.util.ActivityStackUtils;

/**
 * Entry of the common library: holds the application context and the debug flag, and registers
 * the activity stack so the SDK screens can see the app in the foreground.
 */
public class Road7CommonLib {

    private static Application sApplication;
    private static boolean sDebug;

    public static void init(Application application) {
        // A second init with the same application would register the stack callbacks twice.
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        ActivityStackUtils.register(application);
    }

    public static Context getContext() {
        return sApplication;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
