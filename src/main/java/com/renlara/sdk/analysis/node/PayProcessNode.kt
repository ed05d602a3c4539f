package com.renlara.sdk.analysis.node

/**
 * 支付流程节点常量
 *
 * 流程区间：
 * - 55100: 通用流程
 * - 55200-55300: 防沉迷
 * - 55400-55500: 建单接口
 * - 55900: 支付结束
 */
object PayProcessNode {

    // ========== 通用流程 (55100) ==========
    
    /**
     * 支付流程开始
     */
    const val ROAD7_PAY_START = 55100

    // ========== 防沉迷 (55200-55300) ==========
    
    /**
     * 防沉迷开始
     */
    const val ROAD7_PAY_ANTI_ADDICT_START = 55200

    /**
     * 防沉迷结束
     */
    const val ROAD7_PAY_ANTI_ADDICT_END = 55300

    // ========== 建单接口 (55400-55500) ==========
    
    /**
     * 建单逻辑开始
     */
    const val ROAD7_PAY_CRATE_ORDER_START = 55400

    /**
     * 建单逻辑结束
     */
    const val ROAD7_PAY_CRATE_ORDER_END = 55500

    // ========== 支付结束 (55900) ==========
    
    /**
     * 支付流程结束
     */
    const val ROAD7_PAY_END = 55900
}
