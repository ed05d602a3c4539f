// Stand-in for the Cocos engine's helper (the engine can't be had here): the game thread is the
// main thread, and the writable path is the app's files directory.
package com.cocos.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CocosHelper {

    static Activity activity;

    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getWritablePath() {
        return activity.getFilesDir().getAbsolutePath();
    }
}
