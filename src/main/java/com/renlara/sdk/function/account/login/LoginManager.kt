/*
 * Runs the SDK's account login flow and keeps the signed-in user. Each entry point (login dialog,
 * automatic, silent) marks the flow as in progress and obtains a UserInfo through LoginFactory. It
 * then passes the result to handleUserResult, which runs real-name authentication and then the
 * anti-addiction check. After both pass, handleUserSuccess stores the user and notifies the game.
 * Failures end the flow through handleUserFailure, and a failed login result reopens the login
 * screen. currentState blocks overlapping logins, while loginState records whether a user is
 * signed in.
 */
package com.renlara.sdk.function.account.login

import android.app.Activity
import com.renlara.sdk.analysis.Road7ProcessEventHelper
import com.renlara.sdk.common.callback.InnerCallback
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.callback.ResultCallback
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.SpUtils
import com.renlara.sdk.config.ErrorCode
import com.renlara.sdk.data.config.Constants
import com.renlara.sdk.db.AccountDBManager
import com.renlara.sdk.function.account.bean.LoginParams
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.antiaddict.AntiAddictManager
import com.renlara.sdk.function.antiaddict.bean.AntiUserInfo
import com.renlara.sdk.function.antiaddict.callback.LoginCheckCallback
import com.renlara.sdk.function.auth.RealNameAuthManager
import com.renlara.sdk.function.submit.SubmitManager
import com.renlara.sdk.interfaces.LoginCallback
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.utils.DialogUtil
import com.renlara.sdk.utils.UserException
import com.renlara.sdk.utils.Toasts
import com.renlara.sdk.utils.Util
import com.renlara.sdk.function.init.InitManager

object LoginManager {

    /**
     * Replaced by each login entry point and reused when the login screen is reopened after a
     * failure.
     */
    private var loginCallback: LoginCallback? = null
    /**
     * True only after handleUserSuccess and reset by logout; it is separate from currentState,
     * which only tracks whether a flow is running.
     */
    private var loginState = false
    private var userInfo: UserInfo? = null

    /**
     * Computed once on first use; if InitManager.initConfigBean is still null at that moment,
     * TEL_PHONE is kept for the rest of the process even if the config arrives later.
     */
    private val defaultLoginType by lazy {
        val initConfigBean = InitManager.initConfigBean
        initConfigBean?.defaultLoginType ?: LoginType.TEL_PHONE
    }

    /**
     * Set to LoginIng when a flow starts and to Completed on success or failure; logout does not
     * reset it.
     */
    private var currentState: LoginState = LoginState.Initial

    fun showLogin(
        activity: Activity,
        loginType: LoginType?,
        lastUserInfo: UserInfo?,
        loginCallback: LoginCallback?
    ) {
        // Returns silently while a flow is in LoginIng, so the second caller's callback is never
        // stored and never called.
        if (checkDuplicateLogin()) return

        LogUtils.d("showLogin")
        this.loginCallback = loginCallback
        Road7ProcessEventHelper.trackProcessEvent(22000)
        setLoginState(LoginState.LoginIng)
        val dialogType = DialogType(DialogType.UIType.SHOW_LOGIN)
        // 选择登录类型
        val loginParams = LoginFactory.getLoginParams(loginType ?: defaultLoginType, lastUserInfo)
        dialogType.loginParams = loginParams
        // SDKActivity shows the login UI and hands its result back here, and the flow continues
        // with the real-name and anti-addiction checks.
        SDKActivity.jump(activity, dialogType) { loginResult ->
            handleUserResult(activity, loginResult!!)
        }
    }

    fun autoLogin(
        activity: Activity,
        lastUserInfo: UserInfo,
        isTokenLogin: Boolean,
        loginCallback: LoginCallback?
    ) {
        if (checkDuplicateLogin()) return

        LogUtils.d(if (isTokenLogin) "autoTokenLogin" else "autoAccountLogin")
        this.loginCallback = loginCallback
        Road7ProcessEventHelper.trackProcessEvent(22000)
        setLoginState(LoginState.LoginIng)
        val dialogType = DialogType(DialogType.UIType.LOGIN_PROGRESS)
        // Shows a progress screen instead of the login form; isTokenLogin true selects
        // LoginType.TOKEN, false selects LoginType.ACCOUNT.
        val loginParams = LoginFactory.getLoginParams(if (isTokenLogin) LoginType.TOKEN else LoginType.ACCOUNT, lastUserInfo)
        dialogType.loginParams = loginParams
        SDKActivity.jump(activity, dialogType) { loginResult ->
            handleUserResult(activity, loginResult!!)
        }
    }

