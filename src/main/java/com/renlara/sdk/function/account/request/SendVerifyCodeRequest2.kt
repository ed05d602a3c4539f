/*
 * Requests a code for resetting the bound phone by sending the appId, packageId, user name,
 * telephone and requestId in a fresh signed map; CheckVerifyCodeRequest2 and ChangeBindingRequest
 * carry the same requestId key.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.InitManager
import java.util.HashMap

class SendVerifyCodeRequest2(private val userName: String, private val telephone: String, private val requestId: String, dialog: Dialog) : CommonRequest<Any>(dialog) {
    override fun getParams(): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            this["appId"] = InitManager.getAppId()
            this["packageId"] = InitManager.getPackageId()
            this["userName"] = userName
            this["telephone"] = telephone
            this["requestId"] = requestId
            sign(this)
        }
    }


    override fun getUrl(): String {
        return "user-sdk/road7/user/telephone/bind/reset/code/get/v2"
    }

}
