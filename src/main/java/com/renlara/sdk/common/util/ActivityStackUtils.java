/*
 * Keeps every Activity of the app in one static stack and counts started Activities to tell
 * foreground from background. register installs a lifecycle callback. Its onActivityCreated pushes
 * the Activity, and its onActivityDestroyed hides the keyboard and then removes it. Its start and
 * stop hooks move a shared counter. The other methods only read or drain the stack: finishing by
 * class, checking whether a class is still alive, peeking the top, or finishing everything.
 * Nothing changes until register has run or addActivity and removeActivity are called by hand.
 */
package com.renlara.sdk.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renlara.sdk.common.callback.ActivityLifecycleCallbacksAdapter;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Activity栈管理(LIFO--Last In First Out)
 */
public class ActivityStackUtils {

    /**
     * Ordered by creation: iteration runs from the oldest entry at the bottom to the newest at the
     * top, which is what peek returns.
     */
    private static final Stack<Activity> ACTIVITIES = new Stack<>();

    /**
     * Number of Activities started and not yet stopped. For example, A starts (1), B starts (2),
     * then A stops (1), so the app still counts as foreground.
     */
    private static int sActivityStartCount = 0;

    /**
     * Each call builds a new callback. Register it only once, or every Activity would be pushed
     * and counted twice.
     */
    public static Application.ActivityLifecycleCallbacks getAppLifecycleCallback() {
        return new ActivityLifecycleCallbacksAdapter() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sActivityStartCount++;
                // Logs only on the 0 to 1 step, when the first Activity becomes visible.
                if (sActivityStartCount == 1) {
                    LogUtils.e("后台切换到前台");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sActivityStartCount--;
                // Logs only on the 1 to 0 step, when the last visible Activity stops.
                if (sActivityStartCount == 0) {
                    LogUtils.e("前台切换到后台");
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                removeActivity(activity);
            }

        };
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(getAppLifecycleCallback());
    }

    /**
     * 结束指定界面
     *
     * @param tClass 被结束的界面
     */
    public static void finishActivity(Class<?> tClass) {
        // Matches the exact class name, so subclasses are skipped and every live instance of that
        // class is finished. finish only requests closing; entries leave the stack later, when
        // onActivityDestroyed calls removeActivity.
        for (Activity activity : ACTIVITIES) {
            if (tClass.getName().equals(activity.getClass().getName())) {
                activity.finish();
            }
        }
    }

    /**
     * 当前界面是否还存在
     *
     * @param tClass 指定的界面
     */
    public static boolean hasActivity(Class<?> tClass) {
        // The loop keeps overwriting target, so it ends as the last match in bottom-to-top order,
        // which is the newest instance of the class.
        Activity target = null;
        for (Activity activity : ACTIVITIES) {
            if (tClass.getName().equals(activity.getClass().getName())) {
                target = activity;
            }
        }
        boolean hasActivity = false;
        if (target != null) {
            // Only the last matching instance is checked; this returns false when it is either
            // destroyed or finishing.
            hasActivity = !target.isDestroyed() && !target.isFinishing();
        }
        return hasActivity;
    }

    /**
     * 将当前Activity推入栈中
     *
     * @param activity 当前Activity
     */
    public static void addActivity(Activity activity) {
        ACTIVITIES.push(activity);
    }

    /**
     * 将指定Activity移除
     */
    public static void removeActivity(Activity activity) {
        // The keyboard is hidden while the Activity still has a focused view whose window token
        // can be used.
        hideSoftKeyBoard(activity);
        // Removes the first entry equal to this Activity; nothing happens if it was never pushed
        // or was already cleared.
        ACTIVITIES.remove(activity);
    }

    /**
     * 移除全部（用于推出应用）
     */
    public static void removeAllActivity(Application application) {
        for (Activity activity : ACTIVITIES) {
            hideSoftKeyBoard(activity);
            activity.finish();
        }
        // Clearing right after the finish requests means the later onActivityDestroyed calls find
        // nothing left to remove.
        ACTIVITIES.clear();
    }

    /**
     * 退出SDK Activity 统一管理
     *
     * @param application 上下文
     */
    public static void quit(Application application) {
        removeAllActivity(application);
    }

    /**
     * 应用是否在前台
     *
     * @return true-在前台 false-在后台
     */
    public static Boolean isAppForeground() {
        // Returns true while at least one Activity is between started and stopped.
        return sActivityStartCount > 0;
    }

    /**
     * 获取顶层Activity
     *
     * @return 顶层Activity 无Activity -> NULL
     */
    public static Activity getTopActivity() {
        try {
            // peek throws on an empty stack instead of returning null, so the exception is turned
            // into null here.
            return ACTIVITIES.peek();
        } catch (EmptyStackException e) {
            return null;
        }
    }

    /**
     * 收起软键盘
     *
     * @param activity 当前界面
     */
    private static void hideSoftKeyBoard(Activity activity) {
        // 当view不为空时才管用
        View view = activity.getCurrentFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so with no focus nothing is hidden.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
    }

}
