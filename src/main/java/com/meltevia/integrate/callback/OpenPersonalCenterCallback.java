/*
 * Single abstract hook receiving a result code and a message.
 */
package com.meltevia.integrate.callback;

/**
 * Personal center outcome.
 */
public abstract class OpenPersonalCenterCallback {
    public abstract void openPersonalCenterBack(int code, String msg);
}
