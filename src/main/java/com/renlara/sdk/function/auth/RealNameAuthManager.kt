/*
 * Drives real-name verification for the SDK. openVerify wraps checkRealNameAuth, which passes
 * users already marked verified or when a flag reports the check closed. Otherwise it opens the
 * auth dialog in SDKActivity and writes the returned age and status back onto the UserInfo.
 * realNameAuth submits name and ID number and reacts to result codes with toasts or an error
 * dialog. onEvent sends enter/exit reports keyed by a session id that stays fixed for the object's
 * lifetime.
 */
package com.renlara.sdk.function.auth

import android.app.Activity
import com.renlara.sdk.common.callback.InnerCallback
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.CryptogramUtils
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.auth.bean.AuthInfo
import com.renlara.sdk.function.auth.request.AuthReportRequest
import com.renlara.sdk.function.auth.request.RealNameAuthRequest
import com.renlara.sdk.interfaces.RealNameAuthCallback
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.ui.dialog.LoadingDialog
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.FlagUtils
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import kotlin.jvm.JvmStatic

/**
 * sdk本地化版本实名认证
 */
object RealNameAuthManager {

    // 本次session,用于安审上报的唯一标识
    private val sessionId: String = CryptogramUtils.encryptMD5(Util.genRandom(32))

    // 安审上报相关接口
    fun onEvent(userId: Long, actionType: Int) {
        // Success and failure are only logged, so callers of onEvent never learn the outcome.
        // actionType 1 is logged as entering the game and any other value as exiting.
        AuthReportRequest(sessionId, userId, actionType).enqueue(object : RequestCallBack<Any>() {

            override fun onSuccess(data: Any?) {
                LogUtils.d(if (actionType == 1) "进入游戏上报" else "退出游戏上报")
            }

            override fun onFailure(code: Int, message: String?) {
                LogUtils.e("code：$code,message:$message")
            }
        })
    }

    /**
     * 发起实名认证
     */
    fun openVerify(
        activity: Activity, userInfo: UserInfo?, realNameAuthCallback: RealNameAuthCallback
    ) {
        // A null user fails at once with code -1 and opens no UI.
        if (userInfo == null) {
            realNameAuthCallback.fail(-1, "登录信息为空！")
            return
        }

        checkRealNameAuth(activity, userInfo, object : InnerCallback<UserInfo> {

            override fun onSucceed(data: UserInfo) {
                realNameAuthCallback.finish(data.age)
            }

            override fun onFailed(code: Int, message: String?) {
                realNameAuthCallback.fail(code, message)
            }
        })
    }

    fun checkRealNameAuth(
        activity: Activity, userInfo: UserInfo, innerCallback: InnerCallback<UserInfo>
    ) {
        // Status 200 or 201 counts as already verified, so the user is returned unchanged and no
        // dialog is shown.
        if ((userInfo.verified == 200) || (userInfo.verified == 201) || FlagUtils.isClosedRealNameAuth()) {
            innerCallback.onSucceed(userInfo)

        } else {
            SDKActivity.jump<Int>(
                activity, DialogType(DialogType.UIType.AUTH).apply {
                    this.userName = userInfo.userName
                }) {
                // A null age means the dialog reported failure, and its code and message are
                // passed on.
                val age = it.data
                if (age != null) {
                    // Age 0 is stored as age 18 with status 201, and a positive age is stored
                    // as-is with status 200; for example, 25 gives age 25 and verified 200. A
                    // negative age leaves the user untouched but still reports success.
                    if (age == 0) {
                        userInfo.age = 18
                        userInfo.verified = 201

                    } else if (age > 0) {
                        userInfo.age = age
                        userInfo.verified = 200
                    }

                    LogUtils.d("实名认证成功")
                    innerCallback.onSucceed(userInfo)

                } else {
                    LogUtils.e("实名认证失败-----code：${it.code},message:${it.message}")
                    innerCallback.onFailed(it.code, "实名认证失败：${it.message ?: "未知错误"}")
                }
            }
        }
    }

    /**
     * 用户实名认证(内部实现弹框)
     * @userName : 用户账号
     * @name : 真实姓名
     * @identity : 身份证号
     * @callBack : 实名认证结果,0表示认证中
     */
    @JvmStatic
    fun realNameAuth(
        activity: Activity, userName: String, name: String, identity: String,
        callBack: InnerCallback<Int>
    ) {
        // The ID number is upper-cased before it is sent, and the request is given a loading
        // dialog bound to this activity.
        RealNameAuthRequest(
            userName, name, identity.uppercase(), LoadingDialog(activity)
        ).enqueue(object : RequestCallBack<AuthInfo>() {

            override fun onSuccess(data: AuthInfo) {
                Toasts.show(ResourceUtils.getStringId("verify_id_success"))
                callBack.onSucceed(data.age)
            }

            override fun onFailure(code: Int, message: String?) {
                // On 126 the failure callback waits until the tips dialog calls back. On 220 a
                // progress toast is shown and success is reported with 0. Every other code shows a
                // built message as a toast and passes it on.
                when (code) {
                    126 -> {
                        DialogUtil.showRealNameAuthErrorTipsDialog(activity) {
                            callBack.onFailed(code, message)
                        }
                    }
                    220 -> {
                        Toasts.show(ResourceUtils.getStringId("verify_id_progress"))
                        // 作为成功回调
                        callBack.onSucceed(0)
                    }
                    else -> {
                        val errMsg = getAuthFailMessage(code, message)
                        Toasts.show(errMsg)
                        callBack.onFailed(code, errMsg)
                    }
                }
            }
        })
    }

    private fun getAuthFailMessage(code: Int, message: String?): String {
        // Known codes add a fixed reason after the verify_id_fail prefix, and unknown codes add
        // the server message instead.
        val errMsg = ResourceUtils.getString("verify_id_fail") + when (code) {
            105 -> "用户不存在"
            103 -> "实名认证信息无效"
            501 -> "未返回年龄信息"
            502 -> "API KEY 错误"
            503 -> "MD5 校验错误"
            124 -> "认证失败。"
            146 -> "未成年用户暂不能进入游戏"
            else -> message
        }
        return errMsg
    }

}
