/*
 * Moves an account's bound phone from an old number to a new one and proves both with codes:
 * verifyCodeInfo holds the new number and its code, and oldVerifyCodeInfo holds the old ones. The
 * map is built fresh rather than from mergeMap, then signed and posted to the reset bind telephone
 * path.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.widgets.VerifyCodeInfo
import java.util.HashMap

class ChangeBindingRequest(private val verifyCodeInfo: VerifyCodeInfo,
    private val oldVerifyCodeInfo: VerifyCodeInfo,
    private val userName :String,
    private val requestId:String,
    private val resultId:String,
    dialog: Dialog) : CommonRequest<Any>(dialog) {
    override fun getParams(): HashMap<String, Any?> {
        return HashMap<String,Any?>().apply {
            this["appId"] = InitManager.getAppId()
            this["packageId"] = InitManager.getPackageId()
            this["userName"] = userName
            this["newTelephone"] = verifyCodeInfo.phoneNumber
            this["code"] = verifyCodeInfo.verifyCode
            this["oldTelephone"] = oldVerifyCodeInfo.phoneNumber
            this["oldValidateCode"] = oldVerifyCodeInfo.verifyCode
            this["requestId"] = requestId
            // The resultId constructor value is sent under the key uuid, not resultId.
            this["uuid"] = resultId
            sign(this)
        }
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/reset/bind/telephone"
    }

}
