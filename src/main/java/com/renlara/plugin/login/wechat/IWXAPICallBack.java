/*
 * Receives the outcome of a WeChat authorization as a code, an error or a cancel.
 */
package com.renlara.plugin.login.wechat;

public interface IWXAPICallBack {
    void onSuccess(String code);
    void onError(int errorCode, String errorMsg);
    void onCancel();
}
