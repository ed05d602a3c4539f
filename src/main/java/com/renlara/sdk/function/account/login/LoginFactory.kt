/*
 * Builds the login parameters for each login type, sends the matching login request and reports
 * its outcome. getLoginParams fills a LoginParams from the type and an optional saved UserInfo.
 * login then records a start tracking event, picks a CommonRequest subclass by type and enqueues
 * it. On completion it records an end event, completes the returned UserInfo and hands it to the
 * InnerCallback. The request in flight is kept in one shared field of this singleton, so
 * loginCancel can cancel only the most recently built request.
 */
package com.renlara.sdk.function.account.login

import com.renlara.sdk.analysis.Road7ProcessEventHelper
import com.renlara.sdk.common.callback.InnerCallback
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.ActivityStackUtils
import com.renlara.sdk.common.util.CryptogramUtils
import com.renlara.sdk.common.util.DateUtils
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.ResourceUtils
import com.renlara.sdk.data.config.Constants
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.account.bean.AccountBean
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.bean.VerifyBean
import com.renlara.sdk.function.account.request.AccountLoginRequest
import com.renlara.sdk.function.account.request.RegisterLoginRequest
import com.renlara.sdk.function.account.request.SilenceLoginRequest
import com.renlara.sdk.function.account.request.TokenLoginRequest
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util

/**
 * 登录请求工厂方法
 *
 */
object LoginFactory {

    /**
     * Set each time a request is built and cleared by loginCancel, so a new login replaces the
     * reference to any earlier one.
     */
    private var request: CommonRequest<AccountBean>? = null


    /**
     * 获取登录参数
     */
    fun getLoginParams(loginType: LoginType, userInfo: UserInfo? = null): LoginParams {
        // Inside with, bare property assignments apply to the new LoginParams, and the return
        // inside it returns that object from the function.
        with(LoginParams(loginType)) {
            when (loginType) {
                LoginType.ACCOUNT -> {
                    accountType = 0
                    verifyBean = VerifyBean(0, "")
                    // Saved credentials are copied only when the stored account type matches; for
                    // example, a UserInfo with accountType 13 passed for ACCOUNT leaves account
                    // and password unset.
                    if (userInfo != null && userInfo.accountType == accountType) {
                        account = userInfo.userName
                        password = userInfo.password
                        pwd = userInfo.pwd
                    }
                }
                LoginType.SILENCE -> {
                    accountType = 13
                    verifyBean = VerifyBean(0, "")
                    if (userInfo != null && userInfo.accountType == accountType) {
                        account = userInfo.userName
                        // A null stored password is replaced by Util.genRandom(8), and pwd is the
                        // MD5 of whichever password was chosen, so on this branch pwd matches
                        // password.
                        password = userInfo.password ?: Util.genRandom(8)
                        pwd = CryptogramUtils.encryptMD5(password)
                    } else {
                        // With no matching saved user, the account is empty and a new random
                        // password is generated, so two calls give different passwords.
                        account = ""
                        password = Util.genRandom(8)
                        pwd = CryptogramUtils.encryptMD5(password)
                    }
                }
                LoginType.WECHAT -> {
                    accountType = 9
                    verifyBean = VerifyBean(0, "")
                }
                LoginType.DOUYIN -> {
                    accountType = 17
                    verifyBean = VerifyBean(0, "")
                }
                LoginType.TOKEN -> {
                    // TOKEN needs a UserInfo, and checkNotNull throws
                    // IllegalStateException("userInfo is null") without one; its fields are then
                    // copied whatever their account type.
                    checkNotNull(userInfo) { "userInfo is null" }
                    accountType = userInfo.accountType
                    isAgreement = userInfo.isAgreement
                    account = userInfo.userName
                    password = userInfo.password
                    pwd = userInfo.pwd
                    userType = userInfo.userType
                    telephone = userInfo.telephone
                    token = userInfo.sdkLoginToken
                    userId = userInfo.userId
                    verifyBean = VerifyBean(0, "")
                }
                LoginType.TEL_PHONE -> {
                    accountType = 12
                    // Only the telephone number is carried over from a matching saved user.
                    if (userInfo != null && userInfo.accountType == accountType) {
                        telephone = userInfo.telephone
                    }
                }
                LoginType.Guest -> {
                    accountType = 9999
                    verifyBean = VerifyBean(0, "")
                    // Same handling as SILENCE, matched against account type 9999.
                    if (userInfo != null && userInfo.accountType == accountType) {
                        account = userInfo.userName
                        this.password = userInfo.password ?: Util.genRandom(8)
                        pwd = CryptogramUtils.encryptMD5(password)
                    } else {
                        account = ""
                        password = Util.genRandom(8)
                        pwd = CryptogramUtils.encryptMD5(password)
                    }
                }
            }

            return this
        }
    }

