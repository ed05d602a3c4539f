package com.renlara.sdk.function.account.bean;

import java.io.Serializable;

/**
 * 验证码信息：验证类型与验证码
 */
public class VerifyBean implements Serializable {
    private int verifyType;
    private String verifyCode;

    public VerifyBean(int verifyType, String verifyCode) {
        this.verifyType = verifyType;
        this.verifyCode = verifyCode;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
