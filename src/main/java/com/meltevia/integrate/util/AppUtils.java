/*
 * Static entry point that adds listeners to UtilsActivityLifecycleImpl.INSTANCE. There is no
 * removal method; only that enum's unInit clears the listeners, all at once.
 */
package com.meltevia.integrate.util;

import android.app.Activity;

/**
 * App foreground/background notifications, fed by UtilsActivityLifecycleImpl.
 */
public class AppUtils {

    public static void registerAppStatusChangedListener(OnAppStatusChangedListener listener) {
        UtilsActivityLifecycleImpl.INSTANCE.addOnAppStatusChangedListener(listener);
    }

    public interface OnAppStatusChangedListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }
}
