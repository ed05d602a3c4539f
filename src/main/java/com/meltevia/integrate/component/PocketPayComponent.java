/*
 * Lazily created singleton around the pay plugin, which init() builds once from component type 1
 * and casts to PocketPayAdapter. Each call forwards to the adapter. Without it, product queries
 * are dropped, and game-coin payments are reported as succeeded straight to the given callback.
 */
package com.meltevia.integrate.component;

import android.app.Activity;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.adapter.PocketPayAdapter;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.callback.GameCoinPaymentCallback;
import com.meltevia.integrate.helper.SDKHelper;

/**
 * Forwards pay calls to the pay plugin built in init(). Without a plugin a payment fails at once
 * and the params pass through unchanged.
 */
public class PocketPayComponent {
    private PocketPayAdapter payComponent;
    private boolean isPayComponentInit = false;
    private static PocketPayComponent instance;

    private PocketPayComponent() {
    }

    public static PocketPayComponent getInstance() {
        if (PocketPayComponent.instance == null) {
            PocketPayComponent.instance = new PocketPayComponent();
        }
        return PocketPayComponent.instance;
    }

    public void init() {
        // The flag is set before the factory call, so the plugin is fetched at most once, even
        // when the first attempt gave null.
        if (!this.isPayComponentInit) {
            this.isPayComponentInit = true;
            // A null result casts without error, but an object that is not a PocketPayAdapter
            // throws ClassCastException here.
            payComponent = (PocketPayAdapter) ComponentFactory.getInstance().initComponent(1);
        }
    }

    public void queryProductList(Activity activity) {
        if (payComponent == null) {
            return;
        }
        payComponent.queryProductList(activity);
    }

    public PayParams appendPayInfo(PayParams payParams) {
        if (payComponent == null) {
            return payParams;
        }
        return payComponent.appendPayInfo(payParams);
    }

    public void pay(Activity activity, PayParams payParams) {
        if (payComponent == null) {
            // The failure goes through SDKHelper with code 111101 and the same params object, so
            // the order it names travels back with the error.
            SDKHelper.payFail(payParams, 111101, "pay plugin is not configured");
            return;
        }
        payComponent.pay(activity, payParams);
    }

    public void onGameCoinPaymentSuccess(PayParams payParams, GameCoinPaymentCallback callback) {
        if (payComponent == null) {
            // With no plugin there is no channel-side step, so the callback succeeds synchronously
            // with the params it was given.
            callback.onSucceed(payParams);
            return;
        }
        payComponent.onGameCoinPaymentSuccess(payParams, callback);
    }
}
