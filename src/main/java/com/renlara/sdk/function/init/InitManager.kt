/*
 * Runs SDK start-up and holds the results for the rest of the SDK. initSDK stores the config,
 * blocks re-entry while a run is in progress, logs process events and asks for privacy consent. On
 * consent, an OAID fetch and the init request start side by side, and the request is retried on
 * failure. Success stores the InitBean, sets initState, submits app info, activates the device
 * once, and sets up anti-addiction and third-party logins before InitCallBack is told the outcome.
 * Getters read the stored config or InitBean and fall back to defaults.
 */
package com.renlara.sdk.function.init

import android.app.Activity

import com.renlara.plugin.login.douyin.DouYinManager
import com.renlara.plugin.login.wechat.WechatManager
import com.renlara.sdk.InitConfigBean
import com.renlara.sdk.analysis.Road7ProcessEventHelper
import com.renlara.sdk.common.callback.Result
import com.renlara.sdk.common.device.DeviceManager
import com.renlara.sdk.common.network.RequestCallBack
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.common.util.SpUtils
import com.renlara.sdk.core.Road7SDK
import com.renlara.sdk.data.config.Constants
import com.renlara.sdk.function.antiaddict.AntiAddictManager
import com.renlara.sdk.function.antiaddict.bean.AntiConfig
import com.renlara.sdk.function.antiaddict.bean.InitAntiParam
import com.renlara.sdk.function.init.bean.InitBean
import com.renlara.sdk.function.init.request.ActiveRequest
import com.renlara.sdk.function.init.request.InitRequest
import com.renlara.sdk.function.privacy.manager.impl.PrivacyManagerImpl
import com.renlara.sdk.function.submit.SubmitManager
import com.renlara.sdk.interfaces.IPrivacyCallBack
import com.renlara.sdk.interfaces.InitCallBack
import com.renlara.sdk.utils.FlagUtils

internal object InitManager {

    /**
     * Only INIT_IN_PROGRESS blocks initSDK, so after COMPLETED a new call runs the whole flow
     * again.
     */
    const val INIT_COMPLETED = 2
    const val INIT_IN_PROGRESS = 1
    private const val INIT_NOT_STARTED = 0
    private var state = INIT_NOT_STARTED
    /**
     * Set only after a successful init request, unlike state, which also becomes COMPLETED after a
     * failure or a refusal.
     */
    internal var initState: Boolean = false
    var initConfigBean: InitConfigBean? = null
    var initBean: InitBean? = null
    /**
     * This retry budget is shared across calls. Starting at 10, failures at 10 down to 2 re-send
     * the request, so up to 10 requests are made. Nothing here resets it, so a later run reports
     * its first failure directly.
     */
    internal var mRetryTimes = 10

    fun initSDK(
        activity: Activity,
        initConfigBean: InitConfigBean,
        initCallBack: InitCallBack,
        resultCallBack: () -> Unit
    ) {
        LogUtils.d("road7---initSDK")
        // The config is stored before the guard, so even a blocked repeat call replaces the values
        // the getters return.
        this.initConfigBean = initConfigBean
        if (state == INIT_IN_PROGRESS) {
            //正在初始化中，不执行重复操作
            return
        }
        setInitState(INIT_IN_PROGRESS)

        Road7ProcessEventHelper.trackProcessEvent(
            12000
        )
        Road7ProcessEventHelper.trackProcessEvent(
            12100
        )
        PrivacyManagerImpl.getInstance().checkPrivacy(
            activity, initConfigBean.protocolUrl
        ) { result ->
            if (result.data) {
                //同意协议，做初始化
                handlePrivacyAccepted(activity, initCallBack, resultCallBack)
            } else {
                //拒绝协议
                handlePrivacyRejected(initCallBack)
            }
        }
    }

    private fun handlePrivacyAccepted(
        activity: Activity,
        initCallBack: InitCallBack,
        resultCallBack: () -> Unit
    ) {
        Road7ProcessEventHelper.trackProcessEvent(
            12900
        )

        // resultCallBack fires when the OAID lookup ends, whatever the init request's outcome or
        // timing.
        DeviceManager.getInstance().getOaidAsync(activity) { _, oaid, _ ->
            //oaid结果在此无所谓，日志记录即可
            LogUtils.d("load oaid result：$oaid")
            resultCallBack.invoke()
        }

        // The state becomes COMPLETED on both success and final failure, which lets a later
        // initSDK call retry.
        InitManager.startInit(activity = activity) { result ->
            setInitState(INIT_COMPLETED)
            Road7ProcessEventHelper.trackProcessEvent(
                13000, if (result.data == true) null else Constants.getFailExtraMap(
                    result.code, result.message
                )
            )
            if (result.data == true) {
                initCallBack.initSucceed()
            } else {
                initCallBack.initFailed(result.code, result.message)
            }
        }
    }

