package com.meltevia.integrate.callback;

/**
 * Listener slot kept by SDKListenerManager; no event is defined for it yet.
 */
public abstract class BindAccCallBack {
}
