package com.meltevia.Plugin;

/**
 * Failure answer sent to Unity as JSON (gson): the type of the call, the error code and message,
 * and the order id for payments.
 */
public class FailCallBackResult {
    private int type;
    private int errorCode;
    private String errorMsg;
    private String orderId;

    public static FailCallBackResult toJsonString(int type, int errorCode, String errorMsg) {
        FailCallBackResult result = new FailCallBackResult();
        result.setType(type);
        result.setErrorCode(errorCode);
        result.setErrorMsg(errorMsg);
        return result;
    }

    public void setType(int type) { this.type = type; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
}
