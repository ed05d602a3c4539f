/*
 * Checks a user name in the forgot-password flow. A fresh map with the appId, the DeviceUtils
 * device number and info, and the user name is signed and posted to the userCheck path, with a
 * CheckUserBean result type.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.common.util.DeviceUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.CheckUserBean
import com.renlara.sdk.function.init.InitManager
import java.util.HashMap

class CheckUserRequest(private val userName: String, dialog: Dialog) : CommonRequest<CheckUserBean>(dialog) {
    override fun getParams(): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            this["appId"] = InitManager.getAppId()
            this["deviceNo"] = DeviceUtils.getDeviceNo()
            this["device"] = DeviceUtils.getDeviceInfo()
            this["userName"] = userName
            sign(this)
        }
    }
    override fun getUrl()="user-sdk/road7/user/forget/password/userCheck"

}
