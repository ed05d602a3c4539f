package com.renlara.sdk.widgets

/**
 * 账号类型
 */
enum class AccountType {
    /**
     * 登录
     */
    LOGIN,

    /**
     * 注册
     */
    REGISTER,
}