    fun silentLogin(
        activity: Activity,
        lastUserInfo: UserInfo?,
        loginCallback: LoginCallback?
    ) {
        LogUtils.d("silenceLogin()")
        // Stored before the duplicate check, unlike the other entry points, so a call made while a
        // flow is running still replaces the running flow's callback.
        this.loginCallback = loginCallback
        if (checkDuplicateLogin()) return
        Road7ProcessEventHelper.trackProcessEvent(22000)
        setLoginState(LoginState.LoginIng)
        val loginParams = LoginFactory.getLoginParams(LoginType.SILENCE, lastUserInfo)
        // 同意弹窗 -> 登录请求
        if (checkUserAgreement()) {
            loginRequest(loginParams) { result ->
                handleUserResult(activity, result!!)
            }
        } else {
            // Without a stored agreement acceptance, the request is issued from the dialog's
            // callback instead of immediately.
            DialogUtil.openAgreementDialog(activity) {
                loginRequest(loginParams) { result ->
                    handleUserResult(activity, result!!)
                }
            }
        }
    }

    /**
     * Clears the two preference keys written by update and ends the anti-addiction session; this
     * method does not remove the account saved in AccountDBManager.
     */
    fun logout() {
        SpUtils.remove("allow_auto_login")
        SpUtils.remove("last_user_id")
        AntiAddictManager.exitGame()
        userInfo = null
        loginState = false
    }

    fun upgradeCompleted(oldUserInfo: UserInfo, newUserInfo: UserInfo) {
        loginCallback?.upgradeCompleted(oldUserInfo, newUserInfo)
        SubmitManager.onAccountUpgradeEvent(newUserInfo)
    }

    /**
     * Called from handleUserSuccess. A firstLogin of 1 is reported as a registration to the game
     * and SubmitManager before the user id and auto-login flag are persisted and the account is
     * saved.
     */
    fun update(data: UserInfo) {
        userInfo = data
        if(data.firstLogin == 1){
            loginCallback?.registerAccount(data.userId.toString())
            SubmitManager.onRegisterEvent(data)
        }
        SpUtils.putLong("last_user_id", data.userId)
        SpUtils.putBoolean("allow_auto_login", true)
        AccountDBManager.saveAccount(data)
    }

    fun getUserInfo(): UserInfo? = userInfo

    /**
     * Does nothing when no user is signed in; a passed check stores the age and verified status
     * 200, while a failed one only sets 201 and keeps the previous age.
     */
    fun updateUserAuthInfo(age: Int, authResult: Boolean) {
        if (userInfo == null) return
        if (authResult) {
            userInfo?.setAge(age)
            userInfo?.setVerified(200)
        } else {
            userInfo?.setVerified(201)
        }
        // 保存数据库
        AccountDBManager.saveAccount(userInfo!!)
    }

    fun updateUserTelephone(phoneNumber: String) {
        if (userInfo == null) return
        userInfo?.setTelephone(phoneNumber)
        // 保存数据库
        AccountDBManager.saveAccount(userInfo!!)
    }

    /**
     * Like updateUserTelephone, this changes only the in-memory user and its database copy, and it
     * is ignored when nobody is signed in.
     */
    fun updateUserPassword(password: String) {
        if (userInfo == null) return
        userInfo?.setPassword(password)
        // 保存数据库
        AccountDBManager.saveAccount(userInfo!!)
    }

    private fun setLoginState(loginState: LoginState) {
        this.currentState = loginState
    }

    fun isLogin(): Boolean {
        return loginState
    }

    /**
     * Adapts LoginFactory's InnerCallback to a single ResultCallback. Success wraps the UserInfo;
     * failure shows a toast and wraps the code with a non-null message, so callers check
     * result.data to tell the two apart.
     */
    fun loginRequest(
        loginParams: LoginParams,
        resultCallBack: ResultCallback<UserInfo>
    ) {
        val callback = object : InnerCallback<UserInfo> {
            override fun onSucceed(data: UserInfo) {
                LogUtils.d("loginRequest success---------userId:" + data.userId)
                resultCallBack.onComplete(Result(data))
            }

            override fun onFailed(code: Int, message: String?) {
                LogUtils.e("loginRequest fail----------code：$code,message:$message")
                val toastMsg = Util.getErrorMessage(code, message)
                Toasts.show(toastMsg)
                resultCallBack.onComplete(Result(code, message ?: ""))
            }
        }

        LoginFactory.login(loginParams, callback)
    }

    fun cancelTask() {
        LoginFactory.loginCancel()
    }

