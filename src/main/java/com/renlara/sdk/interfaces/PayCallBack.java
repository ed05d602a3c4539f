package com.renlara.sdk.interfaces;

import com.renlara.sdk.function.pay.bean.PayResultBean;

/**
 * 支付结果回调
 */
public interface PayCallBack {
    void initCheckOrderSuccess(PayResultBean payResultBean);

    void paySuccess(PayResultBean payResultBean);

    void payFail(int code, String message);

    void payCancel();
}
