package com.renlara.sdk.interfaces;

import com.renlara.sdk.function.account.bean.UserInfo;

/**
 * 登录结果回调
 */
public interface LoginCallback {
    void registerAccount(String userId);

    void upgradeCompleted(UserInfo oldUserInfo, UserInfo newUserInfo);

    void loginSuccess(UserInfo userInfo);

    void loginFail(int code, String message);
}
