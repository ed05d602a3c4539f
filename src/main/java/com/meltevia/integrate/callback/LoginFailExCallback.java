package com.meltevia.integrate.callback;

/**
 * Login failure seen by the aggregation layer after the channel login.
 */
public interface LoginFailExCallback {
    void loginExFail(int code, String msg);
}
