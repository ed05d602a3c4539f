package com.renlara.sdk.interfaces;

/**
 * 切换账号回调
 */
public interface SwitchAccountCallBack {
    void doSwitch();
}
