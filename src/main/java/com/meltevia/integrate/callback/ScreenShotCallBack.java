package com.meltevia.integrate.callback;

/**
 * Path of a screenshot the user just took.
 */
public abstract class ScreenShotCallBack {
    public abstract void getScreenShotPath(String path);
}
