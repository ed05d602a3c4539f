/*
 * Exposes the game-facing entry points of the SDK as one singleton and forwards each call to a
 * feature manager such as InitManager, AccountManager, PayManager, RealNameAuthManager,
 * CustomerManager or SubmitManager. Most methods first pass their arguments to
 * ObjectUtils.assertNotNull, then check InitManager.isInit and often AccountManager.isLogin; if a
 * check fails they show a toast and return without calling any callback. The one shared state is
 * road7SDKCallback: initSDK stores it, the login, switch and logout paths pass it on, and a
 * confirmed exit clears it. The expected order is initApplication, then initSDK, then a login,
 * then the account-bound calls.
 */
package com.renlara.sdk.core

import android.app.Activity
import android.app.AlertDialog
import android.app.Application

import com.renlara.sdk.InitConfigBean
import com.renlara.sdk.common.util.ObjectUtils
import com.renlara.sdk.db.AccountDBManager
import com.renlara.sdk.function.account.AccountManager
import com.renlara.sdk.function.account.login.LoginType
import com.renlara.sdk.function.auth.RealNameAuthManager
import com.renlara.sdk.function.customer.CustomerManager
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.function.pay.PayManager
import com.renlara.sdk.function.pay.bean.PayBean
import com.renlara.sdk.function.submit.SubmitManager
import com.renlara.sdk.function.submit.bean.GameRoleBean
import com.renlara.sdk.interfaces.ExitCallBack
import com.renlara.sdk.interfaces.IOpenPersonalCenterCallBack
import com.renlara.sdk.interfaces.PayCallBack
import com.renlara.sdk.interfaces.RealNameAuthCallback
import com.renlara.sdk.utils.OrientationUtil
import com.renlara.sdk.utils.Toasts

/**
 * # SDK接入文档
 *
 * ###1.初始化
 *
 *     Road7SDK.initApplication(application, false)
 *     Road7SDK.initSDK(this, configBean, callback)
 * ###2.游戏场景切换通知平台
 *
 *     Road7SDK.gameEvent()
 * ###3.登录
 *
 *     Road7SDK.showLogin()
 *
 * ###4.实名认证
 *
 *     Road7SDK.openVerify()
 *
 * ###5.支付
 *
 *     Road7SDK.onPay()
 *
 * ###6.切换账号
 *
 *     Road7SDK.switchAccount()
 *
 * ###7.数据上报
 *
 *     Road7SDK.gameEvent()
 *
 * ###8.退出游戏
 *
 *     Road7SDK.onExit()
 *
 * ###9.退出登录
 *
 *     Road7SDK.logout()
 */
object Road7SDK {
    /**
     * Null until initSDK runs and again after the exit dialog is confirmed; in those windows the
     * account managers receive null instead of a callback.
     */
    private var road7SDKCallback: Road7SDKCallback? = null

    /**
     * @param application Application
     * @param landscape Boolean true横屏，false竖屏
     */
    fun initApplication(application: Application, landscape: Boolean) {
        // Toasts is set up here, and the guard branches of the other methods call Toasts.show, so
        // this method is meant to run before any of them.
        OrientationUtil.setLandscape(landscape)
        Toasts.init(application)
        AccountDBManager.init(application) //账户表初始化
    }

    /**
     * 初始化
     * @param activity Activity
     * @param initConfigBean InitConfigBean
     * @param callback Road7SDKCallback
     */
    fun initSDK(activity: Activity, initConfigBean: InitConfigBean, callback: Road7SDKCallback) {
        ObjectUtils.assertNotNull(activity, initConfigBean, callback)
        // Stored before the UI-thread post, so login and logout calls made right after initSDK
        // already see the callback, even if initialisation has not finished.
        road7SDKCallback = callback
        // runOnUiThread runs the block at once when already on the main thread; otherwise it
        // queues the block, and initSDK returns before InitManager starts.
        activity.runOnUiThread {
            // The trailing lambda only forwards to callback.onPrivacyAgreed; InitManager decides
            // when it is invoked.
            InitManager.initSDK(activity, initConfigBean, callback) {
                callback.onPrivacyAgreed()
            }
        }
    }

    /**
     * 调用登录界面
     * @param activity Activity
     * @param loginType LoginType
     */
    fun showLogin(activity: Activity, loginType: LoginType? = null) {
        ObjectUtils.assertNotNull(activity)
        // A failed guard only shows a toast, so the caller gets no loginFail or other callback and
        // must not wait for one.
        if (!InitManager.isInit()) {
            Toasts.show("请先初始化")
            return
        }
        // Login UI is started on the main thread, as in autoLogin and silentLogin.
        activity.runOnUiThread {
            AccountManager.showLogin(activity, loginType, road7SDKCallback)
        }
    }

    /**
     * 自动登录
     * @param activity Activity
     * @param isTokenLogin true 优先使用token登录
     */
    fun autoLogin(activity: Activity, isTokenLogin: Boolean = false) {
        ObjectUtils.assertNotNull(activity)
        if (!InitManager.isInit()) {
            Toasts.show("请先初始化")
            return
        }
        activity.runOnUiThread {
            // isTokenLogin is passed through unchanged; it defaults to false when the caller omits
            // it.
            AccountManager.autoLogin(activity, isTokenLogin, road7SDKCallback)
        }

    }

