/*
 * Keeps a process-wide landscape flag and applies it to SDK activities, with window helpers for
 * fullscreen and focusability. The flag starts false, so setLandscape must run before
 * setOrientation or activities get portrait.
 */
package com.renlara.sdk.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.Window
import android.view.WindowManager
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ScreenUtils

object OrientationUtil {
    private var isLandscape: Boolean = false
    fun setLandscape(isLandscape: Boolean) {
        LogUtils.e("横屏：$isLandscape")
        this.isLandscape = isLandscape
    }

    @JvmStatic
    fun isLandscape(): Boolean {
        return isLandscape
    }

    fun setOrientation(activity: Activity) {
        // On API 26 the stored flag is ignored and SCREEN_ORIENTATION_BEHIND is used, so the
        // activity takes the orientation of the activity beneath it.
        if (Build.VERSION.SDK_INT != 26) {
            if (isLandscape) {
                LogUtils.d("设置sdk横屏")
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                LogUtils.d("设置sdk竖屏")
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        } else {
            LogUtils.d("8.0设置自适应")
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        }
    }

    fun fullScreen(activity: Activity) {
        ScreenUtils.fullScreen(activity.window)
    }

    /**
     * Passing the flag as its own mask sets only FLAG_NOT_FOCUSABLE and leaves other window flags
     * untouched; clearFocusNotAle removes it again.
     */
    fun focusNotAle(window: Window) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
    }

    fun clearFocusNotAle(window: Window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
