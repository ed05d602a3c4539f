/*
 * Asks the server to send a verification code to phoneNumber, with validateType picking the
 * purpose; the companion constants name the known values. The signed map is built fresh and also
 * carries the appId, the user name, a fixed type of 2 and the device locale.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.InitManager
import java.util.HashMap
import java.util.Locale

/**
 * 发送验证码
 **/
class SendVerifyCodeRequest(dialog: Dialog, private val validateType: Int, private val phoneNumber: String, private val userName: String) : CommonRequest<Any>(dialog) {

    override fun getParams(): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            this["appId"] = InitManager.getAppId()
            this["userName"] = userName
            this["key"] = phoneNumber
            this["contact"] = phoneNumber
            this["validateType"] = validateType
            this["type"] = 2
            // Joins language and country with a dash: a zh_CN locale gives zh-CN, while a locale
            // with no country, such as plain en, gives en-.
            this["language"] = Locale.getDefault().language + "-" + Locale.getDefault().country
            sign(this)
        }
    }

    override fun getUrl() = "user-sdk/road7/user/validatecode/get"

    companion object {
        /**
         * 验证码的类型
         * 3 账号绑定
         * 4 修改密码
         * 6 换绑
         * 8 快速登陆
         * 9 绑定登陆
         * 10 绑定注册
         * 11 重置密码
         * **/
        const val VALIDATE_TYPE_ACCOUNT_BINGED = 3
        const val VALIDATE_TYPE_CHANGE_PASSWORD = 4
        const val VALIDATE_TYPE_CHANGE_BINGED = 6
        const val VALIDATE_TYPE_QUICK_LOGIN = 8
        const val VALIDATE_TYPE_BIND_LOGIN = 9
        const val VALIDATE_TYPE_BIND_REGISTER = 10
        const val VALIDATE_TYPE_RESET_PASSWORD = 11
    }

}