    private fun handlePrivacyRejected(initCallBack: InitCallBack) {
        // On refusal the state is marked completed so init can be asked again. onPrivacyRefused is
        // called only when the callback also implements IPrivacyCallBack. Both process events are
        // logged with the cancel map.
        setInitState(INIT_COMPLETED)
        (initCallBack as? IPrivacyCallBack)?.onPrivacyRefused()
        val cancelMap = Constants.getCancelExtraMap()
        Road7ProcessEventHelper.trackProcessEvent(12900, cancelMap)
        Road7ProcessEventHelper.trackProcessEvent(13000, cancelMap)
    }

    internal fun startInit(activity: Activity, resultCallBack: (Result<Boolean?>) -> Unit) {
        InitRequest().enqueue(object : RequestCallBack<InitBean>() {
            override fun onSuccess(data: InitBean) {
                LogUtils.d("初始化成功")
                initBean = data
                initState = true
                // App info is submitted on its own thread, so the rest of the success path does
                // not wait for it.
                Thread {
                    SubmitManager.submitAppInfo("")
                }.start()
                // These steps run before resultCallBack, so initBean is already set when the
                // third-party setup reads it.
                active()
                initAnti(activity)
                initThirdChannel(activity)
                resultCallBack.invoke(Result(true))
            }

            override fun onFailure(code: Int, message: String) {
                LogUtils.e("初始化失败---code:$code,message:$message")
                if (mRetryTimes > 1) {
                    startInit(activity, resultCallBack)
                    mRetryTimes--
                } else {
                    resultCallBack.invoke(Result(code, message))
                }
            }
        })
    }

    internal fun active() {
        // The persisted "flag" is written only after a successful activation. A failure leaves it
        // false, so the next successful init tries again.
        val isFlag = SpUtils.getBoolean("flag", false)
        if (isFlag) {
            return
        }
        LogUtils.d("激活设备")
        ActiveRequest().enqueue(object : RequestCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                SpUtils.putBoolean("flag", true)
            }

            override fun onFailure(code: Int, message: String) {
            }
        })
    }

    internal fun initAnti(activity: Activity) {
        // With no stored config, anti-addiction is not set up.
        initConfigBean?.let { config ->
            val antiConfig = AntiConfig(config.appId, config.appKey, config.packageId, config.clientUrl)
            antiConfig.setChannelId(config.channelId)
            antiConfig.setChannelName(config.channelName)
            antiConfig.setSubChannelId(config.subChannelId)
            antiConfig.setSubChannelName(config.subChannelName)
            val initAntiParam = InitAntiParam(config.isDebug, antiConfig)
            // When the anti-addiction SDK forces the user off, the user is logged out through
            // Road7SDK.
            AntiAddictManager.initAntiSDK(initAntiParam) { code, message ->
                LogUtils.d("强制下线：code:$code,message:$message")
                Road7SDK.logout(activity)
            }
        }

    }

    internal fun initThirdChannel(activity: Activity) {
        if (FlagUtils.isOpenDouyinLogin()) {
            // This return leaves the whole method, so a missing Douyin ID also skips WeChat setup.
            val douyinAppId = initBean?.getPublics()?.getDouyinAppId() ?: return
            DouYinManager.init(activity.application, douyinAppId, isDebug)
        }
        if (FlagUtils.isOpenWechatLogin()) {
            val wechatAppId = initBean?.getPublics()?.getWechatAppId() ?: return
            WechatManager.init(activity.application, wechatAppId)
        }
    }

    fun setInitState(initState: Int) {
        this.state = initState
    }

    fun isInit(): Boolean {
        return initState
    }

    /**
     * Defaults to false before any config is stored.
     */
    val isDebug: Boolean
        get() = initConfigBean?.isDebug ?: false

    fun getAppId(): String {
        return initConfigBean?.appId ?: ""
    }

    fun getAppKey(): String {
        return initConfigBean?.appKey ?: ""
    }

    fun getClientUrl(): String {
        return initConfigBean?.clientUrl ?: ""
    }

    fun getPackageId(): String {
        return initConfigBean?.packageId ?: ""
    }

    /**
     * Defaults to 1 when no config is stored.
     */
    fun getSource(): Int {
        return initConfigBean?.source ?: 1
    }

    fun getSDKVersion(): String {
        return initConfigBean?.sdkVersion ?: ""
    }

    fun getProtocolUrl(): String {
        return initConfigBean?.protocolUrl?: ""
    }

    /**
     * Both report-window times default to the string "0" until an InitBean is present.
     */
    fun getAppListReportStartTime(): String{
        return initBean?.getPublics()?.getAppListReportStartTime()?: "0"
    }

    fun getAppListReportEndTime(): String{
        return initBean?.getPublics()?.getAppListReportEndTime()?: "0"
    }

    fun getQuestionRemind(): String {
        return initBean?.getPublics()?.getGetQuestionRemind()?: ""
    }

    /**
     * Returns null until a successful init has stored an InitBean.
     */
    fun getCustomerServiceUrl():String? {
       return initBean?.getPublics()?.getCs_url()
    }

    val alipayScanQrCodeUrl: String?
        get() = initBean?.getPublics()?.getAlipayScanQrCodeUrl()
}
