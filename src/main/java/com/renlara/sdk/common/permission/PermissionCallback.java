package com.renlara.sdk.common.permission;

import java.util.List;

public abstract class PermissionCallback {
    public abstract void onGranted(List<String> permissions);

    /**
     * @param doNotAskAgain true when the system will not ask the user again
     */
    public abstract void onDenied(List<String> permissions, boolean doNotAskAgain);
}
