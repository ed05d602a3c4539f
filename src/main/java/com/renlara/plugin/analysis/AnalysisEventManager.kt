/*
 * Collects analytics channel adapters when the application starts and then forwards every account,
 * role, payment, custom and page event to each of them. onApplicationCreate reads configuration
 * values and, for each channel whose required values are present, stores a GameEventProxy under a
 * fixed key. Every later method simply loops over that map. So onApplicationCreate must run first,
 * then initSDK, then the event calls; before that, the map is empty and the calls do nothing. All
 * of this state is held by the single shared instance.
 */
package com.renlara.plugin.analysis

import android.app.Activity
import android.app.Application
import com.meltevia.integrate.bean.PayParams
import com.meltevia.integrate.bean.SDKConfigData
import com.renlara.plugin.analysis.chanel.gdt.GDTEventHelper
import com.renlara.plugin.analysis.chanel.gravity.GravityEventHelper
import com.renlara.plugin.analysis.chanel.kuaishou.KuaiShouEventHelper
import com.renlara.plugin.analysis.chanel.toutiao.ToutiaoEventHelper
import com.renlara.plugin.analysis.porxy.GameEventProxy
import com.renlara.plugin.analysis.util.AnalysisLogUtils
import org.json.JSONObject

class AnalysisEventManager private constructor() {
    /**
     * Keys are "GRAVITY", "TouTiao", "GDT" and "KuaiShou"; storing an existing key replaces the
     * earlier proxy, and HashMap iteration gives no fixed order in which channels receive events.
     */
    private val initEventList: MutableMap<String, GameEventProxy> = HashMap()

    /**
     * The holder object is initialized on first access to instance, so only one
     * AnalysisEventManager is created, lazily.
     */
    private object SingletonHolder {
        val holder = AnalysisEventManager()
    }

    companion object {

        val instance = SingletonHolder.holder
    }

    private fun addGameEvent(key: String, proxy: GameEventProxy) {
        initEventList[key] = proxy
    }

    /**
     * Each channel is checked on its own, so a missing value only logs an error and skips that
     * channel; calling this again builds new proxies that replace the old ones.
     */
    fun onApplicationCreate(sdkConfigData: SDKConfigData, sdkChannel: String, isDebug: Boolean) {
        AnalysisLogUtils.d("onApplicationCreate")
        // 引力
        val gravityAccessToken = sdkConfigData.getValue("gravityAccessToken")
        if (!gravityAccessToken.isNullOrEmpty()) {
            // The token is masked in the log, while the app ids below are logged in full.
            AnalysisLogUtils.d("init gravity----gravityAccessToken:******")
            val impl = GravityEventHelper(gravityAccessToken, sdkChannel, isDebug)
            addGameEvent("GRAVITY", GameEventProxy(impl))
        } else
            AnalysisLogUtils.e("init gravity----gravityAccessToken 为空，可能是不需要引力的分析，也可能是没有配置")

        // 头条
        val toutiaoAppId = sdkConfigData.getValue("toutiaoAppId")
        if (!toutiaoAppId.isNullOrEmpty()) {
            AnalysisLogUtils.d("init toutiao----toutiaoAppId:$toutiaoAppId")
            // toutiaoAppId only decides whether this channel is registered; it is not passed to
            // the helper.
            val impl = ToutiaoEventHelper(sdkChannel, isDebug)
            addGameEvent("TouTiao", GameEventProxy(impl))
        } else
            AnalysisLogUtils.e("init toutiao----toutiaoAppId 为空，可能是不需要头条的分析，也可能是没有配置")

        // 广点通
        val gdtAppId = sdkConfigData.getValue("gdtAppId")
        val gdtAppSecretKey = sdkConfigData.getValue("gdtAppSecretKey")
        // GDT is registered only when both the id and the secret key are non-empty; for example,
        // an id with an empty key skips it.
        if (!gdtAppId.isNullOrEmpty() && !gdtAppSecretKey.isNullOrEmpty()) {
            AnalysisLogUtils.d("init gdt----gdtAppId:$gdtAppId,gdtAppSecretKey:******")
            val impl = GDTEventHelper(gdtAppId, gdtAppSecretKey, sdkChannel)
            addGameEvent("GDT", GameEventProxy(impl))
        } else
            AnalysisLogUtils.e("init gdt----gdtAppId 或 gdtAppSecretKey为空，可能是不需要广点通的分析，也可能是没有配置")


        // 快手
        val kwAppId = sdkConfigData.getValue("kwAppId")
        val kwAppName = sdkConfigData.getValue("kwAppName")
        // KuaiShou likewise needs both kwAppId and kwAppName to be non-empty.
        if (!kwAppId.isNullOrEmpty() && !kwAppName.isNullOrEmpty()) {
            AnalysisLogUtils.d("init kuaishou----kwAppId:$kwAppId,kwAppName:$kwAppName")
            val impl = KuaiShouEventHelper(kwAppId, kwAppName, sdkChannel, isDebug)
            addGameEvent("KuaiShou", GameEventProxy(impl))
        } else
            AnalysisLogUtils.e("init kuaishou----kwAppId 或 kwAppName为空，可能是不需要快手的分析，也可能是没有配置")


    }

