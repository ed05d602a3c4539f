package com.renlara.sdk.analysis.node

/**
 * 登录流程节点常量
 *
 * 流程区间：
 * - 22000: 通用流程
 * - 22010-22020: 抖音流程
 * - 22100-22200: 微信流程
 * - 22300-22400: 静默登录
 * - 22600-22800: 自动登录
 * - 24400-25200: 手机号登录
 * - 25300-25700: 自定义登录
 * - 25800-25900: 游客登录
 * - 26000-26500: 认证
 * - 26600-26700: 防沉迷
 * - 27000: 完成登录
 */
object LoginProcessNode {

    // ========== 通用流程 (22000) ==========
    
    /**
     * 登录开始
     */
    const val ROAD7_LOGIN_START = 22000

    // ========== 抖音流程 (22010-22020) ==========
    
    /**
     * 抖音登录开始
     */
    const val DOUYIN_LOGIN_START = 22010

    /**
     * 抖音登录结束
     */
    const val DOUYIN_LOGIN_END = 22020

    // ========== 微信流程 (22100-22200) ==========
    
    /**
     * 微信登录开始
     */
    const val WECHAT_LOGIN_START = 22100

    /**
     * 微信登录结束
     */
    const val WECHAT_LOGIN_END = 22200

    // ========== 静默登录 (22300-22400) ==========
    
    /**
     * 静默登录开始
     */
    const val SILENT_LOGIN_START = 22300

    /**
     * 静默登录结束
     */
    const val SILENT_LOGIN_END = 22400

    // ========== 自动登录 (22600-22800) ==========

    /**
     * 自动登录开始
     */
    const val AUTO_LOGIN_START = 22600

    /**
     * 自动登录结束
     */
    const val AUTO_LOGIN_END = 22800

    // ========== 手机号登录 (24400-25200) ==========
    
    /**
     * 手机号登录 - 输入页展示
     */
    const val PHONE_LOGIN_READY = 24400

    /**
     * 手机号登录 - 用户输入手机号完成
     */
    const val PHONE_LOGIN_PHONE_ENTER = 24500

    /**
     * 手机号登录 - 获取验证码开始
     */
    const val PHONE_LOGIN_GET_CAPTCHA_START = 24600

    /**
     * 手机号登录 - 获取验证码结束
     */
    const val PHONE_LOGIN_GET_CAPTCHA_END = 24800

    /**
     * 手机号登录 - 用户输入验证码完成
     */
    const val PHONE_LOGIN_CAPTCHA_ENTER = 24900

    /**
     * 接口登录开始
     */
    const val PHONE_LOGIN_START = 25000

    /**
     * 接口登录结束
     */
    const val PHONE_LOGIN_END = 25200

    // ========== 自定义登录 (25300-25700) ==========
    
    /**
     * 自定义登录 - 输入页展示
     */
    const val CUSTOM_LOGIN_READY = 25300

    /**
     * 自定义登录 - 用户输入账号完成
     */
    const val CUSTOM_LOGIN_ACCOUNT_ENTER = 25400

    /**
     * 自定义登录 - 用户输入密码完成
     */
    const val CUSTOM_LOGIN_PASSWORD_ENTER = 25500

    /**
     * 自定义接口登录开始
     */
    const val CUSTOM_LOGIN_START = 25600

    /**
     * 自定义接口登录结束
     */
    const val CUSTOM_LOGIN_END = 25700

    // ========== 游客登录 (25800-25900) ==========
    
    /**
     * 游客登录开始
     */
    const val GUEST_LOGIN_START = 25800

    /**
     * 游客登录结束
     */
    const val GUEST_LOGIN_END = 25900

    // ========== 认证 (26000-26500) ==========
    
    /**
     * 认证开始（包含姓名和身份证输入页面展示）
     */
    const val AUTH_START = 26000

    /**
     * 认证 - 用户输入姓名完成
     */
    const val AUTH_NAME_ENTER = 26100

    /**
     * 认证 - 用户输入身份证完成
     */
    const val AUTH_ID_ENTER = 26200

    /**
     * 认证接口开始
     */
    const val AUTH_CHECK_START = 26300

    /**
     * 认证接口结束
     */
    const val AUTH_CHECK_END = 26400

    /**
     * 认证结束
     */
    const val AUTH_END = 26500

    // ========== 防沉迷 (26600-26700) ==========
    
    /**
     * 防沉迷开始
     */
    const val ROAD7_LOGIN_ANTI_ADDICT_START = 26600

    /**
     * 防沉迷结束
     */
    const val ROAD7_LOGIN_ANTI_ADDICT_END = 26700

    // ========== 完成登录 (27000) ==========
    
    /**
     * 登录结束
     */
    const val ROAD7_LOGIN_END = 27000
}
