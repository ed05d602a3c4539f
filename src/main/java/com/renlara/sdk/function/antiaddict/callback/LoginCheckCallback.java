/*
 * Receives the login check verdict: allowLogin, or forbidLogin with a code.
 */
package com.renlara.sdk.function.antiaddict.callback;

public interface LoginCheckCallback {

    /*
     * 防沉迷校验通过
     * */
    void allowLogin();

    /**
     * 禁止防沉迷校验通过
     */
    void forbidLogin(int code, String msg);

}
