/*
 * Enum singleton that init() registers as the application's activity lifecycle callbacks. Only
 * onActivityStarted and onActivityStopped act; the other hooks are empty. Listeners are kept in a
 * copy-on-write list, so adding one while others are being notified does not break the loop.
 */
package com.meltevia.integrate.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts started activities to tell when the app moves between foreground and background, and
 * tells the registered listeners.
 */
public enum UtilsActivityLifecycleImpl implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    private final List<AppUtils.OnAppStatusChangedListener> statusListeners = new CopyOnWriteArrayList<>();
    private int startedCount = 0;

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unInit(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
        // All listeners are dropped, while startedCount keeps its value.
        statusListeners.clear();
    }

    void addOnAppStatusChangedListener(AppUtils.OnAppStatusChangedListener listener) {
        statusListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count. If A starts, 0 becomes 1 and foreground fires; B
        // starts, 1 becomes 2 and nothing fires; A stops, 2 becomes 1 and nothing fires; B stops,
        // 1 becomes 0 and background fires.
        if (startedCount++ == 0) {
            for (AppUtils.OnAppStatusChangedListener listener : statusListeners) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps the count at zero when a stop arrives with no counted start,
        // such as for an activity started before init().
        if (startedCount > 0 && --startedCount == 0) {
            for (AppUtils.OnAppStatusChangedListener listener : statusListeners) {
                listener.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
