package com.meltevia.integrate.callback;

/**
 * Whether account deletion is available.
 */
public abstract class GameDeleteAccountCheckCallBack {
    public abstract void checkDeleteAccountResult(int code, String msg);
}
