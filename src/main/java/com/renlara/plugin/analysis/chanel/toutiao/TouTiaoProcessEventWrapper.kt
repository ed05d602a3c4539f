/*
 * Looks up a Toutiao process node and returns its ProcessBean. The nodes cover 62100–63400, and
 * each of the seven events has a start on an odd hundred and an end on the next even one. For
 * example, 63100 gives toutiao_pay_start and 63200 gives toutiao_pay_end.
 */
package com.renlara.plugin.analysis.chanel.toutiao

import com.renlara.sdk.data.bean.ProcessBean

/**
 * Maps the numeric process nodes recorded by ToutiaoEventHelper and its lifecycle callback to
 * ProcessBean entries.
 */
object TouTiaoProcessEventWrapper {

    /**
     * Node values must stay unique, because lookup returns the first entry that matches.
     */
    private val PROCESS_TOUTIAO = listOf(
        ProcessBean("toutiao_init_start", "头条_初始化事件_开始", 62100),
        ProcessBean("toutiao_init_end", "头条_初始化事件_结束", 62200),
        ProcessBean("toutiao_register_start", "头条_注册事件_开始", 62300),
        ProcessBean("toutiao_register_end", "头条_注册事件_结束", 62400),
        ProcessBean("toutiao_login_start", "头条_登录事件_开始", 62500),
        ProcessBean("toutiao_login_end", "头条_登录事件_结束", 62600),
        ProcessBean("toutiao_create_role_start", "头条_创建角色事件_开始", 62700),
        ProcessBean("toutiao_create_role_end", "头条_创建角色事件_结束", 62800),
        ProcessBean("toutiao_update_level_start", "头条_角色升级事件_开始", 62900),
        ProcessBean("toutiao_update_level_end", "头条_角色升级事件_结束", 63000),
        ProcessBean("toutiao_pay_start", "头条_支付事件_开始", 63100),
        ProcessBean("toutiao_pay_end", "头条_支付事件_结束", 63200),
        ProcessBean("toutiao_custom_define_start", "头条_自定义事件_开始", 63300),
        ProcessBean("toutiao_custom_define_end", "头条_自定义事件_结束", 63400)
    )

    /**
     * Scans the whole list; any node outside it returns null.
     */
    fun getAnalysisProcessBean(processNode: Int): ProcessBean? {
        return PROCESS_TOUTIAO.firstOrNull { it.node == processNode }
    }
}
