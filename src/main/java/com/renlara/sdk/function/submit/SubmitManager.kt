package com.renlara.sdk.function.submit

import com.renlara.sdk.common.Road7CommonLib
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.submit.bean.GameEventCode
import com.renlara.sdk.function.submit.bean.GameRoleBean
import com.renlara.sdk.function.submit.request.AppInfoRequest
import com.renlara.sdk.function.submit.request.SubmitRoleRequest
import com.renlara.sdk.utils.FlagUtils
import org.json.JSONArray

/**
 * 游戏事件与 SDK 事件（注册、登录、充值、账号升级）上报；结果只记日志
 */
object SubmitManager {

    fun submit(code: Int, userInfo: UserInfo?, gameRoleBean: GameRoleBean?, exInfo: String?) {
        SubmitRoleRequest(code, userInfo, gameRoleBean, exInfo).enqueue(object : RequestCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                LogUtils.d("submit $code success")
            }

            override fun onFailure(code: Int, message: String?) {
                LogUtils.e("submit fail---code:$code,message:$message")
            }
        })
    }

    /**
     * 初始化后按开关上报已安装应用的包名
     */
    fun submitAppInfo(userId: String) {
        if (!FlagUtils.isOpenAppListReport()) return
        val packages = Road7CommonLib.getContext().packageManager.getInstalledPackages(0)
        val appInfo = JSONArray(packages.map { it.packageName }).toString()
        AppInfoRequest(userId, appInfo).enqueue(object : RequestCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                LogUtils.d("submitAppInfo success")
            }

            override fun onFailure(code: Int, message: String?) {
                LogUtils.e("submitAppInfo fail---code:$code,message:$message")
            }
        })
    }

    fun onLoginEvent(userInfo: UserInfo) {
        submit(GameEventCode.SDK_EVENT_LOGIN, userInfo, null, null)
    }

    fun onRegisterEvent(userInfo: UserInfo) {
        submit(GameEventCode.SDK_EVENT_REGISTER, userInfo, null, null)
    }

    fun onAccountUpgradeEvent(userInfo: UserInfo) {
        submit(GameEventCode.SDK_EVENT_ACCOUNT_UPGRADE, userInfo, null, null)
    }

    fun onPayEvent(gameRoleBean: GameRoleBean?) {
        submit(GameEventCode.SDK_EVENT_PAY, AccountManager.getLoginInfo(), gameRoleBean, null)
    }
}
