/*
 * Looks up Road7 init funnel nodes by exact value, not by range. For example, 12500 falls inside
 * 12000–13000 but still gives null.
 */
package com.renlara.sdk.analysis.helper

import com.renlara.sdk.data.bean.ProcessBean

/**
 * Road7 插件 初始化漏斗编号 12000-13000: 初始化开始、隐私协议开始/结束、初始化结束。
 * Other codes return null.
 */
object InitProcessHelper {
    /**
     * Each bean is built once, so every lookup of a node returns the same instance.
     */
    private val PROCESS_ROAD7_INIT_START = ProcessBean("road7_init_start", "road7_初始化_开始", 12000)
    private val PROCESS_ROAD7_PRIVACY_START = ProcessBean("road7_privacy_start", "road7_隐私协议_开始", 12100)
    private val PROCESS_ROAD7_PRIVACY_END = ProcessBean("road7_privacy_end", "road7_隐私协议_结束", 12900)
    private val PROCESS_ROAD7_INIT_END = ProcessBean("road7_init_end", "road7_初始化_结束", 13000)

    fun getInitProcessBean(node: Int): ProcessBean? {
        // Any node other than the four listed falls through to null.
        return when (node) {
            12000 -> PROCESS_ROAD7_INIT_START
            12100 -> PROCESS_ROAD7_PRIVACY_START
            12900 -> PROCESS_ROAD7_PRIVACY_END
            13000 -> PROCESS_ROAD7_INIT_END
            else -> null
        }
    }
}
