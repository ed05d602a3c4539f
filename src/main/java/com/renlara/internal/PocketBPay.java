/*
 * Hands every payment request from the integration layer, unchanged, to the PayHelper singleton,
 * which performs the checks and reports results.
 */
package com.renlara.internal;

import android.app.Activity;

import com.meltevia.integrate.adapter.PocketPayAdapter;
import com.meltevia.integrate.bean.PayParams;
import com.renlara.internal.helper.PayHelper;

/**
 * Pay 支付部分的实现
 */
public class PocketBPay extends PocketPayAdapter {

    @Override
    public void pay(Activity activity, final PayParams payParams) {
        PayHelper.getInstance().pay(activity, payParams);
    }
}
