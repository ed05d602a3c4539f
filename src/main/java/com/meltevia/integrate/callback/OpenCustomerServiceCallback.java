package com.meltevia.integrate.callback;

/**
 * Customer service outcome; on success msg is the service address.
 */
public abstract class OpenCustomerServiceCallback {
    public abstract void openCustomerServiceBack(int type, int status, String msg);
}
