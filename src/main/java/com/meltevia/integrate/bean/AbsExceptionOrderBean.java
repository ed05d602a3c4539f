/*
 * Describes a failed or cancelled channel order that the aggregation layer's server should close.
 * The private constructor forces creation through the two factories, which fix the finish type.
 * getFailExceptionOrder uses "1" with the caller's reason, and getCancelExceptionOrder uses "2"
 * with the reason "cancel".
 */
package com.meltevia.integrate.bean;

/**
 * 渠道支付失败或取消后，通知聚合层服务器结束的订单
 */
public class AbsExceptionOrderBean {
    public static final String FINISH_TYPE_FAIL = "1";
    public static final String FINISH_TYPE_CANCEL = "2";

    private final String transactionId;
    private final String finishType;
    private final String reason;
    /**
     * Not set by either factory, so it is null right after creation.
     */
    private String exInfo;

    private AbsExceptionOrderBean(String transactionId, String finishType, String reason) {
        this.transactionId = transactionId;
        this.finishType = finishType;
        this.reason = reason;
    }

    public static AbsExceptionOrderBean getFailExceptionOrder(String transactionId, String reason) {
        return new AbsExceptionOrderBean(transactionId, FINISH_TYPE_FAIL, reason);
    }

    public static AbsExceptionOrderBean getCancelExceptionOrder(String transactionId) {
        return new AbsExceptionOrderBean(transactionId, FINISH_TYPE_CANCEL, "cancel");
    }

    public String getTransactionId() { return transactionId; }
    public String getFinishType() { return finishType; }
    public String getReason() { return reason; }
    public String getExInfo() { return exInfo; }
}
