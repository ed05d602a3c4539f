/*
 * Banner ad listener for load failure with a message, load success, and display.
 */
package com.meltevia.integrate.callback;

/**
 * Banner ad events.
 */
public abstract class BannerAdCallback {
    public abstract void onAdLoadFail(String msg);
    public abstract void onAdLoaded();
    public abstract void onAdShow();
}
