package com.meltevia.integrate.callback;

/**
 * Back key: 0 when the game handles it, 1 when the SDK does.
 */
public abstract class GameBackPressedCallBack {
    public abstract void backPressedCallback(int code);
}
