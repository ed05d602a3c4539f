/*
 * Checks the code sent for resetting a bound phone and ties it to requestId. The map carries the
 * appId, packageId, user name, code and requestId, is signed, and returns a CheckCodeBean.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.CheckCodeBean
import com.renlara.sdk.function.init.InitManager
import java.util.HashMap

/**
 * Parameter order here is userName, verifyCode, requestId, unlike CheckVerifyCodeRequest, which
 * takes the code first.
 */
class CheckVerifyCodeRequest2(
    private val userName: String,
    private val verifyCode: String,
    private val requestId: String,
    dialog: Dialog
) : CommonRequest<CheckCodeBean>(dialog) {
    override fun getParams(): HashMap<String, Any?> {
        return HashMap<String, Any?>().apply {
            this["appId"] = InitManager.getAppId()
            this["packageId"] = InitManager.getPackageId()
            this["userName"] = userName
            this["code"] = verifyCode
            this["requestId"] = requestId
            sign(this)
        }
    }

    override fun getUrl() = "user-sdk/road7/user/telephone/bind/reset/code/check/v2"

}
