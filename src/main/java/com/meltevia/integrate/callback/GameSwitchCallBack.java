package com.meltevia.integrate.callback;

/**
 * Account switch from the channel's UI.
 */
public abstract class GameSwitchCallBack {
    public abstract void doSwitch(boolean isNeedToLogin);
}
