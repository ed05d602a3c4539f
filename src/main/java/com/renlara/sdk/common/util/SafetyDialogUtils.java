package com.renlara.sdk.common.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * Shows dialogs only while their activity is alive and closes them until it is destroyed, also
 * while it finishes, so no window leaks or crashes.
 */
public class SafetyDialogUtils {

    public static void showDialogSafety(Activity activity, Dialog dialog) {
        if (dialog != null && isAlive(activity) && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void closeDialogSafety(Activity activity, Dialog dialog) {
        if (dialog != null && activity != null && !activity.isDestroyed() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
