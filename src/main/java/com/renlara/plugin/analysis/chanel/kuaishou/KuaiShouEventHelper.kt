/*
 * Forwards the shared analysis hooks to the Kuaishou TurboAgent SDK. Activity create, resume and
 * pause become app-active and page events, while register, role creation, level-up and successful
 * payment are reported to TurboAgent. Most SDK calls are wrapped by
 * AnalysisProcessEventHelper.addProcessEvent, with one code before the call and one after it. Only
 * initSDK hands TurboAgent its configuration.
 */
package com.renlara.plugin.analysis.chanel.kuaishou

import android.app.Activity
import android.app.Application

import com.kwai.monitor.log.TurboAgent
import com.kwai.monitor.log.TurboConfig
import com.renlara.plugin.analysis.bean.PayEvent
import com.renlara.plugin.analysis.impl.IEventImpl
import com.renlara.plugin.analysis.impl.ILifeCycleImpl
import com.renlara.plugin.analysis.process.AnalysisProcessEventHelper

import org.json.JSONObject

/**
 * The constructor values are kept only to fill the TurboConfig builder in initSDK.
 */
class KuaiShouEventHelper(private val appId : String, private val appName : String, private val channel:String,private val debug:Boolean) : IEventImpl,
    ILifeCycleImpl {


    override fun onAnalysisCreate(activity: Activity) {
        TurboAgent.onAppActive()
    }

    override fun onAnalysisResume(activity: Activity) {
        TurboAgent.onPageResume(activity)
    }

    override fun onAnalysisPause(activity: Activity) {
        TurboAgent.onPagePause(activity)
    }

    override fun initSDK(application: Application) {
        // The config is built and passed to TurboAgent.init inside the pair of process events, so
        // if build or init throws, the start code is recorded without its end code.
        TurboConfig.TurboConfigBuilder.create(application)
            .setAppId(appId)
            .setAppName(appName)
            .setAppChannel(channel)
            .setEnableDebug(debug)
            .also { it ->
                AnalysisProcessEventHelper.addProcessEvent(64100)
                TurboAgent.init(it.build())
                AnalysisProcessEventHelper.addProcessEvent(64200)
            }
    }

    override fun onEventRegister(accountId: String?) {
        AnalysisProcessEventHelper.addProcessEvent(64300)
        TurboAgent.onRegister()
        AnalysisProcessEventHelper.addProcessEvent(64400)
    }

    override fun onEventUpdateAccount() {
        //do nothing
    }

    override fun onEventLogin(loginType: String, accountId: String?, success: Boolean) {
        //do nothing
    }

    override fun onEventCreateGameRole(roleId: String, roleName: String?) {
        AnalysisProcessEventHelper.addProcessEvent(64700)
        TurboAgent.onGameCreateRole(roleName)
        AnalysisProcessEventHelper.addProcessEvent(64800)
    }

    override fun onEventEnterGame(gameZoneId: String, roleId: String) {
        // JSONObject.put returns the same object, so let yields the filled object, and run passes
        // it as this to onEventCustomDefine under the name event_4.
        JSONObject().let {
            it.put("gameZoneId", gameZoneId)
            it.put("roleId", roleId)
        }.run {
            onEventCustomDefine(event = "event_4", param = this)
        }
    }

    override fun onEventUpdateLevel(level: Int) {
        AnalysisProcessEventHelper.addProcessEvent(64900)
        TurboAgent.onGameUpgradeRole(level)
        AnalysisProcessEventHelper.addProcessEvent(65000)
    }

    override fun onEventPay(payEvent: PayEvent) {

        // Only successful payments reach TurboAgent, and a failed PayEvent records nothing.
        if(payEvent.isSuccess){
            AnalysisProcessEventHelper.addProcessEvent(65100)
            TurboAgent.onOrderPayed(payEvent.money)
            AnalysisProcessEventHelper.addProcessEvent(65200)
        }
    }

    override fun onEventCustomDefine(event: String, param: JSONObject?) {
        //do nothing
    }

    override fun onEventExit() {
        //do nothing
    }
}
