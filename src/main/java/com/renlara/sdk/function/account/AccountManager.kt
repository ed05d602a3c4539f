/*
 * Entry point for login, logout, account switching and profile updates. Each login path reads the
 * latest account that has a login token from AccountDBManager and hands it to LoginManager, which
 * does the work. The account's userType and the stored flags decide between token login, silent
 * login and the full login screen. showLogin, logout, switching and the personal center are posted
 * to the UI thread.
 */
package com.renlara.sdk.function.account

import android.app.Activity
import com.renlara.sdk.common.util.SpUtils
import com.renlara.sdk.db.AccountDBManager
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.login.LoginManager
import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.interfaces.IOpenPersonalCenterCallBack
import com.renlara.sdk.interfaces.LoginCallback
import com.renlara.sdk.interfaces.LogoutCallBack
import com.renlara.sdk.interfaces.SwitchAccountCallBack
import com.renlara.sdk.ui.DialogType
import com.renlara.sdk.ui.activity.SDKActivity
import com.renlara.sdk.utils.FlagUtils

object AccountManager {
    /**
     * Replaced at the start of every login call with the newest stored account that has a token.
     */
    private var lastUserInfo: UserInfo? = null
   /** 完整登录流程 */
    fun showLogin(activity: Activity, loginType: LoginType?, loginCallback: LoginCallback?) {
        lastUserInfo = AccountDBManager.getLastLoggedInAccount()
        activity.runOnUiThread {
            LoginManager.showLogin(activity, loginType, lastUserInfo, loginCallback)
        }
    }

   /** 自动登录-先本地有无记住密码再远程token登录*/
    fun autoLogin(activity: Activity, isTokenLogin: Boolean, loginCallback: LoginCallback?) {
        lastUserInfo = AccountDBManager.getLastLoggedInAccount()
        // Token login runs only when the "allow_auto_login" preference is true and the last
        // account has userType 1. isTokenLogin is false for null, which keeps the !! below from
        // failing.
        if (SpUtils.getBoolean("allow_auto_login") && isTokenLogin(lastUserInfo)) {//从本地数据里判断是否开启自动登录
            LoginManager.autoLogin(activity, lastUserInfo!!, isTokenLogin, loginCallback)
        } else {
            LoginManager.showLogin(activity, null, lastUserInfo, loginCallback)
        }
    }

    /** 静默登录*/
    fun silentLogin(activity: Activity, loginCallback: LoginCallback?) {
        lastUserInfo = AccountDBManager.getLastLoggedInAccount()
        // Silent login runs when there is no stored account and the silence flag is on, or when
        // the last account has userType 2. Any other case opens the full login.
        if (isSilenceLogin(lastUserInfo)) {
            LoginManager.silentLogin(activity, lastUserInfo, loginCallback)
        } else {
            LoginManager.showLogin(activity, null, lastUserInfo, loginCallback)
        }
    }

    /**切换账号*/
    fun switchAccount(activity: Activity, switchAccountCallBack: SwitchAccountCallBack?) {
        activity.runOnUiThread {
            // This runnable is already on the UI thread, so logout's own runOnUiThread runs at
            // once and the session ends before doSwitch is called.
            logout(activity, null)
            switchAccountCallBack?.doSwitch()
        }
    }

    fun logout(activity: Activity, logoutCallBack: LogoutCallBack?) {
        activity.runOnUiThread {
            LoginManager.logout()
            logoutCallBack?.onLogout()
        }
    }

    fun personalCenter(activity: Activity, centerCallBack: IOpenPersonalCenterCallBack) {
        activity.runOnUiThread {
            SDKActivity.jump<Int>(
                activity,
                DialogType(DialogType.UIType.PERSONAL_CENTER)
            ) {
                // The result data is read as an Int, and a null value is reported as 0.
                centerCallBack.onSuccess(it.data as Int? ?: 0)
            }
        }
    }

    /**游客转正成功后回调*/
    fun upgradeCompleted(oldUserInfo: UserInfo?, newUserInfo: UserInfo?) {
        // The upgrade is passed on only when both accounts are given; otherwise it is dropped
        // without notice.
        if (oldUserInfo != null && newUserInfo != null) {
            LoginManager.upgradeCompleted(oldUserInfo, newUserInfo)
        }
    }

    fun update(userInfo: UserInfo) {
        LoginManager.update(userInfo)
    }

    fun updateUserAuthInfo(age: Int, authResult: Boolean) {
        LoginManager.updateUserAuthInfo(age, authResult)
    }

    fun updateUserTelephone(phoneNumber: String) {
        LoginManager.updateUserTelephone(phoneNumber)
    }

    fun updateUserPassword(password: String) {
        LoginManager.updateUserPassword(password)
    }

    fun isLogin(): Boolean {
        return LoginManager.isLogin()
    }

    fun getLoginInfo(): UserInfo? {
        return LoginManager.getUserInfo()
    }

    fun getUserId(): Long {
        // Returns -1 when no user is logged in.
        return getLoginInfo()?.userId ?: "-1".toLong()
    }

    /**是否静默登录*/
    private fun isSilenceLogin(lastUserInfo: UserInfo?): Boolean {
        return if (lastUserInfo == null) {
            FlagUtils.isOpenSilenceLogin()
        } else {
            lastUserInfo.userType == 2
        }
    }

  /**是否token登录*/
  private fun isTokenLogin(lastUserInfo: UserInfo?): Boolean {
      // Only userType 1 counts as a token account, and a missing account never does.
      return lastUserInfo != null && 1 == lastUserInfo.userType
  }

}
