package com.meltevia.integrate.callback;

/**
 * Permission request result as a JSON string.
 */
public abstract class AskPermissionCallBack {
    public abstract void result(String json);
}
