/*
 * Lists the login methods LoginManager can request, each with a Chinese label and an even index.
 */
package com.renlara.sdk.function.account.login

enum class LoginType(val type: String, val index: Int) {

    /**
     * 手机号+验证码登录
     */
    TEL_PHONE("手机号+验证码登录", 0),
    Guest("游客登录", 2),

    ACCOUNT("账号登录", 4),

    TOKEN("Token自动登录", 6),

    SILENCE("静默登录", 8),

    WECHAT("微信登录", 10),

    DOUYIN("抖音登录", 12)
}
