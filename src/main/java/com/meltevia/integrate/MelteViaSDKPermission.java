/*
 * Static permission helpers for the game. Request and check first store the caller's callback in
 * the SDKListenerManager singleton, then hand the activity, request code and permissions to the
 * PocketLifecycleComponent singleton, so the result has a listener to reach. Opening the settings
 * screen takes no callback and only passes the hint id and permissions through.
 */
package com.meltevia.integrate;

import android.app.Activity;

import com.meltevia.integrate.callback.AskPermissionCallBack;
import com.meltevia.integrate.callback.CheckPermissionCallBack;
import com.meltevia.integrate.component.PocketLifecycleComponent;
import com.meltevia.integrate.manager.SDKListenerManager;

/**
 * Permission front for the game: results come back through the given callback ("0" granted, "1"
 * denied, "2" denied for good).
 */
public class MelteViaSDKPermission {

    public static void requestPermission(Activity activity, int requestCode, String[] permissions,
                                         AskPermissionCallBack callBack) {
        // The callback is registered before the request starts so that a result delivered right
        // away still finds it; swapping these two lines could lose that answer.
        SDKListenerManager.getInstance().setAskPermissionCallBack(callBack);
        PocketLifecycleComponent.getInstance().requestPermission(activity, requestCode, permissions);
    }

    public static void checkPermission(Activity activity, int requestCode, String[] permissions,
                                       CheckPermissionCallBack callBack) {
        // Registered before the check for the same reason as in requestPermission: the component
        // may answer during the call.
        SDKListenerManager.getInstance().setCheckPermissionCallBack(callBack);
        PocketLifecycleComponent.getInstance().checkPermission(activity, requestCode, permissions);
    }

    public static void openPermissionsSetting(Activity activity, int hintId, String[] permissions) {
        PocketLifecycleComponent.getInstance().openPermissionsSetting(activity, hintId, permissions);
    }
}
