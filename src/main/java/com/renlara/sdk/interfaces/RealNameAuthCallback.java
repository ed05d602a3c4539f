package com.renlara.sdk.interfaces;

/**
 * 实名认证结果回调
 */
public interface RealNameAuthCallback {
    void finish(int age);

    void fail(int code, String message);
}
