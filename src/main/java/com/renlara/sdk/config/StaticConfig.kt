/*
 * Holds fixed values shared across the code: scheme strings, a source id, input lengths, debounce
 * and delay durations, a retry interval and two server error codes that need a dialog.
 */
package com.renlara.sdk.config

object StaticConfig {
    const val HTTP = "http"
    const val HTTPS = "https"
    const val SOURCE_ANDROID = 1

    /** 支付防重复点击间隔时间 */
    const val PAY_DEBOUNCE_INTERVAL_MS = 3000L

    /** 手机号长度 */
    const val PHONE_NUMBER_LENGTH = 11

    /** 验证码长度 */
    const val VERIFICATION_CODE_LENGTH = 6

    /** loading显示时间 */
    const val LOADING_SHOW_TIME = 2500L

    /** 窗口切换间隔时间 */
    const val WINDOW_SWITCH_DELAY_MS = 500L

    /**
     * 接口错误 code：内容包含违法信息必须加弹框提示
     */
    const val ERROR_DIALOG_TIPS_CODE_140 = 140

    /**
     * 接口错误 code 为 402=被封禁必须加弹框提示
     */
    const val ERROR_DIALOG_TIPS_CODE_402 = 402

    /**
     * 重试间隔
     */
    const val RETRY_INTERVAL = 20
}
