/*
 * onPay stores the chosen type in a shared static field and hands the order map and listener to
 * the matching channel singleton. initPay only logs the activity's class name, and setDebug
 * switches PayLog's debug output on or off.
 */
package com.renlara.pay;

import android.app.Activity;

import com.renlara.pay.channel.IPayChannel;
import com.renlara.pay.channel.alipay.AlipayPayChannel;
import com.renlara.pay.channel.wxpay.WechatPayChannel;

import java.util.Map;

/**
 * 支付入口：按支付方式把订单交给对应渠道
 */
public class PayAgent {

    /**
     * 当前支付方式，PaymentActivity 据此决定是否交给微信处理回调
     */
    public static PayType currentPayType;

    private static final PayAgent INSTANCE = new PayAgent();

    public static PayAgent getInstance() {
        return INSTANCE;
    }

    private PayAgent() {
    }

    public void setDebug(boolean debug) {
        PayLog.debug = debug;
    }

    public void initPay(Activity activity) {
        PayLog.d("initPay " + activity.getClass().getName());
    }

    public void onPay(PayType payType, Activity activity, Map<String, Object> mapInfo, OnPayListener listener) {
        // Set before the channel runs, so the value is already in place while the pay is under
        // way.
        currentPayType = payType;
        // Only WECHATPAY selects WeChat; ALIPAY and a null type both go to Alipay.
        IPayChannel channel = payType == PayType.WECHATPAY
                ? WechatPayChannel.getInstance() : AlipayPayChannel.getInstance();
        channel.pay(activity, mapInfo, listener);
    }
}
