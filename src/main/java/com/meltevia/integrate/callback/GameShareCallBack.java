/*
 * Share listener: start, success and cancel name the platform, while failure reports a code and
 * message.
 */
package com.meltevia.integrate.callback;

/**
 * Share progress and outcome.
 */
public abstract class GameShareCallBack {
    public abstract void onShareStart(String platform);
    public abstract void onShareSuccess(String platform);
    public abstract void onShareFail(int code, String msg);
    public abstract void onShareCancel(String platform);
}
