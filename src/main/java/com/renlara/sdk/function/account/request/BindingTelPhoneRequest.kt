/*
 * Binds a phone number to the user with the given userId. A fresh map, not mergeMap, carries the
 * appId, the phone number and its verification code plus the fixed type and operatorType values;
 * it is signed and posted to the contact bind v2 path.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.widgets.VerifyCodeInfo
import java.util.HashMap

class BindingTelPhoneRequest(private val verifyCodeInfo: VerifyCodeInfo, private val userId:Long, dialog: Dialog) :
    CommonRequest<Any>(dialog) {


    override fun getParams(): HashMap<String, Any?> {
        return HashMap<String, Any?>().apply {
            this["appId"] = InitManager.getAppId()
            this["userId"] = userId
            this["contact"] = verifyCodeInfo.phoneNumber
            this["code"] = verifyCodeInfo.verifyCode
            this["type"] = 2
            this["operatorType"] = 0
            sign(this)
        }
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/contact/bind/v2"
    }


}
