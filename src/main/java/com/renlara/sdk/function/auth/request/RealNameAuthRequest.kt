/*
 * Sends a real-name check with the user name, real name and ID number, and expects an AuthInfo
 * result. The dialog is passed to the base request. Unlike a merged base map, the parameters start
 * from an empty map with only the app and package IDs from InitManager, and are signed at the end.
 */
package com.renlara.sdk.function.auth.request

import android.app.Dialog

import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.auth.bean.AuthInfo
import com.renlara.sdk.function.init.InitManager

/**
 * 实名制认证
 */
class RealNameAuthRequest(
    /**
     * 用户名(用户ID)
     */
    private val userName: String,
    /**
     * 真实姓名
     */
    private val name: String,
    /**
     * 身份证号
     */
    private val identity: String,
    dialog: Dialog
) : CommonRequest<AuthInfo>(dialog) {

    override fun getParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        // InitManager returns an empty string for either ID when no config has been stored yet.
        params["appId"] = InitManager.getAppId()
        params["packageId"] = InitManager.getPackageId()
        params["userName"] = userName
        params["name"] = name
        params["idCard"] = identity
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/verified"
    }
}
