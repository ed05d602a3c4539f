/*
 * Reports the analysis plugin's account, role, payment and custom events to the Gravity Engine
 * SDK, holding them back until that SDK's initialize has succeeded. initSDK either runs the full
 * initialize with a callback or, when the success flag is already in shared preferences, only sets
 * up and starts the SDK. Until isInitialized turns true, a register call only sets
 * hasRegisterEvent and the other events are stored in cacheEvent under their event names.
 * onSuccess then tracks the register event, then the cached events, and clears both. After
 * initialization, events go straight to track, most of them bracketed by START and END codes from
 * GravityProcessEventWrapper.
 */
package com.renlara.plugin.analysis.chanel.gravity

import android.app.Activity
import android.app.Application

import cn.gravity.android.GEConfig
import cn.gravity.android.GravityEngineSDK
import cn.gravity.android.InitializeCallback

import com.renlara.plugin.analysis.bean.PayEvent
import com.renlara.plugin.analysis.impl.IEventImpl
import com.renlara.plugin.analysis.impl.ILifeCycleImpl
import com.renlara.plugin.analysis.process.AnalysisProcessEventHelper
import com.renlara.plugin.analysis.util.AnalysisLogUtils
import com.renlara.sdk.common.util.DeviceUtils
import com.renlara.sdk.common.util.SpUtils
import com.renlara.sdk.data.config.Constants

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

