/*
 * Reports Road7 funnel steps to RDataLog only. A numeric node is routed by range to the init,
 * login or pay helper, which returns its ProcessBean. The bean and the extra map then become a
 * CHANNEL ProcessEvent, which is logged and sent through RDataLogManager. A node outside all three
 * ranges gets an error log and is dropped.
 */
package com.renlara.sdk.analysis

import com.renlara.sdk.analysis.helper.InitProcessHelper
import com.renlara.sdk.analysis.helper.LoginProcessHelper
import com.renlara.sdk.analysis.helper.PayProcessHelper
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.data.bean.ProcessBean
import com.renlara.sdk.data.config.Constants
import com.renlara.sdk.data.event.ProcessEvent
import com.renlara.sdk.data.event.base.EventSource

/**
 * @Description: Road7 渠道统一上报的进程事件
 */

object Road7ProcessEventHelper {

    /**
     * Road7统一进程事件 - 统一发送方法，非渠道定义的相关埋点，仅上报到RDataLog,无需跟渠道同步
     */
    fun trackProcessEvent(node: Int, map: Map<String, Any?>? = Constants.getSuccessExtraMap()) {
        // A null bean ends the call here, so nothing is sent.
        val processBean = getProcessBean(node) ?: return
        trackProcessEvent(processBean, map)
    }

    /**
     * The map defaults to Constants.getSuccessExtraMap(), which is evaluated again on each call
     * that omits it.
     */
    fun trackProcessEvent(processBean: ProcessBean, map: Map<String, Any?>? = Constants.getSuccessExtraMap()) {
        val event = getProcessEvent(processBean, map)
        LogUtils.d("Road7Channel_Event:", "${event.processBean.node}----${event.processBean.name}")
        RDataLogManager.trackByRData(event)
    }

    private fun getProcessBean(processNode: Int): ProcessBean? {
        val processBean: ProcessBean? =
            if (isInitNode(processNode)) {
                InitProcessHelper.getInitProcessBean(processNode)
            } else if (isLoginNode(processNode)) {
                LoginProcessHelper.getLoginProcessBean(processNode)
            } else if (isPayNode(processNode)) {
                PayProcessHelper.getPayProcessBean(processNode)
            } else {
                LogUtils.e("漏斗编号不符合规范!")
                null
            }
        return processBean
    }


    /**
     * road7 渠道封装进程事件设置
     */
    private fun getProcessEvent(bean: ProcessBean, params: Map<String, Any?>? = null): ProcessEvent {
        val processEvent = ProcessEvent(EventSource.CHANNEL, bean, params)
        processEvent.apply {
            // Every event gets this same group, whether its node is init, login or pay.
            processGroup = "StartUp2Login" // 漏斗组[启动到登录]
        }
        return processEvent
    }


    /**
     * Both ends of each range are included. For example, 13000 counts as init, while 13001 matches
     * no range and is rejected.
     */
    private fun isInitNode(node: Int) = node in 12000..13000
    private fun isLoginNode(node: Int) = node in 22000..27000
    private fun isPayNode(node: Int) = node in 55100..55900

}
