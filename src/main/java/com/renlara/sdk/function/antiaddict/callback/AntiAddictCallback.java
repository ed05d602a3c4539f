/*
 * Receives the forced-offline event raised when an in-game recheck blocks play.
 */
package com.renlara.sdk.function.antiaddict.callback;

public interface AntiAddictCallback {

    // 游戏中防沉迷退出事件
    void offLine(int code, String msg);

}
