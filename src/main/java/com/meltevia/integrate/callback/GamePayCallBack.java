/*
 * Abstract receiver for payment outcomes: success, cancellation, or failure with two codes, a
 * message and an order id.
 */
package com.meltevia.integrate.callback;

public abstract class GamePayCallBack {
    public abstract void paySuccess(String successMsg);
    public abstract void payFail(int code, int subCode, String failMsg, String orderId);
    public abstract void payCancel(String cancelMsg);
}
