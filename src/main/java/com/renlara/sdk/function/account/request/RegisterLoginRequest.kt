/*
 * Registers a new account and logs it in by posting a signed map built on mergeMap to the cn
 * register path, with an AccountBean result. The account, password, accountType and verification
 * fields are always set; loginType then decides whether a telephone number or a third-party token
 * is added.
 */
package com.renlara.sdk.function.account.request

import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.utils.ReadProperties

class RegisterLoginRequest(private val loginParams: LoginParams) : CommonRequest<AccountBean>(null) {
    override fun getParams(): MutableMap<String, Any?> {
        return mergeMap()!!.apply {
            //用户名称
            this["userName"] = loginParams.account
            //密码
            this["password"] = loginParams.pwd
            this["userChannel"] = 0
            //注册类型
            this["accountType"] = loginParams.accountType
            //验证码类型
            this["verifyType"] = loginParams.verifyBean?.verifyType
            this["verifyCode"] = loginParams.verifyBean?.verifyCode

            // Example: TEL_PHONE adds only telephone, WECHAT or DOUYIN add only thirdToken, and
            // any other type adds neither and just logs its type value.
            when (loginParams.loginType) {
                LoginType.TEL_PHONE -> {
                    //电話
                    this["telephone"] = loginParams.telephone
                }
                LoginType.WECHAT, LoginType.DOUYIN -> {
                    //token
                    this["thirdToken"] = loginParams.thirdToken
                }
                else -> {
                    LogUtils.d(loginParams.loginType.type)
                }
            }
            this["isp"] = NetWorkUtils.getNetOperator()
            this["report"] = ReadProperties.getProperties("game_id.properties")
            sign(this)
        }
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/cn/register"
    }

    override fun isCustomResult(): Boolean {
        return true
    }
}
