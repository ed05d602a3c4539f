/*
 * Gives IActivityListener empty bodies for every application and activity lifecycle hook, so a
 * subclass overrides only the hooks it needs. It also supplies working defaults for back press and
 * runtime permissions. Permission outcomes are reported to SDKHelper as string codes: "0" for
 * granted, "1" for denied or cancelled, and "2" for denied with do-not-ask-again. checkPermission
 * reports through checkPermissionCallback, while both request paths report through
 * askPermissionCallback. Road7Permission performs the actual checks and requests, and
 * onRequestPermissionsResult passes the activity's system result back to that same library.
 */
package com.meltevia.integrate.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meltevia.integrate.api.IActivityListener;
import com.meltevia.integrate.bean.PermissionInfo;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.sdk.common.permission.PermissionCallback;
import com.renlara.sdk.common.permission.Road7Permission;
import com.renlara.sdk.common.util.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 可以继承此类，根据不同需求重写对应的方法
 */
public abstract class ActivityListenerAdapter implements IActivityListener {
    @Override
    public void applicationOnCreate(Application app) {

    }

    @Override
    public void beforeAttachBaseContext(Context base) {

    }

    @Override
    public void applicationAttachBaseContext(Context app) {

    }

    @Override
    public void applicationInit(Application app) {

    }

    @Override
    public void applicationOnTerminate(Application app) {

    }

    @Override
    public void applicationOnConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void activityAttachBaseContext(Context activity) {

    }

    @Override
    public void launchActivityOnCreate(Activity activity, Bundle savedInstanceState){

    }

    @Override
    public void activityOnConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void backPressed(Activity activity) {
        // Reports 0 to SDKHelper on every back press. The activity argument is not consulted.
        SDKHelper.onBackPressed(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw system result to Road7Permission, the same library that issued the request
        // in requestPermission.
        Road7Permission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void checkPermission(Activity activity, int requestCode, String[] permissions) {
        // One boolean covers the whole array. Road7Permission decides whether all the listed
        // permissions count as granted.
        boolean isGranted = Road7Permission.checkPermission(activity, permissions);
        LogUtils.d("checkPermission , permissions： " + Arrays.toString(permissions) + "," + isGranted);
        // Maps the boolean to a code: true becomes "0" and false becomes "1".
        SDKHelper.checkPermissionCallback(isGranted ? "0" : "1");
    }

    @Override
    public void requestPermission(Activity activity, int requestCode, String[] reqPermissions) {
        LogUtils.d("requestPermission , permissions： " + Arrays.toString(reqPermissions));
        // Arrays.asList needs a non-null array, so a null reqPermissions throws here after the log
        // line has already printed "null".
        Road7Permission.request(activity, Arrays.asList(reqPermissions), new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                LogUtils.d("requestPermission onGranted, " + permissions );
                // Reports "0" once the library says the requested permissions are granted.
                SDKHelper.askPermissionCallback("0");
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                LogUtils.d("requestPermission onGranted, " + permissions + ", doNotAskAgain: " + doNotAskAgain);
                // Reports "2" when the user chose do-not-ask-again and "1" for a plain denial. For
                // example, a second refusal with the box ticked gives "2".
                SDKHelper.askPermissionCallback(doNotAskAgain ? "2" : "1");
            }
        });
    }

    @Override
    public void requestPermissionWithUIDescription(Activity activity, int requestCode, PermissionInfo permissionInfo) {
        // Showing a dialog on a missing, finishing or destroyed activity can fail. Such cases are
        // reported as a denial ("1") with no dialog shown.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.e("requestPermissionWithUIDescription failed, activity is invalid");
            SDKHelper.askPermissionCallback("1");
            return;
        }
        // permissionInfo must be non-null, because its getters are called without a check.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(permissionInfo.getTitle());
        builder.setMessage(permissionInfo.getMessage());
        // OK does not report by itself. The result comes later from requestPermission's callbacks,
        // so only one code is sent.
        builder.setPositiveButton("OK", (dialog, which) -> {
            requestPermission(activity, requestCode, permissionInfo.getReqPermissions());
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            // The Cancel button dismisses the dialog rather than cancelling it, so this report is
            // not repeated by the cancel listener below.
            SDKHelper.askPermissionCallback("1");
        });
        // Covers closing the dialog with the back key or by touching outside it, where no button
        // is pressed. Without this, those paths would report nothing.
        builder.setOnCancelListener(dialog -> SDKHelper.askPermissionCallback("1"));
        builder.show();
    }

    @Override
    public void openPermissionsSetting(Activity activity, int requestCode, String[] reqPermissions) {
        // Only opens the settings screen. No code is sent to SDKHelper, and requestCode and
        // reqPermissions are not used.
        Road7Permission.openPermissionSettings(activity);
    }
}
