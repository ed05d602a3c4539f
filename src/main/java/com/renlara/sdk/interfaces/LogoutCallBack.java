package com.renlara.sdk.interfaces;

/**
 * 退出登录回调
 */
public interface LogoutCallBack {
    void onLogout();
}
