package com.renlara.plugin.analysis.impl

import android.app.Application

import com.renlara.plugin.analysis.bean.PayEvent

import org.json.JSONObject

/**
 * Contract each analysis channel implements. GameEventProxy forwards every call here unchanged,
 * except pay, which it first converts into a PayEvent.
 */
interface IEventImpl {

    /**
     * Takes the Application, not an Activity; Activity-bound work goes through the optional
     * ILifeCycleImpl callbacks instead.
     */
    fun initSDK(application: Application)
    /**
     * 账号登录
     *
     * @param loginType:     登录类型
     * @param accountId :    账号 id
     * @param success:    登录是否成功
     */
    fun onEventLogin(loginType: String, accountId: String?, success: Boolean)

    /**
     * 注册
     *
     * @param accountId
     */
    fun onEventRegister(accountId: String?)

    /**
     * 账号转移
     */
    fun onEventUpdateAccount()
    /**
     * 游戏角色创建
     *
     * @param roleId 玩家角色 id
     * @param roleName 玩家角色名称
     */
    fun onEventCreateGameRole(roleId: String, roleName: String?)
    /**
     * 进入游戏
     *
     * @param gameZoneId： 游戏服务器 id
     * @param roleId：     玩家角色 id
     */
    fun onEventEnterGame(gameZoneId: String, roleId: String)
    /**
     * 玩家升级
     *
     * @param level : 升级后玩家等级
     */
    fun onEventUpdateLevel(level: Int)
    /**
     * 支付
     * 可用于支付
     *
     * @param payEvent 支付相关参数实体类
     */
    fun onEventPay(payEvent: PayEvent)

    fun onEventExit()

    /**
     *   自定义事件
     */
    fun onEventCustomDefine(event: String,param:JSONObject?)
}
