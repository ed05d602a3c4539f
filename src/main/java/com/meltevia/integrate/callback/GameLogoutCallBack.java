/*
 * Logout completion notice that carries no data.
 */
package com.meltevia.integrate.callback;

/**
 * Logout finished.
 */
public abstract class GameLogoutCallBack {
    public abstract void logoutSuccessCallback();
}