    /**
     * Each path ends in innerCallback.onSucceed or onFailed, and for code 402 onFailed waits on
     * the dialog.
     */
    fun login(loginParams: LoginParams, innerCallback: InnerCallback<UserInfo>) {
        LogUtils.d("LoginParams:" + loginParams.loginType)
        loginParams.let {
            processNoteStart(it)
            request = getRequestFromLoginType(it)
            request?.enqueue(object : RequestCallBack<AccountBean>() {
                override fun onSuccess(data: AccountBean?) {
                    // A response without inner data is routed through onFailure with -111111 and
                    // the localized net_error_0 text. That way the toast, log and end event run
                    // exactly as for a network failure.
                    if (data != null && data.data != null) {
                        val userInfo = data.data
                        // The returned user is given the outer token, the login type, the current
                        // client time, and the password from the params with its MD5. A later
                        // getLoginParams call with this UserInfo reuses those values.
                        userInfo!!.token = data.token
                        userInfo.loginType = loginParams.loginType
                        userInfo.clientDate = DateUtils.getCurrentTimeFormat()
                        userInfo.password = loginParams.password
                        userInfo.pwd = CryptogramUtils.encryptMD5(loginParams.password)
                        processNoteEnd(it, Constants.getSuccessExtraMap())
                        innerCallback.onSucceed(userInfo)
                    } else {
                        onFailure(
                            -111111,
                            ResourceUtils.getString("net_error_0")
                        )
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    // Every failure shows a toast and logs the raw code and message before
                    // recording the end event with a failure map built from 4 and that text.
                    val errorMessage = Util.getErrorMessage(code, message)
                    Toasts.show(errorMessage)
                    LogUtils.e("登录失败---code:$code,message:$message")
                    processNoteEnd(it, Constants.getFailExtraMap(4, "code:$code,message:$message"))
                    // For code 402, onFailed is deferred until the cancel-account tips dialog on
                    // the top activity runs its lambda.
                    if (code == 402) {
                        val topActivity = ActivityStackUtils.getTopActivity()
                        DialogUtil.showCancelAccountTipsDialog(topActivity) {
                            innerCallback.onFailed(code, message)
                        }
                    } else {
                        innerCallback.onFailed(code, message)
                    }
                }
            })
        }
    }

    /**
     * 取消请求
     */
    fun loginCancel() {
        // 取消之前请求
        val current = request
        // The request is cancelled only if it has not been cancelled already; the field is cleared
        // either way, so a second call does nothing.
        if (current != null && !current.isCancel) {
            current.cancel()
        }
        request = null
    }

    /**
     * 根据loginType获取[CommonRequest]对象
     *
     * @param loginParams 登录参数
     */
    private fun getRequestFromLoginType(loginParams: LoginParams): CommonRequest<AccountBean> {
        val loginType = loginParams.loginType
        // Used as an expression, this when must cover every LoginType, so a new enum value fails
        // to compile until it is mapped here.
        val loginRequest: CommonRequest<AccountBean> = when (loginType) {
            LoginType.ACCOUNT -> {
                // With isRegister set, ACCOUNT uses the register-login request, the same class
                // WECHAT, DOUYIN, TEL_PHONE and Guest use.
                if (loginParams.isRegister) {
                    RegisterLoginRequest(loginParams)
                } else {
                    AccountLoginRequest(loginParams)
                }
            }
            LoginType.SILENCE -> {
                SilenceLoginRequest(loginParams)
            }
            LoginType.WECHAT, LoginType.DOUYIN, LoginType.TEL_PHONE, LoginType.Guest -> {
                RegisterLoginRequest(loginParams)
            }
            LoginType.TOKEN -> {
                TokenLoginRequest(loginParams)
            }
        }
        // The request is stored here so loginCancel can reach it even before login assigns the
        // same value.
        request = loginRequest
        return loginRequest
    }

    /**
     * Records a start event whose code depends on the type. processNoteEnd uses a different code
     * for the same type, so each login yields a start and end pair.
     */
    private fun processNoteStart(loginParams: LoginParams) {
        val loginType = loginParams.loginType
        when (loginType) {
            LoginType.ACCOUNT -> {
                Road7ProcessEventHelper.trackProcessEvent(25600)
            }
            LoginType.SILENCE -> {
                Road7ProcessEventHelper.trackProcessEvent(22300)
            }
            LoginType.WECHAT -> {
                Road7ProcessEventHelper.trackProcessEvent(22100)
            }
            LoginType.DOUYIN -> {
                Road7ProcessEventHelper.trackProcessEvent(22010)
            }
            LoginType.TOKEN -> {
                Road7ProcessEventHelper.trackProcessEvent(22600)
            }
            LoginType.TEL_PHONE -> {
                Road7ProcessEventHelper.trackProcessEvent(25000)
            }
            LoginType.Guest -> {
                Road7ProcessEventHelper.trackProcessEvent(25800)
            }
        }
    }

    /**
     * The map comes from login: the success map from Constants, or the failure map carrying the
     * code and message.
     */
    private fun processNoteEnd(loginParams: LoginParams, map: Map<String, Any>) {
        val loginType = loginParams.loginType
        when (loginType) {
            LoginType.ACCOUNT -> {
                Road7ProcessEventHelper.trackProcessEvent(25700, map)
            }
            LoginType.SILENCE -> {
                Road7ProcessEventHelper.trackProcessEvent(22400, map)
            }
            LoginType.WECHAT -> {
                Road7ProcessEventHelper.trackProcessEvent(22200, map)
            }
            LoginType.DOUYIN -> {
                Road7ProcessEventHelper.trackProcessEvent(22020, map)
            }
            LoginType.TOKEN -> {
                Road7ProcessEventHelper.trackProcessEvent(22800, map)
            }
            LoginType.TEL_PHONE -> {
                Road7ProcessEventHelper.trackProcessEvent(25200, map)
            }
            LoginType.Guest -> {
                Road7ProcessEventHelper.trackProcessEvent(25900, map)
            }
        }
    }
}
