/*
 * Builds the parameter map for a silent register/login call from the stored login parameters. It
 * adds credentials, account type, verification fields, carrier and a report value from
 * game_id.properties to the merged base map, then signs the map. It also asks for custom result
 * handling.
 */
package com.renlara.sdk.function.account.request

import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.utils.ReadProperties

class SilenceLoginRequest(private val loginParams: LoginParams) :
    CommonRequest<AccountBean>(null) {

    override fun getParams(): Map<String, Any> {
        val params = mergeMap()!!
        params["userName"] = loginParams.account
        params["password"] = loginParams.pwd
        params["userChannel"] = 0
        params["accountType"] = loginParams.accountType
        // Without a verification bean, verifyType falls back to 0 and verifyCode to an empty
        // string, so both keys are always sent.
        params["verifyType"] = loginParams.verifyBean?.verifyType ?: 0
        params["verifyCode"] = loginParams.verifyBean?.verifyCode ?: ""
        params["isp"] = NetWorkUtils.getNetOperator()
        params["report"] = ReadProperties.getProperties("game_id.properties")
        // Signing runs only after every entry is set, so a key added after this call would not be
        // seen by sign.
        sign(params)
        return params
    }

    override fun getUrl(): String = "user-sdk/road7/user/silence/register"

    override fun isCustomResult(): Boolean = true
}
