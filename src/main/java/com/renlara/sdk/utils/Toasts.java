/*
 * Holds the Application passed to init and posts each toast to a main-looper Handler, so callers
 * on any thread can use it. Calls made before init, with an empty message or with resource id 0
 * return silently. The int overload resolves the string and reuses the String path.
 */
package com.renlara.sdk.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具：在主线程弹出短提示，需先 init
 */
public class Toasts {
    private static Application sApplication;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(String message) {
        if (sApplication == null || TextUtils.isEmpty(message)) {
            return;
        }
        MAIN.post(() -> Toast.makeText(sApplication, message, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId) {
        if (sApplication == null || resId == 0) {
            return;
        }
        show(sApplication.getString(resId));
    }
}
