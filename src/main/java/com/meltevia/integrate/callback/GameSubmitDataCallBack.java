/*
 * Data submission listener with separate success, failure and cancel notices, none of which carry
 * data.
 */
package com.meltevia.integrate.callback;

/**
 * Extra data submission outcome.
 */
public abstract class GameSubmitDataCallBack {
    public abstract void submitDataSuccess();
    public abstract void submitDataFail();
    public abstract void submitDataCancel();
}
