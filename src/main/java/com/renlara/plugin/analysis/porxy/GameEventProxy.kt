/*
 * Wraps one IEventImpl and forwards each game event call to it unchanged. Payment is the
 * exception: the PayParams, transaction id and success flag are first converted into a PayEvent.
 * It also implements ILifeCycleImpl, but it passes activity create, resume and pause on only when
 * the wrapped object implements that interface too. Otherwise those calls do nothing. The wrapped
 * instance is the only state it holds.
 */
package com.renlara.plugin.analysis.porxy

import android.app.Activity
import android.app.Application

import com.meltevia.integrate.bean.PayParams
import com.renlara.plugin.analysis.bean.PayEvent
import com.renlara.plugin.analysis.impl.IEventImpl
import com.renlara.plugin.analysis.impl.ILifeCycleImpl

import org.json.JSONObject

class GameEventProxy(private val iEvent: IEventImpl) : ILifeCycleImpl {

    fun initSDK(application: Application){
        return iEvent.initSDK(application)
    }

    fun onEventLogin(loginType: String, accountId: String?, success: Boolean){
        return iEvent.onEventLogin(loginType, accountId, success)
    }

    fun onEventRegister(accountId: String?){
        return iEvent.onEventRegister(accountId)
    }

    fun onEventUpdateAccount(){
        return iEvent.onEventUpdateAccount()
    }

    fun onEventCreateGameRole(roleId: String, roleName: String?){
        return iEvent.onEventCreateGameRole(roleId, roleName)
    }

    fun onEventEnterGame(gameZoneId: String, roleId: String){
        return iEvent.onEventEnterGame(gameZoneId, roleId)
    }

    fun onEventUpdateLevel(level: Int){
        return iEvent.onEventUpdateLevel(level)
    }

    fun onEventPay(payParams: PayParams, transactionId: String, isSuccess: Boolean){
        return iEvent.onEventPay(getPayEvent(payParams, transactionId, isSuccess))
    }

    fun onEventExit(){
        return iEvent.onEventExit()
    }

    fun onEventCustomDefine(event: String,param:JSONObject?){
        return iEvent.onEventCustomDefine(event, param)
    }

    override fun onAnalysisCreate(activity: Activity) {
        // The constructor only requires IEventImpl, so lifecycle support is optional and is
        // detected at runtime by this type check.
        if (iEvent is ILifeCycleImpl) {
            iEvent.onAnalysisCreate(activity)
        }
    }

    override fun onAnalysisResume(activity: Activity) {
        if (iEvent is ILifeCycleImpl) {
            iEvent.onAnalysisResume(activity)
        }
    }

    override fun onAnalysisPause(activity: Activity) {
        if (iEvent is ILifeCycleImpl) {
            iEvent.onAnalysisPause(activity)
        }
    }

    /**
     * Builds a new PayEvent from PayParams on every call. payChannel is always left empty and
     * coinType is always the yuan sign, whatever the payment was.
     */
    private fun getPayEvent(payParams: PayParams, transactionId: String, isSuccess: Boolean): PayEvent{
        val payEvent = PayEvent()
        payEvent.transactionId = transactionId
        // A null virtualCoinType becomes an empty string.
        payEvent.productType = payParams.virtualCoinType.orEmpty()
        payEvent.productName = payParams.getProductName()
        payEvent.productId = payParams.getProductId()
        payEvent.number = payParams.getCount()
        payEvent.payChannel = ""
        payEvent.coinType = "￥"
        payEvent.isSuccess = isSuccess
        // The money value is converted to Double and then truncated toward zero by toInt, so a
        // payment of 6.99 is recorded as 6.
        payEvent.money = payParams.getMoney().toDouble().toInt()
        return payEvent
    }
}
