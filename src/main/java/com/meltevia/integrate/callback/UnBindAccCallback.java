/*
 * Abstract listener: success carries a BindAccResult; failure carries the account type, an error
 * code and a message.
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.BindAccResult;

/**
 * Account unbinding outcome.
 */
public abstract class UnBindAccCallback {
    public abstract void unBindSuccess(BindAccResult result);
    public abstract void unBindFail(int type, int code, String msg);
}
