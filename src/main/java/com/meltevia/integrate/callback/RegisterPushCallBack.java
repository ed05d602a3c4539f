/*
 * Declares only a failure hook, taking an error code and a message.
 */
package com.meltevia.integrate.callback;

/**
 * Push registration failure.
 */
public abstract class RegisterPushCallBack {
    public abstract void onFail(int code, String msg);
}
