/*
 * Logging facade over the AntiAddictHelper singleton for anti-addiction checks. Each call writes
 * one debug line under a shared tag and passes its arguments unchanged to the helper. No state is
 * kept here, and results reach callers only through the callbacks they pass in.
 */
package com.renlara.sdk.function.antiaddict

import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.function.antiaddict.bean.AntiUserInfo
import com.renlara.sdk.function.antiaddict.bean.InitAntiParam
import com.renlara.sdk.function.antiaddict.callback.AntiAddictCallback
import com.renlara.sdk.function.antiaddict.callback.LoginCheckCallback
import com.renlara.sdk.function.antiaddict.callback.PayCheckCallback
import com.renlara.sdk.function.antiaddict.helper.AntiAddictHelper

object AntiAddictManager {

    private const val TAG = "AntiAddictTag"

    /**
     * 初始化防沉迷
     * */
    fun initAntiSDK(initAntiParam: InitAntiParam, antiAddictCallback: AntiAddictCallback){
        LogUtils.d(TAG,"initAntiSDK()")
        AntiAddictHelper.getInstance().initAntiSDK(initAntiParam,antiAddictCallback)
    }

    /**
     * 登录防沉迷检查
     * */
    fun loginCheck(antiUserInfo: AntiUserInfo, loginCheckCallback: LoginCheckCallback){
        LogUtils.d(TAG,"antiAddictLoginCheck()")
        AntiAddictHelper.getInstance().loginCheck(antiUserInfo,loginCheckCallback)
    }

    /**
     * 付费前防沉迷检查
     * */
    fun payCheck(gameUserId: String, money: String, payCheckCallback: PayCheckCallback){
        LogUtils.d(TAG,"antiAddictPayCheck()")
        AntiAddictHelper.getInstance().payCheck(gameUserId,money,payCheckCallback)
    }

    /**
     * 退出游戏，注销防沉迷任务
     * */
    fun exitGame(){
        LogUtils.d(TAG,"exitGame()")
        // This only unregisters the helper's scheduled work; nothing else is reset here, so a
        // later check still goes to the same helper instance.
        AntiAddictHelper.getInstance().unRegisterWorkManager()
    }
}
