package com.renlara.plugin.login.douyin;

/**
 * 授权结果监听器
 *
 */
public interface OnAuthResultListener {

    /**
     * 授权成功
     * @param authCode 授权码
     * @param state 授权状态
     * @param grantedPermissions 授权权限
     */
    void onAuthSuccess(String authCode, String state, String grantedPermissions);

    /**
     * 授权失败
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void onAuthFail(int errorCode, String errorMsg);

    /**
     * 取消授权
     */
    void onAuthCancel();

}
