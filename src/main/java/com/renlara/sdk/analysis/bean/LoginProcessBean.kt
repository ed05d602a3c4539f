/*
 * Holds the login funnel steps as ProcessBean constants, each with an event key, a readable label
 * and a node number. The numbers run from 22000 for login start to 27000 for login end. This span
 * is the login range that Road7ProcessEventHelper routes to LoginProcessHelper. Within each login
 * method the numbers rise from ready, through input, to start and end, and every start sits below
 * its matching end (auth check 26300 before 26400, inside auth 26000 to 26500). The phone-code,
 * custom-account, guest, real-name and anti-addiction steps each sit in their own block of
 * hundreds.
 */
package com.renlara.sdk.analysis.bean

import com.renlara.sdk.data.bean.ProcessBean

/**
 * As a Kotlin object, the beans are built once, on first access, and the same instances are shared
 * by every caller. The numbers step unevenly: Douyin uses 22010 and 22020, WeChat uses 22100 and
 * 22200, and nothing lies between 22800 and 24400. A new step can therefore take a free number
 * inside its block without renumbering the others. Any new value must stay within 22000..27000.
 * Otherwise Road7ProcessEventHelper will not treat it as a login node, and will log an error
 * instead of sending it.
 */
object LoginProcessBean {
    /**
     * Road7 插件 登录漏斗编号 22000-27000
     */
    // 登录开始
    val PROCESS_ROAD7_LOGIN_START = ProcessBean("road7_login_start", "road7_登录_开始", 22000)
    // 抖音登录_开始
    val PROCESS_ROAD7_DOUYIN_LOGIN_START = ProcessBean("road7_douyin_login_start", "road7_抖音登录_开始", 22010)
    // 抖音登录_结束
    val PROCESS_ROAD7_DOUYIN_LOGIN_END = ProcessBean("road7_douyin_login_end", "road7_抖音登录_结束", 22020)
    // 微信_开始
    val PROCESS_ROAD7_WECHAT_LOGIN_START = ProcessBean("road7_wechat_login_start", "road7_微信登录_开始", 22100)
    // 微信_结束
    val PROCESS_ROAD7_WECHAT_LOGIN_END = ProcessBean("road7_wechat_login_end", "road7_微信登录_结束", 22200)
    // 静默登录_开始
    val PROCESS_ROAD7_SILENT_LOGIN_START = ProcessBean("road7_silent_login_start", "road7_静默登录_开始", 22300)
    // 静默登录_结束
    val PROCESS_ROAD7_SILENT_LOGIN_END = ProcessBean("road7_silent_login_end", "road7_静默登录_结束", 22400)
    // 自动登录_开始
    val PROCESS_ROAD7_AUTO_LOGIN_START = ProcessBean("road7_autologin_start", "road7_自动登录_开始", 22600)
    // 自动登录_结束
    val PROCESS_ROAD7_AUTO_LOGIN_END = ProcessBean("road7_autologin_end", "road7_自动登录_结束", 22800)
    // 手机验证码登录_就绪
    val PROCESS_ROAD7_PHONE_LOGIN_READY = ProcessBean("road7_captcha_login_ready", "road7_手机号验证码登录_就绪", 24400)
    // 手机验证码登录_手机号_输入
    val PROCESS_ROAD7_PHONE_LOGIN_PHONE_ENTER = ProcessBean("road7_captcha_login_phone_enter", "road7_手机号验证码登录_手机号_输入", 24500)
    // 手机验证码登录_获取验证码_开始
    val PROCESS_ROAD7_PHONE_LOGIN_GET_CAPTCHA_START = ProcessBean("road7_captcha_login_get_captcha_start", "road7_手机号验证码登录_获取验证码_开始", 24600)
    // 手机验证码登录_获取验证码_结束
    val PROCESS_ROAD7_PHONE_LOGIN_GET_CAPTCHA_END = ProcessBean("road7_captcha_login_get_captcha_end", "road7_手机号验证码登录_获取验证码_结束", 24800)
    // 手机验证码登录_验证码_输入
    val PROCESS_ROAD7_PHONE_LOGIN_CAPTCHA_ENTER = ProcessBean("road7_captcha_login_captcha_enter", "road7_手机号验证码登录_验证码_输入", 24900)
    // 手机验证码登录_开始
    val PROCESS_ROAD7_PHONE_LOGIN_START = ProcessBean("road7_captcha_login_start", "road7_手机号验证码登录_开始", 25000)
    // 手机验证码登录_结束
    val PROCESS_ROAD7_PHONE_LOGIN_END = ProcessBean("road7_captcha_login_end", "road7_手机号验证码登录_结束", 25200)
    // 自定义账号登录_就绪
    val PROCESS_ROAD7_CUSTOM_LOGIN_READY = ProcessBean("road7_customlogin_ready", "road7_自定义账号登录_就绪", 25300)
    // 自定义账号登录_账号_输入
    val PROCESS_ROAD7_CUSTOM_LOGIN_ACCOUNT_ENTER = ProcessBean("road7_customlogin_account_enter", "road7_自定义账号登录_账号_输入", 25400)
    // 自定义账号登录_密码_输入
    val PROCESS_ROAD7_CUSTOM_LOGIN_PASSWORD_ENTER = ProcessBean("road7_customlogin_password_enter", "road7_自定义账号登录_密码_输入", 25500)
    // 自定义账号登录_开始
    val PROCESS_ROAD7_CUSTOM_LOGIN_START = ProcessBean("road7_customlogin_start", "road7_自定义账号登录_开始", 25600)
    // 自定义账号登录_结束
    val PROCESS_ROAD7_CUSTOM_LOGIN_END = ProcessBean("road7_customlogin_end", "road7_自定义账号登录_结束", 25700)
    // 游客登录_开始
    val PROCESS_ROAD7_GUEST_LOGIN_START = ProcessBean("road7_guestlogin_start", "road7_游客登录_开始", 25800)
    // 游客登录_结束
    val PROCESS_ROAD7_GUEST_LOGIN_END = ProcessBean("road7_guestlogin_end", "road7_游客登录_结束", 25900)
    // 实名认证_开始
    val PROCESS_ROAD7_AUTH_START = ProcessBean("road7_authentication_start", "road7_实名认证_开始", 26000)
    // 实名认证_姓名_输入
    val PROCESS_ROAD7_AUTH_NAME_ENTER = ProcessBean("road7_authentication_name_enter", "road7_实名认证_姓名_输入", 26100)
    // 实名认证_身份证_输入
    val PROCESS_ROAD7_AUTH_ID_ENTER = ProcessBean("road7_authentication_id_enter", "road7_实名认证_身份证_输入", 26200)
    // 实名认证_认证开始
    val PROCESS_ROAD7_AUTH_CHECK_START = ProcessBean("road7_authentication_checkstart", "road7_实名认证_认证开始", 26300)
    // 实名认证_认证结果
    val PROCESS_ROAD7_AUTH_CHECK_END = ProcessBean("road7_authentication_checkend", "road7_实名认证_认证结果", 26400)
    // 实名认证_结束
    val PROCESS_ROAD7_AUTH_END = ProcessBean("road7_authentication_end", "road7_实名认证_结束", 26500)

    // 登录_防沉迷校验_开始
    val PROCESS_ROAD7_ANTI_ADDICT_START = ProcessBean("road7_login_anti_addict_start", "road7_登录_防成迷校验_开始", 26600)
    // 登录_防沉迷校验_结束
    val PROCESS_ROAD7_ANTI_ADDICT_END = ProcessBean("road7_login_anti_addict_end", "road7_登录_防成迷校验_结束", 26700)

    /**
     * 登录_结束
     */
    val PROCESS_ROAD7_LOGIN_END = ProcessBean("road7_login_end", "road7_登录_结束", 27000)


}
