/*
 * Defines the process-node codes that the Gravity helper records and maps each one to a
 * ProcessBean carrying a key and a Chinese label. The codes come in START/END pairs, one pair per
 * reported action, and GravityEventHelper hands them to
 * AnalysisProcessEventHelper.addProcessEvent. getAnalysisProcessBean resolves a code to its bean
 * and returns null for any code outside these fourteen.
 */
package com.renlara.plugin.analysis.chanel.gravity

import com.renlara.sdk.data.bean.ProcessBean

/**
 * Holds no state besides constants and bean instances that are created once, when the object is
 * first accessed.
 */
object GravityProcessEventWrapper {
    //初始化回调
    const val GRAVITY_INIT_START = 68100
    const val GRAVITY_INIT_END = 68200

    //注册回调
    const val GRAVITY_REGISTER_START = 68300
    const val GRAVITY_REGISTER_END = 68400

    //登录回调
    const val GRAVITY_LOGIN_START = 68500
    const val GRAVITY_LOGIN_END = 68680

    //创建角色回调
    const val GRAVITY_CREATE_ROLE_START = 68700
    const val GRAVITY_CREATE_ROLE_END = 68800

    //角色升级回调
    const val GRAVITY_UPDATE_LEVEL_START = 68900
    const val GRAVITY_UPDATE_LEVEL_END = 69000

    //支付回调
    const val GRAVITY_PAY_START = 69100
    const val GRAVITY_PAY_END = 69200

    //自定义事件回调
    const val GRAVITY_CUSTOM_DEFINE_START = 69300
    const val GRAVITY_CUSTOM_DEFINE_END = 69400

    /**
     * Each bean repeats its constant's value as a literal instead of referencing the constant. A
     * code change must therefore be made in both places, or getAnalysisProcessBean will return a
     * bean whose number differs from the code used to look it up.
     */
    private val PROCESS_GRAVITY_INIT_START =
        ProcessBean("gravity_init_start", "引力_初始化事件_开始", 68100)
    private val PROCESS_GRAVITY_INIT_END =
        ProcessBean("gravity_init_end", "引力_初始化事件_结束", 68200)

    private val PROCESS_GRAVITY_REGISTER_START =
        ProcessBean("gravity_register_start", "引力_注册事件_开始", 68300)
    private val PROCESS_GRAVITY_REGISTER_END =
        ProcessBean("gravity_register_end", "引力_注册事件_结束", 68400)

    private val PROCESS_GRAVITY_LOGIN_START =
        ProcessBean("gravity_login_start", "引力_登录事件_开始", 68500)
    private val PROCESS_GRAVITY_LOGIN_END =
        ProcessBean("gravity_login_end", "引力_登录事件_结束", 68680)

    private val PROCESS_GRAVITY_CREATE_ROLE_START =
        ProcessBean("gravity_create_role_start", "引力_创建角色事件_开始", 68700)
    private val PROCESS_GRAVITY_CREATE_ROLE_END =
        ProcessBean("gravity_create_role_end", "引力_创建角色事件_结束", 68800)

    private val PROCESS_GRAVITY_UPDATE_LEVEL_START =
        ProcessBean("gravity_update_level_start", "引力_角色升级事件_开始", 68900)
    private val PROCESS_GRAVITY_UPDATE_LEVEL_END =
        ProcessBean("gravity_update_level_end", "引力_角色升级事件_结束", 69000)

    private val PROCESS_GRAVITY_PAY_START =
        ProcessBean("gravity_pay_start", "引力_支付事件_开始", 69100)
    private val PROCESS_GRAVITY_PAY_END = ProcessBean("gravity_pay_end", "引力_支付事件_结束", 69200)

    private val PROCESS_GRAVITY_CUSTOM_DEFINE_START =
        ProcessBean("gravity_custom_define_start", "引力_自定义事件_开始", 69300)
    private val PROCESS_GRAVITY_CUSTOM_DEFINE_END =
        ProcessBean("gravity_custom_define_end", "引力_自定义事件_结束", 69400)


    /**
     * For example 68300 returns the gravity_register_start bean, while a GDT code such as 66100
     * falls through to else and yields null.
     */
    fun getAnalysisProcessBean(processNode: Int): ProcessBean? {
        return when (processNode) {
            GRAVITY_INIT_START -> PROCESS_GRAVITY_INIT_START
            GRAVITY_INIT_END -> PROCESS_GRAVITY_INIT_END
            GRAVITY_REGISTER_START -> PROCESS_GRAVITY_REGISTER_START
            GRAVITY_REGISTER_END -> PROCESS_GRAVITY_REGISTER_END
            GRAVITY_LOGIN_START -> PROCESS_GRAVITY_LOGIN_START
            GRAVITY_LOGIN_END -> PROCESS_GRAVITY_LOGIN_END
            GRAVITY_CREATE_ROLE_START -> PROCESS_GRAVITY_CREATE_ROLE_START
            GRAVITY_CREATE_ROLE_END -> PROCESS_GRAVITY_CREATE_ROLE_END
            GRAVITY_UPDATE_LEVEL_START -> PROCESS_GRAVITY_UPDATE_LEVEL_START
            GRAVITY_UPDATE_LEVEL_END -> PROCESS_GRAVITY_UPDATE_LEVEL_END
            GRAVITY_PAY_START -> PROCESS_GRAVITY_PAY_START
            GRAVITY_PAY_END -> PROCESS_GRAVITY_PAY_END
            GRAVITY_CUSTOM_DEFINE_START -> PROCESS_GRAVITY_CUSTOM_DEFINE_START
            GRAVITY_CUSTOM_DEFINE_END -> PROCESS_GRAVITY_CUSTOM_DEFINE_END
            else -> null
        }
    }

}
