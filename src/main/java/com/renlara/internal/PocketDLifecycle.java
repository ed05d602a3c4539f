/*
 * Relays the host's application and activity lifecycle callbacks and back-key presses to the
 * LifeCycleHelper singleton, which passes them on to the platform SDK and analytics.
 */
package com.renlara.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meltevia.integrate.adapter.ActivityListenerAdapter;
import com.renlara.internal.helper.LifeCycleHelper;

/**
 * 生命周期部分的实现
 */
public class PocketDLifecycle extends ActivityListenerAdapter {

    @Override
    public void applicationOnCreate(Application app) {
        LifeCycleHelper.getInstance().applicationOnCreate(app);
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        // Only onCreate runs the base adapter's handling before delegating; the other overrides
        // skip super entirely.
        super.onCreate(activity, bundle);
        LifeCycleHelper.getInstance().onCreate(activity);
    }

    @Override
    public void onPause() {
        LifeCycleHelper.getInstance().onPause();
    }

    @Override
    public void onResume() {
        LifeCycleHelper.getInstance().onResume();
    }

    @Override
    public void onDestroy() {
        LifeCycleHelper.getInstance().onDestroy();
    }

    @Override
    public void backPressed(Activity activity) {
        LifeCycleHelper.getInstance().backPressed(activity);
    }
}
