/*
 * Looks up a Kuaishou process node in 64100–65200 and returns its ProcessBean, as the GDT wrapper
 * does. Unlike that wrapper, the table has no login pair and no custom pair, so 64500 and 64600
 * return null.
 */
package com.renlara.plugin.analysis.chanel.kuaishou

import com.renlara.sdk.data.bean.ProcessBean

/**
 * Maps the numeric process nodes recorded by KuaiShouEventHelper to ProcessBean entries.
 */
object KuaiShouProcessEventWrapper {

    private val PROCESS_KUAISHOU = listOf(
        ProcessBean("kuaishou_init_start", "快手_初始化事件_开始", 64100),
        ProcessBean("kuaishou_init_end", "快手_初始化事件_结束", 64200),
        ProcessBean("kuaishou_register_start", "快手_注册事件_开始", 64300),
        ProcessBean("kuaishou_register_end", "快手_注册事件_结束", 64400),
        ProcessBean("kuaishou_create_role_start", "快手_创建角色事件_开始", 64700),
        ProcessBean("kuaishou_create_role_end", "快手_创建角色事件_结束", 64800),
        ProcessBean("kuaishou_update_level_start", "快手_角色升级事件_开始", 64900),
        ProcessBean("kuaishou_update_level_end", "快手_角色升级事件_结束", 65000),
        ProcessBean("kuaishou_pay_start", "快手_支付事件_开始", 65100),
        ProcessBean("kuaishou_pay_end", "快手_支付事件_结束", 65200)
    )

    /**
     * An exact match is required; 64150 or any node from another channel returns null.
     */
    fun getAnalysisProcessBean(processNode: Int): ProcessBean? {
        return PROCESS_KUAISHOU.firstOrNull { it.node == processNode }
    }
}