    fun initSDK(application: Application) {

        // Gives each registered channel the Application; with no channel configured, the loop does
        // nothing.
        for ((_, value) in initEventList) {
            value.initSDK(application)
        }
    }

    fun onEventRegister(accountId: String?) {
        // A null accountId is passed through to each channel unchanged.
        for ((_, value) in initEventList) {
            value.onEventRegister(accountId)
        }
    }

    fun onEventUpdateAccount() {
        for ((_, value) in initEventList) {
            value.onEventUpdateAccount()
        }
    }

    fun onEventLogin(loginType: String, accountId: String?, success: Boolean) {
        for ((_, value) in initEventList) {
            value.onEventLogin(loginType, accountId, success)
        }
    }

    fun onEventCreateGameRole(roleId: String, roleName: String?) {
        for ((_, value) in initEventList) {
            value.onEventCreateGameRole(roleId, roleName)
        }
    }

    fun onEventEnterGame(gameZoneId: String, roleId: String) {
        for ((_, value) in initEventList) {
            value.onEventEnterGame(gameZoneId, roleId)
        }
    }

    fun onEventUpdateLevel(level: Int) {
        for ((_, value) in initEventList) {
            value.onEventUpdateLevel(level)
        }
    }

    fun onEventPay(payParams: PayParams, transactionId: String, isSuccess: Boolean) {
        // Sent for failed payments too; each channel receives the same params and the isSuccess
        // flag.
        for ((_, value) in initEventList) {
            value.onEventPay(payParams, transactionId, isSuccess)
        }
    }

    /**
     * 其它事件自定义属性
     */
    fun onEventCustomDefine(event: String, param: JSONObject?) {
        // A null param is forwarded as-is, so each channel handles an event without extra
        // properties.
        for ((_, value) in initEventList) {
            value.onEventCustomDefine(event, param)
        }
    }

    fun onEventExit() {
        for ((_, value) in initEventList) {
            value.onEventExit()
        }
    }

    // 页面创建
    fun onAnalysisCreate(activity: Activity) {
        // These page hooks are meant to be called from the matching Activity lifecycle callbacks
        // and reach only channels registered at that time.
        for ((_, value) in initEventList) {
            value.onAnalysisCreate(activity)
        }
    }

    // 页面显示
    fun onAnalysisResume(activity: Activity) {
        for ((_, value) in initEventList) {
            value.onAnalysisResume(activity)
        }
    }

    // 页面暂停
    fun onAnalysisPause(activity: Activity) {
        for ((_, value) in initEventList) {
            value.onAnalysisPause(activity)
        }
    }
}
