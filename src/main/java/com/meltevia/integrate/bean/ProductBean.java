/*
 * Channel product with id, name, price and currency, all strings.
 */
package com.meltevia.integrate.bean;

/**
 * 渠道商品
 */
public class ProductBean {
    private String productId;
    private String productName;
    private String price;
    private String currency;
}
