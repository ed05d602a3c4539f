/*
 * Helpers for an Activity's or Window's orientation, system bars and focus. setOrientation reads
 * splashDirection from SDK config and locks to sensor landscape or portrait, except on API 26
 * where it takes the orientation of the activity below. fullScreen applies immersive flags plus
 * cutout and navigation-bar settings, then applies them again whenever system UI visibility
 * changes. focusNotAle sets FLAG_NOT_FOCUSABLE and clearFocusNotAle clears it.
 */
package com.meltevia.integrate.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meltevia.integrate.manager.SDKConfigManager;

public class OrientationUtil {

    /**
     * 根据不同版本设置横竖方向
     *
     * @param activity
     */
    public static void setOrientation(Activity activity) {
        // Only API 26 exactly takes the BEHIND branch; API 25 and 27 both use the configured
        // direction.
        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (OrientationUtil.isLandscape()) {
                // 横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                // 竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            // Android O 上跟随下层Activity的方向
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }
    }

    /**
     * 返回true表示横屏 false 表示竖屏
     */
    private static boolean isLandscape() {
        // Only "0" means landscape. A missing value, null or any other string gives portrait.
        String value = SDKConfigManager.getInstance().getValue("splashDirection");
        return "0".equals(value);
    }

    /**
     * A one-time call with no listener, so once the system clears these flags they stay cleared.
     * Unlike fullScreenInternal, it replaces the existing flags instead of merging them.
     */
    public static void hideNavigationBar(Activity activity) {
        int flag;
        flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;// hide nav bar

        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    public static void fullScreen(Window window) {
        fullScreenInternal(window);
        // Setting this replaces any earlier visibility listener on the decor view. Each change,
        // such as a swipe that reveals the bars, reapplies the full-screen settings.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                fullScreenInternal(window);
            }
        });
    }

    /**
     * Public, so callers can apply the settings once without registering the listener.
     */
    public static void fullScreenInternal(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 让窗口延伸到刘海区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // setNavigationBarColor exists from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The flags are merged with the decor view's current ones, so visibility bits set
        // elsewhere are kept.
        int uiOption = getSystemUiVisibility(window);
        window.getDecorView().setSystemUiVisibility(uiOption);
    }

    /**
     * Adds seven flags to the current value with OR, so calling it repeatedly leaves the result
     * unchanged after the first call.
     */
    private static int getSystemUiVisibility(Window window) {
        View decorView = window.getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        return uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    }

    /**
     * 当前窗口不抢占焦点，但是它会去响应触摸
     *
     * @param window
     */
    public static void focusNotAle(Window window) {
        // Passing the same flag as value and mask changes only that one bit and leaves other
        // window flags as they are.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 解除窗口不抢占焦点的设置
     *
     * @param window
     */
    public static void clearFocusNotAle(Window window) {
        // Clears only the bit that focusNotAle set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
