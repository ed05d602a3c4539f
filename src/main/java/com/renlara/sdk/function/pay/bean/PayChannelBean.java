package com.renlara.sdk.function.pay.bean;

import java.io.Serializable;

/**
 * 支付方式及其商品
 */
public class PayChannelBean implements Serializable {
    private String name;
    private String code;
    private String channel;
    private Product selectedProduct;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    /**
     * 支付方式下选中的商品
     */
    public static class Product implements Serializable {
        private String productDesc;
        private String amount;

        public String getProductDesc() {
            return productDesc;
        }

        public void setProductDesc(String productDesc) {
            this.productDesc = productDesc;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
