/*
 * Account deletion outcome as a single code and message, used for both success and failure.
 */
package com.meltevia.integrate.callback;

/**
 * Account deletion outcome.
 */
public abstract class GameDeleteAccountCallBack {
    public abstract void deleteAccountResult(int code, String msg);
}
