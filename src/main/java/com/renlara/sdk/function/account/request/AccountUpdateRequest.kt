/*
 * Builds the signed request that upgrades a visitor account to a bound account on the visitor
 * upgrade path. The visitor's userName goes out as visitorUserName, while the phone number fills
 * both userName and telephone. getBindType turns the user type and the BindAccountType into the
 * bindType code.
 */
package com.renlara.sdk.function.account.request

import android.app.Dialog
import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.ui.content.fragmentcontent.accountupdate.BindAccountType
import com.renlara.sdk.utils.ReadProperties

class AccountUpdateRequest(private val userInfo: UserInfo, private val bindAccountType: BindAccountType, dialog: Dialog?) : CommonRequest<AccountBean>(dialog) {
    override fun getParams(): MutableMap<String, Any?> {
        return mergeMap()!!.apply {
            this["bindType"] = getBindType()
            //验证码类型
            this["verifyType"] = userInfo.verifyBean.verifyType
            this["verifyCode"] = userInfo.verifyBean.verifyCode
            //游客账号(升级操作)
            this["visitorUserName"] = userInfo.userName
            this["sdkLoginToken"] = userInfo.sdkLoginToken
            this["userId"] = userInfo.userId
            // The telephone is sent as the new account name, so userName and telephone always
            // carry the same value.
            this["userName"] = userInfo.telephone
            this["password"] = userInfo.pwd
            this["telephone"] = userInfo.telephone
            this["userChannel"] = 0
            this["isp"] = NetWorkUtils.getNetOperator()
            this["report"] = ReadProperties.getProperties("game_id.properties")
            sign(this)
        }

    }

    //按用户类型和绑定方式得出 bindType，其他用户类型为 -1
    private fun getBindType(): Int {
        // Example: userType 2 with a bind type other than REGISTER yields 3, userType 0 with
        // REGISTER yields 0, and userType 1 falls through to -1.
        return when (userInfo.userType) {
            0 -> {
                if (bindAccountType== BindAccountType.REGISTER) 0 else 1
            }
            2 -> {
                if (bindAccountType== BindAccountType.REGISTER) 2 else 3
            }
            else -> -1
        }
    }

    override fun getUrl(): String {
        return "user-sdk/road7/user/visitor/account/upgrade"
    }

    override fun isCustomResult(): Boolean {
        return true
    }
}
