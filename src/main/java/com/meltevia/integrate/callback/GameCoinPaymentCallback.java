package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.PayParams;

/**
 * Outcome of the game-coin deduction after a channel payment.
 */
public abstract class GameCoinPaymentCallback {
    public abstract void onSucceed(PayParams payParams);
    public abstract void onFailed(int code, String msg);
}
