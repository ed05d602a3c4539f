package com.renlara.sdk.function.account.bean;

import java.io.Serializable;

/**
 * 登录、注册接口的完整返回：用户信息与 token
 */
public class AccountBean implements Serializable {
    private UserInfo data;
    private String token;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
