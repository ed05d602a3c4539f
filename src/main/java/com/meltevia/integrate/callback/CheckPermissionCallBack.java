package com.meltevia.integrate.callback;

/**
 * Permission check result as a JSON string.
 */
public abstract class CheckPermissionCallBack {
    public abstract void result(String json);
}
