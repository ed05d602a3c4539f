/*
 * Callback with either a typed success value or a failure code and message.
 */
package com.renlara.sdk.common.callback;

public interface InnerCallback<T> {
    void onSucceed(T data);

    void onFailed(int code, String message);
}
