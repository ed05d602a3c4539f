/*
 * Lazily created singleton that keeps the push plugin object fetched from component type 4, plus
 * an auto-init switch set by setAutoInit and defaulting to true.
 */
package com.meltevia.integrate.component;

import android.app.Activity;
import android.content.Context;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.helper.SDKHelper;

/**
 * Push component (plugin type 4). Without a push plugin a registration fails with 111101.
 */
public class PocketPushComponent {
    private Object pushComponent;
    private boolean isAutoInit = true;
    private static PocketPushComponent instance;

    private PocketPushComponent() {
    }

    public static PocketPushComponent getInstance() {
        if (PocketPushComponent.instance == null) {
            PocketPushComponent.instance = new PocketPushComponent();
        }
        return PocketPushComponent.instance;
    }

    public void init(Context context) {
        // Unlike the pay and user components, there is no once-only flag: each call asks the
        // factory again and replaces the stored plugin.
        pushComponent = ComponentFactory.getInstance().initComponent(4);
    }

    public void setAutoInit(boolean isAutoInit) {
        this.isAutoInit = isAutoInit;
    }

    public void registerPush(Activity activity, boolean frontPushSwitch, String openId) {
        if (pushComponent == null) {
            SDKHelper.registerPushFail(111101, "push is not supported by this channel");
        }
    }
}
