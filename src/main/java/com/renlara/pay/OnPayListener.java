/*
 * Callbacks a pay channel uses to report a pay's start and outcome.
 */
package com.renlara.pay;

/**
 * 支付结果回调
 */
public interface OnPayListener {
    void onStartPay();

    void onPaySuccess();

    void onPayCancel();

    void onPayFail(int code, String message);
}
