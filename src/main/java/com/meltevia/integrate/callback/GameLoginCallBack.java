package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.LoginResult;

/**
 * Login outcome; the failure carries the login way and the error code.
 */
public abstract class GameLoginCallBack {
    public abstract void loginSuccess(LoginResult loginResult);
    public abstract void loginFail(int loginWay, int code, String msg);
}
