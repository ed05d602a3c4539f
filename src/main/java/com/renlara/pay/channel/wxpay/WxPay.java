/*
 * WeChat app id as a shared mutable static, empty until assigned.
 */
package com.renlara.pay.channel.wxpay;

/**
 * 微信支付配置：APP_ID 在下单时取自订单信息
 */
public class WxPay {
    public static String APP_ID = "";
}
