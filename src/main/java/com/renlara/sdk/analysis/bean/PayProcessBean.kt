package com.renlara.sdk.analysis.bean

import com.renlara.sdk.data.bean.ProcessBean

/**
 * @Description: 定义 - Road7 插件支付进程埋点分配编号
 */

object PayProcessBean {

    /**
     * Road7 插件 支付漏斗编号 55100-55900
     */
    // 支付-开始
    val PROCESS_ROAD7_PAY_START = ProcessBean("road7_pay_start", "road7_支付开始", 55100)

    // 支付-防沉迷校验-开始
    val PROCESS_ROAD7_PAY_ANTI_ADDICT_START = ProcessBean("road7_pay_anti_addict_start", "road7_支付_防成迷校验_开始", 55200)

    // 支付-防沉迷校验-结束
   val PROCESS_ROAD7_PAY_ANTI_ADDICT_END = ProcessBean("road7_pay_anti_addict_end", "road7_支付_防成迷校验_结束", 55300)

    // 创建订单-开始
    val PROCESS_ROAD7_PAY_CRATE_ORDER_START = ProcessBean("road7_pay_create_order_start", "road7_支付_创建订单_开始", 55400)

    // 创建订单-结束
    val PROCESS_ROAD7_PAY_CRATE_ORDER_END = ProcessBean("road7_pay_create_order_end", "road7_支付_创建订单_结束", 55500)

    // 支付-结束
    val PROCESS_ROAD7_PAY_END = ProcessBean("road7_pay_end", "road7_支付结束", 55900)


}
