/*
 * A pay provider: starts a pay from the order map and reports through the listener.
 */
package com.renlara.pay.channel;

import android.app.Activity;

import com.renlara.pay.OnPayListener;

import java.util.Map;

/**
 * 支付渠道
 */
public interface IPayChannel {
    void pay(Activity activity, Map<String, Object> mapInfo, OnPayListener listener);
}
