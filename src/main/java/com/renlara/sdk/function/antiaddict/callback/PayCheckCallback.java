/*
 * Receives the payment check verdict: allowPay, or forbidPay with a code.
 */
package com.renlara.sdk.function.antiaddict.callback;

public interface PayCheckCallback {

    /*
     * 防沉迷支付通过
     * */
    void allowPay();

    /**
     * 禁止防沉迷支付通过
     */
    void forbidPay(int code, String msg);

}
