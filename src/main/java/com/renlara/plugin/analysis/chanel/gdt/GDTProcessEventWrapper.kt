/*
 * Looks up a GDT process node number and returns its ProcessBean, which holds a key, a Chinese
 * label and the node. The nodes run from 66100 to 67400 in steps of 100. Each event has a pair of
 * nodes: the start on an odd hundred and the end on the next even one.
 */
package com.renlara.plugin.analysis.chanel.gdt

import com.renlara.sdk.data.bean.ProcessBean

/**
 * Maps the numeric process nodes recorded by GDTEventHelper to ProcessBean entries.
 */
object GDTProcessEventWrapper {

    /**
     * Nodes must stay unique, because firstOrNull returns only the first entry that matches.
     */
    private val PROCESS_GDT = listOf(
        ProcessBean("gdt_init_start", "广点通_初始化事件_开始", 66100),
        ProcessBean("gdt_init_end", "广点通_初始化事件_结束", 66200),
        ProcessBean("gdt_register_start", "广点通_注册事件_开始", 66300),
        ProcessBean("gdt_register_end", "广点通_注册事件_结束", 66400),
        ProcessBean("gdt_login_start", "广点通_登录事件_开始", 66500),
        ProcessBean("gdt_login_end", "广点通_登录事件_结束", 66600),
        ProcessBean("gdt_create_role_start", "广点通_创建角色事件_开始", 66700),
        ProcessBean("gdt_create_role_end", "广点通_创建角色事件_结束", 66800),
        ProcessBean("gdt_update_level_start", "广点通_角色升级事件_开始", 66900),
        ProcessBean("gdt_update_level_end", "广点通_角色升级事件_结束", 67000),
        ProcessBean("gdt_pay_start", "广点通_支付事件_开始", 67100),
        ProcessBean("gdt_pay_end", "广点通_支付事件_结束", 67200),
        ProcessBean("gdt_custom_define_start", "广点通_自定义事件_开始", 67300),
        ProcessBean("gdt_custom_define_end", "广点通_自定义事件_结束", 67400)
    )

    /**
     * Linear scan over the list; a node that is not in it, such as 66150, gives null.
     */
    fun getAnalysisProcessBean(processNode: Int): ProcessBean? {
        return PROCESS_GDT.firstOrNull { it.node == processNode }
    }
}
