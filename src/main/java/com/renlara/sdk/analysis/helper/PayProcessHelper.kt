/*
 * Turns an integer pay node code from PayProcessNode into the matching PayProcessBean constant
 * through one when expression that keeps no state, and returns null for any code it does not list.
 */
package com.renlara.sdk.analysis.helper

import com.renlara.sdk.analysis.bean.PayProcessBean
import com.renlara.sdk.analysis.node.PayProcessNode
import com.renlara.sdk.data.bean.ProcessBean

object PayProcessHelper {
    /**
     * Example: 55400 returns PROCESS_ROAD7_PAY_CRATE_ORDER_START, while a login code such as 22000
     * is not listed and gives null.
     */
    fun getPayProcessBean(node: Int): ProcessBean? {
        return when (node) {
            PayProcessNode.ROAD7_PAY_START -> {
                PayProcessBean.PROCESS_ROAD7_PAY_START
            }
            PayProcessNode.ROAD7_PAY_ANTI_ADDICT_START -> {
                PayProcessBean.PROCESS_ROAD7_PAY_ANTI_ADDICT_START
            }
            PayProcessNode.ROAD7_PAY_ANTI_ADDICT_END -> {
                PayProcessBean.PROCESS_ROAD7_PAY_ANTI_ADDICT_END
            }
            PayProcessNode.ROAD7_PAY_CRATE_ORDER_START -> {
                PayProcessBean.PROCESS_ROAD7_PAY_CRATE_ORDER_START
            }
            PayProcessNode.ROAD7_PAY_CRATE_ORDER_END -> {
                PayProcessBean.PROCESS_ROAD7_PAY_CRATE_ORDER_END
            }
            PayProcessNode.ROAD7_PAY_END -> {
                PayProcessBean.PROCESS_ROAD7_PAY_END
            }
            else -> {
                null
            }
        }
    }
}
