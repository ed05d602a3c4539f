package com.renlara.sdk.interfaces;

/**
 * 隐私协议结果回调
 */
public interface IPrivacyCallBack {
    void onPrivacyAgreed();

    void onPrivacyRefused();
}
