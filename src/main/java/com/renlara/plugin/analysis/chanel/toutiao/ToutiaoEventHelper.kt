/*
 * Bridges the analysis hooks to the ByteDance BDConvert SDK. initSDK configures and starts the
 * SDK, and account, role, level, payment and custom events are sent through ConvertReportHelper,
 * each wrapped by a pair of process event codes. How the launch event is sent depends on call
 * order: an activity created before initSDK is held in pendingActivity so that the SDK sends the
 * launch itself, while an activity created afterwards is sent directly.
 */
package com.renlara.plugin.analysis.chanel.toutiao

import android.app.Activity
import android.app.Application

import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.renlara.plugin.analysis.bean.PayEvent
import com.renlara.plugin.analysis.impl.IEventImpl
import com.renlara.plugin.analysis.impl.ILifeCycleImpl
import com.renlara.plugin.analysis.process.AnalysisProcessEventHelper

import org.json.JSONObject

class ToutiaoEventHelper(private val sdkChannel: String,private val debug:Boolean) : IEventImpl,ILifeCycleImpl {

    private val bdConvertLifecycleCallback = ToutiaoBdConvertLifecycleCallback()

    /**
     * Set once initSDK has called BDConvert.init. onAnalysisCreate reads it to choose between
     * sending the launch now and deferring it.
     */
    private var isInitialized = false

    /**
     * Holds the activity whose create hook ran before initSDK. Its only effect is to switch on
     * autoSendLaunchEvent, and initSDK clears it afterwards.
     */
    private var pendingActivity :Activity?=null

    override fun initSDK(application: Application) {
        // Only the start code is recorded here, and the matching end code comes from the lifecycle
        // callback.
        AnalysisProcessEventHelper.addProcessEvent(62100)
        val initConfig = BDConvertConfig()
        initConfig.enableLog = debug
        initConfig.autoSendLaunchEvent = pendingActivity != null  //如果Activity不为空，则发送激活事件
        initConfig.lifecycleCallback =  bdConvertLifecycleCallback
        BDConvert.init(application,initConfig)
        isInitialized = true
        pendingActivity = null
    }

    /**
     * accountId is not passed on, and registration is always reported as successful.
     */
    override fun onEventRegister(accountId: String?) {
        AnalysisProcessEventHelper.addProcessEvent(62300)
        ConvertReportHelper.onEventRegister(sdkChannel,true)
        AnalysisProcessEventHelper.addProcessEvent(62400)
    }

    override fun onEventUpdateAccount() {
        // do nothing
    }

    override fun onEventLogin(loginType: String, accountId: String?, success: Boolean) {
        AnalysisProcessEventHelper.addProcessEvent(62500)
        ConvertReportHelper.onLoginEvent(loginType,success)
        AnalysisProcessEventHelper.addProcessEvent(62600)
    }

    override fun onEventCreateGameRole(roleId: String, roleName: String?) {
        AnalysisProcessEventHelper.addProcessEvent(62700)
        ConvertReportHelper.onCreateGameRoleEvent(roleId)
        AnalysisProcessEventHelper.addProcessEvent(62800)
    }

    override fun onEventEnterGame(gameZoneId: String, roleId: String) {
        JSONObject().let {
            it.put("gameZoneId",gameZoneId)
            it.put("roleId",roleId)
        }.run {
            onEventCustomDefine("event_4",this)
        }
    }

    override fun onEventUpdateLevel(level: Int) {
        AnalysisProcessEventHelper.addProcessEvent(62900)
        ConvertReportHelper.onUpdateLevelEvent(level)
        AnalysisProcessEventHelper.addProcessEvent(63000)
    }

    override fun onEventPay(payEvent: PayEvent) {
        AnalysisProcessEventHelper.addProcessEvent(63100)
        // Null product fields are sent as empty strings. Failed payments are also reported, with
        // isSuccess passed through.
        ConvertReportHelper.onEventPurchase(payEvent.productType ?: "",payEvent.productName ?: "",payEvent.productId ?: "",payEvent.number,payEvent.payChannel ?: "",payEvent.coinType ?: "",payEvent.isSuccess,payEvent.money)
        AnalysisProcessEventHelper.addProcessEvent(63200)
    }

    override fun onEventCustomDefine(event: String, param: JSONObject?) {
        AnalysisProcessEventHelper.addProcessEvent(63300)
        // A null param is sent as an empty JSONObject.
        ConvertReportHelper.onEventV3(event,param?:JSONObject())
        AnalysisProcessEventHelper.addProcessEvent(63400)
    }

    override fun onEventExit() {
        //do nothing
    }

    override fun onAnalysisCreate(activity: Activity) {
        // For example, if create runs before init, the activity is stored and init sets
        // autoSendLaunchEvent to true. If create runs after init, sendLaunchEvent is called at
        // once.
        if(isInitialized){
            BDConvert.sendLaunchEvent(activity)
        }else{
            pendingActivity = activity
        }
    }

    override fun onAnalysisResume(activity: Activity) {
        //do nothing
    }

    override fun onAnalysisPause(activity: Activity) {
        //do nothing
    }
}
