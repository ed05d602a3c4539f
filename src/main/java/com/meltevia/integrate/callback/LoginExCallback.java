package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.LoginResult;

/**
 * Login outcome of the aggregation layer, handed through the user plugin.
 */
public interface LoginExCallback extends LoginFailExCallback {
    void loginExSuccess(LoginResult loginResult);
}
