package com.meltevia.integrate.callback;

/**
 * Client region query outcome.
 */
public abstract class GameQueryRegionCallback {
    public abstract void onComplete(int code, String region);
}