class GravityEventHelper(
    private val accessToken: String,
    private val channel: String,
    private val debug: Boolean
) :
    IEventImpl, ILifeCycleImpl {
    /**
     * Assigned by initialize; until initSDK has run it is null and every ?. call on it is skipped.
     */
    private var gravityEngineSDKInstance: GravityEngineSDK? = null
    /**
     * Set by onEventRegister while the SDK is not initialized, then read and cleared in onSuccess
     * so the register event is tracked once after initialization.
     */
    private var hasRegisterEvent = false
    /**
     * Starts from the flag stored by onSuccess, so a run after an earlier success only sets the
     * SDK up again, without initialize(), in the else branch of initSDK.
     */
    private var isInitialized =
        SpUtils.getBoolean("GRAVITY_INITIALIZED", false)
    /**
     * Pending events keyed by event name, so only the latest payload per name survives; two logins
     * before initialization leave one $AppLogin entry holding the second accountId.
     */
    private val cacheEvent: MutableMap<String, JSONObject> = ConcurrentHashMap()

    override fun initSDK(application: Application) {
        AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_INIT_START)
        // 设备号作为client_id
        val clientId = DeviceUtils.getDeviceNo()
        // The flag comes from shared preferences, so only runs before the first onSuccess take the
        // callback path; later runs take the else branch.
        if (!isInitialized) {
            // 未初始化过时执行初始化，结果在回调中处理
            initialize(application, clientId!!, debug, object : InitializeCallback {
                override fun onSuccess(p0: JSONObject?, p1: JSONObject?) {
                    AnalysisLogUtils.d("Gravity initialize success:Client ID=$clientId")
                    SpUtils.putBoolean(
                        "GRAVITY_INITIALIZED",
                        true
                    )
                    // Set after the preference is written; from here on the event methods track
                    // directly instead of caching.
                    isInitialized = true
                    AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_INIT_END)
                    // 如果在初始化SDK之前执行了注册方法
                    if (hasRegisterEvent) {
                        // The register event is tracked before the cached events, so it goes to
                        // the SDK ahead of any queued login or payment.
                        gravityEngineSDKInstance?.trackRegisterEvent()
                    }
                    hasRegisterEvent = false
                    // 缓存的事件发送
                    if (!cacheEvent.isEmpty()) {
                        // Iteration follows the ConcurrentHashMap's order, not the order the
                        // events arrived, and replayed events get no START or END process codes.
                        for (event in cacheEvent.entries) {
                            gravityEngineSDKInstance?.track(event.key, event.value)
                        }
                    }
                    // 发送完成后清空
                    cacheEvent.clear()
                }

                // isInitialized stays false here, so later events keep going into cacheEvent and
                // the register flag stays set; INIT_END is still recorded, carrying the failure
                // map built from -1 and the error message.
                override fun onFailed(errorMsg: String?, p1: JSONObject?) {
                    AnalysisLogUtils.e("Gravity initialize failed $errorMsg")
                    val failureMap: Map<String, Any> = Constants.getFailExtraMap(-1, errorMsg)
                    AnalysisProcessEventHelper.addProcessEvent(
                        GravityProcessEventWrapper.GRAVITY_INIT_END,
                        failureMap
                    )
                }
            })
        } else {
            // 如果已经初始化过了，只启动SDK，直接通知流程初始化了
            initialize(application, clientId!!, debug, null)
            // Recorded right after setupAndStart without waiting for a callback, since no
            // initialize call is made on this path.
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_INIT_END)
        }
    }

    override fun onEventRegister(accountId: String?) {
        // 如果SDK已经初始化了，直接执行注册方法
        if (isInitialized) {
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_REGISTER_START)
            gravityEngineSDKInstance?.trackRegisterEvent()
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_REGISTER_END)
        } else {
            // 如果没初始化直接将注册事件标记，初始化后执行
            hasRegisterEvent = true
        }
    }

    override fun onEventUpdateAccount() {
    }

    override fun onEventLogin(loginType: String, accountId: String?, success: Boolean) {
        // Failed logins are dropped before anything is cached or recorded.
        if (!success) {
            //登录结果为失败的情况不用上报
            return
        }
        val properties = JSONObject()
        // With a null accountId org.json removes the key, so the payload is an empty object.
        properties.put("accountId", accountId)
        // 如果SDK已经初始化了，直接执行登录方法
        if (isInitialized) {
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_LOGIN_START)
            gravityEngineSDKInstance?.track("\$AppLogin", properties)
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_LOGIN_END)
        } else {
            // 如果没初始化，缓存后续执行
            cacheEvent["\$AppLogin"] = properties
        }
    }

    override fun onEventCreateGameRole(roleId: String, roleName: String?) {
        // 创建角色事件
        val properties = JSONObject()
        properties.put("roleId", roleId)
        // A null roleName is stored as an empty string.
        properties.put("roleName", roleName.orEmpty())
        // 如果SDK已经初始化了，直接执行创建角色的方法
        if (isInitialized) {
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_CREATE_ROLE_START)
            gravityEngineSDKInstance?.track("\$CreateRole", properties)
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_CREATE_ROLE_END)
        } else {
            // 如果没初始化，缓存后续执行
            cacheEvent["\$CreateRole"] = properties
        }
    }

    override fun onEventEnterGame(gameZoneId: String, roleId: String) {
        // 进入游戏
        val jsonObject = JSONObject()
        jsonObject.put("gameZoneId", gameZoneId)
        jsonObject.put("roleId", roleId)
        // 如果SDK已经初始化了，直接执行进入游戏的方法
        if (isInitialized) {
            // Unlike most of the other events, this one records no process codes, whether it is
            // sent or cached.
            gravityEngineSDKInstance?.track("EnterGame", jsonObject)
        } else {
            // 如果没初始化，缓存后续执行
            cacheEvent["EnterGame"] = jsonObject
        }
    }

    override fun onEventUpdateLevel(level: Int) {
        if (isInitialized) {
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_UPDATE_LEVEL_START)
            // Goes through onEventCustomDefine with an empty object, so the CUSTOM_DEFINE pair is
            // recorded nested inside the UPDATE_LEVEL pair.
            onEventCustomDefine("\$UpdateLevel", JSONObject())
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_UPDATE_LEVEL_END)
        } else {
            // Cached directly rather than through onEventCustomDefine, which would store the same
            // empty object under the same key.
            cacheEvent["\$UpdateLevel"] = JSONObject()
        }
    }

    override fun onEventPay(payEvent: PayEvent) {
        // 付费失败的情况不用上报
        if (!payEvent.isSuccess) {
            return
        }
        // 引力付费事件：金额单位为分，货币为 ISO 4217 代码
        val properties = JSONObject()
        // For example a money of 6 is sent as 600, with the pay type fixed at CNY whatever the
        // PayEvent's coinType is.
        properties.put("\$pay_amount", payEvent.money * 100)
        properties.put("\$pay_type", "CNY")
        properties.put("\$order_id", payEvent.transactionId)
        properties.put("\$pay_reason", payEvent.productName)
        properties.put("\$pay_method", payEvent.payChannel)
        if (isInitialized) {
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_PAY_START)
            gravityEngineSDKInstance?.track("\$PayEvent", properties)
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_PAY_END)
        } else {
            // 如果没初始化，缓存后续执行
            cacheEvent["\$PayEvent"] = properties
        }
    }

    override fun onEventCustomDefine(event: String, param: JSONObject?) {
        // 如果SDK已经初始化了，直接执行自定义事件上报
        if (isInitialized) {
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_CUSTOM_DEFINE_START)
            // A null param becomes an empty object here and in the cache, so track always receives
            // a non-null payload.
            gravityEngineSDKInstance?.track(event, param ?: JSONObject())
            AnalysisProcessEventHelper.addProcessEvent(GravityProcessEventWrapper.GRAVITY_CUSTOM_DEFINE_END)
        } else {
            // 如果没初始化，缓存后续执行
            cacheEvent[event] = param ?: JSONObject()
        }
    }

    override fun onEventExit() {
    }

    private fun initialize(
        application: Application, clientId: String, debug: Boolean,
        resultCallback: InitializeCallback?
    ) {
        // Builds the config from the access token; debug switches it to debug mode, and the four
        // enable calls turn on collection of those device identifiers.
        val gravityEngineConfig = GEConfig.getInstance(application, accessToken)
        if (debug) {
            gravityEngineConfig.setMode(GEConfig.ModeEnum.DEBUG)
        }
        gravityEngineConfig.enableAndroidId(true)
        gravityEngineConfig.enableOAID(true)
        gravityEngineConfig.enableIMEI(true)
        gravityEngineConfig.enableMAC(true)
        // SDK 初始化
        gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(gravityEngineConfig)
        // 调用gravityEngine_sdk_instance.initialize()方法, only until it has succeeded once
        resultCallback?.let {
            // Runs only when a callback is given, which initSDK does only on the
            // not-yet-initialized path; this is where the constructor's channel reaches the SDK.
            gravityEngineSDKInstance?.initialize(accessToken, clientId, "", channel, it, true)
        }

    }

    override fun onAnalysisCreate(activity: Activity) {
    }

    override fun onAnalysisResume(activity: Activity) {
    }

    override fun onAnalysisPause(activity: Activity) {
    }
}
