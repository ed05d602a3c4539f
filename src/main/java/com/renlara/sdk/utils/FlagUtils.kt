/*
 * Turns the string switches from SDK initialization, read from InitManager.initBean.publics, into
 * Booleans. "Open" checks need exactly "1" and "closed" checks need exactly "0". A missing bean, a
 * null flag or any other value leaves a feature neither opened nor closed by these checks. Nothing
 * is cached, so each call reads whatever InitManager holds at that moment.
 */
package com.renlara.sdk.utils

import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.function.init.InitManager

/**
 * 开关相关工具类
 */
internal object FlagUtils {
    /**
     * 是否开启了微信登录
     */
    fun isOpenWechatLogin(): Boolean {
        // Elvis binds tighter than &&, so this is true only when the flag is "1" and wechatAppId
        // is non-null and non-empty; a null initBean gives false.
        return ("1" == InitManager.initBean?.publics?.wechatLoginFlag) && InitManager.initBean?.publics?.wechatAppId?.isNotEmpty() ?: false
    }

    /**
     * 是否开启了抖音登录
     */
    fun isOpenDouyinLogin(): Boolean {
        // Same rule as WeChat: flag "1" plus a non-empty douyinAppId.
        return ("1" == InitManager.initBean?.publics?.douyinLoginFlag) && InitManager.initBean?.publics?.douyinAppId?.isNotEmpty() ?: false
    }

    /**
     * 是否关闭自定义账号登录
     */
    fun isClosedCustomAccountLogin(): Boolean {
        return "0" == InitManager.initBean?.publics?.selfLoginDisplayFlag
    }

    /**
     * 是否关闭游客登录
     */
    fun isClosedGuestLogin(): Boolean {
        //游客登录和闪断登录互斥
        return if (!isOpenSilenceLogin()) {
            "0" == InitManager.initBean?.publics?.visitorDisplayFlag
        } else {
            // When silence login is on, guest login is never reported closed, whatever
            // visitorDisplayFlag says.
            false
        }
    }

    /**
     * 是否开启一键登录
     */
    fun isOpenOneClickLogin(): Boolean {
        return "1" == InitManager.initBean?.publics?.oneClickLoginFlag
    }

    /**
     * 是否开启了闪断登录
     */
    fun isOpenSilenceLogin(): Boolean {
        return "1" == InitManager.initBean?.publics?.silenceLoginFlag
    }

    /**
     * 是否关闭自定义注册
     */
    fun isClosedCustomRegister(): Boolean {
        return "0" == InitManager.initBean?.publics?.selfRegisterDisplayFlag
    }

    /**
     * 是否关闭忘记密码
     */
    fun isClosedForgetPwd(): Boolean {
        return "0" == InitManager.initBean?.publics?.selfFindPasswordDisplayFlag
    }

    /**
     * 是否关闭实名认证
     */
    fun isClosedRealNameAuth(): Boolean {
        return "0" == InitManager.initBean?.publics?.certificationFlag
    }

    /**
     * 是否强制实名认证
     */
    fun isForceRealNameAuth(): Boolean {
        // Reads certificationSkipFlag, and "1" means real-name auth is forced; any other value,
        // including null, means not forced.
        return "1" == InitManager.initBean?.publics?.certificationSkipFlag
    }
    
    /**
     * 是否开启重置绑定
     */
    fun isOpenResetBind(): Boolean {
        return "1" == InitManager.initBean?.publics?.restBindContactFlag
    }
    
    /**
     * 是否开启应用列表上报
     */
    fun isOpenAppListReport(): Boolean {
        return "1" == InitManager.initBean?.publics?.appListReportFlag
    }

    /**
     * 是否关闭修改密码
     */
    fun isClosedChangePassword(): Boolean {
        return "0" == InitManager.initBean?.publics?.selfChangePasswordDisplayFlag
    }

    /**
     * 是否关闭安全设置
     */
    fun isClosedSafeSetting(): Boolean {
        return "0" == InitManager.initBean?.publics?.selfSafeSettingDisplayFlag
    }

    /**
     * 是否关闭充值记录
     */
    fun isClosedChargeHistory(): Boolean {
        return "0" == InitManager.initBean?.publics?.selfChargeHistoryDisplayFlag
    }

    /**
     * 是否支持手机号登录
     */
    fun isSupportPhoneLogin(): Boolean {
        // Uses initConfigBean, not initBean; if it is null the comparison is false, so phone login
        // is reported unsupported.
        return LoginType.TEL_PHONE == InitManager.initConfigBean?.defaultLoginType
    }
}
