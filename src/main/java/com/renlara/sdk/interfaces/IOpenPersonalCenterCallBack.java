package com.renlara.sdk.interfaces;

/**
 * 个人中心关闭回调
 */
public interface IOpenPersonalCenterCallBack {
    void onSuccess(int code);
}