    /**
     * 静默登录
     * @param activity Activity
     */
    fun silentLogin(activity: Activity) {
        ObjectUtils.assertNotNull(activity)
        if (!InitManager.isInit()) {
            Toasts.show("请先初始化")
            return
        }
        activity.runOnUiThread {
            AccountManager.silentLogin(activity, road7SDKCallback)
        }
    }

    /**
     * 切换账号
     * @param activity Activity
     */
    fun switchAccount(activity: Activity) {
        ObjectUtils.assertNotNull(activity)
        if (!InitManager.isInit()) {
            Toasts.show("请先初始化")
            return
        }
        if (!AccountManager.isLogin()) {
            Toasts.show("请先登录")
            return
        }
        // Unlike the login methods, this call is not posted with runOnUiThread and runs on the
        // caller's thread.
        AccountManager.switchAccount(activity, road7SDKCallback)
    }

    /**
     * 支付
     * @param activity Activity
     * @param payBean PayBean
     * @param payCallBack PayCallBack
     */
    fun onPay(activity: Activity, payBean: PayBean, payCallBack: PayCallBack) {
        ObjectUtils.assertNotNull(activity, payBean)
        if (!InitManager.isInit()) {
            Toasts.show("请先初始化")
            return
        }
        if (!AccountManager.isLogin()) {
            Toasts.show("请先登录")
            return
        }
        // The result goes to the payCallBack given here, not to road7SDKCallback.
        PayManager.startPay(activity, payBean, payCallBack)
    }

    /**
     * 退出登录
     * @param activity Activity
     */
    fun logout(activity: Activity) {
        ObjectUtils.assertNotNull(activity)
        if (!InitManager.isInit()) {
            Toasts.show("请先初始化")
            return
        }
        if (!AccountManager.isLogin()) {
            Toasts.show("请先登录")
            return
        }
        // Logout results go to the callback stored by initSDK.
        AccountManager.logout(activity, road7SDKCallback)
    }

    /**
     * 调用实名界面
     * @param activity Activity
     * @param realNameAuthCallback RealNameAuthCallback
     */
    fun openVerify(activity: Activity, realNameAuthCallback: RealNameAuthCallback) {
        ObjectUtils.assertNotNull(activity, realNameAuthCallback)
        if (!InitManager.isInit()) {
            Toasts.show("请先初始化")
            return
        }
        if (!AccountManager.isLogin()) {
            Toasts.show("请先登录")
            return
        }
        // The current login info is read at call time and handed to the verification flow.
        RealNameAuthManager.openVerify(activity, AccountManager.getLoginInfo(), realNameAuthCallback)
    }

    /**
     * 调用个人中心
     * @param activity Activity
     * @param centerCallBack IOpenPersonalCenterCallBack
     */
    fun openPersonalCenter(activity: Activity, centerCallBack: IOpenPersonalCenterCallBack) {
        ObjectUtils.assertNotNull(activity, centerCallBack)
        if (!InitManager.isInit()) {
            Toasts.show("请先初始化")
            return
        }
        if (!AccountManager.isLogin()) {
            Toasts.show("请先登录")
            return
        }
        AccountManager.personalCenter(activity, centerCallBack)
    }

    /**
     * 调用客服
     * @param activity Activity
     * @param gameRoleBean GameRoleBean
     */
    fun openCustomer(activity: Activity, gameRoleBean: GameRoleBean?) {
        // This is the only method here with no init or login check; a null gameRoleBean is passed
        // on as is.
        ObjectUtils.assertNotNull(activity)
        CustomerManager.callCustom(activity, gameRoleBean)
    }

    /**
     * 数据上报
     * @param code Int
     * @param gameRoleBean GameRoleBean
     * @param exInfo String? 扩展事件
     */
    fun gameEvent(code: Int, gameRoleBean: GameRoleBean?, exInfo: String?) {
        ObjectUtils.assertNotNull(code)
        if (!InitManager.isInit()) {
            Toasts.show("请先初始化")
            return
        }
        if (!AccountManager.isLogin()) {
            Toasts.show("请先登录")
            return
        }
        // Each report carries the caller's code plus the current login info; gameRoleBean and
        // exInfo may be null.
        SubmitManager.submit(code, AccountManager.getLoginInfo(), gameRoleBean, exInfo)
    }


    /**
     * 游戏退出
     */
    fun onExit(activity: Activity, exitCallBack: ExitCallBack) {
        // This method has no init or login check. Because setCancelable(false) is used, back
        // presses and outside touches do not close the dialog, so it closes through the two
        // buttons.
        AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle("退出游戏")
            .setMessage("不多玩一会吗！")
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
                // Cancelling keeps road7SDKCallback, so the session can go on.
                exitCallBack.onExit(false)
            }
            .setPositiveButton("确定") { dialog, _ ->
                road7SDKCallback = null
                // Since the stored callback was cleared just before this, later login, switch or
                // logout calls pass null until initSDK runs again.
                dialog.dismiss()
                exitCallBack.onExit(true)
            }
            .setCancelable(false)
            .create()
            .show()
    }
}
