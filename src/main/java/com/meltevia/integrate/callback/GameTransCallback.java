/*
 * Abstract translation listener: a result object on success, or a code and message on failure.
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.TransResult;

/**
 * Translation outcome.
 */
public abstract class GameTransCallback {
    public abstract void transSuccess(TransResult result);
    public abstract void transFail(int code, String msg);
}
