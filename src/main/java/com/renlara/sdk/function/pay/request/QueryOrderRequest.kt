/*
 * Builds the signed status query for one platform transaction id and sends it to the tid query
 * path. The query carries appId, the id and the device language tag, and no dialog is passed to
 * CommonRequest.
 */
package com.renlara.sdk.function.pay.request

import com.renlara.sdk.function.CommonRequest
import com.renlara.sdk.function.init.InitManager
import com.renlara.sdk.function.pay.bean.QueryResult
import java.util.HashMap
import java.util.Locale

/**
 * 查询订单状态
 */
internal class QueryOrderRequest(private val transactionId: String) : CommonRequest<QueryResult>(null) {

    override fun getParams(): Map<String, Any?> {
        val map: MutableMap<String, Any?> = HashMap()
        map["appId"] = InitManager.getAppId()
        map["transactionId"] = transactionId
        map["language"] =
            Locale.getDefault().language + "-" + Locale.getDefault().country
        sign(map)
        return map
    }

    override fun getUrl(): String {
        return "pay-sdk/road7/pay/order/tid/query"
    }
}
