package com.renlara.sdk.common.network;

/**
 * Answer of a request, delivered on the main thread.
 */
public abstract class RequestCallBack<T> {
    public abstract void onSuccess(T data);

    public abstract void onFailure(int code, String message);
}
