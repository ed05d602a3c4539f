/*
 * Bind outcome for the game: the binding info on success, or type, code and message on failure.
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.BindInfoResult;

/**
 * Account binding outcome.
 */
public abstract class GameBindCallBack {
    public abstract void bindSuccess(BindInfoResult result);
    public abstract void bindFail(int type, int code, String msg);
}
