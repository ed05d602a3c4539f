/*
 * Sets a new password for userInfo's account. A fresh signed map carries the appId, the device
 * number and device info from DeviceUtils, the verification code from userInfo.verifyBean, and the
 * user name, password and telephone; it goes to the password setting path.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.common.util.DeviceUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.init.InitManager
import java.util.HashMap

class ChangePasswordRequest(
    private val userInfo: UserInfo,
    dialog: Dialog
) : CommonRequest<Any>(dialog) {

    override fun getParams(): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            this["appId"] = InitManager.getAppId()
            this["deviceNo"] = DeviceUtils.getDeviceNo()
            this["device"] = DeviceUtils.getDeviceInfo()
            this["verifyCode"] = userInfo.verifyBean.verifyCode
            this["userName"] = userInfo.userName
            this["password"] = userInfo.pwd
            this["telephone"] = userInfo.telephone
            sign(this)
        }
    }

    override fun getUrl()= "user-sdk/road7/user/password/setting"
}
