/*
 * Builds the signed report sent when a payment ends, and sends it to the order-finish path. It
 * carries the client-side pay status, the platform transaction id and the channel from a
 * PayResultBean. No dialog is passed to CommonRequest, and getParams adds its fields to mergeMap()
 * before calling sign.
 */
package com.renlara.sdk.function.pay.request

import com.renlara.sdk.common.util.NetWorkUtils
import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.pay.bean.PayResultBean
import com.renlara.sdk.utils.ReadProperties

internal class FinishPayRequest(
    private val payResultBean: PayResultBean
) : CommonRequest<Any>(null) {
    override fun getParams(): Map<String, Any?> {
        val params = mergeMap()!!
        params.apply {
            // receipt and thirdTransactionId are always sent as empty strings.
            put("receipt", "")
            put("thirdTransactionId", "")
            put("clientPayStatus", payResultBean.payStatus)                    // 前端支付状态
            put("transactionId", payResultBean.transactionId)                  // 平台订单号
            put("channel", payResultBean.payChannel)                           // 支付通道
            put("isp", NetWorkUtils.getNetOperator())                          // 运营商
            put("report", ReadProperties.getProperties("game_id.properties"))
        }
        sign(params)
        return params
    }

    override fun getUrl(): String {
        return "pay-sdk/road7/pay/order/finish"
    }
}
