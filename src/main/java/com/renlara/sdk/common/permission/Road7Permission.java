/*
 * request answers at once when every permission is already held. Otherwise it keeps the callback
 * in one static slot and asks the system. onRequestPermissionsResult then splits the answer into
 * granted and denied lists and calls that callback once.
 */
package com.renlara.sdk.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions through the Android permission API. The activity must forward its
 * onRequestPermissionsResult here.
 */
public class Road7Permission {
    private static final int REQUEST_CODE = 0x7207;
    /**
     * One slot: a second request before the first answer replaces the first callback, which is
     * then never called.
     */
    private static PermissionCallback sPending;

    public static boolean checkPermission(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // The first permission not held ends the loop with false; an empty array gives true.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void request(Activity activity, List<String> permissions, PermissionCallback callback) {
        String[] array = permissions.toArray(new String[0]);
        // An empty list counts as granted, and onGranted receives it unchanged.
        if (checkPermission(activity, array)) {
            callback.onGranted(permissions);
            return;
        }
        sPending = callback;
        activity.requestPermissions(array, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = sPending;
        // Answers with other request codes leave the slot untouched.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Cleared before the callback runs, so the callback may start a new request.
        sPending = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // No rationale right after a denial means the user chose not to be asked again.
                // One such permission sets the flag for the whole answer.
                doNotAskAgain |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        // An interrupted request brings empty arrays, so it reaches onDenied with an empty list.
        if (denied.isEmpty() && permissions.length > 0) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(denied, doNotAskAgain);
        }
    }

    /**
     * Opens this app's system details page, where the user can grant permissions by hand.
     */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