    /**
     * A result without data, or an exception thrown while starting the real-name check, is
     * recorded without telling the game, and the login screen is shown again with the default
     * type.
     */
    internal fun handleUserResult(activity: Activity, result: Result<UserInfo>) {
        if (result.data != null) {
            try {
                val userInfo = result.data
                checkRealNameAuth(activity, userInfo)
            } catch (e: Exception) {
                LogUtils.e("handleUserResult error:$e")
                // 回退登录
                handleUserFailure(e, false)
                // This reopens only because handleUserFailure has just set Completed; otherwise
                // checkDuplicateLogin would return true and showLogin would return at once.
                showLogin(activity, null, null, loginCallback)
            }
        } else {
            val code = result.code
            val message = result.message
            // 回退登录
            handleUserFailure(UserException(code, message), false)
            showLogin(activity, null, null, loginCallback)
        }
    }

    /**
     * Final step of a successful flow, reached from checkAntiAddict; update runs before
     * loginSuccess fires, so getUserInfo already returns the user inside the game's callback.
     */
    internal fun handleUserSuccess(userInfo: UserInfo) {
        LogUtils.d("登录成功：" + userInfo.userId)
        setLoginState(LoginState.Completed)
        loginState = true
        update(userInfo)
        Road7ProcessEventHelper.trackProcessEvent(27000)
        loginCallback?.loginSuccess(userInfo)
        SubmitManager.onLoginEvent(userInfo)
    }

    /**
     * isCallBackGame false hides the failure from the game, used when the login screen is shown
     * again. Only a UserException is tracked as an event; anything else reaches the game as code
     * -111111.
     */
    internal fun handleUserFailure(exception: Throwable?, isCallBackGame: Boolean) {
        // Runs first, whether or not the game is told, so a later entry point is not rejected as a
        // duplicate.
        setLoginState(LoginState.Completed)

        if (exception is UserException) {
            val e = exception
            LogUtils.d("登录失败：code" + e.code + ",message:" + e.message)
            val eventMap = Constants.getFailExtraMap(0x04, "登录失败：code" + e.code + ",message:" + e.message)
            Road7ProcessEventHelper.trackProcessEvent(27000, eventMap)
            if (isCallBackGame) {
                loginCallback?.loginFail(e.code, e.message)
            }
        } else {
            if (isCallBackGame) {
                loginCallback?.loginFail(ErrorCode.CODE_UN_KNOW, "登录失败：" + (exception?.message ?: "未知错误"))
            }
        }
    }

    /**
     * A failure here ends the flow and reports to the game. Success passes the UserInfo returned
     * by RealNameAuthManager, not the original argument, on to checkAntiAddict.
     */
    private fun checkRealNameAuth(activity: Activity, userInfo: UserInfo) {
        Road7ProcessEventHelper.trackProcessEvent(26000)
        val rAuthCallback = object : InnerCallback<UserInfo> {
            override fun onSucceed(data: UserInfo) {
                Road7ProcessEventHelper.trackProcessEvent(26500)
                checkAntiAddict(data)
            }

            override fun onFailed(code: Int, message: String?) {
                LogUtils.e("实名认证失败：$code,message:$message")
                val eventMap = Constants.getFailExtraMap(0x04, "实名认证失败：$code,message:$message")
                Road7ProcessEventHelper.trackProcessEvent(26500, eventMap)
                // Ends the login flow and tells the game, so later logins are not ignored.
                handleUserFailure(UserException(code, message ?: ""), true)
            }
        }
        RealNameAuthManager.checkRealNameAuth(activity, userInfo, rAuthCallback)
    }

    /**
     * Builds AntiUserInfo from gameUserId and age; allowLogin finishes the login, while
     * forbidLogin ends it and reports the given code to the game.
     */
    internal fun checkAntiAddict(userInfo: UserInfo) {
        Road7ProcessEventHelper.trackProcessEvent(26600)
        val antiUserInfo = AntiUserInfo(userInfo.gameUserId, userInfo.age)
        val checkCallback = object : LoginCheckCallback {
            override fun allowLogin() {
                Road7ProcessEventHelper.trackProcessEvent(26700)
                handleUserSuccess(userInfo)
            }

            override fun forbidLogin(code: Int, message: String?) {
                LogUtils.d("登录防成迷校验失败：code$code,message:$message")
                val eventMap = Constants.getFailExtraMap(0x04, "登录防成迷校验失败：$code,message:$message")
                Road7ProcessEventHelper.trackProcessEvent(26700, eventMap)
                handleUserFailure(UserException(code, message ?: ""), true)
            }
        }
        AntiAddictManager.loginCheck(antiUserInfo, checkCallback)
    }

    private fun checkDuplicateLogin(): Boolean {
        return currentState == LoginState.LoginIng
    }

    private fun checkUserAgreement(): Boolean {
        // A missing key counts as not accepted, which sends silentLogin through the agreement
        // dialog.
        return SpUtils.getBoolean("is_selected_user_agreement", false)
    }

}
