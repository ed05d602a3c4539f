/*
 * Declares the hooks a component implements to follow Application and Activity lifecycle events
 * and to handle runtime permission work for the host activity. ActivityListenerAdapter implements
 * every method, mostly as empty bodies, so implementers usually extend that class instead of
 * implementing this interface directly.
 */
package com.meltevia.integrate.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meltevia.integrate.bean.PermissionInfo;

public interface IActivityListener {
    void applicationOnCreate(Application app);

    void beforeAttachBaseContext(Context base);

    void applicationAttachBaseContext(Context app);

    void applicationInit(Application app);

    void applicationOnTerminate(Application app);

    void applicationOnConfigurationChanged(Configuration newConfig);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onPause();

    void onResume();

    void onRestart();

    void onStart();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void activityAttachBaseContext(Context activity);

    void launchActivityOnCreate(Activity activity, Bundle savedInstanceState);

    void activityOnConfigurationChanged(Configuration newConfig);

    /**
     * The adapter's default reports 0 to SDKHelper.
     */
    void backPressed(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onWindowFocusChanged(boolean hasFocus);

    void onRestoreInstanceState(Bundle savedInstanceState);

    /**
     * Receives the system permission result so the permission library can complete a pending
     * request.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * Only checks the permissions and does not prompt the user.
     */
    void checkPermission(Activity activity, int requestCode, String[] permissions);

    void requestPermission(Activity activity, int requestCode, String[] reqPermissions);

    /**
     * PermissionInfo supplies the dialog title, the message and the permissions that are requested
     * after the user confirms.
     */
    void requestPermissionWithUIDescription(Activity activity, int requestCode, PermissionInfo permissionInfo);

    void openPermissionsSetting(Activity activity, int requestCode, String[] reqPermissions);
}
