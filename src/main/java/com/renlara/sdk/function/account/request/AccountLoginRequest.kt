/*
 * Sends an account-and-password login. The mergeMap base map gets the account, password, network
 * operator and game_id.properties contents, is signed, and goes to the login path with an
 * AccountBean result.
 */
package com.renlara.sdk.function.account.request

import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.utils.ReadProperties

class AccountLoginRequest(private val loginParams: LoginParams) : CommonRequest<AccountBean>(null) {

    override fun getParams(): MutableMap<String, Any?> {
        // A null from mergeMap() throws a NullPointerException here through !!, before any field
        // is added.
        return mergeMap()!!.apply {
            this["userName"] = loginParams.account
            this["isp"] = NetWorkUtils.getNetOperator()
            this["report"] = ReadProperties.getProperties("game_id.properties")
            this["userName"] = loginParams.account
            this["password"] = loginParams.pwd
            sign(this)
        }
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/login"
    }

    override fun isCustomResult(): Boolean {
        return true
    }


}
