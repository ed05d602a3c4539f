/*
 * Resets a forgotten password. The mergeMap base gets the network operator, the game_id.properties
 * contents, the account, the new password, the telephone and the code, and is then signed and
 * posted to the password reset path.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.utils.ReadProperties

class ResetPasswordRequest(private val loginParams: LoginParams, dialog: Dialog) : CommonRequest<Any>(dialog) {
    override fun getParams(): MutableMap<String, Any?> {
        return mergeMap()!!.apply {
            this["isp"] = NetWorkUtils.getNetOperator()
            this["report"] = ReadProperties.getProperties("game_id.properties")
            this["userName"] = loginParams.account
            this["password"] = loginParams.pwd
            this["telephone"] = loginParams.telephone
            // A missing verifyBean or code becomes an empty string, so this entry is never null.
            this["verifyCode"] = loginParams.verifyBean?.verifyCode ?: ""
            sign(this)
        }
    }

    override fun getUrl() = "user-sdk/road7/user/forget/password/reset"

}
