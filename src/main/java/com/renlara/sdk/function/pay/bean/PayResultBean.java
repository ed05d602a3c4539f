package com.renlara.sdk.function.pay.bean;

import com.renlara.sdk.config.ErrorCode;

import java.io.Serializable;

/**
 * 支付结果。未走完支付时保持默认的取消状态，关闭支付弹窗即按取消回调
 */
public class PayResultBean implements Serializable {
    private int payStatus = 6; // 0 成功，5 失败，6 取消
    private double money;
    private String payChannel;
    private String currency;
    private String transactionId;
    private int code = ErrorCode.CODE_CANCEL;
    private String message;

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
