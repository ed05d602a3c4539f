/*
 * Builds the parameter map for a token login. It adds user name, user id, token, carrier and the
 * game_id.properties report to the merged base map, signs it, and asks for custom result handling.
 */
package com.renlara.sdk.function.account.request

import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.utils.ReadProperties

class TokenLoginRequest(private val loginParams: LoginParams) :
    CommonRequest<AccountBean>(null) {

    override fun getParams(): Map<String, Any> {
        val params = mergeMap()!!
        params["userName"] = loginParams.account
        params["userId"] = loginParams.userId
        // A missing token is sent as an empty string rather than leaving the key out.
        params["sdkLoginToken"] = loginParams.token ?: ""
        params["isp"] = NetWorkUtils.getNetOperator()
        params["report"] = ReadProperties.getProperties("game_id.properties")
        sign(params)
        return params
    }

    override fun getUrl(): String = "user-sdk/road7/user/token/login"

    override fun isCustomResult(): Boolean = true
}
