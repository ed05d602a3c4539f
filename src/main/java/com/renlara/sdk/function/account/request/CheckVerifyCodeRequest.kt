/*
 * Checks an SMS code in the forgot-password flow by sending the appId, telephone, user name and
 * code in a fresh signed map to the smsCheck path.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.InitManager
import java.util.HashMap

/**
 * The first two parameters are both Strings, verifyCode then userName, so passing them in swapped
 * order still compiles.
 */
class CheckVerifyCodeRequest(
    private val verifyCode: String,
    private val userName: String, private val telephone: String, dialog: Dialog
) : CommonRequest<Any>(dialog) {

    override fun getParams(): HashMap<String, Any?> {
        return HashMap<String, Any?>().apply {
            this["appId"] = InitManager.getAppId()
            this["telephone"] = telephone
            this["userName"] = userName
            this["verifyCode"] = verifyCode
            sign(this)
        }
    }

    override fun getUrl()="user-sdk/road7/user/forget/password/smsCheck"

}
