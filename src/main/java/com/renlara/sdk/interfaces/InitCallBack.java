package com.renlara.sdk.interfaces;

/**
 * 初始化结果回调
 */
public interface InitCallBack {
    void initSucceed();

    void initFailed(int code, String message);
}
