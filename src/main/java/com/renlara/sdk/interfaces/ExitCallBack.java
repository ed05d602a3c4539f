package com.renlara.sdk.interfaces;

/**
 * 退出游戏回调，true 为确认退出
 */
public interface ExitCallBack {
    void onExit(boolean exit);
}
