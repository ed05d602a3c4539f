package com.meltevia.integrate.callback;

/**
 * Outcome of saving a photo to the album.
 */
public abstract class SavePhotoCallBack {
    public abstract void savePhotoResult(boolean status, String path);
}
