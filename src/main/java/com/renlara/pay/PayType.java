/*
 * The two pay methods PayAgent can route an order to.
 */
package com.renlara.pay;

/**
 * 支付方式
 */
public enum PayType {
    WECHATPAY,
    ALIPAY
}
