/*
 * Turns a numeric process node into a tracked process event. addProcessEvent checks that the node
 * lies within 60000–69999 and picks the channel wrapper whose sub-range contains it. It then asks
 * that wrapper for a ProcessBean, wraps the bean in a ProcessEvent with a fixed group, logs it and
 * hands it to RDataLogAnalytics. Nodes outside every channel block, and nodes for which the
 * wrapper returns no bean, are dropped silently.
 */
package com.renlara.plugin.analysis.process

import com.renlara.plugin.analysis.chanel.gdt.GDTProcessEventWrapper
import com.renlara.plugin.analysis.chanel.gravity.GravityProcessEventWrapper
import com.renlara.plugin.analysis.chanel.kuaishou.KuaiShouProcessEventWrapper
import com.renlara.plugin.analysis.chanel.toutiao.TouTiaoProcessEventWrapper
import com.renlara.plugin.analysis.util.AnalysisLogUtils
import com.renlara.sdk.data.RDataLogAnalytics
import com.renlara.sdk.data.bean.ProcessBean
import com.renlara.sdk.data.config.Constants
import com.renlara.sdk.data.event.ProcessEvent
import com.renlara.sdk.data.event.base.EventSource
import com.renlara.sdk.data.event.base.TrackEvent

object AnalysisProcessEventHelper {

    /**
     * 进程范围共10000个定义
     * 范围 60000~69999
     */
    private const val ANALYSIS_PROCESS_START = 60000
    /**
     * Inclusive bound: the range checks compare against END + 1, so 69999 itself is accepted. The
     * same pattern makes every channel block inclusive, e.g. TouTiao covers 62000 through 63900.
     */
    private const val ANALYSIS_PROCESS_END = 69999

    private const val TOUTIAO_EVENT_START = 62000
    private const val TOUTIAO_EVENT_END = 63900

    private const val KUAISHOU_EVENT_START = 64000
    private const val KUAISHOU_EVENT_END = 65900

    private const val GDT_EVENT_START = 66000
    private const val GDT_EVENT_END = 67900

    private const val GRAVITY_EVENT_START = 68000
    private const val GRAVITY_EVENT_END = 69900

    /**
     * The default extras come from Constants.getSuccessExtraMap(). An explicit null is passed
     * through to the ProcessEvent instead of that default.
     */
    fun addProcessEvent(processNode: Int, map: Map<String, Any?>? = Constants.getSuccessExtraMap()){
        // An unmapped node returns here without logging or tracking anything.
        val processBean = getProcessBean(processNode) ?: return
        trackDataEvent(getProcessEvent(processBean, map))
    }

    private fun trackDataEvent(event: TrackEvent){
        // addProcessEvent is the only caller and always passes a ProcessEvent, so in practice the
        // first branch logs the bean name and node.
        if (event is ProcessEvent) {
            AnalysisLogUtils.i("Analysis_DataLog----" + event.processBean.name + " -- " + event.processBean.node)
        } else {
            AnalysisLogUtils.i("Analysis_DataLog----" + event.eventName)
        }
        RDataLogAnalytics.getInstance().trackEvent(event)
    }

    private fun getProcessBean(processNode: Int): ProcessBean? {
        if (ANALYSIS_PROCESS_START <= processNode && processNode < ANALYSIS_PROCESS_END + 1) {
            // The channel blocks do not overlap, so checking Gravity first does not change the
            // result. Nodes in the gaps, such as 60500 or 63950, fall within the overall range but
            // match no block and yield null.
            return if (isGravityEvent(processNode)) {
                GravityProcessEventWrapper.getAnalysisProcessBean(processNode)
            } else if (isTouTiaoEvent(processNode)) {
                TouTiaoProcessEventWrapper.getAnalysisProcessBean(processNode)
            } else if (isKuaiShouEvent(processNode)) {
                KuaiShouProcessEventWrapper.getAnalysisProcessBean(processNode)
            } else if (isGDTEvent(processNode)) {
                GDTProcessEventWrapper.getAnalysisProcessBean(processNode)
            } else {
                null
            }
        }
        return null
    }

    private fun getProcessEvent(bean: ProcessBean, map: Map<String, Any?>? = null): ProcessEvent {
        // The source EventSource.ACHIEVE and the group name are the same for every channel; only
        // the bean and the extras vary.
        val event = ProcessEvent(EventSource.ACHIEVE, bean, map)
        event.processGroup = "AnalysisProcessEvent"
        return event
    }

    private fun isGravityEvent(processNode: Int): Boolean {
        return GRAVITY_EVENT_START <= processNode && processNode < GRAVITY_EVENT_END + 1
    }

    private fun isTouTiaoEvent(processNode: Int): Boolean {
        return TOUTIAO_EVENT_START <= processNode && processNode < TOUTIAO_EVENT_END + 1
    }

    private fun isKuaiShouEvent(processNode: Int): Boolean {
        return KUAISHOU_EVENT_START <= processNode && processNode < KUAISHOU_EVENT_END + 1
    }

    private fun isGDTEvent(processNode: Int): Boolean {
        return GDT_EVENT_START <= processNode && processNode < GDT_EVENT_END + 1
    }
}
