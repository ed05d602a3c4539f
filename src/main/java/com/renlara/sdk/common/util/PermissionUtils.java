/*
 * Requests runtime permissions for an activity by passing the array, wrapped as a fixed-size list,
 * to Road7Permission together with the callback.
 */
package com.renlara.sdk.common.util;

import android.app.Activity;

import com.renlara.sdk.common.permission.PermissionCallback;
import com.renlara.sdk.common.permission.Road7Permission;

import java.util.Arrays;

public class PermissionUtils {
    public static void requestPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        Road7Permission.request(activity, Arrays.asList(permissions), callback);
    }
}
