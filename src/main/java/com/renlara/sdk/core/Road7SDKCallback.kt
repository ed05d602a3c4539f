/*
 * An abstract adapter that joins the privacy, init, login, switch-account and logout callback
 * interfaces and gives each method an empty body, so a game overrides only the events it handles.
 * One instance is passed to Road7SDK.initSDK and then used for all of these events.
 */
package com.renlara.sdk.core

import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.interfaces.IPrivacyCallBack
import com.renlara.sdk.interfaces.InitCallBack
import com.renlara.sdk.interfaces.LoginCallback
import com.renlara.sdk.interfaces.LogoutCallBack
import com.renlara.sdk.interfaces.SwitchAccountCallBack

/**
 *  游戏SDK回调
 */
abstract class Road7SDKCallback : IPrivacyCallBack, InitCallBack, LoginCallback,
    SwitchAccountCallBack, LogoutCallBack {
    /**
     * Road7SDK.initSDK calls this from the lambda it passes to InitManager.
     */
    override fun onPrivacyAgreed() {

    }

    override fun onPrivacyRefused() {

    }
    override fun initSucceed() {

    }

    override fun initFailed(code: Int, message: String?) {

    }

    override fun registerAccount(userId: String) {

    }

    override fun upgradeCompleted(oldUserInfo: UserInfo, newUserInfo: UserInfo) {

    }

    override fun loginSuccess(userInfo: UserInfo) {

    }

    override fun loginFail(code: Int, message: String?) {

    }

    override fun doSwitch() {

    }

    override fun onLogout() {

    }
}
