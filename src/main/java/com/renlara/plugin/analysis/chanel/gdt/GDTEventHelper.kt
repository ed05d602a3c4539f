/*
 * Forwards the analysis plugin's lifecycle and game events to the Tencent GDT action SDK. initSDK
 * hands the constructor's action id and app key to GDTAction.init. Each other event maps to a
 * single ActionUtils or GDTAction.logAction call. Most reports are bracketed by a pair of
 * process-node codes sent to AnalysisProcessEventHelper before and after the SDK call, so the
 * process log shows whether a call was reached and whether it returned.
 */
package com.renlara.plugin.analysis.chanel.gdt

import android.app.Activity
import android.app.Application

import com.qq.gdt.action.ActionUtils
import com.qq.gdt.action.GDTAction
import com.renlara.plugin.analysis.bean.PayEvent
import com.renlara.plugin.analysis.impl.IEventImpl
import com.renlara.plugin.analysis.impl.ILifeCycleImpl
import com.renlara.plugin.analysis.process.AnalysisProcessEventHelper

import org.json.JSONObject

/**
 * 腾讯广点通助手
 */
class GDTEventHelper(private val actionId: String, private val appKey: String, private val sdkChannel: String) :
    IEventImpl, ILifeCycleImpl {

    override fun onAnalysisCreate(activity: Activity) {}

    override fun onAnalysisResume(activity: Activity) {
        // Logs START_APP on every resume, so a session that comes back from the background several
        // times yields several START_APP actions.
        GDTAction.logAction("START_APP")
    }

    override fun onAnalysisPause(activity: Activity) {}

    override fun initSDK(application: Application) {
        AnalysisProcessEventHelper.addProcessEvent(66100)
        // 初始化sdk
        GDTAction.init(application.applicationContext, actionId, appKey)
        AnalysisProcessEventHelper.addProcessEvent(66200)
    }

    override fun onEventRegister(accountId: String?) {
        AnalysisProcessEventHelper.addProcessEvent(66300)
        // accountId is not passed on; the SDK receives only the constructor's channel and a fixed
        // true.
        ActionUtils.onRegister(sdkChannel, true)
        AnalysisProcessEventHelper.addProcessEvent(66400)
    }

    override fun onEventUpdateAccount() {
    }

    override fun onEventLogin(loginType: String, accountId: String?, success: Boolean) {
        AnalysisProcessEventHelper.addProcessEvent(66500)
        // The login type and success flag go through unchanged, so failed logins are reported as
        // well.
        ActionUtils.onLogin(loginType, success)
        AnalysisProcessEventHelper.addProcessEvent(66600)
    }

    override fun onEventCreateGameRole(roleId: String, roleName: String?) {
        AnalysisProcessEventHelper.addProcessEvent(66700)
        ActionUtils.onCreateRole(roleId)
        AnalysisProcessEventHelper.addProcessEvent(66800)
    }

    override fun onEventEnterGame(gameZoneId: String, roleId: String) {
        val jsonObject = JSONObject()
        jsonObject.put("gameZoneId", gameZoneId)
        jsonObject.put("roleId", roleId)
        // Sent as the custom action event_4 through onEventCustomDefine, so it is recorded under
        // that method's 67300/67400 pair rather than codes of its own.
        onEventCustomDefine("event_4", jsonObject)
    }

    override fun onEventUpdateLevel(level: Int) {
        AnalysisProcessEventHelper.addProcessEvent(66900)
        ActionUtils.onUpdateLevel(level)
        AnalysisProcessEventHelper.addProcessEvent(67000)
    }

    override fun onEventPay(payEvent: PayEvent) {
        // The amount is scaled by 100 before reporting, so a money of 6 is reported as 600; the
        // other PayEvent fields pass through as they are, and failed payments are reported too.
        AnalysisProcessEventHelper.addProcessEvent(67100)
        // 上报付费行为，金额乘以100
        ActionUtils.onPurchase(
            payEvent.productType,
            payEvent.productName,
            payEvent.productId,
            payEvent.number,
            payEvent.payChannel,
            payEvent.coinType,
            payEvent.money * 100,
            payEvent.isSuccess
        )
        AnalysisProcessEventHelper.addProcessEvent(67200)
    }


    override fun onEventCustomDefine(event: String, param: JSONObject?) {
        AnalysisProcessEventHelper.addProcessEvent(67300)
        // 上报广点通自定义事件
        GDTAction.logAction(event, param)
        AnalysisProcessEventHelper.addProcessEvent(67400)
    }

    override fun onEventExit() {
    }

}
