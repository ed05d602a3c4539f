/*
 * Forwards tracking events to RDataLog. The name-and-params overload wraps the name in an
 * EventBean and a CHANNEL-sourced TrackEvent, then calls the TrackEvent overload.
 */
package com.renlara.sdk.analysis

import com.renlara.sdk.data.RDataLogAnalytics
import com.renlara.sdk.data.bean.EventBean
import com.renlara.sdk.data.event.base.EventSource
import com.renlara.sdk.data.event.base.TrackEvent

/**
 * @Description: RDataLog SDK 对应的日志管理器,具备通过 RDataLog 发送日志的能力
 */
object RDataLogManager {

    /**
     * 埋点 RDataLog
     */
    fun trackByRData(eventName: String, params: Map<String, Any?>?) {
        val channelEventBean = EventBean(
            eventName,
            ""
        )
        val event = TrackEvent(EventSource.CHANNEL, channelEventBean, params)
        trackByRData(event)
    }

    /**
     * 上报事件
     */
    fun trackByRData(event: TrackEvent) {
        // Both overloads end here, in the one call into the RDataLogAnalytics instance.
        RDataLogAnalytics.getInstance().trackEvent(event)
    }


}
